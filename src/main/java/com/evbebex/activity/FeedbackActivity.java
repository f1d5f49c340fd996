/*
 * Feedback screen: the user enters contact details and a message, and both are checked for
 * emptiness. The pair is then posted together with the stored user id. The server's msg is shown
 * as a toast, and the screen closes only when the reply counts as success.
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

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.et_email)
    EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Binding runs after setContentView because it looks up the annotated views in the
        // inflated layout; before this call the fields are null.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvTitle.setText("意见反馈");
    }

    @OnClick({R.id.btn_submit, R.id.ll_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Only an empty string is rejected, so whitespace-only input passes. The contact
                // is checked first, so with both fields empty only its prompt appears.
                if ("".equals(etEmail.getText().toString())) {
                    ToastUtil.showTextToast("请填写您的联系方式");
                    return;
                }
                if ("".equals(etInput.getText().toString())) {
                    ToastUtil.showTextToast("请填写您的意见");
                    return;
                }
                release();
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private void release() {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.FEED_BACK, RequestMethod.POST);
        // When no user id is stored, an empty string is sent.
        stringRequest.add("user_id", SPUtils.getData(Constance.USER_ID, ""))
                .add("contact", etEmail.getText().toString())
                .add("content", etInput.getText().toString());
        request(0, stringRequest, new SimpleResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    // The message is shown whether or not the request succeeded; a body that is
                    // not JSON or lacks msg only prints the JSONException.
                    ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On failure the screen stays open with the typed text intact so the user can
                // resubmit.
                if (SystemUtils.isSuccess(response.get())) {
                    finish();
                }
            }
        });
    }
}
