/*
 * Binds a suggested-job entry from job detail data: the title, the preformatted price tag, the
 * place, the labeled work time and the distance in km. The rows set no listeners and change no
 * visibility.
 */
package com.evbebex.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbebex.R;
import com.evbebex.bean.JobDetailBean;

import java.util.List;

public class ThinkYouLikeAdapter extends BaseQuickAdapter<JobDetailBean.BeanData.BeanList, BaseViewHolder> {
    public ThinkYouLikeAdapter(@LayoutRes int layoutResId, @Nullable List<JobDetailBean.BeanData.BeanList> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JobDetailBean.BeanData.BeanList item) {

        helper.setText(R.id.tv_title, item.title);

        // price_tag is shown as given; no yuan suffix is appended here.
        helper.setText(R.id.tv_money, item.price_tag);

        helper.setText(R.id.tv_address, item.place);

        // work_time is shown whole after the label; it is not split at a dash.
        helper.setText(R.id.tv_time, "工作时间:" + item.work_time);

        helper.setText(R.id.tv_distance, item.distance + "km");

    }

}
