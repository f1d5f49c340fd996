/*
 * Shows an alert with a fixed title, message and a single OK button; the null listener means the
 * button only dismisses it.
 */
package com.evbebex.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 通用对话框
 */
public class DialogUtil {

    /**
     * 操作成功提示
     */
    public static void dialogsuccess(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("邀请成功")
                .setPositiveButton("确定", null)
                .show();
    }
}
