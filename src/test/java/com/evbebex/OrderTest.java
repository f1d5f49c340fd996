/*
 * Drives the app's task, worker, order and payment screens under Robolectric against Backend,
 * which every test seeds through HTTP helpers such as call and api before it opens a screen.
 * Static helpers build fixtures (a certified employer, a published task, a worker with skills),
 * read list rows back from the backend, and inspect views, dialogs and the main looper. Each test
 * follows one path: create users and data through the API, log a user in with loggedIn, and open a
 * screen by intent or by a simulated notification. It then waits with until and checks both the UI
 * and the backend rows. The payment tests share the fields boss, worker and task, which applied
 * sets and applicant and staysUnpaid read, so applied must run first in each of them.
 */
package com.evbebex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evbebex.activity.ChoseWorkActivity;
import com.evbebex.activity.EditTaskActivity;
import com.evbebex.activity.HireActivity;
import com.evbebex.activity.ImageLookActivity;
import com.evbebex.activity.JobDetailActivity;
import com.evbebex.activity.LookPeopleActivity;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.MyFindWorkActivity;
import com.evbebex.activity.MyReleaseActivity;
import com.evbebex.activity.PeopleDetailActivity;
import com.evbebex.activity.ReleaseTaskActivity;
import com.evbebex.bean.JobDetailBean;
import com.evbebex.dialog.FenxiangDialog1;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.android.api.JPushInterface;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.evbebex.AccountTest.finishing;
import static com.evbebex.AccountTest.toast;
import static com.evbebex.Backend.api;
import static com.evbebex.Backend.call;
import static com.evbebex.Backend.certified;
import static com.evbebex.Backend.click;
import static com.evbebex.Backend.loggedIn;
import static com.evbebex.Backend.newUser;
import static com.evbebex.Backend.next;
import static com.evbebex.Backend.open;
import static com.evbebex.Backend.shows;
import static com.evbebex.Backend.started;
import static com.evbebex.Backend.text;
import static com.evbebex.Backend.type;
import static com.evbebex.Backend.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task and worker details, orders between employer and worker, and paying for them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Both task and worker fixtures upload these two photos. photos() serializes them as a JSON
     * array, and the worker-detail test compares the ImageLookActivity extra against this array in
     * the same order.
     */
    static final String[] PHOTOS = {"http://v110.api.example/uploads/p1.png", "http://v110.api.example/uploads/p2.png"};

    /**
     * Runs once before any test in the class; every helper below needs the backend it brings up.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.up();
    }

    /** Screens of earlier tests stay subscribed to the app's EventBus: each test starts with a new one. */
    @After
    public void freshEventBus() throws Exception {
        // Nulling the static field through reflection makes the next EventBus.getDefault() build a
        // new bus, so screens registered during this test no longer receive events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Query values such as the unit text and the JSON arrays contain brackets, quotes and
     * non-ASCII characters, so they are encoded before being put into a URL.
     */
    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Builds the array as ["first","second"] by string concatenation; this works only because the
     * photo strings contain no quote or backslash.
     */
    static String photos() {
        return "[\"" + PHOTOS[0] + "\",\"" + PHOTOS[1] + "\"]";
    }

    /**
     * Returns a new user that has been passed through certified; tests that publish tasks or hire
     * start from this user.
     */
    static String[] employer() throws Exception {
        String[] boss = newUser();
        certified(boss);
        return boss;
    }

    /** A task the employer publishes (not on top) through user/addTask; answers its id. */
    static String task(String[] boss, String title) throws Exception {
        // The times are sent in seconds: the task begins an hour from now and ends two hours from
        // now. For example, now = 1000 gives begin_time 4600 and end_time 8200.
        long now = System.currentTimeMillis() / 1000;
        // The title goes into the URL unencoded, so callers pass plain ASCII words. The price of
        // 50 is what the payment tests later subtract from the employer's balance.
        return call(api("user/addTask") + "?settop=0&pay_code=aliapy&price=50&num=1&place=Nanshan&lat=22.54&lng=113.93&desc=Carry"
                + "&unit=" + enc("元/天") + "&begin_time=" + (now + 3600) + "&end_time=" + (now + 7200) + "&work_photo=" + enc(photos())
                + "&user_id=" + boss[0] + "&title=" + title).getJSONObject("data").getString("id");
    }

    /** A worker with a skill profile saved through user/editSkill. */
    static String[] worker() throws Exception {
        String[] u = newUser();
        // The three serviceable days [0,2,4] give three time rows on the worker detail, and the
        // two skills give two skill rows. The first skill's price and unit render as "60元/天", and
        // hours 8 and 18 render as "8--18".
        call(api("user/editSkill") + "?user_id=" + u[0] + "&desc=Careful&begin_time=8&end_time=18&lat=22.55&lng=113.94"
                + "&serviceable_time=" + enc("[0,2,4]") + "&work_photo=" + enc(photos()) + "&skill=" + enc("[{\"title\":\"Cleaning\","
                + "\"price\":\"60\",\"unit\":\"元/天\",\"skill_desc\":\"\"},{\"title\":\"Moving\",\"price\":\"80\",\"unit\":\"元/天\"}]"));
        return u;
    }

    /** The row of the task in a user's list (user/employ or user/beEmployed) of that type, or null. */
    static JSONObject row(String list, String[] user, int type, String task) throws Exception {
        // Reads only page 1, so the task must be on the first page. The type picks the tab of that
        // list, and the first row whose id matches the task id is returned.
        JSONArray rows = call(api(list) + "?pageNo=1&type=" + type + "&user_id=" + user[0]).getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(task)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The backend returns the amount as a formatted string such as "50.00", so tests compare
     * strings rather than numbers.
     */
    static String balance(String[] user) throws Exception {
        return call(api("user/userMoney") + "?user_id=" + user[0]).getJSONObject("data").getString("user_money");
    }

    static Intent intent(Class<? extends Activity> screen) {
        // An explicit intent on the Robolectric application, which open or Robolectric then turns
        // into a live screen.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Taps a notification carrying this extra, as JPush hands it to the app's receiver; answers the screen it opens. */
    static <T extends Activity> T notified(Class<T> screen, String type, String id, String orderId) throws Exception {
        // Sends the broadcast that JPush sends when a notification is opened, with the app package
        // as category and type, id and order_id as the JSON extra; the app's receiver picks the
        // screen from these values.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory("com.evbebex").putExtra(JPushInterface.EXTRA_EXTRA,
                        new JSONObject().put("type", type).put("id", id).put("order_id", orderId).toString()));
        // Idling runs the receiver, which starts the activity. getNextStartedActivity then takes
        // that start off the shadow application's queue, so a later call sees the next start.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails here if the receiver routed to another screen, before open builds it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }


    static List<?> data(Activity a, int list) {
        // The items the BaseQuickAdapter holds, that is what the screen loaded, whether or not the
        // rows are laid out.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(list)).getAdapter()).getData();
    }

    static Callable<Boolean> rows(final Activity a, final int list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition is false while no adapter is attached, so polling a screen that is
                // still loading does not throw. It becomes true only at exactly count items, so a
                // list that overshoots is not accepted.
                return ((RecyclerView) a.findViewById(list)).getAdapter() != null && data(a, list).size() == count;
            }
        };
    }

    /** A view of a row of a list, laid out as the screen shows it. */
    static View item(Activity a, int list, int position, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(list);
        // Robolectric does not lay out views by itself, so the list is measured and laid out in a
        // 1080x1920 frame before the layout manager is asked for a row. A position outside the
        // laid-out rows gives null, and the call then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    static int icon(Activity a, int id) {
        // Returns the resource id the drawable was created from, so the collection icon can be
        // compared with R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Collects, un-collects, shares to WeChat and opens the chat with the other user. */
    static void collectShareChat(Activity detail, String[] user, int type, String chatPeer) throws Exception {
        // Collecting toggles: the first tap adds one row to user/myCollection of the given type (1
        // for a task and 2 for a worker in the callers), and the second tap removes it and
        // restores the icon.
        click(detail, R.id.ll_collection_lay);
        until(toast("收藏成功"));
        assertEquals(R.mipmap.collection, icon(detail, R.id.iv_collection));
        assertEquals(1, call(api("user/myCollection") + "?pageNo=1&type=" + type + "&user_id=" + user[0]).getJSONArray("data").length());
        click(detail, R.id.ll_collection_lay);
        until(toast("已取消收藏"));
        assertEquals(R.mipmap.shoucang, icon(detail, R.id.iv_collection));

        click(detail, R.id.ll_share_lay);
        // Waits until the latest dialog is the share dialog and is showing; tapping a share target
        // must then dismiss it.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof FenxiangDialog1 && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog share = ShadowDialog.getLatestDialog();
        tap(share, R.id.weixinhaoyou);
        assertFalse(share.isShowing());

        // The header's right image opens the chat, whose peer extra must be the other user's id.
        click(detail, R.id.iv_right_img);
        assertEquals(chatPeer, started(detail, ChattingActivity.class).getStringExtra("com.alibaba.mobileim.peer"));
    }

    /** Taps the screen's order button and pays the way chosen in the pay dialog. */
    static void pay(Activity screen, int way) {
        click(screen, R.id.ll_take_order);
        // The pay dialog is taken as the latest dialog straight after the tap, with no waiting.
        // The tap on the option selects the payment way before tv_ok confirms it.
        Dialog choose = ShadowDialog.getLatestDialog();
        tap(choose, way);
        tap(choose, R.id.tv_ok);
    }

    @Test
    public void taskDetailShowsPhotosAndNearbyTasksCollectsSharesAndChats() throws Exception {
        String[] boss = employer();
        String nearby = task(boss, "Painting");
        String id = task(boss, "Moving");
        String[] worker = newUser();
        loggedIn(worker);
        // The screen takes the task id from the p_id extra.
        JobDetailActivity detail = open(JobDetailActivity.class, intent(JobDetailActivity.class).putExtra("p_id", id));
        until(shows(detail, R.id.tv_name, "Moving"));
        assertEquals("50元", text(detail, R.id.tv_money));
        assertEquals(2, data(detail, R.id.rec_photo).size());
        List<String> near = new ArrayList<>();
        for (Object o : data(detail, R.id.rec_like)) {
            near.add(((JobDetailBean.BeanData.BeanList) o).id);
        }
        // Both tasks belong to the same employer: the nearby list must contain the other task but
        // not the task being shown.
        assertTrue(near.contains(nearby));
        assertFalse(near.contains(id));

        // Tapping the second photo (position 1) opens a popup pager already turned to page 1.
        item(detail, R.id.rec_photo, 1, R.id.iv_pic).performClick();
        PopupWindow viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(viewer.isShowing());
        assertEquals(1, ((ViewPager) viewer.getContentView().findViewById(R.id.expanded_image)).getCurrentItem());

        collectShareChat(detail, worker, 1, boss[0]);
    }

    @Test
    public void aWorkerTakesATaskAndBothSidesSeeTheOrderWaitForTheEmployer() throws Exception {
        String[] boss = employer();
        String id = task(boss, "Cleaning");
        String[] worker = newUser();
        loggedIn(worker);
        JobDetailActivity detail = open(JobDetailActivity.class, intent(JobDetailActivity.class).putExtra("p_id", id));
        until(shows(detail, R.id.tv_name, "Cleaning"));
        // Taking the order closes the detail screen. The worker's ongoing tab is then empty and
        // the waiting tab holds the one row.
        click(detail, R.id.ll_take_order);
        until(finishing(detail));

        MyFindWorkActivity mine = open(MyFindWorkActivity.class, intent(MyFindWorkActivity.class));
        click(mine, R.id.tv_jinxing);
        until(rows(mine, R.id.rec_list, 0));
        click(mine, R.id.tv_wait);
        until(rows(mine, R.id.rec_list, 1));
        assertEquals("等待同意", ((TextView) item(mine, R.id.rec_list, 0, R.id.tv_status)).getText().toString());
        assertEquals("Cleaning", ((TextView) item(mine, R.id.rec_list, 0, R.id.tv_title)).getText().toString());

        loggedIn(boss);
        MyReleaseActivity release = open(MyReleaseActivity.class, intent(MyReleaseActivity.class));
        click(release, R.id.tv_wait_ok);
        until(rows(release, R.id.rec_list, 1));
        assertEquals("查看雇员", ((TextView) item(release, R.id.rec_list, 0, R.id.tv_ok)).getText().toString());
    }

    @Test
    public void theInvitedWorkerAgreesFromTheJobsTheyFoundAndAnOngoingRowOffersNoAgreeing() throws Exception {
        String[] worker = worker();
        String[] boss = employer();
        String id = task(boss, "Tiling");
        // The employer invites the worker to the task through addSkillOrder with type=2 and
        // renwu_id, so the worker's list shows a waiting row whose status can be tapped.
        call(api("order/addSkillOrder") + "?type=2&user_id=" + boss[0] + "&id=" + worker[0] + "&renwu_id=" + id);
        loggedIn(worker);
        final MyFindWorkActivity mine = open(MyFindWorkActivity.class, intent(MyFindWorkActivity.class));
        until(rows(mine, R.id.rec_list, 1));
        TextView status = (TextView) item(mine, R.id.rec_list, 0, R.id.tv_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("等待同意", status.getText().toString());
        status.performClick();
        until(toast("已同意，等待雇主确认"));
        // The order id is read from the employer's type 2 list. Agreeing with alipay returns an
        // out_trade_no, and posting it to /payment/notify settles that payment, which moves the
        // order to ongoing.
        String order = row("user/employ", boss, 2, id).getString("order_id");
        call("/payment/notify?out_trade_no=" + call(api("order/agreecase") + "?pay_code=alipay&user_id=" + boss[0]
                + "&order_id=" + order).getJSONObject("data").getString("out_trade_no"));

        click(mine, R.id.tv_all);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "进行中".equals(((TextView) item(mine, R.id.rec_list, 0, R.id.tv_status)).getText().toString());
            }
        });
        // The ongoing row's status has no click listener, so it offers no agreeing.
        assertFalse(item(mine, R.id.rec_list, 0, R.id.tv_status).hasOnClickListeners());
    }

    @Test
    public void workerDetailShowsSkillsTimesAndPhotosCollectsSharesAndChats() throws Exception {
        String[] worker = worker();
        String[] boss = newUser();
        loggedIn(boss);
        PeopleDetailActivity detail = open(PeopleDetailActivity.class, intent(PeopleDetailActivity.class).putExtra("id", worker[0]));
        until(shows(detail, R.id.tv_self, "Careful"));
        assertEquals(2, data(detail, R.id.rec_skill).size());
        assertEquals("60元/天", ((TextView) item(detail, R.id.rec_skill, 0, R.id.tv_money)).getText().toString());
        assertEquals(3, data(detail, R.id.rec_time).size());
        // The second entry is day value 2 of [0,2,4].
        assertEquals("星期三", ((TextView) item(detail, R.id.rec_time, 1, R.id.tv_time)).getText().toString());
        View times = detail.findViewById(R.id.rec_time);
        ViewGroup box = (ViewGroup) times.getParent();
        // The hour range sits in the sibling view directly after the time list inside their shared
        // parent.
        assertEquals("8--18", ((TextView) box.getChildAt(box.indexOfChild(times) + 1)).getText().toString());

        item(detail, R.id.rec_photo, 1, R.id.iv_pic).performClick();
        Intent look = started(detail, ImageLookActivity.class);
        assertArrayEquals(PHOTOS, look.getStringArrayExtra("image"));
        // Tapping the photo at position 1 passes every photo plus the tapped position to the
        // viewer screen.
        assertEquals(1, look.getIntExtra("position", 0));

        collectShareChat(detail, boss, 2, worker[0]);
    }

    /** The callbacks of the app's requests that wait on the main thread, in their order. */
    static List<Runnable> requests() throws Exception {
        // Walks the private linked list of MessageQueue (the mMessages head and each next link)
        // through reflection, which depends on the framework's field names.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Field first = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        first.setAccessible(true);
        next.setAccessible(true);
        List<Runnable> found = new ArrayList<>();
        // Holds the queue's lock while walking, the lock that enqueueing also takes, so a request
        // thread cannot change the links during the walk.
        synchronized (queue) {
            for (Message m = (Message) first.get(queue); m != null; m = (Message) next.get(m)) {
                // Keeps only callbacks whose class comes from com.yanzhenjie, so other work
                // waiting on the main thread is ignored. The list follows queue order.
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith("com.yanzhenjie")) {
                    found.add(m.getCallback());
                }
            }
        }
        return found;
    }

    @Test
    public void jobsIAppliedForPageOnAfterAFailedLoadAndStartAgainOnReturnOrATabTap() throws Exception {
        String[] boss = employer();
        String[] worker = newUser();
        // Eleven applications, one more than the ten rows of the first page, so the second page
        // holds exactly one row.
        for (int i = 0; i < 11; i++) {
            call(api("order/addTaskOrder") + "?user_id=" + worker[0] + "&id=" + task(boss, "Job" + i));
        }
        loggedIn(worker);
        MyFindWorkActivity mine = open(MyFindWorkActivity.class, intent(MyFindWorkActivity.class));
        SmartRefreshLayout more = (SmartRefreshLayout) mine.findViewById(R.id.refreshLayout);
        until(rows(mine, R.id.rec_list, 10));
        // After failedLoadMore is applied, a further load more still brings the list to eleven, so
        // paging goes on.
        Backend.failedLoadMore(more);
        more.autoLoadMore();
        until(rows(mine, R.id.rec_list, 11));
        // Restarting the screen reloads from page one, back to ten rows.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(mine);
        until(rows(mine, R.id.rec_list, 10));

        // The second page is back (its start and its reply wait on the main thread) but handled only after a tab tap: it is not shown.
        more.autoLoadMore();
        // Polls for up to 500 times 20 ms, about ten seconds, until two request callbacks are
        // queued; the second one is taken as the page's reply.
        for (int i = 0; i < 500 && requests().size() < 2; i++) {
            Thread.sleep(20);
        }
        Runnable secondPage = requests().get(1);
        // The tab tap comes before the reply has run. Queued tasks then run one at a time, up to
        // 100 of them, until the reply is gone from the queue.
        mine.findViewById(R.id.tv_ok).performClick();
        for (int i = 0; i < 100 && requests().contains(secondPage); i++) {
            ShadowLooper.shadowMainLooper().runOneTask();
        }
        // The late second page must not have been added. The tab's own load then leaves the list
        // empty.
        assertEquals(10, data(mine, R.id.rec_list).size());
        until(rows(mine, R.id.rec_list, 0));
    }

    @Test
    public void hiringAWorkerFromTheDetailInvitesThemToAChosenTask() throws Exception {
        String[] worker = worker();
        String[] boss = employer();
        String id = task(boss, "Gardening");
        loggedIn(boss);
        PeopleDetailActivity detail = open(PeopleDetailActivity.class, intent(PeopleDetailActivity.class).putExtra("id", worker[0]));
        until(shows(detail, R.id.tv_self, "Careful"));
        click(detail, R.id.ll_take_order);
        // next gives the screen that the detail started, here the list of the employer's tasks to
        // choose from.
        ChoseWorkActivity chose = next(detail, ChoseWorkActivity.class);
        until(rows(chose, R.id.chose_rec_list, 1));
        Backend.failedLoadMore((SmartRefreshLayout) chose.findViewById(R.id.refreshLayout));
        item(chose, R.id.chose_rec_list, 0, R.id.ll_work).performClick();
        JobDetailActivity job = next(chose, JobDetailActivity.class);
        until(shows(job, R.id.tv_name, "Gardening"));
        // Opened this way, the job detail offers choosing the task instead of taking it.
        assertEquals("选择此工作", text(job, R.id.tv_tongyijiedan));
        click(job, R.id.ll_take_order);
        started(job, MainActivity.class);
        assertEquals("邀请成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The invitation appears in the worker's type 2 list with query_type 1.
        assertEquals(1, row("user/beEmployed", worker, 2, id).getInt("query_type"));
    }

    @Test
    public void theInvitedWorkerAgreesOrRefusesFromANotification() throws Exception {
        String[] worker = worker();
        String[] boss = employer();
        String agreed = task(boss, "Wiring");
        String refused = task(boss, "Plumbing");
        for (String task : new String[]{agreed, refused}) {
            call(api("order/addSkillOrder") + "?type=2&user_id=" + boss[0] + "&id=" + worker[0] + "&renwu_id=" + task);
        }
        loggedIn(worker);
        // Notification type "2", carrying the task id and its order id, opens the job detail for
        // the invitation.
        JobDetailActivity invitation = notified(JobDetailActivity.class, "2", agreed,
                row("user/beEmployed", worker, 2, agreed).getString("order_id"));
        until(shows(invitation, R.id.tv_name, "Wiring"));
        assertEquals("同意接单", text(invitation, R.id.tv_tongyijiedan));
        click(invitation, R.id.ll_take_order);
        until(finishing(invitation));
        // Agreeing sets query_type to 0, and the order then also appears in the employer's type 2
        // list.
        assertEquals(0, row("user/beEmployed", worker, 2, agreed).getInt("query_type"));
        assertNotNull(row("user/employ", boss, 2, agreed));

        invitation = notified(JobDetailActivity.class, "2", refused, row("user/beEmployed", worker, 2, refused).getString("order_id"));
        until(shows(invitation, R.id.tv_name, "Plumbing"));
        click(invitation, R.id.ll_notake_order);
        until(finishing(invitation));
        // Refusing leaves no row in the worker's type 5 list or the employer's type 2 list.
        assertNull(row("user/beEmployed", worker, 5, refused));
        assertNull(row("user/employ", boss, 2, refused));
    }

    /**
     * Set by applied and read by applicant and staysUnpaid; JUnit builds a new instance for each
     * test, so they never carry over between tests.
     */
    String[] boss;
    String[] worker;
    String task;

    /** An employer with this balance, logged in, whose task a worker has applied for. */
    void applied(String title, String balance) throws Exception {
        boss = employer();
        worker = newUser();
        task = task(boss, title);
        call(api("order/addTaskOrder") + "?user_id=" + worker[0] + "&id=" + task);
        // Recharges the employer to the given balance: with the task price of 50, a balance of 100
        // leaves "50.00" after paying, while 10 is too little.
        call("/operator/recharge?amount=" + balance + "&user_id=" + boss[0]);
        loggedIn(boss);
    }

    /** The employer opens the applicant from the notification that tells of them. */
    LookPeopleActivity applicant() throws Exception {
        // Notification type "1", carrying the worker's id and the order id, opens the applicant
        // screen, whose name field shows worker[1].
        LookPeopleActivity look = notified(LookPeopleActivity.class, "1", worker[0],
                row("user/employ", boss, 2, task).getString("order_id"));
        until(shows(look, R.id.tv_name, worker[1]));
        return look;
    }

    /** Pays this way and is told so; the screen stays open and the order still waits for the employer's payment. */
    void staysUnpaid(Activity look, int way, String told) throws Exception {
        pay(look, way);
        until(toast(told));
        assertFalse(look.isFinishing());
        // The order stays in the employer's type 2 list and has not reached the worker's type 3
        // list.
        assertNotNull(row("user/employ", boss, 2, task));
        assertNull(row("user/beEmployed", worker, 3, task));
    }

    @Test
    public void theEmployerAgreesToAnApplicantAndPaysFromTheBalance() throws Exception {
        applied("Hauling", "100");
        // This first applicant screen is kept open so it can try to pay again after the order has
        // been paid from the second screen.
        LookPeopleActivity again = applicant();
        MyReleaseActivity release = open(MyReleaseActivity.class, intent(MyReleaseActivity.class));
        click(release, R.id.tv_wait_ok);
        until(rows(release, R.id.rec_list, 1));
        item(release, R.id.rec_list, 0, R.id.tv_ok).performClick();
        LookPeopleActivity look = next(release, LookPeopleActivity.class);
        until(shows(look, R.id.tv_name, worker[1]));
        pay(look, R.id.ll_yu_lay);
        until(toast("接单成功！"));
        assertTrue(look.isFinishing());
        // 100 minus the price of 50 leaves "50.00".
        assertEquals("50.00", balance(boss));
        assertNotNull(row("user/employ", boss, 3, task));
        assertEquals(2, row("user/beEmployed", worker, 3, task).getInt("query_type"));

        // Paying a second time from the stale screen is refused, and the balance stays the same.
        pay(again, R.id.ll_yu_lay);
        until(toast("订单不存在或已处理"));
        assertEquals("50.00", balance(boss));
    }

    @Test
    public void payingFromTooSmallABalanceIsRefusedAndNothingChanges() throws Exception {
        applied("Ironing", "10");
        staysUnpaid(applicant(), R.id.ll_yu_lay, "余额不足，请选择其他支付方式");
        // 10 is less than the price of 50, so the balance is unchanged.
        assertEquals("10.00", balance(boss));
    }

    @Test
    public void payingWithAlipayOrWeChatLeavesTheOrderUnpaidAndTheScreenOpen() throws Exception {
        applied("Sweeping", "0");
        LookPeopleActivity look = applicant();
        // Both payment ways are tried in turn on the same screen, and each leaves the order as it
        // was.
        staysUnpaid(look, R.id.ll_alipay_lay, "支付未完成");
        staysUnpaid(look, R.id.ll_wechat_lay, "请先安装微信");
    }

    @Test
    public void hireActivityHiresAWorkerAndTheirInvitationWaitsForThePayment() throws Exception {
        String[] worker = worker();
        String[] boss = newUser();
        loggedIn(boss);
        HireActivity hire = open(HireActivity.class, intent(HireActivity.class).putExtra("id", worker[0])
                .putExtra("title", "Cleaning").putExtra("unit", "元/天"));
        type(hire, R.id.et_money, "120");
        // Each time picker is confirmed by finding its button by text in the dialog's decor view.
        // Idling before each tap lets earlier posted work settle, so the latest dialog is the
        // right one.
        for (int time : new int[]{R.id.tv_start_time, R.id.tv_end_time}) {
            ShadowLooper.idleMainLooper();
            click(hire, time);
            ArrayList<View> ok = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
            ok.get(0).performClick();
        }
        ShadowLooper.idleMainLooper();
        click(hire, R.id.btn_ok);
        until(toast("支付未完成"));
        assertFalse(hire.isFinishing());
        // The hire appears as the first row of the employer's type 0 list, where settop_money
        // carries the typed 120.
        JSONObject waiting = call(api("user/employ") + "?pageNo=1&type=0&user_id=" + boss[0]).getJSONArray("data").getJSONObject(0);
        assertEquals("120.00", waiting.getString("settop_money"));
        // Before payment the worker has no invitation.
        assertEquals(0, call(api("user/beEmployed") + "?pageNo=1&type=5&user_id=" + worker[0]).getJSONArray("data").length());

        // Settling the payment with the row's out_trade_no returns code 1, after which the worker
        // sees an invitation with query_type 1.
        assertEquals(1, call("/payment/notify?out_trade_no=" + waiting.getString("out_trade_no")).getInt("code"));
        assertEquals(1, row("user/beEmployed", worker, 2, waiting.getString("id")).getInt("query_type"));
    }

    @Test
    public void closedHireReleaseAndEditScreensLeaveTheEventBus() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(HireActivity.class, ReleaseTaskActivity.class, EditTaskActivity.class)) {
            // setup creates, starts and resumes each screen, and destroy tears it down. Each
            // screen must then be off the bus that @After left fresh.
            Activity closed = Robolectric.buildActivity(screen, intent(screen)).setup().destroy().get();
            assertFalse(EventBus.getDefault().isRegistered(closed));
        }
    }
}
