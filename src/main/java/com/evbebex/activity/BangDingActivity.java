/*
 * Screen for binding a phone number: the user asks for an SMS code, then submits the phone number
 * and the code. Both requests go through BaseActivity.request with a request code and share one
 * MyResponseListener, which switches on that code. A successful code request stores the CodeBean,
 * whose session_id the bind request sends, starts a 60-second countdown and blocks the code
 * button. A successful bind saves the number, opens MainActivity and closes this screen.
 */
package com.evbebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evbebex.R;
import com.evbebex.bean.CodeBean;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BangDingActivity extends BaseActivity {

    /**
     * Request codes passed to request and handed back as "what", so onSucceed knows which reply it
     * has.
     */
    private static final int GET_CODE = 1;
    private static final int REGISTER = 2;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.et_phone_b)
    EditText etPhoneB;
    @BindView(R.id.tv_get_code_b)
    TextView tvGetCodeB;
    @BindView(R.id.et_code_b)
    EditText etCodeB;
    @BindView(R.id.btn_register_b)
    Button btnRegisterB;
    private Gson gson;
    private MyResponseListener responseListener = new MyResponseListener();
    CodeBean codeBean;
    /**
     * Counts 60000 ms in 500 ms ticks and shows whole seconds: with 59700 ms left the label reads
     * "59S". onFinish makes the button clickable again.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCodeB.setText("已发送  (" + millisUntilFinished / 1000 + "S" + ")");
        }

        @Override
        public void onFinish() {
            tvGetCodeB.setClickable(true);
            tvGetCodeB.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bang_ding);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so the timer stops writing to this screen's views once it is destroyed.
        timer.cancel();
    }

    private void initView() {
        tvTitle.setText("注册");
    }


    @OnClick({R.id.tv_get_code_b, R.id.btn_register_b,R.id.ll_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code_b:
                // Only the length is checked: any 11 characters pass, while 10 or 12 show the
                // toast.
                if (etPhoneB.getText().toString().length() != 11) {
                    ToastUtil.showTextToast("请输入正确的手机号");

                } else {
                    getCode();
                }
                break;
            case R.id.btn_register_b:
                if (etPhoneB.getText().toString().length() != 11) {
                    ToastUtil.showTextToast("请输入正确的手机号");
                } else if ("".equals(etCodeB.getText().toString())) {
                    ToastUtil.showTextToast("请输入验证码");
                } else {
                    BangDing();
                }
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private void BangDing() {
        // session_id comes from codeBean, which is filled only by a successful code request; without
        // one it is sent empty and the server asks for the code first. Phone and code are
        // URL-encoded; session and user id are not.
        String sessionId = codeBean == null ? "" : codeBean.data.session_id;
        String url = UrlUtils.BDMOBILE + "?mobile=" + encode(etPhoneB.getText().toString()) + "&code=" + encode(etCodeB.getText().toString()) + "&session_id=" + sessionId + "&user_id=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(REGISTER, stringRequest, responseListener);
    }

    private void getCode() {
        String url = UrlUtils.GET_CODE + "?mobile=" + encode(etPhoneB.getText().toString()) + "&type=1";
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(GET_CODE, stringRequest, responseListener);
    }

    // 用户输入拼进查询串前先做URL编码
    private static String encode(String value) {
        try {
            // UTF-8 is supported on every Java platform, so the fallback return of the raw value
            // is not reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private class MyResponseListener extends SimpleResponseListener<String> {

        /**
         * 请求开始，这里最适合显示一个dialog。
         *
         * @param what what.
         */
        @Override
        public void onStart(int what) {
            // loding is the progress dialog inherited from BaseActivity; it is shown for both
            // request codes.
            if (loding != null) {
                loding.show();
            }
        }

        /**
         * 成功的回调。
         *
         * @param what     what.
         * @param response response.
         */
        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("注册 = " + response.get());
            // Created on the first reply and reused for later ones.
            if (gson == null) {
                gson = new Gson();
            }

            switch (what) {
                case GET_CODE:
                    try {
                        // The server's "msg" is shown for every reply, success or not. A body that
                        // is not JSON only prints a stack trace, and the success check below still
                        // runs.
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        // Each successful code request replaces codeBean, so the bind request
                        // sends the latest session_id.
                        codeBean = gson.fromJson(response.get(), CodeBean.class);
                        timer.start();
                        // Not clickable until the timer's onFinish, so a new code cannot be
                        // requested during the countdown.
                        tvGetCodeB.setClickable(false);
                    }

                    break;
                case REGISTER:

                    try {
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        // Stored under the "mobile" key before leaving the screen.
                        SPUtils.saveData("mobile", etPhoneB.getText().toString());
                        Intent intent = new Intent(BangDingActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Closing this screen keeps back navigation from returning to the binding
                        // form.
                        finish();
                    }
                    break;
            }
        }

        /**
         * 失败的回调。
         *
         * @param what     what.
         * @param response response.
         */
        @Override
        public void onFailed(int what, Response<String> response) {
            // Failures are only passed to the base listener; no message is shown to the user.
            super.onFailed(what, response);
        }

        /**
         * 结束，成功或者失败。
         *
         * @param what what.
         */
        @Override
        public void onFinish(int what) {
            // Runs after success or failure, so the dialog shown in onStart is always dismissed.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }

}
