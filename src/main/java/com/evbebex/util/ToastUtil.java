/*
 * Both methods post their work to a handler on the main looper, so they may be called from any
 * thread; the toast is built and shown there.
 */
package com.evbebex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evbebex.MyApplication;

/**
 * Toast 提示，任何线程都可调用
 */
public class ToastUtil {

    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    /**
     * 全局复用一个 Toast，连续提示时只更新文字
     */
    public static void showTextToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Created once with the application context and reused afterwards, so it never
                // holds a screen's context.
                if (toast == null) {
                    toast = Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(msg);
                }
                toast.show();
            }
        });
    }

    public static void show(final Context context, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
