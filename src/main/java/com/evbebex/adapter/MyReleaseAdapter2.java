/*
 * Binds a posted job to a row with the same avatar, title, price and time range as the other
 * posted-job rows, then shows actions by query_type. Before branching it hides only tv_status. A
 * tap on the ll_work area posts a DetailEvent with the item id. The action and delete taps post
 * CheckEvent and DeleteEvent2, with the row position read when the tap happens.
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
import com.evbebex.bean.DeleteEvent2;
import com.evbebex.bean.DetailEvent;
import com.evbebex.bean.MyReleaseBean;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SystemUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyReleaseAdapter2 extends BaseQuickAdapter<MyReleaseBean.BeanData, BaseViewHolder> {

    /**
     * Passed to Glide.with for the avatar load.
     */
    Activity context;

    public MyReleaseAdapter2(@LayoutRes int layoutResId, @Nullable List<MyReleaseBean.BeanData> data,
            Activity context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyReleaseBean.BeanData item) {

        Glide.with(context).load(item.head_pic)
                .fitCenter().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into((RoundedImageView) helper.getView(R.id.rv_head));

        helper.setText(R.id.tv_title, item.title);

        helper.setText(R.id.tv_money, item.price + "元");
        // Both timestamps are seconds, converted to milliseconds by multiplying by 1000L. They are
        // formatted as "yyyy.MM.dd,HH.mm" and joined with a dash.
        helper.setText(R.id.tv_time, (SystemUtils.formatTime(item.begin_time * 1000L, "yyyy.MM.dd,HH.mm")) + "-" +
                SystemUtils.formatTime(item.end_time * 1000L, "yyyy.MM.dd,HH.mm"));
        // The status text is hidden for every query_type.
        helper.getView(R.id.tv_status).setVisibility(View.GONE);

        LogUtils.e(item.status + "**************-+-+-+-+-+");

        // 0 shows delete, the bar and "去支付". 1 hides the bar and delete. 2 shows "查看雇员". 3 shows
        // "确定完成". 4 hides tv_ok, the bar and delete.
        if (item.query_type == 0) {
            helper.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_item).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_ok).setVisibility(View.VISIBLE);
            // The label only changes what the user sees; the click still posts a CheckEvent, and
            // its query_type tells the subscriber which action was meant.
            helper.setText(R.id.tv_ok, "去支付");
            LogUtils.e(item.query_type + "**************");
        } else if (item.query_type == 1) {
            helper.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_item).setVisibility(View.GONE);
            helper.getView(R.id.iv_delete).setVisibility(View.GONE);
            LogUtils.e(item.status + "----------");
        } else if (item.query_type == 2) {
            helper.getView(R.id.ll_item).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_ok).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_delete).setVisibility(View.GONE);
            // Same button as type 0 with a different label and no delete icon.
            helper.setText(R.id.tv_ok, "查看雇员");
            LogUtils.e(item.query_type + "**************");
        } else if (item.query_type == 3) {
            helper.getView(R.id.ll_item).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_ok).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_delete).setVisibility(View.GONE);
            helper.setText(R.id.tv_ok, "确定完成");
            LogUtils.e(item.query_type + "**************");
        } else if (item.query_type == 4) {
            helper.getView(R.id.tv_ok).setVisibility(View.GONE);
            helper.getView(R.id.ll_item).setVisibility(View.GONE);
            helper.getView(R.id.iv_delete).setVisibility(View.GONE);

        }

        // Listeners are replaced on every bind. getPosition is read at click time, so it matches
        // the row's current position.
        helper.getView(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CheckEvent(item.query_type, helper.getPosition()));
            }
        });

        helper.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument order is position, then type.
                EventBus.getDefault().post(new DeleteEvent2(helper.getPosition(), item.query_type));
            }
        });

        // ll_work serves as the detail tap. DetailEvent carries the row position and the item id,
        // so the subscriber need not look the entry up in the list.
        helper.getView(R.id.ll_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DetailEvent(helper.getPosition(), item.id));
            }
        });

    }
}
