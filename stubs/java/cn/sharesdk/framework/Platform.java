// Stand-in for the sign-in and share service's Platform: sign-in returns the account that Java system properties name; a share is kept in an outbox and reported complete.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * No platform app or server exists here. The signed-in account is named by Java system properties:
 * <ul>
 * <li>{@code sharesdk.account.unionid}: the account's id; without it (unset or empty) sign-in is cancelled;</li>
 * <li>{@code sharesdk.account.nickname}, {@code sharesdk.account.sex}, {@code sharesdk.account.headimgurl},
 * and any other {@code sharesdk.account.<key>}: the profile's other entries, under {@code <key>}.</li>
 * </ul>
 * Every platform (WeChat, QQ, ...) behaves the same and stands for the same account. Results reach the listener through the main looper,
 * so a listener set just after the call still gets them. No platform receives a share, so what is shared goes to an outbox
 * (newest last) that tests read, as a platform's user would see it.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;
    private static final String ACCOUNT = "sharesdk.account.";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<HashMap<String, Object>> OUTBOX = new ArrayList<HashMap<String, Object>>();
    private PlatformActionListener listener;

    Platform() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** No platform app signs in here, so single sign-on has nothing to change. */
    public void SSOSetting(boolean disable) {
    }

    /** No sign-in is kept between calls here: each sign-in reads the properties again. */
    public void removeAccount(boolean removeCookie) {
    }

    /** The platform's app counts as installed, so shares go through. */
    public boolean isClientValid() {
        return true;
    }

    /** Signs in and reports the profile of the account the properties name (user null: the signed-in user). */
    public void showUser(String user) {
        final HashMap<String, Object> profile = new HashMap<String, Object>();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(ACCOUNT)) {
                profile.put(key.substring(ACCOUNT.length()), System.getProperty(key));
            }
        }
        final boolean named = profile.get("unionid") != null && !"".equals(profile.get("unionid"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (named) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, profile);
                } else {
                    listener.onCancel(Platform.this, ACTION_USER_INFOR);
                }
            }
        });
    }

    /** What was shared, newest last: title, text, url, titleUrl, shareType as the app set them. */
    public static List<HashMap<String, Object>> outbox() {
        return OUTBOX;
    }

    public void share(ShareParams params) {
        final HashMap<String, Object> shared = new HashMap<String, Object>(params.values);
        OUTBOX.add(shared);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, shared);
                }
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
