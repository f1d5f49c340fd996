package com.evbebex.util;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.evbebex.bean.PayEvent;
import com.evbebex.bean.PayMoneyBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts an Alipay or WeChat payment from the order data the server signed. A completed payment
 * reaches the screens as a PayEvent (each closes or reloads on it); any other result is toasted and
 * leaves the screen open, the order unpaid.
 */
public class PayUtils {

    public static final String SUCCESS = "success";

    /**
     * PayTask blocks until Alipay answers, so it runs on a worker thread; EventBus hands the
     * result to the main-thread subscribers.
     */
    public static void go2Alipay(final Activity context, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(context).payV2(orderInfo, true);
                // resultStatus 9000 is a completed payment.
                result(result != null && "9000".equals(result.get("resultStatus")));
            }
        }).start();
    }

    /**
     * Hands a wallet's result to the screens: a PayEvent when paid, else a toast.
     */
    public static void result(boolean paid) {
        if (paid) {
            EventBus.getDefault().post(new PayEvent(SUCCESS));
        } else {
            ToastUtil.showTextToast("支付未完成");
        }
    }

    /**
     * The result comes back through WXPayEntryActivity.
     */
    public static void wechatPay(Context context, PayMoneyBean.BeanData data) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constance.WECHAT_APPID);
        api.registerApp(Constance.WECHAT_APPID);
        PayReq req = new PayReq();
        req.appId = data.appid;
        req.partnerId = data.partnerid;
        req.prepayId = data.prepayid;
        req.nonceStr = data.noncestr;
        req.timeStamp = data.timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = data.sign;
        if (!api.sendReq(req)) {
            ToastUtil.showTextToast("请先安装微信");
        }
    }
}
