/*
 * Sets up process-wide libraries once per process at startup: NoHttp, JPush, WeChat registration
 * and the Alibaba OpenIM SDK. The application context is kept in a static field for getAppContext.
 * OpenIM init runs only in the main process, and the chat UI, notification and emoticon bindings
 * plus Album setup are skipped in the TCMS service process. attachBaseContext installs MultiDex
 * before onCreate runs.
 */
package com.evbebex;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.wxlib.util.SysUtil;
import com.evbebex.util.ChattingUI;
import com.evbebex.util.Constance;
import com.evbebex.util.ConversationUI;
import com.evbebex.util.NotificationInitSampleHelper;
import com.evbebex.util.SmilyCustomSample;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;

import java.util.Locale;

public class MyApplication extends Application {

    private static Context context;
    private IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        // 这里返回的是Application的全局Context
        context = getApplicationContext();
        NoHttp.initialize(this);
        Logger.setDebug(false);
        Logger.setTag("Demo-Tag");
        // JPush runs in debug mode, so the SDK writes verbose logs.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        regTowx();
        // SysUtil is given the application before the process checks below, which rely on it.
        SysUtil.setApplication(this);
        //如果在":TCMSSevice"的进行service组件初始化，不接收消息
        if(!SysUtil.isTCMSServiceProcess(this)){
            if(SysUtil.isMainProcess()){
                //请在下方填写您应用的appKey
                YWAPI.init(this, Constance.TALK_APPID);
            }
            //换肤
            AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT,
                    ChattingUI.class);
            AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT,
                    ConversationUI.class);

            AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT,
                    NotificationInitSampleHelper.class);

//          表情绑定
//          开发者将自己的表情封装成SmilySDKBase的形式，并注册给openIMSDK
            SmilyCustomSample.init();
            // Album loads its images through MediaLoader and shows text in the device's current
            // locale.
            Album.initialize(AlbumConfig.newBuilder(this)
                    .setAlbumLoader(new MediaLoader())
                    .setLocale(Locale.getDefault())
                    .build());
        }
    }

    /**
     * Gives SysUtil the application first, then asks whether this is the TCMS service process, the
     * same order onCreate keeps.
     */
    private boolean mustRunFirstInsideApplicationOnCreate() {
        //必须放在不需要进行init的第一位
        SysUtil.setApplication(this);
        return SysUtil.isTCMSServiceProcess(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes in secondary dex files can load before
        // onCreate touches them.
        MultiDex.install(this);
    }
    /**
     * 微信注册
     * */
    public void regTowx() {
        // The third argument turns on the SDK's signature check, and the same app id is then
        // registered with WeChat.
        api = WXAPIFactory.createWXAPI(this, Constance.WECHAT_APPID, true);
        api.registerApp(Constance.WECHAT_APPID);
    }

    /**
     * 获取全局的Context
     */
    public static Context getAppContext() {
        // Null if called before onCreate has stored the context.
        return context;
    }
}
