package com.evbebex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbebex.util.Constance;
import com.evbebex.util.SPUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the backend stand-in as a test reaches it (SMS outbox, operator paths), and a user's steps on screens. */
public final class Backend {
    static final String BASE = "http://127.0.0.1:" + Integer.getInteger("backend.port", 18610);
    private static int phones;

    private Backend() {
    }

    /** A phone number no other test has used in this run of the backend. */
    static String newPhone() {
        return "139" + String.format("%08d", (System.currentTimeMillis() / 1000 % 100000) * 1000 + phones++);
    }

    /** GETs a path of the backend stand-in and answers its JSON, waiting for the server to come up. */
    static JSONObject call(String pathAndQuery) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return read((HttpURLConnection) new URL(BASE + pathAndQuery).openConnection(Proxy.NO_PROXY));
            } catch (java.net.ConnectException e) {
                if (tries > 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Waits for the backend stand-in, which Maven starts beside the tests. */
    static void up() throws Exception {
        call("/sms/outbox?mobile=0");
    }

    /** Cuts the app off from the backend (its proxy points at a closed port) or joins it again, as a lost network would. */
    static void network(boolean up) {
        System.setProperty("http.proxyPort", up ? String.valueOf(Integer.getInteger("backend.port", 18610)) : "1");
    }

    static String api(String path) {
        return "/index.php/api/" + path + ".html";
    }

    /** The newest SMS code sent to a phone. */
    static String smsCode(String phone) throws Exception {
        return call("/sms/outbox?mobile=" + phone).getString("data");
    }

    /** Runs the main looper until the condition holds, as replies from the backend arrive. */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }

    /** Waits until the activity starts another screen and checks which. */
    static Intent started(final Activity from, Class<? extends Activity> expected) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens a screen as the system would and lets the loads it sends on opening come back, so none lands after a later tap. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return opened;
    }

    /** Waits until the activity starts another screen, checks which, and opens it as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Once the view shows this text. */
    static Callable<Boolean> shows(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(a, id));
            }
        };
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        // Taps come apart in time: what the tap posted runs (ButterKnife takes the next tap only after that).
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /** POSTs a multipart form to a backend path: name, value pairs; a name ending in "@" sends its value as a file. */
    static JSONObject post(String path, String... parts) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < parts.length; i += 2) {
            String name = parts[i].replace("@", "");
            body.append("--part\r\nContent-Disposition: form-data; name=\"").append(name)
                    .append(parts[i].endsWith("@") ? "\"; filename=\"" + name + ".png" : "").append("\"\r\n\r\n")
                    .append(parts[i + 1]).append("\r\n");
        }
        c.getOutputStream().write(body.append("--part--\r\n").toString().getBytes("UTF-8"));
        return read(c);
    }

    /** A new user whose certification the operator approved (is_cert 1), logged in here as LoginActivity saves it. */
    static String certifiedUser() throws Exception {
        String[] user = newUser();
        certified(user);
        loggedIn(user);
        return user[0];
    }

    /** Registers a user through the backend's own paths (sendCode, reg, login); answers {user id, phone}. */
    static String[] newUser() throws Exception {
        String phone = newPhone();
        String session = call(api("login/sendCode") + "?type=1&mobile=" + phone).getJSONObject("data").getString("session_id");
        call(api("login/reg") + "?password=pw1234&mobile=" + phone + "&code=" + smsCode(phone) + "&session_id=" + session);
        return new String[]{call(api("login/login") + "?password=pw1234&mobile=" + phone).getJSONObject("data").getString("user_id"), phone};
    }

    /** The user logged in, as LoginActivity saves one. */
    static void loggedIn(String[] user) {
        SPUtils.saveData(Constance.USER_ID, user[0]);
        SPUtils.saveData("mobile", user[1]);
    }

    /** Submits the user's real-name certification as ShimingActivity does (ID photos in a multipart body); the operator approves it. */
    static void certified(String[] user) throws Exception {
        String session = call(api("login/sendCode") + "?type=6&mobile=" + user[1]).getJSONObject("data").getString("session_id");
        post(api("user/idCert"), "user_id", user[0], "realname", "张三", "card_num", "110101199001011234", "mobile", user[1],
                "code", smsCode(user[1]), "session_id", session, "card_face@", "face", "card_back@", "back");
        assertEquals(1, call("/operator/cert?approve=1&user_id=" + user[0]).getInt("code"));
    }

    /** A picture in the phone's gallery: in MediaStore's images, where Album looks, and in its file. */
    static File picture() throws Exception {
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Cursor row = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File png = new File(row.getString(0));
        row.close();
        png.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    /** Pulls a list up for more while the network is down, and waits until neither of its spinners turns any more. */
    static void failedLoadMore(final SmartRefreshLayout refreshLayout) throws Exception {
        network(false);
        try {
            refreshLayout.autoLoadMore();
            until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (int i = 0; i < refreshLayout.getChildCount(); i++) {
                        if (refreshLayout.getChildAt(i) instanceof ProgressBar && refreshLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                            return false;
                        }
                    }
                    return true;
                }
            });
        } finally {
            network(true);
        }
    }
}
