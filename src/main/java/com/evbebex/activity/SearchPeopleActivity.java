/*
 * Shows a searchable, paged list of people along with tappable tags for past search terms.
 * onCreate binds the views, builds the tags from a comma-joined preference string, and then wires
 * up the list, pull-to-refresh and load-more. A search from the icon or a tag, a refresh and a
 * load-more each set page and call getPeople, which sends the typed text with location and user
 * id. The reply reaches the newest MyResponseListener. It clears the list on page 1, otherwise
 * appends, and ends the refresh or load-more animation. page, people and responseListener are
 * shared by these callbacks, so a reply is read against the page value current when it arrives.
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
import com.evbebex.adapter.PeopleListAdapter;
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
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchPeopleActivity extends BaseActivity {
    /**
     * Request code handed to request() with each load. onSucceed and onFailed act only on replies
     * that carry it.
     */
    private static final int PEOPLE_LIST = 2;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.iv_serah)
    ImageView ivSerah;
    @BindView(R.id.ll_serah)
    LinearLayout llSerah;
    @BindView(R.id.tag_history)
    TagFlowLayout tagHistory;
    @BindView(R.id.ll_search_tag)
    LinearLayout llSearchTag;
    @BindView(R.id.rec_list)
    RecyclerView recList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Distinct history terms, newest first. It is null when no history is stored.
     */
    List<String> historyTags;
    Activity context;
    PeopleListAdapter peopleListAdapter;
    private Gson gson;
    private int page = 1;
    /**
     * Backing list of the adapter. It is cleared and refilled in place and never replaced, so the
     * adapter always sees the current contents.
     */
    private List<PeopleListBean.BeanData> people = new ArrayList<>();
    /**
     * Listener of the newest load. getPeople replaces it on every call, so this first instance is
     * never used for a request.
     */
    private MyResponseListener responseListener = new MyResponseListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serah);

        // Binding must come before initView and initPeoList, because both use the bound views.
        ButterKnife.bind(this);
        context = this;
        initView();
        initPeoList();
    }

    private void initView() {
        // History is one string with the newest term first, joined by commas.
        String str = SPUtils.getData(Constance.SERAH_HISTORY_PEO, "");
        LogUtils.e("str = " + str);
        // With no history, historyTags stays null and no tag adapter or click listener is set.
        if (!"".equals(str)) {
            // split drops trailing empty pieces, so a stored "a," gives just ["a"]. A term that
            // contains a comma becomes several tags.
            List<String> result = Arrays.asList(str.split(","));
            historyTags = new ArrayList<>();
            // Only the first copy of each term is kept, so its newest use decides its place:
            // stored "a,b,a" shows tags a and b.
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
                    // Putting the tag into the input makes getPeople send it as q, since the query
                    // is read from etInput.
                    etInput.setText(historyTags.get(position));
                    String serah = etInput.getText().toString();
                    if (!serah.equals("") && serah != null) {
                        // The term is prepended even if already stored. Duplicates are removed
                        // only when initView reads the history, and the tags shown don't change
                        // until the activity is created again.
                        SPUtils.saveData(Constance.SERAH_HISTORY_PEO, serah + "," + SPUtils.getData(Constance.SERAH_HISTORY_PEO, ""));
                    }
                    page = 1;
                    getPeople();
                    // The history is hidden once a search starts, so the result list takes its
                    // place.
                    llSearchTag.setVisibility(View.GONE);
                    return true;
                }
            });

        }

    }

    private void initPeoList() {
        // The adapter is given the people list itself, so changes to people show after
        // notifyDataSetChanged.
        peopleListAdapter = new PeopleListAdapter(R.layout.item_people, people, context);
        recList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recList.setAdapter(peopleListAdapter);

        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                getPeople();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for the next page. Its reply appends, because page is then above
                // 1.
                page += 1;
                getPeople();
            }
        });

        peopleListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, PeopleDetailActivity.class);
                // position indexes people directly, because the adapter displays that same list.
                intent.putExtra("id", people.get(position).id);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds the list request for the current page and search text, then sends it through
     * request() tagged PEOPLE_LIST.
     */
    private void getPeople() {
        // Location and user id come from preferences, and a missing value is sent as an empty
        // parameter. The typed text is added as q, so the request encodes it.
        String url = UrlUtils.SKILL_LIST + "?lat=" + SPUtils.getData(Constance.LAT, "")
                + "&lng=" + SPUtils.getData(Constance.LNG, "") + "&pageNo=" + page + "&uid=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        stringRequest.add("q", etInput.getText().toString());
        // Each load gets its own listener, and only the newest one's reply is used.
        request(PEOPLE_LIST, stringRequest, responseListener = new MyResponseListener());

    }

    @OnClick({R.id.ll_back, R.id.iv_serah})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_serah:
                String serah = etInput.getText().toString();
                // Blank input isn't saved to history, but the search still runs and sends an empty
                // q.
                if (!serah.equals("") && serah != null) {
                    SPUtils.saveData(Constance.SERAH_HISTORY_PEO, serah + "," + SPUtils.getData(Constance.SERAH_HISTORY_PEO, ""));
                }
                // A new search starts again at its first page.
                page = 1;
                getPeople();
                llSearchTag.setVisibility(View.GONE);


                break;
        }
    }

    /**
     * Set only when stored history exists.
     */
    private HotTagAdapter adapter;

    /**
     * Turns each history term into an inflated TextView for the tag layout.
     */
    public class HotTagAdapter extends TagAdapter<String> {
        List<String> datas;

        public HotTagAdapter(List<String> datas) {
            super(datas);
            this.datas = datas;
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            LayoutInflater mInflater = LayoutInflater.from(SearchPeopleActivity.this);
            // Inflated with tagHistory as parent for layout params but not attached, because the
            // tag layout adds the view itself.
            TextView tv = (TextView) mInflater.inflate(R.layout.search_page_flowlayout_tv,
                    tagHistory, false);
            tv.setText(s);

            return tv;
        }
    }

    /**
     * Handles the replies of one load. The activity keeps only the newest instance, in
     * responseListener.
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
            LogUtils.e("工人地图 = " + response.get());
            // Gson is created on the first reply and reused afterwards.
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case PEOPLE_LIST:
                    // A reply to an older load (a load-more before a refresh or a new search) is
                    // dropped, so it can't replace or join the newer load's list.
                    if (this != responseListener) {
                        break;
                    }
                    // A reply that SystemUtils.isSuccess rejects leaves the list as it is, but the
                    // animations below are still ended.
                    if (SystemUtils.isSuccess(response.get())) {
                        PeopleListBean peopleListBean = gson.fromJson(response.get(), PeopleListBean.class);
                        // Page 1 replaces the list and later pages append: a refresh after two
                        // loads clears the list and shows only the new first page.
                        if (page == 1) {
                            people.clear();
                        }
                        people.addAll(peopleListBean.data);
                        peopleListAdapter.notifyDataSetChanged();
                    }

                    // Whichever indicator is running is stopped, so the gesture that started this
                    // load can be made again.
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
            // Base handling runs first. After that, only the newest load may change page.
            super.onFailed(what, response);
            if (what == PEOPLE_LIST && this == responseListener) {
                // page becomes whatever SystemUtils.pageAfterFailedLoad returns for this layout
                // and page, so the next load-more starts from that value.
                page = SystemUtils.pageAfterFailedLoad(refreshLayout, page);
            }
        }

        @Override
        public void onFinish(int what) {
            // Runs after each reply, whether it succeeded or failed.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }


}
