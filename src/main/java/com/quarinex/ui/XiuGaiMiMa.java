/*
 * Lets a logged-in user change their password. initView reads the stored user id and token, looks
 * up the three password fields and wires the confirm button. onClick validates the fields and only
 * then calls done(), which posts the old password, the new one twice, and the id and token. A
 * successful reply clears every stored login value and closes the screen, so the app is left
 * logged out.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 改密码
 */
public class XiuGaiMiMa extends Activity implements View.OnClickListener {
	/**
	 * Read once in initView from stored preferences and sent with every change request; they stay
	 * null when no user id is stored.
	 */
	private String userid, usertoken;
	private RequestQueue mQueue;
	private EditText oldpassword;// 旧密码
	private EditText newpassword;// 新密码
	private EditText newpassword2;// 确认密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugaimima);
		AndroidUtils.initNav(this, "忘记密码");
		mQueue = Volley.newRequestQueue(this);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// With no stored user id it shows a toast and backs out, but the method keeps going, so
		// the field lookups below run in both cases.
		if (TextUtils.isEmpty(AndroidUtils.getStringByKey(this, Constant.userid))) {
			Toast.makeText(this, "你还没登录", Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			userid = AndroidUtils.getStringByKey(this, Constant.userid);
			usertoken = AndroidUtils.getStringByKey(this, Constant.usertoken);
		}

		oldpassword = (EditText) findViewById(R.id.oldpassword);

		AndroidUtils.setEditTextHintColor(oldpassword, "请输入旧密码", 12);

		newpassword = (EditText) findViewById(R.id.newpassword);
		AndroidUtils.setEditTextHintColor(newpassword, "请输入新密码", 12);
		newpassword2 = (EditText) findViewById(R.id.newpassword2);
		AndroidUtils.setEditTextHintColor(newpassword2, "请再次输入新密码", 12);
		findViewById(R.id.comfirbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Only the confirm button is registered with this listener, so every other id falls
		// through to default.
		switch (v.getId()) {
		case R.id.comfirbtn:
			// Fields are checked in order: old, new, then confirm. The first empty one stops the
			// flow with a toast, and both new-password checks share one message.
			if (!TextUtils.isEmpty(oldpassword.getText())) {
				if (!TextUtils.isEmpty(newpassword.getText())) {
					if (!TextUtils.isEmpty(newpassword2.getText())) {
						// The match ignores surrounding spaces, so "abc " equals "abc", while
						// getParams sends the untrimmed text.
						if (newpassword.getText().toString().trim().equals(newpassword2.getText().toString().trim())) {

							done();
						} else {

							Toast.makeText(this, "两次输入的新密码不一样", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 发送请求
	 */
	private void done() {
		// POST with action "userpwd"; the form fields come from getParams below.
		String url = "https://www.shop-api.example/app/userinfo.php";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// checkStatus yields a JSON object only when it judges the reply a success; a null
				// result does nothing here.
				JSONObject jsonObject = AndroidUtils.checkStatus(XiuGaiMiMa.this, response);
				if (jsonObject != null) {
					// 修改成功后清除登录信息
					Toast.makeText(XiuGaiMiMa.this, "修改密码成功", Toast.LENGTH_SHORT).show();
					// Blanks the id, token, name and picture and sets the login flag false, so
					// every reader of these keys sees a logged-out user.
					AndroidUtils.saveStringByKey(XiuGaiMiMa.this, Constant.userid, "");
					AndroidUtils.saveStringByKey(XiuGaiMiMa.this, Constant.usertoken, "");
					AndroidUtils.saveStringByKey(XiuGaiMiMa.this, Constant.username, "");
					AndroidUtils.saveStringByKey(XiuGaiMiMa.this, Constant.userpic, "");
					AndroidUtils.saveBooleanByKey(XiuGaiMiMa.this, Constant.loginStatus, false);
					onBackPressed();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only network or HTTP failures reach here; the typed fields are kept so the user
				// can retry.
				Toast.makeText(XiuGaiMiMa.this, "修改密码失败", Toast.LENGTH_SHORT).show();
			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "userpwd");
				params.put("oldpwd", oldpassword.getText().toString());
				params.put("newpwd", newpassword.getText().toString());
				params.put("checkpwd", newpassword2.getText().toString());
				params.put("userid", userid);
				params.put("usertoken", usertoken);
				return params;
			}

		};

		mQueue.add(stringRequest);
	}

}
