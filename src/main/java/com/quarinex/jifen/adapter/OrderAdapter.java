/*
 * Binds OrderModel entries to rows of the orderitem layout, showing a Glide-loaded title picture
 * with a fallback placeholder plus the title, leixing and jifen texts. Each row's child views are
 * looked up once and kept in a viewHolder stored as the row's tag, so a recycled row only has its
 * contents rebound.
 */
package com.quarinex.jifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarinex.R;
import com.quarinex.jifen.model.OrderModel;

import java.util.List;

public class OrderAdapter extends BaseAdapter{
	private List<OrderModel> list;
	private Context mContext;

	public OrderAdapter(Context mContext,List<OrderModel> list) {
		this.mContext = mContext;
		this.list = list;
		
	}

	@Override
	public int getCount() {
		
		// A null list counts as empty, so no rows are drawn instead of failing.
		return list==null?0:list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if(convertView==null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.orderitem, null);
			holder = new viewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.orderstatus = (TextView) convertView.findViewById(R.id.orderstatus);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.yuanjia = (TextView) convertView.findViewById(R.id.yuanjia);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		OrderModel model = list.get(position);
		// Glide ties the load to the recycled ImageView, so a new load replaces any earlier one
		// still pending for that view. The placeholder stays while loading or if the load fails.
		Glide.with(mContext).load(model.getTitlepic()).placeholder(R.drawable.img_download_fail)
		.into(holder.imageview);
		// The same leixing text is shown in both orderstatus and type.
		holder.orderstatus.setText(model.getLeixing());
		holder.price.setText(model.getJifen());
		holder.title.setText(model.getTitle());
		holder.type.setText(model.getLeixing());
		return convertView;
	}
	class viewHolder
	{
		TextView title,yuanjia,price,type,orderstatus;
		ImageView imageview;
	}

}
