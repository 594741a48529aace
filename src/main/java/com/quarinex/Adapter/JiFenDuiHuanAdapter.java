/*
 * Shows JiFenDuiHuanModel items as grid cells: a square picture area, a title, and the jifen value
 * followed by "积分". The constructor computes the cell side once from the screen width and applies
 * it to each newly inflated cell. Images load through Glide with a placeholder drawable.
 */
package com.quarinex.Adapter;

import android.content.Context;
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
import com.quarinex.jifen.model.JiFenDuiHuanModel;

import java.util.List;

/**
 * 积分兑换商品的格子
 */
public class JiFenDuiHuanAdapter extends BaseAdapter {
	private Context mContext;
	private List<JiFenDuiHuanModel> list;
	private int width;

	public JiFenDuiHuanAdapter(Context context, List<JiFenDuiHuanModel> list) {
		this.mContext = context;
		this.list = list;
		// This is half the screen width after subtracting px2dip(context, 30). With widthPixels
		// 1080 and density 2, px2dip gives (int)(30 / 2 + 0.5) = 15, so width is (1080 - 15) / 2 =
		// 532 by integer division.
		width = (context.getResources().getDisplayMetrics().widthPixels - AndroidUtils.px2dip(context, 30)) / 2;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jifenduihuan_adapter_item, null);
			holder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.jifen = (TextView) convertView.findViewById(R.id.jifen);
			// Set only at inflation, because every cell shares the same size and a reused cell
			// already carries it.
			holder.rel.setLayoutParams(new LinearLayout.LayoutParams(width, width));
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		JiFenDuiHuanModel model = list.get(position);
		// The placeholder drawable stays in the view until the picture arrives.
		Glide.with(mContext).load(model.getTitlepic()).placeholder(R.drawable.img_download_fail).into(holder.imageview);
		holder.title.setText(model.getTitle());
		holder.jifen.setText(model.getJifen() + "积分");
		return convertView;
	}

	class viewHolder {
		RelativeLayout rel;
		ImageView imageview;
		TextView title, jifen;
	}
}
