/*
 * Books someone for a time range and pays for it. The user picks start and end hours and Alipay or
 * WeChat, enters an amount, then confirms. A first POST to UrlUtils.GU creates the order and
 * returns its payment fields. A second POST to UrlUtils.PAY turns those fields into data that
 * PayUtils hands to the chosen payment SDK. Both requests share one listener, which tells them
 * apart by request code, and a PayEvent on the EventBus closes the screen.
 */
package com.evbebex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.evbebex.R;
import com.evbebex.bean.PayEvent;
import com.evbebex.bean.PayMoneyBean;
import com.evbebex.bean.ReleaseBean;
import com.evbebex.util.Constance;
import com.evbebex.util.PayUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HireActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.iv_alipay)
    ImageView ivAlipay;
    @BindView(R.id.ll_alipay_lay)
    LinearLayout llAlipayLay;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.ll_wechat_lay)
    LinearLayout llWechatLay;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.et_money)
    EditText etMoney;
    /**
     * Unix time in seconds, set only by the pickers and 0 until one is chosen; sent as begin_time
     * and end_time.
     */
    private long starTime;
    private long endTime;
    /**
     * Defaults to "alipay" to match the Alipay row; the two pay rows switch it between "alipay"
     * and "weixin".
     */
    private String pay_code = "alipay";
    /**
     * Kept from the order response so the PAY handler can read which channel the server recorded.
     */
    ReleaseBean payBean;

    Activity context;

    /**
     * Request codes passed to request() and handed back as `what`, so the shared listener knows
     * which response it got.
     */
    private static final int PAY = 2;
    private static final int GET_PARAM = 1;

    private MyResponseListener responseListener = new MyResponseListener();
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hire);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; while registered, payResult receives PayEvent.
        EventBus.getDefault().register(this);
        context = this;
        tvTitle.setText("雇ta");
    }

    @OnClick({R.id.ll_back,R.id.tv_start_time, R.id.tv_end_time, R.id.ll_alipay_lay, R.id.ll_wechat_lay, R.id.btn_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_start_time:

                // The boolean array shows only the year, month, day and hour columns; minutes and
                // seconds are hidden.
                TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // Converts milliseconds to seconds with integer division, e.g.
                        // 1,700,000,000,999 ms becomes 1,700,000,000.
                        starTime = date.getTime() / 1000;
                        tvStartTime.setText(SystemUtils.formatTime(date.getTime(), "yyyy 年 MM 月 dd 日 HH时"));

                    }
                })
                        .setTitleText("选择日期")
                        .setType(new boolean[]{true, true, true, true, false, false})
                        .setLabel("年", "月", "日", "时", "", "")
                        .build();

                pvTime.show();


                break;
            case R.id.tv_end_time:

                TimePickerView pvTime1 = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        endTime = date.getTime() / 1000;

                        tvEndTime.setText(SystemUtils.formatTime(date.getTime(), "yyyy 年 MM 月 dd 日 HH时"));

                    }
                })
                        .setTitleText("选择日期")
                        .setType(new boolean[]{true, true, true, true, false, false})
                        .setLabel("年", "月", "日", "时", "", "")
                        .build();

                pvTime1.show();


                break;
            // Only one method shows the checked icon at a time; the other is reset to the
            // unchecked image.
            case R.id.ll_alipay_lay:
                pay_code = "alipay";
                ivAlipay.setImageResource(R.mipmap.checked);
                ivWechat.setImageResource(R.mipmap.check);
                break;
            case R.id.ll_wechat_lay:
                pay_code = "weixin";
                ivAlipay.setImageResource(R.mipmap.check);
                ivWechat.setImageResource(R.mipmap.checked);
                break;
            case R.id.btn_ok:
                // Checks run in order: amount, then start label, then end label. The first empty
                // one shows a toast and no request is sent.
                if ("".equals(etMoney.getText().toString())) {
                    ToastUtil.showTextToast("请输入金额");
                } else if ("".equals(tvStartTime.getText().toString())) {
                    ToastUtil.showTextToast("请选择开始时间");
                } else if ("".equals(tvEndTime.getText().toString())) {
                    ToastUtil.showTextToast("请选择结束时间");
                } else {
                    gu();
                }
                break;
            case R.id.ll_back:
                // Closes the screen without sending anything.
                finish();
                break;
        }
    }

    /**
     * Sends step one, creating the order. The id, title and unit come from the launching Intent's
     * extras, and the user id comes from SPUtils storage.
     */
    private void gu() {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.GU, RequestMethod.POST);
        // The typed amount is sent twice, as price and as pay_money.
        stringRequest
                .add("user_id", SPUtils.getData(Constance.USER_ID, ""))
                .add("id", getIntent().getStringExtra("id"))
                .add("title", getIntent().getStringExtra("title"))
                .add("price", etMoney.getText().toString())
                .add("unit", getIntent().getStringExtra("unit"))
                .add("pay_money", etMoney.getText().toString())
                .add("pay_code", pay_code)
                .add("begin_time", starTime)
                .add("end_time", endTime);
        // Tagged GET_PARAM, so onSucceed parses a ReleaseBean and starts pay().
        request(GET_PARAM, stringRequest, responseListener);
    }

    /**
     * Sends step two, posting the order's own pay_code, trade number and total as returned by step
     * one.
     */
    private void pay(ReleaseBean.BeanData beanData) {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.PAY, RequestMethod.POST);
        stringRequest
                .add("pay_code", beanData.pay_code)
                .add("out_trade_no", beanData.out_trade_no)
                .add("total_amount", beanData.total_amount);
        request(PAY, stringRequest, responseListener);
    }

    /**
     * Runs on the main thread when any PayEvent is posted and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent payEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Handles both requests. Any non-success reply or failure leaves the screen open with no next
     * step.
     */
    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // Shows the loading dialog from BaseActivity at the start of each request.
            if (loding != null) {
                loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Logs every raw response body at error level.
            Log.e("tagweixin", response.get());
            // Created on the first successful response and reused for later ones.
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case GET_PARAM:
                    // Parses and continues only when SystemUtils.isSuccess accepts the body;
                    // otherwise nothing happens.
                    if (SystemUtils.isSuccess(response.get())) {
                        payBean = gson.fromJson(response.get(), ReleaseBean.class);
                        pay(payBean.data);
                    }
                    break;

                case PAY:
                    if (SystemUtils.isSuccess(response.get())) {
                        PayMoneyBean payMoneyBean = gson.fromJson(response.get(), PayMoneyBean.class);
                        // Chooses the SDK from the pay_code the server returned in step one, not
                        // from the local field. Any value other than "alipay" or "weixin" starts
                        // no payment.
                        if (payBean != null && "alipay".equals(payBean.data.pay_code)) {
                            PayUtils.go2Alipay(context, payMoneyBean.data.alipay);
                        } else if (payBean != null && "weixin".equals(payBean.data.pay_code)) {
                            PayUtils.wechatPay(context, payMoneyBean.data);
                        }
                    }
                    break;

            }

        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Adds nothing to the base class behaviour.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            // Dismisses the loading dialog after each request, whether it succeeded or failed.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }

}
