/*
 * Paged list of people entries inside MyCollectionActivity, with pull-to-refresh, load-more and
 * removal of an entry. getData builds a URL from the stored user id, latitude, longitude and the
 * page field and sends it through the activity under GET_DATA. The shared MyResponseListener
 * replaces the list when page is 1 and appends otherwise. A DeleteEvent from EventBus opens a
 * confirm dialog, and confirming sends a CANCLE_COLLECTION request whose success removes the
 * tagged row. The fragment is registered on EventBus in onCreateView and unregistered in
 * onDestroyView, so events reach it only while its view exists.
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
import com.evbebex.activity.MyCollectionActivity;
import com.evbebex.activity.PeopleDetailActivity;
import com.evbebex.adapter.GuyuanAdapter;
import com.evbebex.bean.DeleteEvent;
import com.evbebex.bean.PeopleListBean;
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

public class GuyuanFragment extends Fragment {

    @BindView(R.id.rec_list)
    RecyclerView recList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    Unbinder unbinder;

    /**
     * One-based page: refresh resets it to 1, load-more raises it before sending, and the reply
     * handler reads it to choose between clearing and appending.
     */
    private int page = 1;
    /**
     * The same list object is handed to the adapter, so it is changed in place and the adapter is
     * then notified.
     */
    private List<PeopleListBean.BeanData> people = new ArrayList<>();
    GuyuanAdapter adapter;

    private Gson gson;
    /**
     * What codes that the listener switches on to tell a page load from a removal.
     */
    private static final int GET_DATA = 1;
    private static final int CANCLE_COLLECTION = 2;

    private MyResponseListener responseListener = new MyResponseListener();
    MyCollectionActivity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guyuan, container, false);
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);

        // The cast requires the host to be MyCollectionActivity; request and loding are reached
        // through it.
        context = (MyCollectionActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        // The first page is asked for only after initView, so the adapter and refresh layout exist
        // before any reply arrives.
        getData();
    }

    private void getData() {
        // For user id 7, lat 30.1, lng 120.2 and page 2 the query reads
        // "?user_id=7&type=2&lat=30.1&lng=120.2&pageNo=2".
        String url = UrlUtils.JIANZHI + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&type=2" + "&lat=" + SPUtils.getData(Constance.LAT, "") + "&lng=" + SPUtils.getData(Constance.LNG, "") + "&pageNo=" + page;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(GET_DATA, stringRequest, responseListener);
    }

    private void initView() {
        adapter = new GuyuanAdapter(R.layout.item_guyuan, people, context);
        recList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, PeopleDetailActivity.class);
                // The position indexes people, the list the adapter shows, so the id passed on is
                // that of the tapped row.
                intent.putExtra("id", people.get(position).id);
                startActivity(intent);
            }
        });

        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting before the request makes the reply see page 1 and clear the old rows.
                page = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before sending; on failure onFailed replaces it with what
                // SystemUtils.pageAfterFailedLoad returns.
                page++;
                getData();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeleteEvent event) {
        // The negative button has no listener and just closes the dialog; only the positive button
        // removes anything.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确认删除？")
                .setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // event.position is read when the button is tapped, and cancle looks up
                        // people at that index.
                        cancle(event.position);
                    }
                });
        dialog.show();
    }

    //取消收藏
    private void cancle(int position) {
        // For a row with id 15 the query ends "&id=15&type=2".
        String url = UrlUtils.JOB_COLLECTION + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&id=" + people.get(position).id + "&type=2";
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // The row travels with its request, so its reply removes that row whatever came since.
        stringRequest.setTag(people.get(position));
        context.request(CANCLE_COLLECTION, stringRequest, responseListener);
    }

    private class MyResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            if (context.loding != null)
                context.loding.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("雇员 = " + response.get());

            if (gson == null)
                gson = new Gson();
            // A reply that comes after the view was unbound has nothing left to show.
            if (refreshLayout == null)
                return;

            switch (what) {
                case GET_DATA:
                    if (SystemUtils.isSuccess(response.get())) {
                        PeopleListBean peopleListBean = gson.fromJson(response.get(), PeopleListBean.class);
                        // page is read when the reply arrives, so 1 swaps in the new rows and any
                        // other value adds them after the existing ones.
                        if (page == 1)
                            people.clear();
                        people.addAll(peopleListBean.data);
                        adapter.notifyDataSetChanged();
                    }

                    // Runs whether or not the reply was a success, so the refresh header and
                    // load-more footer stop; onFailed stops them too.
                    if (refreshLayout.isEnableRefresh())
                        refreshLayout.finishRefresh();
                    if (refreshLayout.isEnableLoadMore())
                        refreshLayout.finishLoadMore();


                    break;
                case CANCLE_COLLECTION:
                    if (SystemUtils.isSuccess(response.get())) {
                        // Removal is by the tagged object rather than by index;
                        // List.remove(Object) drops the first equal element and leaves the list
                        // unchanged if none is found.
                        people.remove(response.getTag());
                        adapter.notifyAdapter(people);
                    }

                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            // Only page-load failures change page; a failed removal leaves the list and page as
            // they were.
            if (what == GET_DATA && refreshLayout != null) {
                page = SystemUtils.pageAfterFailedLoad(refreshLayout, page);
            }
        }

        @Override
        public void onFinish(int what) {
            // Runs after every request, hiding the loading dialog that onStart showed.
            if (context.loding.isShowing())
                context.loding.dismiss();

        }
    }
}
