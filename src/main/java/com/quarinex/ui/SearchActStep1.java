/*
 * Builds the search entry screen: a text box, a list of past searches kept in SharedPreferences,
 * and a grid of suggested keywords fetched from a server. onCreate binds the views, sizes two
 * panels from the screen height, loads the history list, attaches listeners and then requests the
 * keyword list, whose response fills the grid. Each path opens SearchActivity with a "keyword"
 * extra: the quxiao button, the keyboard action, a history row or a grid cell. The button and
 * keyboard paths also put the typed text at the front of the comma-separated "history" preference,
 * which the clear button deletes.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarinex.Adapter.getkeywords_adapter;
import com.quarinex.Bean.getkeywords;
import com.quarinex.R;
import com.quarinex.Utils.DataTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActStep1 extends Activity implements android.view.View.OnClickListener,TextView.OnEditorActionListener {
	private LinearLayout fanhui;
	private TextView quxiao;
	private AutoCompleteTextView autoTv;
	private LinearLayout sousuo_lishi_gaodu;
	private LinearLayout sousuo_lishi;
	private ListView lv;
	private RequestQueue mQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sou_suo_jie_mian);
		mQueue = Volley.newRequestQueue(this);
		// Views must be bound first, because setHeight, init_editText and setOnclick all
		// dereference these fields.
		findViewById();
		setHeight();
		init_editText("history", autoTv);
		setOnclick();
		init_json();
	}
	/**
	 * Replaced wholesale by each keyword response; the grid's click handler reads titles from this
	 * field by position.
	 */
	private List<getkeywords> list=new ArrayList<getkeywords>();
	private void init_json() {
		String api = "http://www.shop.example/app/keyboards.php";
		StringRequest stringRequest = new StringRequest(api, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject =new JSONObject(DataTools.removeBOM(response));
					 // If "results" is missing, getJSONObject throws a JSONException, which is
					 // only printed, so the grid stays empty and no toast is shown.
					 list = JSON.parseArray(jsonObject.getJSONObject("results").optString("list"), getkeywords.class);
					// A null or empty parsed list shows a failure toast and leaves the grid
					// without an adapter.
					if (list==null||list.size()==0) {
						Toast.makeText(SearchActStep1.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						return;
					}else{
						setAdapter();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
		mQueue.add(stringRequest);
	}

	private ArrayAdapter<String> adapter;

	/**
	 * 从 sharedPreferences 读取搜索历史并显示在列表中（最多50条）
	 */
	private String[] hisArrays;
	private String[] newArrays;
	/**
	 * Rebuilds the history adapter from scratch, so it is also called after clearing to refresh
	 * the list. The field and auto arguments are not read; the preference key is fixed.
	 */
	private void init_editText(String field, AutoCompleteTextView auto) {
		// The stored value is newest-first with a trailing comma, e.g. "coat,shoe,"; split drops
		// trailing empty strings, giving ["coat","shoe"]. With no stored value, the list shows one
		// default keyword.
		hisArrays = getSharedPreferences("network_url", MODE_PRIVATE).getString("history", "马夹").split(",");
		adapter = new ArrayAdapter<String>(this, R.layout.sousuojilu, hisArrays);
		// At most the first 50 entries are displayed; older entries stay in the preference.
		if (hisArrays.length > 50) {
			newArrays = new String[50];
			System.arraycopy(hisArrays, 0, newArrays, 0, 50);
			adapter = new ArrayAdapter<String>(this, R.layout.sousuojilu, newArrays);
		}
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Intent intent = new Intent(SearchActStep1.this,SearchActivity.class);
				// Indexes the full array, which lines up with the truncated display because the
				// first 50 positions are identical.
				intent.putExtra("keyword", hisArrays[position]);
				startActivity(intent);
			}
		});
	}

	/*	保存搜索记录到 sharedPreferences */
	private SharedPreferences sp;
	/**
	 * Reads the current text and prepends it to the stored string unless that string already
	 * contains the text followed by a comma. For example, with "coat,shoe," stored, searching
	 * "shoe" leaves it unchanged.
	 */
	private void saveHistory(String field, AutoCompleteTextView auto) {
		String text = auto.getText().toString();
		sp = getSharedPreferences("network_url", MODE_PRIVATE);
		String longhistory = sp.getString(field, "");
		/*	判断字符串中是否包含搜索框中的内容 */
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			// Inserting at index 0 keeps the newest search first, matching the display order used
			// by init_editText.
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
	}

	private Object mFilter;

	public LayoutInflater.Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Object();
		}
		return (LayoutInflater.Filter) mFilter;
	}

	private GridView gridview_KeyWords;

	private void setOnclick() {
		fanhui.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		autoTv.setOnEditorActionListener(this);				/* TextView 软键盘的搜索监听事件 */
		clear.setOnClickListener(this);						/*监听 清除历史纪录 按钮*/

	}

	private void setHeight() {
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int with = dm.widthPixels;  
		int height = dm.heightPixels; 
		// With a 1920-pixel-tall screen, the header row gets 1920/15 = 128 px and the history area
		// gets 1920/2 = 960 px, both at full screen width.
		LinearLayout.LayoutParams linearParam4 = new LinearLayout.LayoutParams(with, height/15);
		LinearLayout.LayoutParams linearParam5 = new LinearLayout.LayoutParams(with, height/2);
		sousuo_lishi_gaodu.setLayoutParams(linearParam5);
		sousuo_lishi.setLayoutParams(linearParam4);
	}

	private Button clear;
	private void findViewById() {
		gridview_KeyWords = (GridView) findViewById(R.id.gridview_KeyWords);
		clear = (Button) findViewById(R.id.clear);
		autoTv=(AutoCompleteTextView) findViewById(R.id.editText);   //搜索内容
		sousuo_lishi_gaodu = (LinearLayout) findViewById(R.id.sousuo_lishi_gaodu);
		fanhui = (LinearLayout) findViewById(R.id.fanhui);
		quxiao = (TextView) findViewById(R.id.quxiao);
		lv = (ListView) findViewById(R.id.sousuo_jie_mian_lv);
		sousuo_lishi = (LinearLayout) findViewById(R.id.sousuo_lishi);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			onBackPressed();
			break;
		case R.id.quxiao:
			// Only this path rejects empty text; it shows a toast and opens nothing.
			if(autoTv.getText().toString().equals("")){
				Toast.makeText(this, "搜索的关键词不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this,SearchActivity.class);
			intent.putExtra("keyword", autoTv.getText().toString());
			// History is saved before the search screen starts, so it is stored even if that
			// screen fails to load.
			saveHistory("history", autoTv);
			startActivity(intent);
			break;
		case R.id.clear:
			//删除保存在在sharedPreference中的记录
			SharedPreferences settings =  getSharedPreferences("network_url",MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("history");
			// Removing a key that does not exist is harmless; only "history" holds the stored
			// searches.
			editor.remove("newArrays");
			editor.commit();
			// Rereading after the commit falls back to the default keyword, so the list shows one
			// entry rather than none.
			init_editText("history", autoTv);
			break;
		default:
			break;
		}
	}
	// AutoEdieTextView键盘的搜索监听事件   	弹出 键盘式 搜索的实现
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		//保存到历史记录
		Intent intent = new Intent(this,SearchActivity.class);
		// Runs for any actionId and any key event, passing the current text even if it is empty.
		intent.putExtra("keyword", autoTv.getText().toString());
		startActivity(intent);
		saveHistory("history", autoTv);
		// Returning true marks the editor action as handled.
		return true;
	}
	private void setAdapter() {
		// Built only after a non-empty response, using the list that the click handler below also
		// indexes.
		getkeywords_adapter getkeywords_adapter=new getkeywords_adapter(list,SearchActStep1.this);
		gridview_KeyWords.setAdapter(getkeywords_adapter);
		gridview_KeyWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(SearchActStep1.this,SearchActivity.class);
				intent.putExtra("keyword",list.get(position).getTitle());
				startActivity(intent);
			}
		});
	}
}
