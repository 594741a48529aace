/*
 * Runs the same endless banner pager as the image-loader version, but it loads pictures with
 * Glide. Each page index is reduced modulo the list size, and the result is stored as the page's
 * view id. The adapter is also every page's click listener, and it opens PingPaiTeMai2 for the
 * tapped banner.
 */
package com.quarinex.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quarinex.Bean.banner_jifen;
import com.quarinex.R;
import com.quarinex.ui.PingPaiTeMai2;

import java.util.List;

/**
 * 首页的banner广告轮播图
 */
public class HomeBanner_jifen_Adapter extends PagerAdapter implements View.OnClickListener {
    private List<banner_jifen> bannerList;
    private Context context;
    public HomeBanner_jifen_Adapter(List<banner_jifen> bannerList, Context context) {
        this.bannerList=bannerList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Any non-null list, even an empty one, reports Integer.MAX_VALUE pages so the pager never
        // reaches an end. A null list gives zero pages.
        return bannerList==null ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0==arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_banner_item_layout, null);
        ImageView image=(ImageView) view.findViewById(R.id.banner_item_bg);
        if (bannerList.size()!=0) {
            // The id is the wrapped banner index. For example, page 5 with 2 banners gets id 1,
            // and onClick uses that id to look up the banner.
            view.setId(position % bannerList.size());
            Glide.with(context).load(bannerList.get(position % bannerList.size()).getPicurl()).into(image);
        }
        view.setOnClickListener(this);
        container.addView(view);
        return view;
    }

    /**
     * 跳转到品牌特卖
     */
    @Override
    public void onClick(View view) {
        // Only the banner's id is sent, under "pid". Unlike the other banner adapter, no title
        // extra is added.
        if (bannerList!=null && bannerList.size()!=0){
            Intent intent=new Intent(context,PingPaiTeMai2.class);
            intent.putExtra("pid",bannerList.get(view.getId()).getId());
            context.startActivity(intent);
        }
    }
}
