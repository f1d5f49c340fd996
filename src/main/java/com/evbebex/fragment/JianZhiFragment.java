/*
 * Shows a paged, pull-to-refresh list of job entries for the stored user and position, opens a
 * detail screen for a tapped row, and removes a row after a confirmed delete. onCreateView binds
 * views, registers with EventBus and takes the host activity; onViewCreated builds the list and
 * then loads page 1. Every request goes through the host activity's request method with one shared
 * listener that branches on the request code. The page counter and jobList are shared by the
 * refresh callbacks, the listener and the adapter.
 */
package com.evbebex.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evbebex.R;
import com.evbebex.activity.JobDetailActivity;
import com.evbebex.activity.MyCollectionActivity;
import com.evbebex.adapter.JianzhiAdapter;
import com.evbebex.bean.DeleteEvent;
import com.evbebex.bean.JobListBean;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JianZhiFragment extends Fragment {
    /**
     * Request codes let the single MyResponseListener tell a list reply from a delete reply.
     */
    private static final int GET_DATA = 1;
    private static final int CANCLE_COLLECTION = 2;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.rec_list)
    RecyclerView recList;
    Unbinder unbinder;

    /**
     * Set by casting getActivity(), so hosting this fragment in any other activity throws
     * ClassCastException in onCreateView.
     */
    MyCollectionActivity context;
    /**
     * Refresh sets this to 1, load-more increments it, and onFailed may replace it via
     * SystemUtils.pageAfterFailedLoad.
     */
    private int page = 1;
    private Gson gson;
    /**
     * This exact list is handed to the adapter, so changing it and then notifying the adapter
     * redraws the rows.
     */
    private List<JobListBean.BeanData> jobList = new ArrayList<>();
    private MyResponseListener responseListener = new MyResponseListener();
    JianzhiAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jian_zhi, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Paired with unregister in onDestroyView, so each recreated view registers again cleanly.
        EventBus.getDefault().register(this);
        context = (MyCollectionActivity) getActivity();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        getData();
    }

    private void initView() {
        adapter = new JianzhiAdapter(R.layout.item_jianzhi, jobList);
        recList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, JobDetailActivity.class);
                // The adapter shares jobList, so the clicked position indexes it directly.
                intent.putExtra("p_id",jobList.get(position).id);
                context.startActivity(intent);
            }
        });
        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 1 makes onSucceed clear the old rows before adding the new ones.
                page = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The counter moves before the request is sent; a failed load lets onFailed set it
                // again.
                page++;
                getData();
            }
        });

    }

    private void getData() {
        // Stored values default to an empty string when missing; for page 3 the query ends
        // "&pageNo=3".
        String url = UrlUtils.JIANZHI + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&type=1&lat=" + SPUtils.getData(Constance.LAT, "") + "&lng=" + SPUtils.getData(Constance.LNG, "") + "&pageNo=" + page;
        LogUtils.e(url);
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(GET_DATA, stringRequest, responseListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife's unbind sets the bound views to null, which the refreshLayout null checks
        // in the listener depend on.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the dialog can be built and shown here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeleteEvent event) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("确认删除？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position from the event is used only once the user confirms.
                        cancle(event.position);
                    }
                });
        dialog.show();
    }

    private void cancle(int position) {
        // The row's id is read when the request is built, from the position given at confirmation.
        String url = UrlUtils.JOB_COLLECTION + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&id=" + jobList.get(position).id + "&type=1";
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // The row travels with its request, so its reply removes that row whatever came since.
        stringRequest.setTag(jobList.get(position));
        context.request(CANCLE_COLLECTION, stringRequest, responseListener);
    }

    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // The loading dialog is shown only if the host has created it.
            if (context.loding != null) {
                context.loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("兼职收藏 = " + response.get());
            // Created on first reply and reused for later ones.
            if (gson == null) {
                gson = new Gson();
            }
            // A reply that comes after the view was unbound has nothing left to show.
            if (refreshLayout == null) {
                return;
            }
            switch (what) {
                case GET_DATA:
                    if(SystemUtils.isSuccess(response.get())){
                        JobListBean jobListBean = gson.fromJson(response.get(), JobListBean.class);
                        // Example: a refresh sets page 1, so the list is replaced; a load-more
                        // then sets page 2, so its rows are appended.
                        if (page == 1) {
                            jobList.clear();
                        }
                        jobList.addAll(jobListBean.data);
                        adapter.notifyDataSetChanged();
                    }
                    // Both indicators are finished whether or not the response passed isSuccess,
                    // so a rejected page still stops the spinner; onFailed stops them too.
                    if (refreshLayout.isEnableRefresh()) refreshLayout.finishRefresh();
                    if (refreshLayout.isEnableLoadMore()) refreshLayout.finishLoadMore();
                    break;
                case CANCLE_COLLECTION:
                    if(SystemUtils.isSuccess(response.get())){
                        // Removal is by the tagged object, so a row that has already left the list
                        // (for example after a refresh) is simply not found and nothing else is
                        // removed.
                        jobList.remove(response.getTag());
                        adapter.notifyAdapter(jobList);
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            // Only list loads adjust the page; a failed delete leaves the list and the page
            // unchanged.
            if (what == GET_DATA && refreshLayout != null) {
                page = SystemUtils.pageAfterFailedLoad(refreshLayout, page);
            }
        }

        @Override
        public void onFinish(int what) {
            // Runs after both list and delete requests and hides the loading dialog if it is
            // showing.
            if (context.loding.isShowing()) {
                context.loding.dismiss();
            }
        }
    }
}
