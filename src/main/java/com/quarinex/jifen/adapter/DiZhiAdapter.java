/*
 * Lists DiZhiModel entries as rows with name, phone and address, a checkbox marking the default
 * entry and a delete button, and sends the matching POST requests through the Volley queue passed
 * in. getView binds each row and records in select the position of the row whose zt is "1". A tick
 * or a delete click first stores its row position in loaction, then calls initJsonData or delete.
 * Both requests post an action, the entry's did and the stored userid and usertoken. On reply,
 * delete drops the row at loaction, parseData moves the "1" flag from select to loaction, and the
 * list redraws.
 */
package com.quarinex.jifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quarinex.App.Constant;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.Utils.DataTools;
import com.quarinex.Utils.log;
import com.quarinex.jifen.model.DiZhiModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiZhiAdapter  extends BaseAdapter{
	private List<DiZhiModel> list;
	private Context mContext;
	private RequestQueue mQueue;
	String url = "https://www.app-backend.example/app/apps.php";
	/**
	 * Position of the last bound row whose zt is "1". Only getView sets it, and parseData reads it
	 * to clear the old default.
	 */
	private int select;
	/**
	 * Position of the row last ticked or deleted. Both reply handlers read it when their response
	 * arrives, not when their request was sent.
	 */
	private int loaction;
	public DiZhiAdapter(Context mContext,RequestQueue mQueue,
			List<DiZhiModel> list) {
		this.list = list;
		this.mContext = mContext;
		this.mQueue = mQueue;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return list==null?0: list.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter; getView reads rows straight from list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder =null;
		// Rows are inflated once and their child views cached in a viewHolder set as the tag, so
		// recycled rows skip findViewById.
		if(convertView==null)
		{
			holder = new viewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dizhiitem, null);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.moren = (CheckBox) convertView.findViewById(R.id.moren);
			holder.delete = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		final DiZhiModel model  = list.get(position);
		holder.name.setText(model.getName());
		holder.phone.setText(model.getTel());
		holder.address.setText(model.getDizhi());
		holder.moren.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only ticking sends a request; unticking a box does nothing.
				if(isChecked)
				{
					loaction = position;
					initJsonData(model.getDid());
				}
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loaction = position;
				delete(model.getDid());
			}
		});
		// zt is compared ignoring case, and a null zt counts as not default.
		if(model.getZt()!=null&&model.getZt().equalsIgnoreCase("1"))
		{
			holder.moren.setChecked(true);
			convertView.setBackgroundResource(R.drawable.dizhi_bg);
			select = position;
		}else{
			holder.moren.setChecked(false);
			convertView.setBackgroundResource(R.drawable.dizhi_bg2);
		}
		return convertView;
	}
	
	protected void delete(final String did) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	// With an empty list the reply is ignored; otherwise the row at loaction
		            	// is removed and the list redrawn.
		            	if(list.size()==0)
		            	{
		            	}else{
		            		list.remove(loaction);
		            		notifyDataSetChanged();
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
		        params.put("action", "deldizhi");
		        params.put("did", did);
		        // userid and usertoken are read from values stored under the Constant keys, so
		        // both must be saved before any request.
		        params.put("userid", AndroidUtils.getStringByKey(mContext,Constant.userid));
		    	params.put("usertoken",AndroidUtils.getStringByKey(mContext,Constant.usertoken));
		        return params;
		    }
		};
		mQueue.add(stringRequest);
	}

	protected void initJsonData(final String did) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	//返回状态 1成功  0失败
		            	parseData(response);
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                }
		        }) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("action", "setdfdizhi");
		        params.put("did", did);
		        params.put("userid", AndroidUtils.getStringByKey(mContext,Constant.userid));
		    	params.put("usertoken",AndroidUtils.getStringByKey(mContext,Constant.usertoken));
		        return params;
		    }
		};
		mQueue.add(stringRequest);
	}

	protected void parseData(String response) {
		log.i(response);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(DataTools.removeBOM(response));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any status ending in "0" counts as failure, for example "0" or "10". optString returns
		// "" for a missing status, which does not end in "0", so that case takes the update
		// branch.
		if(jsonObject!=null&&jsonObject.optString("status").endsWith("0"))
		{
			Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
		}else{
			// The old default is cleared before the new one is set, so if select equals loaction
			// that row still ends with "1".
			list.get(select).setZt("0");
			list.get(loaction).setZt("1");
			notifyDataSetChanged();
		}
		
	}

	class viewHolder
	{

		TextView address,name,phone;
		Button xiugai,delete;
		CheckBox moren;
	}

}
