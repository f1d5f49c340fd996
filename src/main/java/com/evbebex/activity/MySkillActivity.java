/*
 * Lets the user edit and publish a skill listing. On start it fetches the saved listing and fills
 * up to five skill rows, weekday tags, start and end times, a description and photos. On release
 * it builds a JSON array from the complete visible rows. If newly picked photos are waiting, it
 * uploads them first and publishes from the upload callback; otherwise it publishes at once.
 * Server photo URLs (img_s) and pending local files (imgList_s and binaries, kept in parallel) are
 * shared by the click handler, the single response listener and the EventBus delete subscriber,
 * which tie photo-strip positions to these lists.
 */
package com.evbebex.activity;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.evbebex.R;
import com.evbebex.adapter.PhotoEditAdapter;
import com.evbebex.bean.DeleteEvent;
import com.evbebex.bean.ImgBean;
import com.evbebex.bean.PohtoEvent;
import com.evbebex.bean.SkillBean;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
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
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields that click handlers, network callbacks and the EventBus subscriber
 * all read and write. The order in onCreate matters: views must be bound before initView and
 * getData, because both end up touching bound views.
 */
public class MySkillActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView                   tvTitle;
    @BindView(R.id.ll_back)
    LinearLayout               llBack;
    @BindView(R.id.add)
    Button                     add;
    @BindView(R.id.tag_time)
    TagFlowLayout              tagTime;
    @BindView(R.id.tv_start_time)
    TextView                   tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView                   tvEndTime;
    @BindView(R.id.et_skill_one)
    EditText                   etSkillOne;
    @BindView(R.id.et_one)
    EditText                   etOne;
    @BindView(R.id.tv_one)
    TextView                   tvOne;
    @BindView(R.id.iv_choose_one)
    ImageView                  ivChooseOne;
    @BindView(R.id.et_desc1)
    EditText                   etDesc1;
    @BindView(R.id.l1)
    LinearLayout               l1;
    @BindView(R.id.et_skill_two)
    EditText                   etSkillTwo;
    @BindView(R.id.et_two)
    EditText                   etTwo;
    @BindView(R.id.tv_two)
    TextView                   tvTwo;
    @BindView(R.id.iv_choose_two)
    ImageView                  ivChooseTwo;
    @BindView(R.id.et_desc2)
    EditText                   etDesc2;
    @BindView(R.id.l2)
    LinearLayout               l2;
    @BindView(R.id.et_skill_three)
    EditText                   etSkillThree;
    @BindView(R.id.et_three)
    EditText                   etThree;
    @BindView(R.id.tv_three)
    TextView                   tvThree;
    @BindView(R.id.iv_choose_three)
    ImageView                  ivChooseThree;
    @BindView(R.id.et_desc3)
    EditText                   etDesc3;
    @BindView(R.id.l3)
    LinearLayout               l3;
    @BindView(R.id.et_skill_four)
    EditText                   etSkillFour;
    @BindView(R.id.et_four)
    EditText                   etFour;
    @BindView(R.id.tv_four)
    TextView                   tvFour;
    @BindView(R.id.iv_choose_four)
    ImageView                  ivChooseFour;
    @BindView(R.id.et_desc4)
    EditText                   etDesc4;
    @BindView(R.id.l4)
    LinearLayout               l4;
    @BindView(R.id.et_skill_five)
    EditText                   etSkillFive;
    @BindView(R.id.et_five)
    EditText                   etFive;
    @BindView(R.id.tv_five)
    TextView                   tvFive;
    @BindView(R.id.iv_choose_five)
    ImageView                  ivChooseFive;
    @BindView(R.id.et_desc5)
    EditText                   etDesc5;
    @BindView(R.id.l5)
    LinearLayout               l5;
    @BindView(R.id.rec_photo)
    RecyclerView               recPhoto;
    @BindView(R.id.btn_release)
    Button                     btnRelease;
    @BindView(R.id.et_self_input)
    EditText                   etSelfInput;
    @BindView(R.id.ll_one)
    LinearLayout llOne;
    @BindView(R.id.ll_two)
    LinearLayout llTwo;
    @BindView(R.id.ll_three)
    LinearLayout llThree;
    @BindView(R.id.ll_four)
    LinearLayout llFour;
    @BindView(R.id.ll_five)
    LinearLayout llFive;
    @BindView(R.id.ll_choose_time_lay)
    LinearLayout llChooseTimeLay;
    /**
     * Tag values "0" to "6" sit at positions 0 to 6, so a selected tag position is the same number
     * as its value. TimeAdapter turns each value into a weekday label.
     */
    String[]                   times_s             = {"0", "1", "2", "3", "4", "5", "6"};
    private TimeAdapter        timeadapter;
    /**
     * Number of skill rows counted as shown. The add and reduce buttons and setUI keep it within 1
     * to 5, and release uses it to pick which row to validate.
     */
    private int                add_num             = 1;
    /**
     * Selected weekday positions. A tag selection replaces the whole list, while GET_DATA appends
     * to it. releaseSkill joins it into text such as "[1,3]".
     */
    List<Integer>              times               = new ArrayList<>();
    /**
     * JSON array text of the skills, built on each release press and sent as the "skill" field.
     */
    private String             skills              = "";
    /**
     * Request bodies for the photos picked in this session, kept index for index with imgList_s.
     * UP_PIC sends all of them under the one key "images[]".
     */
    List<Binary>               binaries = new ArrayList<>();
    /**
     * Request codes passed with each request; MyResponseListener.onSucceed switches on them to
     * choose the handling.
     */
    private static final int   UP_PIC             = 1;
    private static final int   RELEASE_SKILL      = 2;
    private static final int   GET_DATA           = 3;
    /**
     * Hour and minute text from the picker, e.g. 9:05 gives "9时5分". GET_DATA overwrites it with
     * the server's text, so an unchanged listing resends the same value.
     */
    private String             startTime           = "";
    private String             endTime             = "";
    /**
     * Unit labels offered in the row popup. The chosen label is written into the row's unit text
     * view, and release reads it from there as "unit".
     */
    private String[]           type                = {"元/天", "元/时", "元/次"};
    private ListAdapter        adapter;
    PopupWindow                popWind;
    private Gson               gson;
    /**
     * One listener instance serves all three requests and tells them apart by request code.
     */
    private MyResponseListener responseListener    = new MyResponseListener();
    /**
     * Photo URLs to publish: the existing ones from GET_DATA plus any URLs returned by UP_PIC.
     * releaseSkill turns this list into work_photo.
     */
    private List<String>       img_s               = new ArrayList<>();
    private String             imgs                = "";
    /**
     * Everything the photo strip shows: server URLs first, then local paths picked later. Its size
     * caps the album pick count at 6 minus the number already shown.
     */
    private List<String>       imgList             = new ArrayList<>();
    /**
     * Local paths picked but not yet uploaded. Release uploads only when this list is non-empty,
     * and a successful upload clears it.
     */
    private List<String>       imgList_s             = new ArrayList<>();
    PhotoEditAdapter photoEditAdapter;
    /**
     * Last parsed upload response. Its data array holds the new photo URLs.
     */
    ImgBean imgBean;
    @BindView(R.id.ll_choose_photo_lay)
    LinearLayout llChoosePhotoLay;
    /**
     * The activity itself, used as the Context for pickers, inflation, adapters and permission
     * requests.
     */
    Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration here is paired with the unregister in onDestroy. ButterKnife must
        // bind before initView and getData, because both use the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_skill);
        context = this;
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initView();
        getData();

    }

    /**
     * Requests the saved listing for the stored user id, defaulting to an empty id. The response
     * is handled under GET_DATA, which fills the form through setUI.
     */
    private void getData() {
        // For example, a stored USER_ID of "42" makes the URL end in "?user_id=42".
        String url = UrlUtils.MY_SKILL + "?" + "user_id=" + SPUtils.getData(Constance.USER_ID,
            "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(GET_DATA, stringRequest, responseListener);
    }

    /**
     * Connects the weekday tags and the photo strip to their adapters and keeps times in step with
     * what the user taps.
     */
    private void initView() {
        tvTitle.setText("我的技能");
        timeadapter = new TimeAdapter(times_s);
        tagTime.setAdapter(timeadapter);
        // After imgList grows, callers call notifyDataSetChanged so the strip redraws. Release
        // reads the strip through photoEditAdapter.getData().
        photoEditAdapter = new PhotoEditAdapter(R.layout.item_photo, imgList,context );
        // Lays the photo strip out horizontally, not reversed.
        recPhoto.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL,
            false));
        recPhoto.setAdapter(photoEditAdapter);
        tagTime.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The selected positions are copied into a new list that replaces times, so values
                // appended earlier by GET_DATA are dropped once the user changes a tag. The list
                // is then passed to SystemUtils.int2sort.
                times = new ArrayList<Integer>(selectPosSet);
                SystemUtils.int2sort(times);
                LogUtils.e("selectPosSet = " + selectPosSet);
            }
        });
    }

    /**
     * One handler serves every listed id and branches on the id of the clicked view.
     */
    @OnClick({R.id.add, R.id.reduce, R.id.tv_start_time, R.id.tv_end_time, R.id.iv_choose_one, R.id
        .iv_choose_two, R.id.iv_choose_three, R.id.iv_choose_four, R.id.iv_choose_five, R
            .id.ll_back, R.id.btn_release, R.id.ll_choose_photo_lay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.add:
                // Raises the row count, capped at 5, and shows the row with that number. For
                // example, going from 2 to 3 shows l3; at 5 the count stays 5 and l5 is shown
                // again.
                add_num++;
                if (add_num > 5) {
                    add_num = 5;
                }
                switch (add_num) {
                    case 1:
                        l1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        l2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        l3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        l4.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        l5.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                switch (add_num) {
                    case 1:
                        l1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        l2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        l3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        l4.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        l5.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.reduce:
                // Lowers the row count, floored at 1, and hides the row just above the new count.
                // For example, going from 3 to 2 hides l3; at 1 it hides l2 again. Row 1 is never
                // hidden here. Hidden rows keep their text, but release skips rows 2 to 5 unless
                // they are visible.
                add_num--;
                if (add_num < 1) {
                    add_num = 1;
                }
                switch (add_num) {
                    case 1:
                        l2.setVisibility(View.GONE);
                        break;
                    case 2:
                        l3.setVisibility(View.GONE);
                        break;
                    case 3:
                        l4.setVisibility(View.GONE);
                        break;
                    case 4:
                        l5.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.tv_start_time:
                // The picker shows only hour and minute columns, because only flags 3 and 4 are
                // true. Choosing 14:30 stores "14时30分" and shows it with the start prefix.
                TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        startTime = date.getHours() + "时" + date.getMinutes() + "分";
                        tvStartTime.setText("开始:  " + startTime);
                    }
                })
                    .setTitleText("选择日期")
                    .setType(new boolean[]{false, false, false, true, true, false})
                    .setLabel("", "", "", "时", "分", "")
                    .build();
                pvTime.show();
                break;
            case R.id.tv_end_time:
                // Same picker as for the start time, but it writes endTime and the end label
                // instead.
                TimePickerView pvTime1 = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        endTime = date.getHours() + "时" + date.getMinutes() + "分";
                        tvEndTime.setText("结束:  " + endTime);
                    }
                })
                    .setTitleText("选择日期")
                    .setType(new boolean[]{false, false, false, true, true, false})
                    .setLabel("", "", "", "时", "分", "")
                    .build();
                pvTime1.show();
                break;
            case R.id.iv_choose_one:
                // Each row's arrow opens the unit popup under that row's container, and the choice
                // is written into that row's unit text view.
                showPopLay(llOne, tvOne);
                break;
            case R.id.iv_choose_two:
                showPopLay(llTwo, tvTwo);
                break;
            case R.id.iv_choose_three:
                showPopLay(llThree, tvThree);
                break;
            case R.id.iv_choose_four:
                showPopLay(llFour, tvFour);
                break;
            case R.id.iv_choose_five:
                showPopLay(llFive, tvFive);
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_choose_photo_lay:
                // Asks for camera permission, then opens the album. Picked files are appended to
                // the photo lists.
                requestPhoto();
                break;
            case R.id.btn_release:
                // Reset on every press so the text from a previous attempt is not appended twice.
                // A row is included only when it is shown and both its title and its price are
                // non-empty. Its description may be empty. The texts are quoted as JSON strings.
                skills = "";
                if (!"".equals(etSkillOne.getText().toString()) && !"".equals(etOne
                    .getText()
                    .toString())) {
                    skills += "{\"title\":" + JSONObject.quote(etSkillOne.getText().toString()) + ",\"price\":"
                        + JSONObject.quote(etOne.getText().toString()) + ",\"unit\":" + JSONObject.quote(tvOne.getText().toString())
                        + ",\"skill_desc\":" + JSONObject.quote(etDesc1.getText().toString()) + "},";
                }
                if (l2.getVisibility() == View.VISIBLE && !"".equals(etSkillTwo.getText().toString()) && !"".equals(etTwo.getText().toString())) {
                    skills += "{\"title\":" + JSONObject.quote(etSkillTwo.getText().toString()) + ",\"price\":"
                        + JSONObject.quote(etTwo.getText().toString()) + ",\"unit\":" + JSONObject.quote(tvTwo.getText().toString())
                        + ",\"skill_desc\":" + JSONObject.quote(etDesc2.getText().toString()) + "},";
                }
                if (l3.getVisibility() == View.VISIBLE && !"".equals(etSkillThree.getText().toString()) && !"".equals(etThree.getText().toString())) {
                    skills += "{\"title\":" + JSONObject.quote(etSkillThree.getText().toString()) + ",\"price\":"
                        + JSONObject.quote(etThree.getText().toString()) + ",\"unit\":" + JSONObject.quote(tvThree.getText().toString())
                        + ",\"skill_desc\":" + JSONObject.quote(etDesc3.getText().toString()) + "},";
                }
                if (l4.getVisibility() == View.VISIBLE && !"".equals(etSkillFour.getText().toString()) && !"".equals(etFour.getText().toString())) {
                    skills += "{\"title\":" + JSONObject.quote(etSkillFour.getText().toString()) + ",\"price\":"
                        + JSONObject.quote(etFour.getText().toString()) + ",\"unit\":" + JSONObject.quote(tvFour.getText().toString())
                        + ",\"skill_desc\":" + JSONObject.quote(etDesc4.getText().toString()) + "},";
                }
                if (l5.getVisibility() == View.VISIBLE && !"".equals(etSkillFive.getText().toString()) && !"".equals(etFive.getText().toString())) {
                    skills += "{\"title\":" + JSONObject.quote(etSkillFive.getText().toString()) + ",\"price\":"
                        + JSONObject.quote(etFive.getText().toString()) + ",\"unit\":" + JSONObject.quote(tvFive.getText().toString())
                        + ",\"skill_desc\":" + JSONObject.quote(etDesc5.getText().toString()) + "},";
                }
                // An empty result means no row met the rule for inclusion, so nothing is sent.
                if ("".equals(skills)) {
                    ToastUtil.showTextToast("请至少填写一个技能");
                } else {
                    // Only the last visible skill row is validated
                    switch (add_num) {
                        // Each case returns before any request is built, so an incomplete last row
                        // stops release even when earlier rows are complete and were already added
                        // to skills.
                        case 1:
                            if ("".equals(etSkillOne.getText().toString())) {
                                ToastUtil.showTextToast("请填写技能1");
                                return;
                            }
                            if ("".equals(etOne.getText().toString())) {
                                ToastUtil.showTextToast("请填写技能1收费标准");
                                return;
                            }
                            break;
                        case 2:
                            if ("".equals(etSkillTwo.getText().toString())) {
                                ToastUtil.showTextToast("请填写技能2");
                                return;
                            }
                            if ("".equals(etTwo.getText().toString())) {
                                ToastUtil.showTextToast("请填写技能2收费标准");
                                return;
                            }
                            break;
                        case 3:
                            if ("".equals(etSkillThree.getText().toString())) {
                                ToastUtil.showTextToast("请填写技能3");
                                return;
                            }
                            if ("".equals(etThree.getText().toString())) {
                                ToastUtil.showTextToast("请填写技能3收费标准");
                                return;
                            }
                            break;
                        case 4:
                            if ("".equals(etSkillFour.getText().toString())) {
                                ToastUtil.showTextToast("请填写技能4");
                                return;
                            }
                            if ("".equals(etFour.getText().toString())) {
                                ToastUtil.showTextToast("请填写技能4收费标准");
                                return;
                            }
                            break;
                        case 5:
                            if ("".equals(etSkillFive.getText().toString())) {
                                ToastUtil.showTextToast("请填写技能5");
                                return;
                            }
                            if ("".equals(etFive.getText().toString())) {
                                ToastUtil.showTextToast("请填写技能5收费标准");
                                return;
                            }
                            break;
                    }
                    // Drops the trailing comma and wraps the result. Two included rows give
                    // "[{...},{...}]".
                    skills = skills.substring(0, skills.length() - 1);
                    skills = "[" + skills + "]";
                    LogUtils.e("skills = " + skills);
                    List<String> data = photoEditAdapter.getData();
                    // Uploads first only when the strip has photos and some are local picks still
                    // pending; UP_PIC success then calls releaseSkill. Otherwise it publishes now
                    // with the URLs already in img_s.
                    if (data.size() > 0 && imgList_s.size()>0){
                        upLoadImg();
                    }else {
                        releaseSkill();
                    }

                }
                break;
        }
    }


    /**
     * Multipart POST carrying every pending file under "images[]". Its reply is handled under
     * UP_PIC, which appends the returned URLs and continues to releaseSkill.
     */
    private void upLoadImg() {
        LogUtils.e("binaries ==" +binaries.size());
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.UP_PIC,
            RequestMethod.POST);
        stringRequest.add("images[]", binaries);
        request(UP_PIC, stringRequest, responseListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a new popup on every call. Its width is the anchor row's width, so the list lines up
     * under the row, and it shows 5 pixels below the anchor.
     */
    private void showPopLay(LinearLayout llLay, final TextView tvText) {
        View popView = context.getLayoutInflater().inflate(R.layout.pop_type, null);
        popWind = new PopupWindow(popView, llLay.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popWind.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // Focusable is true and outside touch is false, so the popup takes key and touch focus
        // while it is open.
        popWind.setOutsideTouchable(false);
        popWind.setFocusable(true);
        popWind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popWind.update();
        popWind.showAsDropDown(llLay, 0, 5);
        // The list comes from the popup's own inflated view. Tapping item i writes type[i] into
        // the given row's text view and closes the popup.
        ListView lvList = popView.findViewById(R.id.lv_list);
        adapter = new ListAdapter();
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tvText.setText(type[i]);
                popWind.dismiss();
            }
        });
    }

    /**
     * One row per unit label. Each getView call builds a new right-aligned TextView. The click
     * handler reads type by position, so it does not depend on getItem or getItemId.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return type.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView tv = new TextView(context);
            tv.setText(type[i]);
            tv.setGravity(Gravity.END);
            // The padding is in pixels and leaves the left edge at zero.
            tv.setPadding(0, 30, 30, 30);
            return tv;
        }
    }

    /**
     * Turns the three responses into UI changes, chosen by request code. Start and finish show and
     * hide the inherited loading dialog.
     */
    private class MyResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            // loding is inherited from BaseActivity; the null check covers the case where it was
            // never created.
            if (loding != null) {
                loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("我的技能 = " + response.get());
            // Gson is created on the first response and reused after that.
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case RELEASE_SKILL:
                    try {
                        // Shows the server's "msg" whether or not the call succeeded. If the body
                        // is not JSON with that field, the exception is only printed and the check
                        // below still runs.
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Closes the screen only when SystemUtils.isSuccess accepts the body, so a
                    // rejected release leaves the form open for another try.
                    if (SystemUtils.isSuccess(response.get())) {
                        finish();
                    }
                    break;
                case GET_DATA:
                    if (SystemUtils.isSuccess(response.get())) {
                        // Parses the listing. The start and end times are stored in fields so a
                        // release without new picks resends them.
                        SkillBean skillBean = gson.fromJson(response.get(), SkillBean.class);
                        startTime = skillBean.data.begin_time;
                        endTime = skillBean.data.end_time;
                        setUI(skillBean.data);

                        // Each saved photo goes into both imgList and img_s. This happens before
                        // any local pick, so the first img_s.size() positions in the strip are
                        // server photos.
                        for (int i = 0; i < skillBean.data.work_photo.length; i++) {
                            imgList.add(skillBean.data.work_photo[i].toString());
                            img_s.add(skillBean.data.work_photo[i].toString());
                        }
                        // Appends the saved weekdays to times. setUI has already marked the same
                        // positions as selected tags.
                        for (int i = 0; i < skillBean.data.serviceable_time.length; i++) {
                            times.add(skillBean.data.serviceable_time[i]);
                        }
                        photoEditAdapter.notifyDataSetChanged();
                    }
                    break;
                case UP_PIC:
                    if (SystemUtils.isSuccess(response.get())) {
                        imgBean = gson.fromJson(response.get(), ImgBean.class);
                        // Appends the uploaded URLs after the existing ones, so work_photo lists
                        // old photos first, then new ones.
                        for (int i = 0; i < imgBean.data.length; i++) {
                            img_s.add(imgBean.data[i]);
                        }
                        // The picked files are now stored URLs, so a second release does not
                        // upload them again.
                        binaries.clear();
                        // releaseSkill runs after the pending lists are cleared, so if it stops at
                        // the weekday check, the next release press publishes without uploading
                        // again.
                        imgList_s.clear();
                        releaseSkill();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Delegates to the base listener. The loading dialog is closed in onFinish, which runs
            // after both success and failure.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            // Closes the loading dialog shown in onStart once the request ends.
            if(loding.isShowing()) {
                loding.dismiss();
            }
        }
    }

    /**
     * Fills up to five rows in list order, and any extra entries are ignored. The filled rows are
     * shown and add_num counts them, so release sends them.
     */
    private void setUI(SkillBean.BeanData data) {
        // A null skill list leaves the rows and add_num unchanged.
        if (data.skill != null) {
            if (data.skill.size() >= 1) {
                etSkillOne.setText(data.skill.get(0).title);
                etOne.setText(data.skill.get(0).price);
                tvOne.setText(data.skill.get(0).unit);
            }
            if (data.skill.size() >= 2) {
                etSkillTwo.setText(data.skill.get(1).title);
                etTwo.setText(data.skill.get(1).price);
                tvTwo.setText(data.skill.get(1).unit);
                l2.setVisibility(View.VISIBLE);
            }
            if (data.skill.size() >= 3) {
                etSkillThree.setText(data.skill.get(2).title);
                etThree.setText(data.skill.get(2).price);
                tvThree.setText(data.skill.get(2).unit);
                l3.setVisibility(View.VISIBLE);
            }
            if (data.skill.size() >= 4) {
                etSkillFour.setText(data.skill.get(3).title);
                etFour.setText(data.skill.get(3).price);
                tvFour.setText(data.skill.get(3).unit);
                l4.setVisibility(View.VISIBLE);
            }
            if (data.skill.size() >= 5) {
                etSkillFive.setText(data.skill.get(4).title);
                etFive.setText(data.skill.get(4).price);
                tvFive.setText(data.skill.get(4).unit);
                l5.setVisibility(View.VISIBLE);
            }
            // Clamps the count to the rows that exist. For example, 3 entries give 3, 7 entries
            // give 5, and an empty list gives 1.
            add_num = Math.max(1, Math.min(5, data.skill.size()));
        }
        // The labels show the server's raw time text with the same prefixes the pickers use.
        tvStartTime.setText("开始:  " + data.begin_time);
        tvEndTime.setText("结束:  " + data.end_time);
        // Marks as selected the tags whose positions appear in serviceable_time.
        timeadapter.setSelectedList(data.serviceable_time);
        etSelfInput.setText(data.desc);
    }

    /**
     * Builds one tag view per weekday value.
     */
    public class TimeAdapter extends TagAdapter<String> {

        public TimeAdapter(String[] datas) {
            super(datas);
        }


        @Override
        public View getView(FlowLayout parent, int position, String s) {
            // Inflates a new tag view for each position and maps "0" to "6" onto weekday labels.
            // Any other string keeps the layout's default text.
            View view = View.inflate(context, R.layout.item_time, null);
            TextView tvTime = view.findViewById(R.id.tv_time);
            if ("0".equals(s)) {
                tvTime.setText("星期一");
            } else if ("1".equals(s)) {
                tvTime.setText("星期二");
            } else if ("2".equals(s)) {
                tvTime.setText("星期三");
            } else if ("3".equals(s)) {
                tvTime.setText("星期四");
            } else if ("4".equals(s)) {
                tvTime.setText("星期五");
            } else if ("5".equals(s)) {
                tvTime.setText("星期六");
            } else if ("6".equals(s)) {
                tvTime.setText("星期日");
            }
            return view;
        }
    }

    /**
     * Serializes the photo URLs and weekdays, then posts the whole form together with the stored
     * user id and location.
     */
    private void releaseSkill() {
        imgs = "";
        for (int i = 0; i < img_s.size(); i++) {
            // Wraps each URL in quotes, so "a" and "b" become ["a","b"] after trimming. With no
            // URLs, imgs stays empty and is sent as an empty field.
            imgs += "\"" + img_s.get(i) + "\",";
        }
        if (!imgs.equals("")) {
            imgs = imgs.substring(0, imgs.length() - 1);
            imgs = "[" + imgs + "]";
            LogUtils.e("imgs = " + imgs);
        }

        String time = "";
        for (int i = 0; i < times.size(); i++) {
            time += String.valueOf(times.get(i)) + ",";
        }
        // With no weekday selected, only a toast is shown and no request is sent.
        if ("".equals(time)) {
            ToastUtil.showTextToast("请选择时间");
        } else {
            // Drops the trailing comma and wraps the result, so positions 1 and 3 become "[1,3]".
            time = time.substring(0, time.length() - 1);
            time = "[" + time + "]";
            LogUtils.e("time  =  " + time);

            Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.EDIT_SKILL,
                RequestMethod.POST);
            // Latitude and longitude come from preferences and default to "0" when they were never
            // stored.
            stringRequest.add("user_id", SPUtils.getData(Constance.USER_ID, ""))
                .add("skill", skills)
                .add("serviceable_time", time)
                .add("begin_time", startTime)
                .add("end_time", endTime)
                .add("desc", etSelfInput.getText().toString()).add("work_photo", imgs).add
                ("lat", SPUtils.getData(Constance.LAT, "0"))
                .add("lng", SPUtils.getData(Constance.LNG, "0"));
            request(RELEASE_SKILL, stringRequest, responseListener);
        }
    }


    private void requestPhoto() {
        // Camera permission is requested first; the album opens only once it is granted.
        AndPermission.with(context)
            .permission(Manifest.permission.CAMERA)
            .onGranted(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    // Allows multiple choice with a camera entry. The pick limit fills the strip
                    // up to six, e.g. 4 photos shown leave 2 picks.
                    Album.album(context)
                            .multipleChoice()
                            .camera(true)
                            .selectCount(6-imgList.size())
                            .onResult(new com.yanzhenjie.album.Action<ArrayList<AlbumFile>>() {
                                @Override
                                public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                    // Each pick is appended to the display list, the pending-path
                                    // list and the upload bodies, keeping the last two the same
                                    // length and in the same order.
                                    for (int i1 = 0; i1 < result.size(); i1++) {
                                        imgList.add(result.get(i1).getPath());
                                        imgList_s.add(result.get(i1).getPath());
                                        binaries.add(new FileBinary(new File(result.get(i1).getPath())));
                                        LogUtils.e("添加 = " + binaries.size());
                                    }
                                    photoEditAdapter.notifyDataSetChanged();
                                }
                            })
                            .start();
                }
            })
            .onDenied(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    // On denial, the user only sees a toast and the album stays closed.
                    ToastUtil.showTextToast("关闭相机权限后将无法正常上传照片，" + "请在设置中手动开启");
                }
            })
            .start();
    }

    /**
     * Maps a deleted strip position onto the photo lists. Positions below img_s.size() remove a
     * server URL from img_s. Later positions remove the pending file at position minus
     * img_s.size(), e.g. with 3 server photos, position 4 removes index 1 from binaries and
     * imgList_s.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeleteEvent event) {
        LogUtils.e("删除回调--------------");
        if ((event.position+1)<=img_s.size()){
            img_s.remove(event.position);
        }else {
            binaries.remove(event.position-img_s.size());
            imgList_s.remove(event.position-img_s.size());
        }
        LogUtils.e("删除img_s = " + img_s.size());
        LogUtils.e("删除 = " + binaries.size());
    }
/**
 * Receives PohtoEvent on the main thread and does nothing with it.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
    public void lookImage(PohtoEvent event) {

    }


}
