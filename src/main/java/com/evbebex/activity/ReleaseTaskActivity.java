/*
 * Collects a task's title, description, start and end hours, place, reward, unit, count and up to
 * six photos, then posts the task to the server, either as a plain task or as a pinned task that
 * must be paid for. On creation it clears the stored "add_id", registers for EventBus events and
 * requests the pinning fee. Pressing release checks the fields in order, then either uploads the
 * photos first and releases from the upload response, or releases at once. All four requests share
 * one listener that switches on the request code. A successful pinned release leads to pay(),
 * whose response opens Alipay or WeChat, and any PayEvent closes the screen.
 */
package com.evbebex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.evbebex.adapter.PhotoEditAdapter;
import com.evbebex.address.LocationBean;
import com.evbebex.address.SearchLocationActivity;
import com.evbebex.bean.PayEvent;
import com.evbebex.bean.PayMoneyBean;
import com.evbebex.bean.ReleaseBean;
import com.evbebex.dialog.ChoosePayDialog;
import com.evbebex.util.Constance;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布任务
 */
public class ReleaseTaskActivity extends BaseActivity {

    //发布任务
    private static final int RELEASE_TASK = 2;

    //上传图片
    private static final int UP_PIC = 4;

    //获取置顶费用
    private static final int GET_TOP_MONEY = 1;

    //支付
    private static final int PAY = 3;

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.et_desc)
    EditText etDesc;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.et_address)
    TextView etAddress;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.iv_jian)
    ImageView ivJian;
    @BindView(R.id.iv_hour)
    ImageView ivHour;
    @BindView(R.id.iv_day)
    ImageView ivDay;
    @BindView(R.id.rec_photo)
    RecyclerView recPhoto;
    @BindView(R.id.ll_choose_photo_lay)
    LinearLayout llChoosePhotoLay;
    @BindView(R.id.btn_release)
    Button btnRelease;
    @BindView(R.id.cb_From)
    CheckBox cbFrom;
    @BindView(R.id.tv_top_money)
    TextView tvTopMoney;
    @BindView(R.id.ll_top_lay)
    LinearLayout llTopLay;
    @BindView(R.id.et_num)
    EditText etNum;

    Activity context;
    /**
     * Seconds since the epoch, not milliseconds. Each stays 0 until its picker accepts a time, and
     * release compares them and sends both as they are.
     */
    private long starTime, endTime;
    /**
     * Empty until one of the three unit icons is tapped; sent as "unit" with the release.
     */
    String unit = "";
    /**
     * Decides three things: whether release first asks for a payment type, what settop_money is
     * sent, and whether a successful release response leads to payment or straight to closing.
     */
    private int isTop = 0; //是否置顶，0不置顶，1=置顶
    PhotoEditAdapter photoEditAdapter;
    /**
     * Paths of the chosen photos, passed to the adapter at construction. requestPhoto appends to
     * it and also uses its size to cap how many more can be picked.
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * Fee text from the GET_TOP_MONEY response. It stays empty if that request has not returned or
     * its JSON could not be read.
     */
    String topMoney = "";
    private Gson gson;
    /**
     * Payment type read back in the PAY response; "money" means balance payment, which needs no
     * third-party step.
     */
    String paytypes;
    /**
     * Parsed release response of a pinned task. Its data feeds pay(), and its pay_code chooses
     * between Alipay and WeChat.
     */
    ReleaseBean payBean;
    /**
     * Filled from the location search result. lat and lng hold the numbers as strings and stay
     * null until a place is chosen.
     */
    String address, lat, lng;
    /**
     * Stays null when no upload has happened, so release leaves out work_photo.
     */
    String data; //上传图片后返回的数据
    String pay; //支付方式

    String add_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_task);
        ButterKnife.bind(this);
        // Needed for payResult to receive PayEvent; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        context = this;
        // Starts each screen with no stored task id. release sends this value as "id", and the
        // first pinned release stores the server's id here.
        SPUtils.saveData("add_id", "");
        initView();
        // Requested at once so the fee text is ready before the user ticks the pinning box.
        getUpMoney();
    }

    //获取置顶费用
    private void getUpMoney() {
        // Created without a method argument, unlike the POST requests below; its response is
        // handled under GET_TOP_MONEY.
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.TOP_MONEY);
        // request comes from BaseActivity; the code passed here is the what value the listener
        // switches on.
        request(GET_TOP_MONEY, stringRequest, responseListener);
    }

    private void initView() {
        tvTitle.setText("发布任务");
        photoEditAdapter = new PhotoEditAdapter(R.layout.item_photo, imgList, context);
        // Photos are shown in a single horizontal row.
        recPhoto.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recPhoto.setAdapter(photoEditAdapter);

        // Ticking the box shows the fee row and marks the task as pinned; unticking hides it and
        // clears the mark.
        cbFrom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    llTopLay.setVisibility(View.VISIBLE);
                    isTop = 1;
                } else {
                    llTopLay.setVisibility(View.GONE);
                    isTop = 0;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 600 matches the code used when opening SearchLocationActivity; a cancelled search leaves
        // address, lat and lng unchanged.
        if (requestCode == 600 && resultCode == RESULT_OK) {
            // The search screen is expected to return a LocationBean under the "data" extra.
            LocationBean bean = (LocationBean) data.getSerializableExtra("data");

            address = bean.getTitle();
            etAddress.setText(bean.getTitle());
            // Concatenation turns the numbers into text, e.g. 116.4 becomes "116.4".
            lng = bean.getLon() + "";
            lat = bean.getLat() + "";
        }
    }

    @OnClick({R.id.tv_start_time, R.id.tv_end_time, R.id.ll_choose_photo_lay, R.id.btn_release, R.id.et_address, R.id.iv_day, R.id.iv_hour, R.id.iv_jian, R.id.ll_back})
    public void onViewClicked(View view) {
        // One handler serves all nine views bound above, dispatching on the clicked view's id.
        switch (view.getId()) {
            case R.id.tv_start_time: { //开始时间
                Calendar startCalendar = Calendar.getInstance(); //当前时间
                Calendar endCalendar = Calendar.getInstance();
                // The start picker offers dates from now up to one year ahead, with year, month,
                // day and hour columns only.
                endCalendar.add(Calendar.YEAR, 1);
                TimePickerView pvStartTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Stored in seconds, and only when accepted. For example, 1700000000000 ms
                        // becomes 1700000000. release sends begin_time and end_time in this unit.
                        // On today's date only the hour is compared, so the current hour is still
                        // accepted. For example, at 14:40 choosing 14时 passes. Any other day
                        // compares full timestamps.
                        if (date.getYear() == startCalendar.getTime().getYear() && date.getMonth() == startCalendar.getTime().getMonth() && date.getDate() == startCalendar.getTime().getDate()) {
                            if (date.getHours() < startCalendar.getTime().getHours()) {
                                ToastUtil.showTextToast("选择时间已过时，请重新选择");
                            } else {
                                starTime = date.getTime() / 1000;
                                tvStartTime.setText("开始:  " + SystemUtils.formatTime(date.getTime(), "yyyy 年 MM 月 dd 日 HH时"));
                            }
                        } else {
                            if (date.getTime() < startCalendar.getTime().getTime()) {
                                ToastUtil.showTextToast("选择时间已过时，请重新选择");
                            } else {
                                starTime = date.getTime() / 1000;
                                tvStartTime.setText("开始:  " + SystemUtils.formatTime(date.getTime(), "yyyy 年 MM 月 dd 日 HH时"));
                            }
                        }
                    }
                })
                        .setTitleText("选择日期")
                        .setType(new boolean[]{true, true, true, true, false, false})
                        .setLabel("年", "月", "日", "时", "", "")
                        .setRangDate(startCalendar, endCalendar)
                        .build();
                pvStartTime.show();
                break;
            }
            case R.id.tv_end_time: { //结束时间
                Calendar startCalendar = Calendar.getInstance(); //当前时间
                Calendar endCalendar = Calendar.getInstance();
                // The end range runs two years from now rather than from the chosen start, so the
                // check inside the listener is what keeps the end after the start.
                endCalendar.add(Calendar.YEAR, 2);
                TimePickerView pvEndTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Only an end strictly earlier than the start is rejected. An equal time
                        // is accepted, and only an accepted end is stored.
                        if (starTime > date.getTime() / 1000) {
                            ToastUtil.showTextToast("结束时间早于等于开始时间，请重新选择！");
                        } else {
                            endTime = date.getTime() / 1000;
                            tvEndTime.setText("结束:  " + SystemUtils.formatTime(date.getTime(), "yyyy 年 MM 月 dd 日 HH时"));
                        }
                    }
                })
                        .setTitleText("选择日期")
                        .setType(new boolean[]{true, true, true, true, false, false})
                        .setLabel("年", "月", "日", "时", "", "")
                        .setRangDate(startCalendar, endCalendar)
                        .build();
                pvEndTime.show();
                break;
            }
            case R.id.ll_choose_photo_lay: //选择图片
                requestPhoto();
                break;
            case R.id.btn_release: //发布
                // Checks run in this order and stop at the first failure with its toast. The time
                // labels only receive text when a pick is accepted, so an empty label means no
                // valid pick yet.
                if ("".equals(etTitle.getText().toString())) {
                    ToastUtil.showTextToast("请填写任务标题");
                } else if ("".equals(etDesc.getText().toString())) {
                    ToastUtil.showTextToast("请填写任务要求");
                } else if ("".equals(tvStartTime.getText().toString())) {
                    ToastUtil.showTextToast("请填写开始时间");
                } else if ("".equals(tvEndTime.getText().toString())) {
                    ToastUtil.showTextToast("请填写结束时间");
                } else if (starTime > endTime) {
                    ToastUtil.showTextToast("结束时间早于等于开始时间，请重新选择！");
                } else if ("".equals(etAddress.getText().toString())) {
                    ToastUtil.showTextToast("请填写执行地点");
                } else if ("".equals(etMoney.getText().toString())) {
                    ToastUtil.showTextToast("请填写悬赏金额");
                } else {
                    // A pinned task asks for a payment type before any request is sent; the chosen
                    // type is kept for both the release and the later PAY response.
                    if (isTop == 1) { //置顶费用选择
                        ChoosePayDialog dialog = new ChoosePayDialog(context, new ChoosePayDialog.onPayOkListener() {
                            @Override
                            public void onPayOk(String paytype) {
                                paytypes = paytype;
                                pay = paytype;
                                List<String> data = photoEditAdapter.getData();
                                // With photos, the upload goes first and the release is sent from
                                // the UP_PIC response using pay; without photos, the release is
                                // sent now.
                                if (data.size() > 0) {
                                    upPic(data);
                                } else {
                                    release(paytype);
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        // A plain task still sends a pay_code and follows the same photo-first
                        // order, with the payment values fixed here instead of chosen.
                        List<String> data = photoEditAdapter.getData();
                        if (data.size() > 0) {
                            pay="aliapy";
                            paytypes="paytypes";
                            upPic(data);
                        } else {
                            release("aliapy");
                        }
                    }
                }
                break;
            case R.id.et_address: //执行地点
                // The result comes back through onActivityResult under code 600.
                Intent intent = new Intent(context, SearchLocationActivity.class);
                startActivityForResult(intent, 600);
                break;
            case R.id.iv_day: //按天
                // The three icons act as one choice: the tapped icon shows checked, the other two
                // unchecked, and unit takes the matching label that is sent to the server.
                ivDay.setImageResource(R.mipmap.checked);
                ivHour.setImageResource(R.mipmap.check);
                ivJian.setImageResource(R.mipmap.check);
                unit = "元/天";
                break;
            case R.id.iv_hour: //按小时
                ivDay.setImageResource(R.mipmap.check);
                ivHour.setImageResource(R.mipmap.checked);
                ivJian.setImageResource(R.mipmap.check);
                unit = "元/小时";
                break;
            case R.id.iv_jian: //按件
                ivDay.setImageResource(R.mipmap.check);
                ivHour.setImageResource(R.mipmap.check);
                ivJian.setImageResource(R.mipmap.checked);
                unit = "元/件";
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    //上传图片
    private void upPic(List<String> data) {
        // Each path is wrapped as a file part, and all of them go under one key, "images[]", in a
        // single multipart POST.
        List<Binary> files = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            FileBinary fileBinary = new FileBinary(new File(data.get(i)));
            files.add(fileBinary);
        }
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.UP_PICS, RequestMethod.POST);
        stringRequest.add("images[]", files);
        // The UP_PIC branch stores the response's "data" text and then calls release(pay).
        request(UP_PIC, stringRequest, responseListener);
    }

    //发布任务，有图片时带上上传后返回的数据
    private void release(String paytype) {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.RELEASE_TASK, RequestMethod.POST);
        // User id, province, city and area are read from saved preferences. The id sent is the
        // stored add_id, which is empty until a pinned release has stored one.
        stringRequest.add("user_id", SPUtils.getData(Constance.USER_ID, ""))
                .add("title", etTitle.getText().toString())
                .add("id", SPUtils.getData("add_id", "").toString())
                .add("desc", etDesc.getText().toString())
                .add("begin_time", starTime)
                .add("end_time", endTime)
                .add("place", etAddress.getText().toString())
                .add("province", SPUtils.getData(Constance.PROVINCE, ""))
                .add("city", SPUtils.getData(Constance.CITY, ""))
                .add("area", SPUtils.getData(Constance.AREA, ""))
                .add("price", etMoney.getText().toString())
                .add("unit", unit)
                .add("num", etNum.getText().toString())
                .add("pay_code", paytype)
                .add("settop", isTop)
                .add("lat", lat)
                .add("lng", lng);
        // A pinned task sends the fetched fee text; a plain task sends 0.
        if (isTop == 1) {
            stringRequest.add("settop_money", topMoney);
        } else {
            stringRequest.add("settop_money", 0);
        }
        // The reward text is parsed to a float, e.g. "25" becomes 25.0, and sent alongside the raw
        // "price" text.
        stringRequest.add("pay_money", Float.parseFloat(etMoney.getText().toString()));
        // Photos reach the release only as the text the upload returned, not as files.
        if (data != null) {
            stringRequest.add("work_photo", data);
        }
        request(RELEASE_TASK, stringRequest, responseListener);
    }

    //选择图片
    private void requestPhoto() {
        // The album only opens once the camera permission is granted; a denial just shows a toast.
        AndPermission.with(context)
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Album.image(context)
                                .multipleChoice()
                                .camera(true)
                                .selectCount(6 - imgList.size())
                                .onResult(new com.yanzhenjie.album.Action<ArrayList<AlbumFile>>() {
                                    @Override
                                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                        for (int i = 0; i < result.size(); i++) {
                                            // New paths are appended after the earlier ones, and
                                            // the adapter is told to refresh its whole list.
                                            imgList.add(result.get(i).getPath());
                                        }
                                        photoEditAdapter.notifyDataSetChanged();
                                    }
                                }).start();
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

    //支付
    private void pay(ReleaseBean.BeanData data) {
        // Order number, amount and payment code all come from the release response rather than
        // from the form.
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.PAY, RequestMethod.POST);
        stringRequest.add("pay_code", data.pay_code)
                .add("out_trade_no", data.out_trade_no)
                .add("total_amount", data.total_amount);
        request(PAY, stringRequest, responseListener);
    }

    /**
     * Any PayEvent closes the screen; MAIN delivery makes finish run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * One instance handles all four request codes, showing the loading dialog when each request
     * starts and hiding it when each finishes.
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
            // Created on the first response and reused for all later parsing.
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case GET_TOP_MONEY: //获取置顶费用
                    try {
                        // The fee is read from data.fee as text. On a JSON error topMoney keeps
                        // its old value and only the stack trace is printed.
                        topMoney = new JSONObject(response.get()).getJSONObject("data").getString("fee");
                        tvTopMoney.setText(topMoney + "元");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case RELEASE_TASK: //发布任务
                    // A refused release shows the server's message. Only a top task needs payment.
                    // Its release response supplies the order data used by pay(). A non-top task is
                    // finished as soon as it is released.
                    if (!SystemUtils.isSuccess(response.get())) {
                        ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    } else if (isTop == 1) {
                        payBean = gson.fromJson(response.get(), ReleaseBean.class);
                        // The server's task id is stored only once, so a later release from this
                        // screen sends that same id.
                        if (SPUtils.getData("add_id", "").equals("")){
                            SPUtils.saveData("add_id",payBean.data.id);
                        }
                        pay(payBean.data);
                    } else {
                        ToastUtil.showTextToast("发布成功！");
                        finish();
                    }
                    break;
                case PAY: //支付
                    // Balance payment is settled by the PAY response itself. Other types receive
                    // payment parameters here and pass them to the Alipay or WeChat call, and the
                    // screen closes only when a PayEvent arrives.
                    if (paytypes.equals("money")) {//余额支付
                        if (SystemUtils.isSuccess(response.get())) {
                            ToastUtil.showTextToast("发布成功！");
                            finish();
                        } else {
                            ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                        }
                    } else {
                        if (SystemUtils.isSuccess(response.get())) {
                            PayMoneyBean payMoneyBean = gson.fromJson(response.get(), PayMoneyBean.class);
                            LogUtils.e("pay_code = " + payBean.data.pay_code);
                            // The payment app is chosen by the pay_code echoed in the release
                            // response, not by paytypes.
                            if (payBean != null && "alipay".equals(payBean.data.pay_code)) {
                                PayUtils.go2Alipay(context,
                                        payMoneyBean.data.alipay);
                            } else  if (payBean != null &&"weixin".equals(payBean.data.pay_code)) {
                                PayUtils.wechatPay(context, payMoneyBean.data);
                            }
                        }
                    }
                    break;
                case UP_PIC: //上传照片
                    try {
                            // getString returns the "data" value as text whatever its JSON type.
                            // If parsing throws, release is never sent and only the trace is
                            // printed.
                            data = new JSONObject(response.get()).getString("data");
                            release(pay);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Failures get only the base listener's handling: no retry and no message here.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            // Dismisses the loading dialog shown in onStart once any request finishes, whether it
            // succeeded or failed.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }

    /**
     * A field initializer runs before onCreate, so the listener already exists when getUpMoney
     * passes it along.
     */
    private MyResponseListener responseListener = new MyResponseListener();
}
