/*
 * Registers an account by phone number using two requests. First, a verification-code request
 * whose successful reply is parsed into codeBean. Then a registration POST that sends the phone,
 * password, code and the session id taken from codeBean. Both replies come through one listener,
 * which switches on the request code, toasts the server's msg field and acts only when
 * SystemUtils.isSuccess accepts the body. A successful code request starts a countdown that keeps
 * the code button disabled, and a successful registration closes the screen.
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

public class RegisterActivity extends BaseActivity {

    private static final int GET_CODE = 1;
    private static final int REGISTER = 2;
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
    private Gson gson;
    /**
     * Stays null until a code request succeeds. register reads its session id from it.
     */
    CodeBean codeBean;
    private MyResponseListener responseListener = new MyResponseListener();
    /**
     * Counts down 60 seconds, ticking every 500 ms. Integer division truncates the seconds, so 42
     * 700 ms left shows as 42S.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setText("已发送  (" + millisUntilFinished / 1000 + "S)");
        }

        @Override
        public void onFinish() {
            // Re-enables the code button that the GET_CODE success branch disabled.
            tvGetCode.setClickable(true);
            tvGetCode.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so no tick or finish callback touches the views after the screen is destroyed.
        timer.cancel();
    }

    private void initView() {
        tvTitle.setText("注册");
    }

    @OnClick({R.id.ll_back, R.id.tv_get_code, R.id.btn_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_get_code:
                // Only the length is checked: exactly 11 characters, whatever they are.
                if (etPhone.getText().toString().length() != 11) {
                    ToastUtil.showTextToast("请输入正确的手机号");
                    return;
                }
                getCode();
                break;
            case R.id.btn_register:
                // Runs the same 11-character check, then requires a non-empty password and code.
                // The first failing check shows its toast and stops.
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

    private void register() {
        // 未获取验证码时没有 session_id
        String sessionId = codeBean == null ? "" : codeBean.data.session_id;
        // Sends form fields in a POST, while the code request uses NoHttp's default GET.
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.REGISTER, RequestMethod.POST);
        stringRequest.add("mobile", etPhone.getText().toString()).add("password", etPwd.getText().toString())
                .add("code", etCode.getText().toString()).add("session_id", sessionId);
        request(REGISTER, stringRequest, responseListener);
    }

    private void getCode() {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.GET_CODE);
        // Sends the phone with type 1. The session id in the reply is kept in codeBean for
        // register.
        stringRequest.add("mobile", etPhone.getText().toString()).add("type", 1);
        request(GET_CODE, stringRequest, responseListener);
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
            LogUtils.e("注册 = " + response.get());
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case GET_CODE:
                    try {
                        // The msg field is toasted first, whatever the outcome. A body that is not
                        // JSON, or that has no msg, is only printed to the log.
                        JSONObject jsonObject = new JSONObject(response.get());
                        ToastUtil.showTextToast(jsonObject.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        codeBean = gson.fromJson(response.get(), CodeBean.class);
                        //计时器显示
                        timer.start();
                        // Stays disabled until the countdown's onFinish re-enables it.
                        tvGetCode.setClickable(false);
                    }
                    break;
                case REGISTER:
                    try {
                        JSONObject jsonObject = new JSONObject(response.get());
                        ToastUtil.showTextToast(jsonObject.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        // Closes the screen only on success. On failure the inputs stay filled for
                        // another try.
                        finish();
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
            // Hides the loading dialog after each request ends.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }
}
