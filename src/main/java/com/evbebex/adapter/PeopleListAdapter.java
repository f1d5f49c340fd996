/*
 * Binds each person entry to a row: a Glide-loaded avatar, or a bundled boy or girl drawable when
 * head_pic is empty, plus the nickname, sex icon, distance and the skill and work-time tags. It
 * takes any Context rather than an Activity. The base adapter calls convert per bound row and
 * reuses views, so every branch sets the views it touches.
 */
package com.evbebex.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbebex.R;
import com.evbebex.bean.PeopleListBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PeopleListAdapter extends BaseQuickAdapter<PeopleListBean.BeanData, BaseViewHolder> {

    /**
     * Passed to Glide.with. With an Activity, loads follow that activity's lifecycle; with the
     * application context, they do not.
     */
    Context context;

    public PeopleListAdapter(@LayoutRes int layoutResId, @Nullable List<PeopleListBean.BeanData> data,
            Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final PeopleListBean.BeanData item) {

        // head_pic must be non-null, because equals is called on it directly.
        if (item.head_pic.equals("")) {
            // A recycled row's pending load would later replace the bundled avatar.
            Glide.clear((RoundedImageView) helper.getView(R.id.rv_head));
            if (item.sex == 1) {
                helper.setImageResource(R.id.rv_head, R.drawable.h_boy);
            } else {
                helper.setImageResource(R.id.rv_head, R.drawable.h_girl);
            }
        } else {
            Glide.with(context).load(item.head_pic)
                    .fitCenter().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into((RoundedImageView) helper.getView(R.id.rv_head));

        }

        helper.setText(R.id.tv_name, item.nickname);

        // sex == 1 picks the boy icon; every other value, 0 included, picks the second icon.
        if (item.sex == 1) {
            helper.setImageResource(R.id.iv_sex, R.mipmap.boy);
        } else {
            helper.setImageResource(R.id.iv_sex, R.mipmap.gril);
        }

        // distance is appended to "km" unrounded, so 2.75 shows as "2.75km".
        helper.setText(R.id.tv_distance, item.distance + "km");

        // The tags are shown verbatim after fixed labels.
        helper.setText(R.id.tv_skill, "技能: " + item.skill_tag);

        helper.setText(R.id.tv_time, "工作时间: " + item.serviceable_time_tag);

    }
}
