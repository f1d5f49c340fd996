/*
 * Robolectric tests of MainActivity against the backend started once for the class. They check
 * that exactly one tab fragment shows at a time, that a second back press exits through
 * System.exit (caught by a temporary SecurityManager), that a newer backend version leads through
 * AndPermission's storage prompt to the update dialog and a DownloadManager request, and that
 * recreation keeps the chosen tab and MainActivity.instance in step. They also check that JPush
 * notification taps open a screen by type, and that customer-service chat opens once the service
 * account has loaded. The version test sets the backend's newest version and puts back 1.1.0 in a
 * finally block.
 */
package com.evbebex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.mobileim.ChattingActivity;
import com.alibaba.mobileim.ConversationFragment;
import com.evbebex.activity.JobDetailActivity;
import com.evbebex.activity.KefuActivity;
import com.evbebex.activity.LookPeopleActivity;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.ShimingActivity;
import com.evbebex.dialog.UpdateDialog;
import com.evbebex.fragment.ConsoleFragment;
import com.evbebex.fragment.JobFragment;
import com.evbebex.fragment.MineCenterFragment;
import com.evbebex.fragment.PeopleFragment;
import com.evbebex.util.UrlUtils;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.evbebex.Backend.api;
import static com.evbebex.Backend.call;
import static com.evbebex.Backend.click;
import static com.evbebex.Backend.next;
import static com.evbebex.Backend.started;
import static com.evbebex.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, back twice to exit, the version check, notification taps and chat. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.up();
    }

    static MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The fragment of the tab on show. */
    private static Fragment shown(MainActivity main) {
        // Idled first, so pending fragment transactions are applied before checking visibility.
        ShadowLooper.idleMainLooper();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // Fails if a second fragment is visible; returns null when all are hidden.
                assertNull("two tabs on show", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void back(Activity a) {
        // A full press, down then up, as a physical key sends it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() throws Exception {
        MainActivity main = mainScreen();
        assertEquals(JobFragment.class, shown(main).getClass());
        // Parallel arrays: tapping tabs[i] must show screens[i], ending back on the job tab.
        int[] tabs = {R.id.rb_people, R.id.rb_console, R.id.rb_message, R.id.rb_mine, R.id.rb_job};
        Class<?>[] screens = {PeopleFragment.class, ConsoleFragment.class, ConversationFragment.class,
                MineCenterFragment.class, JobFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(screens[i], shown(main).getClass());
        }
        click(main, R.id.rb_message);
        ArrayList<View> texts = new ArrayList<View>();
        // findViewsWithText matches text that contains the search string, ignoring case, so the
        // exact text is then asserted.
        shown(main).getView().findViewsWithText(texts, "消息", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("消息", ((TextView) texts.get(0)).getText().toString());

        back(main);
        // The first back press only shows the toast and leaves the screen running.
        until(AccountTest.toast("再按一次退出程序"));
        assertFalse(main.isFinishing());
        // checkPermission allows everything so this manager can later be removed with null;
        // checkExit throws, turning System.exit into an exception that carries its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(main);
            fail("the second back did not exit");
        } catch (SecurityException exit) {
            // The second press exits with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Always removed, so other tests keep normal exit behaviour.
            System.setSecurityManager(null);
        }
        // The screen is finishing even though the exit itself was intercepted.
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOffersItsDownloadOnceStorageIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted earlier: AndPermission keeps one pending listener, which the job tab's location request would take.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Makes 1.2.0 the backend's newest version, newer than the app's.
        call("/operator/version?version_str=1.2.0&intro=fixes");
        try {
            MainActivity main = mainScreen();
            Intent ask = started(main, PermissionActivity.class);
            // The permission screen must be declared in the manifest for the prompt to open on a
            // device.
            assertNotNull("not declared", app.getPackageManager().resolveActivity(ask, 0));
            PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            // The user grants the storage permission that AndPermission's screen asks for.
            String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
            shadowOf(app).grantPermissions(asked);
            permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode,
                    asked, new int[]{PackageManager.PERMISSION_GRANTED});
            // Advances the main looper's clock so AndPermission's delayed check of the grant runs.
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(300));
            until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
                }
            });
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("最新版本：V1.2.0", ((TextView) update.findViewById(R.id.tv_update_title)).getText().toString());
            update.findViewById(R.id.btn_update_id_ok).performClick();
            assertFalse(update.isShowing());
            String fileUrl = call(api("version/getNewestVersion")).getJSONObject("data").getString("file_url");
            DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(downloads).getRequestCount());
            // The download must target the app's configured base URL, so the backend's base in the
            // file URL is swapped for UrlUtils.Base_Url before comparing.
            assertEquals(fileUrl.replace(Backend.BASE + "/", UrlUtils.Base_Url),
                    shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
            for (String notNewer : new String[]{"1.1.0", "1.0.9"}) {
                call("/operator/version?intro=&version_str=" + notNewer);
                // Clears earlier dialogs, so only those shown by this new main screen are checked.
                ShadowDialog.reset();
                mainScreen();
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // AndPermission checks the grant after 250 ms
                // Waits a second of real time, then idles again, so work arriving from outside the
                // main looper gets to run.
                Thread.sleep(1000);
                ShadowLooper.idleMainLooper();
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    assertFalse(notNewer + " offers no update", shown instanceof UpdateDialog);
                }
            }
        } finally {
            // Puts the newest version back to 1.1.0, so other tests see no update offer.
            call("/operator/version?version_str=1.1.0&intro=");
        }
    }

    @Test
    public void rotationKeepsOneSetOfTabsAndLetsTheOldScreenGo() throws Exception {
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).setup();
        click(opened.get(), R.id.rb_console);
        // Recreation must bring back the console tab rather than add a second set of tabs.
        opened.recreate();
        assertEquals(ConsoleFragment.class, shown(opened.get()).getClass());
        click(opened.get(), R.id.rb_job);
        assertEquals(JobFragment.class, shown(opened.get()).getClass());
        // The static instance follows the recreated screen, and destroying it clears the
        // reference.
        assertSame(opened.get(), MainActivity.instance);
        opened.pause().stop().destroy();
        assertNull(MainActivity.instance);
    }

    @Test
    public void notificationTapsOpenTheScreenOfTheirType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] screens = {LookPeopleActivity.class, JobDetailActivity.class, JobDetailActivity.class,
                JobDetailActivity.class, JobDetailActivity.class, JobDetailActivity.class, MainActivity.class,
                ShimingActivity.class};
        // Types 1 to 8 index screens at type − 1; the category makes the broadcast reach the app's
        // own receiver.
        for (int type = 1; type <= 8; type++) {
            app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"id\":\"11\",\"order_id\":\"22\"}"));
            ShadowLooper.idleMainLooper();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals("type " + type, screens[type - 1].getName(), opened.getComponent().getClassName());
            // Type 1 carries uid and order_id, type 2 swaps the ids into id and p_id, types 3 to 6
            // pass only p_id, and types 7 and 8 carry no extras.
            String expected = type == 1 ? "uid=11 order_id=22 sign=tongyi"
                    : type == 2 ? "id=22 p_id=11 sign=tongyi" : type <= 6 ? "p_id=11 sign=chakan" : "";
            StringBuilder extras = new StringBuilder();
            // The keys are joined in this fixed order, so the expected strings list them in the
            // same order.
            for (String key : new String[]{"uid", "id", "p_id", "order_id", "sign"}) {
                if (opened.hasExtra(key)) {
                    extras.append(extras.length() == 0 ? "" : " ").append(key).append('=').append(opened.getStringExtra(key));
                }
            }
            assertEquals("type " + type, expected, extras.toString());
        }

        // A tap whose extra lacks the ids, and one without extras, open nothing and are logged.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"7\"}"));
        // This broadcast has no extra at all, unlike the one above, which has a type but no ids.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // Neither malformed tap started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JIGUANG-Example")) {
            // Only entries carrying a throwable count, one for each malformed tap.
            logged += item.throwable == null ? 0 : 1;
        }
        assertEquals(2, logged);
    }

    @Test
    public void customerServiceChatOpensTheChattingScreenWithTheAppsTitle() throws Exception {
        // The service account id the backend returns, which the chat screen must later show as its
        // title.
        final String service = call(api("set/getCustomerService")).getJSONObject("data").getString("client_id");
        // Opened as the mine tab's "联系客服" opens it; its chat button waits for the service account.
        final KefuActivity kefu = Robolectric.buildActivity(KefuActivity.class).setup().get();
        // The private field kefu is read by reflection to learn when the screen has loaded the
        // service account, since the chat button needs it.
        final Field loaded = KefuActivity.class.getDeclaredField("kefu");
        loaded.setAccessible(true);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return service.equals(loaded.get(kefu));
            }
        });
        click(kefu, R.id.ll_talk_lay);
        ChattingActivity chat = next(kefu, ChattingActivity.class);
        // The chat title shows the service account's id.
        assertEquals(service, ((TextView) chat.findViewById(R.id.nicheng)).getText().toString());
        click(chat, R.id.layout_back);
        // The chat screen's back control finishes it.
        assertTrue(chat.isFinishing());
    }
}
