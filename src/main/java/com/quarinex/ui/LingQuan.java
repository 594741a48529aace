/*
 * Shows the coupon-list web page for the current user, plus a nav-bar button on the right that
 * opens YouHuiQuan. The page address is the base URL followed by the saved userid, "&usertoken="
 * and the saved token, e.g. userid 7 and token abc give "...userid=7&usertoken=abc". Links clicked
 * inside the page load in the same WebView.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinex.App.Constant;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.jifen.YouHuiQuan;

public class LingQuan extends Activity{
	private WebView webview;
	private String baseurl="https://www.bargain-shop.example/app/youhuiquan.php?action=lqlist&userid=";
	private String userid="";
	private String usertoken="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanqujifen);
		AndroidUtils.initNav(this, "领券中心");
		TextView rightTv= (TextView) findViewById(R.id.nav_right_title);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("我的券");
		// The listener is set on the enclosing layout, not on the text, so taps anywhere in the
		// right nav area open the coupon screen.
		RelativeLayout ly = (RelativeLayout) findViewById(R.id.nav_right_layout);
		ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LingQuan.this, YouHuiQuan.class);
				startActivity(intent);

			}
		});
		webview=(WebView) findViewById(R.id.webview);
		// No login check is made here, so a missing login still loads the page, with empty values
		// in the query.
		userid=AndroidUtils.getStringByKey(this, Constant.userid);
		usertoken=AndroidUtils.getStringByKey(this, Constant.usertoken);
		String url=baseurl+userid+"&usertoken="+usertoken;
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
