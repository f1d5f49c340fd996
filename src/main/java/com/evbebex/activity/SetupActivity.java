/*
 * Settings screen: it shows the current cache size and the app's version name, clears the cache,
 * opens two web pages, and logs the user out. ButterKnife binds the views in onCreate, and
 * initView fills them. A single click handler then dispatches on the view id. Logout runs only
 * after the user confirms a dialog. It first clears the push alias and tags and wipes SPUtils
 * storage. Then it closes MainActivity and MineCenterActivity through their static instance
 * fields, finishes this screen and opens LoginActivity.
 */
package com.evbebex.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.evbebex.R;
import com.evbebex.util.DataCleanManager;
import com.evbebex.util.SPUtils;
import com.evbebex.util.UrlUtils;

import java.util.HashSet;
import java.util.Set;

public class SetupActivity extends BaseActivity {
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Set to this activity in onCreate and used as the Context for DataCleanManager, the intents
     * and the dialog builder.
     */
    Activity context;
    @BindView(R.id.ll_clear_lay)
    LinearLayout llClearLay;
    @BindView(R.id.tv_cache)
    TextView tvCache;
    @BindView(R.id.ll_question_lay)
    LinearLayout llQuestionLay;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    @BindView(R.id.ll_xieyi_lay)
    LinearLayout llXieyiLay;
    @BindView(R.id.btn_out)
    Button btnOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        context = this;
        // Binding has to follow setContentView so the ids resolve, and precede initView, which
        // writes to the bound views.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvTitle.setText("设置");
        try {
            // The size text comes from DataCleanManager; if computing it throws, the label keeps
            // its layout text.
            tvCache.setText(DataCleanManager.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageManager manager = this.getPackageManager();
            // Reads this app's own package with no extra flags; only versionName is used, and a
            // lookup failure leaves the version label unchanged.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            tvVersionName.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.ll_back, R.id.ll_clear_lay, R.id.ll_xieyi_lay, R.id.ll_question_lay, R.id.btn_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_clear_lay:
                // The size is read again after clearing so the label shows what remains rather
                // than the old figure.
                DataCleanManager.clearAllCache(context);
                try {
                    tvCache.setText(DataCleanManager.getTotalCacheSize(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_xieyi_lay:
                // Both web entries reuse WebActivity and differ only in the "title" and "url"
                // extras.
                Intent i = new Intent(context, WebActivity.class);
                i.putExtra("title","用户协议");
                i.putExtra("url",UrlUtils.XIEYI);
                startActivity(i);
                break;
            case R.id.ll_question_lay:
                Intent j = new Intent(context, WebActivity.class);
                j.putExtra("title","常见问题");
                j.putExtra("url",UrlUtils.WENTI);
                startActivity(j);
                break;
            case R.id.btn_out:
                // "Cancel" has a null listener, so it just dismisses; all logout work sits in the
                // positive button.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("确认退出？")
                        .setNegativeButton("取消",null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancleTagAndAlias();
                                SPUtils.cleanAll();
                                // The static instance fields let this screen close those
                                // activities so that Back from the login screen cannot return to
                                // them; each is skipped when null.
                                if (MainActivity.instance != null) MainActivity.instance.finish();
                                if (MineCenterActivity.instance != null) MineCenterActivity.instance.finish();
                                // Finishing before startActivity is fine here because context
                                // still refers to this activity while the call runs.
                                finish();
                                startActivity(new Intent(context,LoginActivity.class));
                            }
                        });
                dialog.show();
                break;
        }
    }

    //取消推送tag和别名
    private void cancleTagAndAlias() {
        // An empty alias and an empty tag set are sent so the device's registration is replaced
        // with nothing; the result goes to the callback held statically by MainActivity.
        Set<String> tagList = new HashSet<String>();
        //调用JPush API设置Tag
        JPushInterface.setAliasAndTags(this, "", tagList, MainActivity.mAliasCallback);
    }
}
