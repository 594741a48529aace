/*
 * Fills a grid with one cell per HomeShopModel2: the picture at p_titlepic is loaded through
 * Universal Image Loader with the caller's DisplayImageOptions, and p_title is shown as text.
 * Cells are inflated once and their views cached in a viewHolder tag for reuse. The ImageLoader
 * singleton must already be initialised, which MyApplication does in onCreate.
 */
package com.quarinex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarinex.Bean.HomeShopModel2;
import com.quarinex.R;

import java.util.List;

/**
 * 品牌特卖的品牌格子
 */
public class HomeShopAdapter2 extends BaseAdapter {
	private List<HomeShopModel2> list;
	private Context context;
	private DisplayImageOptions options;

	public HomeShopAdapter2(List<HomeShopModel2> list, Context context, DisplayImageOptions options) {
		this.list = list;
		this.context = context;
		this.options = options;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.homeshop_adapter2_item, null);
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		HomeShopModel2 model = list.get(position);
		// The load runs off the UI thread, and the options passed in decide the placeholders and
		// caching.
		ImageLoader.getInstance().displayImage(model.getP_titlepic(), holder.imageview, options);
		holder.title.setText(model.getP_title());
		return convertView;
	}

	/**
	 * Caches the two child views found at inflation so getView skips findViewById on reused cells.
	 */
	class viewHolder {
		ImageView imageview;
		TextView title;
	}
}
