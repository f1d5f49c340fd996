/*
 * Shows one job's details and lets the user act on it. onCreate reads extras from the launching
 * Intent, uses the sign and type extras to hide or relabel action areas, then initView sets up the
 * recommendation list and getData requests the detail. Every network call goes through request
 * with its own what code and the shared MyResponseListener. Its onSucceed switches on that code to
 * fill the views, flip the collection icon, finish the screen or open the share dialog.
 * jobDetailBean stays null until the detail response succeeds, so the collection and chat clicks
 * check it first. Photo taps arrive as PohtoEvent over EventBus, registered in onCreate and
 * unregistered in onDestroy.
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
import com.evbebex.adapter.ThinkYouLikeAdapter;
import com.evbebex.bean.JobDetailBean;
import com.evbebex.bean.PohtoEvent;
import com.evbebex.bean.share;
import com.evbebex.dialog.FenxiangDialog1;
import com.evbebex.util.ChatUtil;
import com.evbebex.util.Constance;
import com.evbebex.util.DialogUtil;
import com.evbebex.util.ImageShow;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JobDetailActivity extends BaseActivity implements PlatformActionListener {
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll)
    LinearLayout ll;
    @BindView(R.id.rv_head)
    RoundedImageView rvHead;
    @BindView(R.id.tv_neckname)
    TextView tvNeckname;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.tv_dingdannum)
    TextView tvDingdannum;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.rec_photo)
    RecyclerView recPhoto;
    @BindView(R.id.rec_like)
    RecyclerView recLike;
    @BindView(R.id.ll_chakanyincang)
    LinearLayout llChakanyincang;
    @BindView(R.id.iv_collection)
    ImageView ivCollection;
    @BindView(R.id.ll_collection_lay)
    LinearLayout llCollectionLay;
    @BindView(R.id.tv_tongyijiedan)
    TextView tvTongyijiedan;
    @BindView(R.id.ll_notake_order)
    LinearLayout llNotakeOrder;
    @BindView(R.id.ll_take_order)
    LinearLayout llTakeOrder;
    @BindView(R.id.ll_share_lay)
    LinearLayout llShareLay;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    /**
     * Request codes passed to request and matched in MyResponseListener.onSucceed; each value must
     * differ from the others so a response reaches the right branch.
     */
    private static final int GET_DETAIL = 1;
    private static final int TAKE_ORDER = 2;
    private static final int COLLECTION = 3;
    private static final int TongYi = 4;
    private static final int JuJue = 5;
    private static final int INVITE = 6;
    private static final int SHAREFRIEND = 7;
    /**
     * Parsed detail response; null until GET_DETAIL succeeds, and its is_collection flag is
     * flipped in place after each successful COLLECTION call.
     */
    JobDetailBean jobDetailBean;
    ThinkYouLikeAdapter likeadapter;
    /**
     * Backing list handed to likeadapter; it is cleared and refilled rather than replaced, so the
     * adapter keeps reading the same instance.
     */
    private List<JobDetailBean.BeanData.BeanList> jobList = new ArrayList<>();
    /**
     * Job id used by the detail, collect, take-order and share requests.
     */
    String p_id;
    Activity context;
    private Gson gson;
    private MyResponseListener responseListener = new MyResponseListener();
    /**
     * Order id used by the agree, refuse and invite requests.
     */
    String id;
    /**
     * Mode extra: "tongyi", "chakan", "xuanze" or null; it drives the visibility set in onCreate
     * and which request the ll_take_order click sends.
     */
    String sign;
    /**
     * Work photo URLs from the last detail; null until then, which is why save checks it.
     */
    List<String> photos;
    String type;
    String renwu_id;
    /**
     * Replaces the stored intent so later getIntent calls see the new extras, and refreshes p_id,
     * id and sign. It does not reread type or renwu_id, reapply visibility or call getData, so the
     * views keep the earlier detail.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        p_id = getIntent().getStringExtra("p_id");
        id = getIntent().getStringExtra("id");
        sign = getIntent().getStringExtra("sign");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        // Registered before any request starts so PohtoEvent can be delivered; paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        p_id = getIntent().getStringExtra("p_id");
        renwu_id = getIntent().getStringExtra("renwu_id");
        id = getIntent().getStringExtra("id");
        sign = getIntent().getStringExtra("sign");
        type = getIntent().getStringExtra("type");
        context = this;
        // Binding must come before the sign and type checks below, because they change the bound
        // views.
        ButterKnife.bind(this);
        LogUtils.e(type+"++++++++++++++");
        // "tongyi" hides collect, share and ll, relabels the main button and shows llNotakeOrder;
        // "chakan" hides llChakanyincang; "xuanze" hides collect, share and ll and relabels the
        // button. Any other value, or null, leaves the layout as inflated.
        if (sign != null) {
            if (sign.equals("tongyi")) {
                llCollectionLay.setVisibility(View.GONE);
                llShareLay.setVisibility(View.GONE);
                tvTongyijiedan.setText("同意接单");
                llNotakeOrder.setVisibility(View.VISIBLE);
                ll.setVisibility(View.GONE);

            }
            if (sign.equals("chakan")) {
                llChakanyincang.setVisibility(View.GONE);
            }

            if (sign.equals("xuanze")) {
                llCollectionLay.setVisibility(View.GONE);
                llShareLay.setVisibility(View.GONE);
                tvTongyijiedan.setText("选择此工作");
                ll.setVisibility(View.GONE);
            }
        }


            // Any non-null type other than "1" hides llChakanyincang; a null type leaves it as the
            // sign checks set it.
            if (type != null && !type.equals("1")) {
                llChakanyincang.setVisibility(View.GONE);
            }


        // initView must run before getData so likeadapter exists when the detail response calls
        // notifyDataSetChanged.
        initView();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks for a share link for p_id; the SHAREFRIEND branch stores it in shareurl and only then
     * opens the share dialog. This cache mode falls back to a cached response when the network
     * request fails.
     */
    private void shareFriend() {
        String url = UrlUtils.SHARETASK + "?id=" + p_id;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        stringRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request(SHAREFRIEND, stringRequest, responseListener);
    }

    /**
     * Share results are ignored; these three callbacks exist because each share target in the
     * dialog registers this activity as its PlatformActionListener.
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
     * Sends the invite with type=2 for the order id and renwu_id. On success the INVITE branch
     * shows a success dialog and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP; on failure it
     * only toasts the server message.
     */
    void xuanZe() {
        String url = UrlUtils.JOB_INVITE + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") +
                "&id=" + id + "&renwu_id=" + renwu_id + "&type=2";
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(INVITE, stringRequest, responseListener);
    }

    /**
     * Agrees to the order; the TongYi branch toasts the message and finishes on success.
     */
    void TongYi() {
        String url = UrlUtils.agreework + "?order_id=" + id + "&user_id=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(TongYi, stringRequest, responseListener);
    }

    /**
     * Refuses the order, reached from llNotakeOrder, which onCreate makes visible in "tongyi"
     * mode; success finishes the screen.
     */
    void JuJue() {
        String url = UrlUtils.disagreework + "?order_id=" + id + "&user_id=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(JuJue, stringRequest, responseListener);
    }

    /**
     * Sends the job id with the current user id and the saved coordinates and region values read
     * from SPUtils; the response fills both the detail views and the recommendation list.
     */
    private void getData() {
        String url = UrlUtils.TASK_DETAIL_S + "?id=" + p_id + "&user_id=" + SPUtils.getData(Constance.USER_ID, "") +
                "&lat=" + SPUtils.getData(Constance.LAT, "") + "&lng=" + SPUtils.getData(Constance.LNG, "") +
                "&province=" + SPUtils.getData(Constance.PROVINCE, "") + "&city=" + SPUtils.getData(Constance.CITY, "") +
                "&area=" + SPUtils.getData(Constance.AREA, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(GET_DETAIL, stringRequest, responseListener);
    }

    private void initView() {
        tvTitle.setText("零活详情");
        ivRightImg.setImageResource(R.mipmap.talk);
        ivRightImg.setVisibility(View.VISIBLE);
        // The adapter wraps jobList directly, so later changes to that list only need
        // notifyDataSetChanged.
        likeadapter = new ThinkYouLikeAdapter(R.layout.item_youlike, jobList);
        recLike.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recLike.setAdapter(likeadapter);
    }

    @OnClick({R.id.ll_share_lay, R.id.ll_collection_lay, R.id.ll_notake_order, R.id.ll_take_order, R.id.ll_back, R.id.iv_right_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_share_lay:
                shareFriend();
                break;
            case R.id.ll_collection_lay:
                // Skipped until the detail has loaded, because the COLLECTION branch reads and
                // flips jobDetailBean's is_collection.
                if (jobDetailBean != null) {
                    collection();
                }
                break;
            case R.id.ll_notake_order:
                JuJue();
                break;
            case R.id.ll_take_order:
                // In "tongyi" mode the button agrees and in "xuanze" mode it sends the invite.
                // With no sign it takes the order. A sign such as "chakan" matches neither test,
                // so the click sends nothing.
                if (sign != null) {
                    if (sign.equals("tongyi")) {
                        TongYi();

                    }
                    if (sign.equals("xuanze")) {
                        xuanZe();
                    }
                } else {
                    takeOrder();
                }

                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_right_img:
                if (jobDetailBean != null) {
                    // Opens a chat with the poster, using the user_id from the loaded detail.
                    ChatUtil.go2Chat(context, jobDetailBean.data.detail.user_id);
                }
                break;
        }
    }

    /**
     * 收藏
     */
    private void collection() {
        // The same request serves both collect and uncollect; the icon is chosen after success
        // from the flag's current value, not from the response.
        String url = UrlUtils.JOB_COLLECTION + "?user_id=" + SPUtils.getData(Constance.USER_ID, "")
                + "&id=" + p_id + "&type=1";
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(COLLECTION, stringRequest, responseListener);
    }

    /**
     * 接单
     */
    private void takeOrder() {
        // Takes the order for p_id; the TAKE_ORDER branch toasts the message and finishes on
        // success.
        String url = UrlUtils.TAKE_ORDER + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") +
                "&id=" + p_id;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        LogUtils.e("任务详情 接单 = " + url);
        request(TAKE_ORDER, stringRequest, responseListener);
    }

    /**
     * Filled by the SHAREFRIEND branch just before the dialog opens; the share callbacks read it
     * when tapped.
     */
    String shareurl = "";
    share shareFriends;

    /*
    * 分享
    * */
    private void showSharePopWindow1() {
        // The two Wechat targets share shareurl as a web page and check isClientValid first,
        // toasting when that fails. The QZone and QQ targets put shareurl on the title link and
        // share without that check. The last two callbacks do nothing.
        FenxiangDialog1 fenxiangDialog = new FenxiangDialog1(this, new FenxiangDialog1.CallBack() {
            @Override
            public void weixinhaoyou() {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                sp.setText("迅时零工");
                sp.setUrl(shareurl);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                //判断是否成功获取客户端实例
                if (weixin.isClientValid()) {
                    weixin.setPlatformActionListener(JobDetailActivity.this);
                    weixin.share(sp);
                } else {
                    ToastUtil.show(JobDetailActivity.this, "未安装微信");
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
                //判断是否成功获取客户端实例
                if (weixin.isClientValid()) {
                    weixin.setPlatformActionListener(JobDetailActivity.this);
                    weixin.share(sp);
                } else {
                    ToastUtil.show(JobDetailActivity.this, "未安装微信");
                }
            }

            @Override
            public void qqkongjian() {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                sp.setTitleUrl(shareurl); // 标题的超链接
                sp.setText("迅时零工");
                Platform qq = ShareSDK.getPlatform(QZone.NAME);
                qq.setPlatformActionListener(JobDetailActivity.this);
                qq.share(sp);
            }

            @Override
            public void qqhaoyou() {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                sp.setTitleUrl(shareurl); // 标题的超链接
                sp.setText("迅时零工");
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(JobDetailActivity.this);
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

    /**
     * Times arrive in seconds and are multiplied by 1000L so the formatting gets milliseconds; the
     * long literal keeps the product in long. For example 1,500,000,000 s becomes
     * 1,500,000,000,000 ms, beyond int's 2,147,483,647.
     */
    private void setUi(JobDetailBean.BeanData.BeanDetail detail) {
        tvName.setText(detail.title);
        tvMoney.setText(detail.price + "元");
        tvAddress.setText(detail.place);
        tvDesc.setText(detail.desc);
        tvStartTime.setText(SystemUtils.formatTime(detail.begin_time * 1000L, "yyyy 年 MM 月 dd 日 HH 时"));
        tvEndTime.setText(SystemUtils.formatTime(detail.end_time * 1000L, "yyyy 年 MM 月 dd 日 HH 时"));
        // is_collection 1 shows the collected icon; any other value shows the uncollected one.
        if (detail.is_collection == 1) {
            ivCollection.setImageResource(R.mipmap.collection);
        } else {
            ivCollection.setImageResource(R.mipmap.shoucang);
        }
        // With no head_pic, a default avatar is picked by sex: 1 gives the boy image, any other
        // value the girl image. Otherwise Glide loads the URL with full disk caching.
        if (detail.head_pic == null || detail.head_pic.equals("")) { // 默认头像
            if (detail.sex == 1) {
                rvHead.setImageResource(R.drawable.h_boy);
            } else {
                rvHead.setImageResource(R.drawable.h_girl);
            }
        } else {
            Glide.with(context).load(detail.head_pic).fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(rvHead);
        }

        tvNeckname.setText(detail.nickname);

        // The same rule as the avatar: sex 1 shows the boy icon, anything else the girl icon.
        if (detail.sex == 1) {
            ivSex.setImageResource(R.mipmap.boy);
        } else {
            ivSex.setImageResource(R.mipmap.gril);
        }

        tvId.setText("ID:" + detail.user_id);
        tvDingdannum.setText(detail.out_trade_no);

        // Arrays.asList wraps the array in a fixed-size list. photos is kept so save can open the
        // viewer on the same list, and each call replaces the adapter and grid layout.
        photos = Arrays.asList(detail.work_photo);
        PhotoAdapter photoAdapter = new PhotoAdapter(R.layout.item_photo, photos, context);
        recPhoto.setLayoutManager(new GridLayoutManager(context, 3));
        recPhoto.setAdapter(photoAdapter);
    }

    /**
     * Opens ImageShow's pop window at the event's position over the current photos; events before
     * the detail loads are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void save(PohtoEvent pohtoEvent) {
        if (photos != null) {
            ImageShow.getInstance().initPopWindowShow(context, pohtoEvent.position, photos);
        }

    }

    /**
     * One listener instance serves every request of this screen, telling them apart by the what
     * code.
     */
    private class MyResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            // loding comes from BaseActivity and is shown only when it exists.
            if (loding != null) {
                loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("任务详情 = " + response.get());
            // Gson is created on the first response and reused for all later parsing.
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case GET_DETAIL:
                    // The detail is parsed only on success, so a failed response leaves
                    // jobDetailBean null and the guarded clicks stay inert.
                    if (SystemUtils.isSuccess(response.get())) {
                        jobDetailBean = gson.fromJson(response.get(), JobDetailBean.class);
                        setUi(jobDetailBean.data.detail);
                        jobList.clear();
                        jobList.addAll(jobDetailBean.data.list);
                        likeadapter.notifyDataSetChanged();
                    }
                    break;
                case TAKE_ORDER:
                    ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    if (SystemUtils.isSuccess(response.get())) {
                        finish();
                    }
                    break;
                case COLLECTION:
                    ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    if (SystemUtils.isSuccess(response.get())) {
                        // Flips the local flag: 0 becomes 1 with the collected icon, and any other
                        // value becomes 0 with the uncollected icon.
                        if (jobDetailBean.data.detail.is_collection == 0) {
                            jobDetailBean.data.detail.is_collection = 1;
                            ivCollection.setImageResource(R.mipmap.collection);
                        } else {
                            jobDetailBean.data.detail.is_collection = 0;
                            ivCollection.setImageResource(R.mipmap.shoucang);
                        }
                    }
                    break;
                case TongYi:
                    ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    if (SystemUtils.isSuccess(response.get())) {
                        finish();
                    }
                    break;
                case JuJue:
                    ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    if (SystemUtils.isSuccess(response.get())) {
                        finish();
                    }
                    break;
                case INVITE:
                    // Unlike the other branches, the message is toasted only on failure; success
                    // shows a dialog instead.
                    if (SystemUtils.isSuccess(response.get())) {
                        DialogUtil.dialogsuccess(JobDetailActivity.this);
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    }
                    break;
                case SHAREFRIEND:
                    if (SystemUtils.isSuccess(response.get())) {
                        // The share link is read from the parsed response's data before
                        // showSharePopWindow1 uses it.
                        shareFriends = gson.fromJson(response.get(), share.class);
                        shareurl = shareFriends.getData();
                        showSharePopWindow1();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Failures only reach the superclass; no branch toasts or resets state here.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            // Hides the loading dialog once the request ends, whether it succeeded or failed.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }


}
