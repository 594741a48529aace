/*
 * Login screen that posts the entered name and password to the server. On status "1" it stores the
 * returned user fields under the storage keys "username", "usertoken", "userid" and "userpic" and
 * sets "loginStatus". The Volley queue and loading dialog created in onCreate are used by login():
 * the dialog is shown before the request and dismissed in both the success and error callbacks.
 * Links also open the password-change and registration screens.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private Button register;
	private EditText username;
	private EditText password;
	private TextView login_forget_pwd_text;
	private Button loginBtn;
	private Dialog dialog2;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_laoyot);
		// Created once and reused for every login attempt.
		dialog2=Dialog_loading.customLoading(this);
		mQueue = Volley.newRequestQueue(this);
		initView();

	}
	
	private void initView() {
		ImageView leftBtn=(ImageView) findViewById(R.id.nav_left_img);
		leftBtn.setVisibility(View.VISIBLE);
		RelativeLayout leftLayo=(RelativeLayout) findViewById(R.id.nav_left_layout);
		leftLayo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		TextView navTitle=(TextView) findViewById(R.id.nav_main_title);
		navTitle.setText("登陆");
		register = (Button) findViewById(R.id.register);
		register.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);

		username = (EditText) findViewById(R.id.username);
		// Pre-fills the name saved by the last successful login; the hint is only set when nothing
		// was saved.
		username.setText(AndroidUtils.getStringByKey(this, "username"));
		if(TextUtils.isEmpty(username.getText().toString())){
			username.setHint("用户名/手机号");
		}
		password = (EditText) findViewById(R.id.password);

		login_forget_pwd_text = (TextView) findViewById(R.id.login_forget_pwd_text);
		login_forget_pwd_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_pwd_text:
			Intent intent = new Intent(this, XiuGaiMiMa.class);
			startActivity(intent);
			break;

		case R.id.loginBtn:
			login();
			break;
		case R.id.register:
			Intent intent1=new Intent(this,RegisterActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}

	private void login() {
		final String name=username.getText().toString();
		final String pass=password.getText().toString();

		String url  ="https://www.bargain-shop.example/app/denglu.php";

		// getText().toString() never returns null, so emptiness is the real test here. Both fields
		// must be filled before the request is sent.
		if(name!=null&&!name.equals("")&&pass!=null&&!pass.equals("")){
			dialog2.show();
			StringRequest stringRequest=new StringRequest(Method.POST,url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dialog2.dismiss();
					JSONObject jsonObject=null;
					try {
						jsonObject = new JSONObject(DataTools.removeBOM(response));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jsonObject!=null){
						// Read as a string, so a numeric 1 in the JSON also matches, because
						// optString converts it to "1".
						String status=jsonObject.optString("status");
						String info=jsonObject.optString("msg");
						if(status.equals("1")){
							Toast.makeText(LoginActivity.this, info, Toast.LENGTH_SHORT).show();
							// The screen is asked to close first; SaveInfo still runs afterwards
							// in the same callback.
							onBackPressed();
							SaveInfo(jsonObject);
						}else {
							AndroidUtils.Toast(LoginActivity.this, info);
						}
					}else {
						Toast.makeText(LoginActivity.this, "数据转换失败", Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error only the loading dialog is dismissed, and no message is
					// shown.
					dialog2.dismiss();
				}

			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params=new HashMap<String, String>();
					params.put("tel",name);
					params.put("password", pass);

					return  params;
				}
			};
			mQueue.add(stringRequest);
		}else {
			Toast.makeText(this, "相关信息不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Copies four strings from the reply's "results" object into storage and marks the user as
	 * logged in. A field missing from "results" is saved as "", because optString returns "".
	 */
	protected void SaveInfo(JSONObject jsonObject) {
		AndroidUtils.saveStringByKey(this, "username", jsonObject.optJSONObject("results").optString("username"));
		AndroidUtils.saveStringByKey(this, "usertoken", jsonObject.optJSONObject("results").optString("usertoken"));
		AndroidUtils.saveStringByKey(this, "userid", jsonObject.optJSONObject("results").optString("userid"));
		AndroidUtils.saveStringByKey(this, "userpic", jsonObject.optJSONObject("results").optString("userpic"));
		AndroidUtils.saveBooleanByKey(this, "loginStatus", true);
		
	}
}
