/*
 * Robolectric tests that drive the employer's task screens by tapping, typing and spinning
 * pickers, then check what the screens show and what Backend calls report. The Places shadow
 * answers every Geocoder name search from PLACES, and located() saves PLACES[0] as the device's
 * position before each test, so place search and the nearby list have fixed results. Helpers build
 * on one another: views, laidOut and row find bound rows; pickPhotos and pickPlace walk through
 * the album and search screens and feed their results back; describe fills the release form on top
 * of those. task and ongoing put tasks and orders in place through direct backend calls, so the
 * list tabs have content without going through the UI. Titles carry System.nanoTime so a row
 * lookup matches only the task the test itself made.
 */
package com.evbebex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbebex.activity.EditTaskActivity;
import com.evbebex.activity.JobDetailActivity;
import com.evbebex.activity.LookPeopleActivity;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.MyReleaseActivity;
import com.evbebex.activity.ReleaseTaskActivity;
import com.evbebex.adapter.PhotoAdapter;
import com.evbebex.address.SearchLocationActivity;
import com.evbebex.util.Constance;
import com.evbebex.util.SPUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.album.app.album.AlbumActivity;
import com.yanzhenjie.permission.PermissionActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;


import static com.evbebex.AccountTest.finishing;
import static com.evbebex.AccountTest.toast;
import static com.evbebex.Backend.api;
import static com.evbebex.Backend.call;
import static com.evbebex.Backend.click;
import static com.evbebex.Backend.next;
import static com.evbebex.Backend.shows;
import static com.evbebex.Backend.started;
import static com.evbebex.Backend.type;
import static com.evbebex.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The employer's task jobs against the backend stand-in: release (photos from the album, top placement), edit, my released tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmployerTaskTest.Places.class)
public class EmployerTaskTest {
    /**
     * Each entry is name, latitude, longitude, kept as strings because SPUtils stores strings and
     * the task query embeds them; entry 0 is the device's place and the release place, entry 1 is
     * the place the edit test moves to.
     */
    private static final String[][] PLACES = {{"拉萨市布达拉宫广场", "29.6555", "91.1172"}, {"拉萨市大昭寺", "29.6530", "91.1320"}};

    /** The geocoding service as the device reaches it: the known places whose name holds the typed text. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (String[] p : PLACES) {
                // The size check caps results at max; a max of 0 returns nothing.
                if (p[0].contains(name) && found.size() < max) {
                    Address a = new Address(Locale.CHINA);
                    a.setAddressLine(0, p[0]);
                    a.setLatitude(Double.parseDouble(p[1]));
                    a.setLongitude(Double.parseDouble(p[2]));
                    found.add(a);
                }
            }
            return found;
        }
    }

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once for the whole class, before the first test and before any @Before.
        Backend.up();
    }

    /** Where the last location fix put this device, as JobFragment saves it. */
    @Before
    public void located() {
        // Saved before every test so that tasks created at PLACES[0]'s coordinates by task() and
        // describe() are close to the device for the nearby list.
        SPUtils.saveData(Constance.LAT, PLACES[0][1]);
        SPUtils.saveData(Constance.LNG, PLACES[0][2]);
        SPUtils.saveData(Constance.CITY, "拉萨市");
    }

    /** Lays the screen out (tall enough for every row), as drawing it would, so lists have their rows. */
    static View laidOut(Activity a) {
        View root = a.getWindow().getDecorView();
        // Both specs are EXACTLY, so the decor view takes 1080 by 9000 whatever its content wants;
        // the large height keeps rows that a phone-sized screen would recycle away present as
        // children for row() and getChildAt.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        // Without this layout pass, lists bind no rows, and getChildCount stays 0.
        root.layout(0, 0, 1080, 9000);
        return root;
    }

    /** The visible views under root of this type, showing this text when one is given. */
    static <T extends View> List<T> views(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        // The cast means text must be null unless type is TextView or a subclass; a view that is
        // INVISIBLE or GONE is skipped along with everything below it.
        if (root.getVisibility() == View.VISIBLE && type.isInstance(root)
                && (text == null || text.equals(((TextView) root).getText().toString()))) {
            found.add(type.cast(root));
        }
        // Depth-first in child order, so index 0 of the result is the first visible match in
        // document order.
        for (int i = 0; root.getVisibility() == View.VISIBLE && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type, text));
        }
        return found;
    }

    static void clickText(Dialog dialog, String text) {
        // Throws IndexOutOfBoundsException when no visible TextView in the dialog shows exactly
        // this text.
        views(dialog.getWindow().getDecorView(), TextView.class, text).get(0).performClick();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Once the list shows this many items. */
    static Callable<Boolean> items(final View list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // For a RecyclerView, the adapter must already be set, or this throws; the count
                // is compared for equality, so a list that passes the target does not satisfy it.
                return (list instanceof ListView ? ((ListView) list).getCount() : ((RecyclerView) list).getAdapter().getItemCount()) == count;
            }
        };
    }

    /** The row of the screen's list (rec_list) whose tv_title shows this title, once it shows. */
    static View row(final Activity a, final String title) throws Exception {
        // A one-element array lets the anonymous Callable hand its match out, since captured
        // locals must be effectively final.
        final View[] row = new View[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays out again on every check, so rows bound after new data arrive become
                // children before the scan.
                ViewGroup list = laidOut(a).findViewById(R.id.rec_list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    row[0] = list.getChildAt(i);
                    if (title.equals(text(row[0].findViewById(R.id.tv_title)))) {
                        return true;
                    }
                }
                return false;
            }
        });
        // row[0] is the last child examined, which is the matching row once the Callable has
        // answered true.
        return row[0];
    }

    /** The user allows what the screen asks for in the system's permission prompt. */
    static void allow(Activity a) {
        // Uses the most recent request only, so it must be called right after the screen asks.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Granting in the shadow first makes later permission checks agree with the result
        // delivered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported granted.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** After a tap on "add photos": the user allows the camera, then ticks the gallery's count pictures in the album and finishes. */
    static void pickPhotos(Activity from, int count) throws Exception {
        // AndPermission's own screen comes first; the album screen then asks again by itself and
        // is allowed too.
        allow(next(from, PermissionActivity.class));
        AlbumActivity album = next(from, AlbumActivity.class);
        allow(album);
        RecyclerView grid = album.findViewById(com.yanzhenjie.album.R.id.recycler_view);
        // The grid holds one item ahead of the pictures, hence count + 1 and the ticks starting at
        // child 1; for count 2, it waits for 3 items and ticks children 1 and 2.
        until(items(grid, count + 1));
        laidOut(album);
        for (int i = 1; i <= count; i++) {
            grid.getChildAt(i).findViewById(com.yanzhenjie.album.R.id.check_box).performClick();
        }
        ((Toolbar) album.findViewById(com.yanzhenjie.album.R.id.toolbar)).getMenu()
                .performIdentifierAction(com.yanzhenjie.album.R.id.album_menu_finish, 0);
        // The album finishing is the point where the picked pictures go back to the calling
        // screen.
        until(finishing(album));
    }

    /** After a tap on the place field: the user types part of a name, picks the first result, and the screen gets it. */
    static void pickPlace(Activity from, String typed) throws Exception {
        // The search screen is built by hand from the very intent the calling screen started, and
        // that intent goes back into receiveResult, so the request code matches what the caller
        // expects.
        Intent asked = started(from, SearchLocationActivity.class);
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, asked).setup().get();
        type(search, R.id.et_search, typed);
        click(search, R.id.btn_search);
        ListView results = search.findViewById(R.id.lv_list);
        // Exactly one result is awaited, so the typed text must fall within a single PLACES name.
        until(items(results, 1));
        laidOut(search);
        // The list needs a layout pass first, or getChildAt(0) would be null.
        results.performItemClick(results.getChildAt(0), 0, 0);
        shadowOf(from).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /**
     * Fills in the release form: title, description, times (the end a year on, on another day of the month), place,
     * price, unit and count. Answers the end picked.
     */
    static Calendar describe(ReleaseTaskActivity release, String title) throws Exception {
        type(release, R.id.et_title, title);
        type(release, R.id.et_desc, "两人，自带工具");
        click(release, R.id.tv_start_time);
        // With no arguments, the picker keeps the current time, so the start is now.
        MineTest.spin();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        // Maps day d to d % 28 + 1, always valid in any month and never today's day: 15 becomes
        // 16, 28 becomes 1, 31 becomes 4. The year is added first, so the end is about a year on.
        end.set(Calendar.DAY_OF_MONTH, end.get(Calendar.DAY_OF_MONTH) % 28 + 1);
        click(release, R.id.tv_end_time);
        // Calendar months count from 0, hence the + 1 for the picker.
        MineTest.spin(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH));
        click(release, R.id.et_address);
        pickPlace(release, "布达拉宫");
        type(release, R.id.et_money, "50");
        // The unit must be chosen before release, and the edit test later reads it back from the
        // task detail.
        click(release, R.id.iv_day);
        type(release, R.id.et_num, "2");
        return end;
    }

    /** Taps a time field and picks this day and hour. */
    static void pick(Activity a, int field, Calendar at) {
        click(a, field);
        // Passes the hour as a fourth value, so the picker sets day and hour both.
        MineTest.spin(at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY));
    }

    /** The user picks a way to pay in the payment dialog: the balance. */
    static void payFromBalance() {
        // Relies on the payment dialog being the latest shown; the balance row is tapped before
        // the confirm button so the choice is made when confirming.
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.ll_yu_lay).performClick();
        pay.findViewById(R.id.tv_ok).performClick();
    }

    static MainActivity main() {
        // Granted before the screen is built, so its setup runs with storage and location already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The row of this task in "tasks near me", after the user pulls the list to refresh it. */
    static View nearby(MainActivity main, String title) throws Exception {
        click(main, R.id.rb_job);
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
        return row(main, title);
    }

    static JSONObject data(String pathAndQuery) throws Exception {
        // Unwraps the response's data object; a response without one throws a JSONException.
        return call(pathAndQuery).getJSONObject("data");
    }

    static String money(String uid) throws Exception {
        // The balance is read as text, so asserts compare the backend's formatting, such as 15.00.
        return data(api("user/index") + "?user_id=" + uid).getString("user_money");
    }

    /** A task released through the backend's own path; answers its id, or for one on top the payment it waits for. */
    static String task(String uid, String title, int top, String payCode) throws Exception {
        // Times are Unix seconds: the task begins an hour from now and ends two hours after it
        // begins.
        long now = System.currentTimeMillis() / 1000 + 3600;
        // The answer key depends on top: 1 gives the out_trade_no the payment waits on, anything
        // else gives the task id.
        return data(api("user/addTask") + "?user_id=" + uid + "&title=" + title + "&desc=d&price=50&num=1&settop=" + top
                + "&unit=%E5%85%83%2F%E5%A4%A9&pay_code=" + payCode + "&begin_time=" + now + "&end_time=" + (now + 7200) + "&place=p&lat=" + PLACES[0][1]
                + "&lng=" + PLACES[0][2]).getString(top == 1 ? "out_trade_no" : "id");
    }

    /** The worker takes the task, the employer agrees and the payment service reports it paid: the order is ongoing. */
    static void ongoing(String uid, String worker, String task) throws Exception {
        // The worker applies first; only then does the employer's type=2 list hold an order for
        // it.
        call(api("order/addTaskOrder") + "?user_id=" + worker + "&id=" + task);
        // Takes the first order of the type=2 list, so tasks must be made ongoing one at a time,
        // before another application is waiting.
        String order = call(api("user/employ") + "?type=2&user_id=" + uid).getJSONArray("data").getJSONObject(0).getString("order_id");
        // Posting the out_trade_no from agreecase to the payment notify path marks the employer's
        // payment done, which makes the order ongoing.
        call("/payment/notify?out_trade_no=" + data(api("order/agreecase") + "?user_id=" + uid + "&order_id=" + order
                + "&pay_code=alipay").getString("out_trade_no"));
    }

    static MyReleaseActivity myReleased() throws Exception {
        return Backend.open(MyReleaseActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyReleaseActivity.class));
    }

    /** Once the tab of my released tasks shows this many rows. */
    static void rows(MyReleaseActivity mine, int count) throws Exception {
        // The list is looked up afresh on each call, and the count must match exactly.
        until(items(mine.findViewById(R.id.rec_list), count));
    }

    @Test
    public void releaseWithPhotosShowsNearbyAndInMyReleasedTasks() throws Exception {
        Backend.certifiedUser();
        // Two pictures are made for the album; the first is kept to compare sizes with what the
        // server later serves.
        File picture = Backend.picture();
        Backend.picture();
        MainActivity main = main();
        click(main, R.id.rb_console);
        // Idled so the console tab is in place before its release entry is tapped.
        ShadowLooper.idleMainLooper();
        click(main, R.id.ll_release_task);
        ReleaseTaskActivity release = next(main, ReleaseTaskActivity.class);
        String title = "搬家" + System.nanoTime();
        Calendar end = describe(release, title);
        // The start is moved to tomorrow, so that ending now is before it and gets refused below.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        click(release, R.id.tv_start_time);
        MineTest.spin(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        click(release, R.id.tv_end_time);
        MineTest.spin(); // now: before the start, refused; the end picked before stays
        click(release, R.id.ll_choose_photo_lay);
        pickPhotos(release, 2);
        // Both picked pictures reached the form's photo list.
        assertEquals(2, ((RecyclerView) release.findViewById(R.id.rec_photo)).getAdapter().getItemCount());
        click(release, R.id.btn_release);
        until(finishing(release));
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());

        click(main, R.id.ll_my_work);
        MyReleaseActivity mine = next(main, MyReleaseActivity.class);
        click(mine, R.id.tv_yifabu);
        // In the published tab, a task's detail button reads as an edit action, checked against
        // the literal label.
        assertEquals("编辑", text(row(mine, title).findViewById(R.id.tv_detail)));

        View nearby = nearby(main, title);
        assertEquals("50元", text(nearby.findViewById(R.id.tv_money)));
        // The nearby row's end time must be the end describe picked, proving the later refused
        // pick left it unchanged.
        assertEquals(new SimpleDateFormat("MM.dd HH:00").format(end.getTime()), text(nearby.findViewById(R.id.tv_time_end)));
        nearby.performClick();
        JobDetailActivity detail = next(main, JobDetailActivity.class);
        RecyclerView photos = detail.findViewById(R.id.rec_photo);
        until(items(photos, 2));
        assertEquals(PLACES[0][0], text(detail.findViewById(R.id.tv_address)));
        assertEquals(new SimpleDateFormat("yyyy 年 MM 月 dd 日 HH 时").format(end.getTime()), text(detail.findViewById(R.id.tv_end_time)));
        for (String url : ((PhotoAdapter) photos.getAdapter()).getData()) {
            // Each photo URL the detail shows is fetched, and its length must match the first
            // picture file, checking the upload round trip.
            assertEquals(picture.length(), new URL(url).openConnection().getContentLength());
        }
    }

    @Test
    public void topPlacementPaidFromTheBalanceShowsOnTop() throws Exception {
        String uid = Backend.certifiedUser();
        // With 20 in the balance and a top fee of 5.00, the balance after paying should be 15.00.
        call("/operator/recharge?user_id=" + uid + "&amount=20");
        ReleaseTaskActivity release = Robolectric.buildActivity(ReleaseTaskActivity.class).setup().get();
        String title = "置顶" + System.nanoTime();
        describe(release, title);
        // Ticking top placement makes the form show the fee before release.
        click(release, R.id.cb_From);
        until(shows(release, R.id.tv_top_money, "5.00元"));
        click(release, R.id.btn_release);
        payFromBalance();
        until(finishing(release));
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("15.00", money(uid));
        // The top badge on the nearby row proves the paid placement reached the list.
        assertEquals(View.VISIBLE, nearby(main(), title).findViewById(R.id.tv_zhiding).getVisibility());
    }

    @Test
    public void editFromMyReleasedTasksShowsInTheDetail() throws Exception {
        String uid = Backend.certifiedUser();
        String title = "T" + System.nanoTime();
        // top 0 makes task() answer the task id, which the detail screen is opened with later.
        String id = task(uid, title, 0, "aliapy");
        MyReleaseActivity mine = myReleased();
        click(mine, R.id.tv_yifabu);
        row(mine, title).findViewById(R.id.tv_detail).performClick();
        EditTaskActivity edit = next(mine, EditTaskActivity.class);
        // Waits for the edit form to load the task before typing over it.
        until(shows(edit, R.id.et_title_e, title));
        // The title and description hold & and #, so they check that these characters survive the
        // request.
        type(edit, R.id.et_title_e, "水管 & 龙头");
        type(edit, R.id.et_desc_e, "厨房的水管漏水 #2");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 7);
        // The end is a week on at 23:00; the start one day after it must be refused on release.
        end.set(Calendar.HOUR_OF_DAY, 23);
        pick(edit, R.id.tv_end_time_e, end);
        Calendar start = (Calendar) end.clone();
        start.add(Calendar.DAY_OF_MONTH, 1);
        pick(edit, R.id.tv_start_time_e, start);
        click(edit, R.id.btn_release_e);
        until(toast("结束时间早于等于开始时间，请重新选择！"));
        start.add(Calendar.DAY_OF_MONTH, -1);
        // Moves the start back to the end's day at one hour before the current hour, clamped at 0,
        // so it stays before 23:00 and is never negative.
        start.set(Calendar.HOUR_OF_DAY, Math.max(0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 1));
        pick(edit, R.id.tv_start_time_e, start); // a week on, at an earlier hour than now
        click(edit, R.id.tv_end_time_e);
        MineTest.spin(); // now: before the start, refused
        click(edit, R.id.et_address_e);
        // This search text is held only by PLACES[1], which the detail later shows.
        pickPlace(edit, "大昭寺");
        type(edit, R.id.et_money_e, "80");
        File picture = Backend.picture();
        click(edit, R.id.ll_choose_photo_lay_e);
        // One new picture was made just above for the album to offer.
        pickPhotos(edit, 1);
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.rec_photo_e)).getAdapter().getItemCount());
        click(edit, R.id.btn_release_e);
        until(finishing(edit));
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

        // Opened directly with p_id, the extra the published tab's edit button is shown below to
        // carry.
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class,
                new Intent(mine, JobDetailActivity.class).putExtra("p_id", id)).setup().get();
        until(shows(detail, R.id.tv_name, "水管 & 龙头"));
        assertEquals("厨房的水管漏水 #2", text(detail.findViewById(R.id.tv_desc)));
        SimpleDateFormat shown = new SimpleDateFormat("yyyy 年 MM 月 dd 日 HH 时");
        assertEquals(shown.format(start.getTime()), text(detail.findViewById(R.id.tv_start_time)));
        assertEquals(shown.format(end.getTime()), text(detail.findViewById(R.id.tv_end_time)));
        assertEquals(PLACES[1][0], text(detail.findViewById(R.id.tv_address)));
        assertEquals("80元", text(detail.findViewById(R.id.tv_money)));
        RecyclerView photos = detail.findViewById(R.id.rec_photo);
        until(items(photos, 1));
        assertEquals(picture.length(), new URL(((PhotoAdapter) photos.getAdapter()).getData().get(0)).openConnection().getContentLength());
        // The unit is checked through the backend, since the detail screen does not display it.
        assertEquals("元/天", data(api("index/taskDetail") + "?id=" + id).getJSONObject("detail").getString("unit"));
    }

    @Test
    public void myReleasedTasksListEachStateInItsTabPageAndOpenTheRightScreen() throws Exception {
        String uid = Backend.certifiedUser();
        String worker = Backend.newUser()[0];
        String n = "" + System.nanoTime();
        // One unpaid top task for the first tab.
        task(uid, "U" + n, 1, "alipay");
        // Ten plain tasks, and the applied-to task below, make eleven published rows, one more
        // than the ten shown before loading more.
        for (int i = 0; i < 10; i++) {
            task(uid, "P" + i + n, 0, "aliapy");
        }
        String applied = task(uid, "A" + n, 0, "aliapy");
        // Only the application, with no agreement, so this task waits for the employer.
        call(api("order/addTaskOrder") + "?user_id=" + worker + "&id=" + applied);
        ongoing(uid, worker, task(uid, "O" + n, 0, "aliapy"));
        String done = task(uid, "D" + n, 0, "aliapy");
        ongoing(uid, worker, done);
        // Takes the first order of the type=3 list, and changes its price to 50 to put the D task
        // in the done tab.
        String order = call(api("user/employ") + "?type=3&user_id=" + uid).getJSONArray("data").getJSONObject(0).getString("order_id");
        call(api("order/edit_price") + "?user_id=" + uid + "&order_id=" + order + "&price2=50&pay_code=aliapy");

        MyReleaseActivity mine = myReleased();
        View unpaid = row(mine, "U" + n);
        // The first tab shows only the unpaid task, and its action button offers payment.
        rows(mine, 1);
        assertEquals("去支付", text(unpaid.findViewById(R.id.tv_ok)));
        unpaid.findViewById(R.id.tv_detail).performClick();
        // An unpaid task opens the detail screen in its view-only sign.
        assertEquals("chakan", started(mine, JobDetailActivity.class).getStringExtra("sign"));

        click(mine, R.id.tv_yifabu);
        View published = row(mine, "A" + n);
        rows(mine, 10);
        // Backend.failedLoadMore is called on the refresh layout before the load-more below.
        Backend.failedLoadMore((SmartRefreshLayout) mine.findViewById(R.id.refreshLayout));
        ((SmartRefreshLayout) mine.findViewById(R.id.refreshLayout)).autoLoadMore();
        // The second page adds the eleventh published task.
        rows(mine, 11);
        published.findViewById(R.id.tv_detail).performClick();
        assertEquals(applied, started(mine, EditTaskActivity.class).getStringExtra("p_id"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mine);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mine);
        // Pausing and resuming the screen brings the list back to its first page of ten.
        rows(mine, 10);

        // Parallel arrays: tab i holds the task titled titles[i] plus n, and its action button
        // reads actions[i]; an empty action means the button is not visible.
        int[] tabs = {R.id.tv_wait_ok, R.id.tv_jingxing, R.id.tv_wancheng};
        String[] titles = {"A", "O", "D"};
        String[] actions = {"查看雇员", "确定完成", ""};
        for (int i = 0; i < tabs.length; i++) {
            click(mine, tabs[i]);
            rows(mine, 1);
            View ok = row(mine, titles[i] + n).findViewById(R.id.tv_ok);
            assertEquals(actions[i], ok.getVisibility() == View.VISIBLE ? text(ok) : "");
            if (i == 0) {
                ok.performClick();
                // The waiting tab's action opens the worker's profile by the worker's uid.
                assertEquals(worker, started(mine, LookPeopleActivity.class).getStringExtra("uid"));
            }
        }
    }

    @Test
    public void deleteAnUnpaidTaskPayAnotherAndCancelItWithARefund() throws Exception {
        String uid = Backend.certifiedUser();
        call("/operator/recharge?user_id=" + uid + "&amount=20");
        String n = "" + System.nanoTime();
        // Two unpaid top tasks; one is deleted, and the other is paid from the 20 balance.
        task(uid, "U" + n, 1, "alipay");
        task(uid, "P" + n, 1, "alipay");

        MyReleaseActivity mine = myReleased();
        rows(mine, 2);
        row(mine, "U" + n).findViewById(R.id.iv_delete).performClick();
        until(toast("删除成功"));
        rows(mine, 1);
        row(mine, "P" + n).findViewById(R.id.tv_ok).performClick();
        payFromBalance();
        // The screen finishes after paying, so it is reopened below for the cancel step.
        until(finishing(mine));
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        // 20 − 5 = 15.00 after the top fee.
        assertEquals("15.00", money(uid));

        mine = myReleased();
        click(mine, R.id.tv_yifabu);
        row(mine, "P" + n).findViewById(R.id.iv_delete).performClick();
        // Cancelling asks for a reason first; picking one sends the cancel.
        clickText(ShadowDialog.getLatestDialog(), "其他原因");
        until(toast("取消成功，退款已转入余额！"));
        rows(mine, 0);
        // The refund returns the 5 fee: 15 + 5 = 20.00.
        assertEquals("20.00", money(uid));
    }

    @Test
    public void confirmingCompletionPaysARaiseOrFinishesAtThePriceAndCreditsTheWorker() throws Exception {
        String uid = Backend.certifiedUser();
        // A balance of 10 is enough for an 8 raise, leaving 2.00.
        call("/operator/recharge?user_id=" + uid + "&amount=10");
        String raised = Backend.newUser()[0];
        String same = Backend.newUser()[0];
        String n = "" + System.nanoTime();
        ongoing(uid, raised, task(uid, "R" + n, 0, "aliapy"));
        ongoing(uid, same, task(uid, "S" + n, 0, "aliapy"));

        MyReleaseActivity mine = myReleased();
        click(mine, R.id.tv_jingxing);
        row(mine, "R" + n).findViewById(R.id.tv_ok).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog starts at the task's price of 50.00.
        assertEquals("50.00", text(confirm.findViewById(R.id.tv_desc)));
        ((TextView) confirm.findViewById(R.id.tv_desc)).setText(".");
        confirm.findViewById(R.id.tv_ok).performClick();
        until(toast("确认悬赏金额必须大于0"));
        assertTrue(confirm.isShowing());
        ((TextView) confirm.findViewById(R.id.tv_desc)).setText("58");
        confirm.findViewById(R.id.tv_ok).performClick();
        payFromBalance();
        until(toast("修改成功！"));
        assertEquals("58.00", money(raised));
        assertEquals("2.00", money(uid));

        row(mine, "S" + n).findViewById(R.id.tv_ok).performClick();
        // Confirming at the shown price needs no payment, and the worker receives the 50.00 price.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        until(toast("已确认完成"));
        assertEquals("50.00", money(same));
        // Both orders left the ongoing tab, and the done tab lists both.
        rows(mine, 0);
        click(mine, R.id.tv_wancheng);
        rows(mine, 2);
    }

    @Test
    public void releasingWithoutATitleOrAtNoPriceSaysSoAndSendsNothing() throws Exception {
        String uid = Backend.certifiedUser();
        ReleaseTaskActivity release = Robolectric.buildActivity(ReleaseTaskActivity.class).setup().get();
        // describe fills every other field, so the empty title is the only thing refused.
        describe(release, "");
        click(release, R.id.btn_release);
        until(toast("请填写任务标题"));
        // No loading dialog means no request was started.
        assertFalse(release.loding.isShowing());
        assertFalse(release.isFinishing());
        type(release, R.id.et_title, "搬家");
        // With a title given, a zero price is the next refusal.
        type(release, R.id.et_money, "0");
        click(release, R.id.btn_release);
        until(toast("请填写正确的价格"));
        assertFalse(release.isFinishing());
        for (int type = 0; type < 2; type++) {
            // The employer has no entries of type 0 or 1 in the backend, so neither refused
            // attempt created anything.
            assertEquals(0, call(api("user/employ") + "?type=" + type + "&user_id=" + uid).getJSONArray("data").length());
        }
    }
}
