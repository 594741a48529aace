/*
 * Home screen activity: it loads the banner, the cart badge, two header product strips and a paged
 * product grid, all through one shared Volley queue, and sends taps on to other screens. onCreate
 * inflates a header view and BindView looks up its widgets, so the header must exist before
 * BindView runs. The first loads start from BindView when the network is up, and onResume reloads
 * the banner data every time. A single-thread scheduler posts to a main-thread Handler that moves
 * the banner pager on by one page every 3 seconds. The page and canLoadMore fields tie
 * pull-to-refresh, the first load and the touch-driven next-page loads together.
 */
package com.quarinex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.quarinex.Adapter.HomeBannerAdapter;
import com.quarinex.Adapter.HomeShopAdapter3;
import com.quarinex.Adapter.Home_xianliangtemai_Adapter;
import com.quarinex.Adapter.Home_zhengdianmiaoshAdapter;
import com.quarinex.App.Constant;
import com.quarinex.Bean.HomeShopModel;
import com.quarinex.Bean.Home_xianliangtamai_Model;
import com.quarinex.Bean.Home_zhengdianmiaosha_Moder;
import com.quarinex.Bean.banner;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.AlertDialog;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.VersionUpdateUtil;
import com.quarinex.Utils.log;
import com.quarinex.jifen.Jifen;
import com.quarinex.jifen.ShopDetail;
import com.quarinex.jifen.ShopDetail_xianliangtemai;
import com.quarinex.jifen.TodayMiaoSha;
import com.jauker.widget.BadgeView;

import dalveria.CustomView.DecoratorViewPager;
import dalveria.CustomView.GridView_ShowAll;
import dalveria.CustomView.HeaderGridView;
import dalveria.CustomView.PullToRefreshView;
import dalveria.CustomView.PullToRefreshView.OnHeaderRefreshListener;
import dalveria.CustomView.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles three kinds of event: button clicks through onClick, banner page changes through
 * onPageSelected (which moves the indicator dot), and pull-to-refresh through onHeaderRefresh.
 */
public class MainActivity extends Activity implements OnClickListener, OnPageChangeListener, OnHeaderRefreshListener {

	/**
	 * Product grid; the inflated header view is added to it as its first row.
	 */
	private HeaderGridView gridview;
	/**
	 * The inflated header layout; BindView and onCreate look up the header widgets through this
	 * view rather than through the activity layout.
	 */
	private View view;

	PullToRefreshView mPullToRefreshView;

	private TextView fenlei, personal, changci, pingpairemai, nineAndnine,xiaoliang;
	private TextView TopTwentyAct, man, nv;
	/**
	 * tryagin is in the activity layout, while lingquang is in the header view.
	 */
	private ImageView tryagin, lingquang;
	private LinearLayout nodata;
	private RelativeLayout rel_to, rel_to2, rel_gouwuche;

	private DecoratorViewPager bannerViewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Created in onCreate with one thread; onDestroy shuts it down and sets it to null.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Non-null once the auto-scroll task has been scheduled, which keeps bannerAutoChange from
	 * scheduling it a second time.
	 */
	private VpCircleTask vpCircleTask;
	private HomeBannerAdapter bannerAdapter;
	private ImageButton gouwuche,right,left;
	/**
	 * One queue serves every request in this activity, and Volley delivers its callbacks on the
	 * main thread, so they may touch views directly.
	 */
	private RequestQueue mQueue;
	/**
	 * Used for the banner request only when no userid/usertoken pair is stored; initJsonData
	 * otherwise swaps in a URL that carries the credentials.
	 */
	private String bannerURL = "http://www.shop.example/app/gg.php";
	/**
	 * Used both for the first product page (initView2) and for each later page (initView3).
	 */
	private String homeShopURL = "http://www.shop.example/app/index.php";
	/**
	 * Product page number. getParams reads it when the request is sent; the touch listener
	 * increments it and onHeaderRefresh resets it to 1.
	 */
	private int page = 1;
	/**
	 * Never reassigned in this class, so every product request sends action 1.
	 */
	private int action = 1;

	/**
	 * Replaced as a whole by each banner response in initJsonData.
	 */
	List<banner> list_banner = new ArrayList<banner>();
	/**
	 * The same list instance is handed to homeShopAdapter. initView2 clears and refills it and
	 * initView3 appends to it, so notifyDataSetChanged is enough and the adapter never has to be
	 * rebuilt.
	 */
	List<HomeShopModel> listHomeShop = new ArrayList<HomeShopModel>();
	private GridView_ShowAll headergridview1;
	private GridView_ShowAll headergridview2;
	/**
	 * Set by parseData and read by the item click handler on headergridview1.
	 */
	private List<Home_zhengdianmiaosha_Moder> list;

	/**
	 * Set by parseData2 and read by the item click handler on headergridview2.
	 */
	private List<Home_xianliangtamai_Model> list2;
	/**
	 * Loading dialog that initView2 shows and that both of its callbacks dismiss.
	 */
	private Dialog dialog;
	/**
	 * Cart count badge attached to rel_gouwuche; initJsonData sets its text and background from
	 * the server's count.
	 */
	private BadgeView badgeView;

	private HomeShopAdapter3 homeShopAdapter;
	/**
	 * False while a next-page request is in flight. Both initView3 callbacks set it back to true,
	 * so only one pagination request runs at a time.
	 */
	private boolean canLoadMore=true;

	/**
	 * Refreshed from storage on each initJsonData call.
	 */
	private String userid,usertoken;
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may change the pager that the executor thread cannot touch.
	 */
	private Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			default:
				// Every message, whatever its what value, moves the pager forward by exactly one
				// page.
				bannerViewPager.setCurrentItem(bannerViewPager.getCurrentItem()+1);
				break;
			}
		}
	};

	/**
	 * Order matters here: the executor, the queue and the dialog must exist before BindView,
	 * because BindView can start requests at once. The header view is inflated before BindView
	 * because BindView reads its widgets.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 一个轮询线程，对ViewPager上面的广告图片进行自动轮换
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		mQueue=Volley.newRequestQueue(this);
		dialog = Dialog_loading.customLoading(this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Pull-up loading is switched off; the touch listener below handles the next pages
		// instead.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);

		gridview = (HeaderGridView) findViewById(R.id.gridview);
		view = LayoutInflater.from(this).inflate(R.layout.header_layout, null);
		BindView();

		//正点秒杀
		changci = (TextView) view.findViewById(R.id.changci);
		rel_to = (RelativeLayout) view.findViewById(R.id.rel_to);
		// The flash-sale header area opens TodayMiaoSha.
		rel_to.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, TodayMiaoSha.class);
				startActivity(intent);
			}
		});

		rel_to2 = (RelativeLayout) view.findViewById(R.id.rel_to2);
		// The limited-sale header area opens Xlianliangtemai.
		rel_to2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, Xlianliangtemai.class);
				startActivity(intent);
			}
		});
		
		gridview.addHeaderView(view);

		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this,WebViewActivity.class);
				// Subtracting 2 maps the grid position to a listHomeShop index, because the header
				// row takes the first two positions, as the long-click handler also assumes.
				intent.putExtra("url", listHomeShop.get(position-2).getDizhi());
				startActivity(intent);
			}
		});
		
		// 监听GirdView滑动到底部加载数据，加载完毕设置回默认值，便于重新加载其他可能还要加载的Item
		gridview.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 如果接口中没有更多可供显示的数据，这个分页会一直进行下去
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
					// Worked example: with page 1 and gridview.getCount() at 42, a load fires once
					// the first visible position reaches 21, since 21 + 20 + 1 = 42. A higher page
					// number makes it fire a little earlier.
					if (gridview.getFirstVisiblePosition() + 20 + page >= gridview.getCount()) {
						// MOVE events come in a steady stream, so without this flag each one would
						// send another request while the first was still pending.
						if(canLoadMore){
							// The page number is incremented before the request because getParams
							// reads the page field when the request is sent.
							page = page + 1;
							canLoadMore=false;
							initView3(""+action, homeShopURL, "" + page);
						}
					}
				}
				// Returning false leaves the event to the grid, so scrolling and item clicks keep
				// working.
				return false;

			}
		});
	}

	/**
	 * Appends the next product page. The request goes to homeShopURL2, and its body is built from
	 * the action and page fields at send time.
	 */
	protected void initView3(String action2, String homeShopURL2, String page2) {
		StringRequest stringRequest=new StringRequest(Request.Method.POST, homeShopURL2, new Listener<String>()
		{
			@Override
			public void onResponse(String arg0) {
				// The flag is reset before parsing, so a malformed response cannot block later
				// pages.
				canLoadMore=true;
				try {
					JSONObject jsonObject=new JSONObject(DataTools.removeBOM(arg0));
					// Expects results.list. getJSONObject throws JSONException when results is
					// missing, and the outer catch takes it.
					List<HomeShopModel> listTem = JSON.parseArray(jsonObject.getJSONObject("results").optString("list"), HomeShopModel.class);
					if(listTem.size()==0){
						Toast.makeText(MainActivity.this, "已经显示全部", Toast.LENGTH_LONG).show();
					}else{
						try {
							// If this page arrives before initView2 has created homeShopAdapter,
							// notifyDataSetChanged throws. The items have already been appended by
							// then, and this catch absorbs the exception.
							listHomeShop.addAll(listTem);
							homeShopAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				canLoadMore=true;
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("action", ""+action);
				map.put("page", page+"");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Looks up the header widgets through view and the top-bar, cart and no-data widgets through
	 * the activity layout. It wires them to onClick, sets up the banner pager and the badge, and
	 * then starts the first loads or shows the no-data panel.
	 */
	private void BindView() {
		fenlei = (TextView) view.findViewById(R.id.fenlei);
		personal = (TextView) view.findViewById(R.id.personal);
		right=(ImageButton)findViewById(R.id.right);
		left=(ImageButton)findViewById(R.id.left);
		pingpairemai = (TextView) view.findViewById(R.id.pingpairemai);
		nineAndnine = (TextView) view.findViewById(R.id.nineAndnine);
		xiaoliang = (TextView) view.findViewById(R.id.xiaoliang);
		TopTwentyAct = (TextView) view.findViewById(R.id.TopTwentyAct);
		man = (TextView) view.findViewById(R.id.man);
		nv = (TextView) view.findViewById(R.id.nv);
		
		lingquang = (ImageView)view.findViewById(R.id.lingquang);
		lingquang.setOnClickListener(this);
		
		tryagin = (ImageView) findViewById(R.id.tryagin);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		gouwuche = (ImageButton) findViewById(R.id.gouwuche);
		rel_gouwuche = (RelativeLayout) findViewById(R.id.rel_gouwuche);
		rel_gouwuche.setOnClickListener(this);
		gouwuche = (ImageButton) findViewById(R.id.gouwuche);
		gouwuche.setOnClickListener(this);
		lingquang = (ImageView)view.findViewById(R.id.lingquang);

		bannerViewPager = (DecoratorViewPager) view.findViewById(R.id.home_banner_viewpager);
		bannerViewPager.setNestedpParent((ViewGroup) bannerViewPager.getParent());
		indicatorLayout = (LinearLayout) view.findViewById(R.id.home_banner_indicator_layout);
		// The banner height is a fixed 150dp, turned into pixels with Utility.dip2px; LayoutParams
		// here is RelativeLayout.LayoutParams.
		bannerViewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utility.dip2px(this, 150)));
		bannerViewPager.setOnPageChangeListener(this);

		headergridview1 = (GridView_ShowAll) view.findViewById(R.id.headgridview1);
		headergridview2 = (GridView_ShowAll) view.findViewById(R.id.headgridview2);

		badgeView = new BadgeView(this);
		badgeView.setTargetView(rel_gouwuche);
		badgeView.setBadgeGravity(Gravity.TOP|Gravity.RIGHT);
		// The badge starts with a visible background; initJsonData makes it transparent when there
		// is no count.
		badgeView.setBackground(8, Color.parseColor("#FEBB19"));//设置背景
		badgeView.setBadgeMargin(0, 5, 0, 0);
		badgeView.setTextSize(8f);

		fenlei.setOnClickListener(this);
		personal.setOnClickListener(this);
		right.setOnClickListener(this);
		left.setOnClickListener(this);
		pingpairemai.setOnClickListener(this);
		nineAndnine.setOnClickListener(this);
		xiaoliang.setOnClickListener(this);
		TopTwentyAct.setOnClickListener(this);
		man.setOnClickListener(this);
		nv.setOnClickListener(this);
		tryagin.setOnClickListener(this);

		// The banner is not requested here; onResume, which follows onCreate, calls initJsonData
		// for it.
		if(AndroidUtils.isNetworkAvailable(this)){
			
			nodata.setVisibility(View.GONE);
			initHome_zhengdianmiaosha();
			initHome_xianliangtemai();
			initView2(""+action, homeShopURL, "" + page);
			checkVersion();
		}else {
			// The whole refresh view is hidden, and the tryagin image in the no-data panel calls
			// trynext to retry.
			mPullToRefreshView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
			AndroidUtils.Toast(this, "网络不可用");
		}

		
	}

	/**
	 * Sends the app's version name as a query parameter. Any status other than "0" opens the
	 * update view with versionCode, msg and url. optString returns an empty string for a missing
	 * key, and that also counts as not "0".
	 */
	private void checkVersion() {
		String url="http://www.shop.example/app/banben.php?banben="+AndroidUtils.getAppVersionName(this);
		
		StringRequest stringRequest=new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				JSONObject jsonObject=null;
				try {
					jsonObject=new JSONObject(DataTools.removeBOM(arg0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject!=null){
					String versionCode=jsonObject.optString("versionCode");
					String url=jsonObject.optString("url");
					String msg=jsonObject.optString("msg");
					String status=jsonObject.optString("status");
					// If the response cannot be parsed, jsonObject stays null and no dialog is
					// shown.
					if(!status.equals("0")){
						VersionUpdateUtil.showVersionUpdateView(MainActivity.this, versionCode, msg, url);
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		
		mQueue.add(stringRequest);
	}

	// 限量特卖
	private void initHome_xianliangtemai() {
		// The response goes through AndroidUtils.checkStatus, and parseData2 does nothing when
		// that returns null.
		String url="http://www.shop.example/app/miaosha.php?action=miaosha&type=100";
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				log.i(arg0);
				JSONObject jsonObject=AndroidUtils.checkStatus(MainActivity.this, arg0);
				parseData2(jsonObject);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		mQueue.add(stringRequest);
	}

	/**
	 * Builds a fresh adapter for headergridview2 from results on every response. The list index is
	 * the tapped position, because this grid has no header. It also sets the changci label from
	 * currenthour, which optInt reads as 0 when the key is missing.
	 */
	protected void parseData2(JSONObject jsonObject) {
		if(jsonObject!=null){
			list2=JSON.parseArray(jsonObject.optString("results"),Home_xianliangtamai_Model.class);
			Home_xianliangtemai_Adapter adapter2=new Home_xianliangtemai_Adapter(MainActivity.this,list2);
			headergridview2.setAdapter(adapter2);
			headergridview2.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Home_xianliangtamai_Model model=list2.get(arg2);
					Intent intent = new Intent(MainActivity.this, ShopDetail.class);
					// Taps in this strip open ShopDetail with the item id.
					intent.putExtra("id", model.getId());
					startActivity(intent);
				}
			});
			changci.setText("今日秒杀:"+jsonObject.optInt("currenthour")+"点场");
		}
	}

	// 正点秒杀接口
	private void initHome_zhengdianmiaosha() {
		// Posts action 8 to the index endpoint, and parseData fills headergridview1 with the
		// result.
		String url = "http://www.shop.example/app/index.php";
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				log.i(arg0);
				JSONObject jsonObject=AndroidUtils.checkStatus(MainActivity.this, arg0);
				parseData(jsonObject);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("action", "8");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Same pattern as parseData2, but for headergridview1; taps open ShopDetail_xianliangtemai
	 * with the item id.
	 */
	protected void parseData(JSONObject jsonObject) {
		if(jsonObject!=null){
			list=JSON.parseArray(jsonObject.optString("results"), Home_zhengdianmiaosha_Moder.class);
			Home_zhengdianmiaoshAdapter adapter=new Home_zhengdianmiaoshAdapter(MainActivity.this,list);
			headergridview1.setAdapter(adapter);
			headergridview1.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Home_zhengdianmiaosha_Moder model= list.get(arg2);
					Intent intent = new Intent(MainActivity.this,ShopDetail_xianliangtemai.class);
					intent.putExtra("id", model.getId());
					startActivity(intent);
				}
			});
		}
	}

	
	// 首页商品列表
	private void initView2(String action2, String url, String page2) {
		// Loads the first product page, on start, on retry and on pull-to-refresh, and replaces
		// the grid contents. The dialog is shown before the request and dismissed in both
		// callbacks.
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Ends the refresh animation even when the load did not come from a pull.
				mPullToRefreshView.onHeaderRefreshComplete();
				try {
					JSONObject jsonObject=new JSONObject(DataTools.removeBOM(arg0));
					List<HomeShopModel> listTem = JSON.parseArray(jsonObject.getJSONObject("results").optString("list"), HomeShopModel.class);
					if(listTem.size()==0){
						Toast.makeText(MainActivity.this, "已经显示全部", Toast.LENGTH_LONG).show();
						// An empty page returns early, so the items already shown stay and the
						// adapter step below is skipped.
						return;
					}else{
						// Clearing and refilling keeps the same list instance the adapter holds,
						// instead of putting in a new list.
						listHomeShop.clear();
						listHomeShop.addAll(listTem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is created on the first successful response. If parsing fails,
				// control still reaches here with whatever listHomeShop already holds.
				if(homeShopAdapter==null){
					homeShopAdapter=new HomeShopAdapter3(listHomeShop, MainActivity.this);
					gridview.setAdapter(homeShopAdapter);
				}else{
					homeShopAdapter.notifyDataSetChanged();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				mPullToRefreshView.onHeaderRefreshComplete();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", ""+action);
				map.put("page", page+"");
				return map;
			}
		};
		mQueue.add(request);
		// Registered again on every initView2 call; each call replaces the previous listener.
		gridview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// Users who are not logged in go to LoginActivity instead of seeing the dialog.
				boolean loginStatus = AndroidUtils.getBooleanByKey(MainActivity.this, "loginStatus");

				if (loginStatus) {
					new AlertDialog(MainActivity.this).builder().setTitle("收藏商品").setMsg("收藏的商品可以在个人中心查看")
							.setPositiveButton("确认收藏", new OnClickListener() {
								@Override
								public void onClick(View v) {
									// 前两个位置属于头部视图
									if (position < 2) {
										return;
									}
									// Uses the same 2-position header offset as the item click
									// handler.
									String id = listHomeShop.get(position-2).getSid();
									collectShop(id);
								}
							}).setNegativeButton("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				} else {
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				// Returning true uses up the long press, so the normal item click does not fire as
				// well.
				return true;
			}
		});
	}

	
	/**
	 * Posts the stored userid and usertoken with the product's sid. Whatever the status, the toast
	 * shows the server's info text.
	 */
	private void collectShop(String id) {
		String url="https://www.shop.example/app/shoucang.php";
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				JSONObject jsonObject=null;
				try {
					jsonObject=new JSONObject(DataTools.removeBOM(arg0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject!=null){
					int status=jsonObject.optInt("status");
					String msg=jsonObject.optString("info");
					if(status==1){
						AndroidUtils.Toast(MainActivity.this, msg);
					}else{
						AndroidUtils.Toast(MainActivity.this, msg);
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("userid", AndroidUtils.getStringByKey(MainActivity.this, Constant.userid));
				map.put("usertoken", AndroidUtils.getStringByKey(MainActivity.this, Constant.usertoken));
				map.put("sid", id);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	// 获取广告图片、购物车数量和领券入口
	private void initJsonData(String action2, String bannerUrl, String page2) {

		// Credentials are read from storage on every call. When both are present, the request goes
		// to a credentialed URL; otherwise bannerUrl is used as passed in.
		userid = AndroidUtils.getStringByKey(this, Constant.userid);
		usertoken = AndroidUtils.getStringByKey(this, Constant.usertoken);
		if(!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(usertoken)){
			bannerUrl = "https://www.shop.example/app/gg.php?userid="+userid+"&usertoken="+usertoken;
		}

		StringRequest stringRequest=new StringRequest(Request.Method.POST, bannerUrl, new Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				log.i(arg0);
				JSONObject jsonObject=null;
				try {
					jsonObject=new JSONObject(DataTools.removeBOM(arg0));
					// On JSONException, list_banner keeps its earlier value and jsonObject stays
					// null, so nothing below changes.
					list_banner = JSON.parseArray(jsonObject.optString("results"), banner.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(list_banner==null){
					AndroidUtils.Toast(MainActivity.this, "数据解析失败");
				}else{
					if(jsonObject!=null){
						String num=jsonObject.optString("nums");
						// The sign-in flag is saved under isqiandao, with "0" when the key is
						// absent.
						if(jsonObject.has("qiandao")){
							String qiandao=jsonObject.optString("qiandao");
							AndroidUtils.saveStringByKey(MainActivity.this, "isqiandao", qiandao);
						}else {
							AndroidUtils.saveStringByKey(MainActivity.this, "isqiandao", "0");
						}
						// An empty count hides the badge by clearing its text and making its
						// background transparent; otherwise the count is shown on the yellow
						// background set in BindView.
						if(TextUtils.isEmpty(num)){
							badgeView.setText("");
							badgeView.setBackground(8, Color.TRANSPARENT);
						}else{
							badgeView.setText(num);
							badgeView.setBackground(8, Color.parseColor("#FEBB19"));
						}

						String lingquanurl=jsonObject.optString("lingjuan");
						// With no coupon image URL the entry is hidden; otherwise Glide loads the
						// image into it, with the default banner drawable as a placeholder.
						if(TextUtils.isEmpty(lingquanurl)){
							lingquang.setVisibility(View.GONE);
						}else {
							lingquang.setVisibility(View.VISIBLE);
							Glide.with(MainActivity.this).load(lingquanurl).placeholder(R.drawable.app_banner_default).into(lingquang);
							log.i(lingquanurl);
						}

					   // Runs only after a successful parse, so the banner setup always has a
					   // non-null list.
					   initData2();
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		mQueue.add(stringRequest);
	}

	/**
	 * Creates the banner adapter on the first call and only notifies it on later calls, then
	 * places the indicator dots and starts auto-scrolling.
	 */
	protected void initData2() {

		if (bannerAdapter == null) {
			bannerAdapter = new HomeBannerAdapter(list_banner, this);
			bannerViewPager.setAdapter(bannerAdapter);
			// The start item is a multiple of the banner count. With 4 banners it is item 400, and
			// 400 % 4 = 0, so the first banner's dot is selected.
			bannerViewPager.setCurrentItem(list_banner.size() * 100);
		} else {
			bannerAdapter.notifyDataSetChanged();
		}

		// Checking for an empty list avoids a modulo by zero.
		if (list_banner.size() != 0) {
			AndroidUtils.addNavigation(this, indicatorLayout, (list_banner.size() * 100) % list_banner.size(), list_banner.size(), R.drawable.gray_dot, R.drawable.red_dot);
		}

		// Called after every banner response, but bannerAutoChange schedules the task only once.
		bannerAutoChange();
	}

	private void bannerAutoChange() {
		if (vpCircleTask == null) {
			vpCircleTask = new VpCircleTask();
			// The first run comes 3 seconds after scheduling, and then one every 3 seconds.
			scheduledExecutorService.scheduleAtFixedRate(vpCircleTask, 3, 3, TimeUnit.SECONDS);
		}
	}

	/**
	 * Runs on the executor thread and only sends a message; bannerHandler then moves the pager on
	 * the main thread.
	 */
	private class VpCircleTask implements Runnable {
		@Override
		public void run() {
			synchronized (bannerViewPager) {
				bannerHandler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Sends taps to screens by view id. The cart entries (both rel_gouwuche and gouwuche) and the
	 * coupon entry first check for a stored userid and send users without one to LoginActivity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			Intent intent=new Intent(this, SearchActStep1.class);
			startActivity(intent);
			break;

		case R.id.right:
			Intent intent1=new Intent(this, MyCenter.class);
			startActivity(intent1);
			break;
			case R.id.rel_gouwuche:
		{
				if(TextUtils.isEmpty(AndroidUtils.getStringByKey(MainActivity.this, Constant.userid))){
						Intent intent2=new Intent(this, LoginActivity.class);
						startActivity(intent2);
				}else {
                                         Intent intent3=new Intent(this,GouWuChe.class);
                                         startActivity(intent3);
				  }
		}
		break;

			case R.id.gouwuche:
				if(TextUtils.isEmpty(AndroidUtils.getStringByKey(MainActivity.this, Constant.userid))){
					Intent intent2=new Intent(this, LoginActivity.class);
					startActivity(intent2);
				}else {
					Intent intent3=new Intent(this,GouWuChe.class);
					startActivity(intent3);
				}
				break;
			
		case R.id.tryagin:
			trynext();
			break;
		case R.id.fenlei:
			Intent i = new Intent(MainActivity.this, TodayMiaoSha.class);
			this.startActivity(i);
			break;
		case R.id.nineAndnine:
			Intent i2 = new Intent(MainActivity.this, Xlianliangtemai.class);
			this.startActivity(i2);
			break;
		case R.id.pingpairemai:
			Intent i3 = new Intent(MainActivity.this, PingPaiTeMai.class);
			this.startActivity(i3);
			break;
		case R.id.TopTwentyAct:
			Intent i4 = new Intent(MainActivity.this, Jifen.class);
			this.startActivity(i4);
			break;
		case R.id.nv:
			Intent i5 = new Intent(MainActivity.this, WomenAct.class);
			this.startActivity(i5);
			break;
		case R.id.man:
			Intent i6 = new Intent(MainActivity.this, ManAct.class);
			this.startActivity(i6);
			break;
			case R.id.xiaoliang:
				Intent i7 = new Intent(MainActivity.this, ShiYongBaiHuo.class);
				this.startActivity(i7);
				break;
		case R.id.personal:
			Intent i8 = new Intent(MainActivity.this, ClassifyActivity.class);
			this.startActivity(i8);
			break;

			case R.id.lingquang:
				if(TextUtils.isEmpty(AndroidUtils.getStringByKey(MainActivity.this, Constant.userid))){
					Intent intent_lingquang=new Intent(this, LoginActivity.class);
					startActivity(intent_lingquang);
				}else {
					Intent intent_lingquang2=new Intent(this, LingQuan.class);
					startActivity(intent_lingquang2);
			}
				break;

		}
	}

	/**
	 * Retry from the no-data panel. Unlike BindView, it reloads only the banner data and the first
	 * product page, not the header strips or the version check.
	 */
	private void trynext() {
		if(AndroidUtils.isNetworkAvailable(this)){
			mPullToRefreshView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			initJsonData("",bannerURL,"");
			initView2(""+action, homeShopURL, "" + page);
		}else {
			mPullToRefreshView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
			AndroidUtils.Toast(this, "网络不可用");
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * position % size turns the growing pager position into a banner index; with 4 banners,
	 * position 403 selects dot 3. The size check avoids a modulo by zero.
	 */
	@Override
	public void onPageSelected(int position) {
		if (this != null && list_banner.size() != 0) {
			AndroidUtils.addNavigation(this, indicatorLayout, position % list_banner.size(), list_banner.size(), R.drawable.gray_dot, R.drawable.red_dot);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown stops further auto-scroll runs once the activity is destroyed.
		scheduledExecutorService.shutdown();
		scheduledExecutorService=null;
	}

	/**
	 * Resetting page to 1 means the next touch-driven load asks for page 2 again. All four home
	 * data sources reload, and initView2's callbacks end the refresh animation.
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		page=1;
		initView2("" + action, homeShopURL, "" + page);
		initHome_zhengdianmiaosha();
		initHome_xianliangtemai();
		initJsonData("",bannerURL,"");
	}


/**
 * Time of the last back press that showed the hint; starting at 0 makes the first press always
 * show it.
 */
private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Worked example: a press at t shows the hint; another at t + 1500 ms exits, while one
			// at t + 2500 ms shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2 * 1000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
			.show();
			exitTime = System.currentTimeMillis();
			} else {
			finish();
			// After finish, System.exit(0) also ends the process.
			System.exit(0);
			}
			// The back press is always used up here, so the default behaviour never closes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);	
		}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the activity comes back, so the banner, cart count, coupon entry and
		// sign-in flag follow any stored credentials that changed while it was hidden.
		initJsonData("",bannerURL,"");
	}

}
