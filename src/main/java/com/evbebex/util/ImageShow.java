/*
 * Shows a list of image strings full-screen in a popup with a swipeable pager, opened at a chosen
 * index. A lazily created single instance builds the popup, shows it, then hands the popup, the
 * pager and its root view to the adapter together with the start index.
 */
package com.evbebex.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evbebex.R;
import com.evbebex.adapter.SamplePagerGridViewAdapter;

import java.util.List;

public class ImageShow {
    private static  ImageShow imageShow;

    private ImageShow() {}

    public static ImageShow getInstance()
    {
        if(imageShow==null)
        {
            imageShow = new ImageShow();
        }
        return imageShow;
    }
    /**
     * postion is the index of the first image shown; it is given to both the adapter and the
     * pager.
     */
    public void initPopWindowShow(Context context,int postion,List<String> data)
    {
        View popGalleryView= LayoutInflater.from(context).inflate(R.layout.item_viewpager,null);
        HackyViewPager viewPager= popGalleryView.findViewById(R.id.expanded_image);
        viewPager.setVisibility(View.VISIBLE);
        // The popup is full-screen and focusable so it takes input; a non-null background, set
        // below, is what lets outside touches close it on older platform versions.
        PopupWindow popupWindow=new PopupWindow(popGalleryView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.popup_dialog_style);
        // The popup is shown before the adapter is attached, so the pager fills in once setAdapter
        // runs below.
        popupWindow.showAtLocation(popGalleryView,Gravity.CENTER,0,-1);
        SamplePagerGridViewAdapter photoPagerAdapter=new SamplePagerGridViewAdapter(context, data,popupWindow,viewPager);
        photoPagerAdapter.setPopView(popGalleryView);
        photoPagerAdapter.setPosition(postion);
        viewPager.setAdapter(photoPagerAdapter);
        // Keeps two pages on each side of the current one alive, so nearby images are ready while
        // swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(postion);
    }
}
