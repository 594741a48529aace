/*
 * Shows a paged product grid for one fixed category, loaded by POST requests through a Volley
 * queue and parsed with fastjson into HomeShopModel items held in one shared list. The first load
 * and every load-more append a page to that list. Pull-to-refresh and a change of sort radio
 * button replace the list with page 1 instead. All request paths share the page counter, the sort
 * code and the canLoadMore flag, which blocks a second load-more while one is in flight and after
 * an empty page. Every parse path ends in initGridview, which binds the list once and afterwards
 * only notifies the adapter.
 */
package com.quarinex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.quarinex.Adapter.HomeShopAdapter3;
import com.quarinex.Bean.HomeShopModel;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.DataTools;

import dalveria.CustomView.PullToRefreshLayout;
import dalveria.CustomView.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManAct extends Activity {
    private PullToRefreshLayout refresh_view;
    private PullableGridView search_gridview;
    /**
     * Sent as the classid parameter in every request; nothing in this class changes it.
     */
    private String keyword = "36";
    private String url = "http://www.bargain.example/app/list.php";
    /**
     * The single backing list for the grid. The adapter is built on this same object, so the parse
     * methods change it in place and then notify, rather than handing over a new list.
     */
    private List<HomeShopModel> list = new ArrayList<>();
    private HomeShopAdapter3 adapter;
    /**
     * The 1-based page last requested. It is bumped before a load-more is sent, rolled back by
     * initJsonData on failure, and reset to 1 by refresh and sort changes.
     */
    private int page = 1;
    /**
     * Sort code sent as the order parameter, set from the checked radio button to a value from "0"
     * to "4"; it is kept across refresh and load-more.
     */
    private String order = "0";

    private RequestQueue mQueue;//请求队列
    private Dialog dialog;
    private RadioButton moren;
    private RadioGroup orderRadioGroup;
    /**
     * Guards paging. It is cleared when a load-more is sent or a page comes back empty, and set
     * again when a request finishes, so scroll and pull gestures cannot stack requests for the
     * same page.
     */
    private boolean canLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        mQueue = Volley.newRequestQueue(this);
        dialog = Dialog_loading.customLoading(this);
        search_gridview = (PullableGridView) findViewById(R.id.search_gridview);
        // The first load is type 1, which shows the loading dialog. It is queued before initview
        // assigns refresh_view, which works because Volley delivers responses on the main thread
        // after onCreate has returned.
        initJsonData(keyword, page + "", order, 1);
        initview();
    }

    private void initview() {
        ImageView back = (ImageView) findViewById(R.id.nav_left_img);
        back.setVisibility(View.VISIBLE);
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.nav_left_layout);
        rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
        TextView title = (TextView) findViewById(R.id.nav_main_title);
        title.setText("男装专区");
        TextView right_tv = (TextView) findViewById(R.id.nav_right_title);
        right_tv.setVisibility(View.GONE);
        right_tv.setText("筛选");
        right_tv.setTextColor(Color.parseColor("#636363"));
        RelativeLayout rightLay = (RelativeLayout) findViewById(R.id.nav_right_layout);
        rightLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        moren = (RadioButton) findViewById(R.id.moren);
        moren.setChecked(true);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh restarts from page 1 and replaces the list through parseData2;
                // canLoadMore is reopened only when the response arrives.
                page = 1;
                refreshData2(keyword, page);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // While a load-more is in flight, the pull is simply closed as succeeded, so the
                // footer does not spin with no request behind it.
                if (canLoadMore) {
                    page++;
                    canLoadMore = false;
                    initJsonData(keyword, page + "", order, 2);
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        });
        orderRadioGroup = (RadioGroup) findViewById(R.id.orderRadioGroup);
        orderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.moren:
                        order = "0";
                        break;
                    case R.id.xiaoliang:
                        order = "1";
                        break;
                    case R.id.renqi:
                        order = "2";
                        break;
                    case R.id.jiage:
                        order = "3";
                        break;
                    case R.id.zuixin:
                        order = "4";
                        break;
                }
                // Changing the sort discards the loaded pages: page 1 is requested with the new
                // code and parseDataOrder replaces the list.
                page = 1;
                initJsonDataOrder(keyword, page+"", order);
            }
        });
    }

    /**
     * Posts classid, page and order taken from the arguments. On success it reopens paging and
     * hands the body to parseDataOrder; on failure it only closes the refresh indicator.
     */
    protected void initJsonDataOrder(final String classId, final String page, final String order) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                canLoadMore = true;
                parseDataOrder(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("classid", classId);
                params.put("page", page);
                params.put("order", order);
                return params;
            }

        };
        mQueue.add(stringRequest);
    }


    protected void parseDataOrder(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(DataTools.removeBOM(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            // The body must hold results.list as a JSON array; that array's text is parsed by
            // fastjson into model objects.
            List<HomeShopModel> listtem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"),HomeShopModel.class);
            // An empty page leaves the current list and grid untouched, so a sort with no results
            // keeps showing the previous items and only shows a toast.
            if (listtem.size() == 0){
                Toast.makeText(ManAct.this,"已经没有更多了",Toast.LENGTH_SHORT).show();
                return;
            }
            list.clear();
            list.addAll(listtem);
        }
        if (list != null) {
            initGridview(list);
        }
    }

    /**
     * The page sent is read from the page field when Volley builds the body, not from the page
     * argument; onRefresh sets that field to 1 first, so page 1 is requested.
     */
    protected void refreshData2(final String classId, int page) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                canLoadMore = true;
                parseData2(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("classid", classId);
                params.put("page", ManAct.this.page + "");
                params.put("order", order);
                return params;
            }

        };
        mQueue.add(stringRequest);
    }

    protected void parseData2(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(DataTools.removeBOM(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<HomeShopModel> listtem = null;
        if (jsonObject != null) {
            listtem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"),HomeShopModel.class);
        }
        // Unlike parseDataOrder, an empty array still replaces the list, so a refresh with no
        // results clears the grid; only a body that fails to parse leaves the list as it was.
        if (listtem != null) {
            list.clear();
            list.addAll(listtem);
            initGridview(list);
        }
    }

    /**
     * Posts classid and the current page field with no order parameter, and appends the result
     * through parseData; unlike the other request methods it never touches canLoadMore.
     */
    protected void refreshData(final String classid, int page) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                parseData(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("classid", classid);
                params.put("page", ManAct.this.page + "");
                return params;
            }

        };
        mQueue.add(stringRequest);
    }

    /**
     * Type 1 shows the blocking loading dialog; any other type loads quietly behind the pull-up
     * footer. The page argument is the counter's text at send time, and the callbacks compare it
     * with the live field.
     */
    private void initJsonData(final String classid, final String page, final String order, final int type) {
        if (type == 1) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                canLoadMore = true;
                parseData(response);
                // canLoadMore was set above, but parseData may have just cleared it after an empty
                // page; if the page field has moved on since this request was sent, paging is
                // reopened anyway.
                if (!page.equals(ManAct.this.page + "")) {
                    canLoadMore = true;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                canLoadMore = true;
                // Rolls back the page bump only when this request is for the current page, so the
                // next load-more asks for the same page again: page 3 fails, page drops to 2, and
                // the next attempt sends 3.
                if (page.equals(ManAct.this.page + "")) {
                    ManAct.this.page--;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("classid", classid);
                params.put("page", page);
                params.put("order", order);
                return params;
            }

        };
        mQueue.add(stringRequest);
    }

    protected void parseData(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(DataTools.removeBOM(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            List<HomeShopModel> listtem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"),HomeShopModel.class);
            // An empty page ends paging: canLoadMore stays false until a refresh or sort response
            // sets it again, and the grid is not redrawn.
            if (listtem.size() == 0){
                Toast.makeText(ManAct.this,"已经没有更多了",Toast.LENGTH_SHORT).show();
                canLoadMore = false;
                return;
            }
            // Pages are appended in order of arrival, so the grid shows pages 1 to n one after
            // another.
            list.addAll(listtem);
        }
        if (list != null) {
            initGridview(list);
        }
    }

    /**
     * On the first call this builds the adapter and the item click handler on the shared list;
     * later calls only notify the adapter. A click reads the item at the tapped position and opens
     * its getDizhi value in WebViewActivity.
     */
    private void initGridview(final List<HomeShopModel> items) {
        if (adapter == null) {
            adapter = new HomeShopAdapter3(items, this);
            search_gridview.setAdapter(adapter);
            search_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ManAct.this, WebViewActivity.class);
                    intent.putExtra("url", items.get(position).getDizhi());
                    startActivity(intent);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
        // The touch listener is set again on every call, replacing the previous one. It returns
        // false so the grid still scrolls and handles taps itself.
        search_gridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Starts a load-more when the first visible item nears the end. With first
                    // visible 10, page 1 and 26 items, 10 + 15 + 1 = 26 ≥ 26, so page 2 is
                    // requested; the page term widens the margin as more pages load.
                    if (search_gridview.getFirstVisiblePosition() + 15 + page >= search_gridview.getCount()) {
                        if (canLoadMore) {
                            page++;
                            canLoadMore = false;
                            initJsonData(keyword, page + "", order, 2);
                        }
                    }
                }
                return false;
            }
        });
    }
}
