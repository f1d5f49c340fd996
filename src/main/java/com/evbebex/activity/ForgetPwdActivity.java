/*
 * Password-reset screen built on the registration layout. Tapping the code label, after an
 * 11-character phone check, requests a verification code. A successful reply is parsed into
 * codeBean, which supplies the session id for the later reset request, and starts a 60-second
 * countdown that keeps the label unclickable. Submitting sends the phone, new password, code and
 * session id, and the screen closes on success. Both requests share one listener that tells them
 * apart by the what value passed to request.
 */
package com.evbebex.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evbebex.R;
import com.evbebex.bean.CodeBean;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.btn_register)
    Button btnRegister;
    /**
     * Created lazily on the first successful response and reused afterwards.
     */
    private Gson gson;
    /**
     * Request tags passed as what, so the shared listener can branch on which call answered.
     */
    private static final int GET_CODE = 1;
    private static final int FORGET_PWD = 2;
    private MyResponseListener responseListener = new MyResponseListener();
    // 获取验证码返回的 session_id
    CodeBean codeBean;
    /**
     * Runs for 60000 ms with a 500 ms tick. The label shows whole seconds by integer division, so
     * 45300 ms left reads as 45S.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setText("已发送  (" + millisUntilFinished / 1000 + "S)");
        }

        @Override
        public void onFinish() {
            // Restores the label that a successful code request disabled.
            tvGetCode.setClickable(true);
            tvGetCode.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the registration layout; initView relabels the title and the submit button.
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks do not update views of a destroyed activity.
        timer.cancel();
    }

    private void initView() {
        tvTitle.setText("忘记密码");
        btnRegister.setText("确认修改");
    }

    @OnClick({R.id.ll_back, R.id.tv_get_code, R.id.btn_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_get_code:
                // Only the length is checked, so any 11 characters pass.
                if (etPhone.getText().toString().length() != 11) {
                    ToastUtil.showTextToast("请输入正确的手机号");
                    return;
                }
                getCode();
                break;
            case R.id.btn_register:
                if (etPhone.getText().toString().length() != 11) {
                    ToastUtil.showTextToast("请输入正确的手机号");
                    return;
                }
                if ("".equals(etPwd.getText().toString())) {
                    ToastUtil.showTextToast("请设置密码");
                    return;
                }
                if ("".equals(etCode.getText().toString())) {
                    ToastUtil.showTextToast("请输入验证码");
                    return;
                }
                register();
                break;
        }
    }

    /**
     * Sends an empty session id when no code has been obtained yet, since codeBean stays null
     * until a successful code reply.
     */
    private void register() {
        // 未获取验证码时没有 session_id
        String sessionId = codeBean == null ? "" : String.valueOf(codeBean.data.session_id);
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.FORGET_PWD, RequestMethod.POST);
        stringRequest.add("mobile", etPhone.getText().toString())
                .add("password", etPwd.getText().toString())
                .add("code", etCode.getText().toString())
                .add("session_id", sessionId);
        request(FORGET_PWD, stringRequest, responseListener);
    }

    private void getCode() {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.GET_CODE);
        stringRequest.add("mobile", etPhone.getText().toString()).add("type", 2);
        // The reply arrives in MyResponseListener under GET_CODE.
        request(GET_CODE, stringRequest, responseListener);
    }

    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // loding is the inherited loading dialog, shown for the duration of each request.
            if (loding != null) {
                loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("注册 = " + response.get());
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case GET_CODE:
                    try {
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        // Each successful code reply replaces codeBean, so the reset uses the
                        // session id of the latest code.
                        codeBean = gson.fromJson(response.get(), CodeBean.class);
                        timer.start();
                        // Disabling clicks blocks a new code request until the timer's onFinish
                        // re-enables the label.
                        tvGetCode.setClickable(false);
                    }
                    break;
                case FORGET_PWD:
                    try {
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        // Failure keeps the screen open so the inputs can be corrected and resent.
                        finish();
                    }
                    break;

            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Failures show no message here; the behaviour is whatever the base listener does.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            // Runs after success or failure and closes the dialog shown in onStart.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }
}
