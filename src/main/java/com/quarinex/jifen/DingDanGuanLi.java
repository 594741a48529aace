/*
 * Shows the order-management web page in a WebView, passing the stored userid and usertoken as
 * query parameters, and links the page back to native screens. Links on the shop host stay in the
 * WebView, while other hosts open in an external app. The page's script calls
 * dizhiObj.getfukuanValue to open GouWuChe with an order id. The left nav button returns to
 * MainActivity and clears the activities above it.
 */
package com.quarinex.jifen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinex.App.Constant;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.log;
import com.quarinex.ui.GouWuChe;
import com.quarinex.ui.MainActivity;

public class DingDanGuanLi extends PayDemoActivity{

	private WebView webview;
	private String baseurl = "https://www.shop.example/app/dingdan.php?";
	private String userid, usertoken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanqujifen);

		TextView navTitle = (TextView)findViewById(R.id.nav_main_title);
		navTitle.setText("订单管理");
		ImageView img = (ImageView)findViewById(R.id.nav_left_img);
		img.setVisibility(View.VISIBLE);
		RelativeLayout rel = (RelativeLayout)findViewById(R.id.nav_left_layout);
		rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(DingDanGuanLi.this, MainActivity.class);
				//回到首页并清除其上的activity
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
			}
		});

		webview = (WebView) findViewById(R.id.webview);
		webview.addJavascriptInterface(new JavaScriptObject(DingDanGuanLi.this), "dizhiObj");

		userid = AndroidUtils.getStringByKey(DingDanGuanLi.this, Constant.userid);
		usertoken = AndroidUtils.getStringByKey(DingDanGuanLi.this, Constant.usertoken);
		// The credentials are appended as plain query text. Only the userid part is logged.
		String url = baseurl+"userid="+userid+"&usertoken="+usertoken;
		log.i(baseurl+"userid="+userid);
		webview.loadUrl(url);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// The host comparison ignores case. A URL with no host gives null, which also
				// counts as off-site and is sent to ACTION_VIEW.
				if (!"www.shop.example".equalsIgnoreCase(uri.getHost())) {
					// 站外链接交给系统处理，不在带有 dizhiObj 的页面中打开
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				// This one exact cart URL is never loaded and only shows a toast. Every other
				// on-host URL is loaded here, and true is returned so the WebView does not load it
				// a second time.
				if(url.equals("http://www.shop.example/app/wxcart.php")) {
					Toast.makeText(DingDanGuanLi.this, "到订单管理", Toast.LENGTH_SHORT).show();
				}else {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	// 网页通过 window.dizhiObj.getfukuanValue() 传入订单号，跳转到购物车页面
	class JavaScriptObject {
		Context mContxt;
		public JavaScriptObject(Context c) {
			mContxt = c;
		}
		@JavascriptInterface
		public void getfukuanValue(String beizhu) {
			log.i("beizhu="+beizhu);
			// Null or empty values are ignored. A non-empty value is passed to GouWuChe as
			// "orderid" inside a "bundle" extra.
			if(!TextUtils.isEmpty(beizhu)){
				Intent intent=new Intent(DingDanGuanLi.this,GouWuChe.class);
				Bundle bundle=new Bundle();
				bundle.putString("orderid", beizhu);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		}
	}
}
