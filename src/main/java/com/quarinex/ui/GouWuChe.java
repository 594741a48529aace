/*
 * Shopping-cart screen that wraps a web page served from the mall host. onResume loads the page
 * with the stored user id and token, plus an order id when one is passed in. The page calls back
 * through the "dizhiObj" JavaScript bridge to open the add-address prompt, the phone-check screen,
 * or payment through the inherited Pay(). Links on the mall host stay inside the WebView; any
 * other link is handed to the system. A phone-check popup sends an SMS code request, runs a
 * 60-second resend countdown, and verifies the entered code.
 */
package com.quarinex.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quarinex.App.Constant;
import com.quarinex.R;
import com.quarinex.Utils.AlertDialog;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.log;
import com.quarinex.jifen.AddAddress;
import com.quarinex.jifen.DingDanGuanLi;
import com.quarinex.jifen.PayDemoActivity;
import com.quarinex.jifen.dialog.DialogMsg;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GouWuChe extends PayDemoActivity {
	private WebView webview;
	/**
	 * Ends with "?" so onResume can append query pairs directly; its host also decides which links
	 * stay in the WebView.
	 */
	private String userid,usertoken,baseurl = "https://www.mall.example/app/wxcart.php?";
	private Button cancel,getCode;
	private EditText yzm_et, phone_et;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left on the resend countdown; the timer thread decrements it and the handler resets
	 * it to 60.
	 */
	private int SMSCODE_TIME = 60;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanqujifen);
		
		TextView textView = (TextView)findViewById(R.id.nav_main_title);
		textView.setText("购物车");
		ImageView img = (ImageView)findViewById(R.id.nav_left_img);
		img.setVisibility(View.VISIBLE);
		
		RelativeLayout rel = (RelativeLayout)findViewById(R.id.nav_left_layout);
		rel.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the WebView has history, the back arrow opens order management and closes
				// this screen; otherwise it only closes.
				if (webview.canGoBack()) {
					Intent intent = new Intent(GouWuChe.this, DingDanGuanLi.class);
					startActivity(intent);
					finish();
					
				}else{
					finish();
				}
			}
		});
		
		webview = (WebView)findViewById(R.id.webview);
		// The page reaches the JavaScriptObject methods through the global name dizhiObj.
		webview.addJavascriptInterface( new JavaScriptObject(this), "dizhiObj");
		userid = AndroidUtils.getStringByKey(this, Constant.userid);
		usertoken = AndroidUtils.getStringByKey(this, Constant.usertoken);
		
		WebSettings settings = webview.getSettings();
		//支持js
		settings.setJavaScriptEnabled(true);
		
		//不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Mall pages are loaded in this same WebView.
				if (isMallUrl(url)) {
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
				try {
					// Other links go to whatever app handles them; if none exists the error is
					// only printed, and returning true stops the WebView from loading the link
					// itself.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}
	
	private boolean isMallUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(baseurl).getHost());
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key first steps back through WebView history; default handling runs only
			// when there is none.
			if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
				log.i("返回到上一个界面");
				webview.goBack();// 返回前一个页面
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		String url;
		// Runs on every resume, so the page reloads when the user returns from screens such as
		// AddAddress. For userid 5 and token abc the URL is baseurl + "userid=5&usertoken=abc",
		// plus "&did=" and the order id when a "bundle" extra holds one.
		if (getIntent().hasExtra("bundle")) {
			String orderid = getIntent().getBundleExtra("bundle").getString("orderid");
			url = baseurl + "userid="+ userid + "&usertoken=" + usertoken + "&did=" + orderid;
		}else{
			url = baseurl + "userid="+ userid + "&usertoken=" + usertoken;
		}
		log.i(url);
		webview.loadUrl(url);
	}
	

	class JavaScriptObject{
		Context mContxt;
		public JavaScriptObject(Context mContxt) {
			this.mContxt = mContxt;
		}
		@JavascriptInterface
		public void getdizhiValue2(String ishasAddress,String isCheckedPhone){
			log.i("ishasAddress=" + ishasAddress + "isCheckedPhone=" + isCheckedPhone);
			
			// "dizhi" in the first argument opens the address prompt and passes the second
			// argument along. Otherwise "1" in the second argument opens YanZhenShouJi, and any
			// other pair does nothing.
			if (ishasAddress.equals("dizhi")) {//添加地址
				showSetupAddreDialog(isCheckedPhone);
			}else{
				if (isCheckedPhone.equals("1")) {//验证手机
					Intent intent = new Intent(GouWuChe.this, YanZhenShouJi.class);
					startActivity(intent);
				} 
			}
			
		}
		
		@JavascriptInterface
		public void getpayValue(String name,String title2,String price2){//需要购买的订单
			log.i("js交互="+name + title2 + price2);
			// All three values must be non-empty; they fill the inherited result, title and price
			// fields before Pay() is called.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(title2) && !TextUtils.isEmpty(price2)) {
				result = name;
				title = title2;
				price = price2;
				Pay();
			}
		}
	}

	/**添加收货地址弹窗
	 */
	public void showSetupAddreDialog(final String ishasAddress) {
		// The positive button opens AddAddress with the given value in a "bundle" extra under
		// "ishasAddress".
		new AlertDialog(this).builder().setTitle("未填写收货地址").setPositiveButton("去填写", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GouWuChe.this, AddAddress.class);
				Bundle bundle = new Bundle();
				bundle.putString("ishasAddress", ishasAddress);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		}).setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		}).show();
	}
	
	/************************手机验证*****************************/
	private void checkPhone() {
		// Inflated with no parent; the child views are then looked up on this layout, which
		// DialogMsg also uses as the dialog content.
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_sendmsg, null);
		DialogMsg.showSendMsg(this, linearLayout);
		getCode = (Button) linearLayout.findViewById(R.id.getCode);
		// Kept so parseShouJiYanZheng can close the popup by clicking it, which fires the dismiss
		// listener DialogMsg attached.
		cancel = (Button) linearLayout.findViewById(R.id.cancel);
		phone_et = (EditText) linearLayout.findViewById(R.id.phone);
		yzm_et = (EditText) linearLayout.findViewById(R.id.yanzhengma);

		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty phone field blocks both the countdown and the SMS request.
				if (TextUtils.isEmpty(phone_et.getText())) {
					Toast.makeText(GouWuChe.this, "待验证的手机号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					smsAuthCode();
				}

			}
		});
		// 点击验证，校验输入的验证码
		linearLayout.findViewById(R.id.yz).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				yzPhone(phone_et.getText().toString());
			}

		});
	}

	private void smsAuthCode() {
		timer = new Timer();

		// Cancels the previous task so only one task keeps decrementing SMSCODE_TIME.
		if (timerTask != null) {
			timerTask.cancel();
		}

		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				// Post-decrement sends the current value before lowering it: the first tick
				// carries 60, then 59, and so on down to 0.
				message.arg1 = SMSCODE_TIME--;
				timerHandler.sendMessage(message);
			}
		};

		// No initial delay and a 1000 ms period, so the first tick is immediate and then one
		// arrives each second.
		timer.schedule(timerTask, 0, 1000);
		// The button stays disabled until the handler sees the count reach 0.
		getCode.setClickable(false);
		getCode.setEnabled(false);
		
		//获取验证码
		sendMsg(phone_et.getText().toString());    
		
	}
	
	private void sendMsg(final String string) {
		String url = "http://www.mall.example/app/check2.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log.i(response);
				JSONObject jsonObject = null;
				try {
					// Any byte order mark is stripped before parsing. Status "1" shows the
					// server's info text; anything else shows a generic failure.
					jsonObject = new JSONObject(DataTools.removeBOM(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject != null) {
					String status = jsonObject.optString("status");
					String info = jsonObject.optString("info");
					if (status.equals("1")) {
						Toast.makeText(GouWuChe.this, info, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(GouWuChe.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(GouWuChe.this, "数据转换错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			// Network errors raise no message to the user.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The phone number is sent as the POST form field "tel". The request goes on
				// mQueue, which comes from the parent class.
				params.put("tel", string);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * Timer ticks come from a background thread; posting them here lets the button text and state
	 * change on the thread that created the handler.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int time = msg.arg1;
				if (time > 0) {
					getCode.setText(time + "s后重试");
				} else if (time == 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					SMSCODE_TIME = 60;
					getCode.setEnabled(true);
					getCode.setClickable(true);
					getCode.setText("重新发送");
				}
				break;
			}
		}
	};
	
	
	protected void yzPhone(String phonenumber) {
		
		// The code is read here, while the phone number comes from the caller, which reads
		// phone_et.
		String yzm_str = yzm_et.getText().toString();
		if (TextUtils.isEmpty(yzm_str)) {
			Toast.makeText(this, "您输入的验证码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			yz(yzm_str, phonenumber);
		}
	}
	
	
	private void yz(String yzm_str, String phonenumber) {
		String userid = AndroidUtils.getStringByKey(this, Constant.userid);
		String usertoken = AndroidUtils.getStringByKey(this, Constant.usertoken);
		// The user id and token are read again from stored preferences. The code and phone are
		// URL-encoded because they go into a GET query.
		String url = "https://www.mall.example/app/miaosha.php?action=checktel&yzm=" + Uri.encode(yzm_str) + "&userid=" + userid
				+ "&usertoken=" + usertoken + "&tel=" + Uri.encode(phonenumber);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log.i(response);
				JSONObject jsonObject = AndroidUtils.checkStatus(GouWuChe.this, response);
				parseShouJiYanZheng(jsonObject);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		log.i(url);
		mQueue.add(stringRequest);
	}

	protected void parseShouJiYanZheng(JSONObject jsonObject) {
		// Any non-null result from checkStatus counts as success: it shows a toast and closes the
		// popup.
		if (jsonObject != null) {
			Toast.makeText(this, "手机验证成功", Toast.LENGTH_SHORT).show();
			cancel.performClick();
		}
	}


}
