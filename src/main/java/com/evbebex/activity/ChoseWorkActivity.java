/*
 * Shows the signed-in user's released work as a paged list, loaded from the server with
 * pull-to-refresh and load-more, from which the user picks a job. onCreate reads the intent
 * extras, builds the list and sends the first request. Every request goes through the shared
 * responseListener, which branches on the request code and updates the shared datas list and page
 * counter. EventBus events from the list either delete an item or open its detail screen, so the
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.evbebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evbebex.R;
import com.evbebex.adapter.MyReleaseAdapter2;
import com.evbebex.bean.DeleteEvent2;
import com.evbebex.bean.DetailEvent;
import com.evbebex.bean.MyReleaseBean;
import com.evbebex.util.Constance;
import com.evbebex.util.DialogUtil;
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

public class ChoseWorkActivity extends BaseActivity {
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.chose_rec_list)
    RecyclerView choseRecList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    Activity context;
    String work_id;
    /**
     * Backing list handed to the adapter; it is changed in place, so the adapter only sees changes
     * after notifyDataSetChanged.
     */
    private List<MyReleaseBean.BeanData> datas = new ArrayList<>();
    MyReleaseAdapter2 myReleaseAdapter;
    String to_user;
    String id;
    private Gson gson;
    /**
     * One-based page sent as pageNo: a page 1 result replaces the list, and any later page is
     * appended to it.
     */
    private int page = 1;
    private int type = 1;
    /**
     * Request codes passed to request as what and handed back to the listener, which branches on
     * them.
     */
    private static final int GET_DATA = 0x01;
    private static final int INVITE = 0x03;
    private static final int DELETE = 0x04;
    private MyResponseListener responseListener = new MyResponseListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_work);
        // Binding must come before initView, which uses the bound views.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        context = this;
        // Both extras come from the launching intent; id is later forwarded to the detail screen.
        to_user = getIntent().getStringExtra("to_user");
        id = getIntent().getStringExtra("id");
        initView();
        // Runs after initView so that the adapter exists before any result arrives.
        getData();
    }

    //获取数据
    private void getData() {
        // The user id comes from SPUtils with an empty default, and type is always 1 in this
        // class.
        String url = UrlUtils.MY_RELEASE_WORK + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&type=" + type + "&pageNo=" + page;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(GET_DATA, stringRequest, responseListener);

    }

    private void initView() {
        tvTitle.setText("选择工作");
        ivRightImg.setImageResource(R.mipmap.sss);
        ivRightImg.setVisibility(View.GONE);
        myReleaseAdapter = new MyReleaseAdapter2(R.layout.item_my_release, datas, context);
        choseRecList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        choseRecList.setAdapter(myReleaseAdapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 1 makes onSucceed clear the list before adding the fresh results.
                page = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request, e.g. from 2 to 3 so pageNo=3 is fetched
                // and appended; onFailed handles a failed load.
                page++;
                getData();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so a finished activity no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(DetailEvent event) {
    }

    //删除
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeleteEvent2 event) {
        String url;
        // Type 0 deletes a task by the item's id; any other type deletes an order by its order_id.
        // event.position indexes datas, so it must match the list as currently shown.
        if (event.type == 0) {
            url = UrlUtils.DELETE_TASK + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&id=" + datas.get(event.position).id;
        } else {
            url = UrlUtils.DELETE_ORDER + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&order_id=" + datas.get(event.position).order_id;
        }
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(DELETE, stringRequest, responseListener);
    }


    @OnClick(R.id.ll_back)
    public void onViewClicked() {
        this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lookDetail(DetailEvent event) {
        Intent intent = new Intent(context, JobDetailActivity.class);
        // The event's msg is sent both as p_id and as renwu_id, next to the id received from the
        // launching intent.
        intent.putExtra("id", id);
        intent.putExtra("p_id", event.msg);
        intent.putExtra("renwu_id", event.msg);
        intent.putExtra("sign", "xuanze");
        context.startActivity(intent);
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
            LogUtils.e("我发布的任务 = " + response.get());
            // Gson is created on the first response and reused for later ones.
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case GET_DATA:
                    if (SystemUtils.isSuccess(response.get())) {
                        MyReleaseBean myReleaseBean = gson.fromJson(response.get(), MyReleaseBean.class);
                        // Only a first-page result clears the list, so a refresh replaces it while
                        // a load-more appends.
                        if (page == 1) {
                            datas.clear();
                        }
                        datas.addAll(myReleaseBean.data);
                        myReleaseAdapter.notifyDataSetChanged();
                    }
                    // Both indicators are stopped whether or not the response succeeded, so a
                    // failed parse never leaves a spinner running.
                    if (refreshLayout.isEnableRefresh()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isEnableLoadMore()) {
                        refreshLayout.finishLoadMore();
                    }
                    break;
                case INVITE:
                    if (SystemUtils.isSuccess(response.get())) {
                        DialogUtil.dialogsuccess(ChoseWorkActivity.this);
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP returns to an existing MainActivity and finishes the
                        // activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    }
                    break;
                case DELETE:
                    try {
                        // The server's msg is shown whether the delete worked or not; if the body
                        // cannot be parsed, the error is only printed.
                        JSONObject jsonObject = new JSONObject(response.get());
                        ToastUtil.showTextToast(jsonObject.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        // After a successful delete the list is reloaded from page 1 instead of
                        // removing the item locally.
                        page = 1;
                        getData();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            if (what == GET_DATA) {
                // Because load-more advances page before it sends the request, a failed list
                // request replaces page with the value SystemUtils computes from the refresh
                // layout and the current page.
                page = SystemUtils.pageAfterFailedLoad(refreshLayout, page);
            }
        }

        @Override
        public void onFinish(int what) {
            // Runs after every request, successful or failed, and closes the loading dialog that
            // onStart opened.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }
}
