/*
 * Loads a points-earning web page in this screen's WebView. The stored user id and token are read
 * from AndroidUtils, added as query parameters to a fixed page address, and the page is loaded
 * with JavaScript enabled. A WebViewClient is set so that followed links load in the same view.
 */
package com.quarinex.jifen;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarinex.App.Constant;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.log;

/**
 * 赚取积分
 */
public class ZhanQuJiFen extends Activity {
	private WebView webview;
	private String baseurl = "https://www.shop.example/app/zhuanqujifen.php?";
	private String userid;
	private String usertoken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanqujifen);
		AndroidUtils.initNav(this, "赚取积分");
		webview = (WebView) findViewById(R.id.webview);
		userid = AndroidUtils.getStringByKey(this, Constant.userid);
		usertoken = AndroidUtils.getStringByKey(this, Constant.usertoken);
		// The base address already ends in "?", so the two parameters are joined straight on,
		// giving for example ...?userid=42&usertoken=abc.
		String url = baseurl + "userid=" + userid + "&usertoken=" + usertoken;
		log.i(baseurl + "userid=" + userid);
		webview.loadUrl(url);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
}
