/*
 * Shows a worker's profile and, when opened to agree to an order, runs the agree-and-pay flow.
 * Every server call goes through request() with an integer id, and the single MyResponseListener
 * switches on that id to parse the reply and choose the next step. The detail request fills the
 * bean that chat, the big-image view and the collection toggle read later. Agreeing goes dialog,
 * pay-info request, pay request, then Alipay or WeChat, and a PayEvent closes the screen. Sharing
 * first fetches a link, then opens a dialog that shares it to WeChat, Moments, QQ or QZone.
 */
package com.evbebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.evbebex.adapter.PhotoAdapter;
import com.evbebex.adapter.SkillAdapter;
import com.evbebex.adapter.TimeAdapter;
import com.evbebex.bean.PayEvent;
import com.evbebex.bean.PayMoneyBean;
import com.evbebex.bean.PeopleDetailBean;
import com.evbebex.bean.PohtoEvent;
import com.evbebex.bean.ReleaseBean;
import com.evbebex.bean.shareFriend;
import com.evbebex.dialog.ChoosePayDialog;
import com.evbebex.dialog.FenxiangDialog1;
import com.evbebex.util.ChatUtil;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.PayUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.evbebex.view.GridSpacingItemDecoration;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PlatformActionListener so that each ShareSDK platform used in the share dialog
 * reports back to this activity.
 */
public class LookPeopleActivity extends BaseActivity implements PlatformActionListener {

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.rv_head)
    RoundedImageView rvHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.tv_chengxin)
    TextView tvChengxin;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_people)
    TextView tvPeople;
    @BindView(R.id.tv_self)
    TextView tvSelf;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.rec_time)
    RecyclerView recTime;
    @BindView(R.id.rec_photo)
    RecyclerView recPhoto;
    @BindView(R.id.ll_share_lay)
    LinearLayout llShareLay;
    @BindView(R.id.iv_collection)
    ImageView ivCollection;
    @BindView(R.id.ll_collection_lay)
    LinearLayout llCollectionLay;
    @BindView(R.id.rec_skill)
    RecyclerView recSkill;
    @BindView(R.id.ll_take_order)
    LinearLayout llTakeOrder;
    /**
     * Each id is passed to request() and comes back as what in MyResponseListener, so the ids must
     * stay distinct.
     */
    private static final int PEOPLE_DETAIL = 1;
    private static final int COLLECTION = 2;
    private static final int TongYi = 3;
    private static final int TongYiPay = 4;
    private static final int PAY = 5;

    /**
     * Id of the worker whose details are loaded, read from the launching intent.
     */
    String uid;
    PeopleDetailBean peopleDetailBean;
    private Gson gson;
    /**
     * The value "tongyi" switches the bottom button into agree-and-pay mode.
     */
    String sign;
    /**
     * Order id sent with the agree and pay-info requests.
     */
    String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_detail);
        // Views must be bound before initView and the tongyi label touch them.
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so the subscribers below only fire while
        // the activity exists.
        EventBus.getDefault().register(this);
        // Set before any request starts, because the listener, adapters and dialogs all use this
        // field.
        context = this;
        uid = getIntent().getStringExtra("uid");
        order_id = getIntent().getStringExtra("order_id");
        sign = getIntent().getStringExtra("sign");
        pay_money = getIntent().getStringExtra("pay_money");
        if (sign.equals("tongyi")){
            tvPeople.setText("同意接单");
        }
        initView();
        getData();
    }

    /**
     * Empty until the SHAREFRIEND reply arrives; the share dialog opens only after it is set.
     */
    String shareurl = "";
    private static final int SHAREFRIEND = 7;

    private void shareFriend(){
        // The link is requested for the logged-in user, whose id comes from SPUtils with "" as the
        // default.
        String url = UrlUtils.SHAREFRIEND + "?user_id=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // With this NoHttp mode the network is tried first and the cached reply is used only if
        // that fails.
        stringRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request(SHAREFRIEND, stringRequest, responseListener);
    }

    /**
     * The three share callbacks are empty, so share results are not shown to the user.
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
     * 接单和支付
     */

    String pay;
    /**
     * Replaced by the parsed TongYiPay reply; the PAY branch reads its pay_code to choose Alipay
     * or WeChat.
     */
    ReleaseBean payBean = new ReleaseBean();
    String paytypes;
    /**
     * 工人详情
     */
    private void getData() {
        // Stored latitude and longitude go with the uid; the reply's distance is shown with "km"
        // in setUI.
        String url = UrlUtils.userDetail + "?uid=" + uid + "&lat=" + SPUtils.getData(Constance.LAT, "") + "&lng=" + SPUtils.getData(Constance.LNG, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(PEOPLE_DETAIL, stringRequest, responseListener);
    }

    /**
     * 初始化
     */
    private void initView() {
        tvTitle.setText("零工详情");
        ivRightImg.setImageResource(R.mipmap.talk);
        ivRightImg.setVisibility(View.VISIBLE);
        llLeft.setVisibility(View.GONE);
    }

    @OnClick({R.id.ll_share_lay, R.id.ll_collection_lay, R.id.ll_take_order, R.id.ll_back, R.id.iv_right_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_share_lay:
                shareFriend();//分享给好友
                break;
            case R.id.ll_collection_lay:
                if(peopleDetailBean == null){

                }
                break;
            case R.id.ll_take_order:
                // Outside tongyi mode this button does nothing; inside it, picking a payment type
                // starts the pay-info request.
                if (sign.equals("tongyi")){
                    ChoosePayDialog dialog = new ChoosePayDialog(context, new ChoosePayDialog.onPayOkListener() {
                        @Override
                        public void onPayOk(String paytype) {
                            // The same type is kept twice: paytypes is sent as pay_code, and pay
                            // decides how the PAY reply is handled.
                            paytypes = paytype;
                            pay = paytype;
                            getTongyiPay();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_right_img:
                // Chat needs the loaded detail bean, so taps before the detail reply arrives are
                // ignored.
                if (peopleDetailBean != null) {
                    ChatUtil.go2Chat(context, peopleDetailBean.data.user_id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 同意接单
     */
    private void Tongyi() {
        // Sends the agree request without payment; on success the TongYi branch closes the screen.
        String url = UrlUtils.JOB_Tongyi + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") +
                "&order_id=" + order_id;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(TongYi, stringRequest, responseListener);
    }



    /**
     * 同意接单生成支付信息
     */
    private void getTongyiPay() {
        // Asks the server to create payment info for this order with the chosen pay_code.
        String url = UrlUtils.JOB_TongyiNew + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") +
                "&order_id=" + order_id + "&pay_code=" + paytypes;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(TongYiPay, stringRequest, responseListener);
    }


    /**
     * 支付
     *
     * @param data
     */
    private void pay(ReleaseBean.BeanData data) {
        // All three form fields come from the server's pay-info reply, not from values on this
        // screen.
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.PAY_LOOK, RequestMethod.POST);
        stringRequest.add("pay_code", data.pay_code)
                .add("out_trade_no", data.out_trade_no)
                .add("total_amount", data.total_amount);
        request(PAY, stringRequest, responseListener);
    }

    String pay_money="";


    /**
     * Each callback builds its own ShareParams around shareurl; the Weibo and NO callbacks do
     * nothing.
     */
    private void showSharePopWindow1() {
        FenxiangDialog1 fenxiangDialog = new FenxiangDialog1(this, new FenxiangDialog1.CallBack() {
            @Override
            public void weixinhaoyou() {
                Platform.ShareParams wechat = new Platform.ShareParams();
                wechat.setTitle("分享");
                wechat.setText("闪帮工");
                wechat.setUrl(shareurl);
                wechat.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                // WeChat and Moments share only when the WeChat client is installed; otherwise a
                // toast is shown.
                if (weixin.isClientValid()) {
                    weixin.setPlatformActionListener(LookPeopleActivity.this);
                    weixin.share(wechat);
                }else {
                    ToastUtil.show(LookPeopleActivity.this,"未安装微信");
                }
            }

            @Override
            public void pengyouquan() {
                Platform.ShareParams wechat = new Platform.ShareParams();
                wechat.setTitle("分享");
                wechat.setText("闪帮工");
                wechat.setUrl(shareurl);
                wechat.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
                if (weixin.isClientValid()) {
                    weixin.setPlatformActionListener(LookPeopleActivity.this);
                    weixin.share(wechat);
                }else {
                    ToastUtil.show(LookPeopleActivity.this,"未安装微信");
                }
            }

            @Override
            public void xinlangweibo() {
            }

            @Override
            public void qqhaoyou() {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                // QQ and QZone put the link in setTitleUrl instead of setUrl and share without
                // checking for an installed client.
                sp.setTitleUrl(shareurl);// 标题的超链接
                sp.setText("闪帮工");
                Platform qq = ShareSDK.getPlatform (QQ.NAME);
                qq.setPlatformActionListener(LookPeopleActivity.this);
                qq.share(sp);
            }

            @Override
            public void qqkongjian() {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                sp.setTitleUrl(shareurl);// 标题的超链接
                sp.setText("闪帮工");
                Platform qq = ShareSDK.getPlatform (QZone.NAME);
                qq.setPlatformActionListener(LookPeopleActivity.this);
                qq.share(sp);
            }

            @Override
            public void NO() {

            }
        });
        fenxiangDialog.show();
    }

    /**
     * 加载界面数据
     *
     * @param data
     */

    private void setUI(PeopleDetailBean.BeanData data) {
        // The avatar is loaded by Glide and cached on disk.
        Glide.with(context).load(data.head_pic).fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(rvHead);
        tvName.setText(data.nickname);
        // Only sex 1 gets the boy icon; any other value gets the girl icon.
        if (data.sex == 1) {
            ivSex.setImageResource(R.mipmap.boy);
        } else {
            ivSex.setImageResource(R.mipmap.gril);
        }
        tvDistance.setText(data.distance + "km");
        tvId.setText("ID:" + data.user_no);
        tvChengxin.setText("诚信值: " + data.faith + "%");
        // The faith text is filled in but the view is hidden, so it never shows.
        tvChengxin.setVisibility(View.GONE);
        tvSelf.setText(data.desc);
        tvTime.setText(data.begin_time + "至" + data.end_time);
        if (data.is_collection == 1) {
            ivCollection.setImageResource(R.mipmap.collection);
        } else {
            ivCollection.setImageResource(R.mipmap.shoucang);
        }
        /**
         * 时间
         */
        List<Integer> times = new ArrayList<>();
        // Each serviceable_time string is parsed as an integer, so {"1","3"} becomes [1, 3]; a
        // non-numeric entry throws NumberFormatException.
        for (int i = 0; i < data.serviceable_time.length; i++) {
            times.add(Integer.valueOf(data.serviceable_time[i]));
        }
        TimeAdapter adapter = new TimeAdapter(R.layout.item_time, times);
        // Time slots are laid out four per row.
        recTime.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
        recTime.addItemDecoration(new GridSpacingItemDecoration(4, 10, false));
        recTime.setAdapter(adapter);

        /**
         * 照片
         */
        List<String> photos = Arrays.asList(data.work_photo);
        // Arrays.asList gives a fixed-size list backed by work_photo, shown in one horizontal row.
        PhotoAdapter photoAdapter = new PhotoAdapter(R.layout.item_photo, photos,context);
        recPhoto.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recPhoto.setAdapter(photoAdapter);
    }



    /**
     * One listener serves every request; onStart and onFinish show and hide the loading dialog
     * around each call.
     */
    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // The loading dialog may be null here, so it is checked before show().
            if (loding != null) {
                loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Every reply is logged under the same tag, whatever its id.
            LogUtils.e("工人详情 = " + response.get());
            // Gson is created on the first reply and reused after that.
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case PEOPLE_DETAIL:
                    if (SystemUtils.isSuccess(response.get())) {
                        peopleDetailBean = gson.fromJson(response.get(), PeopleDetailBean.class);
                        setUI(peopleDetailBean.data);
                        // The skill list is cleared before filling, so a repeated reply does not
                        // double the entries.
                        skills.clear();
                        skills.addAll(peopleDetailBean.data.skill);
                        // The adapter gets the profile's id together with the skill list.
                        SkillAdapter adapter = new SkillAdapter(R.layout.item_skill, skills,context,peopleDetailBean.data.id);
                        recSkill.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                        recSkill.setAdapter(adapter);
                    }
                    break;
                case COLLECTION:
                    ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    if (SystemUtils.isSuccess(response.get())) {
                        // On success the local flag and icon flip: 0 becomes 1 with the collected
                        // icon, and anything else becomes 0.
                        if (peopleDetailBean.data.is_collection == 0) {
                            peopleDetailBean.data.is_collection = 1;
                            ivCollection.setImageResource(R.mipmap.collection);
                        } else {
                            peopleDetailBean.data.is_collection = 0;
                            ivCollection.setImageResource(R.mipmap.shoucang);
                        }
                    }
                    break;
                case TongYi:
                    ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    if (SystemUtils.isSuccess(response.get())) {
                        // The screen closes only when the agree call succeeds; the server message
                        // is shown either way.
                        finish();
                    }
                    break;
                //同意接单支付
                case TongYiPay:
                    // On success the parsed data goes straight into the PAY request; otherwise
                    // the server's message is shown.
                    if (SystemUtils.isSuccess(response.get())) {
                        payBean = gson.fromJson(response.get(), ReleaseBean.class);
                        pay(payBean.data);
                    } else {
                        ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    }
                    break;
                case PAY:
                    // For "money" the PAY reply finishes the job; for any other type a successful
                    // reply carries data for an external payment app.
                    if (pay.equals("money")) {
                        if (SystemUtils.isSuccess(response.get())) {
                            ToastUtil.showTextToast("接单成功！");
                            finish();
                        } else {
                            ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                        }
                    } else {
                        if (SystemUtils.isSuccess(response.get())) {
                            // Alipay gets only the alipay field, WeChat gets the whole data
                            // object, and any other pay_code does nothing.
                            PayMoneyBean payMoneyBean = gson.fromJson(response.get(), PayMoneyBean.class);
                            LogUtils.e("pay_code = " + payBean.data.pay_code);
                            if (payBean != null && "alipay".equals(payBean.data.pay_code)) {
                                PayUtils.go2Alipay(context, payMoneyBean.data.alipay);
                            } else if (payBean != null && "weixin".equals(payBean.data.pay_code)) {
                                PayUtils.wechatPay(context, payMoneyBean.data);
                            }
                        }
                    }

                    break;
                case SHAREFRIEND:
                    if (SystemUtils.isSuccess(response.get())) {
                        shareFriends = gson.fromJson(response.get(), shareFriend.class);
                        // The thumb field of the reply is used as the link to share.
                        shareurl = shareFriends.getData().getThumb();
                        showSharePopWindow1();
                    }
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Failures only call super, and the loading dialog is dismissed in onFinish.
            super.onFailed(what, response);

        }

        @Override
        public void onFinish(int what) {
            // Runs after both success and failure, so the loading dialog closes either way.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }

    /**
     * Created when the activity is constructed, before onCreate sends the first request.
     */
    private MyResponseListener responseListener = new MyResponseListener();
    /**
     * 技能
     */
    private List<PeopleDetailBean.BeanData.BeanSkill> skills = new ArrayList<>();
    /**
     * Assigned in onCreate and used as the Context for adapters, dialogs, Glide and payments.
     */
    Activity context;

    shareFriend shareFriends;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so events stop once the activity is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 看大图
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lookImage(PohtoEvent event) {
        // Needs the detail bean loaded; the whole photo array goes with the tapped position, so
        // the viewer can start at that image.
        Intent intent = new Intent(context, ImageLookActivity.class);
        intent.putExtra("image", peopleDetailBean.data.work_photo);
        intent.putExtra("position", event.position);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent event){
        // Any PayEvent closes this screen; its content is not checked.
        finish();
    }
}
