/*
 * Turns a list of getkeywords into rows that show each title. Each inflated row stores its single
 * TextView as its tag, so reused rows skip the lookup. The list is held by reference, and a null
 * list reads as zero rows.
 */
package com.quarinex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinex.Bean.getkeywords;
import com.quarinex.R;

import java.util.List;

/**
 * 搜索页的热门关键词
 */
public class getkeywords_adapter extends BaseAdapter {
	private List<getkeywords> list;
	private Context context;

	public getkeywords_adapter(List<getkeywords> list, Context context) {
		this.list = list;
		this.context = context;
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
		TextView keyword;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.getkeywords_adapter_item, null);
			keyword = (TextView) convertView.findViewById(R.id.keyword);
			convertView.setTag(keyword);
		} else {
			keyword = (TextView) convertView.getTag();
		}
		// The text is set on every call, so a reused row never keeps the keyword of its earlier
		// position.
		keyword.setText(list.get(position).getTitle());
		return convertView;
	}
}
