/*
 * Robolectric tests that drive MainActivity and its two search screens against the running
 * backend. Each test makes its own users, tasks and workers through the backend's API at a random
 * place kept in `here`. It fakes a GPS fix there and then waits, with `until`, for the lists, the
 * map, the dialogs and the tabs to show that data. A shadowed Geocoder answers one fixed region
 * for any point. The helpers read adapter data, dispatch synthetic touches, and turn latitude and
 * longitude into screen points. The backend must answer before the first test, and the permissions
 * are granted again before each test.
 */
package com.evbebex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evbebex.activity.FeedbackActivity;
import com.evbebex.activity.KefuActivity;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.MyCollectionActivity;
import com.evbebex.activity.MyFindWorkActivity;
import com.evbebex.activity.MyMoneyActivity;
import com.evbebex.activity.MyReleaseActivity;
import com.evbebex.activity.MySkillActivity;
import com.evbebex.activity.ReleaseTaskActivity;
import com.evbebex.activity.SearchPeopleActivity;
import com.evbebex.activity.SerahActivity;
import com.evbebex.activity.SetupActivity;
import com.evbebex.activity.ShimingActivity;
import com.evbebex.activity.UserinfoActivity;
import com.evbebex.bean.JobListBean;
import com.evbebex.bean.PeopleListBean;
import com.evbebex.dialog.FenxiangDialog1;
import com.evbebex.dialog.JobDialog;
import com.evbebex.dialog.PeopleDialog;
import com.evbebex.fragment.ConsoleFragment;
import com.evbebex.fragment.MineCenterFragment;
import com.evbebex.fragment.PeopleFragment;
import com.evbebex.util.Constance;
import com.evbebex.util.SPUtils;
import com.evbebex.util.UrlUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;

import static com.evbebex.AccountTest.toast;
import static com.evbebex.Backend.api;
import static com.evbebex.Backend.call;
import static com.evbebex.Backend.next;
import static com.evbebex.Backend.started;
import static com.evbebex.Backend.type;
import static com.evbebex.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's browsing: tasks and workers near the device on the map and in lists, searches, the console and mine tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowseTest.Region.class)
public class BrowseTest {
    /**
     * One generator shared by all instances; each test instance draws its own `here`, with
     * latitude in [20, 40) and longitude in [90, 120), so tests rarely find each other's rows near
     * them.
     */
    private static final Random RANDOM = new Random();
    /** A place of this test's own, far from the others' data: {lat, lng}. */
    private final double[] here = {20 + RANDOM.nextDouble() * 20, 90 + RANDOM.nextDouble() * 30};

    /** The device's geocoder names this region for any place. */
    @Implements(Geocoder.class)
    public static class Region {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // The locality set here is the "深圳市" that tasksNearMeShowOnTheMapAndInPages expects in
            // tv_city.
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("广东省");
            a.setLocality("深圳市");
            a.setSubLocality("南山区");
            return Collections.singletonList(a);
        }
    }

    /**
     * Runs once before any test and blocks, retrying, until the backend answers.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.up();
    }

    @Before
    public void userGrants() {
        // Granted before each test so the app's location and storage checks pass without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The logged-in user starts the main screen with the device at this test's place. */
    private MainActivity main(String userId) {
        // Saved before the activity is built, so the user id is already in preferences while the
        // screen sets itself up.
        SPUtils.saveData(Constance.USER_ID, userId);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(here[0]);
        fix.setLongitude(here[1]);
        // The fix carries the current time and this test's point, and is simulated on the GPS
        // provider before setup() starts the activity.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String enc(String s) throws Exception {
        // Encodes Chinese text and query characters for a URL: '&' becomes %26 and a space becomes
        // '+'.
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A task released through the backend's own path, this far north of here; answers its id. */
    private String release(String[] boss, String title, double north) throws Exception {
        // Times are in seconds, and the task ends two hours (7200 s) after it begins. The title is
        // sent unencoded, so callers encode it themselves when it holds '&'. Each task lies due
        // north at the same longitude, so its distance grows with `north`.
        long now = System.currentTimeMillis() / 1000;
        return call(api("user/addTask") + "?settop=0&pay_code=aliapy&price=50&unit=" + enc("元/天") + "&place=" + enc("科技园")
                + "&desc=" + enc("搬家") + "&begin_time=" + now + "&end_time=" + (now + 7200) + "&user_id=" + boss[0]
                + "&title=" + title + "&lat=" + (here[0] + north) + "&lng=" + here[1]).getJSONObject("data").getString("id");
    }

    /** A worker publishes skills through the backend's own path, 0.01° north of here. */
    private String[] worker(String desc) throws Exception {
        String[] w = Backend.newUser();
        // The desc is sent as given, so callers encode it. A serviceable_time of [0,2] is what the
        // people list later shows as "周一,周三".
        call(api("user/editSkill") + "?user_id=" + w[0] + "&lat=" + (here[0] + 0.01) + "&lng=" + here[1] + "&desc=" + desc
                + "&serviceable_time=" + enc("[0,2]") + "&work_photo=" + enc("[]")
                + "&skill=" + enc("[{\"title\":\"水电工\",\"price\":\"100\",\"unit\":\"元/天\",\"skill_desc\":\"\"}]"));
        // Answers {user id, phone}; the phone is the worker's name, and the list and card checks
        // match rows by it.
        return w;
    }

    /**
     * Clicks the tab's radio button and idles the looper so the fragment switch runs, then answers
     * the view of the first attached fragment of that type, or fails.
     */
    private static View tab(MainActivity main, int radio, Class<? extends Fragment> type) {
        main.findViewById(radio).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static String name(Object row) {
        // Rows are either task beans, named by title, or worker beans, named by nickname; any
        // other row type throws ClassCastException.
        return row instanceof JobListBean.BeanData ? ((JobListBean.BeanData) row).title : ((PeopleListBean.BeanData) row).nickname;
    }

    /** The titles of the list's tasks (or names of its workers) that start with the prefix, in list order. */
    private static List<String> rows(View list, String prefix) {
        List<String> found = new ArrayList<>();
        // Reads the adapter's data rather than laid-out views, so rows scrolled off screen still
        // count.
        for (Object row : ((BaseQuickAdapter<?, ?>) ((RecyclerView) list).getAdapter()).getData()) {
            if (name(row).startsWith(prefix)) {
                found.add(name(row));
            }
        }
        return found;
    }

    /** The row view the list shows for this task or worker, scrolled into view. */
    private static View row(View list, String name) {
        RecyclerView rec = (RecyclerView) list;
        List<?> data = ((BaseQuickAdapter<?, ?>) rec.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (name(data.get(i)).equals(name)) {
                // Scrolling and then idling lays the row out; without it,
                // findViewHolderForAdapterPosition may answer null for a row off screen.
                rec.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                return rec.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Until the list holds at least this many tasks (or workers) whose names start with the prefix. */
    private static Callable<Boolean> listed(final View list, final String prefix, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts at least `count` rather than exactly, so a list still loading more rows
                // satisfies it.
                return rows(list, prefix).size() >= count;
            }
        };
    }


    /**
     * Sends a gesture through the view: down at (x, y), a move by dy after 50 ms, and an up at the
     * moved point after 100 ms. A negative dy drags up to load more, a positive one pulls down to
     * refresh, and zero is a tap.
     */
    private static void touch(View v, float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Taps the map where the thing at this place stands (markers stand with their foot on the point). */
    private void tapMap(View page, double north) {
        TextureMapView map = (TextureMapView) page.findViewById(R.id.map);
        // The map's projection turns this test's point plus `north` into pixels; the tap lands 4
        // px higher, on the marker's body.
        Point p = map.getMap().getProjection().toScreenLocation(new LatLng(here[0] + north, here[1]));
        touch(map, p.x, p.y - 4, 0);
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // ShadowDialog keeps dialogs that were dismissed too, so only one still showing counts;
        // answers null when none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    private static Callable<Boolean> showing(final Class<? extends Dialog> type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(type) != null;
            }
        };
    }

    private static Callable<Boolean> text(final View parent, final int id, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(textOf(parent, id));
            }
        };
    }

    @Test
    public void tasksNearMeShowOnTheMapAndInPages() throws Exception {
        // The boss is certified through the operator path before releasing any tasks.
        String[] boss = Backend.newUser();
        Backend.certified(boss);
        // The nanoTime tag makes this run's titles unique, so `rows` sees only them.
        String tag = "near" + System.nanoTime() + "-";
        List<String> titles = new ArrayList<>();
        String nearest = null;
        // Task k lies 0.01·(k+1)° north: 'a' at 0.01°, 'k' at 0.11°. `nearest` keeps the id of the
        // first, the closest task.
        for (int k = 0; k < 11; k++) {
            titles.add(tag + (char) ('a' + k));
            String id = release(boss, titles.get(k), 0.01 * (k + 1));
            nearest = k == 0 ? id : nearest;
        }
        MainActivity main = main(boss[0]);
        final View list = main.findViewById(R.id.rec_list);
        until(listed(list, tag, 1));
        List<String> firstPage = rows(list, tag);
        // The first page holds fewer than the 11 tasks, and they come nearest first, so loading
        // more is needed to see the rest.
        assertTrue(firstPage.size() < 11);
        assertEquals(titles.subList(0, firstPage.size()), firstPage);
        assertEquals("深圳市", textOf(main.getWindow().getDecorView(), R.id.tv_city));

        ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
        // The loads made while the list scrolls finish before the network is cut. The finally
        // block restores the network even when the wait times out.
        ShadowLooper.idleMainLooper();
        Backend.network(false);
        try {
            // Dragging up by 200 px at the list's bottom asks for more while offline; the wait
            // ends once the loading dialog closes.
            touch(main.findViewById(R.id.refreshLayout), 100, 300, -200);
            until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !main.loding.isShowing();
                }
            });
        } finally {
            Backend.network(true);
        }
        // The retry must load the same next page, so all 11 rows arrive in order with none
        // repeated.
        touch(main.findViewById(R.id.refreshLayout), 100, 300, -200);
        until(listed(list, tag, 11));
        assertEquals(titles, rows(list, tag));

        // A task at distance zero, released after the list was first loaded.
        release(boss, tag + "0", 0);
        ((RecyclerView) list).scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // Pulled down from the top, the refresh restarts at page one: the same size as before,
        // with the new nearest task first.
        touch(main.findViewById(R.id.refreshLayout), 100, 100, 200);
        until(listed(list, tag + "0", 1));
        assertEquals(firstPage.size(), rows(list, tag).size());
        assertEquals(tag + "0", rows(list, tag).get(0));
        View shown = row(list, tag + "0");
        assertEquals("50元", textOf(shown, R.id.tv_money));
        // A task at this test's own point shows "0.0km".
        assertEquals("0.0km", textOf(shown, R.id.tv_distance));

        main.findViewById(R.id.iv_talk).performClick();
        ShadowLooper.idleMainLooper();
        // Taps the marker of the nearest task, 0.01° north, after iv_talk is tapped.
        tapMap(main.getWindow().getDecorView(), 0.01);
        until(showing(JobDialog.class));
        JobDialog dialog = shown(JobDialog.class);
        View card = dialog.getWindow().getDecorView();
        until(text(card, R.id.tv_name, titles.get(0)));
        assertEquals("50元", textOf(card, R.id.tv_money));
        assertEquals("科技园", textOf(card, R.id.tv_address));
        assertEquals("搬家", textOf(card, R.id.tv_desc));

        // taskIntro reports is_collection for this user, so each toggle on the card is checked on
        // the server as well as by its toast.
        String intro = api("index/taskIntro") + "?id=" + nearest + "&user_id=" + boss[0];
        card.findViewById(R.id.ll_collection_lay).performClick();
        until(toast("收藏成功"));
        assertEquals(1, call(intro).getJSONObject("data").getInt("is_collection"));
        card.findViewById(R.id.ll_collection_lay).performClick();
        until(toast("已取消收藏"));
        assertEquals(0, call(intro).getJSONObject("data").getInt("is_collection"));

        ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        // Loading more at the bottom brings in all 12 tagged tasks: the 11 and the one at distance
        // zero.
        touch(main.findViewById(R.id.refreshLayout), 100, 300, -200);
        until(listed(list, tag, 12));
        TextureMapView map = (TextureMapView) main.findViewById(R.id.map);
        Point fifth = map.getMap().getProjection().toScreenLocation(new LatLng(here[0] + 0.05, here[1]));
        // Drags the map vertically from the fifth task's screen row by height/2 − fifth.y, which
        // brings that task to the map's vertical centre; the list must then start with titles[4],
        // 0.05° north.
        touch(map, map.getWidth() / 2, fifth.y, map.getHeight() / 2 - fifth.y);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list, tag).indexOf(titles.get(4)) == 0;
            }
        });
    }

    @Test
    public void workersNearMeShowOnTheMapAndInTheList() throws Exception {
        String[] w = worker(enc("会修水管"));
        String userNo = call(api("user/index") + "?user_id=" + w[0]).getJSONObject("data").getString("user_no");
        // The viewer is a different new user from the worker.
        MainActivity main = main(Backend.newUser()[0]);
        View page = tab(main, R.id.rb_people, PeopleFragment.class);
        View list = page.findViewById(R.id.rec_list);
        until(listed(list, w[1], 1));
        View shown = row(list, w[1]);
        assertEquals("技能: 水电工", textOf(shown, R.id.tv_skill));
        assertEquals("工作时间: 周一,周三", textOf(shown, R.id.tv_time));

        page.findViewById(R.id.iv_talk).performClick();
        ShadowLooper.idleMainLooper();
        // No worker stands at this test's own point, so a tap there must open no card.
        tapMap(page, 0);
        ShadowLooper.idleMainLooper();
        assertNull(shown(PeopleDialog.class));
        tapMap(page, 0.01);
        until(showing(PeopleDialog.class));
        View card = shown(PeopleDialog.class).getWindow().getDecorView();
        until(text(card, R.id.tv_name, w[1]));
        assertEquals("ID:" + userNo, textOf(card, R.id.tv_id));
        // 0.01° of latitude is about 1.11 km, shown with one decimal as "1.1km".
        assertEquals("1.1km", textOf(card, R.id.tv_distance));
        assertEquals("会修水管", textOf(card, R.id.tv_desc));
        // Two working days come from the serviceable_time [0,2].
        assertEquals(2, ((RecyclerView) card.findViewById(R.id.rec_time)).getAdapter().getItemCount());
    }

    @Test
    public void searchTasksKeepsTheHistoryButNotAnEmptySearch() throws Exception {
        String[] boss = Backend.newUser();
        Backend.certified(boss);
        String word = "q" + System.nanoTime();
        release(boss, word + "-job", 0.01);
        MainActivity main = main(boss[0]);
        main.findViewById(R.id.iv_serach).performClick();
        SerahActivity search = next(main, SerahActivity.class);
        type(search, R.id.et_input, word);
        search.findViewById(R.id.iv_serah).performClick();
        // The empty prefix counts every row the search found.
        until(listed(search.findViewById(R.id.rec_list), "", 1));
        assertEquals(Arrays.asList(word + "-job"), rows(search.findViewById(R.id.rec_list), ""));

        // Each pass reopens the search screen and checks that the history holds the word once; it
        // then taps search on the fresh screen without typing, and the next pass checks that this
        // empty search added nothing.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.iv_serach).performClick();
            search = next(main, SerahActivity.class);
            TagFlowLayout tags = (TagFlowLayout) search.findViewById(R.id.tag_history);
            assertEquals(1, tags.getChildCount());
            assertEquals(word, ((TextView) tags.getChildAt(0)).getText().toString());
            search.findViewById(R.id.iv_serah).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void searchWorkersKeepsTheHistory() throws Exception {
        String word = "w" + System.nanoTime();
        String[] w = worker(word);
        MainActivity main = main(Backend.newUser()[0]);
        View page = tab(main, R.id.rb_people, PeopleFragment.class);
        page.findViewById(R.id.iv_serach).performClick();
        SearchPeopleActivity search = next(main, SearchPeopleActivity.class);
        type(search, R.id.et_input, word);
        search.findViewById(R.id.iv_serah).performClick();
        until(listed(search.findViewById(R.id.rec_list), "", 1));
        assertEquals(Arrays.asList(w[1]), rows(search.findViewById(R.id.rec_list), ""));

        page.findViewById(R.id.iv_serach).performClick();
        search = next(main, SearchPeopleActivity.class);
        assertEquals(word, ((TextView) ((TagFlowLayout) search.findViewById(R.id.tag_history)).getChildAt(0)).getText().toString());
    }

    @Test
    public void searchesPageOnAfterAFailedLoadAndANewTermWithAnAmpersandStartsAtItsFirstPage() throws Exception {
        String[] boss = Backend.newUser();
        Backend.certified(boss);
        String word = "m" + System.nanoTime();
        // The title is encoded here because `release` does not encode titles, so the backend
        // stores it with a literal "&b".
        release(boss, enc(word + "&b"), 0.01);
        String[] w = worker(enc(word + "&b"));
        // Eleven more tasks and workers match the word, so with the "&b" ones each search finds
        // 12: ten on its first page and two more.
        for (int k = 0; k < 11; k++) {
            release(boss, word + "-" + k, 0.01);
            worker(word);
        }
        // For tasks the single "&b" match is the title; for workers it is the worker's phone,
        // which is the nickname.
        pages(Robolectric.buildActivity(SerahActivity.class).setup().get(), word, word + "&b");
        pages(Robolectric.buildActivity(SearchPeopleActivity.class).setup().get(), word, w[1]);
    }

    /** Searches the word (ten found and two more), loads more after a failed try, then searches the word with "&b" added. */
    private static void pages(Activity search, String word, final String found) throws Exception {
        final View list = search.findViewById(R.id.rec_list);
        SmartRefreshLayout more = (SmartRefreshLayout) search.findViewById(R.id.refreshLayout);
        type(search, R.id.et_input, word);
        // Backend.click idles the looper after the tap, so the search request is already posted
        // when the wait starts.
        Backend.click(search, R.id.iv_serah);
        until(listed(list, "", 10));
        // The first load of more fails offline; the next autoLoadMore must still fetch the
        // remaining two.
        Backend.failedLoadMore(more);
        more.autoLoadMore();
        until(listed(list, "", 12));
        type(search, R.id.et_input, word + "&b");
        Backend.click(search, R.id.iv_serah);
        // The list must hold exactly the one "&b" match: the '&' reaches the server inside the
        // term, and the new term starts again at page one instead of adding to the old list.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list, "").equals(Arrays.asList(found));
            }
        });
    }

    /** Taps each entry of the tab and checks the screen it starts. */
    private static void opens(MainActivity main, View tab, int[] entries, Class<?>... screens) throws Exception {
        // Entries and screens pair by index. Each `started` takes the next started intent, so
        // every tap is checked against a fresh intent.
        for (int i = 0; i < entries.length; i++) {
            tab.findViewById(entries[i]).performClick();
            started(main, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void consoleAndMineTabsShowTheUserOpenTheirScreensAndShareAnInvitation() throws Exception {
        String[] user = Backend.newUser();
        MainActivity main = main(user[0]);
        View console = tab(main, R.id.rb_console, ConsoleFragment.class);
        // An uncertified user is told to certify first and is sent to ShimingActivity.
        console.findViewById(R.id.ll_release_task).performClick();
        until(toast("请先实名认证！"));
        started(main, ShimingActivity.class);
        // Certified through the operator path; the same entry then opens ReleaseTaskActivity.
        Backend.certified(user);
        opens(main, console, new int[]{R.id.ll_release_task, R.id.ll_setting_skills, R.id.ll_my_work, R.id.ll_my_found_job},
                ReleaseTaskActivity.class, MySkillActivity.class, MyReleaseActivity.class, MyFindWorkActivity.class);

        View mine = tab(main, R.id.rb_mine, MineCenterFragment.class);
        // The mine tab names the user by phone.
        until(text(mine, R.id.tv_name, user[1]));
        opens(main, mine, new int[]{R.id.ll_userinfo_lay, R.id.ll_qianbao, R.id.ll_collection_lay, R.id.ll_kefu_lay,
                R.id.ll_feedbook_lay, R.id.iv_setting}, UserinfoActivity.class, MyMoneyActivity.class, MyCollectionActivity.class,
                KefuActivity.class, FeedbackActivity.class, SetupActivity.class);
        mine.findViewById(R.id.ll_shiming_lay).performClick();
        until(toast("已实名认证！"));

        mine.findViewById(R.id.ll_yaoqing_lay).performClick();
        until(showing(FenxiangDialog1.class));
        // Only the share added after this point is checked, whatever earlier tests left in
        // Platform's outbox.
        int before = Platform.outbox().size();
        shown(FenxiangDialog1.class).findViewById(R.id.weixinhaoyou).performClick();
        // Choosing WeChat closes the share dialog straight away.
        assertNull(shown(FenxiangDialog1.class));
        // The shared url is the server's invitation url, with the backend's address replaced by
        // UrlUtils.Base_Url.
        assertEquals(call(api("user/shareFriend") + "?user_id=" + user[0]).getJSONObject("data").getString("url")
                .replace(Backend.BASE + "/", UrlUtils.Base_Url), Platform.outbox().get(before).get("url"));
    }
}
