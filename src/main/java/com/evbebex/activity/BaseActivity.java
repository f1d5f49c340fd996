/*
 * Base screen for the app. It gives each subclass a progress dialog, which is built in onCreate
 * but not shown, and a request method that feeds one static NoHttp queue. That queue is created on
 * the first call and then kept for the whole process.
 */
package com.evbebex.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

/**
 * 所有界面的父类：加载框和网络请求
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 整个应用共用一个请求队列
     */
    private static RequestQueue requestQueue;

    /**
     * 加载框，onCreate 之后不为空
     */
    public Dialog loding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        loding = dialog;
    }

    /**
     * 发起请求，回调在主线程
     */
    public void request(int what, Request<String> request, SimpleResponseListener<String> listener) {
        // The queue is created lazily in a static field, so every screen after the first reuses
        // the same queue instead of opening a new one.
        if (requestQueue == null) {
            requestQueue = NoHttp.newRequestQueue();
        }
        requestQueue.add(what, request, listener);
    }
}
