/*
 * Pays through the Alipay SDK. Pay builds an order string from result, title and price, so those
 * fields must be set before Pay is called. It runs the PayTask call on a new thread and posts the
 * reply back to the UI thread, where its resultStatus picks the toast.
 */
package com.quarinex.jifen;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quarinex.Utils.AndroidUtils;

/**
 * 支付宝支付
 */
public class PayDemoActivity extends Activity {
	protected RequestQueue mQueue;
	protected String result;// 订单号
	protected String title;
	protected String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(this);
	}

	protected void Pay() {
		final String orderInfo = "out_trade_no=\"" + result + "\"&subject=\"" + title + "\"&total_fee=\"" + price + "\"";
		new Thread(new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayDemoActivity.this);
				// pay blocks until the payment flow ends, which is why it runs off the UI thread.
				final String payResult = alipay.pay(orderInfo, true);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showPayResult(payResult);
					}
				});
			}
		}).start();
	}

	private void showPayResult(String payResult) {
		String resultStatus = getResultStatus(payResult);
		if (resultStatus.equals("9000")) {
			AndroidUtils.Toast(this, "支付成功");
		} else if (resultStatus.equals("8000")) {
			AndroidUtils.Toast(this, "支付结果确认中");
		} else {
			AndroidUtils.Toast(this, "支付失败");
		}
	}

	/**
	 * 取 resultStatus={...} 中的值
	 */
	private String getResultStatus(String payResult) {
		String key = "resultStatus={";
		int start = payResult.indexOf(key);
		// For "resultStatus={9000};memo={}", start is 0, the key is 14 characters long and end is
		// 18, giving "9000". A missing key returns "", which falls through to the failure toast.
		int end = payResult.indexOf("}", start);
		if (start < 0 || end < 0) {
			return "";
		}
		return payResult.substring(start + key.length(), end);
	}
}
