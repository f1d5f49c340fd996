/*
 * Form for withdrawing a money amount to a bank card. The user enters an amount, the cardholder's
 * name, the card number, the bank and the bank-registered phone number. The "all" view copies the
 * "money" string from the launching intent into the amount field. Submit checks only that each
 * field is non-empty, then POSTs the values with the stored user id to UrlUtils.TI_XIAN. It toasts
 * the server's msg and closes the screen when SystemUtils.isSuccess accepts the response.
 */
package com.evbebex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evbebex.R;
import com.evbebex.util.Constance;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TixianActivity extends BaseActivity {

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_card_number)
    EditText etCardNumber;
    @BindView(R.id.et_bank)
    EditText etBank;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvTitle.setText("提现");
    }


    @OnClick({R.id.ll_back, R.id.tv_all, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Checks run in form order, and only the first empty field is toasted. Nothing is
                // parsed or range-checked, so an amount such as "0" or "abc" passes and is left
                // for the server to judge.
                if ("".equals(etMoney.getText().toString())) {
                    ToastUtil.showTextToast("请输入提现金额");
                }else if ("".equals(etName.getText().toString())) {
                    ToastUtil.showTextToast("请输入持卡人姓名");
                }else if ("".equals(etCardNumber.getText().toString())) {
                    ToastUtil.showTextToast("请输入卡号");
                }else if ("".equals(etBank.getText().toString())) {
                    ToastUtil.showTextToast("请输入开户行");
                }else if ("".equals(etPhone.getText().toString())) {
                    ToastUtil.showTextToast("请输入银行预留手机号");
                }else {
                    tixian();
                }
                break;
            case R.id.tv_all:
                // Fills the amount with the caller's "money" extra as a string; if the extra is
                // absent, the field ends up empty.
                etMoney.setText(getIntent().getStringExtra("money"));
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private void tixian() {
        Request<String > stringRequest = NoHttp.createStringRequest(UrlUtils.TI_XIAN, RequestMethod.POST);
        // The server names differ from the view names: etCardNumber is sent as bank_card, and
        // etBank as bank_name.
        stringRequest.add("user_id", SPUtils.getData(Constance.USER_ID,""))
                .add("money",etMoney.getText().toString())
                .add("realname",etName.getText().toString())
                .add("mobile",etPhone.getText().toString())
                .add("bank_card",etCardNumber.getText().toString())
                .add("bank_name",etBank.getText().toString());
        // With a single request on this screen, the what value 0 is never checked, and the
        // listener is created inline.
        request(0, stringRequest, new SimpleResponseListener<String>() {
            @Override
            public void onStart(int what) {
                if (loding != null) loding.show();
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    // The msg field is toasted on every response; a non-JSON body only prints a
                    // stack trace.
                    ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a successful response closes the screen, so a rejected withdrawal keeps the
                // entered values for correction.
                if (SystemUtils.isSuccess(response.get())){
                    finish();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                super.onFailed(what, response);
            }

            @Override
            public void onFinish(int what) {
                // Runs after success or failure and closes the loading dialog shown in onStart.
                if (loding.isShowing()) loding.dismiss();
            }
        });
    }
}
