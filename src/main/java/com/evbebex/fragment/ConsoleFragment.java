/*
 * Console tab inside MainActivity with four entries; three open an activity directly, and the
 * release entry first checks real-name certification. That check sends a user-info request through
 * MainActivity.request under the USER_INFO code, and MyResponseListener shows and hides the
 * activity's loding dialog around it. On a successful reply the listener parses UserInfoBean and
 * chooses a screen from is_cert. ButterKnife binds the views in onCreateView and unbinds them in
 * onDestroyView.
 */
package com.evbebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evbebex.R;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.MyFindWorkActivity;
import com.evbebex.activity.MyReleaseActivity;
import com.evbebex.activity.MySkillActivity;
import com.evbebex.activity.ReleaseTaskActivity;
import com.evbebex.activity.ShimingActivity;
import com.evbebex.bean.UserInfoBean;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

public class ConsoleFragment extends Fragment {

    @BindView(R.id.ll_release_task)
    LinearLayout llReleaseTask;
    @BindView(R.id.ll_setting_skills)
    LinearLayout llSettingSkills;
    @BindView(R.id.ll_my_work)
    LinearLayout llMyWork;
    @BindView(R.id.ll_my_found_job)
    LinearLayout llMyFoundJob;
    Unbinder unbinder;

    /**
     * Filled in onCreateView by casting the host, so hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    MainActivity context;

    //判断实名认证
    UserInfoBean userInfoBean;
    private Gson gson;
    /**
     * The what code passed to request and matched again in onSucceed to pick the handling branch.
     */
    private static final int USER_INFO = 3;
    /**
     * One listener instance serves every request this fragment sends.
     */
    private MyResponseListener responseListener = new MyResponseListener();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_console, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Must be set before any click, since onViewClicked and the listener use it to start
        // activities and reach the loding dialog.
        context = (MainActivity)getActivity();

        initView();
        return view;
    }

    private void initView() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @OnClick({R.id.ll_release_task, R.id.ll_setting_skills, R.id.ll_my_work, R.id.ll_my_found_job})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_release_task://发布零工
                // Releasing does not open a screen here; the next step waits for the certification
                // reply.
                getUserInfo();
                break;
            case R.id.ll_setting_skills://我的技能
                startActivity(new Intent(context, MySkillActivity.class));
                break;
            case R.id.ll_my_work://我招聘的工作
                startActivity(new Intent(context, MyReleaseActivity.class));
                break;
            case R.id.ll_my_found_job://我的应聘
                startActivity(new Intent(context, MyFindWorkActivity.class));
                break;
        }
    }

    private void getUserInfo() {
        // The user id comes from SPUtils with an empty default, so with no stored id the URL ends
        // in "?user_id=".
        String url = UrlUtils.USER_INFO + "?user_id=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // NoHttp goes to the network first and uses the cached reply only if that fails, so
        // offline the certification state may come from an earlier reply.
        stringRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        context.request(USER_INFO, stringRequest, responseListener);
    }

    //联网监听
    private class MyResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            if (context.loding != null)
                context.loding.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("任务地图 = " + response.get());

            // Gson is built on the first reply and reused afterwards.
            if (gson == null)
                gson = new Gson();

            switch (what) {
                case USER_INFO://判断实名认证
                    // A reply that isn't a success is ignored apart from onFinish hiding the
                    // loading dialog.
                    if (SystemUtils.isSuccess(response.get())) {
                        userInfoBean = gson.fromJson(response.get(), UserInfoBean.class);
                        // is_cert 1 opens ReleaseTaskActivity, 0 shows a toast and opens
                        // ShimingActivity, 2 only shows a toast, and any other value does nothing.
                        if (userInfoBean.data.is_cert == 1) {//已经认证
                            startActivity(new Intent(context, ReleaseTaskActivity.class));
                        } else if (userInfoBean.data.is_cert == 0) {//未认证
                            ToastUtil.showTextToast("请先实名认证！");
                            startActivity(new Intent(context, ShimingActivity.class));
                        } else if (userInfoBean.data.is_cert == 2) {//认证审核中
                            ToastUtil.showTextToast("您的实名认证正在审核中！");
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Only the base handling runs, so a failed check opens no screen.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            // Runs after success or failure, so the loading dialog shown in onStart is hidden
            // either way.
            if (context.loding.isShowing())
                context.loding.dismiss();

        }
    }
}
