/*
 * Lists the user's work orders in pages, filtered by a tab-chosen type, and lets the user open an
 * order's detail or send an agree request for an order. getData builds the query from the stored
 * user id, type and page. Pull-to-refresh, load-more, tab taps and onRestart all set page and call
 * getData, and each call installs a new responseListener. onSucceed merges only that newest
 * listener's GET_DATA reply into works: page 1 replaces the list and later pages append to it.
 * EventBus events posted to the main thread start JobDetailActivity or the agree request, and a
 * successful agree reloads page 1.
 */
package com.evbebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evbebex.R;
import com.evbebex.adapter.WorkAdapter;
import com.evbebex.bean.DetailEvent2;
import com.evbebex.bean.TongyiEvent;
import com.evbebex.bean.WorkBean;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的找工作
 */
public class MyFindWorkActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_wait)
    TextView tvWait;
    @BindView(R.id.tv_jinxing)
    TextView tvJinxing;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.rec_list)
    RecyclerView recList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private Gson gson;
    /**
     * Request codes passed to request() and read back as `what` in MyResponseListener to pick how
     * a reply is handled.
     */
    private static final int GET_DATA = 1;
    private static final int DELETE = 2;
    private static final int AGGE = 3;
    private MyResponseListener responseListener;
    /**
     * Server filter value: 5 for tv_all (the default), 2 for tv_wait, 3 for tv_jinxing and 4 for
     * tv_ok.
     */
    private int type = 5;
    /**
     * One-based page number; refresh, tab taps, onRestart and a successful agree reset it to 1,
     * and load-more adds 1.
     */
    private int page = 1;
    /**
     * The same list object the adapter reads, so it is changed in place and never reassigned.
     */
    private List<WorkBean.BeanData> works;
    WorkAdapter workAdapter;
    Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_find_work);
        responseListener = new MyResponseListener();
        works = new ArrayList<>();
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so lookDetail and tongyi receive events
        // for as long as the activity exists.
        EventBus.getDefault().register(this);
        context = this;

        initView();
        getData();

    }

    private void getData() {
        // For example, after tapping tv_wait and loading more twice, this is MY_FIND_WORK +
        // "?user_id=<id>&type=2&pageNo=3".
        String url = UrlUtils.MY_FIND_WORK + "?user_id=" +SPUtils.getData(Constance.USER_ID, "") + "&type=" + type + "&pageNo=" + page;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // Each load gets its own listener, and only the newest one's reply is used.
        request(GET_DATA, stringRequest, responseListener = new MyResponseListener());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the current type from page 1 when the user comes back to this screen, for
        // example from JobDetailActivity.
        page = 1;
        getData();

    }

    private void initView() {
        tvTitle.setText("我找的工作");
        workAdapter = new WorkAdapter(R.layout.item_work, works, context);
        recList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recList.setAdapter(workAdapter);

        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh goes back to page 1, so the reply replaces the list.
                page = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is raised before the request. If the load fails, onFailed replaces it with
                // the value from SystemUtils.pageAfterFailedLoad.
                page++;
                getData();
            }
        });
    }

    @OnClick({R.id.ll_back, R.id.tv_all, R.id.tv_wait, R.id.tv_jinxing, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_all:
                type = 5;
                // clearAll resets all four tabs first, so only the tapped tab keeps the yellow
                // text and underline.
                clearAll();
                tvAll.setTextColor(getResources().getColor(R.color.yellow));
                tvAll.setBackgroundResource(R.drawable.shape_tab_underline);
                // A new type starts from page 1, so the list is replaced and not mixed with the
                // old type's rows.
                page = 1;
                getData();
                break;
            case R.id.tv_wait:
                type = 2;
                clearAll();
                tvWait.setTextColor(getResources().getColor(R.color.yellow));
                tvWait.setBackgroundResource(R.drawable.shape_tab_underline);
                page = 1;
                getData();
                break;
            case R.id.tv_jinxing:
                type = 3;
                clearAll();
                tvJinxing.setTextColor(getResources().getColor(R.color.yellow));
                tvJinxing.setBackgroundResource(R.drawable.shape_tab_underline);
                page = 1;
                getData();
                break;
            case R.id.tv_ok:
                type = 4;
                clearAll();
                tvOk.setTextColor(getResources().getColor(R.color.yellow));
                tvOk.setBackgroundResource(R.drawable.shape_tab_underline);
                page = 1;
                getData();
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private void clearAll() {
        tvAll.setTextColor(getResources().getColor(R.color.c333));
        tvJinxing.setTextColor(getResources().getColor(R.color.c333));
        tvWait.setTextColor(getResources().getColor(R.color.c333));
        tvOk.setTextColor(getResources().getColor(R.color.c333));
        // Resource id 0 removes the underline background.
        tvAll.setBackgroundResource(0);
        tvJinxing.setBackgroundResource(0);
        tvWait.setBackgroundResource(0);
        tvOk.setBackgroundResource(0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lookDetail(DetailEvent2 event) {
        // The detail screen gets event.msg as "id", event.id as "p_id", the fixed sign "tongyi"
        // and the event position as a string under "type".
        Intent intent = new Intent(context, JobDetailActivity.class);
        intent.putExtra("id",event.msg);
        intent.putExtra("p_id",event.id);
        intent.putExtra("sign","tongyi");
        intent.putExtra("type",""+event.position);
        context.startActivity(intent);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tongyi(TongyiEvent event) {
        // event.position indexes works, so it must fall inside the list as currently loaded, or
        // get() throws.
        String url = UrlUtils.AGGE + "?user_id=" +SPUtils.getData(Constance.USER_ID, "") + "&order_id=" + works.get(event.position).order_id;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // This uses the current listener and does not install a new one, so a GET_DATA reply still
        // pending from that listener is still accepted.
        request(AGGE, stringRequest, responseListener);
    }

    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            if (loding != null) {
                loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("我找到的工作 = " + response.get());
            // Gson is created on the first reply and reused for later ones.
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case GET_DATA:
                    // A reply to an older load (a load-more before a refresh or a tab tap) is
                    // dropped, so it can't replace or join the newer load's list.
                    if (this != responseListener) {
                        break;
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        WorkBean workBean = gson.fromJson(response.get(), WorkBean.class);
                        // A page-1 reply replaces the list and later pages append. Because only
                        // the newest listener's reply gets here, page still equals the page that
                        // request asked for.
                        if (page == 1) {
                            works.clear();
                        }
                        works.addAll(workBean.data);
                        workAdapter.notifyDataSetChanged();
                    }
                    // Both indicators are stopped whether or not the reply was a success, so the
                    // spinner never stays up after a finished load.
                    if (refreshLayout.isEnableRefresh()) {
                        refreshLayout.finishRefresh();
                    }

                    if (refreshLayout.isEnableLoadMore()) {
                        refreshLayout.finishLoadMore();
                    }
                    break;
                case DELETE:
                    try {
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        page =1;
                        getData();
                    }
                    break;
                case AGGE:
                    try {
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // After a successful agree, the list reloads from page 1 with the current
                    // type. The server's msg has already been shown as a toast either way.
                    if (SystemUtils.isSuccess(response.get())) {
                        page =1;
                        getData();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            // A failure from an older load is ignored, so it can't change the page that the
            // current load is using.
            if (what == GET_DATA && this == responseListener) {
                page = SystemUtils.pageAfterFailedLoad(refreshLayout, page);
            }
        }

        @Override
        public void onFinish(int what) {
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }

}
