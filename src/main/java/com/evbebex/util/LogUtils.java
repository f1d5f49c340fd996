/*
 * Writes error-level log lines under one shared tag; setting the constant flag to false silences
 * every call.
 */
package com.evbebex.util;

import android.util.Log;

public class LogUtils {
    private static final boolean isShow = true;
    private static final String TAG = "tag";

    public static void e(String message){
        if (isShow){
            Log.e(TAG, message);
        }
    }
}
