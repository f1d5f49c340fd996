// Stand-in for NoHttp (com.yanzhenjie.nohttp): entry point creating requests and the request queue.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.File;

public class NoHttp {

    private static Context context;

    /**
     * Keeps the application context; its cache dir holds the replies of cached requests.
     */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Folder of cached replies, or null before initialize.
     */
    public static File getCacheDir() {
        return context == null ? null : new File(context.getCacheDir(), "nohttp");
    }

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }
}
