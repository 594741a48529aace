/*
 * Lists exchangeable points items in a pull-to-refresh grid, fetching them from the server page by
 * page and opening Jifen_Detail for a tapped item. initJsonData loads page 1 into a new adapter
 * and installs the grid's touch and item listeners. loadMore appends later pages to the same list
 * and adapter. Both paths share page, canLoadMore and hasmore: canLoadMore blocks a second page
 * request while one is in flight, and hasmore stops paging once an empty page arrives.
 */
package com.quarinex.jifen;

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
import com.quarinex.Adapter.JiFenDuiHuanAdapter;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.jifen.model.JiFenDuiHuanModel;
import com.quarinex.ui.Jifen_Detail;

import dalveria.CustomView.PullToRefreshLayout;
import dalveria.CustomView.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiFenDuiHuan  extends Activity {

	private Dialog dialog;
	private RequestQueue mQueue;
	private PullableGridView gridview;
	private PullToRefreshLayout refresh_layout;
	/**
	 * Page number sent with every list request. It is raised before a next-page request and set
	 * back to 1 on refresh.
	 */
	private int page = 1;
	private String action = "duihuan" ;
	private List<JiFenDuiHuanModel> list = new ArrayList<JiFenDuiHuanModel>();
	/**
	 * canLoadMore is false while a next-page request is pending. hasmore turns false after an
	 * empty page and only becomes true again after a successful initJsonData.
	 */
	private boolean canLoadMore = true;
	private boolean hasmore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingpaitemai);
		mQueue = Volley.newRequestQueue(this);
		dialog = Dialog_loading.customLoading(this);
		BindView();
		initNav();
		initJsonData();
	}

	private void initNav() {
		ImageView img = (ImageView)findViewById(R.id.nav_left_img);
		img.setVisibility(View.VISIBLE);
		RelativeLayout left = (RelativeLayout)findViewById(R.id.nav_left_layout);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView text = (TextView)findViewById(R.id.nav_main_title);
		text.setText("积分兑换");
	}

	private void initJsonData(){
		dialog.show();
		String url = "http://www.shop.example/app/apps.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				// A successful first-page load resets both paging guards, so paging can resume
				// after a refresh even if an earlier load reached the end.
				refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
				canLoadMore = true;
				hasmore = true;
				JSONObject jsonObject=AndroidUtils.checkStatus(JiFenDuiHuan.this, response);
				parseData(jsonObject);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				refresh_layout.refreshFinish(PullToRefreshLayout.FAIL);
				dialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action",action);
				map.put("page", ""+page);
				return map;
			}
		};
		mQueue.add(stringRequest);
		// Both listeners are set again on every call, including each refresh, and each call
		// replaces the previous listener.
		gridview.setOnTouchListener(new View.OnTouchListener() {    //屏幕触摸引起滑动事件，用来加载更多数据

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP  || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN)) {
					// Loads ahead when the first visible position plus 15 plus the page number
					// reaches the item count. For example, at page 1 with 16 items, position 0
					// gives 0+15+1=16, which triggers page 2. When hasmore is false, page still
					// rises and canLoadMore stays false until a refresh.
					if (((gridview.getFirstVisiblePosition() + 15 + page) >= gridview.getCount() && canLoadMore)  ) {
						page++;
						canLoadMore = false;
						if (hasmore) {
							loadMore();
						} 
					}
				}
				// Returning false leaves the event to the grid, so scrolling and item clicks still
				// work.
				return false;
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //点击商品进入商品详情

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly, which matches the adapter because both hold the
				// same list.
				JiFenDuiHuanModel bean = list.get(position);
				String shopid = bean.getId();
				Intent intent = new Intent(JiFenDuiHuan.this, Jifen_Detail.class);
				intent.putExtra("id", shopid);
				startActivity(intent);
			}
		});
	}
	
	protected void DuiHuan(String shopid, String userid, String usertoken) {
		// Parameters go in the query string of a GET, and the response goes through checkStatus to
		// parseData2.
		String url = "https://www.shop.example/app/apps.php?action=duihuanjf&id="+shopid+"&userid="+userid+"&usertoken="+usertoken;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject=AndroidUtils.checkStatus(JiFenDuiHuan.this, response);
				parseData2(jsonObject);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}) ;
		mQueue.add(stringRequest);
	}

	protected void parseData2(JSONObject jsonObject) {

	}

	protected void parseData(JSONObject jsonObject) {
		if (jsonObject != null) {
			// Reads the "list" string inside "results" and parses it into models with fastjson.
			List<JiFenDuiHuanModel> listtem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"), JiFenDuiHuanModel.class);
			// 刷新第一页时替换原有数据
			if (page == 1) {
				// Page 1 replaces the data and any other page appends to it; a new adapter is
				// installed in both cases.
				list.clear();
			}
			list.addAll(listtem);
			JiFenDuiHuanAdapter adapter = new JiFenDuiHuanAdapter(this,list);
			gridview.setAdapter(adapter);
		}
	}

	private void BindView() {
		refresh_layout=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		gridview=(PullableGridView) findViewById(R.id.search_gridview);
		refresh_layout=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page=1;
				initJsonData();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Same guard as the touch path. When paging is blocked or finished, the footer is
				// closed at once so it does not stay in the loading state.
				if (canLoadMore && hasmore) {
					page++;
					canLoadMore = false;
					loadMore();
				} else {
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});
	}

	protected void loadMore() {
		// Records which page this request is for, so the error path can tell whether page has
		// changed since.
		final int requested = page;
		String url = "http://www.shop.example/app/apps.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				canLoadMore = true;
				refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
				List<JiFenDuiHuanModel> listtem = new ArrayList<JiFenDuiHuanModel>();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(DataTools.removeBOM(response));
					// Only an info equal to the success text yields items. Any other info shows
					// the end-of-data toast and leaves listtem empty, so the size check below also
					// sets hasmore to false. A missing info is caught as a JSONException.
					if (jsonObject.getString("info").equals("成功")) {
						listtem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"),JiFenDuiHuanModel.class);
					} else
						Toast.makeText(JiFenDuiHuan.this, "已经加载全部", Toast.LENGTH_SHORT).show();
					if (listtem.size() == 0) {
						Toast.makeText(JiFenDuiHuan.this, "已经加载全部", Toast.LENGTH_SHORT).show();
						hasmore = false;
					} else {
						list.addAll(listtem);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// notifyDataSetChanged relies on parseData having already installed a
				// JiFenDuiHuanAdapter on the grid.
				if (list != null) {
					((JiFenDuiHuanAdapter) gridview.getAdapter()).notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				refresh_layout.refreshFinish(PullToRefreshLayout.FAIL);
				canLoadMore = true;
				// Rolls page back only if nothing has changed it meanwhile. For example, a failed
				// page 3 request with page still 3 sets it to 2, so the next attempt asks for 3
				// again; a refresh that reset page to 1 is left alone.
				if (requested == page) {
					page--;
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", action);
				// Uses the page field as it is when the body is built, not the requested value.
				map.put("page", "" + page);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

}
