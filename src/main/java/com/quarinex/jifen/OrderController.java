/*
 * Shows the user's orders in a paged list filtered by a group of status radio buttons.
 * initJsonData posts the credentials, page and zt to the cart list endpoint, and parseData merges
 * the reply into the shared list behind the adapter. Changing the radio choice resets to page 1
 * and replaces the list. Touching the list near its end asks for the next page and appends it, and
 * canLoadMore keeps only one page request in flight.
 */
package com.quarinex.jifen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.App.Constant;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.log;
import com.quarinex.jifen.adapter.OrderAdapter;
import com.quarinex.jifen.model.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @Description:我的订单
 */
public class OrderController extends Activity implements RadioGroup.OnCheckedChangeListener,View.OnTouchListener{
	private ListView listview;
	private RequestQueue mQueue;
	private Dialog dialog;
	private RadioButton moren;
	private OrderAdapter adapter2;
	/**
	 * Tells the reply handler whether to replace the list after a filter change or append to it
	 * for the next page.
	 */
	private boolean clear;
	private boolean canLoadMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordercontroller);
		AndroidUtils.initNav(this, "我的订单");
		listview = (ListView) findViewById(R.id.listview);
		moren = (RadioButton) findViewById(R.id.moren);
		
		// moren is checked before the listener is attached, so no change event fires and the first
		// request uses the initial zt of "4".
		moren.setChecked(true);
		orderRadioGroup = (RadioGroup) findViewById(R.id.orderRadioGroup);
		orderRadioGroup.setOnCheckedChangeListener(this);

		mQueue = Volley.newRequestQueue(this);
		clear = false;
		dialog = Dialog_loading
				.customLoading(this);
		initJsonData(zt,clear);
		listview.setOnTouchListener(this);
	}

	private void initJsonData(final String zt,final boolean clear) {
		// Closed while the request is in flight so onTouch cannot start another page load.
		canLoadMore = false;
		dialog.show();
		String url = "https://www.points-shop.example/app/cartlist.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						log.i(response);
						if(dialog!=null&&dialog.isShowing())
						{
							dialog.dismiss();
						}
						JSONObject jsonObject = AndroidUtils.checkStatus(OrderController.this, response);
						// A rejected reply keeps loading closed until the filter changes. On a
						// network error the handler below reopens it, and an appending request
						// also steps page back so the same page is asked for again.
						canLoadMore = jsonObject != null;
						parseData(jsonObject, clear);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if(dialog!=null&&dialog.isShowing())
						{
							dialog.dismiss();
						}
						canLoadMore = true;
						if (!clear) {
							page--;
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", AndroidUtils.getStringByKey(OrderController.this, Constant.userid));
				params.put("usertoken", AndroidUtils.getStringByKey(OrderController.this, Constant.usertoken));
				params.put("page", page + "");
				params.put("zt", zt);
				params.put("action", "list");
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	protected void parseData(JSONObject jsonObject, boolean clear) {
			if(jsonObject!=null)
			{
				List<OrderModel> listtemp = new ArrayList<OrderModel>();
				JSONObject results = jsonObject.optJSONObject("results");
				if (results != null) {
					listtemp = JSON.parseArray(results.optString("list"), OrderModel.class);
				}
				// A missing results object or list becomes an empty list, so a clearing request
				// still empties the shown orders.
				if (listtemp == null) {
					listtemp = new ArrayList<OrderModel>();
				}
				if(clear)
				{
					list.clear();
					list.addAll(listtemp);
				}else{
					list.addAll(listtemp) ;
				}
				
				if(adapter2!=null)
				{
					
					adapter2.notifyDataSetChanged();
				}else{
					adapter2 = new OrderAdapter(this, list);
					listview.setAdapter(adapter2);
				}
				
			}
	}

	/**
	 * Paging and filter state shared by the requests, the radio handler and the touch handler.
	 */
	private int page=1;
	private String zt="4";
	private RadioGroup orderRadioGroup;
	private List<OrderModel> list=new ArrayList<OrderModel>();
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int radio_id) {
		
		// Each radio maps to a zt value; moren sends an empty status.
		switch (radio_id) {
		case R.id.moren:
			zt = "";
			break;
		case R.id.xiaoliang:
			zt = "1";
			break;
		case R.id.renqi:
			zt = "2";
			break;
		case R.id.jiage:
			zt = "3";
			break;
		default:
			break;
		}
		page = 1;
		clear = true;
		// The list is emptied and the adapter notified at once, so the old orders disappear before
		// the new page arrives.
		list.clear();
		if(adapter2!=null)
		{
			adapter2.notifyDataSetChanged();
		}
		initJsonData(zt,clear);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
			// 接近列表底部时加载下一页
			if(canLoadMore && listview.getFirstVisiblePosition()+5 >= listview.getCount()){
				
				// Reached when canLoadMore is true and the first visible row plus 5 reaches the
				// count, e.g. first row 15 of 20 rows gives 20 >= 20. Returning false lets the
				// list keep handling the touch and scrolling.
				page++;
				clear = false;
				initJsonData(zt,clear);
			}
		return false;
	}

}
