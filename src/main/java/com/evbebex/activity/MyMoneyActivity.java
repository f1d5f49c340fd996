/*
 * Shows the user's balance and a list of balance detail rows, and opens TixianActivity with the
 * balance. onCreate sends two requests through one shared listener: USER_MONEY reads
 * data.user_money into the money field and the header text, and DETAIL replaces the detail list
 * when the reply counts as a success. The withdraw button passes whatever money holds at tap time.
 */
package com.evbebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evbebex.R;
import com.evbebex.adapter.MoneyAdapter;
import com.evbebex.bean.MoneyDetailBean;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额
 */
public class MyMoneyActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.btn_tixian)
    Button btnTixian;
    @BindView(R.id.rec_list)
    RecyclerView recList;
    private Gson gson;
    private static final int USER_MONEY = 1;
    private static final int DETAIL = 2;
    private MyResponseListener responseListener;
    Activity context;
    /**
     * Balance string from the last parsed USER_MONEY reply. It stays null until a reply parses,
     * and btn_tixian passes it as is.
     */
    String money;
    private List<MoneyDetailBean.BeanData> moneyList;
    MoneyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money);
        responseListener = new MyResponseListener();
        moneyList = new ArrayList<>();
        ButterKnife.bind(this);
        context = this;
        initView();
        // Both requests go out together and neither waits for the other, so their replies may come
        // back in either order.
        getData();
        getDetail();
    }

    private void getDetail() {
        String url = UrlUtils.MONEY_DETAIL + "?user_id=" +SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // The whole detail list comes in one request, with no paging.
        request(DETAIL, stringRequest, responseListener);
    }

    private void getData() {
        String url = UrlUtils.MY_MONEY + "?user_id=" +SPUtils.getData(Constance.USER_ID, "");
        Request<String> request = NoHttp.createStringRequest(url);
        request(USER_MONEY, request, responseListener);
    }

    private void initView() {
        tvTitle.setText("我的余额");

        adapter = new MoneyAdapter(R.layout.item_money, moneyList);
        recList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recList.setAdapter(adapter);
    }

    @OnClick({R.id.ll_back, R.id.btn_tixian})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_tixian:
                Intent intent = new Intent(context, TixianActivity.class);
                // If the balance reply has not arrived or failed to parse, the "money" extra is
                // null.
                intent.putExtra("money",money);
                startActivity(intent);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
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
            LogUtils.e("我的余额  = " + response.get());
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case USER_MONEY:
                    try {
                        // Reads data.user_money without checking SystemUtils.isSuccess. For
                        // example, {"data":{"user_money":"12.50"}} shows "¥12.50". If either key
                        // is missing, the JSONException is caught and the old text and money stay.
                        money = new JSONObject(response.get()).getJSONObject("data").getString("user_money");
                        tvMoney.setText("¥"+money);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case DETAIL:
                    if (SystemUtils.isSuccess(response.get())) {
                        MoneyDetailBean moneyDetailBean = gson.fromJson(response.get(), MoneyDetailBean.class);
                        // Clearing before adding replaces the rows and does not append. An
                        // unsuccessful reply leaves the current rows in place.
                        moneyList.clear();
                        moneyList.addAll(moneyDetailBean.data);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            // Both requests share one loding dialog, so the first onFinish to run closes it while
            // the other request may still be pending.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }

}
