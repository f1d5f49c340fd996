/*
 * Worker profile popup: on creation it requests the profile for the given id, along with the
 * stored latitude and longitude. It then fills in nickname, distance, user number, faith score,
 * description, the favourite icon and a four-column grid of service times. Like JobDialog, it
 * sends requests through the hosting MainActivity with what codes and one shared listener that
 * shows and hides the activity's loding dialog. peopleBean stays null until the profile load
 * succeeds, so chat and favourite clicks are ignored until then, while the detail link needs only
 * the id.
 */
package com.evbebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbebex.R;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.PeopleDetailActivity;
import com.evbebex.adapter.TimeAdapter;
import com.evbebex.bean.PeopleBean;
import com.evbebex.util.ChatUtil;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.evbebex.view.GridSpacingItemDecoration;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PeopleDialog extends Dialog implements View.OnClickListener {
    LinearLayout llShare;
    LinearLayout llChat;
    LinearLayout llCollection;
    TextView tvName;
    TextView tvDistance;
    TextView tvId;
    TextView tvChengxin;
    TextView tvDesc;
    TextView tvLookDetial;
    ImageView ivCollection;
    /**
     * Profile id, sent in the detail and favourite requests and handed to PeopleDetailActivity
     * under the key id.
     */
    String id;
    RecyclerView recTime;
    PeopleBean peopleBean;
    MainActivity context;
    private static final int GET_DATA = 1;
    private static final int COLLECTION = 2;
    private MyResponseListener responseListener = new MyResponseListener();
    private Gson gson;

    public PeopleDialog(@NonNull Context context, String id) {
        super(context, R.style.dialog);
        // The dialog must be hosted by MainActivity, whose request method and loding field carry
        // all network calls.
        this.context = (MainActivity) context;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_people);
        initView();
        getData();
    }

    private void getData() {
        // Latitude and longitude come from SPUtils with empty defaults, so without a stored
        // location both parameters are sent empty. The distance shown in setUI comes from this
        // response.
        String url = UrlUtils.PEOPLE_DETAIL + "?id=" + id + "&lat=" + SPUtils.getData(Constance.LAT, "") + "&lng=" + SPUtils.getData(Constance.LNG, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(GET_DATA, stringRequest, responseListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_collection_lay:
                if (peopleBean != null) {
                    collection();
                }
                break;
            case R.id.ll_chaht_lay:
                if (peopleBean != null) {
                    // Chat goes to the loaded profile's user_id, not to the id this dialog was
                    // opened with.
                    ChatUtil.go2Chat(context, peopleBean.data.user_id);
                }
                break;
            case R.id.tv_look_detial:
                Intent intent = new Intent(context, PeopleDetailActivity.class);
                intent.putExtra("id", id);
                context.startActivity(intent);
                this.dismiss();
                break;
        }
    }

    private void collection() {
        // type=2 marks a person in the favourites endpoint, which JobDialog calls with type=1.
        String url = UrlUtils.JOB_COLLECTION + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&id=" + id + "&type=" + 2;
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
            LogUtils.e("工人详情 == " + response.get());
            if (gson == null) {
                gson = new Gson();
            }
            switch (what) {
                case GET_DATA:
                    if (SystemUtils.isSuccess(response.get())) {
                        // The profile is parsed only on success; a failed load leaves peopleBean
                        // null and the favourite and chat actions inactive.
                        peopleBean = gson.fromJson(response.get(), PeopleBean.class);
                        setUI(peopleBean.data);
                    }
                    break;
                case COLLECTION:
                    ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                    if (SystemUtils.isSuccess(response.get())) {
                        // On success the local flag flips, 0 to 1 with the collection icon and any
                        // other value to 0 with shoucang. The toast above shows the server message
                        // either way.
                        if (peopleBean.data.is_collection == 0) {
                            peopleBean.data.is_collection = 1;
                            ivCollection.setImageResource(R.mipmap.collection);
                        } else {
                            peopleBean.data.is_collection = 0;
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
            // Called after success and failure alike, this closes the loading dialog opened in
            // onStart.
            if (context.loding.isShowing()) {
                context.loding.dismiss();
            }
        }
    }


    /**
     * Runs once per successful detail load, setting the text fields and the favourite icon from
     * is_collection and building the time grid.
     */
    private void setUI(PeopleBean.BeanData data) {
        tvName.setText(data.nickname);
        // Distance is shown as received with a km suffix, so 3.2 becomes "3.2km".
        tvDistance.setText(data.distance + "km");
        tvId.setText("ID:" + data.user_no);
        tvChengxin.setText("诚信值: " + data.faith);
        tvDesc.setText(data.desc);
        if (data.is_collection == 1) {
            ivCollection.setImageResource(R.mipmap.collection);
        } else {
            ivCollection.setImageResource(R.mipmap.shoucang);
        }
        // A null serviceable_time array leaves the list empty and gives an empty grid. Otherwise
        // each entry is converted with Integer.valueOf, in order.
        List<Integer> times = new ArrayList<>();
        if (data.serviceable_time != null) {
            for (int i = 0; i < data.serviceable_time.length; i++) {
                times.add(Integer.valueOf(data.serviceable_time[i]));
            }
        }
        TimeAdapter adapter = new TimeAdapter(R.layout.item_time, times);
        // With four columns, eight service times fill two rows; the decoration below also uses
        // four columns, with spacing 10.
        recTime.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
        recTime.addItemDecoration(new GridSpacingItemDecoration(4, 10, false));
        recTime.setAdapter(adapter);
    }

    private void initView() {
        tvName = findViewById(R.id.tv_name);
        tvDistance = findViewById(R.id.tv_distance);
        tvId = findViewById(R.id.tv_id);
        tvChengxin = findViewById(R.id.tv_chengxin);
        tvDesc = findViewById(R.id.tv_desc);
        recTime = findViewById(R.id.rec_time);
        tvLookDetial = findViewById(R.id.tv_look_detial);
        llShare = findViewById(R.id.ll_share_lay);
        llChat = findViewById(R.id.ll_chaht_lay);
        llCollection = findViewById(R.id.ll_collection_lay);
        ivCollection = findViewById(R.id.iv_collection);
        tvLookDetial.setOnClickListener(this);
        llChat.setOnClickListener(this);
        llCollection.setOnClickListener(this);
        llShare.setOnClickListener(this);
    }
}
