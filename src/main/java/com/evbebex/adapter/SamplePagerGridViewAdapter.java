/*
 * Pager adapter over a list of photo URLs, where each page is a fit-center ImageView that Glide
 * fills. The host passes in the PopupWindow that shows the pager. A tap on a page, or on the view
 * given to setPopView, dismisses that popup. The page view itself is the key, so isViewFromObject
 * is an identity check.
 */
package com.evbebex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evbebex.util.HackyViewPager;

import java.util.List;

/**
 * Pages of the full-screen photo popup (ImageShow): one ImageView per photo; a tap on a photo or
 * on the popup closes it.
 */
public class SamplePagerGridViewAdapter extends PagerAdapter {

    Context context;
    List<String> data;
    PopupWindow popupWindow;
    HackyViewPager viewPager;
    View popView;
    int position;

    public SamplePagerGridViewAdapter(Context context, List<String> data, PopupWindow popupWindow, HackyViewPager viewPager) {
        this.context = context;
        this.data = data;
        this.popupWindow = popupWindow;
        this.viewPager = viewPager;
    }

    /**
     * Makes a tap on the popup's own content view dismiss it; popView must be non-null, as it is
     * dereferenced right away.
     */
    public void setPopView(View popView) {
        this.popView = popView;
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages rather than throwing, so the pager can be shown before
        // data arrives.
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Called only for positions below getCount, so data is non-null here.
        Glide.with(context).load(data.get(position))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instantiateItem added, so the container does not keep pages the
        // pager has dropped.
        container.removeView((View) object);
    }
}
