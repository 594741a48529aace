/*
 * Phone verification screen whose only content is a non-cancelable dialog. The user enters a phone
 * number and requests an SMS code, which starts a 60-second countdown on the button. Then the user
 * submits the code, and it is checked against the stored user id and token. A Timer thread posts
 * ticks to a main-thread Handler that updates the button, and they share the SMSCODE_TIME counter.
 * A successful check, or the cancel button, dismisses the dialog and leaves the activity.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.App.Constant;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class YanZhenShouJi extends Activity {
	private Timer timer;
	private TimerTask timerTask;
	private Button cancel;
	private Button getCode;
	private EditText phone_et;
	private EditText yzm_et;
	/**
	 * Countdown value: it is decremented by the timer task and reset to 60 by the handler when it
	 * reaches 0.
	 */
	private int SMSCODE_TIME = 60;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yanzhenshouji);
		mQueue = Volley.newRequestQueue(this);
		checkPhone();
	}

	/**
	 * 弹出手机验证对话框
	 */
	private void checkPhone() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_sendmsg, null);
		int width = this.getResources().getDisplayMetrics().widthPixels;
		final Dialog dialog = new Dialog(this, R.style.add_dialog);
		Window dialogWindow = dialog.getWindow();
		if (dialog == null || !dialog.isShowing()) {
			dialog.show();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The dialog is 7/8 of the screen width; 1080 px gives 945. The window itself is half
			// transparent, and the activity behind it is dimmed by half.
			lp.width = width * 7 / 8;
			lp.alpha = 0.5f;
			lp.dimAmount = 0.5f;
			dialogWindow.setAttributes(lp);
			// Not cancelable, so back and outside touches do nothing; the cancel button is the
			// only way out.
			dialog.setCancelable(false);
			dialog.getWindow().setContentView(layout);
			layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onBackPressed();
				}
			});

			// Kept in fields because smsAuthCode, the handler, yzPhone and parseShouJiYanZheng use
			// them after this method returns.
			getCode = (Button) layout.findViewById(R.id.getCode);
			cancel = (Button) layout.findViewById(R.id.cancel);
			phone_et = (EditText) layout.findViewById(R.id.phone);
			yzm_et = (EditText) layout.findViewById(R.id.yanzhengma);
			getCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only emptiness is checked; the number's format is left to the server.
					if (TextUtils.isEmpty(phone_et.getText())) {
						Toast.makeText(YanZhenShouJi.this, "待验证的手机号不能为空", Toast.LENGTH_SHORT).show();
					} else {

						smsAuthCode();
					}

				}
			});

			layout.findViewById(R.id.yz).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					yzPhone(phone_et.getText().toString());
				}
			});

		}
	}

	/**
	 * 开始倒计时并获取验证码
	 */
	private void smsAuthCode() {
		// A new Timer is made each time, and any earlier task is cancelled first. Disabling the
		// button below stops a second countdown from starting while this one runs.
		timer = new Timer();
		if (timerTask != null)
			timerTask.cancel();

		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				// Post-decrement: the first tick, with no delay, sends 60, then 59 and so on, so 0
				// arrives about 60 s later.
				message.arg1 = SMSCODE_TIME--;
				timerHandler.sendMessage(message);

			}
		};
		timer.schedule(timerTask, 0, 1000);
		getCode.setClickable(false);
		getCode.setEnabled(false);
		// The SMS request goes out alongside the countdown; the countdown runs whatever the send
		// result is.
		sendMsg(phone_et.getText().toString());
	}

	// 更新倒计时按钮，倒计时结束后恢复可点击
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int currentTime = msg.arg1;
				// Positive values show the seconds left. At 0 the timer stops, the counter goes
				// back to 60 and the button is re-enabled as a resend button; negative values
				// change nothing.
				if (currentTime > 0) {
					getCode.setText(currentTime + "s后重试");
				} else if (currentTime == 0) {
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
			default:
				break;
			}
		}
	};

	protected void yzPhone(String phonenumber) {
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
		// Parameters go in the query string, each passed through Uri.encode, so a "+" in the
		// number is sent literally.
		String url = "https://www.shop-api.example/app/miaosha.php?action=checktel&yzm=" + Uri.encode(yzm_str)
				+ "&userid=" + Uri.encode(userid) + "&usertoken=" + Uri.encode(usertoken) + "&tel="
				+ Uri.encode(phonenumber);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log.i(response);

				JSONObject jsonObject = AndroidUtils.checkStatus(YanZhenShouJi.this, response);

				parseShouJiYanZheng(jsonObject);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		mQueue.add(stringRequest);

	}

	/**
	 * 手机号码验证结果
	 * 
	 * @param jsonObject
	 */
	protected void parseShouJiYanZheng(JSONObject jsonObject) {
		if (jsonObject != null) {
			Toast.makeText(YanZhenShouJi.this, "手机验证成功", Toast.LENGTH_SHORT).show();
			// Reuses the cancel handler, which dismisses the dialog and calls onBackPressed.
			cancel.performClick();
			onBackPressed();
		}
	}

	// 获取验证码
	private void sendMsg(final String string) {
		String url = "http://www.shop-api.example/app/check2.php";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log.i(response);
				JSONObject jsonObject = null;
				try {
					// The reply is parsed here rather than with checkStatus: a BOM is stripped
					// first, and a parse failure leaves the object null, which shows the
					// conversion-error toast.
					jsonObject = new JSONObject(DataTools.removeBOM(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (jsonObject != null) {

					String status = jsonObject.optString("status");
					String info = jsonObject.optString("info");
					// Status "1" shows the server's own info text; any other status shows a
					// generic failure.
					if (status.equals("1")) {
						Toast.makeText(YanZhenShouJi.this, info, Toast.LENGTH_SHORT).show();
					} else {

						Toast.makeText(YanZhenShouJi.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					}

				} else {

					Toast.makeText(YanZhenShouJi.this, "数据转换错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("tel", string);
				return params;
			}

		};
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so the handler no longer updates the button once the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

}
