// Stand-in for NoHttp (com.yanzhenjie.nohttp): runs requests on background threads, answers on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor;

    public RequestQueue(int threadCount) {
        executor = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "NoHttp-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * onStart, then onSucceed or onFailed, then onFinish, each posted to the main thread in order.
     */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean useCache = request.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE;
                String body;
                try {
                    body = request.execute();
                    if (useCache) {
                        writeCache(request.getCacheKey(), body);
                    }
                } catch (Exception e) {
                    Logger.d("request failed: " + e);
                    body = useCache ? readCache(request.getCacheKey()) : null;
                }
                @SuppressWarnings("unchecked")
                final Response<T> response = new Response<T>((T) body, request.getTag());
                final boolean succeed = body != null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeed) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    /**
     * Replies are kept as files in the app cache folder, each named by the MD5 hex of its cache
     * key. The library keeps its cache in a database by default.
     */
    private static File cacheFile(String key) {
        File dir = NoHttp.getCacheDir();
        if (dir == null) {
            return null;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeCache(String key, String body) {
        File file = cacheFile(key);
        if (file == null) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            out.write(body.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Logger.d("cache write failed: " + e);
        }
    }

    private static String readCache(String key) {
        File file = cacheFile(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) != -1) {
                off += len;
            }
            in.close();
            return new String(bytes, 0, off, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
