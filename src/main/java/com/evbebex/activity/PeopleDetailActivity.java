/*
 * Shows one worker's profile. onCreate reads the worker id from the launching intent and sends the
 * detail request. Every reply, whether for the detail, the favourite toggle or the share link,
 * comes back through one shared listener that switches on the request code. The parsed detail is
 * kept in peopleDetailBean, and favouriting, hiring and chatting do nothing until that request has
 * succeeded. Sharing takes two steps: a request fetches the link, and only its success stores
 * shareurl and opens the platform picker. Photo-tap events arrive on the main thread and open an
 * image viewer.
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
import com.evbebex.bean.PeopleDetailBean;
import com.evbebex.bean.PohtoEvent;
import com.evbebex.bean.share;
import com.evbebex.dialog.FenxiangDialog1;
import com.evbebex.util.ChatUtil;
import com.evbebex.util.Constance;
import com.evbebex.util.DialogUtil;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.evbebex.view.GridSpacingItemDecoration;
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

// 工人详情
public class PeopleDetailActivity extends BaseActivity implements PlatformActionListener {

    /**
     * Request codes passed to request() come back as what in MyResponseListener. Each must be
     * distinct so the switch in onSucceed routes every reply to the right branch.
     */
    private static final int PEOPLE_DETAIL = 1;
    //收藏
    private static final int COLLECTION = 2;
    //邀请
    private static final int INVITE = 3;
    //分享
    private static final int SHAREFRIEND = 7;

    /**
     * Set to this activity in onCreate before any request is made. It serves as the Context for
     * intents, Glide and adapters, including inside the anonymous dialog callbacks.
     */
    Activity context;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.ll_share_lay)
    LinearLayout llShareLay;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.rv_head)
    RoundedImageView rvHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_chengxin)
    TextView tvChengxin;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.tv_self)
    TextView tvSelf;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.rec_skill)
    RecyclerView recSkill;
    @BindView(R.id.rec_time)
    RecyclerView recTime;
    @BindView(R.id.ll_collection_lay)
    LinearLayout llCollectionLay;
    @BindView(R.id.ll_take_order)
    LinearLayout llTakeOrder;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rec_photo)
    RecyclerView recPhoto;
    /**
     * Backing list for the skill adapter. It is cleared and refilled on each successful detail
     * reply, so a repeated load does not duplicate rows.
     */
    private List<PeopleDetailBean.BeanData.BeanSkill> skills = new ArrayList<>();
    /**
     * One listener instance serves every request from this screen. The request code decides which
     * branch handles a reply.
     */
    private MyResponseListener responseListener = new MyResponseListener();
    /**
     * Created on the first successful reply and reused for every later parse.
     */
    private Gson gson;
    /**
     * Worker record id from the intent extra, sent with the detail, favourite and share requests.
     * If the extra is absent it is null, and string concatenation puts the text null into those
     * URLs.
     */
    String id;
    /**
     * Stays null until the detail request succeeds. Click handlers check it before reading data,
     * and the favourite branch flips its is_collection flag in place.
     */
    PeopleDetailBean peopleDetailBean;
    /**
     * The worker's user id, copied from the detail in setUI and handed to the hire screen.
     */
    private String to_user;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.iv_collection)
    ImageView ivCollection;
    /**
     * A fixed-size list view over the parsed work_photo array, used by the photo grid.
     */
    List<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_detail);
        ButterKnife.bind(this);
        // Paired with the unregister call in onDestroy, so lookImage receives photo-tap events
        // only while this screen exists.
        EventBus.getDefault().register(this);
        context = this;
        // Must be read before getData, because getData builds the request URL from it.
        id = getIntent().getStringExtra("id");
        initView();
        getData();
    }

    /**
     * Parsed reply of the share-link request; its data value becomes shareurl.
     */
    share shareFriends;

    private void shareFriend() {                      //分享
        String url = UrlUtils.SHARESKILL + "?id=" + id;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // If the network request fails, NoHttp falls back to the cached reply for this URL when
        // one exists. That lets the share dialog still open with a link fetched earlier.
        stringRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request(SHAREFRIEND, stringRequest, responseListener);
    }

    // 第三方分享
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }

    private void getData() {
        // Sends the viewer's stored user id and saved latitude and longitude, each defaulting to
        // an empty string when unset. The reply's is_collection and distance fields are what setUI
        // later displays.
        String url = UrlUtils.PEOPLE_DETAIL_S + "?id=" + id + "&user_id=" + SPUtils.getData(Constance.USER_ID, "")
                + "&lat=" + SPUtils.getData(Constance.LAT, "") + "&lng=" + SPUtils.getData(Constance.LNG, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(PEOPLE_DETAIL, stringRequest, responseListener);
    }

    private void initView() {
        tvTitle.setText("零工详情");
        ivRightImg.setImageResource(R.mipmap.talk);
        // The right header image is the chat button handled in onViewClicked.
        ivRightImg.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.ll_back, R.id.ll_share_lay, R.id.ll_collection_lay, R.id.ll_take_order, R.id.iv_right_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_share_lay:
                shareFriend();
                break;
            case R.id.ll_collection_lay:
                // Guarded because the COLLECTION reply branch reads and writes
                // peopleDetailBean.data.
                if (peopleDetailBean != null) {
                    collection();
                }
                break;
            case R.id.ll_take_order:
                //雇佣
                if (peopleDetailBean != null) {
                    // Hands the hire screen the viewer's id, the worker's user id captured in
                    // setUI and the record id from the detail.
                    Intent intent1 = new Intent(context, ChoseWorkActivity.class);
                    intent1.putExtra("user_id", SPUtils.getData(Constance.USER_ID, "").toString());
                    intent1.putExtra("to_user", to_user);
                    intent1.putExtra("id", peopleDetailBean.data.id);
                    context.startActivity(intent1);
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_right_img:
                if (peopleDetailBean != null) {
                    ChatUtil.go2Chat(context, peopleDetailBean.data.user_id);
                }
                break;
        }
    }

    //收藏
    private void collection() {
        // Each tap sends the same request. On success the COLLECTION branch flips the local flag
        // and icon, so the shown state alternates with each successful reply rather than being
        // re-read from the server.
        String url = UrlUtils.JOB_COLLECTION + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&id=" + id + "&type=2";
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(COLLECTION, stringRequest, responseListener);
    }

    private void showSharePopWindow1() {
        // Every callback builds share parameters around shareurl. It must already hold the fetched
        // link, which holds because this method is only called from the share request's success
        // branch.
        FenxiangDialog1 fenxiangDialog = new FenxiangDialog1(this, new FenxiangDialog1.CallBack() {
            @Override
            public void weixinhaoyou() {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                sp.setText("迅时零工");//分享文本
                sp.setUrl(shareurl);
                //分享类型
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                //判断用户是否安装微信
                boolean install = weixin.isClientValid();
                // When the client is missing, nothing is shared and only a toast is shown.
                if (install) {
                    // 设置分享事件回调
                    weixin.setPlatformActionListener(PeopleDetailActivity.this);
                    // 执行分享
                    weixin.share(sp);
                } else {
                    ToastUtil.show(PeopleDetailActivity.this, "未安装微信");

                }
            }

            @Override
            public void pengyouquan() {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                sp.setText("迅时零工");//分享文本
                sp.setUrl(shareurl);
                //分享类型
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
                //判断用户是否安装微信
                boolean install = weixin.isClientValid();
                if (install) {
                    // 设置分享事件回调
                    weixin.setPlatformActionListener(PeopleDetailActivity.this);
                    // 执行分享
                    weixin.share(sp);
                } else {
                    ToastUtil.show(PeopleDetailActivity.this, "未安装微信");
                }
            }

            @Override
            public void qqhaoyou() {
                //分享QQ好友
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                // The QQ and QZone branches pass the link as the title URL with no explicit share
                // type. Unlike the WeChat branches, they make no installed-client check.
                sp.setTitleUrl(shareurl); // 标题的超链接
                sp.setText("迅时零工");
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(PeopleDetailActivity.this); // 设置分享事件回调
                // 执行分享
                qq.share(sp);
            }

            @Override
            public void qqkongjian() {
                // QQ  空间
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("分享");
                sp.setTitleUrl(shareurl); // 标题的超链接
                sp.setText("迅时零工");
                Platform qq = ShareSDK.getPlatform(QZone.NAME);
                qq.setPlatformActionListener(PeopleDetailActivity.this); // 设置分享事件回调
                // 执行分享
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

    private void setUI(PeopleDetailBean.BeanData data) {
        // An empty head_pic falls back to a default drawable chosen by sex: 1 picks the boy image
        // and any other value the girl one.
        if (data.head_pic.equals("")) {
            if (data.sex == 1) {
                rvHead.setImageResource(R.drawable.h_boy);
            } else {
                rvHead.setImageResource(R.drawable.h_girl);
            }
        } else {
            // DiskCacheStrategy.ALL keeps both the original and the transformed avatar in Glide's
            // disk cache.
            Glide.with(context).load(data.head_pic).fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(rvHead);
        }
        tvName.setText(data.nickname);
        if (data.sex == 1) {
            ivSex.setImageResource(R.mipmap.boy);
        } else {
            ivSex.setImageResource(R.mipmap.gril);
        }
        to_user = data.user_id;
        // Example: distance 3.2 shows as 3.2km, and user_no 1005 shows as ID:1005.
        tvDistance.setText(data.distance + "km");
        tvId.setText("ID:" + data.user_no);
        tvChengxin.setText("诚信值: " + data.faith + "%");
        // The integrity text is filled in but the view stays hidden.
        tvChengxin.setVisibility(View.GONE);
        tvSelf.setText(data.desc);
        tvTime.setText(data.begin_time + "--" + data.end_time);
        // A value of 1 means already favourited. This sets the starting icon that later COLLECTION
        // replies toggle.
        if (data.is_collection == 1) {
            ivCollection.setImageResource(R.mipmap.collection);
        } else {
            ivCollection.setImageResource(R.mipmap.shoucang);
        }
        //工人可服务的时间
        List<Integer> times = new ArrayList<>();
        // Each entry goes through Integer.valueOf for TimeAdapter. When the field is null, the
        // time grid gets no adapter at all.
        if (data.serviceable_time != null) {
            for (int i = 0; i < data.serviceable_time.length; i++) {
                times.add(Integer.valueOf(data.serviceable_time[i]));
            }

            TimeAdapter adapter = new TimeAdapter(R.layout.item_time_peopledetail, times);
            recTime.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
            recTime.addItemDecoration(new GridSpacingItemDecoration(4, 10, false));
            recTime.setAdapter(adapter);
        }

        //工作照片
        photos = Arrays.asList(data.work_photo);
        PhotoAdapter photoAdapter = new PhotoAdapter(R.layout.item_photo, photos,context);
        recPhoto.setLayoutManager(new GridLayoutManager(context, 3));
        recPhoto.setAdapter(photoAdapter);
    }

    /**
     * Shows the loading dialog around every request and routes each successful reply by its
     * request code.
     */
    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            if (loding != null) {
                loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("工人详情 = " + response.get());
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case PEOPLE_DETAIL:
                    // The raw body is checked with SystemUtils.isSuccess before parsing. A reply
                    // it rejects leaves both the screen and peopleDetailBean unchanged.
                    if (SystemUtils.isSuccess(response.get())) {
                        peopleDetailBean = gson.fromJson(response.get(), PeopleDetailBean.class);
                        setUI(peopleDetailBean.data);
                        // Cleared before refilling. When skill is null, the list stays empty and
                        // no new adapter is set.
                        skills.clear();
                        if (peopleDetailBean.data.skill != null) {
                            skills.addAll(peopleDetailBean.data.skill);
                            SkillAdapter adapter = new SkillAdapter(R.layout.item_skill, skills, context,peopleDetailBean.data.id);
                            recSkill.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                            recSkill.setAdapter(adapter);
                        }
                    }
                    break;
                case COLLECTION:
                    // The server's message is toasted whatever the outcome.
                    ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    if (SystemUtils.isSuccess(response.get())) {
                        // Flips the state locally instead of reloading the detail. 0 becomes 1
                        // with the collection icon, and 1 becomes 0 with the shoucang icon.
                        if (peopleDetailBean.data.is_collection == 0) {
                            peopleDetailBean.data.is_collection = 1;
                            ivCollection.setImageResource(R.mipmap.collection);
                        } else {
                            peopleDetailBean.data.is_collection = 0;
                            ivCollection.setImageResource(R.mipmap.shoucang);
                        }
                    }
                    break;
                case INVITE:
                    if (SystemUtils.isSuccess(response.get())) {
                        DialogUtil.dialogsuccess(PeopleDetailActivity.this);
                    } else {
                        ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    }
                    break;
                case SHAREFRIEND:
                    if (SystemUtils.isSuccess(response.get())) {
                        shareFriends = gson.fromJson(response.get(), share.class);
                        // The link must be stored before the dialog opens, because every dialog
                        // callback reads shareurl.
                        shareurl = shareFriends.getData();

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
            // Runs after every request ends, so the loading dialog is closed on success and
            // failure alike.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Stays empty until a share-link reply succeeds.
     */
    String shareurl = "";
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lookImage(PohtoEvent event) {
        Intent intent = new Intent(context, ImageLookActivity.class);
        intent.putExtra("image",peopleDetailBean.data.work_photo);
        intent.putExtra("position",event.position);
        startActivity(intent);
    }
}
