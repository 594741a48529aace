/*
 * Shows a two-pane category browser. The left list holds top-level entries, and the right list
 * holds the getFenlei children of the selected entry. On start, if the network is up, it parses
 * JSON cached under the key "cache" or, when there is none, POSTs to the class endpoint and caches
 * the reply. parseData then builds both adapters from the "results" array. Tapping a left row
 * swaps the right adapter and highlights that row.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.Adapter.ClassifyGridViewAdapter;
import com.quarinex.Adapter.ClassifyListViewAdapter;
import com.quarinex.Bean.ClassifyModel;
import com.quarinex.ProgressDialog.Dialog_loading;
import com.quarinex.R;
import com.quarinex.Utils.ASimpleCache;
import com.quarinex.Utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyActivity extends Activity {
	
	private ListView listview1,gridview2;
	private ClassifyListViewAdapter adapter;
	private ClassifyGridViewAdapter gridViewAdapter;
	/**
	 * Replaced wholesale by parseData; its indices line up with the rows of listview1 used in the
	 * click handler.
	 */
	private List<ClassifyModel> list = new ArrayList<ClassifyModel>();
	private String url = "http://www.mall.example/app/class.php";
	private RequestQueue mQueue;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_layout);
		// Loading indicator, shown while the request runs and dismissed in both the success and
		// error callbacks.
		dialog = Dialog_loading.customLoading(this);
		mQueue = Volley.newRequestQueue(this);
		
		listview1 = (ListView) findViewById(R.id.listview1);
		// Both panes are ListViews; gridview2 is bound to the listview2 layout id.
		gridview2 = (ListView) findViewById(R.id.listview2);
		initNav();
		
		// The cache is only consulted when a connection exists, so offline users get just the
		// toast even if cached data is present.
		if (AndroidUtils.isNetworkAvailable(getApplicationContext())) {

			String cache = ASimpleCache.get(getApplicationContext()).getAsString("cache");
			if (TextUtils.isEmpty(cache)) {
				InitJsonData();
			} else {
				// A malformed cached string leaves jsonObject null, which the check below turns
				// into a toast instead of a parse.
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(cache);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject == null) {
					AndroidUtils.Toast(getApplicationContext(), "数据转换失败");
				} else {
					parseData(jsonObject);
				}
			}

		} else {
			AndroidUtils.Toast(getApplicationContext(), "网络无连接");
		}
		
	}

	private void initNav() {
		ImageView img = (ImageView) findViewById(R.id.nav_left_img);
		img.setVisibility(View.VISIBLE);
		RelativeLayout left = (RelativeLayout) findViewById(R.id.nav_left_layout);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView textView = (TextView) findViewById(R.id.nav_main_title);
		textView.setText("分类列表");

	}

	private void InitJsonData() {
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject == null) {
					AndroidUtils.Toast(ClassifyActivity.this, "数据转换失败");
				} else {
					// The reply is stored only after it parsed as a JSON object, with 60*60*24*15
					// = 1,296,000 (the number of seconds in 15 days) as the cache time argument.
					// While it stays cached, later launches skip the request.
					ASimpleCache.get(getApplicationContext()).put("cache", response, 60 * 60 * 24 * 15);
					parseData(jsonObject);
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		});
		mQueue.add(stringRequest);

	}

	protected void parseData(JSONObject jsonObject) {

		// optString yields an empty string when "results" is absent.
		String jsonList = jsonObject.optString("results");
		list = JSON.parseArray(jsonList, ClassifyModel.class);

		// 创建一个适配器，将listview1显示在上面

		adapter = new ClassifyListViewAdapter(ClassifyActivity.this, list);
		listview1.setAdapter(adapter);
		// The right pane starts with the first entry's children, so this needs at least one entry
		// in list.
		gridViewAdapter = new ClassifyGridViewAdapter(ClassifyActivity.this, list.get(0).getFenlei());
		gridview2.setAdapter(gridViewAdapter);
		
		String id = list.get(0).getC_id();
		// 设置listview1的点击事件。
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击某一个列表项时，对应的gridview会显示其里面的所有列表名称。
				String cid = list.get(position).getC_id();
				
				// Each tap builds a new adapter from the tapped entry's children rather than
				// updating the old one.
				gridViewAdapter = null;
				// 在GridView中设置对应的数据源，使其显示在其中
				gridViewAdapter = new ClassifyGridViewAdapter(ClassifyActivity.this, list.get(position).getFenlei());
				gridview2.setAdapter(gridViewAdapter);
				
				//设置点击listview1哪一个selector的背景会不同。
				adapter.setSelectItem(position);
				adapter.notifyDataSetChanged();
			}
		});

	}

	
	
	
	
}
