/*
 * Shows the user's personal center. Each resume requests the user's info by stored id, and the
 * response fills the avatar, name, sex icon, ID, integrity value, money and points. Row clicks
 * open other screens. The user-info and real-name rows depend on userInfoBean, which the latest
 * successful response sets. The invite row requests a share link, and when it arrives a dialog
 * offers sharing to WeChat, Moments, QQ or QZone through ShareSDK, with this activity as the
 * platform listener. Every request is sent through BaseActivity.request with a code that routes
 * into one listener, which shows the inherited loding dialog on start and dismisses it on finish.
 */
package com.evbebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

public class MineCenterActivity extends BaseActivity  implements PlatformActionListener {

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_head)
    RoundedImageView rvHead;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.tv_sin)
    TextView tvSin;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_jifen)
    TextView tvJifen;
    @BindView(R.id.ll_money_lay)
    LinearLayout llMoneyLay;
    @BindView(R.id.tv_my_release_job)
    TextView tvMyReleaseJob;
    @BindView(R.id.tv_my_find_job)
    TextView tvMyFindJob;
    @BindView(R.id.ll_shiming_lay)
    LinearLayout llShimingLay;
    @BindView(R.id.ll_skill_lay)
    LinearLayout llSkillLay;
    @BindView(R.id.ll_yaoqing_lay)
    LinearLayout llYaoqingLay;
    @BindView(R.id.ll_kefu_lay)
    LinearLayout llKefuLay;
    @BindView(R.id.ll_feedbook_lay)
    LinearLayout llFeedbookLay;
    @BindView(R.id.ll_setup_lay)
    LinearLayout llSetupLay;
    @BindView(R.id.ll_collection_lay)
    LinearLayout llCollectionLay;
    @BindView(R.id.ll_gerenxinxi)
    LinearLayout llGerenxinxi;
    @BindView(R.id.ll_jifen_lay)
    LinearLayout llJifenLay;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    Activity context;
    private Gson gson;
    UserInfoBean userInfoBean;
    shareFriend shareFriends;
    String shareurl="";
    /**
     * These request codes are the what values that the listener's switch routes on.
     */
    private static final int USER_INFO = 1;
    private static final int USER_INFO2 = 2;
    private static final int SHAREFRIEND=3;
    /**
     * Set on every create so other screens can reach the live instance, and cleared in onDestroy.
     */
    public static MineCenterActivity instance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_center);
        ButterKnife.bind(this);
        instance=this;
        this.context = this;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this instance clears the field, so a newer instance that has already replaced it
        // keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * ShareSDK reports share outcomes to these three methods, which take no action on complete,
     * error or cancel.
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
    @Override
    protected void onResume() {
        super.onResume();
        // The info is fetched on every resume, so returning from the user-info or real-name
        // screens shows fresh data.
        getUserInfo();
    }

    private void getUserInfo() {
        // The stored user id goes into the query string, and is empty if none is stored.
        String url=UrlUtils.USER_INFO+"?user_id="+SPUtils.getData(Constance.USER_ID,"");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // Under this NoHttp cache mode, the network is tried first and the cached response is used
        // only when the network request fails.
        stringRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request(USER_INFO, stringRequest, responseListener);
    }
    private void shareFriend() {
        String url=UrlUtils.SHAREFRIEND+"?user_id="+SPUtils.getData(Constance.USER_ID,"");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        stringRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // The share dialog opens only when this response succeeds, so each tap on the invite row
        // makes a new request.
        request(SHAREFRIEND, stringRequest, responseListener);
    }

    private void initView() {
        tvTitle.setText("个人中心");
    }

    @OnClick({R.id.ll_back, R.id.ll_collection_lay, R.id.ll_userinfo_lay, R.id.ll_money_lay, R.id.tv_my_release_job,
            R.id.tv_my_find_job, R.id.ll_gerenxinxi, R.id.ll_shiming_lay, R.id.ll_skill_lay, R.id.ll_yaoqing_lay, R.id.ll_kefu_lay, R.id.ll_feedbook_lay, R.id.ll_setup_lay, R.id.ll_jifen_lay, R.id.iv_right_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_collection_lay:
                startActivity(new Intent(context,MyCollectionActivity.class));
                break;
            case R.id.ll_gerenxinxi:
                // Until the first user-info response succeeds, taps on this row are ignored.
                if (userInfoBean!=null){
                    Intent inten=new Intent(context,UserinfoActivity.class);
                    inten.putExtra("userinfo",userInfoBean);
                    startActivity(inten);
                }
                break;
            case R.id.ll_shiming_lay:
                // user info not loaded yet
                if (userInfoBean==null){
                    break;
                }
                // is_cert 1 means already certified and 2 means under review; both show a toast
                // and make the row unclickable, so later taps are ignored while this screen lives.
                // 0 opens the certification screen, and any other value does nothing.
                if (userInfoBean.data.is_cert==1){
                    ToastUtil.showTextToast("已实名认证！");
                    llShimingLay.setClickable(false);
                }else if(userInfoBean.data.is_cert==0){
                    // For 0, the tap opens ShimingActivity and closes this screen.
                    startActivity(new Intent(context,ShimingActivity.class));
                    finish();
                }else if(userInfoBean.data.is_cert==2) {
                    ToastUtil.showTextToast("您的实名认证正在审核中！");
                    llShimingLay.setClickable(false);
                }
                break;
            case R.id.tv_my_find_job:
                startActivity(new Intent(context, MyFindWorkActivity.class));
                break;
            case R.id.tv_my_release_job:
                startActivity(new Intent(context, MyReleaseActivity.class));
                break;
            case R.id.ll_money_lay:
                startActivity(new Intent(context, MyMoneyActivity.class));
                break;
            case R.id.ll_skill_lay:
                startActivity(new Intent(context, MySkillActivity.class));
                break;
            case R.id.ll_yaoqing_lay:
                shareFriend();
                break;
            case R.id.ll_kefu_lay:
                startActivity(new Intent(context, KefuActivity.class));
                break;
            case R.id.ll_feedbook_lay:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.ll_setup_lay:
                startActivity(new Intent(context, SetupActivity.class));
                break;
            // Behaves like the ll_gerenxinxi case: the loaded bean is passed in the intent, and
            // nothing happens before it loads.
            case R.id.ll_userinfo_lay:
                if (userInfoBean != null) {
                    Intent intent = new Intent(context, UserinfoActivity.class);
                    intent.putExtra("userinfo", userInfoBean);
                    startActivity(intent);
                }
                    break;
        }
    }
    private void showSharePopWindow1(){
        final FenxiangDialog1 fenxiangDialog = new FenxiangDialog1(this, new FenxiangDialog1.CallBack() {
            @Override
            public void weixinhaoyou() {
                // Both WeChat targets share shareurl as a webpage, and only after isClientValid
                // confirms the client; otherwise a toast says it is not installed.
                Platform.ShareParams params=new Platform.ShareParams();
                params.setTitle("分享");
                params.setText("迅时零工");
                params.setUrl(shareurl);
                params.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);//微信
                if(weixin.isClientValid()){
                    weixin.setPlatformActionListener(MineCenterActivity.this);
                    weixin.share(params);}else
                {ToastUtil.show(MineCenterActivity.this, "未安装微信");}
            }

            @Override
            public void pengyouquan() {
                Platform.ShareParams params=new Platform.ShareParams();
                params.setTitle("分享");
                params.setText("迅时零工");
                params.setUrl(shareurl);
                params.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);//微信朋友圈
                if(weixin.isClientValid()){
                    weixin.setPlatformActionListener(MineCenterActivity.this);
                    weixin.share(params);}else
                {ToastUtil.show(MineCenterActivity.this, "未安装微信");}
            }

            @Override
            public void qqhaoyou() {
                // For QQ and QZone the link is carried as the title URL rather than as a webpage
                // share type.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                sp.setTitleUrl(shareurl); // 标题的超链接
                sp.setText("迅时零工");
                Platform qq = ShareSDK.getPlatform (QQ.NAME);
                qq.setPlatformActionListener(MineCenterActivity.this);
                qq.share(sp);
            }

            @Override
            public void qqkongjian() {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                sp.setTitleUrl(shareurl); // 标题的超链接
                sp.setText("迅时零工");
                Platform qq = ShareSDK.getPlatform (QZone.NAME);
                qq.setPlatformActionListener(MineCenterActivity.this);
                qq.share(sp);
            }

            @Override
            public void xinlangweibo() {
            }

            @Override
            public void NO() {
            }
        });
        fenxiangDialog.show();
    }

    private MyResponseListener responseListener = new MyResponseListener();

    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // loding is inherited and may be null, so it is checked before being shown.
            if (loding != null) {
                loding.show();
            }
        }
        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("个人中心 = " + response.get());
            if (gson == null) gson = new Gson();
            switch (what) {
                case USER_INFO:
                    if (SystemUtils.isSuccess(response.get())) {
                        // This replaces the bean that the click handlers read, so they always use
                        // the latest successful response.
                        userInfoBean = gson.fromJson(response.get(), UserInfoBean.class);
                        setUi(userInfoBean.data);
                    }
                    break;
                case USER_INFO2:
                    if (SystemUtils.isSuccess(response.get())) {
                        // Same is_cert handling as the click handler. For 0, though, it installs a
                        // new click listener on the row that replaces the one bound by
                        // ButterKnife.
                        userInfoBean = gson.fromJson(response.get(), UserInfoBean.class);
                        if (userInfoBean.data.is_cert==1){
                            ToastUtil.showTextToast("已实名认证！");
                            llShimingLay.setClickable(false);
                        }else if(userInfoBean.data.is_cert==0){

                            llShimingLay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context,ShimingActivity.class));
                                    finish();
                                }
                            });

                        }else if(userInfoBean.data.is_cert==2){
                            ToastUtil.showTextToast("您的实名认证正在审核中！");
                            llShimingLay.setClickable(false);
                        }
                    }
                    break;
                case SHAREFRIEND:
                        if (SystemUtils.isSuccess(response.get())) {
                        // The URL from the response is kept in shareurl, which every share branch
                        // of the dialog reads.
                        shareFriends = gson.fromJson(response.get(), shareFriend.class);
                                shareurl=shareFriends.getData().getUrl();
                                showSharePopWindow1();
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
            // Matches onStart, so the loading dialog is closed whether the request succeeded or
            // failed.
            if (loding.isShowing()) loding.dismiss();
        }
    }

    private void setUi(UserInfoBean.BeanData data) {
        // With no head picture, the default avatar depends on sex: 1 gives the boy image, and any
        // other value gives the girl image.
        if (data.head_pic.equals("")) {
            if (data.sex == 1) {
                rvHead.setImageResource(R.drawable.h_boy);
            } else {
                rvHead.setImageResource(R.drawable.h_girl);
            }
        } else {
            // Glide loads the remote avatar and caches it on disk using the ALL strategy.
            Glide.with(this).load(data.head_pic).fitCenter().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(rvHead);
        }
        tvName.setText(data.nickname);
        if (data.sex == 1) {
            ivSex.setImageResource(R.mipmap.boy);
        } else {
            ivSex.setImageResource(R.mipmap.gril);
        }
        tvId.setText("ID:" + data.user_no);
        // For example, a faith of 95 is shown as 95 followed by a percent sign after the label.
        tvSin.setText("诚信值: " + data.faith + "%");
        tvMoney.setText(data.user_money);
        tvJifen.setText(data.user_points);
    }
}
