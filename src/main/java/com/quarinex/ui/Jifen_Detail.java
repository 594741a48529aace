/*
 * Shows a goods detail web page for the item id passed in the launching Intent, and lets the user
 * redeem that item or share a fixed promotion page. onCreate reads the "id" extra, appends it to
 * the page URL and loads it, or shows a toast and backs out when the id is missing. The redeem
 * button checks the saved userid and usertoken and asks for confirmation. It then sends a GET
 * through the Volley queue created in onCreate, and parseData2 turns the JSON reply into a result
 * dialog. The share button builds a OnekeyShare panel with fixed title, text, links and image.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.App.Constant;
import com.quarinex.R;
import com.quarinex.Utils.AlertDialog;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.log;
import com.quarinex.jifen.ShouHuoDiZhi;

import org.json.JSONException;
import org.json.JSONObject;

public class Jifen_Detail extends Activity implements View.OnClickListener{
	
	private WebView webview;
	/**
	 * Filled from the Intent extra "id" and may end up null or empty, which both onCreate and the
	 * redeem check test with TextUtils.isEmpty.
	 */
	private String id = "";
	/**
	 * Base page URL; onCreate appends the id once, so afterwards the field holds the full address,
	 * e.g. id "25" gives a URL ending in "&id=25".
	 */
	private String url = "http://www.bargain-shop.example/app/apps.php?action=shop4&id=";
	private Button duihuan;
	private RequestQueue mQueue;
	private Button share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_detaile);
		AndroidUtils.initNav(this, "积分兑换");
		// getStringExtra returns null when the extra is absent, and TextUtils.isEmpty treats null
		// as empty, so both cases take the toast branch below.
		id=getIntent().getStringExtra("id");
		webview=(WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		initView();
		mQueue=Volley.newRequestQueue(this);
		// Loads every clicked link in this same WebView, so navigation stays inside the screen
		// instead of opening another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		if(!TextUtils.isEmpty(id)){
			url=url+id;
			webview.loadUrl(url);
		}else {
			Toast.makeText(this, "未获取到商品id", Toast.LENGTH_SHORT).show();
			// By default onBackPressed finishes the activity, so the screen closes right after the
			// toast.
			onBackPressed();
			
		}
		
		
	}
	
	private void initView() {
		duihuan=(Button) findViewById(R.id.miaosha);
		share=(Button) findViewById(R.id.share);
		share.setOnClickListener(this);
		duihuan.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			 share();
			break;
		case R.id.miaosha:
			// Read from saved key-value storage; declared final because the confirm listener below
			// captures them.
			final String userid=AndroidUtils.getStringByKey(this, Constant.userid);
			final String usertoken=AndroidUtils.getStringByKey(this, Constant.usertoken);
			// All three values must be non-empty to redeem, otherwise the user gets a prompt that
			// leads to LoginActivity. The request is only sent after the confirm button is tapped.
			if(!TextUtils.isEmpty(id)&&!TextUtils.isEmpty(userid)&&!TextUtils.isEmpty(usertoken)){
				
				 new AlertDialog(this).builder().setTitle("确定兑换该商品?")
					.setPositiveButton("确认", new View.OnClickListener() {
						public void onClick(View v) {
							DuiHuan(id,userid,usertoken);
						}
					}).show();
			}else {
				 new AlertDialog(this).builder().setTitle("请先登录")
					.setPositiveButton("确认", new View.OnClickListener() {
						public void onClick(View v) {
							Intent intnet=new Intent(Jifen_Detail.this, LoginActivity.class);
							startActivity(intnet);
						}
					}).show();
			}
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Sends the redeem request as a GET with item id, user id and token in the query string.
	 * Volley delivers the reply on the main thread, so parseData2 can show dialogs directly.
	 */
	private void DuiHuan(String goodsId,String userid,String usertoken) {
		String url="https://www.bargain-shop.example/app/apps.php?action=duihuanjf&id="+id+"&userid="+userid+"&usertoken="+usertoken;
		// the token is left out of the log
		log.i(url.substring(0, url.indexOf("&usertoken=")));
		StringRequest stringRequest=new StringRequest(Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				log.i(response);
				JSONObject jsonObject = null;
				try {
					// If parsing fails, jsonObject stays null and parseData2 shows nothing.
					jsonObject = new JSONObject(DataTools.removeBOM(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseData2(jsonObject);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		mQueue.add(stringRequest);
		
	}
	
	
	protected void parseData2(JSONObject jsonObject) {
		if (jsonObject!=null) {
			// optInt gives 0 for a missing or non-numeric status, so such replies take the failure
			// branch. optString gives "" for a missing msg.
			int status = jsonObject.optInt("status");
			final String msg = jsonObject.optString("msg");
			log.i(status+"         "+msg);
			if(status==1){
				new AlertDialog(this).builder().setTitle("积分兑换")
				.setMsg("兑换成功!")
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				}).show();
			}else {
				new AlertDialog(this).builder().setTitle("积分兑换")
				.setMsg(msg)
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only this exact server message opens the address screen after confirm;
						// any other failure text leads nowhere.
						if(msg.equals("您还未填写收货地址和联系方式")){
							Intent intnet=new Intent(Jifen_Detail.this,ShouHuoDiZhi.class);
							startActivity(intnet);
						}

					}
				}).show();
			}
		}

	}
	
	   private void share() {
		   // ShareSDK is initialised on every share tap, before the panel is built.
		   ShareSDK.initSDK(this);
		   OnekeyShare oks = new OnekeyShare();
		   	oks.disableSSOWhenAuthorize(); 
		   	
		   	oks.setTitle("省钱购");
		   	oks.setTitleUrl("http://www.bargain-shop.example/wx/zhuanti/index.php");
		   	oks.setText("省钱购网每日送福利，一元秒杀大牌，抢到手软！");
		   	oks.setUrl("http://www.bargain-shop.example/wx/zhuanti/index.php");
		   	oks.setComment("省钱购网");
		   	oks.setSite(getString(R.string.app_name));
		   	
		   	

		   	
		   	Wechat.ShareParams sp = new Wechat.ShareParams();
		   	sp.title = "省钱购";
		   	sp.text =  "省钱购网每日送福利，一元秒杀大牌，抢到手软！";
		   	sp.shareType = Platform.SHARE_WEBPAGE;
		   	sp.url = "http://t.cn/zT7cZAo";
		   	sp.imageUrl="http://www.bargain-shop.example/app/skin/share.png";
         
		   	oks.setSiteUrl("http://www.bargain-shop.example/wx/zhuanti/index.php");  


		   	   // Runs just before sharing to whichever platform the user picks and sets the same
		   	   // image URL on its parameters.
		   	   oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
		   	      @Override
		   	      public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		   	       paramsToShare.setImageUrl("http://www.bargain-shop.example/app/skin/share.png");
		   	      }
		   	   });
		   	oks.show(this);
		}
}
