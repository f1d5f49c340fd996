/*
 * Presents a phone-and-password sign-in screen plus QQ and WeChat sign-in, and jumps straight to
 * the main screen when a non-empty "mobile" value is already stored. One click handler routes
 * taps. Password sign-in checks the fields and posts them to the login URL. Third-party sign-in
 * asks the ShareSDK platform for the user's profile and, once that completes, sends it to the
 * third-party login URL. Both response handlers show the server's msg, store the returned user id
 * in preferences on success and open the next screen; the loading dialog is shown on request start
 * and dismissed on finish.
 */
package com.evbebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.evbebex.R;
import com.evbebex.bean.LoginBean;
import com.evbebex.util.Constance;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.mob.MobSDK;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements PlatformActionListener {

    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.iv_qq)
    ImageView ivQq;
    @BindView(R.id.tv_forget_pwd)
    TextView tvForgetPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_rigister)
    TextView tvRigister;
    /**
     * Holds this activity, set in onCreate, so the anonymous listeners can build Intents without
     * `this` meaning the listener.
     */
    Activity context;
    /**
     * Created lazily by the first successful response of either flow and then reused by both.
     */
    Gson gson;

    /**
     * Set to "qq" or "wechat" just before the matching third-party sign-in starts.
     */
    private String type;
    /**
     * Index 0 is QQ, 1 is WeChat and 2 is Sina Weibo; the click handler picks by these positions.
     */
    private String[] names = new String[]{QQ.NAME, Wechat.NAME, SinaWeibo.NAME};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // A stored "mobile" marks an existing sign-in, so the activity forwards to MainActivity
        // and finishes, leaving it off the back stack. Views are bound only on the else path, so
        // the bound fields stay null after a redirect.
        if(!"".equals(SPUtils.getData("mobile", ""))){
            startActivity(new Intent(context, MainActivity.class));
            finish();
        }else{
            setContentView(R.layout.activity_login);
            ButterKnife.bind(this);
        }


    }


    @OnClick({R.id.iv_wechat, R.id.btn_login, R.id.tv_rigister, R.id.tv_forget_pwd, R.id.iv_qq})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wechat:
                type = "wechat";
                otherLogin(names[1]);
                break;
            case R.id.btn_login:
                // Only the length is checked: "1380013800" (10 characters) is rejected, while any
                // 11 characters pass. The password only has to be non-empty.
                if (etPhone.getText().toString().length() != 11) {
                    ToastUtil.showTextToast("请输入正确的手机号");
                    return;
                }
                if ("".equals(etPwd.getText().toString())) {
                    ToastUtil.showTextToast("请输入密码");
                    return;
                }
                login();
                break;
            case R.id.tv_rigister:
                startActivity(new Intent(context, RegisterActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(context, ForgetPwdActivity.class));
                break;
            case R.id.iv_qq:
                type = "qq";
                otherLogin(names[0]);
                break;
        }
    }


    /**
     * 第三方登录
     */
    private void otherLogin(String name) {
        // The SDK is initialised before the platform lookup. removeAccount(true) clears any cached
        // authorization, so each tap authorizes again.
        MobSDK.init(this);
        Platform other = ShareSDK.getPlatform(name);
        other.showUser(null);
        other.SSOSetting(false);
        other.setPlatformActionListener(this);
        other.removeAccount(true);
    }

    /**
     * The toast is posted through runOnUiThread so it runs on the UI thread whichever thread
     * delivers this callback.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        Log.d("ShareSDK", "onsuccess ---->  登录成功");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(getBaseContext(), "授权成功正在登录....");

            }
        });
        //访问网络登录授权
        if (action == Platform.ACTION_USER_INFOR) {

            // Only the user-info action reaches the server. Profile keys unionid, nickname, sex
            // and headimgurl are sent as openid, nickname, sex and head_pic. String.valueOf turns
            // a missing key into the text "null".
            Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.THIRDLOGIN);
            stringRequest.add("openid", String.valueOf(hashMap.get("unionid"))).add("nickname", String.valueOf(hashMap.get("nickname")))
                    .add("sex", String.valueOf(hashMap.get("sex"))).add("head_pic", String.valueOf(hashMap.get("headimgurl")));
            request(0, stringRequest, new SimpleResponseListener<String>() {
                @Override
                public void onStart(int what) {
                    if (loding != null) {
                        loding.show();
                    }
                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    if (gson == null) {
                        gson = new Gson();
                    }

                    // The server's msg is shown whatever the outcome; a body that is not JSON or
                    // has no msg is only logged.
                    try {
                        JSONObject json=new JSONObject(response.get());
                        ToastUtil.showTextToast(json.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On success the user id is stored under USER_ID and also under "mobile". That
                    // non-empty "mobile" makes the next onCreate skip this screen.
                    if (SystemUtils.isSuccess(response.get())) {

                        //如果已经绑定手机
                        LoginBean loginBean = gson.fromJson(response.get(), LoginBean.class);
                        SPUtils.saveData(Constance.USER_ID, loginBean.data.user_id);
                        SPUtils.saveData("mobile", loginBean.data.user_id);
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    } else if (SystemUtils.isBangding(response.get())) {

                        //如果未绑定手机
                        LoginBean loginBean = gson.fromJson(response.get(), LoginBean.class);
                        SPUtils.saveData(Constance.USER_ID, loginBean.data.user_id);

                        Intent intent=new Intent(LoginActivity.this,BangDingActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    super.onFailed(what, response);
                }

                // Runs after success or failure, so the dialog shown in onStart is closed on both
                // paths.
                @Override
                public void onFinish(int what) {
                    if (loding.isShowing()) {
                        loding.dismiss();
                    }
                }
            });
        }

    }

    /**
     * Authorization failure is only logged and shown as a toast; no request is sent.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.d("ShareSDK", "onError ---->  登录失败" + throwable.toString());
        ToastUtil.show(this, "授权登录失败");
    }

    /**
     * Cancelling authorization likewise sends no request and leaves the screen as it was.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        Log.d("ShareSDK", "onCancel ---->  登录取消");
        ToastUtil.show(this, "授权已取消");
    }


    private void login() {

        // Sends the typed phone and password as a POST.
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.LOGIN, RequestMethod.POST);
        stringRequest.add("mobile", etPhone.getText().toString()).add("password", etPwd.getText().toString());
        request(0, stringRequest, new SimpleResponseListener<String>() {
            @Override
            public void onStart(int what) {
                if (loding != null) {
                    loding.show();
                }
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (gson == null) {
                    gson = new Gson();
                }

                try {
                    JSONObject json=new JSONObject(response.get());
                    ToastUtil.showTextToast(json.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stores the user id and the certification flag. The phone saved under "mobile" is
                // read from the field when the response arrives, so it becomes the sign-in marker
                // onCreate checks.
                if (SystemUtils.isSuccess(response.get())) {
                    LoginBean loginBean = gson.fromJson(response.get(), LoginBean.class);
                    SPUtils.saveData(Constance.USER_ID, loginBean.data.user_id);
                    SPUtils.saveData(Constance.IS_CERT,loginBean.data.is_cert);
                    SPUtils.saveData("mobile", etPhone.getText().toString());


                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                super.onFailed(what, response);
            }

            // Same cleanup as the third-party flow: the loading dialog is dismissed once the
            // request ends.
            @Override
            public void onFinish(int what) {
                if (loding.isShowing()) {
                    loding.dismiss();
                }
            }
        });
    }

}
