/*
 * Shows editable photo thumbnails from a list of image paths or URLs. Each thumbnail has a delete
 * icon and opens a viewer popup when tapped. this.data holds the list given to the constructor,
 * and both click handlers read or change that reference. Deleting and tapping also post EventBus
 * events with the row position.
 */
package com.evbebex.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbebex.R;
import com.evbebex.bean.DeleteEvent;
import com.evbebex.bean.PohtoEvent;
import com.evbebex.util.ImageShow;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoEditAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Used for Glide.with and as the host of the viewer popup.
     */
    Activity context;

    /**
     * The click handlers remove from and hand on this list.
     */
    List<String> data;

    public PhotoEditAdapter(@LayoutRes int layoutResId, @Nullable List<String> data, Activity context) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final String item) {

        // Each string is loaded as an image source and cropped to fill iv_pic.
        Glide.with(context).load(item.toString())
                .fitCenter().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) helper.getView(R.id.iv_pic));

        // Forced visible on every bind, so every thumbnail can be deleted.
        helper.getView(R.id.iv_delete).setVisibility(View.VISIBLE);

        helper.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the path at this row's position and rebinds every row with
                // notifyDataSetChanged, then posts a DeleteEvent.
                data.remove(helper.getPosition());
                notifyDataSetChanged();
                EventBus.getDefault().post(new DeleteEvent(helper.getPosition()));
            }
        });

        helper.getView(R.id.iv_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the tapped position, then opens the ImageShow popup with
                // getAdapterPosition and the whole path list.
                EventBus.getDefault().post(new PohtoEvent(helper.getPosition()));
                ImageShow.getInstance().initPopWindowShow(context, helper.getAdapterPosition(), data);
            }
        });

    }
}
