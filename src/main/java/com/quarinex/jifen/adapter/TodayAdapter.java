/*
 * Binds TodayModel entries to todayitem rows: a title picture, a second picture only when the
 * stock count is zero, price texts, a struck-through yuanjia, a progress bar from getJindu and a
 * count from getDuihuan. The constructor works out one square side length from the screen width,
 * and every row's rel layout gets it. Child views are cached per row in a viewHolder tag, so
 * recycled rows are only rebound.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarinex.R;
import com.quarinex.jifen.model.TodayModel;

import java.util.List;

public class TodayAdapter extends BaseAdapter{
	private List<TodayModel> list;
	private Context mContext;
	private int width;

	public TodayAdapter(Context mContext,List<TodayModel> list){
		this.mContext = mContext;
		this.list = list;
		width = mContext.getResources().getDisplayMetrics().widthPixels;
		// Integer arithmetic, multiplying before dividing to keep precision: a 1080 px screen
		// gives (1080-30)*2/5 = 420 px.
		width = (width-30)*2/5;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.todayitem, null);
			holder = new viewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.stock = (TextView) convertView.findViewById(R.id.stock);
			holder.miaoshajia = (TextView) convertView.findViewById(R.id.miaoshajia);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.yuanjia= (TextView) convertView.findViewById(R.id.yuanjia2);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.pb_progressbar);
			holder.lel= (TextView) convertView.findViewById(R.id.lel);
			holder.yqgimage = (ImageView) convertView.findViewById(R.id.yqgimage);
			holder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		
		TodayModel model= list.get(position);
		Glide.with(mContext).load(model.getTitlepic()).placeholder(R.drawable.img_download_fail)		
		.crossFade().into(holder.imageview);
		// The yqg picture is shown only when getNum() is 0.
		if(model.getNum()==0)
		{
			Glide.with(mContext).load(model.getYqgpic()).placeholder(R.drawable.img_download_fail)		
			.crossFade().into(holder.yqgimage);
		}else{
			// Recycled rows may still hold a previous row's yqg picture or a pending load.
			// Clearing the Glide request and the drawable stops a stale image appearing on a row
			// that has stock.
			Glide.clear(holder.yqgimage);
			holder.yqgimage.setImageDrawable(null);
		}
		// Fixes rel to a width by width square, for example 420 by 420 px on a 1080 px screen.
		holder.rel.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		holder.title.setText(model.getTitle());
		holder.miaoshajia.setText("秒杀"+model.getJiage()+"元抢购");
		holder.stock.setText("(库存"+model.getNum()+")");
		holder.price.setText("¥"+model.getJiage());
		holder.yuanjia.setText("¥"+model.getYuanjia());
		// The strike-through flag is set on every bind, so each row's yuanjia shows crossed out
		// whether the view is new or recycled.
		holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.bar.setProgress(model.getJindu());
		holder.lel.setText(model.getDuihuan()+"件已抢");
		return convertView;
	}

	class viewHolder
	{
		private TextView title,stock,price,yuanjia,miaoshajia,lel;
		private ImageView imageview,yqgimage;
		private ProgressBar bar;
		private RelativeLayout rel;
	}

}
