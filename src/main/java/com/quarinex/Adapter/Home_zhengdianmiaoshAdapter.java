/*
 * Binds flash-sale items to grid cells that show a picture, title, sale price, struck-through
 * original price and a small icon, with both images loaded through Glide. Each cell's picture
 * frame is resized to a square of a width computed once from the screen width. Views are recycled
 * through a holder stored in the view tag.
 */
package com.quarinex.Adapter;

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
import com.quarinex.Bean.Home_zhengdianmiaosha_Moder;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;

import java.util.List;

/**
 * 首页--正点秒杀
 */
public class Home_zhengdianmiaoshAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The null initializer is always replaced by the constructor argument, which may itself be
     * null.
     */
    private List<Home_zhengdianmiaosha_Moder> list=null;
    private int width;

    public Home_zhengdianmiaoshAdapter(Context context,List<Home_zhengdianmiaosha_Moder> list) {
        this.mContext=context;

        this.list=list;
        // The width is half of the screen width minus what AndroidUtils.px2dip returns for 30. For
        // example, 1080 minus 12 gives 534.
        width=(context.getResources().getDisplayMetrics().widthPixels-AndroidUtils.px2dip(context,30))/2;
    }
    @Override
    public int getCount() {
        // A null list gives zero cells, so getView never runs on it.
        return list==null? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, and getItemId always returns 0, so callers read rows from list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder=null;
        if (convertView==null) {
            holder=new viewHolder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.home_zhengdianmiaosha_item,null);
            holder.imageview=(ImageView) convertView.findViewById(R.id.imageview);
            holder.rel=(RelativeLayout) convertView.findViewById(R.id.rel);
            holder.title=(TextView)convertView.findViewById(R.id.title);
            holder.price=(TextView) convertView.findViewById(R.id.price);
            holder.dprice=(TextView) convertView.findViewById(R.id.dprice);
            holder.icon=(ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder= (viewHolder) convertView.getTag();
        }
        Home_zhengdianmiaosha_Moder model=list.get(position);
        holder.title.setText(model.getTitle());
        holder.price.setText(model.getPrice());
        holder.dprice.setText("¥" + model.getYuanjia());
        // The strike-through is applied again on every bind. setFlags replaces the paint's flags
        // with only this one.
        holder.dprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        Glide.with(mContext).load(model.getTitlepic()).placeholder(R.drawable.img_download_fail).into(holder.imageview);
        // The icon loads without a placeholder, unlike the main picture, which falls back to
        // img_download_fail.
        Glide.with(mContext).load(model.getIco1()).into(holder.icon);

        //控制图片的大小
        holder.rel.setLayoutParams(new LinearLayout.LayoutParams(width, width));

        return convertView;
    }

    class viewHolder{
        ImageView imageview;
        RelativeLayout rel;
        ImageView icon;
        TextView title;
        TextView price;
        TextView dprice;
        TextView count;
    }
}
