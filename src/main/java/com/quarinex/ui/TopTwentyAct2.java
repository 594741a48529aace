/*
 * Shows a pageable grid of shop items for a fixed search keyword, loaded by POSTing keyword, page
 * and sort code to one search endpoint through a Volley queue. Requests start from three places:
 * the first load in onCreate, load-more and sort changes through initJsonData, and pull-to-refresh
 * through refreshData2. Parsed HomeShopModel items are either appended to the shared list field or
 * replace its contents. initGridview binds that list to the grid once and afterwards only notifies
 * the adapter. The page and order fields are shared state that each request reads when it builds
 * its parameters, and a failed load steps page back. Tapping an item opens WebViewActivity with
 * that item's address.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.quarinex.Utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import dalveria.CustomView.PullToRefreshLayout;
import dalveria.CustomView.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopTwentyAct2 extends Activity {

    private PullableGridView search_gridview;
    private PullToRefreshLayout refresh_view;
    private RadioGroup orderRadioGroup;
    private RequestQueue mQueue;
    /**
     * Only read in the shown code; it is both the search term sent as the keyboard parameter and
     * the nav bar title.
     */
    private String keyword = "马夹";//关键字
    private String url = "http://www.shop.example/app/search.php";
    /**
     * Backing list shared with the adapter through initGridview; parseData appends pages to it and
     * parseData2 replaces its contents.
     */
    private List<HomeShopModel> list = new ArrayList<>();
    private HomeShopAdapter3 adapter;
    /**
     * One-based number of the last requested page. onLoadMore raises it before sending, sort
     * changes and pull-to-refresh reset it to 1, and a failed initJsonData lowers it again.
     */
    private int page = 1;
    private Dialog dialog2;
    private DisplayImageOptions options;
    private RadioButton moren;
    /**
     * Sort code sent as the order parameter, "0" to "4" from the radio buttons in
     * onCheckedChanged; it starts at "0", matching the default button checked in initview.
     */
    private String order = "0";//排序


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        mQueue = Volley.newRequestQueue(this);
        dialog2 = Dialog_loading.customLoading(this);
        options = Options.getListOptions();
        search_gridview = (PullableGridView) findViewById(R.id.search_gridview);
        // The request is queued before initview assigns refresh_view, which its callbacks use;
        // Volley delivers those callbacks later on the main thread, after onCreate has returned.
        initJsonData(keyword, page + "", order);
        initview();
    }

    private void initview() {
        ImageView leftImageview = (ImageView) findViewById(R.id.nav_left_img);
        leftImageview.setVisibility(View.VISIBLE);
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.nav_left_layout);
        rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tile = (TextView) findViewById(R.id.nav_main_title);
        tile.setText(keyword);
        TextView rightTv = (TextView) findViewById(R.id.nav_right_title);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("筛选");
        rightTv.setTextColor(Color.parseColor("#636363"));
        RelativeLayout rightLay = (RelativeLayout) findViewById(R.id.nav_right_layout);
        rightLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        moren = (RadioButton) findViewById(R.id.moren);
        // Checked before the group's listener is attached below, so this default does not start a
        // second load on top of the one begun in onCreate.
        moren.setChecked(true);

        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull to refresh goes back to page 1 through refreshData2, with the current order.
                page = 1;
                refreshData2(keyword, page);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Raised before the request so its parameters carry the next page; for example,
                // from page 2 the request asks for "3", and if it fails initJsonData puts page
                // back to 2.
                page++;
                initJsonData(keyword, page + "", order);
            }
        });
        //点击事件监听
        orderRadioGroup = (RadioGroup) findViewById(R.id.orderRadioGroup);
        orderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed here leaves order unchanged, but the list is still reset and
                // reloaded.
                switch (checkedId) {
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
                // A new sort starts from page 1 with an empty grid. The clear and notify happen
                // before the request so results in the old order vanish at once, and parseData
                // then appends the new first page.
                page = 1;
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                initJsonData(keyword, page + "", order);
            }
        });

    }

    //下拉刷新
    protected void refreshData2(final String searchKeyword, final int pageNumber) {
        // Unlike initJsonData, this shows no loading dialog and does not undo page on failure; on
        // success the refresh indicator is ended before parseData2 swaps in the results.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                        parseData2(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("keyboard", searchKeyword);
                // Reads the page and order fields instead of the arguments, so the values sent are
                // those current when Volley builds the request body.
                params.put("page", page + "");
                params.put("order", order);
                return params;
            }

        };
        mQueue.add(stringRequest);
    }

    /**
     * Puts the parsed page in place of the contents of list. A response that does not parse as JSON
     * leaves the grid unchanged.
     */
    protected void parseData2(String result) {

        JSONObject jsonObject = null;
        try {
            // removeBOM is applied before parsing; a parse failure only prints the stack trace and
            // leaves jsonObject null.
            jsonObject = new JSONObject(DataTools.removeBOM(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<HomeShopModel> listtem = null;
        if (jsonObject != null && jsonObject.optJSONObject("results") != null) {
            listtem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"), HomeShopModel.class);
        }
        // A non-null but empty parsed array still clears the grid, unlike parseData, which keeps
        // the old items and shows a toast.
        if (listtem != null) {
            list.clear();
            list.addAll(listtem);
            initGridview(list);
        }
    }

    /**
     * Same request as refreshData2 without the order parameter; its response goes through
     * parseData, so the page is appended rather than replacing the list.
     */
    protected void refreshData(final String searchKeyword, final int pageNumber) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                        parseData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("keyboard", searchKeyword);
                params.put("page", page + "");
                return params;
            }

        };
        mQueue.add(stringRequest);
    }

    //数据请求
    private void initJsonData(final String searchKeyword, final String page, final String order) {
        // Main loader for the first page, load-more and sort changes. The blocking loading dialog
        // stays up until either callback dismisses it, and the page argument is the string form of
        // the page field at call time.
        dialog2.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog2.dismiss();
                        refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                        parseData(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                        dialog2.dismiss();
                        // The page argument shadows the field, hence the qualified name. The field
                        // is only stepped back if nothing moved it since: a failed request for "3"
                        // lowers 3 to 2, but if a sort change has reset it to 1 the strings differ
                        // and it stays 1.
                        if (page.equals(TopTwentyAct2.this.page + "")) {
                            TopTwentyAct2.this.page--;
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("keyboard", searchKeyword);
                params.put("page", page);
                params.put("order", order);
                return params;
            }

        };
        mQueue.add(stringRequest);
    }

    /**
     * Appends one parsed page to list and refreshes the grid. A missing or empty list shows a
     * short toast and returns, leaving the grid as it was. A response that is not JSON skips to
     * initGridview, which re-notifies the adapter with the unchanged list.
     */
    protected void parseData(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(DataTools.removeBOM(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            JSONObject results = jsonObject.optJSONObject("results");
            List<HomeShopModel> listtem = results == null ? null : JSON.parseArray(results.optString("list"), HomeShopModel.class);
            if (listtem == null || listtem.size() == 0) {
                Toast.makeText(this, "已经没有更多了", Toast.LENGTH_SHORT).show();
                return;
            } else {
                list.addAll(listtem);
            }
        }

        if (list != null) {
            initGridview(list);
        }
    }

    /**
     * Both callers pass the list field, so the adapter is created on the first call and later
     * calls only notify it that the list changed.
     */
    private void initGridview(final List<HomeShopModel> items) {
        if (adapter == null) {
            adapter = new HomeShopAdapter3(items, this);
            search_gridview.setAdapter(adapter);
            search_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(TopTwentyAct2.this, WebViewActivity.class);
                    // items is the list field itself, so position indexes its current contents;
                    // getDizhi becomes the url extra that WebViewActivity validates before
                    // loading.
                    intent.putExtra("url", items.get(position).getDizhi());
                    startActivity(intent);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
