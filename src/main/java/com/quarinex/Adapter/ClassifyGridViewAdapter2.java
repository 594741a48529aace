/*
 * Feeds a GridView with one text cell per ClassifyModel2, showing its c_name. getView inflates the
 * item layout only when no recycled cell is offered and stores the TextView as the cell's tag, so
 * a reused cell only gets new text.
 */
package com.quarinex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinex.Bean.ClassifyModel2;
import com.quarinex.R;

import java.util.List;

/**
 * 分类页右侧每个二级分类下的小分类格子
 */
public class ClassifyGridViewAdapter2 extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, not copied. getCount treats null as zero cells, while getItem and getView
	 * index the list directly.
	 */
	private List<ClassifyModel2> list;

	public ClassifyGridViewAdapter2(Context context, List<ClassifyModel2> list) {
		this.context = context;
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
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.classify_gridview_adapter2_item, null);
			name = (TextView) convertView.findViewById(R.id.name);
			// A lone TextView serves as the tag because the cell has only one view to cache.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(list.get(position).getC_name());
		return convertView;
	}
}
