/*
 * Builds and starts intents that open screens for tapped push notifications, each in a new task.
 * openNotification opens JobDetailActivity with the caller's sign. openNotification2 opens the
 * same screen with only "p_id" and a fixed "chakan" sign, and drops its order_id and sign
 * arguments. openNotification3 opens LookPeopleActivity with "uid", "order_id" and a fixed
 * "tongyi" sign.
 */
package com.evbebex;

import android.content.Context;
import android.content.Intent;

import com.evbebex.activity.JobDetailActivity;
import com.evbebex.activity.LookPeopleActivity;

public class NotificationBarEvent {


    public void receivingNotification(Context context, String bundle){
    }

    public void openNotification(Context context, String id,String order_id, String sign){

        Intent intent = new Intent(context, JobDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The keys are crossed: the order id goes under "id" and the id argument under "p_id".
        intent.putExtra("id",order_id);
        intent.putExtra("p_id",id);
        intent.putExtra("sign",sign);
        context.startActivity(intent);

    }

    public void openNotification2(Context context, String id,String order_id, String sign){

        Intent intent = new Intent(context, JobDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("p_id",id);
        intent.putExtra("sign","chakan");
        context.startActivity(intent);

    }

    public void openNotification3(Context context, String id,String order_id, String sign){
        Intent intent = new Intent(context, LookPeopleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uid",id);
        intent.putExtra("order_id",order_id);
        intent.putExtra("sign","tongyi");
        context.startActivity(intent);

    }
}
