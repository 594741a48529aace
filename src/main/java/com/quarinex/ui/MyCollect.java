/*
 * Shows the signed-in user's saved products in a pull-to-refresh grid, fetched by a POST that
 * carries the stored userid and usertoken. initNav wires the back button and the title. It then
 * either starts the fetch or, when the stored loginStatus flag is false, opens LoginActivity.
 * InitJsonData replaces the shared list from the "results.list" array and rebinds a fresh adapter
 * with new tap and long-press listeners each time. A long press confirms removal and calls
 * collectShop, whose success reloads the grid through InitJsonData again.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.quarinex.Adapter.HomeShopAdapter3;
import com.quarinex.Bean.HomeShopModel;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.AlertDialog;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;

import dalveria.CustomView.PullToRefreshLayout;
import dalveria.CustomView.PullToRefreshLayout.OnRefreshListener;
import dalveria.CustomView.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏界面
 *
 */
public class MyCollect extends Activity {
	private RequestQueue mQueue;
	private Dialog dialog2;
	private PullToRefreshLayout refresh_layout;
	private PullableGridView gridview;
	/**
	 * Replaced wholesale by each InitJsonData response rather than filled in place, so the click
	 * listeners always read whatever array arrived last; it becomes null when the response lacks
	 * "results".
	 */
	List<HomeShopModel> list = new ArrayList<HomeShopModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect_layout);
		mQueue = Volley.newRequestQueue(this);
		dialog2=Dialog_loading.customLoading(this);
		initNav();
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
		main_title.setText("我的收藏");
		
		// The fetch starts before gridview and refresh_layout are looked up below; this works
		// because Volley delivers responses on the main thread, after onCreate has returned and
		// both fields are set.
		if(AndroidUtils.getBooleanByKey(this, "loginStatus")){
			if(AndroidUtils.isNetworkAvailable(this)){
				InitJsonData();
			}else{
				AndroidUtils.Toast(this, "网络无连接");
			}
		}else{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
		
		
		gridview=(PullableGridView)findViewById(R.id.search_gridview);
		refresh_layout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		// Pull-down simply repeats the full fetch; the pull-up handler is empty, so the whole
		// collection arrives in one response.
		refresh_layout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				InitJsonData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			}
		});	
	}
	
	
	private void InitJsonData(){

		// The loading dialog is dismissed in both the success and the error listener, so every
		// call pairs one show with one dismiss.
		dialog2.show();
		String url="https://www.shop-app.example/app/fava.php";
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
				dialog2.dismiss();
				JSONObject jsonObject = null;
				try {
					// removeBOM runs before parsing; if parsing fails, jsonObject stays null, list
					// keeps its previous contents and the old items are shown again.
					jsonObject = new JSONObject(DataTools.removeBOM(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject!=null){
					JSONObject results = jsonObject.optJSONObject("results");
					// Example: a body of {"results":{"list":"[...]"}} yields a list of
					// HomeShopModel; a body without "results" sets list to null, which the check
					// below treats as empty.
					list = results == null ? null : JSON.parseArray(results.optString("list"), HomeShopModel.class);
				}
				//为GRIDVIEW绑定适配器并填充数据
				if(list!=null&&list.size()!=0){
					// A new adapter is built on every successful load, so a reload after a removal
					// shows the server's current list rather than patching the old one.
					HomeShopAdapter3 homeShopAdapter=new HomeShopAdapter3(list,MyCollect.this);
					gridview.setAdapter(homeShopAdapter);
					
					//商品点击事件
					gridview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							Intent intent=new Intent(MyCollect.this,WebViewActivity.class);
							// position indexes the same list the adapter was given, so the tapped
							// cell's getDizhi value is handed to WebViewActivity under "url".
							intent.putExtra("url", list.get(position).getDizhi());
							startActivity(intent);
						}
					});
					
					
					gridview.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View v, final int position, long id) {
							// The login flag is read again at press time, because it can differ
							// from its value when the screen opened.
							if(AndroidUtils.getBooleanByKey(MyCollect.this, "loginStatus")){
								new AlertDialog(MyCollect.this).builder()
								.setTitle("取消收藏商品")
								.setMsg("您将在我的收藏中移除该商品")
								.setPositiveButton("确认移除", new OnClickListener() {
									@Override
									public void onClick(View v) {
										// position is declared final so this button handler can
										// still read it after the long-press callback has
										// returned.
										String id=list.get(position).getSid();
										collectShop(id);
									}
								})
								.setNegativeButton("取消", new OnClickListener() {
									@Override
									public void onClick(View v) {
										
									}
								}).show();
							}else{
								Intent intent = new Intent(MyCollect.this,LoginActivity.class);
								startActivity(intent);
							}
							// Returning true consumes the long press, so the item click listener
							// does not also fire.
							return true;
						}
					});

				}else{
					// Clearing the adapter empties the grid when no items come back.
					gridview.setAdapter(null);
					AndroidUtils.Toast(MyCollect.this, "取消商品失败");
				}
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refresh_layout.refreshFinish(PullToRefreshLayout.FAIL);
				dialog2.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", AndroidUtils.getStringByKey(MyCollect.this, "userid"));
				params.put("usertoken", AndroidUtils.getStringByKey(MyCollect.this, "usertoken"));
				return params;
			}
		};
		mQueue.add(stringRequest);
}
	/**
	 * Sends the product's sid with the stored credentials; the reply's "status" decides the
	 * outcome, and its "info" text is shown in either case.
	 */
	private void collectShop(String id){
		String url="https://www.shop-app.example/app/shoucang.php";
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(DataTools.removeBOM(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject!=null){
					int status=jsonObject.optInt("status");
					String msg=jsonObject.optString("info");
					if(status==1){
						AndroidUtils.Toast(MyCollect.this, msg);
						// The grid is reloaded only on status 1, so a rejected removal leaves the
						// displayed list untouched.
						InitJsonData();
					}else{
						AndroidUtils.Toast(MyCollect.this, msg);
					}
				}
			}
		},
		new Response.ErrorListener() {
			// Network failures produce neither a message nor a reload.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", AndroidUtils.getStringByKey(MyCollect.this, "userid"));
				params.put("usertoken", AndroidUtils.getStringByKey(MyCollect.this, "usertoken"));
				params.put("sid", id);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
}
