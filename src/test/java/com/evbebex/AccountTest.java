/*
 * Robolectric tests that drive the login, register, forgot-password and WeChat binding screens
 * through Backend's static helpers. Those helpers type into and click views by id, wait with until
 * on the Callable conditions built here, and follow a screen to the activity it started with next
 * or started. smsCode supplies the code sent to a phone. Each test uses a fresh number from
 * Backend.newPhone. Checks land on toasts, finishing screens or stored preferences, and
 * SPUtils.cleanAll stands for logging out partway through.
 */
package com.evbebex;

import com.evbebex.activity.BangDingActivity;
import com.evbebex.activity.ForgetPwdActivity;
import com.evbebex.activity.LoginActivity;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.RegisterActivity;
import com.evbebex.util.Constance;
import com.evbebex.util.SPUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.evbebex.Backend.click;
import static com.evbebex.Backend.next;
import static com.evbebex.Backend.smsCode;
import static com.evbebex.Backend.started;
import static com.evbebex.Backend.type;
import static com.evbebex.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs against the backend stand-in: register, log in, reset a password, WeChat login with binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once before any test in the class, so every test talks to the Backend started by this
     * one call.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.up();
    }

    /**
     * Removes the unionid the WeChat test sets, so it cannot carry into later tests that run in
     * the same JVM.
     */
    @After
    public void noSocialAccount() {
        System.clearProperty("sharesdk.account.unionid");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners
     * exist before anything is typed.
     */
    static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Checks only the latest toast, so a matching toast followed by another text reads false.
     */
    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /**
     * True once the screen has called finish; the code forms are treated as sent when this holds.
     */
    static Callable<Boolean> finishing(final android.app.Activity a) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    /** Fills the phone, code and password form (register and reset share it) with the code the SMS brings, and sends it. */
    static void codeForm(android.app.Activity screen, String phone, String password) throws Exception {
        type(screen, R.id.et_phone, phone);
        click(screen, R.id.tv_get_code);
        // The code is read only after the confirmation toast, so the request for it has completed
        // first.
        until(toast("验证码已发送"));
        type(screen, R.id.et_pwd, password);
        type(screen, R.id.et_code, smsCode(phone));
        click(screen, R.id.btn_register);
        until(finishing(screen));
    }

    /** Sends a code form before asking for a code, which the server refuses, then asks for one and types the code the SMS brings. */
    static void codeAfterARefusal(android.app.Activity form, String phone, int code, int submit, int getCode) throws Exception {
        // Any six digits serve here, because no code has been requested yet and the refusal is
        // expected.
        type(form, code, "123456");
        click(form, submit); // before asking for a code
        until(toast("请先获取验证码"));
        click(form, getCode);
        until(toast("验证码已发送"));
        type(form, code, smsCode(phone));
    }

    /** A new user registers from the login screen with the code that the SMS brings. */
    static void register(String phone, String password) throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_rigister);
        codeForm(next(login, RegisterActivity.class), phone, password);
    }

    /** Logs in on the login screen; answers the screen, which then starts MainActivity or shows the server's message. */
    static LoginActivity logIn(String phone, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        // Returns without waiting; callers then wait for a toast or check the started screen.
        return login;
    }

    @Test
    public void registerThenLogIn() throws Exception {
        String phone = Backend.newPhone();
        register(phone, "pw1234");
        started(logIn(phone, "pw1234"), MainActivity.class);
        // A successful login leaves the phone under "mobile" and a non-empty user id under
        // Constance.USER_ID.
        assertEquals(phone, SPUtils.getData("mobile", ""));
        assertFalse("".equals(SPUtils.getData(Constance.USER_ID, "")));
    }

    @Test
    public void passwordWithSignsRegistersLogsInAndResets() throws Exception {
        String phone = Backend.newPhone();
        // The password holds &, +, space and #, which carry meaning in URL-encoded forms, and must
        // still match through register, login and reset.
        register(phone, "pw&1+2 #3");
        // Differs from the registered password only in its last character, so the refusal shows
        // the exact text is compared.
        logIn(phone, "pw&1+2 #4");
        until(toast("手机号或密码错误"));
        started(logIn(phone, "pw&1+2 #3"), MainActivity.class);
        // After a successful login the password itself must not be saved in preferences.
        assertEquals("the password is not kept on the phone", "", SPUtils.getData("password", ""));
        SPUtils.cleanAll();
        LoginActivity login = loginScreen();
        click(login, R.id.tv_forget_pwd);
        codeForm(next(login, ForgetPwdActivity.class), phone, "new&5=6");
        started(logIn(phone, "new&5=6"), MainActivity.class);
    }

    @Test
    public void leavingTheCodeFormStopsItsCountdown() throws Exception {
        ActivityController<RegisterActivity> form = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(form.get(), R.id.et_phone, Backend.newPhone());
        click(form.get(), R.id.tv_get_code);
        until(toast("验证码已发送"));
        // Destroys the form while its countdown runs; the label read afterwards must stay the
        // same.
        form.pause().stop().destroy();
        String shown = Backend.text(form.get(), R.id.tv_get_code);
        // Advances the main looper by 60 seconds, running any countdown ticks still posted to it.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(shown, Backend.text(form.get(), R.id.tv_get_code));
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        String phone = Backend.newPhone();
        register(phone, "right1");
        LoginActivity login = logIn(phone, "wrong1");
        until(toast("手机号或密码错误"));
        assertFalse(login.isFinishing());
        // No activity was started, so the failed login did not move on to MainActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SPUtils.getData(Constance.USER_ID, ""));
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        String phone = Backend.newPhone();
        register(phone, "old111");
        LoginActivity login = loginScreen();
        click(login, R.id.tv_forget_pwd);
        codeForm(next(login, ForgetPwdActivity.class), phone, "new222");

        logIn(phone, "old111");
        // The old password must now be refused after the reset.
        until(toast("手机号或密码错误"));
        started(logIn(phone, "new222"), MainActivity.class);
    }

    @Test
    public void weChatLoginBindsAPhoneOnceThenGoesStraightIn() throws Exception {
        // nanoTime makes the unionid unique each run, so the first WeChat login goes to
        // BangDingActivity for binding.
        System.setProperty("sharesdk.account.unionid", "union-" + System.nanoTime());
        // The nickname holds & and =, and must come back unchanged in the user profile checked
        // below.
        System.setProperty("sharesdk.account.nickname", "微信 & 用户=1");
        LoginActivity login = loginScreen();
        click(login, R.id.iv_wechat);
        BangDingActivity bind = next(login, BangDingActivity.class);
        String phone = Backend.newPhone();
        type(bind, R.id.et_phone_b, phone);
        // The bind form's ids end in _b; the helper first gets the refusal for an early code, then
        // types the real one.
        codeAfterARefusal(bind, phone, R.id.et_code_b, R.id.btn_register_b, R.id.tv_get_code_b);
        click(bind, R.id.btn_register_b);
        started(bind, MainActivity.class);
        assertEquals(phone, SPUtils.getData("mobile", ""));
        assertEquals("微信 & 用户=1", MineTest.userInfo((String) SPUtils.getData(Constance.USER_ID, "")).getString("nickname"));

        // Clears local data; with the same unionid already bound, the second WeChat login goes
        // straight to MainActivity.
        SPUtils.cleanAll();
        login = loginScreen();
        click(login, R.id.iv_wechat);
        started(login, MainActivity.class);
    }

    @Test
    public void registeringWithoutACodeSendsNothing() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_rigister);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_phone, Backend.newPhone());
        type(register, R.id.et_pwd, "pw1234");
        click(register, R.id.btn_register);
        until(toast("请输入验证码"));
        // The loading dialog never showing and the form staying open together show that no request
        // was sent.
        assertFalse(register.loding.isShowing());
        assertFalse(register.isFinishing());
    }
}
