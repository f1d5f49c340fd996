/*
 * Shows a searchable, paged list of jobs along with tags for past search terms. onCreate binds the
 * views, turns the comma-joined history preference into tags, and sets up the list,
 * pull-to-refresh and load-more. A search from the icon or a tag, a refresh and a load-more each
 * set page and call getJobList. It sends the typed text with location, saved region and user id.
 * The newest MyResponseListener parses the reply, replaces the list on page 1 or appends
 * otherwise, and ends the refresh or load-more animation. page, jobList and responseListener are
 * shared by these callbacks.
 */
package com.evbebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evbebex.R;
import com.evbebex.adapter.JobListAdapter;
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
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerahActivity extends BaseActivity {
    /**
     * Request code passed to request() on each load. The listener handles only replies that carry
     * it.
     */
    private static final int JOB_LIST = 2;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.iv_serah)
    ImageView ivSerah;
    @BindView(R.id.tag_history)
    TagFlowLayout tagHistory;
    @BindView(R.id.ll_search_tag)
    LinearLayout llSearchTag;
    @BindView(R.id.rec_list)
    RecyclerView recList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Distinct history terms, newest first. It stays null when nothing is stored.
     */
    List<String> historyTags;
    @BindView(R.id.ll_serah)
    LinearLayout llSerah;

    Activity context;
    JobListAdapter jobListAdapter;
    private Gson gson;
    private int page = 1;
    /**
     * The adapter displays this same list. It is only cleared and refilled, never replaced.
     */
    private List<JobListBean.BeanData> jobList = new ArrayList<>();
    /**
     * Listener of the newest load. Every getJobList call replaces it, so this first instance never
     * serves a request.
     */
    private MyResponseListener responseListener = new MyResponseListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serah);
        // Binding must come before initView and initjobList, because both use the bound views.
        ButterKnife.bind(this);
        context = this;
        initView();
        initjobList();
    }

    private void initView() {
        // Stored history is a comma-joined string with the newest term first.
        String str = SPUtils.getData(Constance.SERAH_HISTORY, "");
        LogUtils.e("str = " + str);
        // Without history, historyTags stays null and the tag view gets no adapter or listener.
        if (!"".equals(str)) {
            // Trailing empty pieces are dropped by split, so "a," yields ["a"]. A term that
            // contains a comma is shown as several tags.
            List<String> result = Arrays.asList(str.split(","));
            historyTags = new ArrayList<>();
            // Only the first copy of each term is kept: stored "b,a,b" becomes tags b and a.
            for (String term : result) {
                if (!historyTags.contains(term)) {
                    historyTags.add(term);
                }
            }
            adapter = new HotTagAdapter(historyTags);
            tagHistory.setAdapter(adapter);

            tagHistory.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // getJobList reads q from etInput, so the tapped term becomes the query.
                    etInput.setText(historyTags.get(position));
                    String serah = etInput.getText().toString();
                    if (!serah.equals("") && serah != null) {
                        // The term is prepended without checking for duplicates. The tags shown
                        // stay the same until initView runs again in a new activity instance.
                        SPUtils.saveData(Constance.SERAH_HISTORY, serah + "," + SPUtils.getData(Constance.SERAH_HISTORY, ""));
                    }
                    page = 1;
                    getJobList();
                    // The history is hidden once a search starts, leaving the result list visible.
                    llSearchTag.setVisibility(View.GONE);
                    return true;
                }
            });

        }

    }

    @OnClick({R.id.ll_back, R.id.iv_serah})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_serah:
                String serah = etInput.getText().toString();
                // Empty input isn't added to history, but the search still runs with an empty q.
                if (!serah.equals("") && serah != null) {
                    SPUtils.saveData(Constance.SERAH_HISTORY, serah + "," + SPUtils.getData(Constance.SERAH_HISTORY, ""));
                }
                // A new search starts again at its first page.
                page = 1;
                getJobList();
                llSearchTag.setVisibility(View.GONE);


                break;
        }
    }

    /**
     * Builds the job list request for the current page and input text, then sends it tagged
     * JOB_LIST.
     */
    private void getJobList() {
        // Along with location, the saved province, city and area are sent. Missing preferences
        // become empty parameters, and the typed text is added as q, so the request encodes it.
        String url = UrlUtils.JOB_LIST + "?lat=" + SPUtils.getData(Constance.LAT, "")
                + "&lng=" + SPUtils.getData(Constance.LNG, "")
                + "&province=" + SPUtils.getData(Constance.PROVINCE, "")
                + "&city=" + SPUtils.getData(Constance.CITY, "")
                + "&area=" + SPUtils.getData(Constance.AREA, "")
                + "&pageNo=" + page + "&uid=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        stringRequest.add("q", etInput.getText().toString());
        // Each load gets its own listener, and only the newest one's reply is used.
        request(JOB_LIST, stringRequest, responseListener = new MyResponseListener());
    }


    private void initjobList() {
        // The adapter is given jobList itself, so changes show after notifyDataSetChanged.
        jobListAdapter = new JobListAdapter(R.layout.item_job, jobList);
        recList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recList.setAdapter(jobListAdapter);

        jobListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, JobDetailActivity.class);
                // position indexes jobList directly, because the adapter displays that list.
                intent.putExtra("p_id", jobList.get(position).id);
                context.startActivity(intent);
            }
        });
        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //下拉刷新,初始化数据
                page = 1;
                getJobList();

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The next page is requested. Its reply appends, because page is then above 1.
                page++;
                getJobList();

            }
        });


    }

    /**
     * Assigned only when stored history exists.
     */
    private HotTagAdapter adapter;

    /**
     * Supplies one inflated TextView per history term to the tag layout.
     */
    public class HotTagAdapter extends TagAdapter<String> {
        List<String> datas;

        public HotTagAdapter(List<String> datas) {
            super(datas);
            this.datas = datas;
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            LayoutInflater mInflater = LayoutInflater.from(SerahActivity.this);
            // Parent is given for layout params only; the tag layout attaches the view itself.
            TextView tv = (TextView) mInflater.inflate(R.layout.search_page_flowlayout_tv,
                    tagHistory, false);
            tv.setText(s);

            return tv;
        }
    }

    /**
     * Handles the replies of one load. Only the instance stored in responseListener may change the
     * list or page.
     */
    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // loding comes from the base class and is shown only when it exists.
            if (loding != null) {
                loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("任务地图 = " + response.get());
            // Gson is created on the first reply and reused afterwards.
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case JOB_LIST:
                    // A reply to an older load (a load-more before a refresh or a new search) is
                    // dropped, so it can't replace or join the newer load's list.
                    if (this != responseListener) {
                        break;
                    }
                    // A reply rejected by SystemUtils.isSuccess keeps the current list, but the
                    // animations below still end.
                    if (SystemUtils.isSuccess(response.get())) {
                        JobListBean jobListBean = gson.fromJson(response.get(), JobListBean.class);
                        // Page 1 replaces the list and later pages append: after a refresh, only
                        // the fresh first page is shown.
                        if (page == 1) {
                            jobList.clear();
                        }
                        jobList.addAll(jobListBean.data);
                        jobListAdapter.notifyDataSetChanged();
                    }

                    // Each indicator that is running is finished, so pull-to-refresh and load-more
                    // can be used again.
                    if (refreshLayout.isEnableRefresh()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isEnableLoadMore()) {
                        refreshLayout.finishLoadMore();
                    }
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Base handling runs first. After that, only the newest load may adjust page.
            super.onFailed(what, response);
            if (what == JOB_LIST && this == responseListener) {
                // page takes whatever SystemUtils.pageAfterFailedLoad returns for this layout and
                // page, so the next load-more continues from that value.
                page = SystemUtils.pageAfterFailedLoad(refreshLayout, page);
            }
        }

        @Override
        public void onFinish(int what) {
            // Runs after every reply, whether it succeeded or failed.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }
}
