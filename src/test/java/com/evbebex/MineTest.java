/*
 * Robolectric tests that drive the app's "mine" screens the way a user does, against a backend
 * that is brought up once for the class, and then read the results back from that backend's API.
 * Before each test a fresh account is created and logged in, the EventBus default instance is
 * dropped, and camera, storage and fine-location permissions are granted. The static helpers do
 * the UI work: they tap a view and run the main looper, collect views of a type from a tree, lay
 * out a RecyclerView so its rows exist, press dialog buttons by label, turn picker wheels and pick
 * a gallery photo in the album screen. Several tests also rely on shared state outside the tests:
 * SPUtils preferences such as the saved user id and mobile, and static fields reset by reflection.
 */
package com.evbebex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evbebex.activity.FeedbackActivity;
import com.evbebex.activity.JobDetailActivity;
import com.evbebex.activity.KefuActivity;
import com.evbebex.activity.LoginActivity;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.MineCenterActivity;
import com.evbebex.activity.MyCollectionActivity;
import com.evbebex.activity.MyFindWorkActivity;
import com.evbebex.activity.MyMoneyActivity;
import com.evbebex.activity.MyReleaseActivity;
import com.evbebex.activity.MySkillActivity;
import com.evbebex.activity.PeopleDetailActivity;
import com.evbebex.activity.SetupActivity;
import com.evbebex.activity.ShimingActivity;
import com.evbebex.activity.TixianActivity;
import com.evbebex.activity.UserinfoActivity;
import com.evbebex.activity.WebActivity;
import com.evbebex.bean.DeleteEvent;
import com.evbebex.fragment.GuyuanFragment;
import com.evbebex.fragment.PeopleFragment;
import com.evbebex.util.Constance;
import com.evbebex.util.SPUtils;
import com.evbebex.util.UrlUtils;
import com.yanzhenjie.album.app.album.AlbumActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;


import static com.evbebex.AccountTest.finishing;
import static com.evbebex.AccountTest.toast;
import static com.evbebex.Backend.api;
import static com.evbebex.Backend.call;
import static com.evbebex.Backend.next;
import static com.evbebex.Backend.shows;
import static com.evbebex.Backend.started;
import static com.evbebex.Backend.text;
import static com.evbebex.Backend.type;
import static com.evbebex.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's jobs: skills, profile, certification, collections, money, feedback, customer service, settings. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Id of the account made in user(), taken as element 0 of what Backend.newUser returns; tests
     * write and read server data under this id.
     */
    private String user;

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once, before any test of the class, so every test talks to the same running
        // backend.
        Backend.up();
    }

    @Before
    public void user() throws Exception {
        // Clearing the static field makes the next EventBus.getDefault() build a new bus, so
        // activities subscribed during an earlier test do not receive events posted here, such as
        // the DeleteEvents in the collection tests.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null); // as in a new process of the app
        // A new account per test keeps skills, collections and money from other tests out of the
        // lists and balances asserted here.
        String[] account = Backend.newUser();
        Backend.loggedIn(account);
        user = account[0];
        // CALL_PHONE is left out of these grants, so the customer-service test can see the app ask
        // for it, while album picking and location reads go through without a permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Queries user/index for that id and returns its data object, which tests use as the reference
     * for nickname, head_pic, is_cert, user_no and the saved profile fields.
     */
    static JSONObject userInfo(String id) throws Exception {
        return call(api("user/index") + "?user_id=" + id).getJSONObject("data");
    }

    /** A tap, then the main thread runs what it posted (ButterKnife takes no second tap before that). */
    static void tap(Activity a, int id) {
        Backend.click(a, id);
        // Without this idle, the posted work has not run, and a second tap right after would be
        // dropped.
        ShadowLooper.idleMainLooper();
    }

    /** The views of a tree that are of a type, in order. */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        // Pre-order depth-first walk: a view is added before its children, and the same list is
        // passed down and returned, so buttons and wheels come out in tree order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // A view that is not a ViewGroup gets no iterations, so leaves end the recursion.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    /** Lays a list out on a screen's size and answers the view of a row, or null while it has no such row. */
    static View row(RecyclerView list, int position) {
        // Measures exactly 1080x1920 and lays out, so the layout manager binds rows without a real
        // screen pass; rows outside that area or beyond the data stay unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns null when no holder is bound at that adapter position, for example while the
        // data has not loaded yet.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Whether a list's first row shows these texts. */
    static Callable<Boolean> lists(final View list, final String... texts) {
        // When no first row is bound yet, the list view itself is searched, which has no TextView
        // children, so the check is false until data arrives. Matching is whole-text equality:
        // "60元" must be the full text of one TextView, not part of a longer one.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View first = row((RecyclerView) list, 0);
                List<String> shown = new ArrayList<>();
                for (TextView t : views(first == null ? list : first, TextView.class, new ArrayList<TextView>())) {
                    shown.add(t.getText().toString());
                }
                // With no texts given, containsAll is true, so the condition holds at once.
                return shown.containsAll(Arrays.asList(texts));
            }
        };
    }

    /** A view of a fragment the screen shows (fragments share ids). */
    static View inside(FragmentActivity a, Class<?> fragment, int id) {
        // Returns the view from the first fragment of that class the support manager holds; ids
        // alone cannot tell apart fragments that reuse them.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        // Fails the test instead of returning null, so a missing fragment shows up here and not as
        // a later NullPointerException.
        throw new AssertionError("not shown: " + fragment);
    }

    /** Presses a dialog's button by its label. */
    static void press(Dialog dialog, String label) {
        // Labels are compared with contentEquals against the whole button text, and the first
        // match in tree order is clicked.
        for (Button b : views(dialog.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            if (label.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Turns the wheels of the picker dialog just shown to these values in turn, as the user's swipes do, and confirms. */
    static void spin(int... values) {
        // Values go to wheels by position: values[0] to the first NumberPicker in the dialog tree,
        // and so on. If there are more values than wheels, wheels.get throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = views(dialog.getWindow().getDecorView(), NumberPicker.class, new ArrayList<NumberPicker>());
        for (int i = 0; i < values.length; i++) {
            NumberPicker picker = wheels.get(i);
            int old = picker.getValue();
            // NumberPicker.setValue does not notify the change listener, so the listener is called
            // by hand with the old and new value; otherwise code the dialog runs on a swipe would
            // not see the change.
            picker.setValue(values[i]);
            if (shadowOf(picker).getOnValueChangeListener() != null) {
                shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, values[i]);
            }
        }
        // spin(1990, 5, 20) on the birthday dialog leads to the text 1990-05-20 that editProfile
        // asserts.
        press(dialog, "确定");
    }

    /** A skill profile published through the backend's own path: one skill at 50 a day, on one weekday. */
    static void publishSkill(String user, String title, int day, String more) throws Exception {
        // %5B and %5D are the URL encodings of the brackets, so serviceable_time is a one-element
        // JSON array such as [0]. The tests read day 0 back as 周一 and day 5 as 周六. The more
        // argument is appended raw, so it must start with & and already be encoded.
        call(api("user/editSkill") + "?user_id=" + user + "&serviceable_time=%5B" + day + "%5D&skill="
                + enc("[{\"title\":\"" + title + "\",\"price\":\"50\",\"unit\":\"元/天\"}]") + more);
    }

    /**
     * Puts a picture in the gallery, then in the album screen the app opened taps it (single choice) or checks it
     * and finishes (multiple choice).
     */
    static void pickPhoto(Activity from) throws Exception {
        // next returns the album screen started from the given activity after Backend.picture has
        // added the picture.
        Backend.picture();
        final AlbumActivity album = next(from, AlbumActivity.class);
        final RecyclerView grid = album.findViewById(com.yanzhenjie.album.R.id.recycler_view);
        // The code works on row 1 of the grid and waits until that row is bound before touching
        // it.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(grid, 1) != null;
            }
        });
        View check = row(grid, 1).findViewById(com.yanzhenjie.album.R.id.check_box);
        // A visible check box means the album is in multiple-choice mode, which needs a check plus
        // the toolbar's finish action; in single-choice mode a tap on the cell returns at once.
        if (check.getVisibility() == View.VISIBLE) {
            check.performClick();
            ((Toolbar) album.findViewById(com.yanzhenjie.album.R.id.toolbar)).getMenu()
                    .performIdentifierAction(com.yanzhenjie.album.R.id.album_menu_finish, 0);
        } else {
            row(grid, 1).performClick();
        }
        // Waits for the album to finish, so the calling screen has the result before the test goes
        // on.
        until(finishing(album));
    }

    static MainActivity tab(int id) {
        // setup() takes MainActivity through create, start, resume and visible, and the tap then
        // switches to the tab whose button id is given.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, id);
        return main;
    }

    static String enc(String s) throws Exception {
        // UTF-8 URL encoding for query values such as Chinese titles and JSON text.
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void mySkillsAreSavedAndShownToEmployers() throws Exception {
        // The preference coordinates, the ones sent with the skill and the simulated location
        // below are the same point, which is why the people list shows 0.0km.
        SPUtils.saveData(Constance.LAT, "31.2001");
        SPUtils.saveData(Constance.LNG, "121.4001");
        publishSkill(user, "保洁", 0, "&lat=31.2001&lng=121.4001");
        MySkillActivity skills = Robolectric.buildActivity(MySkillActivity.class).setup().get();
        // The form has loaded the published skill into its first row, so the edits below start
        // from that state.
        until(shows(skills, R.id.et_skill_one, "保洁"));
        tap(skills, R.id.add);
        // The add button reveals a second skill row, l2.
        assertEquals(View.VISIBLE, skills.findViewById(R.id.l2).getVisibility());
        type(skills, R.id.et_skill_two, "水电工");
        type(skills, R.id.et_two, "80");
        tap(skills, R.id.iv_choose_two);
        // The unit list is the content of the latest popup; item 1 is the unit saved as 元/时 in the
        // assertion below.
        ListView units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_list);
        // After the unit is chosen, the weekday tag at index 3 is selected next, which with the
        // published day 0 gives serviceable_time [0,3].
        units.performItemClick(units.getAdapter().getView(1, null, units), 1, 0);
        ((ViewGroup) skills.findViewById(R.id.tag_time)).getChildAt(3).performClick();
        tap(skills, R.id.tv_start_time);
        // Both time pickers are confirmed with their default values, so the test checks only the
        // format and that the same hours reach the server.
        press(ShadowDialog.getLatestDialog(), "确定");
        tap(skills, R.id.tv_end_time);
        press(ShadowDialog.getLatestDialog(), "确定");
        // substring(5) drops the first five characters of each label and keeps the time part; the
        // regex then requires exactly two groups of digits with 时 and 分.
        String hours = text(skills, R.id.tv_start_time).substring(5) + text(skills, R.id.tv_end_time).substring(5);
        assertTrue(hours.matches("(\\d+时\\d+分){2}"));
        type(skills, R.id.et_self_input, "认真负责");
        tap(skills, R.id.ll_choose_photo_lay);
        pickPhoto(skills);
        // Release has to finish the screen and show the saved toast before the server is queried,
        // so the save is complete.
        tap(skills, R.id.btn_release);
        until(finishing(skills));
        until(toast("保存成功"));

        JSONObject saved = call(api("user/mySkill") + "?user_id=" + user).getJSONObject("data");
        // The backslash a JSON encoder may put before a slash is removed, so 元/天 compares as
        // typed. Both skill_desc values are empty because no description was typed.
        assertEquals("[{\"title\":\"保洁\",\"price\":\"50\",\"unit\":\"元/天\",\"skill_desc\":\"\"},"
                + "{\"title\":\"水电工\",\"price\":\"80\",\"unit\":\"元/时\",\"skill_desc\":\"\"}]", saved.getString("skill").replace("\\/", "/"));
        assertEquals("[0,3]", saved.getString("serviceable_time"));
        // The begin and end times concatenated must equal the hours text read from the screen
        // labels.
        assertEquals(hours, saved.getString("begin_time") + saved.getString("end_time"));
        assertEquals(1, saved.getJSONArray("work_photo").length());

        PeopleDetailActivity detail = Robolectric.buildActivity(PeopleDetailActivity.class,
                new Intent().putExtra("id", user)).setup().get();
        // The worker's detail page shows the self-introduction and, in its first skill row, the
        // label 技能1 with the first title.
        until(shows(detail, R.id.tv_self, "认真负责"));
        until(lists(detail.findViewById(R.id.rec_skill), "技能1", "保洁"));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2001);
        here.setLongitude(121.4001);
        // A GPS fix at the published coordinates, so the distance computed for the people list is
        // zero.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        MainActivity main = tab(R.id.rb_people);
        // The first row of the people tab must show this user's nickname, 0.0km, both skills and
        // both days.
        until(lists(inside(main, PeopleFragment.class, R.id.rec_list), userInfo(user).getString("nickname"), "0.0km", "技能: 保洁,水电工", "工作时间: 周一,周四"));
    }

    /** A row taken away, quotes in a text, a picked photo removed, and a release refused for no day after its upload. */
    @Test
    public void mySkillsAreSavedAsShown() throws Exception {
        // The server already holds one work photo and day 1 before the screen opens.
        publishSkill(user, "修理", 1, "&work_photo=" + enc("[\"http://v110.api.example/uploads/1.png\"]"));
        MySkillActivity skills = Robolectric.buildActivity(MySkillActivity.class).setup().get();
        // Tag index 1 is the day already saved, so the click on the next line unselects it and
        // leaves no day chosen.
        until(shows(skills, R.id.et_skill_one, "修理"));
        ((ViewGroup) skills.findViewById(R.id.tag_time)).getChildAt(1).performClick();
        // The quotes must survive being built into the skill JSON; the server value is checked
        // unchanged below.
        type(skills, R.id.et_desc1, "带\"工具\"");
        tap(skills, R.id.add);
        type(skills, R.id.et_skill_two, "水电工");
        type(skills, R.id.et_two, "80");
        // The second row is removed again, so only one skill is saved.
        tap(skills, R.id.reduce);
        tap(skills, R.id.ll_choose_photo_lay);
        pickPhoto(skills);
        // Row 0 of the photo list holds the published photo and row 1 the one just picked;
        // deleting row 1 leaves the upload from the server.
        row((RecyclerView) skills.findViewById(R.id.rec_photo), 1).findViewById(R.id.iv_delete).performClick();
        tap(skills, R.id.btn_release);
        // The release is refused because no day is selected.
        until(toast("请选择时间"));
        tap(skills, R.id.ll_choose_photo_lay);
        pickPhoto(skills);
        // The earlier toast is cleared, so the second wait for the same text needs a new refusal.
        ShadowToast.reset();
        tap(skills, R.id.btn_release);
        until(toast("请选择时间"));
        ((ViewGroup) skills.findViewById(R.id.tag_time)).getChildAt(2).performClick();
        // Tag index 2 was selected just before, so the release now goes through.
        tap(skills, R.id.btn_release);
        until(finishing(skills));

        JSONObject saved = call(api("user/mySkill") + "?user_id=" + user).getJSONObject("data");
        assertEquals(1, saved.getJSONArray("skill").length());
        assertEquals("带\"工具\"", saved.getJSONArray("skill").getJSONObject(0).getString("skill_desc"));
        // Two photos: the published one and the second pick; the deleted pick is not saved.
        assertEquals(2, saved.getJSONArray("work_photo").length());
    }

    @Test
    public void editProfile() throws Exception {
        // The controller is kept for the pause and resume below.
        ActivityController<MineCenterActivity> opened = Robolectric.buildActivity(MineCenterActivity.class).setup();
        MineCenterActivity mine = opened.get();
        until(shows(mine, R.id.tv_name, userInfo(user).getString("nickname")));
        tap(mine, R.id.ll_userinfo_lay);
        final UserinfoActivity info = next(mine, UserinfoActivity.class);
        tap(info, R.id.ll_head_lay);
        pickPhoto(info);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The upload counts as done only when the loading dialog has been dismissed and
                // the server has a head_pic; checking only one could read the profile too early.
                return shadowOf(info.loding).hasBeenDismissed() && !userInfo(user).getString("head_pic").isEmpty();
            }
        });
        type(info, R.id.et_name, "小王");
        // This choice is the sex value 2 asserted below.
        tap(info, R.id.iv_gril);
        tap(info, R.id.ll_year_lay);
        spin(1990, 5, 20);
        tap(info, R.id.ll_address_lay);
        // These wheel indexes select the area 广东省  深圳市  南山区 expected below.
        spin(2, 1, 2);
        tap(info, R.id.tv_education);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_5)
                .performClick();
        type(info, R.id.et_email, "wang@example.com");
        type(info, R.id.et_jin_name, "老王");
        type(info, R.id.et_jin_phone, "13900000000");
        String birthday = text(info, R.id.tv_year);
        assertEquals("1990-05-20", birthday);
        tap(info, R.id.btn_save);
        until(finishing(info));

        JSONObject saved = userInfo(user);
        // The fields are joined into one string, so a mismatch shows every saved field at once.
        assertEquals("小王|2|" + birthday + "|广东省  深圳市  南山区|本科|wang@example.com|老王|13900000000",
                saved.getString("nickname") + "|" + saved.getInt("sex") + "|" + saved.getString("birthday") + "|"
                        + saved.getString("area") + "|" + saved.getString("education") + "|" + saved.getString("email")
                        + "|" + saved.getString("contact") + "|" + saved.getString("contact_mobile"));
        assertTrue(saved.getString("head_pic").startsWith("http://"));
        // Pause and resume make the center screen show the new nickname without being rebuilt.
        opened.pause().resume();
        until(shows(mine, R.id.tv_name, "小王"));
        tap(mine, R.id.ll_userinfo_lay);
        UserinfoActivity again = next(mine, UserinfoActivity.class);
        // A fresh profile screen must load every saved value back into its fields.
        assertEquals("小王|" + birthday + "|广东省  深圳市  南山区|本科|wang@example.com|老王|13900000000",
                text(again, R.id.et_name) + "|" + text(again, R.id.tv_year) + "|" + text(again, R.id.tv_address) + "|"
                        + text(again, R.id.tv_education) + "|" + text(again, R.id.et_email) + "|"
                        + text(again, R.id.et_jin_name) + "|" + text(again, R.id.et_jin_phone));
    }

    @Test
    public void profileSaveTheServerRefusesKeepsTheForm() throws Exception {
        MineCenterActivity mine = Robolectric.buildActivity(MineCenterActivity.class).setup().get();
        until(shows(mine, R.id.tv_name, userInfo(user).getString("nickname")));
        tap(mine, R.id.ll_userinfo_lay);
        UserinfoActivity info = next(mine, UserinfoActivity.class);
        // The saved user id now names an account the server does not have, so the save request is
        // refused.
        SPUtils.saveData(Constance.USER_ID, "0"); // an account the server no longer has
        tap(info, R.id.btn_save);
        until(toast("用户不存在"));
        // The screen stays open, so the typed form is not lost.
        assertFalse(info.isFinishing());
    }

    @Test
    public void realNameCertificationGoesUnderReview() throws Exception {
        MainActivity main = tab(R.id.rb_mine);
        until(shows(main, R.id.tv_name, userInfo(user).getString("nickname")));
        tap(main, R.id.ll_shiming_lay);
        ShimingActivity form = next(main, ShimingActivity.class);
        tap(form, R.id.rl_zheng_lay);
        pickPhoto(form);
        tap(form, R.id.rl_fan_lay);
        pickPhoto(form);
        // The mobile number comes from the preferences written at login, and the same number goes
        // into the form.
        String phone = SPUtils.getData("mobile", "");
        type(form, R.id.et_name, "王小明");
        type(form, R.id.et_idcard, "110101199001011234");
        type(form, R.id.et_phone, phone);
        // AccountTest's helper handles the verification code for this phone, given this form's
        // code field, submit button and get-code button.
        AccountTest.codeAfterARefusal(form, phone, R.id.et_code, R.id.btn_submit, R.id.tv_get_code);
        tap(form, R.id.btn_submit);
        until(finishing(form));
        until(toast("提交成功，请等待审核"));
        // is_cert 2 is the value the server holds while the submission waits for review.
        assertEquals(2, userInfo(user).getInt("is_cert"));

        MainActivity later = tab(R.id.rb_mine);
        until(shows(later, R.id.tv_name, userInfo(user).getString("nickname")));
        // With the review pending, the same entry now gives the review toast.
        tap(later, R.id.ll_shiming_lay);
        until(toast("您的实名认证正在审核中！"));
    }

    @Test
    public void collectedTasksAndWorkersOpenTheirDetails() throws Exception {
        String[] employer = Backend.newUser();
        // The employer account is certified before it posts a task through user/addTask.
        Backend.certified(employer);
        String task = call(api("user/addTask") + "?settop=0&price=60&title=" + enc("搬家") + "&user_id=" + employer[0])
                .getJSONObject("data").getString("id");
        String worker = Backend.newUser()[0];
        publishSkill(worker, "木工", 5, "");
        // type 1 collects a task and type 2 collects a worker, both under the test user.
        call(api("user/collection") + "?type=1&user_id=" + user + "&id=" + task);
        call(api("user/collection") + "?type=2&user_id=" + user + "&id=" + worker);

        MainActivity main = tab(R.id.rb_mine);
        tap(main, R.id.ll_collection_lay);
        MyCollectionActivity collection = next(main, MyCollectionActivity.class);
        until(lists(collection.findViewById(R.id.rec_list), "搬家", "60元"));
        row((RecyclerView) collection.findViewById(R.id.rec_list), 0).performClick();
        // A row tap opens the job detail with the task id in p_id.
        assertEquals(task, started(collection, JobDetailActivity.class).getStringExtra("p_id"));
        // This tab shows GuyuanFragment, whose list shares the id rec_list with the task list.
        tap(collection, R.id.tv_guyuan);
        RecyclerView workers = (RecyclerView) inside(collection, GuyuanFragment.class, R.id.rec_list);
        until(lists(workers, "技能: 木工", "工作时间: 周六"));
        row(workers, 0).performClick();
        assertEquals(worker, started(collection, PeopleDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void aDeletionConfirmedAfterAnotherWasAskedRemovesItsOwnRow() throws Exception {
        String[] employer = Backend.newUser();
        Backend.certified(employer);
        for (String title : new String[]{"搬家", "保洁"}) {
            call(api("user/collection") + "?type=1&user_id=" + user + "&id=" + call(api("user/addTask")
                    + "?settop=0&price=60&title=" + enc(title) + "&user_id=" + employer[0]).getJSONObject("data").getString("id"));
        }
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // getData returns the adapter's list object, so this reference shows rows removed later.
        final List<?> rows = ((BaseQuickAdapter<?, ?>) ((RecyclerView) collection.findViewById(R.id.rec_list)).getAdapter()).getData();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.size() == 2;
            }
        });
        Object kept = rows.get(1);
        // Each DeleteEvent carries a row position; the first one opens a dialog, which is kept
        // before the second event opens another.
        EventBus.getDefault().post(new DeleteEvent(0));
        Dialog first = ShadowDialog.getLatestDialog();
        EventBus.getDefault().post(new DeleteEvent(1));
        // Confirming the first dialog after the second was asked must delete row 0, so the row
        // from position 1 is the one left.
        press(first, "删除");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.size() == 1;
            }
        });
        assertEquals(kept, rows.get(0));
    }

    @Test
    public void aClosedCollectionScreenNoLongerHearsPhotoDeletions() throws Exception {
        // The published photo gives the skill screen a photo row to delete.
        publishSkill(user, "保洁", 1, "&work_photo=" + enc("[\"http://v110.api.example/uploads/1.png\"]"));
        ActivityController<MyCollectionActivity> collection = Robolectric.buildActivity(MyCollectionActivity.class).setup();
        tap(collection.get(), R.id.ll_back);
        // The collection screen is taken through its whole teardown before the skill screen
        // exists.
        collection.pause().stop().destroy();

        MySkillActivity skills = Robolectric.buildActivity(MySkillActivity.class).setup().get();
        RecyclerView photos = skills.findViewById(R.id.rec_photo);
        until(shows(skills, R.id.et_skill_one, "保洁"));
        row(photos, 0).findViewById(R.id.iv_delete).performClick();
        // Runs work posted by the delete, including anything a still-subscribed screen would do.
        ShadowLooper.idleMainLooper();
        assertEquals(0, photos.getAdapter().getItemCount());
        // No AlertDialog must appear; a destroyed collection screen that still heard the deletion
        // could open its delete dialog here.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }

    static void fillWithdrawal(Activity tixian, String amount) {
        // An empty amount is typed as is, to test the screen's own check.
        type(tixian, R.id.et_money, amount);
        type(tixian, R.id.et_name, "王小明");
        type(tixian, R.id.et_card_number, "6222020200112233445");
        type(tixian, R.id.et_bank, "工商银行");
        type(tixian, R.id.et_phone, "13900000000");
        // The submit is tapped after every field is filled, so only the amount can be what the
        // screen refuses.
        tap(tixian, R.id.btn_submit);
    }

    @Test
    public void balanceRecordsAndAWithdrawal() throws Exception {
        // The recharge goes through an operator path on the backend rather than the app API.
        call("/operator/recharge?amount=100&user_id=" + user);
        MainActivity main = tab(R.id.rb_mine);
        tap(main, R.id.ll_qianbao);
        MyMoneyActivity money = next(main, MyMoneyActivity.class);
        until(shows(money, R.id.tv_money, "¥100.00"));
        until(lists(money.findViewById(R.id.rec_list), "充值", "+100.00"));
        tap(money, R.id.btn_tixian);
        TixianActivity tixian = next(money, TixianActivity.class);
        // The all button fills in the whole balance, formatted with two decimals.
        tap(tixian, R.id.tv_all);
        assertEquals("100.00", text(tixian, R.id.et_money));
        fillWithdrawal(tixian, "30");
        // The screen finishes and shows the submitted toast once the 30 is accepted.
        until(finishing(tixian));
        until(toast("提现申请已提交"));

        // Tapping the wallet entry again opens a new money screen that loads the balance again:
        // 100 minus 30 shows as ¥70.00.
        tap(main, R.id.ll_qianbao);
        money = next(main, MyMoneyActivity.class);
        // The record list shows the withdrawal first, with 提现 and -30.00.
        until(shows(money, R.id.tv_money, "¥70.00"));
        until(lists(money.findViewById(R.id.rec_list), "提现", "-30.00"));
    }

    @Test
    public void withdrawalWithoutAmountSendsNothingAndMoreThanTheBalanceIsRefused() throws Exception {
        call("/operator/recharge?amount=10&user_id=" + user);
        // The balance is handed to the screen as the money extra.
        TixianActivity tixian = Robolectric.buildActivity(TixianActivity.class,
                new Intent().putExtra("money", "10.00")).setup().get();
        fillWithdrawal(tixian, "");
        until(toast("请输入提现金额"));
        // The loading dialog never appeared, so nothing was sent for the empty amount.
        assertFalse(ShadowDialog.getShownDialogs().contains(tixian.loding));
        // 10.01 is one cent over the 10.00 balance.
        fillWithdrawal(tixian, "10.01");
        until(toast("余额不足"));
        assertFalse(tixian.isFinishing());
        // The refused withdrawal changed nothing: the balance is still 10.00 and the recharge is
        // the only record.
        assertEquals("10.00", call(api("user/userMoney") + "?user_id=" + user).getJSONObject("data").getString("user_money"));
        assertEquals(1, call(api("user/userMoneyRecord") + "?user_id=" + user).getJSONArray("data").length());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        MainActivity main = tab(R.id.rb_mine);
        tap(main, R.id.ll_feedbook_lay);
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        type(feedback, R.id.et_email, "wang@example.com");
        type(feedback, R.id.et_input, "希望增加夜间工作的筛选");
        // Email and text are both filled before submit.
        tap(feedback, R.id.btn_submit);
        // Success is finishing the screen and showing the thanks toast.
        until(finishing(feedback));
        until(toast("感谢您的反馈"));
    }

    @Test
    public void customerServiceChatsAndCallsAfterThePhonePermission() throws Exception {
        MainActivity main = tab(R.id.rb_mine);
        tap(main, R.id.ll_kefu_lay);
        final KefuActivity kefu = next(main, KefuActivity.class);
        // client_id of the service account the screen must load as its chat peer.
        final String service = call(api("set/getCustomerService")).getJSONObject("data").getString("client_id");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen keeps the id in a private field named kefu, read here by reflection.
                return service.equals(ReflectionHelpers.getField(kefu, "kefu"));
            }
        });
        tap(kefu, R.id.ll_talk_lay);
        // The chat screen is started with the loaded id as its peer extra.
        assertEquals(service, started(kefu, ChattingActivity.class).getStringExtra("com.alibaba.mobileim.peer"));

        tap(kefu, R.id.ll_phone);
        // CALL_PHONE was not granted in user(), so the call goes through the permission screen
        // first.
        PermissionActivity asking = next(kefu, PermissionActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Grants first and then delivers the result, as the system would after the user allows the
        // request.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The first intent queued on the customer-service screen after this is the permission
        // request, not the call.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(kefu).getNextStartedActivity().getAction());
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); // AndPermission checks the grant again after 250 ms
        // The dial intent is queued only after the delayed recheck has run.
        Intent dial = shadowOf(kefu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:01234567890", dial.getDataString());
    }

    @Test
    public void settingsShowCacheAndPagesAndLogOut() throws Exception {
        MineCenterActivity.instance = null; // a start of the app that never opened that screen
        MainActivity main = tab(R.id.rb_mine);
        // 4096 bytes put into the cache dir make the shown size non-zero, in KB.
        try (FileOutputStream cached = new FileOutputStream(new File(main.getCacheDir(), "cached.bin"))) {
            cached.write(new byte[4096]);
        }
        tap(main, R.id.iv_setting);
        SetupActivity setup = next(main, SetupActivity.class);
        assertTrue(text(setup, R.id.tv_cache).endsWith("KB"));
        // Clearing the cache sets the shown size to 0B at once.
        tap(setup, R.id.ll_clear_lay);
        assertEquals("0B", text(setup, R.id.tv_cache));
        assertEquals("1.1.0", text(setup, R.id.tv_version_name));

        // Each pair holds a page title and the URL the web view must load for it.
        String[][] pages = {{"用户协议", UrlUtils.XIEYI}, {"常见问题", UrlUtils.WENTI}};
        for (int i = 0; i < 2; i++) {
            tap(setup, i == 0 ? R.id.ll_xieyi_lay : R.id.ll_question_lay);
            WebActivity web = next(setup, WebActivity.class);
            assertEquals(pages[i][0], text(web, R.id.tv_title));
            assertEquals(pages[i][1], shadowOf((WebView) web.findViewById(R.id.wv_shuom)).getLastLoadedUrl());
            // The \A delimiter reads the whole stream as one token, so the check covers the full
            // page the URL serves.
            try (Scanner page = new Scanner(new URL(pages[i][1]).openStream(), "UTF-8")) {
                assertTrue(page.useDelimiter("\\A").next().contains("<h3>" + pages[i][0] + "</h3>"));
            }
        }

        tap(setup, R.id.btn_out);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Logout must start login, finish both the main and settings screens, and clear the saved
        // mobile.
        Intent login = started(setup, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(setup.isFinishing());
        assertEquals("", SPUtils.getData("mobile", ""));
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The login screen built from that intent stays open and shows its button, so it does not
        // bounce back as if still logged in.
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void mineCenterByIntentShowsTheUserAndItsLinks() throws Exception {
        // A recharge of 12.5 shows as 12.50.
        call("/operator/recharge?amount=12.5&user_id=" + user);
        MineCenterActivity mine = Robolectric.buildActivity(MineCenterActivity.class).setup().get();
        JSONObject info = userInfo(user);
        until(shows(mine, R.id.tv_name, info.getString("nickname")));
        // A new account shows 诚信值 0% and 0 points, next to its user_no and balance.
        assertEquals("ID:" + info.getString("user_no") + "|诚信值: 0%|12.50|0", text(mine, R.id.tv_id) + "|"
                + text(mine, R.id.tv_sin) + "|" + text(mine, R.id.tv_money) + "|" + text(mine, R.id.tv_jifen));
        // links and screens are parallel arrays: the tap on links[i] must start screens[i]. Two
        // entries open UserinfoActivity.
        int[] links = {R.id.ll_money_lay, R.id.tv_my_release_job, R.id.tv_my_find_job, R.id.ll_gerenxinxi,
                R.id.ll_userinfo_lay, R.id.ll_skill_lay, R.id.ll_kefu_lay, R.id.ll_feedbook_lay, R.id.ll_setup_lay,
                R.id.ll_collection_lay, R.id.ll_shiming_lay};
        Class<?>[] screens = {MyMoneyActivity.class, MyReleaseActivity.class, MyFindWorkActivity.class,
                UserinfoActivity.class, UserinfoActivity.class, MySkillActivity.class, KefuActivity.class,
                FeedbackActivity.class, SetupActivity.class, MyCollectionActivity.class, ShimingActivity.class};
        for (int i = 0; i < links.length; i++) {
            tap(mine, links[i]);
            // asSubclass throws if a class in screens is not an Activity.
            started(mine, screens[i].asSubclass(Activity.class));
        }
    }
}
