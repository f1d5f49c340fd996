/*
 * Runs the main tabbed screen, where a bottom radio group picks one of five tab fragments shown in
 * a single container. On create it binds views and gets the IM kit for the stored user id. It then
 * builds the tab list, checks the first tab, logs into the IM service and registers the push alias
 * and tags. Once storage permission is granted, it asks the server for the newest version.
 * changeFragment keeps lastFragment pointing at the visible tab. The server version is compared
 * segment by segment with the installed versionName before any update dialog is shown.
 */
package com.evbebex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.evbebex.R;
import com.evbebex.bean.VersionBean;
import com.evbebex.dialog.UpdateDialog;
import com.evbebex.fragment.ConsoleFragment;
import com.evbebex.fragment.JobFragment;
import com.evbebex.fragment.MineCenterFragment;
import com.evbebex.fragment.PeopleFragment;
import com.evbebex.util.Constance;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.rb_job)
    RadioButton rbJob;
    @BindView(R.id.rb_people)
    RadioButton rbPeople;
    @BindView(R.id.rg_menu)
    RadioGroup rgMenu;
    private Fragment lastFragment;
    private List<Fragment> fragments;
    Activity context;
    private long mExitTime;
    private Gson gson;
    YWIMKit mIMKit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Published statically so other screens can reach the running main screen. It is set on
        // every create and cleared in onDestroy.
        instance = this;
        this.context = this;
        //获取IMKit实例对象
        mIMKit = YWAPI.getIMKitInstance(SPUtils.getData(Constance.USER_ID, ""), Constance.TALK_APPID);

        // initFragments has to come before initView, because checking the first radio button fires
        // onCheckedChanged, which reads the fragment list.
        initFragments();
        initView();
        LoginTalk();
        setTagAndAlias();
        //检查是否需要更新
        AndPermission.with(this)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //开启响应的方法
                        Request<String> requestString = NoHttp.createStringRequest(UrlUtils.NEW_VERSION);
                        // The code 0 passed here is the case that MyResponseListener.onSucceed
                        // matches.
                        request(0, requestString, responseListener);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //拒绝之后的方法
                        ToastUtil.showTextToast("关闭存储读写权限将导致无法正常使用，请在设置中手动开启!");
                    }
                })
                .start();
    }

    public static MainActivity instance = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this instance clears the field, so a newer instance that has already replaced it
        // keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tag = intent.getStringExtra("EXIT_TAG");
        // Only an incoming intent whose EXIT_TAG extra is exactly SINGLETASK closes this screen. A
        // missing or different value leaves it open.
        if (tag != null && !TextUtils.isEmpty(tag) && "SINGLETASK".equals(tag)) {
            finish();
        }
    }

    /**
     * List positions 0 to 4 must stay in the order that onCheckedChanged maps the radio ids to.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(JobFragment.instantiate(this, JobFragment.class.getName()));
        fragments.add(PeopleFragment.instantiate(this, PeopleFragment.class.getName()));
        fragments.add(ConsoleFragment.instantiate(this, ConsoleFragment.class.getName()));
        fragments.add(mIMKit.getConversationFragment());
        // The static instantiate creates the fragment named by its class-name argument, so this
        // entry is a MineCenterFragment.
        fragments.add(ConsoleFragment.instantiate(this, MineCenterFragment.class.getName()));
        // 重建时（如旋转屏幕）沿用 FragmentManager 恢复的页面，不再另加新的
        for (int i = 0; i < fragments.size(); i++) {
            // The tag "tab" plus the index matches the tag changeFragment gives a fragment when it
            // first adds it.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments.set(i, restored);
                // The restored fragment that is still visible becomes lastFragment, so the next
                // tab switch hides it.
                if (!restored.isHidden()) {
                    lastFragment = restored;
                }
            }
        }
    }

    /**
     * Hides the previous tab and shows the target, adding it to the container only on its first
     * visit, tagged by its index so that a recreated screen finds it again. This way each tab keeps
     * its state instead of being recreated.
     */
    private void changeFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null != lastFragment) {
            transaction.hide(lastFragment);
        }
        Fragment targetFragment = fragments.get(index);
        // For example, the first visit to index 2 adds the fragment with tag tab2. Later visits
        // only show it again, so its state is kept.
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);
        } else {
            transaction.add(R.id.fl_container, targetFragment, "tab" + index);
        }
        transaction.commit();
        lastFragment = targetFragment;
    }

    private void initView() {
        rgMenu.setOnCheckedChangeListener(this);
        // Checking this button fires onCheckedChanged, which calls changeFragment(0), so the job
        // tab is displayed on start.
        rbJob.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // A checked id outside these five cases changes nothing.
        switch (checkedId) {
            case R.id.rb_job:
                changeFragment(0);
                break;
            case R.id.rb_people:
                changeFragment(1);
                break;
            case R.id.rb_console:
                changeFragment(2);
                break;
            case R.id.rb_message:
                changeFragment(3);
                break;
            case R.id.rb_mine:
                changeFragment(4);
                break;
        }
    }

    /**
     * 设置推送的别名
     */
    private void setTagAndAlias() {
        Set<String> tags = new HashSet<>();
        // The tag set holds the user id only when one is stored. The alias passed below is the
        // stored id either way, and may be empty.
        if (!TextUtils.isEmpty(SPUtils.getData(Constance.USER_ID, ""))) {
            tags.add(SPUtils.getData(Constance.USER_ID, ""));
        }
        //调用JPush API设置Alias
        JPushInterface.setAliasAndTags(this, SPUtils.getData(Constance.USER_ID, ""), tags, mAliasCallback);
    }

    /**
     * Static, so it is shared by every instance. Code 0 and timeout code 6002 get their own
     * messages, other codes log the raw number, and each branch only writes a log line.
     */
    public static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;

            switch (code) {
                case 0:
                    logs = "Set tag and alias success极光推送别名设置成功";
                    Log.e("TAG", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试";
                    Log.e("TAG", logs);
                    break;
                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e("TAG", logs);
            }
        }
    };

    //在主界面，按两次返回键退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first Back press always shows the toast. For example,
            // a first press at time t sets mExitTime to t. A second press at t+1500 finishes and
            // ends the process, while one at t+2500 shows the toast again and resets the time.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastUtil.showTextToast("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // The Back key is always reported as handled; other keys go to the superclass.
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    private void LoginTalk() {
        String cpwd = "YOUR_IM_PASSWORD";

        final IYWLoginService loginService = mIMKit.getLoginService();
        // The login account is the user id stored by SPUtils.
        YWLoginParam loginParam = YWLoginParam.createLoginParam(SPUtils.getData(Constance.USER_ID, ""), cpwd);
        loginService.login(loginParam, new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int errCode, String description) {
                // Only errors are surfaced to the user; success and progress callbacks do nothing.
                ToastUtil.showTextToast("消息服务登录失败：" + description);
            }
        });
    }

    //检查是否需要更新
    private MyResponseListener responseListener = new MyResponseListener();

    private class MyResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Gson is created lazily on the first response and reused afterwards.
            if (gson == null) gson = new Gson();
            switch (what) {
                case 0:
                    if (SystemUtils.isSuccess(response.get())) {
                        final VersionBean versionBean = gson.fromJson(response.get(), VersionBean.class);
                        // Only a server version newer than the installed versionName shows the dialog.
                        String installed = "";
                        // If the package lookup fails, installed stays empty and isNewer counts it
                        // as all zeros. Any server version with a nonzero segment then shows the
                        // dialog.
                        try {
                            installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (isNewer(versionBean.data.version_str, installed)) {
                            final UpdateDialog updateDialog = new UpdateDialog(context, versionBean);
                            updateDialog.show();
                            if (versionBean.data.force_flag == 1) {

                            }
                        }
                    }
                    break;
            }
        }
    }

    /** 按段比较版本号，如 1.10.0 新于 1.9.2 */
    private static boolean isNewer(String server, String installed) {
        // Walks as many segments as the longer string has, counting a missing, non-numeric or
        // over-nine-digit segment as 0. This keeps parseInt within int range. For example, 1.10.0
        // against 1.9.2 is decided at segment 1 (10 > 9) and returns true. 1.2 against 1.2.0 finds
        // no difference and returns false.
        String[] serverParts = server.split("\\."), installedParts = installed.split("\\.");
        for (int i = 0; i < Math.max(serverParts.length, installedParts.length); i++) {
            int serverPart = i < serverParts.length && serverParts[i].matches("\\d{1,9}") ? Integer.parseInt(serverParts[i]) : 0;
            int installedPart = i < installedParts.length && installedParts[i].matches("\\d{1,9}") ? Integer.parseInt(installedParts[i]) : 0;
            if (serverPart != installedPart) {
                return serverPart > installedPart;
            }
        }
        return false;
    }
}
