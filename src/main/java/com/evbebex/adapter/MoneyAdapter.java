/*
 * Binds one money-detail entry: its name, its already formatted money_tag and the time it was
 * added.
 */
package com.evbebex.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbebex.R;
import com.evbebex.bean.MoneyDetailBean;
import com.evbebex.util.SystemUtils;

import java.util.List;

public class MoneyAdapter extends BaseQuickAdapter<MoneyDetailBean.BeanData, BaseViewHolder> {
    public MoneyAdapter(@LayoutRes int layoutResId, @Nullable List<MoneyDetailBean.BeanData> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MoneyDetailBean.BeanData item) {
        helper.setText(R.id.tv_content, item.name);
        helper.setText(R.id.tv_money, item.money_tag);
        // addtime is in seconds. Multiplying by the long literal 1000l does the math in long, so
        // 1500000000 becomes 1500000000000 ms without int overflow.
        helper.setText(R.id.tv_time, SystemUtils.formatTime(item.addtime * 1000l, "yyyy-MM-dd HH:mm"));
    }
}
