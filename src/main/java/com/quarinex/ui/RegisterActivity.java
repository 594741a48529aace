/*
 * Registration screen with phone, code and password fields and two buttons, all routed through one
 * click handler. The code button posts the phone number to a code-sending endpoint. The register
 * button posts all three values and closes the screen on success. Both requests use one Volley
 * queue created in onCreate. A response counts as success only when AndroidUtils.checkStatus
 * returns a non-null JSONObject. Empty fields are rejected with a toast before any request is
 * sent.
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
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private RequestQueue mQueue;
	private EditText phone;// 手机号
	private EditText yanzhengma;// 验证码
	private EditText password;// 密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		AndroidUtils.initNav(this, "注册");
		// The queue must exist before a click can reach sendMsg or register, because both add
		// their requests to it.
		mQueue = Volley.newRequestQueue(this);
		initView();
	}

	private void initView() {
		phone = (EditText) findViewById(R.id.phone);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.getCode).setOnClickListener(this);
		findViewById(R.id.zhuce).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only getCode and zhuce are wired to this listener in initView; any other id falls
		// through to default.
		switch (v.getId()) {
		case R.id.getCode:
			// TextUtils.isEmpty treats null and zero-length text as empty. Input made only of
			// spaces still passes.
			if (!TextUtils.isEmpty(phone.getText())) {
				sendMsg(phone.getText().toString());
			} else {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.zhuce:
			// All three fields are checked here, so register() can read them without checking
			// again.
			if (!TextUtils.isEmpty(phone.getText()) && !TextUtils.isEmpty(yanzhengma.getText()) && !TextUtils.isEmpty(password.getText())) {
				register();
			} else {
				Toast.makeText(this, "相关信息不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void sendMsg(final String tel) {
		// tel is final so the anonymous getParams can capture it and send it as the form field
		// "tel".
		String url = "http://www.shop.example/app/check2.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// When checkStatus returns null, this listener shows nothing further.
				JSONObject jsonObject = AndroidUtils.checkStatus(RegisterActivity.this, response);
				if (jsonObject != null) {
					Toast.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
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
				params.put("tel", tel);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 注册
	 */
	private void register() {
		String url = "https://www.shop.example/app/zhuce.php";
		// The field values are copied into finals when the button is clicked. The form body
		// therefore holds those values even if the fields change before Volley builds it.
		final String tel = phone.getText().toString();
		final String yzm = yanzhengma.getText().toString();
		final String pass = password.getText().toString();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONObject jsonObject = AndroidUtils.checkStatus(RegisterActivity.this, response);
				if (jsonObject != null) {
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					// The screen closes only after checkStatus confirms success. On any other
					// reply the typed values stay in place for another try.
					finish();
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
				params.put("tel", tel);
				params.put("yzm", yzm);
				params.put("password", pass);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
}
