/*
 * Contact-support screen. onCreate binds views and fetches the support chat id, storing
 * data.client_id from the response in kefu. Tapping the chat row opens a chat with that id.
 * Tapping the phone row requests the call permission and then places a call to a fixed number. The
 * fetch is asynchronous, so kefu stays null until it succeeds.
 */
package com.evbebex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evbebex.R;
import com.evbebex.util.ChatUtil;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KefuActivity extends BaseActivity {

    Activity context;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_talk_lay)
    LinearLayout llTalkLay;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    /**
     * Support chat id; null until the fetch succeeds, and unchanged if parsing throws.
     */
    String kefu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);
        ButterKnife.bind(this);
        context = this;
        initView();
        getKefy();
    }

    private void getKefy() {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.GET_KEFU);
        // On network failure the request falls back to a cached response, if one exists.
        stringRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request(0, stringRequest, new SimpleResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // A missing data object or client_id throws JSONException, which is only printed,
                // so kefu keeps its old value.
                try {
                    JSONObject root = new JSONObject(response.get());
                    JSONObject data = root.getJSONObject("data");
                    kefu = data.getString("client_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initView() {
        tvTitle.setText("联系客服");
    }

    @OnClick({R.id.ll_back, R.id.ll_talk_lay, R.id.ll_phone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_talk_lay:
                // Passes kefu as it stands, which is null if the support id has not arrived yet.
                ChatUtil.go2Chat(context, kefu);
                break;
            case R.id.ll_phone:
                // AndPermission asks for CALL_PHONE; when granted, an ACTION_CALL intent dials the
                // number, and when denied a toast asks the user to enable the permission in
                // settings.
                AndPermission.with(context)
                        .permission(Manifest.permission.CALL_PHONE)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:01234567890");
                                intent.setData(data);
                                // The permission is checked again before startActivity, so the
                                // call starts only while CALL_PHONE is actually held.
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                                        .CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    startActivity(intent);
                                }
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                ToastUtil.showTextToast("关闭权限后将无法正常拨打电话，请在设置中手动开启!");
                            }
                        })
                        .start();

                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

}
