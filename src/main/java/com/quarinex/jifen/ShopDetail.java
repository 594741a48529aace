/*
 * Shows a product page in a WebView and runs a multi-step purchase flow against the shop server. A
 * click on miaosha calls check, which sends a GET with the stored userid and usertoken;
 * parseData(String) then turns the numeric status into a toast, the login screen, an image-code
 * dialog (status 1 or 9) or a phone-verification dialog (status 7). The image-code dialog compares
 * the typed code with text sent by the server, then miaoshastep2 POSTs addcart and
 * parseData(JSONObject) offers the cart. The phone dialog requests an SMS code through sendMsg
 * while a Timer counts down through timerHandler, and yz submits the code. The field dialog holds
 * the current dialog, and mQueue carries every request.
 */
package com.quarinex.jifen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.quarinex.App.Constant;
import com.quarinex.R;
import com.quarinex.Utils.AlertDialog;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.log;
import com.quarinex.jifen.dialog.DialogMsg;
import com.quarinex.ui.GouWuChe;
import com.quarinex.ui.LoginActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.StringRequestUTF_8;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetail extends PayDemoActivity implements View.OnClickListener{

	private Button share;
	private WebView webview;
	private Button miaosha;
	private Dialog dialog;
	private RequestQueue mQueue;
	/**
	 * Overwritten in onCreate by the Intent's "id" extra, which is null when the extra is absent;
	 * it is also sent as the id parameter of every request.
	 */
	private String id="";
	/**
	 * onCreate appends id to this base once, so the loaded page is the base followed by the
	 * product id.
	 */
	private String url = "http://www.shop.example/app/apps.php?action=shop&type=content&id=";
	//验证码
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left on the SMS countdown. The TimerTask sends the current value and then decrements
	 * it, so messages carry 60, 59, … 0, and the handler resets it to 60 when it sees 0.
	 */
	private int SMSCODE_TIME = 60;
	private Button getCode;
	private Button cancel;
	private EditText phone_et;
	private EditText yzm_et;
	
	// 短信验证码计时器
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Built with the no-argument constructor while the activity is constructed, so it runs
			// on the main thread and the Timer thread never touches the button directly. Example:
			// arg1 = 45 shows "45s后重试"; arg1 = 0 stops the timer and re-enables the button.
			switch (msg.what) {
			case 1:
				int currentTime = msg.arg1;
				if (currentTime > 0) {
					getCode.setText(currentTime + "s后重试");
				} else if (currentTime == 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// Reset here so the next smsAuthCode starts counting from 60 again.
					SMSCODE_TIME = 60;
					getCode.setEnabled(true);
					getCode.setClickable(true);
					getCode.setText("重新发送");
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopdetail);
		AndroidUtils.initNav(this, "商品详情");
		
		// May be null; the TextUtils.isEmpty check below treats null and empty alike and skips
		// loading the page.
		id = getIntent().getStringExtra("id");
		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则webview必须设置支持Javascript
        // Page scripts can call JavaScriptObject.getdizhiValue through the name "dizhiObj".
        webview.addJavascriptInterface(new JavaScriptObject(this),"dizhiObj");
        // Link clicks are loaded into this same WebView instead of being handed to another app.
        webview.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		view.loadUrl(url);//载入网页
        		return super.shouldOverrideUrlLoading(view, url);
        	}
		});

        share = (Button) findViewById(R.id.share);
        share.setOnClickListener(this);
        miaosha = (Button) findViewById(R.id.miaosha);
        miaosha.setOnClickListener(this);
        
        // One queue per activity, shared by check, miaoshastep2, yz and sendMsg.
        mQueue = Volley.newRequestQueue(this);
        
        if(!TextUtils.isEmpty(id)){
        	url +=id;
        	webview.loadUrl(url);
        }
        
	}

	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.share:
			share();
			break;
		case R.id.miaosha:
			check();
			break;
		}
	
	}

	
	/**
	 * 分享
	 */
	private void share() {
		// The SDK is initialised before the OnekeyShare panel is built and shown.
		ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 

		// title标题
		oks.setTitle("优品汇");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.shop.example/wx/zhuanti/index.php");
		// text是分享文本
		oks.setText("优品汇每日送福利，一元秒杀大牌，抢到手软！");
		// 分享链接
		oks.setUrl("http://www.shop.example/wx/zhuanti/index.php");
		// comment是对这条分享的评论
		oks.setComment("优品汇");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        
        Wechat.ShareParams  sp = new Wechat.ShareParams ();  
        sp.title = "优品汇";  
        sp.text = "优品汇每日送福利，一元秒杀大牌，抢到手软！";  
        sp.shareType = 4;  
        sp.imageUrl = "http://www.shop.example/app/skin/share.png";  
        
        oks.setSiteUrl("http://www.shop.example/wx/zhuanti/index.php");  
        // Runs for whichever platform the user picks and sets the share image just before sending.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {  
            @Override  
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {  
                paramsToShare.setImageUrl("http://www.shop.example/app/skin/share.png");  
            }  
        });  
        // 启动分享GUI
        oks.show(ShopDetail.this);  
	}



	/**
	 * 判断是否登录
	 */
	private boolean check() {
		// Login is judged only by whether a userid is stored; no server check happens at this
		// point.
		String userid = AndroidUtils.getStringByKey(this, Constant.userid);
		String usertoken = AndroidUtils.getStringByKey(this, Constant.usertoken);
		boolean hasLogin = true;
		if (userid.equals("")) {
			hasLogin = false;
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else {
			//已经登录
			if(dialog!=null&&!dialog.isShowing()){
				dialog.show();
			}
			
			//第一步开始秒杀,能否登陆,如果返回1代表登陆
			String url = "https://www.shop.example/app/miaosha.php?action=checkms&id="+  id   +"&userid="+userid+"&usertoken="+usertoken;
			StringRequest stringRequest = new StringRequest(Method.GET, url, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					// Volley delivers responses on the main thread, so parseData can show toasts
					// and start activities.
					parseData(response);
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
				}
			});
			mQueue.add(stringRequest );
			
		}
		// True once a request has been queued; onClick ignores the result.
		return hasLogin;
		
	}

	/**
	 * 解析响应
	 * @param response
	 */
	protected void parseData(String response) {
		log.i(response);
		JSONObject jsonObject = null;
		// Malformed JSON leaves jsonObject null, and the method then does nothing beyond logging
		// the stack trace.
		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jsonObject!=null){
			int status = jsonObject.optInt("status");
			String msg = jsonObject.optString("msg");
			// optInt returns 0 when "status" is missing, so a reply without a status also lands
			// here and shows msg. One specific server message additionally opens the login screen.
			if(status==0){
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				if(msg.equalsIgnoreCase("验证错误,请检查是否正常登陆"))
				{
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
				
			}else{
			
			// Only a nonzero status reaches this switch. 1 and 9 open the image-code dialog, 7
			// opens phone verification, the other listed codes show fixed toasts, and any unlisted
			// code does nothing.
			switch(status){
			case 1:
				//第一步秒杀
				showMiaoShaDialog(jsonObject);
				
				break;
			case 0:
				//未登录
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			case 2:
				//用户不存在
				Toast.makeText(this, "用户不存在", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(this, "您已经秒过该商品了", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(this, "您还有其他未完成并且没有过期的订单", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(this, "秒杀还未开始,请耐心等待", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(this, "您来晚了,已经被抢光了", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				//手机验证
				checkPhone();
				break;
			case 8:
				Toast.makeText(this, "今日的秒杀次数已用完", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				showMiaoShaDialog(jsonObject);
				// Status 9 also clears the stored hasAddress flag after opening the code dialog.
				AndroidUtils.saveBooleanByKey(this, Constant.hasAddress, false);
				break;
			}
			}
			
		}
	}

	/**
	 * 显示秒杀的验证码的dialog
	 * @param jsonObject
	 */
	private void showMiaoShaDialog(JSONObject jsonObject) {
		// Both values come from the "results" object: checkimg is loaded into the ImageView and
		// checkyzm is the text the user must type.
		String checkimg = jsonObject.optJSONObject("results").optString("checkimg");
		final String wenzi = jsonObject.optJSONObject("results").optString("checkyzm");
		View layout = LayoutInflater.from(this).inflate(R.layout.miaosha_yanzheng_queren, null);
		final EditText et = (EditText) layout.findViewById(R.id.et);
		ImageView imageview = (ImageView) layout.findViewById(R.id.imageview);
		layout.findViewById(R.id.queding).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String etString = et.getText().toString();
				if(!TextUtils.isEmpty(etString)){
					//第二步,开始最后一轮的秒杀
					miaosha(etString,wenzi);
					log.i("最后一步秒杀");
					
				}else{
					Toast.makeText(ShopDetail.this, "输入的验证码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The placeholder stays shown while the image loads and also if the load fails.
		Glide.with(this).load(checkimg).placeholder(R.drawable.img_download_fail).into(imageview);
		// The field now points to this dialog, so parseData(JSONObject) can dismiss it and later
		// check calls show it again.
		dialog = DialogMsg.showMiaoSha(this, layout);
	}


	protected void miaosha(String etString, String wenzi) {
		// The comparison is exact and case-sensitive: "aB3" against "ab3" is rejected with a toast
		// and no request is sent.
		if(etString.equals(wenzi)){
			miaoshastep2(etString);
		}else{
			Toast.makeText(this, "您输入的验证码不正确", Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * 秒杀第二步,加入购物车
	 */
	private void miaoshastep2(final String yzm) {
		String url="https://www.shop.example/app/miaosha.php";
		//第二步，加入购物车
		StringRequestUTF_8 requestUTF_8 = new StringRequestUTF_8(Method.POST, url , new Listener<String>() {
			@Override
			public void onResponse(String response) {
				log.i(response);
				// parseData(JSONObject) acts only when this result is non-null.
				JSONObject jsonObject = AndroidUtils.checkStatus(ShopDetail.this,response);
				parseData(jsonObject);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
					// Volley calls this when it builds the POST body, so userid and usertoken are
					// read at that moment; beizhu is always sent empty.
					Map<String, String> params = new HashMap<>();
				params.put("action", "addcart");
				params.put("id", id);
				params.put("yzm", yzm);
				params.put("beizhu", "");
				params.put("userid", AndroidUtils.getStringByKey(ShopDetail.this, Constant.userid));
				params.put("usertoken", AndroidUtils.getStringByKey(ShopDetail.this, Constant.usertoken));
				return params;
			}
		};
		mQueue.add(requestUTF_8);
	}

	/**
	 * 最后一步确认的
	 * @param jsonObject
	 */
	protected void parseData(JSONObject jsonObject) {
		// This overload is chosen by its JSONObject argument. It closes the code dialog before
		// offering to open GouWuChe.
		if(jsonObject!=null){
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			new AlertDialog(this).builder().setMsg("您已秒杀成功,请速去购物车结算").setTitle("温馨提示").setPositiveButton("去结算", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopDetail.this, GouWuChe.class);
					startActivity(intent);
				}
				
			}).setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}
		
	}


	/*****************************************手机验证******************************************************/
	/**
	 * 手机验证
	 */
	private void checkPhone() {
		//手机验证码
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_sendmsg, null);
		// The phone dialog is not stored in dialog; its views are kept in fields so smsAuthCode,
		// yzPhone and parseShouJiYanZheng can reach them.
		DialogMsg.showSendMsg(this, layout);
		//验证码
		getCode = (Button) layout.findViewById(R.id.getCode);
		cancel = (Button) layout.findViewById(R.id.cancel);
		phone_et = (EditText) layout.findViewById(R.id.phone);
		yzm_et = (EditText) layout.findViewById(R.id.yanzhengma);
		getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the number is not validated before the SMS
				// request.
				if(TextUtils.isEmpty(phone_et.getText())){
					Toast.makeText(ShopDetail.this, "待验证的手机号不能为空", Toast.LENGTH_SHORT).show();
				}else{
					smsAuthCode();
				}
				
			}
		});
		layout.findViewById(R.id.yz).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yzPhone(phone_et.getText().toString());
				
			}

			
		});
	}
	/**
	 * 手机验证
	 * @param phonenumber
	 */
	protected void yzPhone(String phonenumber) {
		// The code must be non-empty before yz sends it together with the phone number.
		String yzm_str = yzm_et.getText().toString();
		if(TextUtils.isEmpty(yzm_str)){
			Toast.makeText(this, "您输入的验证码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			yz(yzm_str,phonenumber);	
		}
	}
	/**
	 * 手机验证
	 * @param yzm_str
	 * @param phonenumber
	 */
	private void yz(String yzm_str, String phonenumber) {
		String userid = AndroidUtils.getStringByKey(this, Constant.userid);
		String usertoken = AndroidUtils.getStringByKey(this, Constant.usertoken);
		// Unlike check, the user-typed code and phone number are passed through Uri.encode before
		// being joined into the query.
		String url = "https://www.shop.example/app/miaosha.php?action=checktel&yzm="+Uri.encode(yzm_str)+"&userid="+userid+"&usertoken="+usertoken+"&tel="+Uri.encode(phonenumber);
		StringRequest stringRequest = new StringRequest(Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				log.i(response);
				JSONObject jsonObject = AndroidUtils.checkStatus(ShopDetail.this,response);
				parseShouJiYanZheng(jsonObject);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mQueue.add(stringRequest);
	}

	/**
	 * 手机验证后的回调
	 * @param jsonObject
	 */
	protected void parseShouJiYanZheng(JSONObject jsonObject) {
		if(jsonObject!=null){
			Toast.makeText(this, "手机验证成功", Toast.LENGTH_SHORT).show();
			// Triggers the cancel button's click handling to close the phone dialog, because no
			// field holds that dialog.
			cancel.performClick();
		}
	}

	private void smsAuthCode() {
		// A new Timer is created on every call. Any earlier task is cancelled before the new one
		// is scheduled, so only one task keeps sending ticks.
		timer = new Timer();
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				message.arg1 = SMSCODE_TIME--;
				timerHandler.sendMessage(message);
			}
		};
		// Delay 0 and period 1000 ms: the first tick shows 60 at once, then one tick follows each
		// second until 0.
		timer.schedule(timerTask, 0, 1000);
		// The button stays disabled until the handler receives 0, which blocks repeat sends during
		// the countdown.
		getCode.setClickable(false);
		getCode.setEnabled(false);
		// 请求发送短信验证码
		sendMsg(phone_et.getText().toString());

	}
	/**
	 * 发送短信
	 * @param tel
	 */
	private void sendMsg(final String tel) {
		String url = "http://www.shop.example/app/check.php";
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				log.i(response);
				JSONObject jsonObject = null;
				try {
					// The byte-order mark is stripped first so that JSONObject can parse a reply
					// that starts with one.
					jsonObject = new JSONObject(DataTools.removeBOM(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject!=null){
					String status = jsonObject.optString("status");
					String info = jsonObject.optString("info");
					// Here the status is read as a string and compared with "1"; on success the
					// server's info text is shown.
					if(status.equals("1")){
						Toast.makeText(ShopDetail.this, info, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ShopDetail.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ShopDetail.this, "数据转换错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("tel", tel);
				return params;
			}
		};
		mQueue.add(stringRequest );
	}
	/**
	 * Bridge object that addJavascriptInterface exposes to the page loaded in webview.
	 */
	class JavaScriptObject {
        Context mContxt;

        public JavaScriptObject(Context mContxt) {
            this.mContxt = mContxt;
        }

        /**
         * Since API 17, only methods with this annotation can be called from page JavaScript.
         */
        @JavascriptInterface
        public void getdizhiValue(String name) {
            // Shows the string passed in by the page and logs it with a "beizhu=" prefix.
            Toast.makeText(ShopDetail.this, name, Toast.LENGTH_SHORT).show();
            log.i("beizhu="+name);
        }
	}
}
