/*
 * Shows a web page in a WebView, loading the url extra from the starting Intent, or a fixed home
 * address when that extra is empty or not an http or https address. A WebViewClient shows the
 * loading dialog while ordinary pages load and dismisses it when they finish. Pages on two
 * product-detail hosts dismiss it instead. A WebChromeClient copies each received page title into
 * the nav bar, and the back key walks the page history before leaving the activity.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.URLUtil;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;

public class WebViewActivity extends Activity {

    private WebView webview;
    private String url = "http://www.shop.example/";
    private TextView title2;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        dialog = Dialog_loading.customLoading(this);
        webview = (WebView) findViewById(R.id.webview);
        String intenturl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(intenturl) || !URLUtil.isNetworkUrl(intenturl)) {
            webview.loadUrl(url);
        } else {
            webview.loadUrl(intenturl);
        }
        WebSettings webset = webview.getSettings();
        webset.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Skipped once the activity is finishing, so the dialog is not shown over a
                // closing window.
                if (!WebViewActivity.this.isFinishing()){
                    // A page start matching either product-detail substring drops the dialog; any
                    // other page start shows it.
                    if (url.contains("http://detail.m.tmall.com")||url.contains("item.taobao.com")) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else  {
                        if (dialog == null || !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both branches dismiss the dialog; only the product-detail branch checks first
                // that it exists and is showing.
                if (url.contains("detail.tmall.com") || url.contains("item.taobao.com")) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("detail.tmall.com") || url.contains("item.taobao.com")) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Returns the default decision, so the WebView keeps loading links itself; the
                // only added effect is dismissing the dialog for product-detail links.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        initNav();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only when there is none does the activity
        // handle it, which by default finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack(); // 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initNav() {
        ImageView leftImageview = (ImageView) findViewById(R.id.nav_left_img);
        leftImageview.setVisibility(View.VISIBLE);
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.nav_left_layout);
        rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title2 = (TextView) findViewById(R.id.nav_main_title);
        // Attached here, after title2 is assigned on the line above, because onReceivedTitle
        // writes to it.
        webview.setWebChromeClient(wvcc);
    }

    /**
     * Created with the activity instance; each received page title replaces the nav bar title.
     */
    WebChromeClient wvcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            title2.setText(title);
        }
    };

}
