/*
 * Binds WorkBean.BeanData rows into a list: it loads the head image, shows title, price and time
 * range, and sets a status label from query_type and order_status. Clicks are passed on as
 * EventBus events rather than handled here. A waiting row's status label posts a TongyiEvent with
 * the row position. The head image posts a DetailEvent2 built from the item's fields.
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
import com.evbebex.bean.DetailEvent2;
import com.evbebex.bean.TongyiEvent;
import com.evbebex.bean.WorkBean;
import com.evbebex.util.SystemUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WorkAdapter extends BaseQuickAdapter<WorkBean.BeanData, BaseViewHolder> {

    /**
     * Activity passed to Glide.with, so image loads follow that activity's lifecycle.
     */
    Activity context;

    public WorkAdapter(@LayoutRes int layoutResId, @Nullable List<WorkBean.BeanData> data, Activity context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final WorkBean.BeanData item) {
        // Caching with DiskCacheStrategy.ALL lets a recycled row that rebinds the same head_pic
        // reuse the disk copy.
        Glide.with(context)
                .load(item.head_pic)
                .fitCenter()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((RoundedImageView) helper.getView(R.id.rv_head));

        helper.setText(R.id.tv_title, item.title);
        // Appends the yuan sign to the price string, e.g. "50" shows as "50元".
        helper.setText(R.id.tv_money, item.price + "元");
        // Both times are multiplied by 1000 before formatting. The fields are long, so 1600000000
        // becomes 1600000000000 without overflow. The two formatted values are joined by a hyphen.
        helper.setText(R.id.tv_time, SystemUtils.formatTime(item.begin_time * 1000, "yyyy.MM.dd,HH.mm") + "-" + SystemUtils.formatTime(item.end_time * 1000, "yyyy.MM.dd,HH.mm"));

        // A recycled row may carry the agree handler of its previous item.
        helper.getView(R.id.tv_status).setOnClickListener(null);
        helper.getView(R.id.tv_status).setVisibility(item.query_type >= 0 && item.query_type <= 3 ? View.VISIBLE : View.GONE);

        // query_type 1 to 3 fix the status text and 0 defers to order_status; any other value sets
        // no text and hides the status.
        if (item.query_type == 1) {
            helper.setText(R.id.tv_status, "等待同意");
            helper.getView(R.id.tv_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition() is read when the label is tapped, not when the row is bound,
                    // so the event carries the row's position at tap time.
                    EventBus.getDefault().post(new TongyiEvent(helper.getPosition()));
                }
            });
        } else if (item.query_type == 2) {
            helper.setText(R.id.tv_status, "进行中");
        } else if (item.query_type == 3) {
            helper.setText(R.id.tv_status, "已完成");
        } else if (item.query_type == 0) {
            // Under query_type 0, order_status 1 behaves like query_type 1 and 4 like query_type
            // 3. Any other value, e.g. 2, shows the same text as query_type 2.
            if (item.order_status == 1) {
                helper.setText(R.id.tv_status, "等待同意");
                helper.getView(R.id.tv_status).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new TongyiEvent(helper.getPosition()));
                    }
                });
            } else if (item.order_status == 4) {
                helper.setText(R.id.tv_status, "已完成");
            } else {
                helper.setText(R.id.tv_status, "进行中");
            }
        }

        helper.getView(R.id.rv_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query_type goes into DetailEvent2's position slot, order_id into msg and id
                // into id, following the constructor order.
                EventBus.getDefault().post(new DetailEvent2(item.query_type, item.order_id, item.id));
            }
        });


    }
}
