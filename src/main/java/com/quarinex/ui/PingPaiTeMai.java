/*
 * Lists brand products in a pull-to-refresh grid, paging through a POST endpoint with action "2"
 * and a page number. onCreate binds the views before initNav and initJsonData, so the callbacks
 * find refresh_layout and gridview already set. initJsonData loads page 1 into the shared list,
 * while loadMore appends later pages. Both work on the same list instance the adapter holds and
 * then call notifyDataSetChanged. page and canLoadMore together allow only one loadMore in flight,
 * and tapping a cell opens PingPaiTeMai2 with that item's pid and title.
 */
package com.quarinex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.Adapter.HomeShopAdapter2;
import com.quarinex.Bean.HomeShopModel2;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.Options;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import dalveria.CustomView.PullToRefreshLayout;
import dalveria.CustomView.PullToRefreshLayout.OnRefreshListener;
import dalveria.CustomView.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**品牌特卖
 *
 */
public class PingPaiTeMai extends Activity {
	private RequestQueue mQueue;
	/**
	 * A page number starting at 1, sent with every request; it is incremented before each loadMore
	 * and reset to 1 by pull-down refresh.
	 */
	private int page=1;
	private Dialog dialog2;
	private HomeShopAdapter2 homeShopAdapter;
	private List<HomeShopModel2> list=new ArrayList<HomeShopModel2>();
	private PullToRefreshLayout refresh_layout;
	private PullableGridView gridview;
	/**
	 * Cleared just before a loadMore starts and set again when its response or error arrives, so
	 * touches and pull-ups cannot queue a second page request; after an empty page it stays false
	 * until a refresh.
	 */
	private boolean canLoadMore=true;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingpaitemai);
		mQueue = Volley.newRequestQueue(this);
		options=Options.getListOptions();
		dialog2=Dialog_loading.customLoading(this);
		BindView();
		initNav();
		initJsonData();
	}
	private void initNav(){
		ImageView left_title=(ImageView)this.findViewById(R.id.nav_left_img);
		left_title.setVisibility(View.VISIBLE);
		RelativeLayout layout_left=(RelativeLayout)this.findViewById(R.id.nav_left_layout);
		layout_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView main_title=(TextView)this.findViewById(R.id.nav_main_title);
		main_title.setText("品牌产品");
	}
	
	
	private void initJsonData(){
		dialog2.show();
		String url="http://www.shop-app.example/app/index.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog2.dismiss();
				refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
				// Re-enables paging, including after an earlier empty page had switched it off.
				canLoadMore=true;
				try {
					JSONObject jsonObject = new JSONObject(DataTools.removeBOM(response));
					List<HomeShopModel2> first = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"), HomeShopModel2.class);
					// Clearing and refilling keeps the list object the adapter was built with, so
					// notifyDataSetChanged shows the new contents. A body that fails to parse
					// throws before this point and leaves the old items; a null parse result
					// leaves the grid empty.
					list.clear();
					if (first != null) {
						list.addAll(first);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(list!=null){
					// The adapter and click listener are created only once; later loads just
					// notify, since the listener reads the list field whose identity never
					// changes.
					if(homeShopAdapter==null){
						homeShopAdapter=new HomeShopAdapter2(list,PingPaiTeMai.this,options);
						gridview.setAdapter(homeShopAdapter);
						gridview.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
								Intent intent = new Intent(PingPaiTeMai.this,PingPaiTeMai2.class);
								intent.putExtra("pid", list.get(position).getP_id());
								intent.putExtra("title", list.get(position).getP_title());
								startActivity(intent);
							}
						});
					}else{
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
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// action "2" is sent by both initJsonData and loadMore; only the page value
				// differs between them.
				params.put("action", "2");
				params.put("page", ""+page);
		        return params;
			}
		};
		mQueue.add(stringRequest);
	}
	private void BindView(){
		refresh_layout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		gridview=(PullableGridView)findViewById(R.id.search_gridview);
		gridview.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// fetch the next page once the grid gets close to its last item
				if (event.getAction() == MotionEvent.ACTION_UP|| event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
					// Example: on page 1, with 5 as the first visible position and 20 items,
					// 5+15+1=21 >= 20 triggers the next page; the margin grows by one with each
					// page number.
					if (gridview.getFirstVisiblePosition() + 15 + (page) >= gridview.getCount()) {
						if(canLoadMore){
							page++;
							canLoadMore=false;
							loadMore();
						}
					}
				}
				// Returning false leaves scrolling and item clicks to the grid itself.
				return false;
			};
		});
		refresh_layout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		refresh_layout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page=1;
				initJsonData();
				
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// When paging is blocked, the pull-up is closed as succeeded at once so its footer
				// does not keep spinning.
				if(canLoadMore){
					page++;
					canLoadMore=false;
					loadMore();
				}else{
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});
	}

	
	protected void loadMore() {
		String url = "http://www.shop-app.example/app/index.php";
		// Captures the page this request was started for, so the callbacks can tell whether a
		// refresh or another request has moved page since then.
		final int requested = page;
		new RequestParams();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
				canLoadMore=true;
				List<HomeShopModel2> listtem =new ArrayList<HomeShopModel2>();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(DataTools.removeBOM(response));
					// Items are taken only when "info" equals the success text, and any other
					// reply is handled like an empty page; a missing "info" throws and lands in
					// the catch below.
					if(jsonObject.getString("info").equals("成功")){
						listtem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"), HomeShopModel2.class);
					}
					if (listtem == null || listtem.size() == 0) {
						// An empty page stops paging only if page has not moved on meanwhile.
						// Example: page 3 comes back empty while page is still 3, so canLoadMore
						// becomes false; if a refresh has reset page to 1, the flag stays true.
						if (requested == page) {
							canLoadMore=false;
						}
					} else {
						list.addAll(listtem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Appended items appear through the existing adapter; a new adapter is built here
				// only if no first load has created one yet.
				if(list!=null){
					if(homeShopAdapter==null){
						homeShopAdapter=new HomeShopAdapter2(list,PingPaiTeMai.this,options);
						gridview.setAdapter(homeShopAdapter);
					}else{
						homeShopAdapter.notifyDataSetChanged();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refresh_layout.refreshFinish(PullToRefreshLayout.FAIL);
				canLoadMore=true;
				// Rolls back the increment so the next attempt asks for the same page again,
				// unless page has moved on since this request started.
				if (requested == page) {
					page--;
				}
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "2");
				params.put("page",  "" + page);
		        return params;
			}
		};
		mQueue.add(stringRequest);
	}
}
