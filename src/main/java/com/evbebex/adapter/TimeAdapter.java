/*
 * Turns integer weekday codes into Chinese weekday names shown in each row's tv_time.
 */
package com.evbebex.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbebex.R;

import java.util.List;

public class TimeAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public TimeAdapter(@LayoutRes int layoutResId, @Nullable List<Integer> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {

        // Codes run from 0 for Monday to 6 for Sunday. item is unboxed for each comparison, so it
        // must be non-null. A value outside 0 to 6 sets no text, leaving whatever tv_time already
        // held.
        if (item == 0) {
            helper.setText(R.id.tv_time, "星期一");
        } else if (item == 1) {
            helper.setText(R.id.tv_time, "星期二");
        } else if (item == 2) {
            helper.setText(R.id.tv_time, "星期三");
        } else if (item == 3) {
            helper.setText(R.id.tv_time, "星期四");
        } else if (item == 4) {
            helper.setText(R.id.tv_time, "星期五");
        } else if (item == 5) {
            helper.setText(R.id.tv_time, "星期六");
        } else if (item == 6) {
            helper.setText(R.id.tv_time, "星期日");
        }

    }
}
