/*
 * Opens the IM kit's chat screen with the given user, getting the kit for the user id saved in
 * preferences (empty string when none is saved) and the app key.
 */
package com.evbebex.util;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;

public class ChatUtil {

    public static void go2Chat(Activity context, String user_id)
    {
        YWIMKit mIMKit= YWAPI.getIMKitInstance(SPUtils.getData(Constance.USER_ID,""), Constance.TALK_APPID);
        Intent intent = mIMKit.getChattingActivityIntent(user_id, Constance.TALK_APPID);
        context.startActivity(intent);
    }
}
