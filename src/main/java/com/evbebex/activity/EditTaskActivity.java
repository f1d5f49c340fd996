/*
 * Loads an existing task from the server into an editable form, lets the user change its text,
 * times, pay unit, place and photos, and submits the edit. onCreate reads the task id from the
 * intent and sends a GET_DETAIL request. One shared listener handles every response by its request
 * code and fills the form, the start and end seconds and the coordinates. On submit the form is
 * checked field by field. Picked photos are uploaded first and the upload response then calls
 * release(); without picked photos release() runs directly.
 */
package com.evbebex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.evbebex.R;
import com.evbebex.adapter.PhotoAdapter;
import com.evbebex.adapter.PhotoEditAdapter;
import com.evbebex.address.SearchLocationActivity;
import com.evbebex.bean.JobDetailBean;
import com.evbebex.bean.PayEvent;
import com.evbebex.bean.PayMoneyBean;
import com.evbebex.bean.PohtoEvent;
import com.evbebex.bean.ReleaseBean;
import com.evbebex.util.Constance;
import com.evbebex.util.ImageShow;
import com.evbebex.util.LogUtils;
import com.evbebex.util.PayUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.nohttp.Binary;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * request() and the loding dialog come from BaseActivity. Every network call here goes through
 * request() with one of the codes below and the shared responseListener.
 */
public class EditTaskActivity extends BaseActivity {

    /**
     * Request codes are passed as what to request() and matched in MyResponseListener.onSucceed to
     * tell the responses apart.
     */
    private static final int GET_TOP_MONEY = 1;
    private static final int RELEASE_TASK = 2;
    private static final int PAY = 3;
    private static final int UP_PIC = 4;
    private static final int GET_DETAIL = 5;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.et_title_e)
    EditText etTitleE;
    @BindView(R.id.et_desc_e)
    EditText etDescE;
    @BindView(R.id.ll_choose_photo_lay_e)
    LinearLayout llChoosePhotoLayE;
    @BindView(R.id.rec_photo_e)
    RecyclerView recPhotoE;
    @BindView(R.id.iv_hour_e)
    ImageView ivHourE;
    @BindView(R.id.iv_day_e)
    ImageView ivDayE;
    @BindView(R.id.iv_jian_e)
    ImageView ivJianE;
    @BindView(R.id.tv_start_time_e)
    TextView tvStartTimeE;
    @BindView(R.id.tv_end_time_e)
    TextView tvEndTimeE;
    @BindView(R.id.et_address_e)
    TextView etAddressE;
    @BindView(R.id.et_money_e)
    EditText etMoneyE;
    @BindView(R.id.btn_release_e)
    Button btnReleaseE;
    @BindView(R.id.cb_From)
    CheckBox cbFrom;
    @BindView(R.id.tv_top_money_e)
    TextView tvTopMoneyE;
    @BindView(R.id.ll_top_lay_e)
    LinearLayout llTopLayE;
    /**
     * Pay unit sent with the edit. Only the three unit icons in onViewClicked set it, and each tap
     * replaces the previous choice.
     */
    String unit = "";
    /**
     * address comes only from SearchLocationActivity's result. lat and lng are first taken from
     * the loaded detail and then replaced by a new location pick, and release() sends whichever
     * was set last.
     */
    String address;
    String lat;
    String lng;
    Activity context;
    String add_id;
    /**
     * Raw data string from the photo upload response. It stays null until an upload succeeds, and
     * release() adds it as work_photo only when it is non-null.
     */
    String data;
    /**
     * Read by the PAY branch to choose between Alipay and WeChat; while it is null neither payment
     * call runs.
     */
    ReleaseBean payBean;
    @BindView(R.id.et_num_e)
    EditText etNumE;
    private Gson gson;
    /**
     * Start and end in seconds since the epoch. They are filled by the time pickers or by the
     * GET_DETAIL response and sent as begin_time and end_time.
     */
    private long endTime;
    private long starTime;
    /**
     * 1 while the top checkbox is ticked, 0 otherwise.
     */
    private int isTop = 0;
    PhotoEditAdapter photoEditAdapter;
    /**
     * Local file paths of photos picked on this screen. The list backs PhotoEditAdapter, caps
     * further picks at three in total and is what upPic() uploads.
     */
    private List<String> imgList = new ArrayList<>();
    String topMoney = "";
    /**
     * Loaded task photos used by the preview popup. setUi() sets the list and requestPhoto()
     * clears it once the user picks new photos.
     */
    List<String> photos;
    /**
     * Id of the task being edited, read from the intent extra p_id. It is used in the detail query
     * and sent as id on release.
     */
    String p_id;
    private List<JobDetailBean.BeanData.BeanList> jobList = new ArrayList<>();
    String pay;
    JobDetailBean jobDetailBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so that save() and payResult() receive
        // photo-preview and payment events on the main thread.
        EventBus.getDefault().register(this);
        context = this;
        p_id = getIntent().getStringExtra("p_id");
        initView();
        // The detail arrives later through GET_DETAIL, which fills the form that initView() has
        // just set up.
        getData();
    }

    private void getData() {
        // GET query built from the task id plus the user id and location saved in SPUtils, with
        // each value appended as it is.
        String url = UrlUtils.TASK_DETAIL_S + "?id=" + p_id + "&user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&lat=" + SPUtils.getData(Constance.LAT, "") + "&lng=" + SPUtils.getData(Constance.LNG, "") + "&province=" + SPUtils.getData(Constance.PROVINCE, "") + "&city=" + SPUtils.getData(Constance.CITY, "") + "&area=" + SPUtils.getData(Constance.AREA, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(GET_DETAIL, stringRequest, responseListener);
    }


    private void getUpMoney() {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.TOP_MONEY);
        request(GET_TOP_MONEY, stringRequest, responseListener);
    }

    private void initView() {
        tvTitle.setText("发布任务");

        // Built on imgList, which is still empty here. The list shows this adapter only until
        // setUi() swaps in the loaded photos.
        photoEditAdapter = new PhotoEditAdapter(R.layout.item_photo, imgList, context);
        recPhotoE.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recPhotoE.setAdapter(photoEditAdapter);

        cbFrom.setOnCheckedChangeListener(new CompoundButton.

                OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Ticking shows the top fee row and sets isTop to 1; unticking hides the row and
                // resets isTop to 0.
                if (isChecked) {
                    llTopLayE.setVisibility(View.VISIBLE);
                    isTop = 1;

                } else {

                    llTopLayE.setVisibility(View.GONE);
                    isTop = 0;

                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The location pick (request code 0) is the only startActivityForResult call here, so any
        // RESULT_OK is treated as its result. Other result codes leave the form unchanged. The
        // returned lat and lng overwrite the loaded ones, so release() sends the new place.
        switch (resultCode) {
            case RESULT_OK:
                Bundle b = data.getExtras();
                address = b.getString("address");
                lat = b.getString("lat");
                lng = b.getString("lng");
                Log.e("tagsheng1", address);
                etAddressE.setText(address);
                break;
            default:
                break;
        }
    }


    @OnClick({R.id.tv_start_time_e, R.id.tv_end_time_e, R.id.ll_choose_photo_lay_e, R.id.et_address_e, R.id.iv_day_e, R.id.iv_hour_e, R.id.iv_jian_e, R.id.btn_release_e, R.id.ll_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_start_time_e:
                // Both pickers offer only year, month, day and hour, in a range from the current
                // time to a hundred years ahead.
                Calendar scalendar1 = Calendar.getInstance();//获取当前日期
                Calendar ecalendar1 = Calendar.getInstance();//获取当前日期
                ecalendar1.add(Calendar.YEAR, 100);           //设置为100年之后

                TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Stored in seconds, and only when accepted, so starTime always matches
                        // the label.
                        // If the year, month and day of the month match the current time, only
                        // the hours are compared. Otherwise the full timestamps are compared.
                        if (date.getYear() == scalendar1.getTime().getYear() && date.getMonth() == scalendar1.getTime().getMonth() && date.getDate() == scalendar1.getTime().getDate()) {

                            // Comparing hours lets the current hour itself be chosen. At 14:35,
                            // picking today at 14:00 passes because 14 is not below 14, whereas
                            // its timestamp (14:00) would fail the full comparison used for other
                            // days.
                            if (date.getHours() < scalendar1.getTime().getHours()) {
                                ToastUtil.showTextToast("选择时间已过时，请重新选择");
                            } else {
                                starTime = date.getTime() / 1000;
                                tvStartTimeE.setText("开始:  " + SystemUtils.formatTime(date.getTime(), "yyyy 年 MM 月 dd 日 HH时"));
                            }

                        } else {
                            if (date.getTime() < scalendar1.getTime().getTime()) {
                                ToastUtil.showTextToast("选择时间已过时，请重新选择");
                            } else {
                                starTime = date.getTime() / 1000;
                                tvStartTimeE.setText("开始:  " + SystemUtils.formatTime(date.getTime(), "yyyy 年 MM 月 dd 日 HH时"));
                            }

                        }
                    }
                }).setTitleText("选择日期").setType(new boolean[]{true, true, true, true, false, false}).setLabel("年", "月", "日", "时", "", "").setRangDate(scalendar1, ecalendar1)
                        .build();
                pvTime.show();
                break;
            case R.id.tv_end_time_e:

                Calendar scalendar = Calendar.getInstance();//获取当前日期
                Calendar ecalendar = Calendar.getInstance();//获取当前日期
                ecalendar.add(Calendar.YEAR, 100);           //设置为100年之后

                TimePickerView pvTime1 = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {

                        // Kept in seconds so it can be compared with starTime, and stored only when
                        // accepted. starTime is 0 until a start is picked or the detail has loaded.
                        if (starTime > date.getTime() / 1000) {
                            ToastUtil.showTextToast("结束时间早于等于开始时间，请重新选择！");
                        } else {
                            endTime = date.getTime() / 1000;
                            tvEndTimeE.setText("结束:  " + SystemUtils.formatTime(date.getTime(), "yyyy 年 MM 月 dd 日 HH时"));
                        }

                    }
                }).setTitleText("选择日期").setType(new boolean[]{true, true, true, true, false, false}).setLabel("年", "月", "日", "时", "", "").setRangDate(scalendar, ecalendar)
                        .build();
                pvTime1.show();
                break;
            case R.id.ll_choose_photo_lay_e:
                requestPhoto();
                break;
            case R.id.iv_day_e:
                // The three icons act as one choice: the tapped icon shows as checked, the other
                // two as unchecked, and unit takes that option's label.
                ivDayE.setImageResource(R.mipmap.checked);
                ivHourE.setImageResource(R.mipmap.check);
                ivJianE.setImageResource(R.mipmap.check);
                unit = "元/天";
                break;
            case R.id.iv_hour_e:
                ivDayE.setImageResource(R.mipmap.check);
                ivHourE.setImageResource(R.mipmap.checked);
                ivJianE.setImageResource(R.mipmap.check);
                unit = "元/小时";
                break;
            case R.id.iv_jian_e:
                ivDayE.setImageResource(R.mipmap.check);
                ivHourE.setImageResource(R.mipmap.check);
                ivJianE.setImageResource(R.mipmap.checked);
                unit = "元/件";

                break;
            case R.id.et_address_e:
                // The picked place comes back through onActivityResult.
                Intent intent = new Intent(context, SearchLocationActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_release_e:
                // The checks run in this order and stop at the first empty field with a toast. The
                // time checks read the labels, which setUi() fills once the detail loads. After
                // loading they therefore pass, and the loaded seconds are sent unless a picker has
                // replaced them.
                if ("".equals(etTitleE.getText().toString())) {
                    ToastUtil.showTextToast("请填写任务标题");
                    break;
                }
                if ("".equals(etDescE.getText().toString())) {
                    ToastUtil.showTextToast("请填写任务要求");
                    break;
                }
                if ("".equals(tvStartTimeE.getText().toString())) {
                    ToastUtil.showTextToast("请填写开始时间");
                    break;
                }
                if ("".equals(tvEndTimeE.getText().toString())) {
                    ToastUtil.showTextToast("请填写结束时间");
                    break;
                }
                // Only a start after the end is refused here; equal seconds go through.
                if (starTime > endTime) {
                    ToastUtil.showTextToast("结束时间早于等于开始时间，请重新选择！");
                    break;
                }

                if ("".equals(etAddressE.getText().toString())) {
                    ToastUtil.showTextToast("请填写执行地点");
                    break;
                }

                if ("".equals(etMoneyE.getText().toString())) {
                    ToastUtil.showTextToast("请填写悬赏金额");
                    break;
                }

                // With photos picked, the UP_PIC response sends the release with their uploads.
                if (imgList.size() > 0) {
                    upPic(imgList);
                } else {
                    release();
                }

                break;
        }
    }

    /**
     * The parameter shadows the field data. The upload result reaches that field only later, in
     * the UP_PIC response.
     */
    private void upPic(List<String> data) {
        // Each local path becomes one FileBinary, and all of them go under the single images[]
        // field of a POST. onViewClicked calls this only when imgList is non-empty.
        List<Binary> binaries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            binaries.add(new FileBinary(new File(data.get(i))));
        }

        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.UP_PICS, RequestMethod.POST);
        stringRequest.add("images[]", binaries);
        request(UP_PIC, stringRequest, responseListener);
    }


    private void release() {
        // Sends every form field together with the task id. starTime and endTime go as seconds;
        // lat and lng go as last set by the detail or the location pick.
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.Edit_TASK);
        stringRequest.add("title", etTitleE.getText().toString())
                .add("user_id", SPUtils.getData(Constance.USER_ID, ""))
                .add("id", p_id)
                .add("lat", lat)
                .add("lng", lng)
                .add("desc", etDescE.getText().toString())
                .add("begin_time", starTime)
                .add("end_time", endTime)
                .add("place", etAddressE.getText().toString())
                .add("price", etMoneyE.getText().toString())
                .add("unit", unit)
                .add("num", etNumE.getText().toString());
        // data is set only after a successful upload, so when no new photos were picked,
        // work_photo is left out of the request.
        if (data != null) {
            stringRequest.add("work_photo", data);
        }
        request(RELEASE_TASK, stringRequest, responseListener);
    }


    private void requestPhoto() {
        // CAMERA is requested because the album offers a camera entry. If it is denied, only a
        // toast is shown and no album opens.
        AndPermission.with(context)
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {

                        Album.image(context)
                                .multipleChoice()
                                .camera(true)
                                .selectCount(3 - imgList.size())
                                .onResult(new com.yanzhenjie.album.Action<ArrayList<AlbumFile>>() {
                                    @Override
                                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                        for (int i = 0; i < result.size(); i++) {
                                            imgList.add(result.get(i).getPath());
                                        }
                                        // The picked photos replace the loaded ones on release,
                                        // so the list shows them from here on.
                                        recPhotoE.setAdapter(photoEditAdapter);
                                        photos = null;
                                    }
                                })
                                .start();
                    }
                })

                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ToastUtil.showTextToast("关闭相机权限后将无法正常上传照片，请在设置中手动开启");
                    }
                })

                .start();

    }


    /**
     * Opens the preview at the tapped position. Events that arrive before the detail has loaded,
     * or once picked photos are shown (their adapter opens its own preview), are ignored while
     * photos is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void save(PohtoEvent event) {
        if (photos != null) {
            ImageShow.getInstance().initPopWindowShow(context, event.position, photos);
        }
    }


    /**
     * Fills the form from the loaded detail. begin_time and end_time are in seconds, hence the
     * multiplication by 1000L; for example, 3600 becomes 3,600,000 ms before formatting. These
     * labels use a different prefix and pattern from the picker labels.
     */
    private void setUi(JobDetailBean.BeanData.BeanDetail detail) {
        etTitleE.setText(detail.title);
        etMoneyE.setText(detail.price);
        etAddressE.setText(detail.place);
        etDescE.setText(detail.desc);
        tvStartTimeE.setText("起: " + SystemUtils.formatTime(detail.begin_time * 1000L, "yyyy 年 MM 月 dd 日 HH 时"));
        tvEndTimeE.setText("止: " + SystemUtils.formatTime(detail.end_time * 1000L, "yyyy 年 MM 月 dd 日 HH 时"));
        // Arrays.asList wraps work_photo as a fixed-size list that PhotoAdapter and the preview
        // popup share.
        photos = Arrays.asList(detail.work_photo);
        // This replaces the PhotoEditAdapter set in initView(). The list shows the loaded photos
        // until the user picks new ones.
        PhotoAdapter photoAdapter = new PhotoAdapter(R.layout.item_photo, photos, context);
        recPhotoE.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recPhotoE.setAdapter(photoAdapter);


    }


    /**
     * Posts the order fields. The PAY response then uses payBean to pick the payment app.
     */
    private void pay(ReleaseBean.BeanData data) {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.PAY, RequestMethod.POST);
        stringRequest.add("pay_code", data.pay_code)
                .add("out_trade_no", data.out_trade_no)
                .add("total_amount", data.total_amount);
        request(PAY, stringRequest, responseListener);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }


    /**
     * One listener serves every request. what carries the request code so that onSucceed can
     * branch; the loading dialog is shown in onStart and hidden in onFinish.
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
            LogUtils.e("发布任务 = " + response.get());
            // Gson is created on the first response and then reused for the rest.
            if (gson == null) {
                gson = new Gson();
            }

            switch (what) {
                case GET_TOP_MONEY:
                    try {

                        // Reads data.fee. A missing key or bad JSON only prints a stack trace and
                        // leaves topMoney and its label unchanged.
                        topMoney = new JSONObject(response.get()).getJSONObject("data").getString("fee");
                        tvTopMoneyE.setText(topMoney + "元");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case RELEASE_TASK:
                    // On success the screen closes; on failure it stays open so the user can try
                    // again.
                    if (SystemUtils.isSuccess(response.get())) {
                        ToastUtil.showTextToast("修改成功！");
                        finish();
                    } else {
                        ToastUtil.showTextToast("修改失败！");
                    }
                    break;
                case PAY:
                    if (SystemUtils.isSuccess(response.get())) {
                        // The pay_code of payBean, not of this response, chooses the app. If
                        // payBean is null, neither branch runs and nothing opens.
                        PayMoneyBean payMoneyBean = gson.fromJson(response.get(), PayMoneyBean.class);
                        LogUtils.e("pay_code = " + (payBean != null ? payBean.data.pay_code : null));
                        if (payBean != null && "alipay".equals(payBean.data.pay_code)) {
                            PayUtils.go2Alipay(context, payMoneyBean.data.alipay);
                        } else if (payBean != null && "weixin".equals(payBean.data.pay_code)) {
                            PayUtils.wechatPay(context, payMoneyBean.data);
                        }
                    }
                    break;
                case UP_PIC:
                    try {
                        // Keeps the raw "data" string from the upload response in the field
                        // `data`, which release() sends as work_photo.
                        data = new JSONObject(response.get()).getString("data");
                        // Chaining the call here means the edit is sent only after the upload has
                        // answered. If parsing fails, release() is not called and only a stack
                        // trace is printed.
                        release();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_DETAIL:
                    // A non-success response leaves the form empty and the stored times at their
                    // defaults.
                    if (SystemUtils.isSuccess(response.get())) {
                        jobDetailBean = gson.fromJson(response.get(), JobDetailBean.class);
                        setUi(jobDetailBean.data.detail);
                        // Copied after setUi() so that later picks or location results can
                        // overwrite them. begin_time and end_time are kept in seconds, the same
                        // unit the pickers store.
                        lat = jobDetailBean.data.detail.lat;
                        lng = jobDetailBean.data.detail.lng;
                        starTime = jobDetailBean.data.detail.begin_time;
                        endTime = jobDetailBean.data.detail.end_time;


                    }

                    break;
            }
        }


        @Override
        public void onFailed(int what, Response<String> response) {
            // Failures add nothing beyond the base behaviour, and onFinish still dismisses the
            // dialog.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            // Called when a request ends, so the dialog shown in onStart is closed after both
            // success and failure.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }

    /**
     * Created by a field initializer, so the listener exists before onCreate sends the first
     * request.
     */
    private MyResponseListener responseListener = new

            MyResponseListener();


}
