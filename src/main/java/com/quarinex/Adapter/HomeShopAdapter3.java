/*
 * Binds product models to grid cells that show a picture, title, price, a struck-through original
 * price and a label for the product's source store. The picture frame is a square of a width
 * computed once in the constructor, so two cells fit side by side. Row views are recycled through
 * a holder kept in the view tag.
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
import com.quarinex.Bean.HomeShopModel;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;

import java.util.List;

public class HomeShopAdapter3 extends BaseAdapter {
    private Context context;
    private List<HomeShopModel> list;
    private int width;

    public HomeShopAdapter3(List<HomeShopModel> list, Context context) {
        this.context = context;
        this.list = list;
        // The width is the screen width in pixels minus what AndroidUtils.px2dip returns for 30,
        // halved. If that call returns 10 on a 1080-pixel screen, width is (1080 - 10) / 2 = 535.
        width=(context.getResources().getDisplayMetrics().widthPixels-AndroidUtils.px2dip(context,30))/2;
    }

    @Override
    public int getCount() {
        return list==null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the model at the position, and getItemId returns the position itself.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder=null;
        if (convertView==null) {
            holder=new viewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.homeshop_gridview_item,null);
            holder.imageview=(ImageView) convertView.findViewById(R.id.imageview);
            holder.rel=(RelativeLayout) convertView.findViewById(R.id.rel);
            holder.title=(TextView) convertView.findViewById(R.id.title);
            holder.textview=(TextView)convertView.findViewById(R.id.money);
            holder.time=(TextView)convertView.findViewById(R.id.time);
            // Paint.setFlags replaces the paint's flags with only the strike-through flag. It is
            // set once at inflation because the recycled view keeps its paint.
            holder.time.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            holder.gotowhere=(TextView)convertView.findViewById(R.id.gotowhere);
            holder.yuanjia=(TextView)convertView.findViewById(R.id.yuanjia);
            convertView.setTag(holder);
        } else {
            holder=(viewHolder) convertView.getTag();
        }
        HomeShopModel shop = list.get(position);
        Glide.with(context).load(shop.getTitlepic()).placeholder(R.drawable.img_download_fail).into(holder.imageview);
        // Each bind sets new square layout params of width by width on the picture frame.
        holder.rel.setLayoutParams(new LinearLayout.LayoutParams(width,width));
        // trim() throws if the title, price or original price is null, so each must be non-null.
        // toString() on the trimmed String returns the same text.
        holder.title.setText(shop.getTitle().trim().toString());
        holder.textview.setText(shop.getJiage().trim().toString());
        // Both time and yuanjia show the original price with a ¥ prefix. Only the text in time is
        // trimmed.
        holder.time.setText("¥" + shop.getYuanjia().trim().toString());
        holder.yuanjia.setText("¥" + shop.getYuanjia());
        holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        // getLaiyuan must not be null here. "2" labels the row for Tmall and "1" for Taobao. Any
        // other value clears the label.
        if (shop.getLaiyuan().equals("2")){
            holder.gotowhere.setText("去天猫");
        } else  if (shop.getLaiyuan().equals("1")){
            holder.gotowhere.setText("去淘宝");
        } else {
            holder.gotowhere.setText("");
        }
        return convertView;
    }
    class viewHolder {
        RelativeLayout rel;
        ImageView imageview;
        TextView title,textview,time,gotowhere,yuanjia;
    }
}
