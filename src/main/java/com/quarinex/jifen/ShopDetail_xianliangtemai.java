/*
 * Shows a product page in a WebView and uses the page and its server to run a one-item purchase
 * flow. The page's script hands a chosen attribute into the beizhu field through the JavaScript
 * bridge. The miaosha button posts an "orderbefore" request and shows the result. The purchase
 * dialog lets the user apply either a voucher or points, which the checkboxes keep mutually
 * exclusive, and updates the total as the user chooses. Confirming posts "addorder" with id,
 * beizhu, jifen and yhqid, then hands the server's price, results and title to the inherited
 * Pay().
 */
package com.quarinex.jifen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.quarinex.Adapter.YouHuiQuanAdapter;
import com.quarinex.App.Constant;
import com.quarinex.Bean.YouHuiQuanModel;
import com.quarinex.R;
import com.quarinex.Utils.AlertDialog;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.log;
import com.quarinex.jifen.dialog.DialogMsg;
import com.quarinex.ui.GouWuChe;
import com.quarinex.ui.LoginActivity;

import dalveria.CustomView.Listview_ShowAll;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.StringRequestUTF_8;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * price, result, title and Pay() are not declared here and come from PayDemoActivity;
 * parseDataforPay fills the three fields just before calling Pay().
 */
public class ShopDetail_xianliangtemai extends PayDemoActivity implements OnClickListener{

	private WebView webview;
	private Button share,miaosha;
	/**
	 * beizhu is written only by the JavaScript bridge, jifen only by the points watcher, and yhqid
	 * only by the voucher list and the two checkboxes; commitOrder sends their values as they
	 * stand.
	 */
	private String id="",beizhu="",jifen="",yhqid="";
	/**
	 * onCreate appends the product id to this base address once, so the field holds the full page
	 * address for the rest of the activity's life.
	 */
	private String url = "http://www.shop.example/app/qianggou.php?action=shop&type=content&id=";
	private RequestQueue mQueue;
	/**
	 * Set by the voucher and points checkboxes; the list click and the points watcher read them to
	 * decide whether a selection or an entry changes the total.
	 */
	private boolean isusedaijinquan=false;
	private boolean isusejifenquan=false;
	/**
	 * Replaced by a fresh instance whenever the voucher checkbox is cleared, which drops the
	 * highlighted row.
	 */
	YouHuiQuanAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopdetai2l);
		AndroidUtils.initNav(this, "商品详情");
		// May be null when the extra is missing; TextUtils.isEmpty below treats null and "" alike,
		// so nothing loads then.
		id=getIntent().getStringExtra("id");
		webview=(WebView)findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach getAttrValue through the global name myObj; JavaScript must be
		// enabled on the line before for the bridge to be callable.
		webview.addJavascriptInterface(new JavaScriptObject(this), "myObj");
		// Loads every link the page follows into this same WebView instead of handing it to
		// another app.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		share=(Button)findViewById(R.id.share);
		share.setOnClickListener(this);
		miaosha=(Button)findViewById(R.id.miaosha);
		miaosha.setOnClickListener(this);
		
		mQueue = Volley.newRequestQueue(this);
		if(!TextUtils.isEmpty(id)){
			// Because += changes the field itself, a second run would append the id twice;
			// onCreate runs once per instance.
			url+=id;
			webview.loadUrl(url);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			share();
			break;
		case R.id.miaosha:
			addToGouWuChe();
			break;
		default:
			break;
		}
	}
	/**
	 * Posts action=orderbefore for the current product, with any attribute the page has reported
	 * in beizhu and the stored login pair.
	 */
	private void addToGouWuChe() {
		String url ="https://www.shop.example/app/qianggou.php";
		StringRequestUTF_8 requestUTF_8 = new StringRequestUTF_8(Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				log.i(response+"sssssssss");
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(DataTools.removeBOM(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject != null){
					log.i("去解析");
					// jsonObject is typed JSONObject, so overload resolution picks
					// parseData(JSONObject), the cart-result handler below, not parseData(String).
					parseData(jsonObject);
					
				}else{
					log.i("去解析2");
					Toast.makeText(ShopDetail_xianliangtemai.this, "数据格式错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}){
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "orderbefore");
			params.put("id", id);
			params.put("beizhu", beizhu);
			params.put("userid", AndroidUtils.getStringByKey(ShopDetail_xianliangtemai.this, Constant.userid));
			params.put("usertoken", AndroidUtils.getStringByKey(ShopDetail_xianliangtemai.this, Constant.usertoken));
			return params;
		}};
		mQueue.add(requestUTF_8);
	}
	/**
	 * 分享
	 */
	private void share() {
		// ShareSDK must be initialised before OnekeyShare builds its platform list; show() then
		// opens the share menu.
		ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setTitle("惠购");
			oks.setTitleUrl("http://www.shop.example/wx/zhuanti/index.php");
			oks.setText("惠购网每日送福利，一元秒杀大牌，抢到手软！");
			oks.setUrl("http://www.shop.example/wx/zhuanti/index.php");
			oks.setComment("惠购网");
			oks.setSite(getString(R.string.app_name));
			Wechat.ShareParams sp = new Wechat.ShareParams();//设置分享内容
			sp.title = "惠购";
			sp.text = "惠购网每日送福利，一元秒杀大牌，抢到手软！";
			sp.shareType = 4;
			sp.url = "http://t.cn/zT7cZAo";
			sp.imageUrl = "http://www.shop.example/app/skin/share.png";

			oks.setSiteUrl("http://www.shop.example/wx/zhuanti/index.php");
			// Runs per chosen platform and sets the same image on whatever parameters that
			// platform prepares.
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback(){
				@Override
				public void onShare(Platform platform,
						cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
					paramsToShare.setImageUrl("http://www.shop.example/app/skin/share.png");
				}

			});
			oks.show(this);
	}
	 /**
	  * Copies the stream into toFile in 1024-byte chunks, creating the file first if it is
	  * missing; read errors are only printed, so a partial file can remain.
	  */
	 private void saveStreamToFile(InputStream abpath, String toFile) {

		        try {

		            File file = new File(toFile);
		            if (!file.exists()) {
		                file.createNewFile();
		            }
		            OutputStream os = new FileOutputStream(toFile);

		            byte[] buffer = new byte[1024];
		            int readedLength = -1;
		            while ((readedLength = abpath.read(buffer)) != -1) {
		                os.write(buffer, 0, readedLength);
		            }

		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
	 /**
	  * Bridge object exposed to the page; it writes into the enclosing activity's beizhu field.
	  */
	 class JavaScriptObject {
			Context mContxt;
			public JavaScriptObject(Context mContxt) {
				this.mContxt = mContxt;
			}
			 @JavascriptInterface
			 public  void getAttrValue(String name){
						beizhu=name;
						log.i("beizhu="+beizhu);
	            }
		}
	 /**
	  * Reads the numeric status: 0 opens login, 1 builds the purchase dialog, 2 and 3 toast fixed
	  * messages, 4 asks the user to set a default address, and other values do nothing.
	  */
	 protected void parseData(String response){
			Log.i("test",response);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(DataTools.removeBOM(response));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonObject!=null){
				// optInt returns 0 when status is absent or not numeric, so such replies also send
				// the user to the login screen.
				int status=jsonObject.optInt("status");
				String msg=jsonObject.optString("msg");
			log.i("status="+status+"msg="+msg);
				switch (status) {//请求回来的数据status=1是成功，status=0是登录，其他是错误提示
				case 0:
					Intent intent = new Intent(ShopDetail_xianliangtemai.this,LoginActivity.class); 
					 startActivity(intent);
					break;
				case 1://成功后弹出秒杀对话框
					showMiaoShaDialog(jsonObject);
					break;
				case 2:
					Toast.makeText(this, "商品不存在", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(this, "库存不足", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					// The positive button opens AddAddress; the dialog closes without any further
					// request.
					new AlertDialog(this).builder().setTitle("立即抢购")
					.setMsg("未填写默认收货地址,请去个人中心设置默认地址")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShopDetail_xianliangtemai.this,AddAddress.class);
							startActivity(intent);
						}
					}).show();
					break;
				default:
					break;
				}
			}
	 }
	 /**
	  * Builds the purchase dialog from the reply: product, price jiage, total points zjifen and
	  * the points price base jfprice, with the voucher list from "results". Missing numbers
	  * default to 0.
	  */
	 private void showMiaoShaDialog(JSONObject jsonObject) {
			String title = jsonObject.optString("title");
			String titlepic = jsonObject.optString("titlepic");
			float jiage = (float) jsonObject.optDouble("jiage", 0);
			String num = jsonObject.optString("num");
			String duihuan = jsonObject.optString("duihuan");
			float zjifen =  (float) jsonObject.optDouble("zjifen", 0);
			String jfbl = jsonObject.optString("jfbl");
			float jfprice =  (float) jsonObject.optDouble("jfprice", 0);
			
			String name = jsonObject.optString("name");
			String tel = jsonObject.optString("tel");
			String dizhi = jsonObject.optString("dizhi");
			String msg = jsonObject.optString("msg");
			//优惠券
			
			String jsonarray = jsonObject.optString("results");
			// The list may be null or empty, as the check further down allows; the item click
			// reads from it by position.
			final List<YouHuiQuanModel> list = JSON.parseArray(jsonarray, YouHuiQuanModel.class);
			final LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.fangjingdong, null);
			final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.shiyongyouhuiquan);
			final CheckBox shiyongjifen = (CheckBox) layout.findViewById(R.id.shiyongjifen);
			RelativeLayout usejifen = (RelativeLayout)layout.findViewById(R.id.usejifen);
			final RelativeLayout isjifen = (RelativeLayout)layout.findViewById(R.id.isjifen);
			// Tapping the points row shows or hides the input area and ticks or clears the points
			// checkbox to match.
			usejifen.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isjifen.getVisibility() == View.GONE){
						isjifen.setVisibility(View.VISIBLE);
						shiyongjifen.setChecked(true);
					}else{
						isjifen.setVisibility(View.GONE);
						shiyongjifen.setChecked(false);
					}
				}
			});
			 ImageView imageview = (ImageView)layout.findViewById(R.id.imageview);
			 TextView title_tv = (TextView)layout.findViewById(R.id.title);
			 TextView price_tv = (TextView)layout.findViewById(R.id.price);
			 TextView address_tv = (TextView)layout.findViewById(R.id.address);
			 TextView zuiduojifen_tv = (TextView)layout.findViewById(R.id.zuiduojifen);
			 TextView ishasdaijinquan_tv = (TextView)layout.findViewById(R.id.ishasdaijinquan);
			 TextView zuiduojifen2_tv = (TextView)layout.findViewById(R.id.zuiduojifen2);
			 TextView total = (TextView)layout.findViewById(R.id.total);
			 final TextView shuxing = (TextView)layout.findViewById(R.id.shuxing);
			 final EditText jifenet = (EditText)layout.findViewById(R.id.jifenet);
			 final Listview_ShowAll listview =  (Listview_ShowAll)layout.findViewById(R.id.listview);
			 final TextView zongjiage_tv = (TextView)layout.findViewById(R.id.zongjiage);
			 final TextView type_tv = (TextView)layout.findViewById(R.id.type);
			 final TextView jian_tv = (TextView)layout.findViewById(R.id.jian);
			 adapter = new YouHuiQuanAdapter(this, list);
				listview.setAdapter(adapter);
				// Ticking points clears the voucher checkbox, whose listener then resets the
				// voucher total and list; clearing points wipes the entry, jifen and the shown
				// deduction.
				shiyongjifen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							checkBox.setChecked(false);
							isusejifenquan = true;
							yhqid="";
						}else{
							isusejifenquan = false;
							jifenet.setText("");
							jifen="";
							zongjiage_tv.setText("¥"+jiage);
							type_tv.setText("");
							jian_tv.setText("");
						}
					}
				});
			// Mirror of the points listener: ticking a voucher clears points, which runs the
			// points reset above before isusedaijinquan is set.
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						shiyongjifen.setChecked(false);
						isusedaijinquan = true;
						
					}else{
						isusedaijinquan=false;
						zongjiage_tv.setText("¥"+jiage);
						type_tv.setText("");
						jian_tv.setText("");
						yhqid="";
						// A new adapter is the way the code drops the selected row after the
						// voucher is turned off.
						adapter = new YouHuiQuanAdapter(ShopDetail_xianliangtemai.this, list);
						listview.setAdapter(adapter);
					}
				}
			});
			if(list!=null&&list.size()!=0){
				ishasdaijinquan_tv.setText("有代金券可用");
			}else{
				ishasdaijinquan_tv.setText("暂无代金券可用");
			}
			 RelativeLayout usedaijinquan = (RelativeLayout)layout.findViewById(R.id.usedaijinquan);
			 usedaijinquan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listview.getVisibility() == View.GONE){
						listview.setVisibility(View.VISIBLE);
						checkBox.setChecked(true);
						}else{
							listview.setVisibility(View.GONE);
							checkBox.setChecked(false);
						}
					
				}
			});
			 // Marks the row and, only while vouchers are on, records its id and subtracts its
			 // value; e.g. jiage 100 with a 20 voucher shows "¥80.0" and "-¥20.0".
			 listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					adapter.setSelectPosition(position);
					YouHuiQuanModel model = list.get(position);
					float jian = model.getJiage();
					if(isusedaijinquan){
						yhqid = model.getId();
						zongjiage_tv.setText("¥"+(jiage-jian));
						type_tv.setText("代金券");
						jian_tv.setText("-¥"+jian);
					}else{
						yhqid="";
						type_tv.setText("");
						jian_tv.setText("");
					}
					adapter.notifyDataSetChanged();
				}
			});
			 // Recomputes the total on each edit while points are on; the setText calls inside
			 // re-enter this method with the new text.
			 jifenet.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(isusejifenquan){
					if(!TextUtils.isEmpty(jifenet.getText())){
					float text;
				try {
					text = Float.parseFloat(jifenet.getText().toString());
				} catch (NumberFormatException e) {
					// Text that is not a number leaves the previous total and jifen unchanged.
					return;
				}
					// Equal counts as too many: with zjifen 500, entering 500 is rejected and the
					// box cleared, and re-entry with empty text resets the shown total.
					if(text>=zjifen){
						Toast.makeText(ShopDetail_xianliangtemai.this, "所使用的积分不能超过你的积分总数", Toast.LENGTH_SHORT).show();
						jifenet.setText("");
					}else if(text> (jiage/jfprice)*100){//抵扣的钱比商品价格还大了
						Toast.makeText(ShopDetail_xianliangtemai.this, "所使用的积分不能超过本次积分上限", Toast.LENGTH_SHORT).show();
						// Writing the cap back re-enters this method with text equal to the cap,
						// which falls to the else branch and shows the matching deduction.
						jifenet.setText(""+(jiage/jfprice)*100);
						jifen = ""+(jiage/jfprice)*100;
					}else{
						// 100 points count as one currency unit: 80 points give a deduction of
						// 0.8, so a jiage of 50 shows "¥49.2".
						float jian = text/100;
						jifen = ""+text;
						zongjiage_tv.setText("¥"+(jiage-jian));
						type_tv.setText("积分");
						jian_tv.setText("-¥"+jian);
					}
					}else{
						zongjiage_tv.setText("¥"+jiage);
						type_tv.setText("");
						jian_tv.setText("");
					}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			 layout.findViewById(R.id.queding).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The shown total, including its "¥" sign, goes into price; parseDataforPay
					// replaces it with the server's jiage when the reply parses.
					price=zongjiage_tv.getText().toString();
					log.i("id="+id+"beizhu="+beizhu+jifen);
					if(!TextUtils.isEmpty(id)){
					// commitOrder reads its values from the fields, so yhqid and the latest jifen
					// are sent even though only three values are passed.
					commitOrder(id,beizhu,jifen);
					}else{
						log.i("有属性为空");
					}
				}
			});
			 Glide.with(this).load(titlepic).placeholder(R.drawable.img_download_fail).into (imageview);
			 title_tv.setText("商品名称:"+title);
			 price_tv.setText("¥"+jiage);
			 total.setText("¥"+jiage);
			 address_tv.setText(name+"\t"+dizhi+"\t"+tel);
			 zuiduojifen_tv.setText("(本次最多可用"+(jiage/jfprice)*100+"积分)");
			 zuiduojifen2_tv.setText("总积分:"+zjifen+" (可用"+(jiage/jfprice)*100+"积分)");
			 zongjiage_tv.setText("¥"+jiage);
			 if(!TextUtils.isEmpty(beizhu)){
				 shuxing.setText(beizhu);
			 }
				DialogMsg.showMiaoSha(this, layout);
		}
	    /**
	     * 提交订单
	     * @param orderId
	     * @param remark
	     * @param points
	     */
		protected void commitOrder(final String orderId, final String remark, final String points) {
			// The login pair is read once when the order is submitted; the request body is built
			// from the activity fields when Volley sends it.
			final String userid = AndroidUtils.getStringByKey(this, Constant.userid);
			final String usertoken = AndroidUtils.getStringByKey(this, Constant.usertoken);
			String url ="https://www.shop.example/app/qianggou.php";
			StringRequestUTF_8 stringRequest = new StringRequestUTF_8(
					Method.POST, url, new Listener<String>() {
						
						

						@Override
						public void onResponse(String response) {//返回数据
							log.i(response);
							// AndroidUtils.checkStatus turns the raw reply into JSON, and
							// parseDataforPay also accepts null from it.
							JSONObject json = AndroidUtils.checkStatus(ShopDetail_xianliangtemai.this,response);
							parseDataforPay(json);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							log.i(arg0.toString());
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// num is always "1": this flow buys exactly one item; an empty jifen or yhqid
					// means no points or voucher.
					Map<String, String> params = new HashMap<String,String>();
					params.put("action", "addorder");
					params.put("id", id);
					params.put("beizhu", beizhu);
					params.put("num", "1");
					params.put("jifen",jifen);
					params.put("yhqid", yhqid);
					params.put("userid", userid);
					params.put("usertoken", usertoken);
					log.i(params.toString());
					return params;
				}
			};
			log.i(url);
			mQueue.add(stringRequest);
		}
		/**
		 * 解析支付数据
		 * @param jsonObject
		 */
		protected void parseDataforPay(JSONObject jsonObject) {
			// price, result and title are overwritten whenever the JSON is present, but Pay() runs
			// only when msg is exactly "成功".
			if(jsonObject != null){
				log.i(jsonObject.toString());
				price =  jsonObject.optString("jiage");
				result = jsonObject.optString("results");
				title = jsonObject.optString("title");
				if(jsonObject.optString("msg").equals("成功")){
				log.i("title="+title+"result="+result+"price="+price);
				Pay();
				}
			}else{
				log.i("json数据为空");
			}
		}
	 /**
	     * 解析加入的返回数据
	     */
	    protected void parseData(JSONObject jsonObject) {
			if(jsonObject != null){
				// Compared as strings here, so a missing status reads as "" and falls to the final
				// else branch.
				String status =  jsonObject.optString("status");
				String msg = jsonObject.optString("msg");
				if(status.equals("1")){//当status为1时是成功
					new AlertDialog(this).builder().setTitle("温馨提示").setMsg(msg)
					.setPositiveButton("去结算", new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShopDetail_xianliangtemai.this,GouWuChe.class);
							// SINGLE_TOP reuses the cart screen if it is already at the top of the
							// task instead of stacking another copy.
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					}).setNegativeButton("继续逛逛", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}else if(status.equals("2")||status.equals("3")){//商品不存在或库存不足
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}else{//status没有值或者其他返回
					// Any status other than 1, 2 or 3, including none, is treated as a need to
					// sign in.
					Intent intent = new Intent(ShopDetail_xianliangtemai.this,LoginActivity.class); 
					 startActivity(intent);
				}
		}
}
}
