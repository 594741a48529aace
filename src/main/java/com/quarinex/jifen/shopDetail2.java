/*
 * Shows one product. onCreate reads the "id" extra, creates a Volley queue, binds views in
 * findView, then posts action "shop" with that id. fastjson parses the reply's results array into
 * detailModel objects. If none arrive a toast is shown; otherwise the first entry fills a looping
 * image pager, the title, baoyou, price and shijian texts, and a WebView with the neirong HTML.
 * The button opens TodayMiaoSha.
 */
package com.quarinex.jifen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.bumptech.glide.Glide;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.jifen.model.detailModel;

import dalveria.CustomView.TagViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class shopDetail2 extends Activity implements View.OnClickListener{
	private TagViewPager img;
	private TextView title,ispost,price,startTime,scprice;
	private ImageView imageivew;
	private Button  btn;
	private int width;
	private RequestQueue mQueue;
	private String url = "https://www.app-backend.example/app/apps.php";
	/**
	 * Starts empty, so a reply without a parsable results array leaves the size at 0 and shows the
	 * failure toast.
	 */
	private List<detailModel> list = new ArrayList<detailModel>();
	private String id;
	private WebView webview;
	private int height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopdetail2);
		// Screen width in pixels, later used to size the square image pager.
		width = getResources().getDisplayMetrics().widthPixels;
		id = getIntent().getStringExtra("id");
		mQueue = Volley.newRequestQueue(this);
		findView();
		// findView must run first, because the reply handler writes into the views it binds.
		initJsonData();
	}

	private void initJsonData() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		              //解析json数据
		            	try {
		            		JSONObject jsonObject = new JSONObject(DataTools.removeBOM(response));
		            		if(jsonObject!=null)
		            		{
		            			list = JSON.parseArray(jsonObject.getString("results"),detailModel.class);
		            			
		            		}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            	// Reached after both a good parse and a caught JSONException, so one size
		            	// check covers an empty results array and a failed parse.
		            	if(list.size()==0)
		            	{
		            		Toast.makeText(shopDetail2.this, "获取数据失败", Toast.LENGTH_SHORT).show();
		            	}else{
		            		initData(list);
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
		        params.put("action", "shop");
		        params.put("id", id);
		        return params;
		    }
		};
		mQueue.add(stringRequest);
	}
	
	/**
	 * The pager, the text fields and the WebView are filled from the same first entry.
	 */
	protected void initData(List<detailModel> list2) {
		// only the first result is shown
		detailModel model = list2.get(0);
		initTagViewPager(model.getTitlepic());
		initData(model);
		initWebview(model.getNeirong());
		
	}

	private void initWebview(String neirong) {
		webview.getSettings().setJavaScriptEnabled(true);
		// Relative links inside neirong resolve against url, and the page is loaded as UTF-8 HTML
		// with JavaScript on.
		webview.loadDataWithBaseURL(url, neirong, "text/html", "utf-8", "");
	}

	private void initData(detailModel model) {
		title.setText(model.getTitle());
		// ispost is hidden unless baoyou is "1", ignoring case; nothing shows it again.
		if(!model.getBaoyou().equalsIgnoreCase("1"))
		{
			ispost.setVisibility(View.GONE);
		}
		price.setText(model.getPrice());		
		// A shijian of "0" is replaced by a fixed label; any other value is shown as given.
		if(model.getShijian().equalsIgnoreCase("0"))
		{
			startTime.setText("已经开始");
		}else{
			startTime.setText(model.getShijian());	
		}
	}

	private void initTagViewPager(final String titlepic) {
		// The pager is made square, its side the screen width less AndroidUtils.px2dip(this, 20).
		img.setLayoutParams(new LinearLayout.LayoutParams(width-AndroidUtils.px2dip(this, 20),width-AndroidUtils.px2dip(this, 20)));
		img.init(R.drawable.ic_launcher, R.drawable.ic_launcher, 20, 20,2,5);
		img.setAutoNext(true, 4000, true);
		img.setOnGetView(new TagViewPager.OnGetView() {
			
			@Override
			public View getView(ViewGroup container, int position) {
				// Each page gets a new ImageView loading the same titlepic, added to the container
				// before being returned. The imageivew field only keeps the most recent one.
				imageivew = new ImageView(shopDetail2.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				imageivew.setLayoutParams(params);
				Glide.with(shopDetail2.this).load(titlepic).placeholder(R.drawable.img_download_fail)
				.into(imageivew);
				container.addView(imageivew);
				return imageivew;
			}
		});
		img.setAdapter(1);
	}
	 private void findView() {
			img = (TagViewPager) findViewById(R.id.img);
			title = (TextView) findViewById(R.id.title);
			ispost = (TextView) findViewById(R.id.ispost);
			price = (TextView) findViewById(R.id.price);
			startTime = (TextView) findViewById(R.id.startime);
			btn = (Button) findViewById(R.id.btn);
			scprice = (TextView) findViewById(R.id.scprice);
			webview = (WebView) findViewById(R.id.webview);
			ImageView nav_left_img = (ImageView) findViewById(R.id.nav_left_img);
			nav_left_img.setVisibility(View.VISIBLE);
			RelativeLayout nav_left_layout = (RelativeLayout) findViewById(R.id.nav_left_layout);
			nav_left_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			TextView nav_main_title = (TextView) findViewById(R.id.nav_main_title);
			nav_main_title.setText("商品详情");
			// Strikes through the scprice text.
			scprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			btn.setOnClickListener(this);
	 }

	@Override
	public void onClick(View v) {
		// Only the btn id is handled; other clicks fall to the empty default.
		switch (v.getId()) {
		case R.id.btn:
			Intent intent = new Intent(this,TodayMiaoSha.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
}
