/*
 * Shows a grid of shop items for a class id passed in the launching intent, fetched page by page
 * with Volley POST requests that carry classid, page and order. onCreate reads the intent extras,
 * starts the first-page request and then builds the navigation bar, the pull-to-refresh handlers
 * and the order radio group in initview. Each reply is parsed from its "results" object's "list"
 * string into HomeShopModel items kept in the shared list field, which initGridview binds to a
 * single adapter. The page, order and canLoadMore fields are shared by every callback: canLoadMore
 * is cleared before each next-page request and set again when a reply or error arrives.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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

public class SearchActivity2 extends Activity {


	private PullableGridView search_gridview;
	/**
	 * Sent as the classid parameter by every request; keyword2 is only shown as the title.
	 */
	private String keyword = "";
	private String keyword2 = "";
	private String url = "http://www.shop.example/app/list.php";
	private RequestQueue mQueue;
	private List<HomeShopModel> list = new ArrayList<HomeShopModel>();
	private HomeShopAdapter3 adapter;
	/**
	 * One-based number of the last page requested; next-page loads raise it before sending and
	 * failures may roll it back.
	 */
	private int page = 1;
	private PullToRefreshLayout refresh_view;
	private Dialog dialog2;
	/**
	 * Sort code sent with each request, "0" to "4" as set by the radio group.
	 */
	private String order = "0";
	private RadioGroup orderRadioGroup;
	private RadioButton moren;
	private boolean canLoadMore = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		mQueue = Volley.newRequestQueue(this);
		// getStringExtra returns null when the extra is absent, replacing the empty defaults.
		keyword = getIntent().getStringExtra("keyword");
		keyword2 = getIntent().getStringExtra("keyword2");
		dialog2 = Dialog_loading.customLoading(this);
		search_gridview = (PullableGridView) findViewById(R.id.search_gridview);
		
		// load the next page once the grid is touched near its end
		search_gridview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_MOVE||event.getAction()==MotionEvent.ACTION_DOWN){
					// The threshold grows with the page number: on page 2 with first visible
					// position 10 and 26 items, 10+15+2=27 >= 26, so page 3 is requested;
					// canLoadMore stops repeats while it is pending.
					if(search_gridview.getFirstVisiblePosition()+15+page>=search_gridview.getCount()&&canLoadMore){
						page = page+1;
						canLoadMore = false;
						loadmore(keyword, ""+page, order);
					}
					// Returning false leaves scrolling and item clicks to the grid itself.
					return false;
				}else{
					return false;
				}
			}
		});
		
		// refresh_view is only assigned in initview, but the reply callbacks that use it run after
		// onCreate returns, so this order still works.
		initJsonData(keyword, page+"", order);
		initview();
	}

	private void initview() {
		ImageView left_img = (ImageView) findViewById(R.id.nav_left_img);
		left_img.setVisibility(View.VISIBLE);
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.nav_left_layout);
		rel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView tile = (TextView) findViewById(R.id.nav_main_title);
		tile.setText(keyword2);
		
		TextView rightTv = (TextView) findViewById(R.id.nav_right_title);
		// The right title is hidden and its layout's click listener does nothing.
		rightTv.setVisibility(View.GONE);
		rightTv.setText("筛选");
		rightTv.setTextColor(Color.parseColor("#636363"));
		
		RelativeLayout rightLay = (RelativeLayout) findViewById(R.id.nav_right_layout);
		rightLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		moren = (RadioButton) findViewById(R.id.moren);
		// Checked before the group's listener is attached below, so the default choice does not
		// start a second first-page request.
		moren.setChecked(true);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down restarts at page 1 and uses refreshData2, which replaces the list
				// instead of appending.
				page = 1;
				refreshData2(keyword, page);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// While a next-page request is pending, only the pull-up animation is ended.
				if (canLoadMore) {
					page = page+1;
					canLoadMore = false;
					loadmore(keyword, ""+page, order);
				} else {
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});
		
		orderRadioGroup = (RadioGroup) findViewById(R.id.orderRadioGroup);
		orderRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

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
					
				default:
					break;
				}
				// Any sort change restarts from page 1 with the loading dialog; parseData replaces
				// the list.
				page = 1;
				initJsonData(keyword, ""+page, order);
			}
		});
		
	}
	
	
	/**
	 * getParams reads the keyword field for classid, and page and order come from the final
	 * parameters.
	 */
	protected void loadmore(String keyword2,final String page,final String order) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						log.i(response);
						// Paging is re-enabled before parsing; a status of "0" or an empty page
						// turns it off again.
						canLoadMore = true;
						refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(DataTools.removeBOM(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonObject != null) {
							try {
								// getString throws JSONException when "status" is missing; it is
								// caught below and nothing is appended.
								if(jsonObject.getString("status").equals("0")){
									Toast.makeText(SearchActivity2.this, "没有更多商品", Toast.LENGTH_SHORT).show();
									canLoadMore = false;
								}else{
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
						canLoadMore = true;
						// Rolls back only if no other action has changed the page since: a failed
						// request for page 3 with page still 3 sets it to 2, so the next attempt
						// asks for page 3 again; after a refresh has reset page to 1, it stays 1.
						if (page.equals(SearchActivity2.this.page + "")) {
							SearchActivity2.this.page--;
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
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
	 * Appends a page to the shared list; a null or empty page ends paging, and initGridview then
	 * only notifies the adapter.
	 */
	protected void parseData3(String result) {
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
			if(listtem == null || listtem.size()==0){
				AndroidUtils.Toast(getApplicationContext(), "已经加载全部了");
				canLoadMore = false;
			}else{
				list.addAll(listtem);
			}
		}
		if (list != null) {
			initGridview(list);
		}
	}

	/**
	 * Pull-down request; on success it re-enables paging and hands the reply to parseData2.
	 */
	protected void refreshData2(final String keyword2, final int page) {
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
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("classid", keyword2);
				params.put("page", page+"");
				params.put("order", order);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	
	

	/**
	 * Replaces the shown items only when a list was parsed, so an unparseable reply leaves the old
	 * items in place.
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
	 * Same request as refreshData2, but leaves canLoadMore alone and parses with parseData.
	 */
	protected void refreshData(final String keyword2, final int page) {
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
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("classid", keyword2);
				params.put("page", page+"");
				params.put("order", order);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * First-page request used at start and after a sort change; dialog2 is shown here and
	 * dismissed on both the reply and error paths.
	 */
	private void initJsonData(final String keyword2,final String page,final String order) {
		dialog2.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						log.i(response);
						dialog2.dismiss();
						refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
						canLoadMore = true;
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(DataTools.removeBOM(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonObject != null) {
							try {
								// A status of "0" only shows a toast, so the current items stay.
								if(jsonObject.getString("status").equals("0")){
									Toast.makeText(SearchActivity2.this, "没有更多商品", Toast.LENGTH_SHORT).show();
								}else{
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
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("classid", keyword2);
				params.put("page", page);
				params.put("order", order);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Replaces the list with a non-empty page; an empty page returns early, keeping the old items
	 * and skipping initGridview.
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
			if(listtem.size()==0){
				Toast.makeText(this, "已经没有更多了", Toast.LENGTH_SHORT).show();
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
	 * The adapter is built once around the list field's object, so later calls only notify it;
	 * callers must change that same list in place rather than assign a new one.
	 */
	private void initGridview(final List<HomeShopModel> list) {
		if(adapter == null){
			adapter = new HomeShopAdapter3(list, this);
			search_gridview.setAdapter(adapter);
			search_gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(SearchActivity2.this, WebViewActivity.class);
					// Reads the item at the clicked position from the list at click time and
					// passes its getDizhi value as the "url" extra.
					intent.putExtra("url", list.get(position).getDizhi());
					startActivity(intent);
				}
			});
		}else{
			adapter.notifyDataSetChanged();
			
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog so it does not outlive the activity's window.
		dialog2.dismiss();
		// The always-true filter cancels every request in this queue, so no reply callback touches
		// the views after destruction.
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}
	
}
