/*
 * Runs a keyword search against a server and shows the matching products in a pull-to-refresh
 * grid, opening a tapped item's "dizhi" address in WebViewActivity. Every request is a Volley POST
 * to one URL with "keyboard" and "page" parameters, and most also send "order". A first load or a
 * sort change sends page 1 and replaces the list. A pull-down refresh reloads page 1 the same way.
 * Loading more, by pulling up or by touching the grid near its end, increments page and appends
 * the results. All results go into one shared list backed by a single adapter, and canLoadMore
 * keeps touch-triggered loads from overlapping.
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

public class SearchActivity extends Activity {
	/**
	 * Overwritten in onCreate by the intent extra, which is null if the caller sent none.
	 */
	private String keyword="马夹";
	private String url="http://www.shop.example/app/search.php";
	private List<HomeShopModel> list=new ArrayList<HomeShopModel>();
	private RequestQueue mQueue;
	private PullToRefreshLayout refresh_view;
	private HomeShopAdapter3 adapter;
	private PullableGridView search_gridview;
	/**
	 * 1-based page index of the most recently requested page; loads increment it and refresh or
	 * sort changes reset it to 1.
	 */
	private int page=1;
	private RadioGroup orderRadioGroup;
	/**
	 * Sort code sent as "order": "0" default, "1" to "4" for the four other radio buttons.
	 */
	private String order="0";
	private RadioButton moren;
	private Dialog dialog2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		mQueue = Volley.newRequestQueue(this);
		keyword=getIntent().getStringExtra("keyword");
		dialog2 = Dialog_loading.customLoading(this);
		search_gridview=(PullableGridView) findViewById(R.id.search_gridview);
		// The request is sent before initview assigns refresh_view, but Volley delivers responses
		// on the main thread after onCreate returns, so the field is set by the time a callback
		// uses it.
		initJsonData(keyword,page+"",order);
		initview();
	}
	private void initview() {
		ImageView imgleft=(ImageView) findViewById(R.id.nav_left_img);
		imgleft.setVisibility(View.VISIBLE);
		RelativeLayout rel=(RelativeLayout) findViewById(R.id.nav_left_layout);
		rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tile=(TextView) findViewById(R.id.nav_main_title);
		tile.setText(keyword);
		TextView right=(TextView) findViewById(R.id.nav_right_title);
		right.setVisibility(View.GONE);
		right.setText("筛选");
		right.setTextColor(Color.parseColor("#636363"));
		RelativeLayout relright=(RelativeLayout) findViewById(R.id.nav_right_layout);
		relright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		moren=(RadioButton) findViewById(R.id.moren);
		// Checked before the change listener is attached below, so this does not trigger a second
		// initial request.
		moren.setChecked(true);
		
		refresh_view=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page=1;
				// The refresh request sends no "order", so the server's default sort applies until
				// another sort is chosen.
				refreshData2(keyword,page);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page++;
				loadmore(keyword,page+"",order);
			}
		});
		search_gridview.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_MOVE||event.getAction() == MotionEvent.ACTION_DOWN) {
					// Triggers when the first visible position is within 20 + page of the item
					// count. For example, with 40 items on page 1, first visible position 19 gives
					// 19 + 20 + 1 = 40 ≥ 40, so the next page loads.
					if (search_gridview.getFirstVisiblePosition() + 20 + page >= search_gridview.getCount()) {
						// canLoadMore gates touch loads. It is cleared here and set again only when
						// a loadmore response arrives.
						if(canLoadMore){
							page++;
							canLoadMore=false;
							loadmore(keyword,page+"",order);
						}
					}
				}
				// Returning false lets the grid keep handling scrolls and clicks normally.
				return false;
			}
		});
		orderRadioGroup=(RadioGroup) findViewById(R.id.orderRadioGroup);
		orderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.moren:
					order="0";
					break;
				case R.id.xiaoliang:
					order="1";
					break;
				case R.id.renqi:
					order="2";
					break;
				case R.id.jiage:
					order="3";
					break;
				case R.id.zuixin:
					order="4";
					break;
				default:
					break;
				}
				page=1;
				// Each sort change restarts at page 1 and replaces the list through parseData.
				initJsonData(keyword,page+"",order);
			}
		});
	}
	/**
	 * Appends the given page to the grid. The loading dialog is shown only if it is not already
	 * visible, so overlapping calls share one dialog.
	 */
	protected void loadmore(final String keyword2, final String page2, final String order2) {
		if (dialog2!=null&&!dialog2.isShowing()) {
			dialog2.show();
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (dialog2!=null&&dialog2.isShowing()) {
					 dialog2.dismiss();
				}
				log.i(response);
				// Set on any successful response, including a "status" of "0", which reopens
				// touch-triggered loading.
				canLoadMore=true;
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
				JSONObject jsonObject=null;
				try {
					jsonObject=new JSONObject(DataTools.removeBOM(response));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (jsonObject!=null) {
					try {
						// A status of "0" means no more items; the list is left unchanged, and
						// page keeps its incremented value.
						if (jsonObject.getString("status").equals("0")) {
							Toast.makeText(SearchActivity.this, "没有更多商品", Toast.LENGTH_SHORT).show();
						}else {
							parseData3(response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				// Undoes the increment so the next attempt requests the same page. canLoadMore stays
				// false until a later loadmore succeeds.
				page--;
				canLoadMore=false;
				if (dialog2!=null&&dialog2.isShowing()) {
					dialog2.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The server expects the search term under "keyboard".
				params.put("keyboard", keyword2);
				params.put("page", page2);
				params.put("order", order2);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	@SuppressWarnings("static-access")
	protected void parseData3(String result) {
		JSONObject jsonObject=null;
		try {
			jsonObject = new JSONObject(DataTools.removeBOM(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject!=null) {
			// optJSONObject returns null when "results" is absent, so a missing key throws a
			// NullPointerException here rather than a JSONException.
			List<HomeShopModel> listtem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"),HomeShopModel.class);
			if (listtem.size() == 0) {
				AndroidUtils.Toast(getApplicationContext(), "已经加载全部了");
			} else {
				// Appends to the shared list; an empty page only shows a toast.
				list.addAll(listtem);
			} 
		}
		if (list!=null) {
			initGridview(list);
		}
	}
	/**
	 * Reloads page 1 for pull-down refresh and replaces the list through parseData2; the page2
	 * argument is not read.
	 */
	protected void refreshData2(final String keyword2, int page2) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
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
				params.put("keyboard", keyword2);
				// Reads the page field when Volley builds the request body, not the value passed
				// in; onRefresh sets it to 1 first.
				params.put("page", page+"");
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	protected void parseData2(String result) {
		JSONObject jsonObject=null;
		try {
			jsonObject = new JSONObject(DataTools.removeBOM(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<HomeShopModel> listtem =null;
		if (jsonObject!=null) {
			listtem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"),HomeShopModel.class);
		}
		if (listtem!=null) {
			// Unlike parseData, an empty result clears the grid rather than keeping the old items.
			list.clear();
			list.addAll(listtem);
			initGridview(list);
		}
	}
	/**
	 * Same request as refreshData2 but handled by parseData, which keeps the current items when
	 * the result is empty.
	 */
	protected void refreshData(final String keyword2, int page2) {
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
				params.put("keyboard", keyword2);
				params.put("page", page+"");
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * Loads a page that replaces the whole list. It is used for the first load and for sort
	 * changes, and it shows the loading dialog until either callback dismisses it.
	 */
	private void initJsonData(final String keyword,final String page,final String order) {
		dialog2.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog2.dismiss();
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
				JSONObject jsonObject=null;
				try {
					jsonObject=new JSONObject(DataTools.removeBOM(response));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (jsonObject!=null) {
					try {
						// The status check happens before parsing, so a "0" status only shows a
						// toast and keeps the previous results.
						if (jsonObject.getString("status").equals("0")) {
							Toast.makeText(SearchActivity.this, "没有更多商品", Toast.LENGTH_SHORT).show();
						}else {
							parseData(response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				dialog2.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("keyboard", keyword);
				params.put("page", page);
				params.put("order", order);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * Replaces the list with the parsed page. An empty result shows a toast and returns early, so
	 * the grid keeps showing its old items.
	 */
	protected void parseData(String result) {
		JSONObject jsonObject=null;
		try {
			jsonObject = new JSONObject(DataTools.removeBOM(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject!=null) {
			List<HomeShopModel> listtem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"),HomeShopModel.class);
			if (listtem.size()==0) {
				Toast.makeText(SearchActivity.this, "已经没有更多了", Toast.LENGTH_SHORT).show();
				return;
			}
			list.clear();
			list.addAll(listtem);
		}
		if (list!=null) {
			initGridview(list);
		}
	}
	/**
	 * The adapter is created once, around the shared list instance; every later call only notifies
	 * it, because callers mutate that same list in place.
	 */
	private void initGridview(final List<HomeShopModel> models) {
		if (adapter==null) {
			adapter=new HomeShopAdapter3(models, this);
			search_gridview.setAdapter(adapter);
			search_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(SearchActivity.this,WebViewActivity.class);
					// models is the same shared list, so positions match the grid even after
					// appends or replacements.
					intent.putExtra("url", models.get(position).getDizhi());
					startActivity(intent);
				}
			});
		}else {
			adapter.notifyDataSetChanged();
		}	
	}
	/**
	 * True when a touch-triggered load may start; it is cleared when such a load begins, and reset
	 * when a loadmore response arrives or left cleared when a loadmore request fails.
	 */
	private boolean canLoadMore=true;
}
