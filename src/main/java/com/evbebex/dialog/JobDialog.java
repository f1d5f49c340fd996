/*
 * Job summary popup: on creation it fetches the job's details for the given id and fills in name,
 * price, place, start and end time, description and the favourite icon. It then offers chat, a
 * favourite toggle and a jump to the full detail screen. Requests go through the hosting
 * MainActivity's request method with a what code, and one shared listener dispatches on that code,
 * showing and hiding the activity's loding dialog around each call. jobBean stays null until the
 * detail load succeeds, so chat and favourite clicks do nothing before then.
 */
package com.evbebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbebex.R;
import com.evbebex.activity.JobDetailActivity;
import com.evbebex.activity.MainActivity;
import com.evbebex.bean.JobBean;
import com.evbebex.util.ChatUtil;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

public class JobDialog extends Dialog implements View.OnClickListener {
    LinearLayout llShare;
    LinearLayout llChat;
    LinearLayout llCollection;
    TextView tvName;
    TextView tvAddress;
    TextView tvTime;
    TextView tvTime_end;
    TextView tvMoney;
    TextView tvDesc;
    TextView tvLookDetial;
    ImageView ivCollection;
    /**
     * Job id, used in both the detail and favourite requests and passed to the detail screen.
     */
    String id;
    JobBean jobBean;
    MainActivity context;
    /**
     * What codes that tell the shared listener which request a response belongs to.
     */
    private static final int GET_DATA = 1;
    private static final int COLLECTION = 2;
    private MyResponseListener responseListener = new MyResponseListener();
    private Gson gson;

    public JobDialog(@NonNull Context context, String id) {
        super(context, R.style.dialog);
        // Because of this cast, the dialog can only be shown from MainActivity, whose request
        // method and loding field are used throughout.
        this.context = (MainActivity) context;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_job);
        initView();
        getData();

    }

    private void getData() {
        // The user id is read from SPUtils with an empty default, so with no stored user the
        // request carries user_id with no value.
        String url = UrlUtils.TASK_DETIAL + "?id=" + id + "&user_id=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(GET_DATA, stringRequest, responseListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_collection_lay:
                if (jobBean != null) {
                    collection();
                }
                break;
            case R.id.ll_chaht_lay:
                if (jobBean != null) {
                    ChatUtil.go2Chat(context, jobBean.data.user_id);
                }
                break;
            case R.id.tv_look_detial:
                // Detail navigation needs only the id, not loaded data, and passes it under the
                // key p_id. The popup closes after the activity is started.
                Intent intent=new Intent(context, JobDetailActivity.class);
                intent.putExtra("p_id",id);
                context.startActivity(intent);
                this.dismiss();
                break;
        }
    }

    private void collection() {
        // type=1 marks a job in the favourites endpoint that PeopleDialog shares with type=2.
        String url = UrlUtils.JOB_COLLECTION + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&id=" + id + "&type=" + 1;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(COLLECTION, stringRequest, responseListener);
    }

    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            if (context.loding != null) {
                context.loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("工作详情 == " + response.get());
            // One Gson instance is created lazily and reused for later responses in this dialog.
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case GET_DATA:
                    // On a non-success response the bean is left as it was and the views keep what
                    // the layout set.
                    if (SystemUtils.isSuccess(response.get())) {
                        jobBean = gson.fromJson(response.get(), JobBean.class);
                        setUI(jobBean.data);
                    }
                    break;
                case COLLECTION:
                    ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    // Only a success response flips the local flag: 0 becomes 1 with the
                    // collection icon, and any other value becomes 0 with the shoucang icon. This
                    // keeps the icon consistent with setUI.
                    if (SystemUtils.isSuccess(response.get())) {
                        if (jobBean.data.is_collection == 0) {
                            jobBean.data.is_collection = 1;
                            ivCollection.setImageResource(R.mipmap.collection);
                        } else {
                            jobBean.data.is_collection = 0;
                            ivCollection.setImageResource(R.mipmap.shoucang);
                        }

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
            // NoHttp calls this after both success and failure, so the loading dialog closes
            // whatever the outcome.
            if (context.loding.isShowing()) {
                context.loding.dismiss();
            }
        }
    }


    private void setUI(JobBean.BeanData data) {
        tvName.setText(data.title);
        tvMoney.setText(data.price + "元");
        tvAddress.setText(data.place);
        // Times are scaled by 1000 before formatting. The L suffix computes the product as a long,
        // since a value such as 1500000000 times 1000 would overflow int.
        tvTime.setText(SystemUtils.formatTime(data.begin_time * 1000L, "yyyy.MM.dd HH.mm"));
        tvTime_end.setText(SystemUtils.formatTime(data.end_time * 1000L, "yyyy.MM.dd HH.mm"));
        tvDesc.setText(data.desc);
        // Only a value of 1 shows the collection icon; 0 or any other value shows shoucang.
        if (data.is_collection == 1) {
            ivCollection.setImageResource(R.mipmap.collection);
        } else {
            ivCollection.setImageResource(R.mipmap.shoucang);
        }
    }

    private void initView() {
        tvName = findViewById(R.id.tv_name);
        tvAddress = findViewById(R.id.tv_address);
        tvTime = findViewById(R.id.tv_time);
        tvTime_end = findViewById(R.id.tv_time_end);
        tvMoney = findViewById(R.id.tv_money);
        tvDesc = findViewById(R.id.tv_desc);
        tvLookDetial = findViewById(R.id.tv_look_detial);
        llShare = findViewById(R.id.ll_share_lay);
        llChat = findViewById(R.id.ll_chaht_lay);
        llCollection = findViewById(R.id.ll_collection_lay);
        ivCollection = findViewById(R.id.iv_collection);
        llChat.setOnClickListener(this);
        llCollection.setOnClickListener(this);
        llShare.setOnClickListener(this);
        tvLookDetial.setOnClickListener(this);
    }
}
