/*
 * Binds each URL of a quick-adapter list to a cell. Glide loads the URL center-cropped, the cell's
 * delete icon is hidden, and a tap on the picture posts a PohtoEvent carrying the cell's layout
 * position on the default EventBus, for a subscriber to handle.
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
import com.evbebex.bean.PohtoEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Read-only grid of photo URLs. A tap is announced as PohtoEvent; the host opens the viewer.
 */
public class PhotoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    Activity context;

    public PhotoAdapter(@LayoutRes int layoutResId, @Nullable List<String> data, Activity context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {
        Glide.with(context).load(item)
                .fitCenter().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) helper.getView(R.id.iv_pic));

        // Hidden on every bind, because recycled cells come through here too and no cell of this
        // list may offer deletion.
        helper.getView(R.id.iv_delete).setVisibility(View.GONE);

        helper.getView(R.id.iv_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the cell is bound, so it
                // reflects the cell's current place in the layout.
                EventBus.getDefault().post(new PohtoEvent(helper.getLayoutPosition()));
            }
        });
    }
}
