/*
 * Renders jifenBean records as rows of title, jifen and time text. getView inflates a row only
 * when no recycled view is offered and keeps its three TextViews in a viewHolder tag. It then
 * copies the bean's strings into them on every call.
 */
package com.quarinex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinex.Bean.jifenBean;
import com.quarinex.R;

import java.util.List;

/**
 * 积分记录
 */
public class jifenAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference; a null list gives zero rows.
	 */
	private List<jifenBean> list;

	public jifenAdapter(Context context, List<jifenBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jifen_adapter_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.jifen = (TextView) convertView.findViewById(R.id.jifen);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		jifenBean bean = list.get(position);
		holder.title.setText(bean.getTitle());
		// jifen is a String, so setText shows it as given. An int passed here would instead be
		// taken as a string resource id.
		holder.jifen.setText(bean.getJifen());
		holder.time.setText(bean.getTime());
		return convertView;
	}

	class viewHolder {
		TextView title, jifen, time;
	}
}
