/*
 * Shows the signed-in user's profile head image and nickname, and opens the wallet, collection,
 * profile, identity check, support, feedback and settings screens from its rows. Both network
 * requests go through the host MainActivity's request method and come back to one shared
 * MyResponseListener, which tells them apart by the request code. A successful user info response
 * fills userInfoBean and the views. The invite row first fetches a share link into shareurl, and
 * only then opens the share dialog. The dialog's callbacks post that link through ShareSDK.
 * onCreateView must bind the views and set context before the first request is sent.
 */
package com.evbebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evbebex.R;
import com.evbebex.activity.FeedbackActivity;
import com.evbebex.activity.KefuActivity;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.MyCollectionActivity;
import com.evbebex.activity.MyMoneyActivity;
import com.evbebex.activity.SetupActivity;
import com.evbebex.activity.ShimingActivity;
import com.evbebex.activity.UserinfoActivity;
import com.evbebex.bean.UserInfoBean;
import com.evbebex.bean.shareFriend;
import com.evbebex.dialog.FenxiangDialog1;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.HashMap;

public class MineCenterFragment extends Fragment implements PlatformActionListener {
    /**
     * Request codes passed as "what" to context.request; MyResponseListener switches on them to
     * route each response.
     */
    private static final int USER_INFO = 1;
    private static final int USER_INFO2 = 2;
    private static final int SHAREFRIEND = 3;


    /**
     * Becomes true after the first successful user info response and is never reset here; from
     * then on onStart skips the loading dialog, so later refreshes load silently.
     */
    private boolean isHaveData = false;
    @BindView(R.id.rv_head)
    RoundedImageView rvHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll_shiming_lay)
    LinearLayout llShimingLay;
    @BindView(R.id.ll_yaoqing_lay)
    LinearLayout llYaoqingLay;
    @BindView(R.id.ll_kefu_lay)
    LinearLayout llKefuLay;
    @BindView(R.id.ll_feedbook_lay)
    LinearLayout llFeedbookLay;
    @BindView(R.id.ll_qianbao)
    LinearLayout llQianbao;
    Unbinder unbinder;
    /**
     * Host activity, cast in onCreateView; a host of another class would make that cast throw. It
     * issues requests, owns the loading dialog and starts activities.
     */
    MainActivity context;
    private Gson gson;
    /**
     * Null until the first successful USER_INFO response; the profile and identity check clicks do
     * nothing while it is null.
     */
    UserInfoBean userInfoBean;
    shareFriend shareFriends;
    /**
     * Overwritten by each successful SHAREFRIEND response just before the dialog opens, so the
     * dialog shares the latest link.
     */
    String shareurl = "";
    /**
     * Created in the constructor so it exists before onCreateView sends the first request; one
     * instance serves every request code.
     */
    private MyResponseListener responseListener;


    public MineCenterFragment() {
        // Required empty public constructor
        responseListener = new MyResponseListener();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine_center, container, false);
        // Binds the @BindView fields and the @OnClick handler; setUi and the click code rely on
        // these views, and onDestroyView releases them.
        unbinder = ButterKnife.bind(this, view);
        context = (MainActivity) getActivity();

        initView();
        // Each new view hierarchy triggers a fresh profile load.
        getUserInfo();


        return view;
    }

    private void initView() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The refetch takes the same USER_INFO path as the first load, so the head image and
        // nickname are redrawn without a loading dialog once isHaveData is set.
        if (!hidden) {
            // 在最前端显示 相当于调用了onResume();
            getUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references bound in onCreateView; the next onCreateView binds new ones.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void getUserInfo() {
        // The stored user id is sent as the user_id query parameter.
        String url = UrlUtils.USER_INFO + "?user_id=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // Tries the network first and falls back to a cached answer only when the network fails,
        // so an earlier profile can still be shown offline.
        stringRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // The response arrives later in responseListener.onSucceed under USER_INFO.
        context.request(USER_INFO, stringRequest, responseListener);

    }

    //获取分享信息
    private void shareFriend() {
        // The share dialog is not shown here; it opens from onSucceed once this response succeeds.
        String url = UrlUtils.SHAREFRIEND + "?user_id=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        stringRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        context.request(SHAREFRIEND, stringRequest, responseListener);

    }

    //分享功能
    private void showSharePopWindow1() {
        // Each callback builds its own ShareParams from shareurl and registers this fragment as
        // the PlatformActionListener, whose three callbacks are empty.
        FenxiangDialog1 fenxiangDialog = new FenxiangDialog1
                (context, new FenxiangDialog1.CallBack() {
                    @Override
                    public void weixinhaoyou() {
                        // Wechat targets share a web page via setUrl and SHARE_WEBPAGE, and only
                        // after isClientValid confirms the client is present; otherwise a toast is
                        // shown.
                        Platform.ShareParams sp = new Platform.ShareParams();
                        sp.setTitle("分享");
                        sp.setText("迅时零工");
                        sp.setUrl(shareurl);
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                        if (weixin.isClientValid()) {//判断是否安装微信
                            weixin.setPlatformActionListener(MineCenterFragment.this);
                            weixin.share(sp);
                        } else {
                            ToastUtil.show(context, "未安装微信");
                        }
                    }

                    @Override
                    public void pengyouquan() {
                        Platform.ShareParams sp = new Platform.ShareParams();
                        sp.setTitle("分享");
                        sp.setText("迅时零工");
                        sp.setUrl(shareurl);
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
                        if (weixin.isClientValid()) {//判断是否安装微信
                            weixin.setPlatformActionListener(MineCenterFragment.this);
                            weixin.share(sp);
                        } else {
                            ToastUtil.show(context, "未安装微信");
                        }
                    }

                    @Override
                    public void xinlangweibo() {

                    }

                    @Override
                    public void qqhaoyou() {
                        // QQ targets carry the link in setTitleUrl, set no share type and share
                        // without a client check.
                        Platform.ShareParams sp = new Platform.ShareParams();
                        sp.setTitle("分享");
                        sp.setTitleUrl(shareurl);
                        sp.setText("迅时零工");
                        Platform qq = ShareSDK.getPlatform(QQ.NAME);
                        qq.setPlatformActionListener(MineCenterFragment.this);
                        qq.share(sp);
                    }

                    @Override
                    public void qqkongjian() {

                        Platform.ShareParams sp = new Platform.ShareParams();
                        sp.setTitle("分享");
                        sp.setTitleUrl(shareurl);
                        sp.setText("迅时零工");
                        Platform qq = ShareSDK.getPlatform(QZone.NAME);
                        qq.setPlatformActionListener(MineCenterFragment.this);
                        qq.share(sp);

                    }

                    @Override
                    public void NO() {

                    }
                });
        fenxiangDialog.show();

    }

    /**
     * ButterKnife routes clicks on the listed ids here; the switch picks the target by view id.
     */
    @OnClick({R.id.ll_collection_lay, R.id.ll_userinfo_lay, R.id.ll_shiming_lay, R.id.ll_yaoqing_lay,
            R.id.ll_kefu_lay, R.id.ll_feedbook_lay, R.id.iv_setting, R.id.ll_qianbao})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_qianbao://我的钱包
                startActivity(new Intent(context, MyMoneyActivity.class));
                break;
            case R.id.ll_collection_lay:
                startActivity(new Intent(context, MyCollectionActivity.class));
                break;
            case R.id.ll_userinfo_lay:
                // Ignored until the profile has loaded, since the Parcelable-style extra needs the
                // bean.
                if (userInfoBean != null) {
                    Intent intent = new Intent(context, UserinfoActivity.class);
                    intent.putExtra("userinfo", userInfoBean);
                    startActivity(intent);
                }
                break;
            case R.id.ll_shiming_lay://实名认证
                if (userInfoBean == null) {
                    break;
                }

                // Per the status note in onSucceed, 1 and 2 show a toast and make the row
                // unclickable, and only 0 opens ShimingActivity. Any other value does nothing, so
                // a value of 3 leaves the row active with no effect.
                if (userInfoBean.data.is_cert == 1) {
                    ToastUtil.showTextToast("已实名认证！");
                    llShimingLay.setClickable(false);
                } else if (userInfoBean.data.is_cert == 0) {
                    startActivity(new Intent(context, ShimingActivity.class));
                } else if (userInfoBean.data.is_cert == 2) {
                    ToastUtil.showTextToast("您的实名认证正在审核中！");
                    llShimingLay.setClickable(false);
                }

                break;
            case R.id.ll_yaoqing_lay://邀请好友
                // Starts the share link request; the dialog follows in onSucceed.
                shareFriend();
                break;
            case R.id.ll_kefu_lay://联系客服
                startActivity(new Intent(context, KefuActivity.class));
                break;
            case R.id.ll_feedbook_lay://意见反馈
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.iv_setting://设置
                startActivity(new Intent(context, SetupActivity.class));
                break;
        }
    }


    private void setUi(UserInfoBean.BeanData data) {

        // An empty head_pic picks a default drawable by sex: 1 gives h_boy, and any other value,
        // such as 2, gives h_girl.
        if (data.head_pic.equals("")) {
            if (data.sex == 1) {
                rvHead.setImageResource(R.drawable.h_boy);
            } else {
                rvHead.setImageResource(R.drawable.h_girl);
            }
        } else {

            // Glide.with(this) ties the load to this fragment's lifecycle; DiskCacheStrategy.ALL
            // keeps both the source and the transformed image on disk.
            Glide.with(this).load(data.head_pic).fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(rvHead);
        }

        tvName.setText(data.nickname);


    }


    /**
     * Share results are received but not acted on.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }


    /**
     * Inner class, so it reads and writes the fragment's fields directly.
     */
    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // Shows the loading dialog only until the first profile has arrived.
            if (context.loding != null && !isHaveData)
                context.loding.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("个人中心 = " + response.get());

            // Gson is created lazily on the first response and reused afterwards.
            if (gson == null) {
                gson = new Gson();
            }

            switch (what) {
                case USER_INFO:
                    // A body that SystemUtils.isSuccess rejects leaves userInfoBean, the views and
                    // isHaveData unchanged.
                    if (SystemUtils.isSuccess(response.get())) {
                        isHaveData = true;
                        userInfoBean = gson.fromJson(response.get(), UserInfoBean.class);
                        setUi(userInfoBean.data);
                    }

                    break;
                // Parses the same kind of body but only adjusts the identity check row; setUi is
                // not called.
                case USER_INFO2:
                    if (SystemUtils.isSuccess(response.get())) {
                        userInfoBean = gson.fromJson(response.get(), UserInfoBean.class);
                        //是否实名认证是 （1.是0.不是，2.审核中)实名认证按钮点击处理
                        if (userInfoBean.data.is_cert == 1) {
                            ToastUtil.showTextToast("已实名认证！");
                            llShimingLay.setClickable(false);
                        } else if (userInfoBean.data.is_cert == 0) {
                            llShimingLay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                        } else if (userInfoBean.data.is_cert == 2) {
                            ToastUtil.showTextToast("您的实名认证正在审核中！");
                            llShimingLay.setClickable(false);
                        }

                    }
                    break;

                case SHAREFRIEND:
                    // The dialog opens only on success; a failed body leaves shareurl at its
                    // previous value and shows nothing.
                    if (SystemUtils.isSuccess(response.get())) {
                        shareFriends = gson.fromJson(response.get(), shareFriend.class);
                        shareurl = shareFriends.getData().getUrl();
                        showSharePopWindow1();
                    }

                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Failures get only the superclass handling, so the previous userInfoBean and shareurl
            // stay in use.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            // Runs for every request code, closing the dialog whichever request showed it.
            if (context.loding.isShowing())
                context.loding.dismiss();
        }
    }
}
