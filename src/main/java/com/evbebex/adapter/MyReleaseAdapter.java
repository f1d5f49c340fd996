/*
 * Binds one of the user's posted jobs to a row and turns taps into EventBus events rather than
 * acting on them here. convert first resets shared views, then shows actions by query_type: 0 to
 * pay, 1 to edit, 2 to view hires, 3 to confirm completion, 4 with no action button. Each listener
 * captures the item and holder, so a subscriber receives the query_type and the row position, plus
 * the item id for detail taps.
 */
package com.evbebex.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbebex.R;
import com.evbebex.bean.CheckEvent;
import com.evbebex.bean.CheckEvent2;
import com.evbebex.bean.DeleteEvent2;
import com.evbebex.bean.MyReleaseBean;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SystemUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyReleaseAdapter extends BaseQuickAdapter<MyReleaseBean.BeanData, BaseViewHolder> {

    /**
     * Passed to Glide.with for the avatar load.
     */
    Activity context;

    public MyReleaseAdapter(@LayoutRes int layoutResId, @Nullable List<MyReleaseBean.BeanData> data,
            Activity context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyReleaseBean.BeanData item) {

        // head_pic is loaded as given, cropped to fill the rounded avatar view.
        Glide.with(context).load(item.head_pic)
                .fitCenter().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into((RoundedImageView) helper.getView(R.id.rv_head));

        helper.setText(R.id.tv_title, item.title);

        helper.setText(R.id.tv_money, item.price + "元");
        // begin_time and end_time are seconds; multiplying by 1000L makes them milliseconds. Each
        // is formatted as "yyyy.MM.dd,HH.mm" and the two are joined with a dash.
        helper.setText(R.id.tv_time, (SystemUtils.formatTime(item.begin_time * 1000L, "yyyy.MM.dd,HH.mm")) + "-" +
                SystemUtils.formatTime(item.end_time * 1000L, "yyyy.MM.dd,HH.mm"));
        // These resets run before the type branch because row views are reused. tv_ok shows again
        // only for types 0, 2 and 3, and tv_detail is relabeled only for type 1.
        helper.getView(R.id.tv_status).setVisibility(View.GONE);
        helper.getView(R.id.tv_cancle_guyuan).setVisibility(View.GONE);
        helper.getView(R.id.tv_ok).setVisibility(View.GONE);
        helper.setText(R.id.tv_detail, "详情");

        // Type 0 shows delete, the action bar and a pay button.
        if (item.query_type == 0) {
            helper.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_item).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_ok).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_ok, "去支付");
            LogUtils.e(item.query_type + "**************");
        } else if (item.query_type == 1) {
            // Type 1 keeps tv_ok hidden from the reset and turns the detail button into an edit
            // label.
            helper.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_detail, "编辑");
            LogUtils.e(item.status + "----------");
        } else if (item.query_type == 2) {
            // Types 2 and 3 share the same layout and differ only in tv_ok's label. Delete is
            // hidden for both.
            helper.getView(R.id.ll_item).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_ok).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_delete).setVisibility(View.GONE);
            helper.setText(R.id.tv_ok, "查看雇员");
            LogUtils.e(item.query_type + "**************");
        } else if (item.query_type == 3) {
            helper.getView(R.id.ll_item).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_ok).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_delete).setVisibility(View.GONE);
            helper.setText(R.id.tv_ok, "确定完成");
            LogUtils.e(item.query_type + "**************");
        } else if (item.query_type == 4) {
            // Type 4 hides both tv_ok and delete, so only the detail and avatar taps remain.
            helper.getView(R.id.tv_ok).setVisibility(View.GONE);
            helper.getView(R.id.iv_delete).setVisibility(View.GONE);
        }

        // Listeners are set again on every bind, replacing the previous item's. getPosition is
        // read inside onClick, so it reflects the row's position at tap time.
        helper.getView(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One event type serves all tv_ok labels. The subscriber tells pay, view hires and
                // confirm apart by the query_type it carries.
                EventBus.getDefault().post(new CheckEvent(item.query_type, helper.getPosition()));
            }
        });

        helper.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DeleteEvent2 takes the position first and then the type, the reverse of
                // CheckEvent's order.
                EventBus.getDefault().post(new DeleteEvent2(helper.getPosition(), item.query_type));
            }
        });

        helper.getView(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Includes the item id so a subscriber can open the entry without looking it up by
                // position.
                EventBus.getDefault().post(new CheckEvent2(item.query_type, helper.getPosition(), item.id));
            }
        });

        helper.getView(R.id.rv_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar posts the same event as the detail button.
                EventBus.getDefault().post(new CheckEvent2(item.query_type, helper.getPosition(), item.id));
            }
        });

        helper.getView(R.id.tv_cancle_guyuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the same DeleteEvent2 as the delete icon, so a subscriber cannot tell the
                // two taps apart.
                EventBus.getDefault().post(new DeleteEvent2(helper.getPosition(), item.query_type));
            }
        });


    }
}
