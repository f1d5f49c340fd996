/*
 * Fills a job row from a JobListBean entry: the title, the price with a yuan suffix, the place,
 * start and end times cut from work_time, and the distance. Two badges appear only when their
 * flags equal 1. notifyAdapter swaps the whole list through replaceData, and the base adapter then
 * calls convert for each bound row.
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

public class JianzhiAdapter extends BaseQuickAdapter<JobListBean.BeanData, BaseViewHolder> {

    public JianzhiAdapter(@LayoutRes int layoutResId, @Nullable List<JobListBean.BeanData> data) {
        super(layoutResId, data);
    }

    /**
     * Replaces the shown rows in one call instead of appending to them.
     */
    public void notifyAdapter(List<JobListBean.BeanData> data) {
        replaceData(data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final JobListBean.BeanData item) {

        helper.setText(R.id.tv_title, item.title);

        // price is concatenated directly, so 120 shows as "120元".
        helper.setText(R.id.tv_money, item.price + "元");

        helper.setText(R.id.tv_address, item.place);

        // work_time must be non-null. "09:00-18:00" splits into "09:00" for tv_time and "18:00"
        // for tv_time_end. Without a dash the whole string goes to tv_time and tv_time_end is
        // emptied.
        String[] temp = item.work_time.split("-");

        helper.setText(R.id.tv_time, temp[0]);
        helper.setText(R.id.tv_time_end, temp.length > 1 ? temp[1] : "");

        helper.setText(R.id.tv_distance, item.distance + "km");

        // Both branches set visibility, so a reused row never keeps a badge from its previous
        // item. Any value other than 1 hides it.
        if (item.is_settop == 1) {
            helper.getView(R.id.tv_zhiding).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_zhiding).setVisibility(View.GONE);
        }

        // The second badge follows the same 1-shows, anything-else-hides rule.
        if (item.is_cert == 1) {
            helper.getView(R.id.tv_renzheng).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_renzheng).setVisibility(View.GONE);
        }

    }

}
