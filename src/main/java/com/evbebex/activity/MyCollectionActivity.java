/*
 * Shows one of two fragments inside fl_contain and switches between them with a pair of tab views.
 * initFragments builds both fragments once into a list, and changeFragment hides the one on screen
 * and shows or adds the one picked by list index. Each tab click restyles both tabs to mark the
 * picked one, then calls changeFragment with that tab's index.
 */
package com.evbebex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evbebex.R;
import com.evbebex.fragment.GuyuanFragment;
import com.evbebex.fragment.JianZhiFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseActivity {
    @BindView(R.id.tv_jianzhi)
    TextView tvJianzhi;
    @BindView(R.id.tv_guyuan)
    TextView tvGuyuan;
    @BindView(R.id.fl_contain)
    FrameLayout flContain;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    /**
     * Index 0 holds JianZhiFragment (tv_jianzhi tab) and index 1 holds GuyuanFragment (tv_guyuan
     * tab); changeFragment only accepts these two indexes.
     */
    private List<Fragment> fragments;
    /**
     * The fragment shown by the last changeFragment call, or null before the first call; it is the
     * one hidden on the next switch.
     */
    private Fragment lastFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        ButterKnife.bind(this);
        // initFragments must run before initView, because initView calls changeFragment(0), which
        // reads the list.
        initFragments();
        initView();
    }

    private void initView() {
        tvTitle.setText("我的收藏");
        changeFragment(0);
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(JianZhiFragment.instantiate(this, JianZhiFragment.class.getName()));
        fragments.add(GuyuanFragment.instantiate(this, GuyuanFragment.class.getName()));
    }

    /**
     * 切换fragment
     */
    private void changeFragment(int i) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hiding the previous fragment keeps only one visible. Picking the tab already shown hides
        // and shows the same fragment in one transaction, so it stays visible.
        if (lastFragment != null) {
            transaction.hide(lastFragment);
        }
        Fragment fragment = fragments.get(i);
        // The first pick of a fragment adds it to fl_contain, and later picks only show it again,
        // so it is not rebuilt on each switch.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_contain, fragment);
        }
        transaction.commit();
        lastFragment = fragment;
    }

    @OnClick({R.id.tv_jianzhi, R.id.tv_guyuan, R.id.ll_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The picked tab gets white text on a yellow shape and the other tab gets yellow text
            // on a white shape.
            case R.id.tv_jianzhi:
                tvJianzhi.setTextColor(getResources().getColor(R.color.white));
                tvJianzhi.setBackgroundResource(R.drawable.shape_left_yellow);
                tvGuyuan.setTextColor(getResources().getColor(R.color.yellow));
                tvGuyuan.setBackgroundResource(R.drawable.shape_right_white);
                changeFragment(0);
                break;
            case R.id.tv_guyuan:
                tvJianzhi.setTextColor(getResources().getColor(R.color.yellow));
                tvJianzhi.setBackgroundResource(R.drawable.shape_left_white);
                tvGuyuan.setTextColor(getResources().getColor(R.color.white));
                tvGuyuan.setBackgroundResource(R.drawable.shape_right_yellow);
                changeFragment(1);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
