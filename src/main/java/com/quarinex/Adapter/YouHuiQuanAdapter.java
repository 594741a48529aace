/*
 * Lists YouHuiQuanModel items as rows that show jiage with a "¥" prefix. The row at selectPosition
 * is highlighted by changing its background and both text colours. The caller picks a row with
 * setSelectPosition and must call notifyDataSetChanged to see the change, since the adapter never
 * refreshes itself.
 */
package com.quarinex.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinex.Bean.YouHuiQuanModel;
import com.quarinex.R;

import java.util.List;

/**
 * 下单时可用的代金券，选中的一行高亮
 */
public class YouHuiQuanAdapter extends BaseAdapter {
	private Context mContext;
	private List<YouHuiQuanModel> list;
	/**
	 * -1 matches no position, so no row is highlighted until a selection is set.
	 */
	private int selectPosition = -1;

	public YouHuiQuanAdapter(Context context, List<YouHuiQuanModel> list) {
		this.mContext = context;
		this.list = list;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.youhuiquan_adapter_item, null);
			holder.jiage = (TextView) convertView.findViewById(R.id.jiage);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// jiage is a float, so concatenation always prints a decimal part: 5f becomes "¥5.0" and
		// 12.5f becomes "¥12.5".
		holder.jiage.setText("¥" + list.get(position).getJiage());
		// Both branches write every colour because recycled rows keep the colours of the position
		// they last showed. The name view is only recoloured here; this adapter never sets its
		// text.
		if (position == selectPosition) {
			convertView.setBackgroundColor(Color.parseColor("#FFE4E4"));
			holder.jiage.setTextColor(Color.parseColor("#E4393C"));
			holder.name.setTextColor(Color.parseColor("#E4393C"));
		} else {
			convertView.setBackgroundColor(Color.WHITE);
			holder.jiage.setTextColor(Color.parseColor("#333333"));
			holder.name.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	class viewHolder {
		TextView jiage, name;
	}
}
