/*
 * Feeds a ViewPager with banner images that wrap around endlessly: it reports a huge page count
 * and reduces each page index modulo the banner count. Images load through Universal Image Loader
 * with the shared banner options. Each page keeps its banner index as its view id, and the adapter
 * itself is the click listener that reads that id back to open PingPaiTeMai2.
 */
package com.quarinex.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarinex.Bean.banner;
import com.quarinex.R;
import com.quarinex.Utils.Options;
import com.quarinex.ui.PingPaiTeMai2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页的banner广告轮播图
 */
public class HomeBannerAdapter extends PagerAdapter implements View.OnClickListener {
    private List<banner> bannerList;
    private Context context;
    private DisplayImageOptions options;
    public HomeBannerAdapter(List<banner> bannerList, Context context) {
        this.bannerList=bannerList;
        this.context = context;
        options = Options.getListOptionsBanner();
    }

    @Override
    public int getCount() {
        // A non-null list reports Integer.MAX_VALUE pages even when it is empty, so the pager can
        // keep scrolling. With 3 banners, page 7 shows banner 7 % 3 = 1. A null list gives no
        // pages.
        return bannerList==null ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is the inflated view that instantiateItem returns, so a plain identity
        // check matches them.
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
            // The view id holds the banner index, from 0 to size-1, so onClick can find the banner
            // again. When the list is empty, the id is left unset and no image is loaded.
            view.setId(position % bannerList.size());
            ImageLoader.getInstance().displayImage(bannerList.get(position % bannerList.size()).getPicurl(), image, options);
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
        // Clicks are ignored when the list is null or empty. Otherwise the banner's p_id goes
        // under "pid" and its p_name under "title".
        if (bannerList!=null && bannerList.size()!=0){
            Intent intent=new Intent(context,PingPaiTeMai2.class);
            intent.putExtra("pid",bannerList.get(view.getId()).getP_id());
            intent.putExtra("title",bannerList.get(view.getId()).getP_name());
            context.startActivity(intent);
        }
    }
}
