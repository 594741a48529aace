/*
 * Shows a paged product grid filled from an index endpoint by POSTing action 7 and a page number.
 * initJsonData loads the current page and replaces the shared list; it runs at start and on
 * pull-to-refresh after page is reset to 1. loadMore appends the next page and is reached from the
 * refresh layout's load-more gesture or from touches near the grid's end. Both build the adapter
 * on their first success and otherwise notify it. page and canLoadMore tie the triggers to the
 * callbacks, which restore canLoadMore and step page back when a next page fails.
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

/**
 * 20封顶宝贝列表
 */
public class TopTwentyAct extends Activity {

	private RequestQueue mQueue;
	/**
	 * Last requested page, starting at 1; raised before each loadMore call and reset to 1 on
	 * refresh.
	 */
	private int page = 1;
	private PullableGridView gridview;
	private List<HomeShopModel> list = new ArrayList<HomeShopModel>();
	private HomeShopAdapter3 homeShopAdapter;
	private boolean canLoadMore = true;// 为true时允许加载下一页
	private PullToRefreshLayout refresh_layout;
	/**
	 * Shown on every initJsonData call, pull-to-refresh included, and dismissed by either of its
	 * callbacks.
	 */
	private Dialog dialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingpaitemai);
		mQueue = Volley.newRequestQueue(this);
		dialog2 = Dialog_loading.customLoading(this);
		// Views and listeners are bound first, since the request callbacks use refresh_layout and
		// gridview.
		BindView();
		initNav();
		initJsonData();

	}

	private void initNav() {
		ImageView nav_left_img = (ImageView) findViewById(R.id.nav_left_img);
		nav_left_img.setVisibility(View.VISIBLE);
		RelativeLayout nav_left_layout = (RelativeLayout) findViewById(R.id.nav_left_layout);
		nav_left_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView nav_main_title = (TextView) findViewById(R.id.nav_main_title);
		nav_main_title.setText("20封顶");
	}

	/**
	 * 加载默认数据
	 */
	private void initJsonData() {
		dialog2.show();
		String url = "http://mall.example/app/index.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// canLoadMore is restored on success, so a refresh re-enables paging after
						// an empty page stopped it.
						refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
						dialog2.dismiss();
						canLoadMore = true;
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(DataTools
									.removeBOM(response));
							// 保留适配器持有的同一个列表对象
							List<HomeShopModel> listtem = JSON
									.parseArray(
											jsonObject.optJSONObject("results")
													.optString("list"),
											HomeShopModel.class);
							// If the body fails to parse, the exception skips the copy and the old
							// items are redrawn; a parsed list, even an empty one, replaces them.
							if (listtem != null) {
								list.clear();
								list.addAll(listtem);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (list != null) {
							// The first successful load creates the adapter on the list field. It
							// also attaches the item click, which opens WebViewActivity with the
							// item's getDizhi value as url.
							if (homeShopAdapter == null) {
								homeShopAdapter = new HomeShopAdapter3(list,
										TopTwentyAct.this);
								gridview.setAdapter(homeShopAdapter);
								gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(
												TopTwentyAct.this,
												WebViewActivity.class);
										intent.putExtra("url", list
												.get(position).getDizhi());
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
						// Failure leaves page and canLoadMore as they were.
						refresh_layout.refreshFinish(PullToRefreshLayout.FAIL);
						dialog2.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// getParams reads the page field, which is 1 at start and is set to 1 by the
				// refresh listener before this call.
				params.put("action", "7");
				params.put("page", page + "");
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	private void BindView() {
		refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		gridview = (PullableGridView) findViewById(R.id.search_gridview);
		gridview.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN) {
					// Same trigger margin as the category grid: the first visible position plus 15
					// plus page, compared with the item count.
					if (gridview.getFirstVisiblePosition() + 15 + page >= gridview
							.getCount()) {
						if (canLoadMore) {
							page++;
							// Cleared here and set back in either callback of loadMore, so only
							// one next-page request is pending at a time. An empty page keeps it
							// cleared until a refresh.
							canLoadMore = false;
							loadMore();
						}
					}
				}
				return false;

			}
		});
		refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page = 1;
				initJsonData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Blocked while a next-page request is pending or after an empty page; the gesture
				// is then finished at once as SUCCEED.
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

	/**
	 * 加载更多数据
	 */
	protected void loadMore() {
		String url = "http://mall.example/app/index.php";
		// Records which page this call asked for, so the callbacks can tell whether a refresh has
		// reset page since.
		final int requested = page;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						canLoadMore = true;
						refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
						List<HomeShopModel> listtem = new ArrayList<HomeShopModel>();
						// 解析数据
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(DataTools
									.removeBOM(response));
							// getString throws when info is absent; the catch then skips both the
							// append and the end-of-list handling, though canLoadMore was already
							// restored.
							String info = jsonObject.getString("info");
							// Only a body whose info equals the success text is parsed; otherwise
							// listtem stays the empty list and is treated as the end of the list.
							if (info.equals("成功")) {
								listtem = JSON.parseArray(
										jsonObject.optJSONObject("results")
												.optString("list"),
										HomeShopModel.class);
							}
							if (listtem == null || listtem.size() == 0) {
								// Paging stops only while page still names this request; after a
								// refresh has reset it, the new listing keeps paging.
								if (requested == page) {
									canLoadMore = false;
								}
								Toast.makeText(
										TopTwentyAct.this,
										"已经加载全部", Toast.LENGTH_SHORT).show();
							} else {
								list.addAll(listtem);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (list != null) {
							// Builds the adapter if no earlier load succeeded; otherwise it only
							// notifies, because the list object is the same one the adapter holds.
							if (homeShopAdapter == null) {
								homeShopAdapter = new HomeShopAdapter3(list,
										TopTwentyAct.this);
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
						// Example: page 5 fails while page is still 5, so page becomes 4 and the
						// next trigger asks for 5 again.
						if (requested == page) {
							page--;
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "7");
				params.put("page", page + "");
				return params;
			}
		};

		mQueue.add(stringRequest);

	}
}
