/*
 * Shows the signed-in user's delivery addresses in a list and reloads them from the server each
 * time the screen resumes. onCreate sets up the layout, the Volley queue and the add-address
 * button. onResume then calls initJsonData, which posts the user id and token and passes the
 * parsed reply to parseData. parseData either fills the list through DiZhiAdapter, which shares
 * this screen's request queue, or shows the empty-state panel.
 */
package com.quarinex.jifen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.App.Constant;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.log;
import com.quarinex.jifen.adapter.DiZhiAdapter;
import com.quarinex.jifen.model.DiZhiModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouHuoDiZhi extends Activity{
	private String url="https://www.bargainshop.example/app/apps.php";
	private RequestQueue mQueue;
	private List<DiZhiModel> list;
	private ListView listview;
	private LinearLayout nodata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouhuodizhi);
		AndroidUtils.initNav(this, "收货地址");
		// The queue must exist before onResume runs, because every reload and the adapter both use
		// it.
		mQueue=Volley.newRequestQueue(this);
		findViewById();
	}
	@Override
	protected void onResume() {
		// reload the address list every time the screen comes back, e.g. after adding one
		initJsonData();
		super.onResume();
	}
	private void findViewById() {
		listview=(ListView) this.findViewById(R.id.listview);
		nodata=(LinearLayout) findViewById(R.id.nodata);
		findViewById(R.id.tryagin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intetn=new Intent(ShouHuoDiZhi.this, AddAddress.class);
				startActivity(intetn);
			}
		});
	}
	private void initJsonData(){
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				log.i(response);
				JSONObject jsonObject=null;
				try {
					// The body goes through DataTools.removeBOM before parsing; if parsing fails,
					// jsonObject stays null and parseData leaves the list and the empty panel as
					// they were.
					jsonObject=new JSONObject(DataTools.removeBOM(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseData(jsonObject);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// These are sent as form fields of the POST body, and userid and usertoken are
				// read through AndroidUtils.getStringByKey when Volley builds that body.
				Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("action", "dizhi");
				mMap.put("userid",AndroidUtils.getStringByKey(ShouHuoDiZhi.this, Constant.userid));
				mMap.put("usertoken",AndroidUtils.getStringByKey(ShouHuoDiZhi.this, Constant.usertoken));
				return mMap;
			}
			
		};
		mQueue.add(stringRequest);
	}
	protected void parseData(JSONObject jsonObject) {
		log.i(String.valueOf(jsonObject));
		if(jsonObject!=null){
			// Any reply that parsed sets the hasAddress flag to true, including one whose results
			// turn out empty.
			AndroidUtils.saveBooleanByKey(ShouHuoDiZhi.this, Constant.hasAddress, true);
			list = JSON.parseArray(jsonObject.optString("results"), DiZhiModel.class); 
			
			// A missing, unparsable or empty results array shows the empty panel and returns
			// before a new adapter is built.
			if (list==null||list.size()==0) {
				nodata.setVisibility(View.VISIBLE);
				return;
			}
			DiZhiAdapter adapter=new DiZhiAdapter(this,mQueue,list);
			listview.setAdapter(adapter);
			nodata.setVisibility(View.GONE);
		}
	}
}
