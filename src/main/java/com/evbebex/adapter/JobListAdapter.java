/*
 * Binds a job entry to a row: the title, the price in yuan, the place, the distance in km, and
 * work_time split at the dash into a start and an end. Pinned and certified badges are shown or
 * hidden from 0/1 flags. The class has no refresh helper, so callers change its rows through the
 * base adapter's own methods.
 */
package com.evbebex.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbebex.R;
import com.evbebex.bean.JobListBean;

import java.util.List;

public class JobListAdapter extends BaseQuickAdapter<JobListBean.BeanData, BaseViewHolder> {
    public JobListAdapter(@LayoutRes int layoutResId, @Nullable List<JobListBean.BeanData> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final JobListBean.BeanData item) {

        helper.setText(R.id.tv_title, item.title);

        // The yuan sign is appended to the raw price, so 80 reads "80元".
        helper.setText(R.id.tv_money, item.price + "元");

        helper.setText(R.id.tv_address, item.place);

        // A work_time of "08:00-17:00" yields start "08:00" and end "17:00". A value without "-"
        // fills only tv_time and empties tv_time_end. An empty string gives an empty tv_time.
        String[] temp = item.work_time.split("-");

        helper.setText(R.id.tv_time, temp[0]);
        helper.setText(R.id.tv_time_end, temp.length > 1 ? temp[1] : "");

        // "km" is appended to distance without rounding.
        helper.setText(R.id.tv_distance, item.distance + "km");

        // Each badge is set in both branches because row views are reused between items. A flag
        // other than 1 hides the badge.
        if (item.is_settop == 1) {
            helper.getView(R.id.tv_zhiding).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_zhiding).setVisibility(View.GONE);
        }

        if (item.is_cert == 1) {
            helper.getView(R.id.tv_renzheng).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_renzheng).setVisibility(View.GONE);
        }

    }

}
