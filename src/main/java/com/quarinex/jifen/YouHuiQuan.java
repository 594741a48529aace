/*
 * Shows the user's coupons in a WebView page whose URL carries the stored user id and token as
 * query parameters.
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

public class YouHuiQuan extends Activity{
	private WebView webview;
	private String baseurl="https://www.bargainshop.example/app/youhuiquan.php?action=list";
	private String userid;
	private String usertoken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanqujifen);
		AndroidUtils.initNav(this, "优惠券");
		webview=(WebView) findViewById(R.id.webview);
		userid=AndroidUtils.getStringByKey(YouHuiQuan.this, Constant.userid);
		usertoken=AndroidUtils.getStringByKey(YouHuiQuan.this, Constant.usertoken);
		// baseurl already has a query string, so the extra parameters are joined with "&".
		String url=baseurl+"&userid="+userid+"&usertoken="+usertoken;
		log.i(baseurl+"&userid="+userid);
		webview.loadUrl(url);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
}
