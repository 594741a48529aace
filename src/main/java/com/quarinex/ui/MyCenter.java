/*
 * Shows the personal center screen, where each row opens another screen. Most rows open only when
 * the stored boolean loginStatus is true, and open LoginActivity otherwise; the coupon row instead
 * checks that a stored user id is non-empty. onResume rebuilds the header from the stored user id,
 * name and picture each time the screen comes back, so a finished login shows at once. Logging out
 * through the action sheet clears loginStatus, the user id and the token, and resets the header in
 * place. getScroll builds a POST request carrying a user id and token.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.quarinex.App.Constant;
import com.quarinex.R;
import com.quarinex.Utils.ActionSheetDialog;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.log;
import com.quarinex.jifen.DingDanGuanLi;
import com.quarinex.jifen.Jifen;
import com.quarinex.jifen.ShouHuoDiZhi;
import com.quarinex.jifen.YouHuiQuan;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roundImg.RoundedImageView;

public class MyCenter extends Activity implements View.OnClickListener {
    private RelativeLayout user_account_layout2;
    private RelativeLayout user_account_layout3;
    private RelativeLayout user_account_layout4;//订单管理
    private RelativeLayout user_account_layout5;//优惠券
    private RelativeLayout user_account_layout6;
    private RelativeLayout user_account_layout7;//退出
    private RoundedImageView user_iamge;

    private RelativeLayout user_account_layout;//积分

    private Button exit;
    private  TextView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter);
        initNav();
    }

    private void initNav() {
        AndroidUtils.initNav(this, "个人中心");
        // The name text and the avatar both lead to LoginActivity. onResume disables them once a
        // user id is stored, and a disabled view takes no clicks, so these taps work only while
        // logged out.
        logo = (TextView) findViewById(R.id.logo);
        logo.setOnClickListener(this);
        user_iamge = (RoundedImageView) findViewById(R.id.user_image);
        user_iamge.setOnClickListener(this);
        user_account_layout3 = (RelativeLayout) findViewById(R.id.user_account_layout3);
        user_account_layout3.setOnClickListener(this);
        user_account_layout = (RelativeLayout) findViewById(R.id.user_account_layout);
        user_account_layout.setOnClickListener(this);
        user_account_layout4 = (RelativeLayout) findViewById(R.id.user_account_layout4);
        user_account_layout4.setOnClickListener(this);
        user_account_layout2 = (RelativeLayout) findViewById(R.id.user_account_layout2);
        user_account_layout2.setOnClickListener(this);
        user_account_layout5 = (RelativeLayout) findViewById(R.id.user_account_layout5);
        user_account_layout5.setOnClickListener(this);
        user_account_layout6 = (RelativeLayout) findViewById(R.id.user_account_layout6);
        user_account_layout6.setOnClickListener(this);
        user_account_layout7 = (RelativeLayout) findViewById(R.id.user_account_layout7);
        user_account_layout7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right_layout:
                Intent intent = new Intent(MyCenter.this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.user_image:
                Intent intent1 = new Intent(MyCenter.this, LoginActivity.class);
                startActivity(intent1);
                break;
            case R.id.logo:
                Intent logo = new Intent(MyCenter.this, LoginActivity.class);
                startActivity(logo);
                break;
            case R.id.user_account_layout:
                // Login is judged by the stored loginStatus flag here and for the orders, address
                // and favorites rows; the logout sheet clears it together with the user id.
                if (AndroidUtils.getBooleanByKey(MyCenter.this, "loginStatus")) {
                    Intent points = new Intent(MyCenter.this, Jifen.class);
                    startActivity(points);
                } else {
                    Intent jf = new Intent(MyCenter.this, LoginActivity.class);
                    startActivity(jf);
                }
                break;
            case R.id.user_account_layout4:
                if (AndroidUtils.getBooleanByKey(MyCenter.this, "loginStatus")) {
                    Intent ordermanger = new Intent(MyCenter.this, DingDanGuanLi.class);
                    startActivity(ordermanger);
                } else {
                    Intent jf = new Intent(MyCenter.this, LoginActivity.class);
                    startActivity(jf);
                }
                break;
            case R.id.user_account_layout5:
                // The coupon row tests the stored user id and shows a toast instead of opening
                // LoginActivity; an empty string means logged out, which is what the logout sheet
                // writes.
                String str = AndroidUtils.getStringByKey(MyCenter.this,Constant.userid);
                if (str.equals("")){
                    Toast.makeText(MyCenter.this,"请先登录",Toast.LENGTH_SHORT).show();
                }else {
                    Intent you = new Intent(MyCenter.this, YouHuiQuan.class);
                    startActivity(you);
                }
                break;
            case R.id.user_account_layout3:
                if (AndroidUtils.getBooleanByKey(MyCenter.this, "loginStatus")) {
                    openShouHuoDiZhi();
                } else {
                    Intent jf = new Intent(MyCenter.this, LoginActivity.class);
                    startActivity(jf);
                }
                break;
            case R.id.user_account_layout2:
                if (AndroidUtils.getBooleanByKey(MyCenter.this, "loginStatus")) {
                    Intent collect = new Intent(MyCenter.this, MyCollect.class);
                    startActivity(collect);
                } else {
                    Intent jf = new Intent(MyCenter.this, LoginActivity.class);
                    startActivity(jf);
                }
                break;
            case R.id.user_account_layout6:
                // Settings opens without any login check.
                Intent set = new Intent(MyCenter.this, SettingAct.class);
                startActivity(set);
                break;
            case R.id.user_account_layout7:
                showAlertDialog();
                break;
            default:
                break;
        }
    }

    private void showAlertDialog() {
        // setCancelable(false) and setCanceledOnTouchOutside(false) keep the back key and outside
        // taps from dismissing the sheet; its only added item is the red confirm entry.
        new ActionSheetDialog(this).builder().setTitle("退出将清除您的账号信息").setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem
                ("确定", ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Clears the same keys that the rows check and onResume reads, so
                                // the screen behaves as logged out without being reopened. The
                                // header is reset by hand because onResume does not run here.
                                AndroidUtils.saveBooleanByKey(MyCenter.this, "loginStatus", false);
                                AndroidUtils.saveStringByKey(MyCenter.this, Constant.userid, "");
                                AndroidUtils.saveStringByKey(MyCenter.this, Constant.usertoken, "");
                                logo.setText("登陆/注册");
                                logo.setEnabled(true);
                                user_iamge.setEnabled(true);
                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.my_person, user_iamge);
                            }
                        }).show();
    }

    private void openShouHuoDiZhi() {
        Intent intent = new Intent(MyCenter.this, ShouHuoDiZhi.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, such as after LoginActivity closes, so the
        // header always follows the stored user id.
        String userid = AndroidUtils.getStringByKey(MyCenter.this, Constant.userid);
        if (!userid.equals("")) {
            logo.setText(AndroidUtils.getStringByKey(MyCenter.this, "username"));
            logo.setEnabled(false);
            user_iamge.setEnabled(false);
            // Loads the stored picture URL with Glide, showing img_download_fail until it arrives.
            Glide.with(MyCenter.this).load(AndroidUtils.getStringByKey(MyCenter.this, Constant.userpic)).placeholder(R.drawable.img_download_fail).into(user_iamge);
            log.i(AndroidUtils.getStringByKey(MyCenter.this,Constant.userpic));
        } else {
            // Logged out: restores the prompt text and re-enables the name and avatar so they open
            // LoginActivity; the avatar picture itself is not reset on this path.
            logo.setText("登陆/注册");
            logo.setEnabled(true);
            user_iamge.setEnabled(true);
        }

    }
    /**
     * Builds a POST request carrying the user id and token. A body that is not valid JSON after
     * the BOM is stripped is reported with a toast, and network errors are ignored.
     */
    private void getScroll(final String userid, final String usertoken){
        String url = "https://www.bargain.example/app/jifen.php";
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(DataTools.removeBOM(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null){
                    Toast.makeText(MyCenter.this,"数据解析失败",Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,listener,errorListener){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String,String>();
                map.put("userid",userid);
                map.put("usertoken",usertoken);
                return map;
            }
        };
    }
}
