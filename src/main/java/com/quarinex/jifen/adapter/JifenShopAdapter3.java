/*
 * Fills a grid of product cells from a list of jifen_model. Each cell has a square image area, a
 * product picture loaded by Glide, a title, a price and a struck-through original price. A
 * viewHolder kept as the view tag lets recycled cells skip the view lookups and the one-time
 * styling, so getView only rebinds data.
 */
package com.quarinex.jifen.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.jifen.model.jifen_model;

import java.util.List;

/**
 * 明日预告的商品格子
 */
public class JifenShopAdapter3 extends BaseAdapter{
	private List<jifen_model> list;
	private Context mContext;
	private int width;

	public JifenShopAdapter3(List<jifen_model> list,Context mContext) {
		this.list = list;
		this.mContext = mContext;
		// Two cells share a row. The screen width, minus the value returned by
		// AndroidUtils.px2dip(mContext, 30), is halved with integer division. That size is used as
		// both the width and the height of each cell's image area.
		width = (mContext.getResources().getDisplayMetrics().widthPixels-AndroidUtils.px2dip(mContext, 30))/2;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return list==null?0:list.size();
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
		if(convertView==null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jifenshop_adapter3_item, null);
			holder = new viewHolder();
			holder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.jiage = (TextView) convertView.findViewById(R.id.jiage);
			holder.yuanjia = (TextView) convertView.findViewById(R.id.yuanjia);
			// The strike-through flag is ORed into the existing paint flags. It is set only once,
			// when the cell is inflated, because a recycled cell keeps it.
			holder.yuanjia.setPaintFlags(holder.yuanjia.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			// The square size is also applied only at inflation, since the RelativeLayout in a
			// recycled cell already has it.
			holder.rel.setLayoutParams(new LinearLayout.LayoutParams(width, width));
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		jifen_model model = list.get(position);
		// The img_download_fail drawable shows until the picture arrives.
		Glide.with(mContext).load(model.getTitlepic()).placeholder(R.drawable.img_download_fail)
		.into(holder.imageview);
		holder.title.setText(model.getTitle());
		holder.jiage.setText("¥"+model.getJiage());
		holder.yuanjia.setText("¥"+model.getYuanjia());
		return convertView;
	}

	class viewHolder
	{
		RelativeLayout rel;
		ImageView imageview;
		TextView title,jiage,yuanjia;
	}

}
