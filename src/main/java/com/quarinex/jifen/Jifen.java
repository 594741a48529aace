/*
 * Shows the points shop screen: a pull-to-refresh grid of redeemable items under a header holding
 * the sign-in label, the points balance and category shortcuts. onCreate wires the header and
 * grid, then BindView checks the network and calls initView2. initView2 posts the action to the
 * shop endpoint and refills the shared listHomeShop that the adapter displays. onResume reloads
 * the stored user id and token every time the screen returns, and when both exist getScore fetches
 * the balance into the header. sign posts the same credentials to the sign-in endpoint, and
 * pull-down refresh and the retry button both rerun the item request.
 */
package com.quarinex.jifen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.Adapter.JiFenDuiHuanAdapter;
import com.quarinex.App.Constant;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.jifen.model.JiFenDuiHuanModel;
import com.quarinex.ui.Jifen_Detail;
import com.quarinex.ui.LoginActivity;
import com.quarinex.ui.MyCenter;
import com.quarinex.ui.QianDaoJiLu;

import dalveria.CustomView.HeaderGridView;
import dalveria.CustomView.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class Jifen extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener{
    PullToRefreshView mPullToRefreshView;
    private Dialog dialog;
    private View view;
    private HeaderGridView gridview;
    private TextView fenlei,pingpairemai,nineAndnine,TopTwentyAct,logon,
    issigned;
    private ImageView tryagin;
    private LinearLayout nodata;
    private ScheduledExecutorService scheduledExecutorService;
    private RequestQueue mQueue;
    /**
     * Shop list endpoint shared by the first load, the retry button and pull-to-refresh.
     */
    private String homeShopURL = "http://www.points-shop.example/app/apps.php";
    private JiFenDuiHuanAdapter homeShopAdapter;
    private int page = 1;
    private String action = "duihuan";
    /**
     * One list instance is handed to the adapter and is always changed in place with clear and
     * addAll, so notifyDataSetChanged shows the new items; the grid item click also indexes into
     * it.
     */
    List<JiFenDuiHuanModel> listHomeShop= new ArrayList<JiFenDuiHuanModel>();
    /**
     * Filled in onResume from stored preferences; an empty userid is what the header clicks treat
     * as logged out. jifenScore stays null until a score reply arrives.
     */
    String userid,usertoken,jifenScore;
    String isqiandao;
    @SuppressLint("ClickableViewAccessibility")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_jifen);
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        mQueue = Volley.newRequestQueue(this);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        // Only the pull-down header refresh is used; loading more from the bottom is off, so the
        // grid always shows a single response.
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        dialog = Dialog_loading.customLoading(this);
        gridview = (HeaderGridView) findViewById(R.id.gridview);
        // The header is inflated without a parent and kept in the view field so BindView can later
        // find the category buttons inside it.
        view=LayoutInflater.from(this).inflate(R.layout.header_layout_jifen, null);
        issigned = (TextView) view.findViewById(R.id.issigned);
        logon = (TextView) view.findViewById(R.id.logon);
        logon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user opens the sign-in record screen with the last fetched score
				// under the extra "scrol"; otherwise the login screen opens.
				if(!TextUtils.isEmpty(userid))
				{
					Intent intent=new Intent(Jifen.this, QianDaoJiLu.class);
					intent.putExtra("scrol", jifenScore);
					startActivity(intent);
				}else
				{
					Intent intent=new Intent(Jifen.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
        // Only the exact stored value "1" shows the already-signed label; any other value shows
        // the sign-in prompt.
        isqiandao = AndroidUtils.getStringByKey(Jifen.this,"isqiandao");
        if(isqiandao.equals("1"))
        {
        	issigned.setText("今日已签到");
        }
        else
        {
        	issigned.setText("签到");
        }
        issigned.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(userid))
				{
					sign();
				}else
				{
					Toast.makeText(Jifen.this, "您还未登陆", Toast.LENGTH_SHORT).show();
				}
			}
		});
        gridview.addHeaderView(view);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
					// Grid positions 0 and 1 are treated as the header, so items are shifted by
					// two: position 5 opens listHomeShop entry 3, and taps on the header are
					// ignored.
					if(position>=2)
					{
					   final String shopid = listHomeShop.get(position-2).getId();
					   Intent intent=new Intent(Jifen.this, Jifen_Detail.class);
					   intent.putExtra("id", shopid);
					   startActivity(intent);
					}
			}
		});
        BindView();
    }
	/**
	 * Posts the stored id and token to the sign-in endpoint. Status 0 only shows the server
	 * message; 1 shows it and marks the label as signed; any other status marks it signed and
	 * disables the label so further taps do nothing. An unparsable reply or a network error leaves
	 * the label unchanged.
	 */
	private void sign() {
		if(TextUtils.isEmpty(userid)&&TextUtils.isEmpty(usertoken))
		{
			issigned.setText("今日签到");
		}
		else
			 {
			 String url = "https://www.points-shop.example/app/qiandao.php";
		     StringRequest stringRequest = new StringRequest(Request.Method.POST,
			            url, new Response.Listener<String>() {
			                @Override
			                public void onResponse(String response) {
			                	JSONObject jsonObject = null;
								try {
									// A parse failure leaves jsonObject null, so the reply is
									// ignored.
									jsonObject = new JSONObject(DataTools.removeBOM(response));
								} catch (JSONException e) {
									e.printStackTrace();
								}
			                	if(jsonObject!=null)
			                	{
			                		int status = jsonObject.optInt("status");
			                		String info = jsonObject.optString("msg");
			                		if(status==0)
			                		{
			                			 Toast.makeText(Jifen.this, info, Toast.LENGTH_SHORT).show();
			                		}else if(status == 1)
			                		{
			                			Toast.makeText(Jifen.this, info, Toast.LENGTH_SHORT).show();
			                			issigned.setText("今日已签到");
			                		}else
			                		{
			                			issigned.setText("今日已签到");
			                			issigned.setEnabled(false);
			                		}
			                	}
							}
			            }, new Response.ErrorListener() {
			                @Override
			                public void onErrorResponse(VolleyError volleyError) {
			                	
							}
			        }){
			            @Override
			            protected Map<String, String> getParams() throws AuthFailureError {
			                Map<String, String> params = new HashMap<String, String>();
			                params.put("userid", userid);
			                params.put("usertoken",usertoken);
			                return params;
			            }
			        };
			        mQueue.add(stringRequest);
		        }
	}  
	/**
	 * Runs from onResume; the score request is sent only when both id and token are present, so a
	 * logged-out user keeps the header's default text.
	 */
	private void getScoreAndShow() {
		if(!TextUtils.isEmpty(userid)&&!TextUtils.isEmpty(usertoken))
		{
			getScore(userid,usertoken);
		}
	}
	/**
	 * checkStatus returns the parsed reply or null. On a reply, results.userfen is saved for the
	 * sign-in record screen and shown in the header, e.g. 120 becomes "我的积分:120 >". Network errors
	 * are ignored.
	 */
	private void getScore(final String userid, final String usertoken) {
		String url = "https://www.points-shop.example/app/jifen.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
	            url, new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                	JSONObject jsonObject = AndroidUtils.checkStatus(Jifen.this, response);
	                	if(jsonObject!=null)
	                	{
	                		jifenScore=jsonObject.optJSONObject("results").optString("userfen");
	                		logon.setText("我的积分:"+jsonObject.optJSONObject("results").optString("userfen")+" >");
	                	}
					}
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError volleyError) {
					}
	        }){
	            @Override
	            protected Map<String, String> getParams() throws AuthFailureError {
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("userid", userid);
	                params.put("usertoken", usertoken);
	                return params;
	            }
	        };
	        mQueue.add(stringRequest);
	}
    /**
     * Sets the nav title, finds the header category buttons and the retry controls, and routes
     * their clicks to onClick. With a network it hides the no-data panel and requests the list;
     * without one it hides the whole refresh view and shows a toast.
     */
    private void BindView() {
    	AndroidUtils.initNav(this,"积分商城");
    	fenlei = (TextView) view.findViewById(R.id.fenlei);
    	pingpairemai = (TextView) view.findViewById(R.id.pingpairemai);
    	nineAndnine = (TextView) view.findViewById(R.id.nineAndnine);
    	TopTwentyAct = (TextView) view.findViewById(R.id.TopTwentyAct);
    	tryagin = (ImageView) findViewById(R.id.tryagin);
    	nodata = (LinearLayout) findViewById(R.id.nodata);
    	fenlei.setOnClickListener(this);
    	pingpairemai.setOnClickListener(this);
    	nineAndnine.setOnClickListener(this);
    	TopTwentyAct.setOnClickListener(this);
    	tryagin.setOnClickListener(this);
    	boolean networkAvailable=AndroidUtils.isNetworkAvailable(this);
    	if(networkAvailable){
    		nodata.setVisibility(View.GONE);
        	String homeshop = "";
        	if(TextUtils.isEmpty(homeshop))
        	{
        		initView2(""+action,homeShopURL,""+page);
        	}
        	else
        	{
        		JSONObject jsonObject;
            	try {
            		jsonObject = new JSONObject(DataTools.removeBOM(homeshop));
            		List<JiFenDuiHuanModel> listTem = JSON.parseArray(jsonObject.getJSONObject("results").optString("list"),JiFenDuiHuanModel.class);
            		if(listTem.size()==0)
            		{
            			Toast.makeText(this, "已经显示全部", Toast.LENGTH_LONG).show();
            			return;
            		}
            		listHomeShop.addAll(listTem);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
            	if(homeShopAdapter == null)
                {
            		homeShopAdapter = new JiFenDuiHuanAdapter(this, listHomeShop);
            		gridview.setAdapter(homeShopAdapter);
                }else
                {
                	homeShopAdapter.notifyDataSetChanged();
                }
        	}
    	}else
    	{
    		mPullToRefreshView.setVisibility(View.GONE);
    		AndroidUtils.Toast(this, "网络不可用");
    	}
	}
	/**
	 * Shows the loading dialog and posts the action value to url2. On success it ends any
	 * pull-down refresh, dismisses the dialog and replaces the whole list with the parsed
	 * results.list, so each call shows one fresh set rather than appending. An empty list shows a
	 * toast and returns before the list is touched, so the old items stay. On error the dialog is
	 * dismissed.
	 */
	private void initView2(final String action, String url2,String page) {
		     dialog.show();
		     StringRequest stringRequest = new StringRequest(Request.Method.POST,
			            url2, new Response.Listener<String>() {
			                @Override
			                public void onResponse(String response) {
			                	mPullToRefreshView.onHeaderRefreshComplete();
			                	if(dialog!=null&&dialog.isShowing())
								{
			                		dialog.dismiss();
								}
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(DataTools.removeBOM(response));
									List<JiFenDuiHuanModel> listTem = JSON.parseArray(jsonObject.optJSONObject("results").optString("list"),JiFenDuiHuanModel.class);
				            		if(listTem.size()==0)
				            		{
				            			Toast.makeText(Jifen.this, "已经显示全部", Toast.LENGTH_LONG).show();
				            			return;
				            		}
				            		
				            		listHomeShop.clear();
				            		listHomeShop.addAll(listTem);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The adapter is created on the first reply and only notified
								// afterwards; this also runs after a JSONException, showing
								// whatever the list already held.
								if(homeShopAdapter == null)
				                {
				                	homeShopAdapter = new JiFenDuiHuanAdapter(Jifen.this, listHomeShop);
				            		gridview.setAdapter(homeShopAdapter);
				                }else
				                {
				                	homeShopAdapter.notifyDataSetChanged();
				                }
							}
			            }, new Response.ErrorListener() {
			                @Override
			                public void onErrorResponse(VolleyError volleyError) {
			                	if(dialog!=null&&dialog.isShowing())
								{
			                		dialog.dismiss();
								}
							}
			        }){
			            @Override
			            protected Map<String, String> getParams() throws AuthFailureError {
			                Map<String, String> params = new HashMap<String, String>();
			                params.put("action", action);
			                return params;
			            }
			        };
			        mQueue.add(stringRequest);
		    }
	@Override
	public void onClick(View view) {
		// The category buttons open their screens, the retry button reruns the load, and the
		// nineAndnine button only shows a coming-soon toast.
		switch (view.getId()) {
		case R.id.tryagin:
			trynext();
			break;
		case R.id.fenlei:
			Intent intent = new Intent(this,JiFenDuiHuan.class);
			startActivity(intent);
			break;
		case R.id.nineAndnine:
			Toast.makeText(this, "即将开放", Toast.LENGTH_SHORT).show();
			break;
		case R.id.pingpairemai:
			Intent intent2=new Intent(this,ZhanQuJiFen.class);
			startActivity(intent2);
			break;
		case R.id.TopTwentyAct:
			Intent intent3 = new Intent(this,MyCenter.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
	/**
	 * With a network it shows the refresh view again and resends the request. The adapter is set
	 * or notified at once with the current list, before the reply arrives, and the reply refreshes
	 * it again. Without a network the no-data panel is shown.
	 */
	private void trynext() {
		boolean networkAvailable=AndroidUtils.isNetworkAvailable(this);
    	if(networkAvailable){
    		mPullToRefreshView.setVisibility(View.VISIBLE);
    		nodata.setVisibility(View.GONE);
    		initView2(""+action,homeShopURL,""+page);
    		if(homeShopAdapter == null)
            {
            	homeShopAdapter = new JiFenDuiHuanAdapter(this, listHomeShop);
        		gridview.setAdapter(homeShopAdapter);
            }else
            {
            	homeShopAdapter.notifyDataSetChanged();
            }
    	}
    	else{
    		mPullToRefreshView.setVisibility(View.GONE);
    		nodata.setVisibility(View.VISIBLE);
    		AndroidUtils.Toast(this, "网络不可用");
    	}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Each pull-down resets page to 1 and reloads; the reply calls onHeaderRefreshComplete to
		// close the refresh header.
		page = 1;
		initView2(""+action,homeShopURL,""+page);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Credentials are reread on every resume, so a login finished on another screen takes
		// effect here before the score is refreshed.
		userid = AndroidUtils.getStringByKey(Jifen.this,Constant.userid);
		usertoken = AndroidUtils.getStringByKey(Jifen.this,Constant.usertoken);
		getScoreAndShow();
	}
}
