/*
 * Shows one product category as a paged grid, loaded with Volley by POSTing classid, page and
 * order to a list endpoint. Several request paths share the list, page, order and canLoadMore
 * fields. The first load and next-page loads go through initJsonData and append through parseData.
 * Pull-to-refresh goes through refreshData2 and replaces the items through parseData2. A sort
 * change goes through initJsonDataOrder and replaces them through parseDataOrder. The parsers
 * change the one list object in place and pass it to initGridview. Next pages are requested from
 * the refresh layout's load-more gesture or from touches near the grid's end.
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

public class ShiYongBaiHuo extends Activity {
	/**
	 * Created in onCreate and used by every request method; all requests go to the same url.
	 */
	private RequestQueue mQueue;
	private PullableGridView search_gridview;
	private String keyword = "170";// 实用百货分类id
	private String url = "http://mall.example/app/list.php";
	/**
	 * The single list handed to the adapter; the parsers only clear and refill it or append to it,
	 * so notifyDataSetChanged is enough to show changes.
	 */
	private List<HomeShopModel> list = new ArrayList<HomeShopModel>();
	/**
	 * Page of the latest next-page request, starting at 1; reset to 1 by a refresh or a sort
	 * change, raised before each next-page request and lowered again when that request fails.
	 */
	private int page = 1;
	/**
	 * Sort code sent by every request method except refreshData; the radio group sets it to a
	 * value from 0 to 4.
	 */
	private String order = "0";// 默认
	/**
	 * Null until the first parse that reaches initGridview, which creates it.
	 */
	private HomeShopAdapter3 adapter;
	private RadioGroup orderRadioGroup;// 排序方式
	/**
	 * Shown only for the first load (num 1) and dismissed by either callback of initJsonData.
	 */
	private Dialog dialog;
	private RadioButton moren;// 默认排序
	private PullToRefreshLayout refresh_view;
	private boolean canLoadMore = true;// 为true时允许加载下一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		mQueue = Volley.newRequestQueue(this);
		dialog = Dialog_loading.customLoading(this);
		search_gridview = (PullableGridView) findViewById(R.id.search_gridview);
		// The first page is requested before initview assigns refresh_view; Volley delivers
		// callbacks on the main thread after onCreate returns, so the field is set by then.
		initJsonData(keyword, page + "", order, 1);
		initview();
	}

	private void initview() {
		ImageView nav_left_img = (ImageView) findViewById(R.id.nav_left_img);
		nav_left_img.setVisibility(View.VISIBLE);
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.nav_left_layout);
		rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView nav_main_title = (TextView) findViewById(R.id.nav_main_title);
		nav_main_title.setText("实用百货");
		TextView nav_right_title = (TextView) findViewById(R.id.nav_right_title);
		nav_right_title.setVisibility(View.GONE);
		nav_right_title.setText("筛选");
		nav_right_title.setTextColor(Color.parseColor("#636363"));
		RelativeLayout nav_right_layout = (RelativeLayout) findViewById(R.id.nav_right_layout);
		nav_right_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		moren = (RadioButton) findViewById(R.id.moren);
		// Checked before the group listener is attached further down, so setting the default does
		// not send a sort request.
		moren.setChecked(true);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh restarts from page 1 with the current order; refreshData2 reads this
				// field, not its page2 argument.
				page = 1;
				refreshData2(keyword, page);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Same guard as the grid's touch listener, so a pending next-page request blocks
				// this gesture; when blocked, the gesture is finished at once as SUCCEED.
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
		orderRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps each sort button to its code; an unknown id leaves order unchanged
						// but still reloads page 1.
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

						default:
							break;
						}
						// A new order restarts paging, and its response replaces the list instead
						// of appending to it.
						page = 1;
						initJsonDataOrder(keyword, page + "", order);
					}
				});

	}

	/**
	 * 网络请求更换排序方式
	 */
	protected void initJsonDataOrder(final String keyword, final String page,
			final String order) {
		// The parameters shadow the fields, so the body carries the values passed in at call time.
		// Success re-allows paging and hands the body to parseDataOrder; failure only reports FAIL
		// to the refresh layout.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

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
				params.put("classid", keyword);
				params.put("page", page);
				params.put("order", order);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 解析数据刷新页面
	 */
	protected void parseDataOrder(String result) {
		// If the body does not parse, jsonObject stays null and the current list is redrawn
		// unchanged.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(DataTools.removeBOM(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			List<HomeShopModel> listtem = JSON.parseArray(
					jsonObject.optJSONObject("results").optString("list"),
					HomeShopModel.class);
			// An empty first page for the new order shows a toast, keeps the old items on screen
			// and skips the redraw; only a non-empty result replaces the list.
			if (listtem.size() == 0) {
				Toast.makeText(ShiYongBaiHuo.this, "已经没有更多了", Toast.LENGTH_SHORT)
						.show();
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
	 * 下拉刷新
	 */
	protected void refreshData2(final String keyword, final int page2) {
		// page2 is not read: getParams takes the page field, which the refresh listener has just
		// set to 1, along with the current order.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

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
				params.put("classid", keyword);
				params.put("page", page + "");
				params.put("order", order);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Unlike parseDataOrder, any parsed list replaces the items, so an empty result clears the
	 * grid and no toast is shown.
	 */
	protected void parseData2(String result) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(DataTools.removeBOM(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<HomeShopModel> listtem = null;
		if (jsonObject != null) {
			listtem = JSON.parseArray(
					jsonObject.optJSONObject("results").optString("list"),
					HomeShopModel.class);
		}
		if (listtem != null) {
			list.clear();
			list.addAll(listtem);
			initGridview(list);
		}
	}

	/**
	 * 下拉刷新
	 */
	protected void refreshData(final String keyword, final int page2) {
		// Sends classid and the page field without order and leaves canLoadMore alone. Its result
		// goes through parseData, which appends to the list rather than replacing it.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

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
				params.put("classid", keyword);
				params.put("page", page + "");
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 加载数据
	 */
	private void initJsonData(final String keyword, final String page,
			final String order, int num) {
		// Only the first load (num 1) shows the blocking dialog; next pages (num 2) load without
		// it.
		if (num == 1) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
						// Set back in both callbacks, so the scroll listener can request the
						// following page whether this one succeeded or failed. An empty page
						// clears it again in parseData, unless a refresh has reset page since.
						canLoadMore = true;
						parseData(response);
						// Example: page "4" comes back empty after a refresh has set page to 1;
						// "4" differs from "1", so canLoadMore is set back to true and the new
						// listing can still page.
						if (!page.equals(ShiYongBaiHuo.this.page + "")) {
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
						// Example: page "3" fails while page is still 3, so page drops to 2 and
						// the next trigger asks for 3 again; if a refresh has set page to 1
						// meanwhile, it is left alone.
						if (page.equals(ShiYongBaiHuo.this.page + "")) {
							ShiYongBaiHuo.this.page--;
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("classid", keyword);
				params.put("page", page);
				params.put("order", order);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Appends to the list rather than replacing it; an empty page shows a toast, stops further
	 * next-page loads and skips the redraw.
	 */
	protected void parseData(String result) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(DataTools.removeBOM(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			List<HomeShopModel> listtem = JSON.parseArray(
					jsonObject.optJSONObject("results").optString("list"),
					HomeShopModel.class);
			if (listtem.size() == 0) {
				Toast.makeText(ShiYongBaiHuo.this, "已经没有更多了", Toast.LENGTH_SHORT)
						.show();
				canLoadMore = false;
				return;
			}
			list.addAll(listtem);
		}
		if (list != null) {
			initGridview(list);
		}
	}

	/**
	 * 刷新数据
	 */
	private void initGridview(final List<HomeShopModel> list) {
		// The adapter and item click listener are made once, on the list field's object; later
		// calls only notify, which works because that object is never replaced.
		if (adapter == null) {
			adapter = new HomeShopAdapter3(list, this);
			search_gridview.setAdapter(adapter);
			search_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(ShiYongBaiHuo.this,
							WebViewActivity.class);
					// The list parameter is the field's object, so position indexes the items
					// currently shown; the tapped item's getDizhi value goes to WebViewActivity as
					// the url extra.
					intent.putExtra("url", list.get(position).getDizhi());
					startActivity(intent);
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
		// Installed again on every redraw, replacing the previous listener; it returns false so
		// the grid still scrolls and handles clicks.
		search_gridview.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN) {
					// Example: with 40 items at page 2, this fires once the first visible position
					// is 23 or more, since 23 + 15 + 2 = 40; each later page widens the margin by
					// one.
					if (search_gridview.getFirstVisiblePosition() + 15 + page >= search_gridview
							.getCount()) {
						if (canLoadMore) {
							// page is advanced before the request, so its string form names the
							// page being fetched. canLoadMore stays false until a callback resets
							// it, so further touches send nothing. A failed request steps page back.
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
