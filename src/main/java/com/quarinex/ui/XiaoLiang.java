/*
 * Shows a sales-ranking grid loaded by POST from index.php with action "1" and a page number, and
 * opens a tapped item's address in WebViewActivity. onCreate loads page 1 with the loading dialog
 * through initJsonData, and pull-down refresh uses the same method to reset to page 1 and replace
 * the list. Pulling up, or touching the grid near its end, advances page and calls loadMore, which
 * appends. canLoadMore is cleared before each loadMore and set again in its callbacks, so only one
 * append request runs at a time.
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
import com.quarinex.Utils.DataTools;

import dalveria.CustomView.PullToRefreshLayout;
import dalveria.CustomView.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoLiang extends Activity {

	private Dialog dialog2;

	private RequestQueue mQueue;

	private int page = 1;
	/**
	 * Sent as action in every request from this screen.
	 */
	private String action = "1";

	private PullableGridView gridview;

	private HomeShopAdapter3 homeShopAdapter;

	/**
	 * Backing list for homeShopAdapter. It is cleared and refilled in place, so the adapter and
	 * the click listener keep reading the current items.
	 */
	private List<HomeShopModel> list = new ArrayList<HomeShopModel>();

	private PullToRefreshLayout refresh_layout;

	/**
	 * False while a loadMore is in flight or after an empty page. A successful initJsonData
	 * response sets it true again.
	 */
	private boolean canLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pingpaitemai);

		mQueue = Volley.newRequestQueue(XiaoLiang.this);

		dialog2 = Dialog_loading.customLoading(XiaoLiang.this);

		BindView();

		initNav();
		initJsonData(1);

	}

	private void initNav() {
		((ImageView) findViewById(R.id.nav_left_img))
				.setVisibility(View.VISIBLE);

		RelativeLayout left = (RelativeLayout) findViewById(R.id.nav_left_layout);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				XiaoLiang.this.onBackPressed();
			}
		});

		((TextView) findViewById(R.id.nav_main_title)).setText("销量排行");
	}

	/**
	 * Sends the current page field and replaces the contents of list with the parsed result instead
	 * of appending.
	 * xianshi 1 shows the loading dialog, and any other value loads silently.
	 */
	private void initJsonData(final int xianshi) {
		String url = "http://www.discount-mall.example/app/index.php";

		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (dialog2 != null) {
							if (dialog2.isShowing()) {
								dialog2.dismiss();
							}
						}
						refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
						// Reopens paging after a refresh, even if an earlier empty page had closed
						// it.
						canLoadMore = true;

						try {
							JSONObject jsonObject = new JSONObject(
									DataTools.removeBOM(response));
							List<HomeShopModel> first = JSON.parseArray(
									jsonObject.optJSONObject("results")
											.optString("list"),
									HomeShopModel.class);
							// Cleared only after the body parsed as JSON, so an unparsable
							// response keeps the items already shown.
							list.clear();
							if (first != null) {
								list.addAll(first);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (list != null) {
							// The first successful load builds the adapter and the item click
							// listener; later loads only notify.
							if (homeShopAdapter == null) {
								homeShopAdapter = new HomeShopAdapter3(list,
										XiaoLiang.this);
								gridview.setAdapter(homeShopAdapter);
								gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(
												XiaoLiang.this,
												WebViewActivity.class);
										// Reads the list field at tap time, so a tap after a
										// refresh opens the item now at that position.
										intent.putExtra("url", list.get(position).getDizhi());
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

						if (dialog2 != null) {
							if (dialog2.isShowing()) {
								dialog2.dismiss();
							}
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", action);
				params.put("page", "" + page);

				return params;
			}
		};

		mQueue.add(stringRequest);
		if (xianshi == 1) {
			dialog2.show();
		}
	}

	private void BindView() {
		refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		gridview = (PullableGridView) findViewById(R.id.search_gridview);

		refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_layout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						// 下拉刷新操作
						// 重置为第一页数据
						page = 1;
						// Flag 2 refreshes without the dialog, because the pull-down indicator
						// already shows progress.
						initJsonData(2);

					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						if (canLoadMore) {
							page++;
							canLoadMore = false;
							loadMore();
						} else {
							// Closes the pull-up indicator at once when a request is already
							// running or paging has stopped.
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						}
					}
				});

		gridview.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN, MOVE and UP all qualify, so one drag tests the threshold many times;
				// canLoadMore lets only the first test start a request.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN) {

					// 滑动接近末尾时加载下一页
					if (gridview.getFirstVisiblePosition() + 15 + page >= gridview
							.getCount()) {
						// Example: first visible 20, page 3, 38 items: 20 + 15 + 3 = 38 >= 38, so
						// page becomes 4 and loadMore requests it.
						if (canLoadMore) {
							page++;
							canLoadMore = false;
							loadMore();
						}

					}
				}
				// Returning false lets the grid still handle scrolling and item taps.
				return false;
			}
		});
	}

	/**
	 * Requests the page already advanced by the touch listener and appends it to list. A failed
	 * request steps the page back, and an empty page stops paging until a refresh.
	 */
	protected void loadMore() {

		String url = "http://www.discount-mall.example/app/index.php";
		// Page this call is for. The callbacks compare it with the field to tell whether a refresh
		// has reset page since.
		final int requested = page;

		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						canLoadMore = true;

						refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
						List<HomeShopModel> listtem = new ArrayList<HomeShopModel>();
						try {
							JSONObject jsonObject = new JSONObject(
									DataTools.removeBOM(response));
							// Any info other than "成功" leaves listtem empty, so the empty branch
							// below also runs.
							if (jsonObject.getString("info").equals("成功")) {
								listtem = JSON.parseArray(
										jsonObject.optJSONObject("results")
												.optString("list"),
										HomeShopModel.class);
							} else {
								Toast.makeText(XiaoLiang.this, "已经加载全部", Toast.LENGTH_SHORT)
										.show();
							}
							if (listtem == null || listtem.size() == 0) {
								// Example: page 4 comes back empty after a refresh set page to 1.
								// Since 4 != 1, paging stays open for the refreshed list.
								if (requested == page) {
									canLoadMore = false;
								}
								Toast.makeText(XiaoLiang.this, "已经加载全部", Toast.LENGTH_SHORT)
										.show();
							} else {

								list.addAll(listtem);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (list != null) {
							if (homeShopAdapter == null) {
								homeShopAdapter = new HomeShopAdapter3(list,
										XiaoLiang.this);
								gridview.setAdapter(homeShopAdapter);

							} else {

								homeShopAdapter.notifyDataSetChanged();
							}

						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refresh_layout.refreshFinish(PullToRefreshLayout.FAIL);
						canLoadMore = true;
						// Example: page 5 fails while page is still 5, so page drops to 4 and the
						// next trigger asks for 5 again.
						if (requested == page) {
							page--;
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", action);
				// Reads the page field when Volley builds the body, not the captured requested
				// value.
				params.put("page", "" + page);

				return params;
			}
		};

		mQueue.add(stringRequest);

	}

}
