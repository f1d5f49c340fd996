/*
 * Lists a person's skills, showing for each one its title, description, a numbered heading, and
 * its price joined with its unit.
 */
package com.evbebex.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbebex.R;
import com.evbebex.bean.PeopleDetailBean;

import java.util.List;

public class SkillAdapter extends BaseQuickAdapter<PeopleDetailBean.BeanData.BeanSkill, BaseViewHolder> {

    Activity context;
    String id;

    public SkillAdapter(@LayoutRes int layoutResId, @Nullable List<PeopleDetailBean.BeanData.BeanSkill> data,
            Activity context, String id) {
        super(layoutResId, data);
        this.context = context;
        this.id = id;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final PeopleDetailBean.BeanData.BeanSkill item) {

        helper.setText(R.id.tv_skill, item.title);

        helper.setText(R.id.tv_desc, item.skill_desc);

        // The number is the adapter position plus one, so the first row reads "技能1" and the third
        // "技能3".
        helper.setText(R.id.tv_name, "技能" + (helper.getAdapterPosition() + 1));

        // price and unit are joined with no space, so 50 and "元/小时" give "50元/小时".
        helper.setText(R.id.tv_money, item.price + item.unit);

    }
}
