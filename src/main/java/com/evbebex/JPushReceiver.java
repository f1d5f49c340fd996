/*
 * Handles broadcasts from the JPush SDK, and only the notification-opened action starts anything.
 * For that action the notification's extra JSON is parsed and its "type" picks a screen. Types 1
 * to 6 go through a NotificationBarEvent with the "id" and "order_id" values, while 7 and 8 start
 * MainActivity or ShimingActivity directly. Every screen starts in a new task, because the
 * receiver's context is not an Activity.
 */
package com.evbebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evbebex.activity.MainActivity;
import com.evbebex.activity.ShimingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";
    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh helper is made on each broadcast; NotificationBarEvent keeps no fields, so
        // nothing carries over between broadcasts.
        NotificationBarEvent event = new NotificationBarEvent();
        // Any exception, such as a null extras bundle making getString throw, ends onReceive here
        // without any action; it is logged.
        try {
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_CONTENT_TITLE);
                String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // Title, content type and the raw extra are logged at error level, so they show
                // even under strict log filters.
                Log.e(TAG, "收到了自定义消息消息内容是2:" + title);
                Log.e(TAG, "收到了自定义消息消息extra是2:" + contentType);
                Log.e(TAG, "收到了自定义消息消息extra是2:" + extra);
                try {
                    // The extra must be JSON with "type", "id" and "order_id" keys. If any key is
                    // missing, getString throws, nothing opens (even for types 7 and 8, which use no
                    // id) and the extra is logged.
                    JSONObject jsonObject = new JSONObject(extra);
                    String type = jsonObject.getString("type");
                    String p_id = jsonObject.getString("id");
                    String order_id = jsonObject.getString("order_id");
                    // Type "1" opens LookPeopleActivity, "2" opens JobDetailActivity with the
                    // caller's sign, and "3" to "6" all take the same openNotification2 path. Any
                    // other string, such as "9", matches no case and nothing opens.
                    switch (type) {
                        case "1":
                            //打开查看详情界面
                            event.openNotification3(context, p_id, order_id, "tongyi");
                            break;
                        case "2":
                            //打开查看详情界面
                            event.openNotification(context, p_id, order_id, "tongyi");
                            break;
                        case "3":
                            //打开查看详情界面
                            event.openNotification2(context, p_id, order_id, "chakan");
                            break;
                        case "4":
                            //打开查看详情界面
                            event.openNotification2(context, p_id, order_id, "chakan");
                            break;
                        case "5":
                            //打开查看详情界面
                            event.openNotification2(context, p_id, order_id, "chakan");
                            break;
                        case "6":
                            //打开查看详情界面
                            event.openNotification2(context, p_id, order_id, "chakan");
                            break;
                        case "7":
                            Intent intent1 = new Intent(context, MainActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called
                            // from the receiver's context rather than from an Activity.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                            break;
                        case "8":
                            Intent intent2 = new Intent(context, ShimingActivity.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent2);
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "通知extra无法解析:" + extra, e);
                }
            }
        } catch (Exception e){
            // The action is logged with the exception so that a failing broadcast type can be told
            // apart in the log.
            Log.e(TAG, "推送广播处理失败:" + intent.getAction(), e);
        }
    }
}
