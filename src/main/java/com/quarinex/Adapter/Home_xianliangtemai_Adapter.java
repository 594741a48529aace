/*
 * Fills grid cells for limited sales: a picture, title, price, struck-through original price, and
 * an overlay image shown only when the item's count is zero. Each cell's picture frame is a square
 * whose width is computed once in the constructor. Child views are cached in a holder kept in the
 * view tag, and images load through Glide with a fallback drawable.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.quarinex.Bean.Home_xianliangtamai_Model;
import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;

import java.util.List;

/**
 * 首页限量特卖
 */
public class Home_xianliangtemai_Adapter extends BaseAdapter {
    private Context mContext;
    private List<Home_xianliangtamai_Model> list;
    private int width;

    public Home_xianliangtemai_Adapter(Context context, List<Home_xianliangtamai_Model> list) {
        this.mContext = context;
        this.list = list;
        // The width is half of the screen width minus what AndroidUtils.px2dip returns for 30. If
        // that call returns 10 on a 720-pixel screen, width is 355.
        width=(context.getResources().getDisplayMetrics().widthPixels - AndroidUtils.px2dip(context,30))/2;
    }

    @Override
    public int getCount() {
        return list==null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, and getItemId always returns 0, so callers read rows from list
        // directly.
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
            convertView=LayoutInflater.from(mContext).inflate(R.layout.home_xianliangtemai_item,null);
            holder.imageview=(ImageView) convertView.findViewById(R.id.imageview);
            holder.icon=(ImageView)convertView.findViewById(R.id.icon);
            holder.title=(TextView) convertView.findViewById(R.id.title);
            holder.price=(TextView) convertView.findViewById(R.id.price);
            holder.dprice=(TextView) convertView.findViewById(R.id.dprice);
            holder.dprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            holder.rel=(RelativeLayout) convertView.findViewById(R.id.rel);
            holder.yqgpic=(ImageView) convertView.findViewById(R.id.yqgpic);
            // The square size is set only at inflation. Width is fixed for the adapter's life, and
            // a recycled view keeps its layout params.
            holder.rel.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            convertView.setTag(holder);
        } else {
            holder=(viewHolder)convertView.getTag();
        }
        Home_xianliangtamai_Model model=list.get(position);
        // A count of 0 shows the overlay picture from getYqgpic. Any other count hides it with
        // GONE, which is needed because a recycled cell may still show the overlay from an earlier
        // row.
        if (model.getNum()==0){
            holder.yqgpic.setVisibility(View.VISIBLE);
            GlideBuilder gifOptions = new GlideBuilder(mContext).setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
            Glide.with(mContext).load(model.getYqgpic()).placeholder(R.drawable.img_download_fail).into(holder.yqgpic);

        } else {
            holder.yqgpic.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(model.getTitlepic()).placeholder(R.drawable.img_download_fail).into(holder.imageview);
        holder.title.setText(model.getTitle());
        holder.price.setText(model.getJiage());
        // The price is shown as given, and the original price gets a ¥ prefix. Its strike-through
        // paint flag was set when the cell was inflated.
        holder.dprice.setText("¥" + model.getYuanjia());
        return convertView;
    }
    /**
     * Caches the cell's child views so that a recycled cell skips the findViewById lookups.
     */
    class viewHolder {
        ImageView imageview,icon,yqgpic;
        RelativeLayout rel;
        TextView title,price,dprice,count,count2;
        ProgressBar progressBar;
    }
}
