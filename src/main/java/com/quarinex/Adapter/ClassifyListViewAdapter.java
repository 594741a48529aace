/*
 * Lists ClassifyModel rows by c_name and paints the row at selectItem differently from the others.
 * Only this adapter holds the selected index. setSelectItem changes it, but the list repaints only
 * after the caller calls notifyDataSetChanged.
 */
package com.quarinex.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinex.Bean.ClassifyModel;
import com.quarinex.R;

import java.util.List;

/**
 * 分类页左侧的一级分类，选中的一行与其他行颜色不同
 */
public class ClassifyListViewAdapter extends BaseAdapter {
	private Context context;
	private List<ClassifyModel> list;
	/**
	 * Starts at 0, so the first row is drawn as selected before any call to setSelectItem.
	 */
	private int selectItem = 0;

	public ClassifyListViewAdapter(Context context, List<ClassifyModel> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.classify_listview_adapter_item, null);
			name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(list.get(position).getC_name());
		// Both branches set the background and the text colour because a recycled row keeps the
		// colours it had at its previous position.
		if (position == selectItem) {
			convertView.setBackgroundColor(Color.WHITE);
			name.setTextColor(Color.parseColor("#E4393C"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
			name.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}
}
