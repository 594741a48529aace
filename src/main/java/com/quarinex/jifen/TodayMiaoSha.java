/*
 * Shows the flash-sale items for one time session of today and lets the user switch sessions with
 * radio buttons. onCreate picks a session from the device clock and calls initJsonData. Its reply
 * goes to parseData, which chooses the visible radio group, checks the server's current session
 * and fills the list. Choosing a button runs onCheckedChanged, which fetches through
 * initJsonDataRadioButton and parseDataRadioButton and only replaces the list. The shared fields
 * type and list hold the chosen session and the rows that onItemClick opens in ShopDetail.
 */
package com.quarinex.jifen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quarinex.Bean.HomeShopModel;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.log;
import com.quarinex.jifen.adapter.TodayAdapter;
import com.quarinex.jifen.model.TodayModel;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.HttpManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayMiaoSha extends Activity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener{
	private RadioButton shidian;
	private RadioButton shierdian;
	private RadioButton shisidian;
	private RadioButton shiliudian;
	private RadioButton ershidian;
	private RadioGroup orderRadioGroup;
	private RadioGroup sundayRadioGroup;
	private ListView listview;
	private List<TodayModel> list;
	private TodayAdapter adapter;
	private Dialog dialog;
	private String issunday;
	private String currenthour;
	/**
	 * Session code sent to the server as the type parameter; once onCreate has run it is one of
	 * "10", "12", "14", "16" or "20".
	 */
	private String type="";
	List<HomeShopModel> listHomeShop=new ArrayList<HomeShopModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todaymiaosha);
		AndroidUtils.initNav(this, "今日秒杀");
		
		TextView rightTv=(TextView) findViewById(R.id.nav_right_title);
		rightTv.setText("明日预告");
		rightTv.setVisibility(View.VISIBLE);
		RelativeLayout rel=(RelativeLayout) findViewById(R.id.nav_right_layout);
		rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TodayMiaoSha.this, YuGao.class);				
				startActivity(intent);
			}
		});
		dialog=Dialog_loading.customLoading(this);
		findView();
		// pick the flash-sale session that matches the current hour
		Calendar calendar=Calendar.getInstance();
		// HOUR_OF_DAY runs from 0 to 23, so the last branch covers 21 to 23; for example hour 13
		// gives "14" and hour 18 gives "16".
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		if (hour<=10) {
			type="10";
		}else if (hour>10&&hour<=12) {
			type="12";
		}else if (hour>12&&hour<=14) {
			type="14";
		}else if (hour>14&&hour<=20) {
			type="16";
		}else if (hour>20&&hour<=24) {
			type="20";
		}
		initJsonData(type);
	}

	private void findView() {
		shidian=(RadioButton) findViewById(R.id.shidian);
		shierdian=(RadioButton) findViewById(R.id.shierdian);
		shisidian=(RadioButton) findViewById(R.id.liangdian);
		shiliudian=(RadioButton) findViewById(R.id.sidian);
		ershidian=(RadioButton) findViewById(R.id.badian);
		orderRadioGroup=(RadioGroup) findViewById(R.id.orderRadioGroup);
		sundayRadioGroup=(RadioGroup) findViewById(R.id.sundayRadioGroup);
		listview=(ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		orderRadioGroup.setOnCheckedChangeListener(this);
	}
	private void initJsonData(String type){
		// The loading dialog is dismissed in every callback below, on success and in both failure
		// forms.
		dialog.show();
		String url = "http://www.bargainshop.example/app/miaosha.php";
		RequestParams params=new RequestParams();
		params.put("action", "miaosha");
		params.put("type", type);
		log.i(params.toString());
		HttpManager.get(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				if(jsonObject!=null){
					// parseData accepts a null result from checkStatus and then changes nothing.
					JSONObject json=AndroidUtils.checkStatus(TodayMiaoSha.this,jsonObject.toString());
					parseData(json);
				}
				super.onSuccess(statusCode, headers, jsonObject);
			}
			
		});
	}
	protected void parseData(JSONObject jsonObject) {
		log.i(String.valueOf(jsonObject));
		JSONArray array;
		if(jsonObject!=null){
			issunday=jsonObject.optString("issunday");
			currenthour=jsonObject.optString("currenthour");
			// An issunday of "0" shows the weekday group; any other value, including "" when the
			// key is missing, shows the Sunday group.
			if (issunday.equalsIgnoreCase("0")) {
				orderRadioGroup.setVisibility(View.VISIBLE);
				sundayRadioGroup.setVisibility(View.GONE);
			}else{
				orderRadioGroup.setVisibility(View.GONE);
				sundayRadioGroup.setVisibility(View.VISIBLE);
			}
			// When the checked button belongs to orderRadioGroup and the selection changes, this
			// fires onCheckedChanged, which requests that session again. A currenthour outside the
			// five codes leaves the selection as it was.
			if (currenthour.equalsIgnoreCase("10")) {
				shidian.setChecked(true);
			}else if(currenthour.equalsIgnoreCase("12")){
				shierdian.setChecked(true);
			}else if(currenthour.equalsIgnoreCase("14")){
				shisidian.setChecked(true);
			}else if(currenthour.equalsIgnoreCase("16")){
				shiliudian.setChecked(true);
			}else if(currenthour.equalsIgnoreCase("20")){
				ershidian.setChecked(true);
			}
			array=jsonObject.optJSONArray("results");
			// A missing results array is parsed as "[]", so list becomes empty rather than null
			// and onItemClick can index it.
			list=JSON.parseArray(array == null ? "[]" : array.toString(), TodayModel.class);
			adapter=new TodayAdapter(this, list);
			listview.setAdapter(adapter);
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Layout ids and field names differ: liangdian is the 14 session, sidian is 16 and badian
		// is 20. An unknown id keeps the previous type and still refetches with it.
		switch (checkedId) {
		case R.id.shidian:
			shidian.setChecked(true);
			type="10";
			break;
		case R.id.shierdian:
			shierdian.setChecked(true);
			type="12";
			break;
		case R.id.liangdian:
			shisidian.setChecked(true);
			type="14";
			break;
		case R.id.sidian:
			shiliudian.setChecked(true);
			type="16";
			break;
		case R.id.badian:
			ershidian.setChecked(true);
			type="20";
			break;
		default:
			break;
		}
		log.i(type);
		initJsonDataRadioButton(type);
	}
	private void initJsonDataRadioButton(String radioType){
		// This is the same request as initJsonData, but its reply goes to parseDataRadioButton,
		// which leaves the radio groups alone so the user's choice is not checked again.
		dialog.show();
		String url = "http://www.bargainshop.example/app/miaosha.php";
		RequestParams params=new RequestParams();
		params.put("action", "miaosha");
		params.put("type", radioType);
		log.i(params.toString());
		HttpManager.get(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				if(jsonObject!=null){
					JSONObject json=AndroidUtils.checkStatus(TodayMiaoSha.this,jsonObject.toString());
					parseDataRadioButton(json);
				}
				super.onSuccess(statusCode, headers, jsonObject);
			}
			
		});
	}
	protected void parseDataRadioButton(JSONObject jsonObject) {
		log.i(String.valueOf(jsonObject));
		JSONArray array;
		if(jsonObject!=null){
			// Only the rows are replaced, and a new TodayAdapter is set each time instead of
			// updating the old one.
			array=jsonObject.optJSONArray("results");
			list=JSON.parseArray(array == null ? "[]" : array.toString(), TodayModel.class);
			adapter=new TodayAdapter(this, list);
			listview.setAdapter(adapter);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the list set by the last parse, which is the list the current adapter
		// was built from.
		TodayModel model=list.get(position);
		Intent intent=new Intent(TodayMiaoSha.this, ShopDetail.class);
		String shopid=model.getId();
		// An empty or null id stops navigation and shows a toast instead.
		if (!TextUtils.isEmpty(shopid)) {
			intent.putExtra("id", shopid);
			startActivity(intent);
		}else{
			Toast.makeText(TodayMiaoSha.this, "未获取到商品的id", Toast.LENGTH_SHORT).show();
		}
	}
}
