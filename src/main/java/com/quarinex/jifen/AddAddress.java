/*
 * Collects a delivery address form and posts it to the server, optionally guarded by an SMS
 * verification code. onCreate builds the request queue and binds the views, and the "ishasAddress"
 * value from the launching bundle decides whether the code row is shown and whether "yzm" is sent.
 * Tapping the code button checks the phone number, starts a one-second countdown that a Timer
 * feeds into a main-thread Handler, and posts the number. Tapping save runs checkAllFilled and
 * then add, and a non-null checked response closes the screen.
 */
package com.quarinex.jifen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class AddAddress extends Activity implements View.OnClickListener {

	/**
	 * Form inputs; yanzhengmas holds the SMS code and sits inside the yzm_li row.
	 */
	private EditText name, phone, code, diqu, dizhi, yanzhengmas;
	private RequestQueue mQueue;
	private Button getCode;
	/**
	 * Empty until findViewById reads the launching bundle. Only the value "1" turns on the code
	 * row and the yzm parameter, so with no "bundle" extra it stays empty and yzm_li keeps its
	 * layout visibility.
	 */
	private String ishasAddress="";
	private LinearLayout yzm_li;
	//倒计时相关
	private  int SMSCODE_TIME=60;
	/**
	 * A new Timer is created for each code request. Its task counts SMSCODE_TIME down once a
	 * second, and timerHandler cancels it when the count reaches zero.
	 */
	private Timer timer;
	private TimerTask timerTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaddress);
		AndroidUtils.initNav(this, "编辑地址");
		mQueue = Volley.newRequestQueue(this);
		findViewById();
	}

	private void findViewById() {
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		diqu = (EditText) findViewById(R.id.diqu);
		dizhi = (EditText) findViewById(R.id.dizhi);
		getCode = (Button) findViewById(R.id.getCode);
		getCode.setOnClickListener(this);
		yanzhengmas=(EditText) findViewById(R.id.yanzhengma);
		yzm_li=(LinearLayout) findViewById(R.id.yzm_li);
	
		TextView rightTv = (TextView) findViewById(R.id.nav_right_title);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("保存");
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.nav_right_layout);
		layout.setOnClickListener(this);
		
		if(getIntent().hasExtra("bundle")){
			ishasAddress=getIntent().getBundleExtra("bundle").getString("ishasAddress", "0");
			if(ishasAddress.equals("1")){
				yzm_li.setVisibility(View.VISIBLE);
			}else {
				yzm_li.setVisibility(View.GONE);
			}
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCode:
			if (!TextUtils.isEmpty(phone.getText().toString())) {
				// Exactly 11 characters are required; the content itself is not checked for
				// digits.
				if (phone.getText().toString().length() == 11) {
					smsAuthCode();// 获取验证码
					}else {
						Toast.makeText(AddAddress.this,"请输入11位手机号",Toast.LENGTH_SHORT).show();
					}
			} else {
				Toast.makeText(AddAddress.this,"请输入手机号",Toast.LENGTH_SHORT).show();
		}
			break;
		case R.id.nav_right_layout:
			log.i("ssssss");
			// checkAllFilled shows its own toast for the first empty field, so a false result
			// needs no further message here.
			if (checkAllFilled())
			{
				log.i("ffffff");
				add();// 点击保存地址
			}
			
			break;

		default:
			break;
		}

	}
	
	//获取验证码
		private void smsAuthCode() {
			timer=new Timer();
			// Any earlier task is cancelled before a new one is scheduled. The button is disabled
			// below, so a second request normally comes only after the handler has reset the
			// count.
			if(timerTask!=null){
				timerTask.cancel();
			}
			timerTask=new TimerTask() {
				@Override
				public void run() {
					Message msg=new Message();
					msg.what=1;
					// The post-decrement sends the value before counting down. Ticks carry 60, 59,
					// … 1 and then 0; the zero is the 61st tick, about 60 seconds after the first,
					// and the handler resets the button on it.
					msg.arg1=SMSCODE_TIME--;
					timerHandler.sendMessage(msg);
				}
			};
			// A delay of 0 paints the first countdown label at once, then every 1000 ms.
			timer.schedule(timerTask, 0, 1000);
			getCode.setClickable(false);
			getCode.setEnabled(false);
			sendMsg(phone.getText().toString());
		}
	
	
	private void add() {

		String url = "https://www.shop.example/app/apps.php";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						log.i(response);
						JSONObject jsonObject = AndroidUtils.checkStatus(
								AddAddress.this, response);
						ParseData(jsonObject);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "adddizhi");
				map.put("name", name.getText().toString());
				map.put("tel", phone.getText().toString());
				// The two address fields are joined with no separator into one dizhi value.
				map.put("dizhi", diqu.getText().toString()
						+ dizhi.getText().toString());
				// userid and usertoken are read from the values stored under the Constant keys
				// when the request body is built.
				map.put("userid",
						AndroidUtils.getStringByKey(AddAddress.this,
								Constant.userid));
				map.put("usertoken",
						AndroidUtils.getStringByKey(AddAddress.this,
								Constant.usertoken));
			

			// yzm is sent only when the launching bundle set ishasAddress to "1", the same case in
			// which the code row was shown.
			if(ishasAddress.equals("1")){
				map.put("yzm", yanzhengmas.getText().toString());
			}
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	protected void ParseData(JSONObject jsonObject) {

		if (jsonObject != null) {
			// A non-null result from checkStatus counts as success and leaves the form. A null
			// result keeps the user on the form with the fields intact.
			onBackPressed();
		}
	}

	private boolean checkAllFilled() {

		boolean allFilled = false;
		
		 // Checks run in this order and stop at the first empty field. The code is required only
		 // while its row is visible.
		 if( (yzm_li.getVisibility()==View.VISIBLE)&&(TextUtils.isEmpty(yanzhengmas.getText()))){
			 Toast.makeText(AddAddress.this, "输入的验证码不能为空", Toast.LENGTH_SHORT).show();
			 
		 }else if(name.getText().toString().equals("")) {
			Toast.makeText(AddAddress.this, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (phone.getText().toString().equals("")) {
			Toast.makeText(AddAddress.this, "收货人电话不能为空", Toast.LENGTH_SHORT).show();
		} else if (code.getText().toString().equals("")) {
			Toast.makeText(AddAddress.this, "邮编不能为空", Toast.LENGTH_SHORT).show();
		} else if (diqu.getText().toString().equals("")) {
			Toast.makeText(AddAddress.this, "所在地区不能为空", Toast.LENGTH_SHORT).show();
		} else if (dizhi.getText().toString().equals("")) {
			Toast.makeText(AddAddress.this, "收货人详细地址不能为空", Toast.LENGTH_SHORT).show();
		} else {
			allFilled = true;

		}
		return allFilled;
	}
	//HTTP请求验证码
		private void sendMsg(final String phoneNumber) {

			String url = "http://www.shop.example/app/check.php";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
		
				public void onResponse(String response) {
					JSONObject jsonObject = null;
					try {
						// removeBOM strips a leading byte-order mark before parsing. A parse
						// failure leaves jsonObject null, which leads to the conversion-error
						// toast.
						jsonObject = new JSONObject(DataTools
								.removeBOM(response));

					} catch (JSONException e) {
						e.printStackTrace();

					}
					if (jsonObject != null) {

						// 如果成功，则status为1
						String status = jsonObject.optString("status");
						String info = jsonObject.optString("info");
						// Status "1" shows the server's own info text, and any other status shows
						// a fixed failure toast. The countdown keeps running in either case.
						if (status.equals("1")) {
							Toast.makeText(AddAddress.this, info,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									AddAddress.this,
									"获取验证码失败",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(AddAddress.this, "数据转换错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("tel", phoneNumber);
					return map;
				}
			};
			mQueue.add(stringRequest);
		}

		
		/**
		 * Created along with the activity on the main thread, so its messages run there and may
		 * update getCode, which the Timer thread cannot do.
		 */
		private Handler timerHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					int time = msg.arg1;
					if (time > 0) {
						getCode.setText(time + "s后重试");
					} else if (time == 0) {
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
				}
			};
		};
}
