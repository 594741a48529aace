/*
 * Shows a paged grid of product items for one id taken from the launching intent. The items are
 * fetched by form POST and parsed with fastjson into HomeShopModel rows. initJsonData loads page 1
 * and replaces the shared list, while loadMore appends the page held in the page field. Both
 * update the same list and adapter from Volley's response callbacks. The canLoadMore flag lets
 * only one next-page request run at a time: it is cleared before a request and set again when the
 * request answers. Tapping an item opens WebViewActivity with that item's address.
 */
package com.quarinex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.log;

import dalveria.CustomView.PullToRefreshLayout;
import dalveria.CustomView.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PingPaiTeMai2 extends Activity {
    private RequestQueue mQueue;
    private PullableGridView gridview;
    private PullToRefreshLayout refresh_layout;
    /**
     * Next page to ask for. It is raised before each loadMore call, reset to 1 by pull-to-refresh,
     * and lowered again when a next-page request fails.
     */
    private int page = 1;
    /**
     * The adapter is built on this very instance, so the list is only cleared and appended to,
     * never reassigned, which lets notifyDataSetChanged show the new rows.
     */
    private List<HomeShopModel> list = new ArrayList<HomeShopModel>();
    private HomeShopAdapter3 homeShopAdapter;
    private View nearby_no_data_layout;
    private String pid = "128";
    private Dialog dialog2;
    private String title = "特价精选";
    /**
     * False while a next-page request is in flight, and left false once a page comes back empty,
     * so touches and pull-ups stop asking for more.
     */
    private boolean canLoadMore = true;
    /**
     * Stays empty until the end-of-data toast is shown once; nothing here resets it, so that toast
     * appears at most once per screen.
     */
    private String hasShow = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingpaitemai);
        mQueue = Volley.newRequestQueue(this);
        dialog2 = Dialog_loading.customLoading(this);
        BindView();
        // Without a network only a toast is shown; no request is made and the grid stays empty.
        if (AndroidUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                // The defaults for pid and title are replaced by the intent extras, which
                // getStringExtra returns as null when the launcher did not set them.
                pid = getIntent().getStringExtra("pid");
                title = getIntent().getStringExtra("title");
                initNav();
                initJsonData(pid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AndroidUtils.Toast(getApplicationContext(), "请检查网络连接");
        }

    }


    private void initNav() {
        ImageView left = (ImageView) findViewById(R.id.nav_left_img);
        left.setVisibility(View.VISIBLE);
        RelativeLayout rleft = (RelativeLayout) findViewById(R.id.nav_left_layout);
        rleft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        ;
        TextView title2 = (TextView) findViewById(R.id.nav_main_title);
        title2.setText("" + title);
    }

    private void initJsonData(final String pid) {
        dialog2.show();
        String url = "http://www.shop.example/app/pinpai.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log.i(response);
                dialog2.dismiss();
                // Ends the pull-down indicator whether this load came from onCreate or from a
                // refresh.
                refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
                // A refresh starts paging afresh, so an earlier empty page no longer blocks
                // loading more.
                canLoadMore = true;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(DataTools.removeBOM(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    // A status of 0 keeps whatever rows were already shown; any other status
                    // replaces the rows in place with the first page.
                    if (jsonObject.optString("status").equals("0")) {
                        Toast.makeText(PingPaiTeMai2.this, "专题不存在",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        list.clear();
                        list.addAll(JSON.parseArray(jsonObject
                                        .optJSONObject("results").optString("list"),
                                HomeShopModel.class));
                    }
                }
                // An empty result swaps the whole refreshable grid for the no-data view.
                if (list == null || list.size() == 0) {
                    nearby_no_data_layout.setVisibility(View.VISIBLE);
                    refresh_layout.setVisibility(View.GONE);
                } else {
                    // The adapter and item click listener are made on the first non-empty page
                    // only; later loads just notify, since the adapter reads the same list.
                    if (homeShopAdapter == null) {
                        homeShopAdapter = new HomeShopAdapter3(list,
                                PingPaiTeMai2.this);
                        gridview.setAdapter(homeShopAdapter);
                        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                Intent intent = new Intent(PingPaiTeMai2.this,
                                        WebViewActivity.class);
                                // The row's getDizhi value is passed as the url extra; position
                                // indexes the shared list, which matches the grid because the
                                // adapter wraps that list.
                                intent.putExtra("url", list.get(position)
                                        .getDizhi());
                                startActivity(intent);
                            }
                        });
                    } else {
                        homeShopAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refresh_layout.refreshFinish(PullToRefreshLayout.FAIL);
                dialog2.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // getParams is called when Volley builds the body, so page is read then, not when
                // initJsonData ran; a refresh sets it to 1 first.
                params.put("id", pid);
                params.put("page", page + "");
                return params;
            }
        };
        ;
        mQueue.add(stringRequest);
    }


    private void BindView() {
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        gridview = (PullableGridView) findViewById(R.id.search_gridview);
        gridview.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Fetch the next page once the grid is scrolled near its end
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Loads ahead once the row count is within 15 plus page positions of the first
                    // visible one. Example: page 1, 20 rows, first visible 4 gives 4 + 15 + 1 = 20
                    // >= 20, so page 2 is requested.
                    if (gridview.getFirstVisiblePosition() + 15 + page >= gridview
                            .getCount()) {
                        if (canLoadMore) {
                            // page is raised before loadMore so its getParams sends the new
                            // number. canLoadMore is cleared so further touch events while the
                            // request runs do nothing.
                            page++;
                            canLoadMore = false;
                            loadMore();
                        }
                    }
                }
                // Returning false leaves the touch to the grid, so scrolling and item clicks still
                // work.
                return false;
            }
        });
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        nearby_no_data_layout = findViewById(R.id.nearby_no_data_layout);
        refresh_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            public void onRefresh(
                    PullToRefreshLayout pullToRefreshLayout) {
                page = 1;
                initJsonData(pid);
            }

            // If a next-page request is already running, the pull-up indicator is closed at once
            // instead of starting a second request.
            public void onLoadMore(
                    PullToRefreshLayout pullToRefreshLayout) {
                if (canLoadMore) {
                    page++;
                    canLoadMore = false;
                    loadMore();
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        });
    }

    protected void loadMore() {
        log.i(page + "");
        String url = "http://www.shop.example/app/pinpai.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log.i("loadMore" + response);
                // Set again on any answer; an empty or failed page below clears it, until a
                // refresh sets it back.
                canLoadMore = true;
                refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
                List<HomeShopModel> listtem = new ArrayList<HomeShopModel>();
                try {
                    JSONObject jsonObject = new JSONObject(
                            DataTools.removeBOM(response));
                    // getString throws when msg is missing, which skips the append and lands in
                    // the catch with nothing added. Any msg other than the fixed success text
                    // counts as the end of data.
                    if (jsonObject.getString("msg").equals("成功")) {
                        listtem = JSON.parseArray(
                                jsonObject.optJSONObject("results")
                                        .optString("list"),
                                HomeShopModel.class);
                    } else {
                        if (hasShow.equals("")) {
                            Toast.makeText(PingPaiTeMai2.this, "已经加载全部",
                                    Toast.LENGTH_SHORT).show();
                            hasShow = "已经加载全部";
                        }

                    }
                    // An empty page, also reached after a non-success msg, ends paging; a
                    // non-empty one is appended to the shared list.
                    if (listtem == null || listtem.size() == 0) {
                        canLoadMore = false;
                        if (hasShow.equals("")) {
                            Toast.makeText(PingPaiTeMai2.this, "已经加载全部",
                                    Toast.LENGTH_SHORT).show();
                            hasShow = "已经加载全部";
                        }

                    } else {
                        list.addAll(listtem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list != null) {
                    // If no earlier load built the adapter, it is made here, without the item
                    // click listener that initJsonData attaches.
                    if (homeShopAdapter == null) {
                        homeShopAdapter = new HomeShopAdapter3(list,
                                PingPaiTeMai2.this);
                        gridview.setAdapter(homeShopAdapter);
                    } else {
                        homeShopAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PingPaiTeMai2.this, error.toString(),
                        Toast.LENGTH_SHORT).show();
                refresh_layout.refreshFinish(PullToRefreshLayout.FAIL);
                // Rolls back the page raised before the request, so the next attempt asks for the
                // same page again.
                page--;
                canLoadMore = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", pid);
                params.put("page", page + "");
                log.i(params.toString());
                return params;
            }
        };
        ;
        mQueue.add(stringRequest);
    }

}
