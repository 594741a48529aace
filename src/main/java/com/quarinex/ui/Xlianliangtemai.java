/*
 * Shows a paged grid of limited-sale items below a header image. onCreate starts the first-page
 * load, and parseData adds the header and builds the adapter over the shared list. A touch
 * listener asks for the next page near the end of the grid, and parseData_loadmore appends the
 * results. Pull-down refresh resets page to 1, and parseData_shuaxin replaces the list contents in
 * place. All three loads use the same endpoint and action, and they coordinate through the page
 * counter and the canLoadMore gate.
 */
package com.quarinex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.quarinex.Adapter.Home_zhengdianmiaoshAdapter;
import com.quarinex.Bean.Home_zhengdianmiaosha_Moder;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.log;
import com.quarinex.jifen.ShopDetail_xianliangtemai;

import dalveria.CustomView.HeaderGridView;
import dalveria.CustomView.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 限量特卖
 */
public class Xlianliangtemai extends Activity implements PullToRefreshView.OnHeaderRefreshListener {
	private RequestQueue mQueue;
	private HeaderGridView gridview;
	Home_zhengdianmiaoshAdapter adapter;
	private ImageView imageview;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Backs the adapter; each parse method changes this same list in place so the adapter sees the
	 * changes.
	 */
	private List<Home_zhengdianmiaosha_Moder> list = new ArrayList<Home_zhengdianmiaosha_Moder>();

	/**
	 * Starts false so no load-more can fire before the first page has answered.
	 */
	private boolean canLoadMore = false;// 为true时允许加载更多

	private boolean isRefresh = false;

	/**
	 * 1-based page number sent as "page". It is raised before a load-more and lowered again if
	 * that load fails.
	 */
	private int page = 1;
	View view;
	int toastonce = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xianliangtemai);
		mQueue = Volley.newRequestQueue(this);
		AndroidUtils.initNav(this, "限量特卖");
		gridview = (HeaderGridView) findViewById(R.id.gridview);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// The view's own pull-up loading is off; paging is driven by the touch listener below
		// instead.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		// The header is inflated once here and attached to the grid only after the first
		// successful load.
		view = LayoutInflater.from(this).inflate(R.layout.xianliangtiemaihead, null);
		imageview = (ImageView) view.findViewById(R.id.imageview);

		initHome_zhengdianmiaosha(isRefresh);

		gridview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Any down, move or up event runs the check. For example, first visible 10, page 2
				// and count 30 give 10+20+2=32, which is at least 30, so a load starts. The
				// threshold grows by one with each page.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN) {
					// 接近列表底部时加载下一页
					if ((gridview.getFirstVisiblePosition() + 20 + page) >= gridview.getCount()) {

						// The gate is dropped at once, so the many touch events during one request
						// start only one load.
						if (canLoadMore) {
							page++;
							canLoadMore = false;
							initHome_zhengdianmiaosha_loadmore(true);
						}

					}

				}
				// Returns false so the grid still scrolls and handles item clicks.
				return false;
			}

		});

	}

	/**
	 * 加载更多，请求下一页数据
	 */

	protected void initHome_zhengdianmiaosha_loadmore(final boolean isRefresh1) {

		String url = "http://www.shop-api.example/app/index.php";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log.i(response);
				// Paging is re-enabled before parsing; parseData_loadmore turns it off again if
				// the page is empty.
				canLoadMore = true;
				mPullToRefreshView.onHeaderRefreshComplete();
				JSONObject jsonObject = AndroidUtils.checkStatus(Xlianliangtemai.this, response);
				parseData_loadmore(jsonObject);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The page is rolled back on failure, so the next qualifying touch asks for the
				// same page again.
				canLoadMore = true;
				page--;
			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "8");
				params.put("page", page + "");
				return params;
			}

		};

		mQueue.add(stringRequest);

	}

	/**
	 * 加载更多的解析
	 * 
	 * @param jsonObject
	 */
	protected void parseData_loadmore(JSONObject jsonObject) {
		if (jsonObject != null) {
			List<Home_zhengdianmiaosha_Moder> listtem = JSON.parseArray(jsonObject.optString("results"),
					Home_zhengdianmiaosha_Moder.class);
			// An empty or missing "results" array ends paging until a refresh re-enables it.
			if (listtem == null || listtem.size() == 0) {
				canLoadMore = false;
				return;
			}
			list.addAll(listtem);
			// Relies on the adapter that parseData created on the first load.
			adapter.notifyDataSetChanged();
		}
	}

	private void initHome_zhengdianmiaosha(final boolean isRefresh1) {

		String url = "http://www.shop-api.example/app/index.php";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log.i(response);
				canLoadMore = true;
				mPullToRefreshView.onHeaderRefreshComplete();
				JSONObject jsonObject = AndroidUtils.checkStatus(Xlianliangtemai.this, response);
				// isRefresh1 is passed through but parseData does not read it.
				parseData(jsonObject, isRefresh1);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				canLoadMore = true;
			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "8");
				params.put("page", page + "");
				return params;
			}

		};

		mQueue.add(stringRequest);

	}

	protected void parseData(JSONObject jsonObject, boolean isRefresh1) {
		log.i(String.valueOf(jsonObject));
		if (jsonObject != null) {
			/**
			 * 设置头部图片
			 */
			Glide.with(this).load(jsonObject.optString("toppic")).into(imageview);
			// parseData runs only from the first load in onCreate, so the header is added once.
			gridview.addHeaderView(view);

			List<Home_zhengdianmiaosha_Moder> listtem = JSON.parseArray(jsonObject.optString("results"),
					Home_zhengdianmiaosha_Moder.class);
			list.addAll(listtem);
			adapter = new Home_zhengdianmiaoshAdapter(this, list);
			gridview.setAdapter(adapter);

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					log.i(position + "");
					// Position 0 is ignored. Any other position maps to list index position - 2,
					// so position 5 opens list.get(3), and the item's id is passed as the "id"
					// extra.
					if (position == 0) {
						return;
					} else {
						Home_zhengdianmiaosha_Moder model = list.get(position - 2);
						Intent intent = new Intent(Xlianliangtemai.this, ShopDetail_xianliangtemai.class);
						intent.putExtra("id", model.getId());
						log.i(model.getId());
						startActivity(intent);
					}

				}
			});

		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The page is reset before refreshing, so later load-more requests continue from page 2.
		page = 1;
		initHome_zhengdianmiaosha_shuaxin(true);

	}

	/**
	 * 刷新的时候调用 固定刷新第一页
	 * 
	 * @param b
	 */
	private void initHome_zhengdianmiaosha_shuaxin(final boolean b) {
		page = 1;
		String url = "http://www.shop-api.example/app/index.php";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log.i(response);
				// A successful refresh re-enables paging. On failure only the refresh indicator is
				// stopped and canLoadMore is left as it was.
				canLoadMore = true;
				mPullToRefreshView.onHeaderRefreshComplete();
				JSONObject jsonObject = AndroidUtils.checkStatus(Xlianliangtemai.this, response);
				parseData_shuaxin(jsonObject);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "8");
				params.put("page", page + "");
				return params;
			}

		};

		mQueue.add(stringRequest);

	}

	protected void parseData_shuaxin(JSONObject jsonObject) {
		if (jsonObject != null) {

			// Clearing and refilling keeps the same list object, so an existing adapter only needs
			// a notify; if none exists yet, one is created over this list.
			list.clear();
			list.addAll(JSON.parseArray(jsonObject.optString("results"), Home_zhengdianmiaosha_Moder.class));
			if (adapter == null) {

				adapter = new Home_zhengdianmiaoshAdapter(this, list);
			} else {
				adapter.notifyDataSetChanged();
			}

		}

	}

}
