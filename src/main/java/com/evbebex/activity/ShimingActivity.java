/*
 * Identity-verification form. The user picks front and back ID-card photos, enters a name, an ID
 * number and an 11-digit phone number, requests an SMS code and submits. Both network calls share
 * one listener and are told apart by the what codes GET_CODE and SUBMIT. A successful code request
 * stores a CodeBean, starts a 60-second countdown and disables the code button. The session_id
 * from that CodeBean is later sent with the submission. The submission is a POST carrying both
 * photos as FileBinary parts. The server's msg is always toasted, and a successful submission
 * closes the screen.
 */
package com.evbebex.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.evbebex.R;
import com.evbebex.bean.CodeBean;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShimingActivity extends BaseActivity {
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    Activity context;
    @BindView(R.id.rl_zheng_lay)
    RelativeLayout rlZhengLay;
    @BindView(R.id.iv_card_one)
    ImageView ivCardOne;
    @BindView(R.id.rl_fan_lay)
    RelativeLayout rlFanLay;
    @BindView(R.id.iv_card_two)
    ImageView ivCardTwo;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_idcard)
    EditText etIdcard;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * Each stays null until a photo is picked for that side, and submit refuses to run while
     * either is null.
     */
    FileBinary fileBinaryone;
    FileBinary fileBinarytwo;
    /**
     * Passed to request and switched on in MyResponseListener to tell the code response from the
     * submit response.
     */
    private static final int GET_CODE = 1;
    private static final int SUBMIT = 2;
    /**
     * Tell requsetPhoto which slot the picked image fills: ZHENG goes to fileBinaryone and
     * ivCardOne, and FAN goes to fileBinarytwo and ivCardTwo.
     */
    private static final int ZHENG = 100;
    private static final int FAN = 101;
    private Gson gson;
    private MyResponseListener responseListener = new MyResponseListener();
    /**
     * Null until a code request succeeds; while null, submit sends an empty session_id.
     */
    CodeBean codeBean;

    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            if (loding != null) loding.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("实名认证 = " + response.get());
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case GET_CODE:
                    try {
                        // The msg field is toasted whether or not the call succeeded; if the body
                        // is not JSON, only a stack trace is printed and the success check still
                        // runs.
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only on success is the bean parsed and the countdown started. The code view
                    // stops taking clicks until the timer's onFinish restores it, so repeat taps
                    // cannot send more codes during the 60 s.
                    if (SystemUtils.isSuccess(response.get())) {
                        codeBean = gson.fromJson(response.get(),CodeBean.class);
                        timer.start();
                        tvGetCode.setClickable(false);
                    }
                    break;

                case SUBMIT:
                    try {
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        // Only a successful submission closes the screen; otherwise the form stays
                        // filled for another try.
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
            // onFinish follows both success and failure, so the loading dialog shown in onStart is
            // dismissed either way.
            if (loding.isShowing()) loding.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiming);
        ButterKnife.bind(this);
        context = this;
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to the code view after the activity is gone.
        timer.cancel();
    }

    private void initView() {
        tvTitle.setText("实名认证");
    }

    @OnClick({R.id.ll_back, R.id.rl_zheng_lay, R.id.rl_fan_lay, R.id.tv_get_code, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Checks run in order, and only the first failing one is toasted, so photos are
                // demanded before any text. Name, ID number and code only need to be non-empty.
                // The phone check is length only: "1380013800" (10 characters) is rejected, and
                // any 11 characters pass.
                if (fileBinaryone == null) {
                    ToastUtil.showTextToast("请上传身份证正面照片");
                } else if (fileBinarytwo == null) {
                    ToastUtil.showTextToast("请上传身份证反面照片");
                } else if ("".equals(etName.getText().toString())) {
                    ToastUtil.showTextToast("请输入真实姓名");
                } else if ("".equals(etIdcard.getText().toString())) {
                    ToastUtil.showTextToast("请输入身份证号码");
                } else if (etPhone.getText().toString().length() != 11) {
                    ToastUtil.showTextToast("请输入正确的手机号");
                } else if ("".equals(etCode.getText().toString())) {
                    ToastUtil.showTextToast("请输入验证码");
                } else {
                    submit();
                }
                break;
            case R.id.tv_get_code:
                // The same length-11 check guards the code request, so no code is requested for a
                // number the submit check would reject.
                if (etPhone.getText().toString().length() != 11) {
                    ToastUtil.showTextToast("请输入正确的手机号");
                } else {
                    getCode();
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_zheng_lay:
                requsetPhoto(ZHENG);
                break;
            case R.id.rl_fan_lay:
                requsetPhoto(FAN);
                break;
        }
    }

    private void submit() {
        // Adding the two FileBinary values makes this a file-upload POST; the text fields travel
        // alongside them.
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.SHIMING, RequestMethod.POST);
        stringRequest.add("user_id", SPUtils.getData(Constance.USER_ID, ""))
                .add("realname", etName.getText().toString())
                .add("card_num", etIdcard.getText().toString())
                .add("card_face", fileBinaryone)
                .add("card_back", fileBinarytwo)
                .add("mobile", etPhone.getText().toString())
                .add("code", etCode.getText().toString())
                .add("session_id", codeBean == null ? "" : codeBean.data.session_id);
        request(SUBMIT,stringRequest,responseListener);
    }

    private void getCode() {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.GET_CODE);
        // The phone number and a fixed type value of 6 are the only parameters.
        stringRequest.add("mobile", etPhone.getText().toString()).add("type", 6);
        request(GET_CODE, stringRequest, responseListener);
    }

    /**
     * Runs 60 000 ms and ticks every 500 ms. The seconds are truncated, e.g. millisUntilFinished =
     * 59 500 shows 59S. Each second is shown on about two ticks.
     */
    private CountDownTimer timer = new CountDownTimer(1000 * 60, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setText("已发送  (" + millisUntilFinished / 1000 + "S)");
        }

        @Override
        public void onFinish() {
            // After the 60 s run, the view takes clicks again and its label goes back to the
            // request prompt.
            tvGetCode.setClickable(true);
            tvGetCode.setText("获取验证码");
        }
    };

    private void requsetPhoto(final int what) {
        // The album only opens once the CAMERA permission is granted, because the picker below
        // also allows taking a photo; a denial only shows a toast.
        AndPermission.with(context)
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Album.image(context)
                                .singleChoice()
                                .camera(true)
                                .columnCount(3)
                                .onResult(new com.yanzhenjie.album.Action<ArrayList<AlbumFile>>() {
                                    @Override
                                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                        // With single choice, the first entry is the picked image.
                                        String path = result.get(0).getPath();
                                        // The final what parameter, captured from requsetPhoto,
                                        // decides which side's file and preview are replaced;
                                        // picking again overwrites the earlier choice.
                                        switch (what) {
                                            case ZHENG:
                                                fileBinaryone = new FileBinary(new File(path));
                                                Glide.with(context).load(path).into(ivCardOne);
                                                break;
                                            case FAN:
                                                fileBinarytwo = new FileBinary(new File(path));
                                                Glide.with(context).load(path).into(ivCardTwo);
                                                break;
                                        }
                                    }
                                })
                                .start();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ToastUtil.showTextToast("拒绝后将无法正常上传图片，请在设置中手动开启。");
                    }
                })
                .start();
    }
}
