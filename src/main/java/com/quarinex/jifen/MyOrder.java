/*
 * Loads the user's orders once when the screen opens and shows them in a list. onCreate sets the
 * title and request queue and finds the list view. initJsonData then posts the stored credentials
 * with a fixed status and page. The reply is parsed into OrderModel items and handed to
 * initListview.
 */
package com.quarinex.jifen;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.jifen.adapter.OrderAdapter;
import com.quarinex.jifen.model.OrderModel;
import com.jingchen.pulltorefresh.pullableview.PullableListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:我的订单
 */
public class MyOrder extends Activity {
	private RequestQueue mQueue;
	private String url="https://www.points-shop.example/app/ddlist.php";
	private List<OrderModel> list;
	private PullableListView listview;
	private int page=1;
	/**
	 * Sent as zt with every request; it stays "0" and page stays 1 because nothing in this class
	 * changes them.
	 */
	private String zt="0";//订单状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		
		AndroidUtils.initNav(this, "我的订单");
		mQueue=Volley.newRequestQueue(this);
		findView();
		initJsonData(url);
	}

	private void findView() {
		listview=(PullableListView) findViewById(R.id.listview);
	}
	private void initJsonData(String url) {
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// checkStatus returns null for a rejected reply. list then keeps its previous
					// value, which is null on the first load, and initListview shows nothing.
					JSONObject json = AndroidUtils.checkStatus(MyOrder.this, response);
					if(json!=null){
						try {
							list = JSON.parseArray(json.getString("results"), OrderModel.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					initListview(list);
					
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			}
			){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();
				params.put("userid", AndroidUtils.getStringByKey(MyOrder.this, "userid"));
				params.put("usertoken", AndroidUtils.getStringByKey(MyOrder.this, "usertoken"));
				params.put("zt", zt);
				params.put("page",page+"");
				return params;
			}
		};
        mQueue.add(stringRequest);
	}

	/**
	 * A new adapter is built on each call; a null list leaves the list view empty.
	 */
	protected void initListview(List<OrderModel> list) {
		if(list!=null){
			OrderAdapter adapter = new OrderAdapter(this, list);
			listview.setAdapter(adapter);
		}
		
	}
}
