/*
 * Shows the signed-in user's points records in a list and offers a sign-in action. When the stored
 * loginStatus flag is set, initJsonData posts the stored userid and usertoken, and parseData fills
 * the ListView from results.list. Otherwise LoginActivity is opened and no records are loaded.
 * Tapping the right side of the nav bar sends a separate sign-in request whose info text is
 * toasted. The scrol extra from the intent is shown as given, cancel goes back, and zhuanqujifen
 * opens ZhanQuJiFen.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.Adapter.jifenAdapter;
import com.quarinex.Bean.jifenBean;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.jifen.ZhanQuJiFen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QianDaoJiLu extends Activity implements View.OnClickListener {
    private RequestQueue mQueue;
    private ListView listview;
    private Dialog dialog2;
    private List<jifenBean> list = new ArrayList<jifenBean>();
    private TextView zhuanqujifen;
    private TextView cancel;
    private TextView scrol;
    /**
     * Text from the scrol intent extra, read in onCreate and set on the scrol view in initNav.
     */
    private String scrolStr;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiandaojilu);
        mQueue = Volley.newRequestQueue(this);
        dialog2 = Dialog_loading.customLoading(this);
        scrolStr = getIntent().getStringExtra("scrol");
        initNav();
    }

    private void initNav() {
        AndroidUtils.initNav(this, "积分记录");
        TextView rightTv=(TextView) findViewById(R.id.nav_right_title);
        // The label is hidden, but the enclosing nav_right_layout still gets the click listener
        // below and so still triggers sign.
        rightTv.setVisibility(View.GONE);
        rightTv.setText("签到");
        RelativeLayout layout=(RelativeLayout) findViewById(R.id.nav_right_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                sign();
            }
        });
        // The request is sent before listview is looked up below; Volley delivers the answer on
        // the main thread after onCreate returns, so parseData finds listview set.
        if (AndroidUtils.getBooleanByKey(this, "loginStatus")) {
            initJsonData();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        listview = (ListView) findViewById(R.id.listview);
        scrol = (TextView) findViewById(R.id.scrol);
        scrol.setText(scrolStr);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        zhuanqujifen = (TextView) findViewById(R.id.zhuanqujifen);
        zhuanqujifen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QianDaoJiLu.this, ZhanQuJiFen.class);
                startActivity(intent);
            }
        });
    }

    protected void sign() {
        String url = "https://www.shop.example/app/qiandao.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(DataTools.removeBOM(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    jsonObject.optInt("status");
                    // optString gives an empty string when info is absent, so the toast may be
                    // blank; a body that is not JSON shows nothing.
                    String info = jsonObject.optString("info");
                    Toast.makeText(QianDaoJiLu.this, info,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Both values are read from stored settings by key, the same pair that
                // initJsonData sends.
                params.put("userid",
                        AndroidUtils.getStringByKey(QianDaoJiLu.this, "userid"));
                params.put(
                        "usertoken",
                        AndroidUtils.getStringByKey(QianDaoJiLu.this,
                                "usertoken"));
                return params;

            }
        };
        mQueue.add(stringRequest);
    
    }

    private void initJsonData() {
        dialog2.show();
        String url = "https://www.shop.example/app/jifen.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is closed on success here and on error below, so it does not
                // stay up after a reply.
                dialog2.dismiss();
                JSONObject jsonObject = AndroidUtils.checkStatus(
                        QianDaoJiLu.this, response);
                // The result of checkStatus is passed straight on; parseData handles a null result
                // by keeping the current list.
                parseData(jsonObject);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog2.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid",
                        AndroidUtils.getStringByKey(QianDaoJiLu.this, "userid"));
                params.put(
                        "usertoken",
                        AndroidUtils.getStringByKey(QianDaoJiLu.this,
                                "usertoken"));
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Replaces the list with the parsed rows and builds a new adapter on each call; an empty or
     * missing list leaves the ListView as it was.
     */
    protected void parseData(JSONObject jsonObject) {
        if (jsonObject != null) {
            list = JSON
                    .parseArray(
                            jsonObject.optJSONObject("results")
                                    .optString("list"), jifenBean.class);
        }
        // Example: with no records the check fails and no adapter is set, so the list shows no
        // rows.
        if (list != null && list.size() != 0) {
            jifenAdapter adapter = new jifenAdapter(this, list);
            listview.setAdapter(adapter);
        }

    }

    @Override
    public void onClick(View v) {

    }
}
