/*
 * Binds each person entry to a list row: an avatar, the nickname, a sex icon, the distance, and
 * the skill and work-time tags. The avatar is loaded from head_pic through Glide, or is a bundled
 * boy or girl drawable when head_pic is empty. The base adapter calls convert for every row it
 * binds and reuses row views, so each branch sets every view it touches. notifyAdapter replaces
 * the shown rows in one call.
 */
package com.evbebex.adapter;

import android.app.Activity;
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

public class GuyuanAdapter extends BaseQuickAdapter<PeopleListBean.BeanData, BaseViewHolder> {

    /**
     * Passed to Glide.with, so image loads are tied to this activity's lifecycle.
     */
    Activity context;

    public GuyuanAdapter(@LayoutRes int layoutResId, @Nullable List<PeopleListBean.BeanData> data, Activity context) {
        super(layoutResId, data);
        this.context = context;
    }

    /**
     * 刷新Adapter
     */
    public void notifyAdapter(List<PeopleListBean.BeanData> data) {
        // Swaps the whole list through replaceData rather than appending to it.
        replaceData(data);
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

        // Only sex == 1 gets the boy icon; 0 or any other value falls to the second icon.
        if (item.sex == 1) {
            helper.setImageResource(R.id.iv_sex, R.mipmap.boy);
        } else {
            helper.setImageResource(R.id.iv_sex, R.mipmap.gril);
        }

        // distance is concatenated as-is, so 3.5 shows as "3.5km".
        helper.setText(R.id.tv_distance, item.distance + "km");

        // Both tags are shown as received after a fixed label, with no formatting of their own.
        helper.setText(R.id.tv_skill, "技能: " + item.skill_tag);

        helper.setText(R.id.tv_time, "工作时间: " + item.serviceable_time_tag);

    }
}
