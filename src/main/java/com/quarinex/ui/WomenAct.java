/*
 * Shows a paged grid of shop items fetched by POST from list.php with classid, page and order, and
 * opens a tapped item's address in WebViewActivity. onCreate requests page 1 with the loading
 * dialog. Scrolling near the end or pulling up advances page and appends through initJsonData and
 * parseData. Pull-down refresh (refreshData2, parseData2) and a new sort order (initJsonDataOrder,
 * parseDataOrder) reset page to 1 and replace the list contents. The page, order and canLoadMore
 * fields are shared by all these paths, and each path changes the same list object the adapter was
 * built on.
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

public class WomenAct extends Activity {

	/**
	 * Sent as classid in every request from this screen.
	 */
	private String keyword = "1";
	private String url = "http://www.discount-mall.example/app/list.php";
	/**
	 * Single backing list for the adapter. Every path clears and refills it in place and never
	 * reassigns it, so the adapter keeps reading the current items.
	 */
	private List<HomeShopModel> list = new ArrayList<HomeShopModel>();
	private HomeShopAdapter3 adapter;
	private PullableGridView search_gridview;
	private PullToRefreshLayout refresh_view;

	private RequestQueue mQueue;

	/**
	 * Last page asked for by the append paths; pull-down refresh and an order change set it back
	 * to 1.
	 */
	private int page = 1;

	private Dialog dialog;
	/**
	 * True while no scroll-triggered page request is in flight. It is cleared before the request
	 * and set back in both initJsonData callbacks, so the burst of touch events during one load
	 * asks for the next page only once. An empty page clears it until a refresh or a new order.
	 */
	private boolean canLoadMore = true;
	/**
	 * Sort code sent with page requests, "0" to "4", taken from the checked radio button in
	 * initview.
	 */
	private String order = "0";
	private RadioButton moren;
	private RadioGroup orderRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		mQueue = Volley.newRequestQueue(WomenAct.this);

		dialog = Dialog_loading.customLoading(WomenAct.this);

		search_gridview = (PullableGridView) findViewById(R.id.search_gridview);

		search_gridview.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// DOWN, MOVE and UP all qualify, so a single drag tests the threshold many times;
				// canLoadMore lets only the first test start a request.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN) {

					// 滑动接近末尾时加载下一页
					if (search_gridview.getFirstVisiblePosition() + 15 + page >= search_gridview
							.getCount()) {

						// Example: first visible 10, page 2, 27 items: 10 + 15 + 2 = 27 >= 27, so
						// page becomes 3 and is requested with flag 2, without the dialog.
						if (canLoadMore) {
							page++;

							canLoadMore = false;

							initJsonData(keyword, page + "", order, 2);

						}

					}
					
				}

				// Returning false leaves the event to the grid, so scrolling and item taps still
				// work.
				return false;
			}
		});
		// First load of page 1 with flag 1, so the dialog shows. Volley delivers the response on
		// the main thread after onCreate returns, by which time initview has wired refresh_view.
		initJsonData(keyword, page + "", order, 1);

		initview();
	}

	private void initview() {
		((ImageView) findViewById(R.id.nav_left_img))
				.setVisibility(View.VISIBLE);

		RelativeLayout rel = (RelativeLayout) findViewById(R.id.nav_left_layout);
		rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((TextView) findViewById(R.id.nav_main_title)).setText("女装专区");

		TextView rightTv = (TextView) findViewById(R.id.nav_right_title);
		rightTv.setVisibility(View.GONE);
		rightTv.setText("筛选");
		rightTv.setTextColor(Color.parseColor("#636363"));
		RelativeLayout rightLay = (RelativeLayout) findViewById(R.id.nav_right_layout);
		rightLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		moren = (RadioButton) findViewById(R.id.moren);
		// Checked before orderRadioGroup gets its listener, so selecting the default here sends no
		// order request on top of the one from onCreate.
		moren.setChecked(true);

		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// Same guard as the touch path. When paging is closed, the pull-up
						// indicator is finished at once so it does not stay open.
						if (canLoadMore) {
							page++;
							canLoadMore = false;
							initJsonData(keyword, page + "", order, 2);
						} else {
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						}
					}

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// 下拉刷新操作
						// 重置为第一页数据
						page = 1;
						// Replaces the list instead of appending. refreshData2 reads page and
						// order from the fields when it builds its params.
						refreshData2(keyword, page);
					}

				});

		orderRadioGroup = (RadioGroup) findViewById(R.id.orderRadioGroup);

		orderRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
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

						// A new order restarts at page 1. The list is replaced only if that page
						// has items.
						page = 1;

						initJsonDataOrder(keyword, page + "", order);
					}

				});
	}

	/**
	 * Loads the first page of a new sort order. Success reopens paging; failure only finishes the
	 * refresh indicator and leaves canLoadMore and list as they were.
	 */
	protected void initJsonDataOrder(final String classId, final String pageText,
			final String orderValue) {

		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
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
				params.put("classid", classId);
				params.put("page", pageText);
				params.put("order", orderValue);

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
			List<HomeShopModel> listtem = JSON.parseArray(
					jsonObject.optJSONObject("results").optString("list"),
					HomeShopModel.class);
			// An empty page keeps the previous order's items on screen and skips the grid redraw.
			if (listtem.size() == 0) {
				Toast.makeText(WomenAct.this, "已经没有更多了", Toast.LENGTH_SHORT).show();
				return;
			} else {
				list.clear();
				list.addAll(listtem);
			}
		}
		if (list != null) {
			initGridview(list);
		}
	}

	/**
	 * The int argument is not what gets sent: getParams reads WomenAct.this.page and the current
	 * order field.
	 */
	protected void refreshData2(final String classId, int page) {
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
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
				params.put("classid", classId);
				params.put("page", WomenAct.this.page + "");
				params.put("order", order);

				return params;
			}
		};

		mQueue.add(stringRequest);

	}

	/**
	 * Unlike parseData, a non-null but empty result still clears list, so the grid is redrawn
	 * empty. An unparsable response leaves list untouched.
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
	 * Sends only classid and page, appends through parseData, and does not reopen canLoadMore
	 * itself.
	 */
	protected void refreshData(final String classId, int page) {
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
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
				params.put("classid", classId);
				params.put("page", WomenAct.this.page + "");

				return params;
			}
		};

		mQueue.add(stringRequest);
	}

	/**
	 * flag 1 shows the loading dialog, and any other value skips it. Both callbacks dismiss the
	 * dialog if it is showing and reopen canLoadMore.
	 */
	private void initJsonData(final String classId, final String page, final String order,
			int flag) {

		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
						// Set before parseData, which clears it again when the page comes back empty,
						// unless a refresh has reset page since.
						canLoadMore = true;
						parseData(response);
						// page here is the string captured when the request was made. Example:
						// page 4 was requested, then a refresh reset the field to 1. The
						// empty-page stop from parseData belongs to the stale request, so paging
						// is reopened.
						if (!page.equals(WomenAct.this.page + "")) {
							canLoadMore = true;
						}
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
						canLoadMore = true;
						// Steps page back only if no other path has changed it since, so the next
						// trigger retries the same page: request 3 fails, page returns to 2, and
						// the next scroll sends 3.
						if (page.equals(WomenAct.this.page + "")) {
							WomenAct.this.page--;
						}
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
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
		// The dialog is shown right after queuing. The callbacks run later on the main thread and
		// dismiss it there.
		if (flag == 1) {
			dialog.show();
		}
	}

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

			// An empty page closes paging and returns before redrawing. Paging reopens through the
			// stale check in initJsonData, a refresh or a new order.
			if (listtem.size() == 0) {
				Toast.makeText(WomenAct.this, "已经没有更多了", Toast.LENGTH_SHORT).show();
				canLoadMore = false;
				return;
			} else {
				list.addAll(listtem);
			}
		}
		if (list != null) {
			initGridview(list);
		}
	}

	private void initGridview(final List<HomeShopModel> homeShops) {
		// The adapter is created once, on the list field. Later calls only notify, which works
		// because every caller passes that same list object.
		if (adapter == null) {
			adapter = new HomeShopAdapter3(homeShops, WomenAct.this);
			search_gridview.setAdapter(adapter);

			search_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(WomenAct.this,
							WebViewActivity.class);
					// homeShops is the list field, so position maps to the current contents even
					// after a refresh or an order change.
					intent.putExtra("url", homeShops.get(position).getDizhi());
					startActivity(intent);

				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}

	}
}
