/*
 * Shows the profile passed in through the intent, lets the user edit nickname, sex, birthday,
 * area, education and emergency contact, and posts them to the server. Apart from the sex field,
 * the values live only in the bound views, and submit reads them back at save time. Picking a
 * photo previews it and uploads it as the avatar in a separate request. Both requests share one
 * listener, which tells them apart by the UP_HEAD or EDIT code. After a successful save, update
 * refreshes the user's profile in the instant messaging contact service and then closes the page.
 */
package com.evbebex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evbebex.R;
import com.evbebex.bean.UserInfoBean;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.makeramen.roundedimageview.RoundedImageView;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * - 个人信息页面
 */

public class UserinfoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.iv_boy)
    ImageView ivBoy;
    @BindView(R.id.iv_gril)
    ImageView ivGril;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_jin_name)
    EditText etJinName;
    @BindView(R.id.et_jin_phone)
    EditText etJinPhone;
    @BindView(R.id.rv_head)
    RoundedImageView rvHead;
    @BindView(R.id.tv_education)
    TextView tvEducation;
    @BindView(R.id.ll_head_lay)
    LinearLayout llHeadLay;
    @BindView(R.id.ll_shiming_lay)
    LinearLayout llShimingLay;
    @BindView(R.id.ll_year_lay)
    LinearLayout llYearLay;
    @BindView(R.id.ll_address_lay)
    LinearLayout llAddressLay;
    /**
     * Holds the education popup; onClick dismisses it, so showPopWindow must have run before any
     * option is tapped.
     */
    PopupWindow popWind;
    /**
     * The six option views of the education popup, reassigned each time it opens; the tapped one's
     * text is copied into tvEducation.
     */
    TextView tv1, tv2, tv3, tv4, tv5, tv6;
    /**
     * Must be initialised with the activity (done in onCreate) before showCityPicker is called.
     */
    CityPickerView mPicker = new CityPickerView();

    Activity context;
    /**
     * Starts from the intent's profile in initView, changes only through the two sex buttons, and
     * is sent as-is in submit.
     */
    private int sex = 1;//性别 1-男 2-女
    /**
     * Request codes passed to request() and switched on in MyResponseListener.onSucceed to tell
     * the avatar upload from the profile save.
     */
    private static final int UP_HEAD = 1;//上传头像
    private static final int EDIT = 2;//修改资料
    /**
     * One listener instance serves both requests, so its callbacks must branch on the what code.
     */
    private MyResponseListener responseListener = new MyResponseListener();
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // Binding must come before initView, because the annotated views are null until
        // ButterKnife fills them.
        ButterKnife.bind(this);
        mPicker.init(this);
        // Assigned before initView because Glide and the click listeners there use it.
        context = this;

        initView();
    }

    private void initView() {
        tvTitle.setText("个人信息");
        tvRightText.setText("保存");
        tvRightText.setVisibility(View.GONE);

        // Expects the caller to put a UserInfoBean under "userinfo" whose data and head_pic are
        // set; an empty head_pic falls back to a bundled picture chosen by sex.
        UserInfoBean userinfo = (UserInfoBean) getIntent().getSerializableExtra("userinfo");
        if (userinfo.data.head_pic.equals("")) {
            // Sex 1 gets the boy picture; any other value, not just 2, gets the girl picture.
            if (userinfo.data.sex == 1) {
                rvHead.setImageResource(R.drawable.h_boy);
            } else {
                rvHead.setImageResource(R.drawable.h_girl);
            }
        } else {
            Glide.with(context).load(userinfo.data.head_pic)
                    .fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(rvHead);
        }
        etName.setText(userinfo.data.nickname);
        // Copied so that saving without touching the sex buttons resends the current value.
        sex = userinfo.data.sex;
        // The checked and check images mark the selected button; as above, every value other than
        // 1 marks the girl button.
        if (userinfo.data.sex == 1) {
            ivBoy.setImageResource(R.mipmap.checked);
            ivGril.setImageResource(R.mipmap.check);
        } else {
            ivBoy.setImageResource(R.mipmap.check);
            ivGril.setImageResource(R.mipmap.checked);
        }

        tvAddress.setText(userinfo.data.area);
        //1-已认证用户资料 0-未认证用户资料 2-待审核
        if (userinfo.data.is_cert == 1) {
            tvStatus.setText("已认证");
            llShimingLay.setClickable(false);
        } else if (userinfo.data.is_cert == 0) {
            tvStatus.setText("去认证");
            llShimingLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, ShimingActivity.class));
                    // Closing this page after opening certification means returning from it does
                    // not land back on possibly stale profile data.
                    finish();
                }
            });
        } else if (userinfo.data.is_cert == 2) {
            tvStatus.setText("审核中");
            llShimingLay.setClickable(false);
        }
        tvYear.setText(userinfo.data.birthday);
        etEmail.setText(userinfo.data.email);
        tvEducation.setText(userinfo.data.education);
        etJinName.setText(userinfo.data.contact);
        etJinPhone.setText(userinfo.data.contact_mobile);
    }

    /**
     * Sex taps update both the field and the two images so they stay in step; save and the hidden
     * title-bar button validate the nickname before calling submit.
     */
    @OnClick({R.id.ll_back, R.id.ll_head_lay, R.id.ll_address_lay,
            R.id.iv_boy, R.id.iv_gril, R.id.ll_year_lay,
            R.id.tv_education, R.id.btn_save, R.id.tv_right_text})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_head_lay:
                requestPhoto();
                break;
            case R.id.iv_boy:
                sex = 1;
                ivBoy.setImageResource(R.mipmap.checked);
                ivGril.setImageResource(R.mipmap.check);
                break;
            case R.id.iv_gril:
                sex = 2;
                ivBoy.setImageResource(R.mipmap.check);
                ivGril.setImageResource(R.mipmap.checked);
                break;
            case R.id.ll_address_lay:
                // A default config and a fresh listener are set on every open, replacing the
                // previous listener.
                CityConfig cityConfig = new CityConfig.Builder().build();
                mPicker.setConfig(cityConfig);
                //监听
                mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
                    @Override
                    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                        // Stored as province, city and district names joined by two spaces, and
                        // sent in that form as "area".
                        tvAddress.setText(province.getName() + "  " + city.getName() + "  " + district.getName());
                    }
                });
                //显示
                mPicker.showCityPicker();
                break;
            case R.id.ll_year_lay:
                // Only the date is kept: a picked date is formatted with the pattern yyyy-MM-dd,
                // and submit sends that text as "birthday".
                TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tvYear.setText(SystemUtils.formatTime(date.getTime(), "yyyy-MM-dd"));
                    }
                })
                        .setTitleText("选择日期")
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "")
                        .build();
                pvTime.show();
                break;
            case R.id.tv_education:
                showPopWindow();
                break;
            case R.id.btn_save:
                // The save button rejects an empty nickname and one longer than 12 chars, so a
                // 13-character name shows the length toast and is not sent.
                if ("".equals(etName.getText().toString())) {
                    ToastUtil.showTextToast("请输入昵称");
                } else if (etName.getText().toString().length() > 12) {
                    ToastUtil.showTextToast("昵称不可以超过12个字符");
                } else {
                    submit();
                }
                break;
            case R.id.tv_right_text:
                // This path only checks for an empty nickname; the button is set to GONE in
                // initView.
                if ("".equals(etName.getText().toString())) {
                    ToastUtil.showTextToast("请输入昵称");
                } else {
                    submit();
                }
                break;
        }
    }

    /**
     * 修改个人资料
     */
    private void submit() {
        // Sends the user id stored in SPUtils (empty string if absent) plus every editable field
        // as currently displayed, so unchanged fields are resent too; the reply is handled under
        // EDIT.
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.DEIT_MYINFO, RequestMethod.POST);
        stringRequest.add("user_id", SPUtils.getData(com.evbebex.util.Constance.USER_ID, ""))
                .add("nickname", etName.getText().toString()).add("sex", sex)
                .add("area", tvAddress.getText().toString())
                .add("birthday", tvYear.getText().toString())
                .add("email", etEmail.getText().toString()).add("education", tvEducation.getText().toString())
                .add("contact", etJinName.getText().toString())
                .add("contact_mobile", etJinPhone.getText().toString());
        request(EDIT, stringRequest, responseListener);
    }

    private void showPopWindow() {
        // The layout is inflated and a new PopupWindow created on every open, replacing the
        // previous popWind reference.
        View popView = context.getLayoutInflater().inflate(R.layout.pop_edu, null);
        popWind = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWind.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        popWind.setOutsideTouchable(false);
        // Focusable lets the popup take touches and the back key while it is shown; outside
        // touches do not dismiss it.
        popWind.setFocusable(true);
        popWind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popWind.update();
        // Shown centred in the window that holds tvEducation.
        popWind.showAtLocation(tvEducation, Gravity.CENTER, 0, 0);
        tv1 = popView.findViewById(R.id.tv_1);
        tv2 = popView.findViewById(R.id.tv_2);
        tv3 = popView.findViewById(R.id.tv_3);
        tv4 = popView.findViewById(R.id.tv_4);
        tv5 = popView.findViewById(R.id.tv_5);
        tv6 = popView.findViewById(R.id.tv_6);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv5.setOnClickListener(this);
        tv6.setOnClickListener(this);
    }

    /**
     * 上传照片
     */
    private void requestPhoto() {
        // The album only opens after CAMERA is granted, since it offers the camera as a source;
        // denial just shows a toast.
        AndPermission.with(context)
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Album.image(context) // 选择图片。
                                .singleChoice()
                                .camera(true)
                                .columnCount(3) // 指定列数。
                                .onResult(new com.yanzhenjie.album.Action<ArrayList<AlbumFile>>() {
                                    @Override
                                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                        // With singleChoice the result holds the one picked image
                                        // at index 0.
                                        String path = result.get(0).getPath(); // 原图的路径。
                                        final FileBinary fileBinary = new FileBinary(new File(path));
                                        // The local file is previewed immediately, before the
                                        // server has answered the upload.
                                        Glide.with(context).load(path)
                                                .fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(rvHead);
                                        // The upload always follows the preview; the server reply
                                        // is only shown as a toast.
                                        changeHead(fileBinary);
                                    }
                                })
                                .start();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ToastUtil.showTextToast("禁止后将无法正常上传图片，请在设置中手动开启");
                    }
                })
                .start();
    }

    /**
     * 上传头像
     */
    private void changeHead(FileBinary fileBinary) {
        // Posts the image as the "head_pic" file part together with the stored user id, tagged
        // UP_HEAD.
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.CHANGE_HEAD, RequestMethod.POST);
        stringRequest.add("user_id", SPUtils.getData(Constance.USER_ID, "")).add("head_pic", fileBinary);
        request(UP_HEAD, stringRequest, responseListener);
    }

    @Override
    public void onClick(View v) {
        // Copies the tapped option's text into the education field; the popup is closed after any
        // click routed here.
        switch (v.getId()) {
            case R.id.tv_1:
                tvEducation.setText(tv1.getText().toString());
                break;
            case R.id.tv_2:
                tvEducation.setText(tv2.getText().toString());
                break;
            case R.id.tv_3:
                tvEducation.setText(tv3.getText().toString());
                break;
            case R.id.tv_4:
                tvEducation.setText(tv4.getText().toString());
                break;
            case R.id.tv_5:
                tvEducation.setText(tv5.getText().toString());
                break;
            case R.id.tv_6:
                tvEducation.setText(tv6.getText().toString());
                break;
        }
        popWind.dismiss();
    }

    /**
     * 响应监听类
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
            // Logs the raw response body for both request types.
            LogUtils.e("个人资料 = " + response.get());
            switch (what) {
                case UP_HEAD:
                    try {
                        // getString throws when "msg" is absent, so a body without it, like an
                        // unparsable one, ends in the upload-failed toast.
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showTextToast("头像上传失败");
                    }
                    break;
                case EDIT:
                    try {
                        // optString falls back only when "msg" is absent: for {"code":...} with no
                        // msg, the toast reads 保存成功 or 保存失败 according to SystemUtils.isSuccess.
                        ToastUtil.showTextToast(new JSONObject(response.get()).optString("msg", SystemUtils.isSuccess(response.get()) ? "保存成功" : "保存失败"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showTextToast("保存失败");
                    }
                    // Only a successful save triggers update, which ends by closing the page;
                    // otherwise the page stays open so the user can retry.
                    if (SystemUtils.isSuccess(response.get())) {
                        update();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Defers to the base listener's handling of failed requests.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }

    /**
     * Static map from user id to messaging contact, shared by all instances of this page; update
     * writes a placeholder entry, then replaces or removes it.
     */
    private static Map<String, IYWContact> mUserInfo = new HashMap<String, IYWContact>();

    /**
     * Minimal contact record handed to the messaging kit, holding nickname, avatar path, user id
     * and app key.
     */
    private static class UserInfo implements IYWContact {

        private String mUserNick;
        private String mAvatarPath;
        private String mUserId;
        private String mAppKey;
        private int mLocalResId;

        public UserInfo(String nickName, String avatarPath, String userId, String appKey) {
            mUserNick = nickName;
            mAvatarPath = avatarPath;
            mUserId = userId;
            mAppKey = appKey;
        }

        @Override
        public String getAppKey() {
            return mAppKey;
        }

        @Override
        public String getAvatarPath() {
            // A nonzero mLocalResId is returned as its decimal string in place of the avatar path,
            // e.g. 0 returns mAvatarPath.
            return (mLocalResId != 0) ? (mLocalResId + "") : mAvatarPath;
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public String toString() {
            return "UserInfo{" +
                    "mUserNick='" + mUserNick + '\'' +
                    ", mAvatarPath='" + mAvatarPath + '\'' +
                    ", mUserId='" + mUserId + '\'' +
                    ", mAppKey='" + mAppKey + '\'' +
                    ", mLocalResId=" + mLocalResId +
                    '}';
        }
    }

    /**
     * 刷新即时通讯中的本人资料，完成后关闭页面
     */
    private void update() {
        // Builds the kit for the stored user id, asks the contact service for that user's profile,
        // caches it and notifies listeners, then closes the page on both success and error.
        String userId = SPUtils.getData(Constance.USER_ID, "");
        YWIMKit mIMKit = YWAPI.getIMKitInstance(userId, Constance.TALK_APPID);
        final IYWContactService contactManager = mIMKit.getContactService();
        // Placeholder using the user id as its nickname and no avatar, kept until the fetch
        // answers.
        mUserInfo.put(userId, new UserInfo(userId, null, userId, Constance.TALK_APPID));
        List<String> uids = new ArrayList<String>();
        uids.add(userId);
        contactManager.fetchUserProfile(uids, Constance.TALK_APPID, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result != null && result.length > 0) {
                    // Treats the first result as a list of profiles and uses only its first entry;
                    // an empty result skips the cache update but still closes the page.
                    List<YWProfileInfo> infos = (List<YWProfileInfo>) result[0];
                    if (infos.size() > 0) {
                        YWProfileInfo profileInfo = infos.get(0);
                        IYWContact contact = new UserInfo(profileInfo.nick, profileInfo.icon, userId, Constance.TALK_APPID);
                        mUserInfo.remove(userId);
                        // The placeholder is keyed by the stored id, while the new entry is keyed
                        // by the id the server returned.
                        mUserInfo.put(profileInfo.userId, contact);
                        // Tells the contact service this profile changed so its listeners can pick
                        // up the new nickname and avatar.
                        contactManager.notifyContactProfileUpdate(contact.getUserId(), Constance.TALK_APPID);
                    }
                }
                finish();
            }

            @Override
            public void onError(int code, String info) {
                // On error the placeholder is dropped, so the map holds no entry for this user.
                mUserInfo.remove(userId);
                finish();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }
}
