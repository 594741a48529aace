/*
 * Shows a paged grid of tomorrow's preview items. onCreate loads page 1 through initJsonData.
 * Pulling down refreshes from the start via parseData_shuaxin. Pulling up, or touching near the
 * end of the grid, loads the next page through initjsonData_loadmore and parseData_loadmore. All
 * these paths share page, the last requested page, and canLoadMore, which blocks a second load
 * while one is in flight or after an empty page. The adapter holds the list object itself, so
 * later loads change that list in place and call notifyDataSetChanged.
 */
package com.quarinex.jifen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.log;
import com.quarinex.jifen.adapter.JifenShopAdapter3;
import com.quarinex.jifen.model.jifen_model;

import dalveria.CustomView.PullToRefreshLayout;
import dalveria.CustomView.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class YuGao extends Activity implements AdapterView.OnItemClickListener{
	private PullableGridView gridview;
	private RequestQueue mQueue;
	private List<jifen_model> list = new ArrayList<jifen_model>();
	private JifenShopAdapter3 homeShopAdapter;
	private PullToRefreshLayout refresh_layout;
	/**
	 * False while a load-more request is pending and after a page comes back empty; a response, an
	 * error or a refresh sets it true again.
	 */
	private boolean canLoadMore = true;
	private String url="http://www.bargainshop.example/app/apps.php";
	private int page=1;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yugao);
		AndroidUtils.initNav(this, "明日预告");
		
		mQueue=Volley.newRequestQueue(this);
		dialog=Dialog_loading.customLoading(this);
		BindView();
		initJsonData();
	}
	private void initJsonData(){
		dialog.show();
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				log.i(response);
				dialog.dismiss();
				JSONObject jsonobject=AndroidUtils.checkStatus(YuGao.this, response);
				parseData(jsonobject);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "yugao");
				map.put("page", page+"");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
	protected void parseData(JSONObject jsonObject) {
		// A null reply or results that fail to parse give an empty list, so parseData always hands
		// the adapter a non-null list.
		list = jsonObject == null ? null : JSON.parseArray(jsonObject.optString("results"), jifen_model.class);
		if (list == null) {
			list = new ArrayList<jifen_model>();
		}
		if (homeShopAdapter==null) {
			homeShopAdapter = new JifenShopAdapter3(list, this);
			gridview.setAdapter(homeShopAdapter);
		}else{
			homeShopAdapter.notifyDataSetChanged();
		}
	}
	
	
	private void BindView() {
		refresh_layout = (PullToRefreshLayout) this.findViewById(R.id.refresh_view);
		gridview=(PullableGridView) findViewById(R.id.search_gridview);
		gridview.setOnItemClickListener(this);
		refresh_layout = (PullToRefreshLayout) this.findViewById(R.id.refresh_view);
		refresh_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// The refresh request sends no page field, and page is reset so the next load-more
				// asks for page 2.
				page = 1;
				StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 0: refresh succeeded
						refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
						canLoadMore = true;
						JSONObject jsonObject=AndroidUtils.checkStatus(YuGao.this, response);
						parseData_shuaxin(jsonObject);
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 1: refresh failed
						refresh_layout.refreshFinish(PullToRefreshLayout.FAIL);
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> mMap=new HashMap<String, String>();
						mMap.put("action", "yugao");
						return mMap;
					}
				};
				mQueue.add(stringRequest);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (canLoadMore) {
					// page is raised before the request so that getParams sends the new number.
					page++;
					canLoadMore = false;
					initjsonData_loadmore();
				} else {
					// When a load is already running or the end has been reached, the pull
					// indicator is closed at once.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
			});
		// load the next page once the grid is scrolled close to its end
		gridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN) {
					// A load starts when the first visible position plus 20 plus page reaches the
					// item count; for example 40 items, page 1 and first visible 19 give 40, so
					// page 2 is requested.
					if (gridview.getFirstVisiblePosition() + 20 + page >= gridview
							.getCount()) {
						if (canLoadMore) {
							page++;
							canLoadMore = false;
							initjsonData_loadmore();
						} else {
							return false;
						}
					}
				}
				// Returning false lets the grid still handle the touch and scroll normally.
				return false;
			}
		});
	}
	private void parseData_shuaxin(JSONObject jsonObject) {
		List<jifen_model> listtem = jsonObject == null ? null : JSON.parseArray(jsonObject.optString("results"), jifen_model.class);
		if (listtem==null) {
			Toast.makeText(YuGao.this, "已经加载全部", Toast.LENGTH_SHORT).show();
		}else{
			// The list is emptied and refilled in place because the adapter keeps this same
			// object; a null result keeps the old rows and only shows the toast.
			list.clear();
			list.addAll(listtem);
			if (homeShopAdapter==null) {
				homeShopAdapter = new JifenShopAdapter3(list, this);
				gridview.setAdapter(homeShopAdapter);
			}else{
				homeShopAdapter.notifyDataSetChanged();
			}
		}
	}
	protected void initjsonData_loadmore() {
		// requested records which page this call is for, so the error path can tell whether page
		// has moved on since.
		final int requested = page;
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				canLoadMore = true;
				refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
				JSONObject jsonObject=AndroidUtils.checkStatus(YuGao.this, response);
				parseData_loadmore(jsonObject);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refresh_layout.refreshFinish(PullToRefreshLayout.FAIL);
				canLoadMore = true;
				// page is rolled back only if nothing changed it meanwhile: a failed page 3 with
				// page still 3 returns to 2 so the next load retries 3, while a refresh that reset
				// page to 1 is kept.
				if (requested == page) {
					page--;
				}
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mMap=new HashMap<String, String>();
				mMap.put("action", "yugao");
				mMap.put("page", page+"");
				return mMap;
			}
		};
		mQueue.add(stringRequest);
	}
	protected void parseData_loadmore(JSONObject jsonObject) {
		if(jsonObject!=null){
			List<jifen_model> listtem = JSON.parseArray(jsonObject.optString("results"),jifen_model .class);
			// onResponse already set canLoadMore true; an empty or missing page sets it false
			// here, so no more pages load until a pull-down refresh.
			if (listtem==null||listtem.size()==0) {
				canLoadMore = false;
				Toast.makeText(YuGao.this, "已经加载全部", Toast.LENGTH_SHORT).show();
			}else{
				list.addAll(listtem);
				if (homeShopAdapter==null) {
					homeShopAdapter = new JifenShopAdapter3(list, this);
					gridview.setAdapter(homeShopAdapter);
				}else{
					homeShopAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position matches the list index because the adapter shows this list.
		jifen_model model=list.get(position);
		String shopid=model.getId();
		if (!TextUtils.isEmpty(shopid)) {
			Intent intent=new Intent(YuGao.this, ShopDetail.class);
			intent.putExtra("id", shopid);
			startActivity(intent);
		}else{
			Toast.makeText(YuGao.this, "未获取到商品的id", Toast.LENGTH_SHORT).show();
		}
	}
}
