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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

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

    @BeforeClass
    public static void backend() throws Exception {
        Backend.up();
    }

    @After
    public void noSocialAccount() {
        System.clearProperty("sharesdk.account.unionid");
    }

    static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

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
        until(toast("验证码已发送"));
        type(screen, R.id.et_pwd, password);
        type(screen, R.id.et_code, smsCode(phone));
        click(screen, R.id.btn_register);
        until(finishing(screen));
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
        return login;
    }

    @Test
    public void registerThenLogIn() throws Exception {
        String phone = Backend.newPhone();
        register(phone, "pw1234");
        started(logIn(phone, "pw1234"), MainActivity.class);
        assertEquals(phone, SPUtils.getData("mobile", ""));
        assertFalse("".equals(SPUtils.getData(Constance.USER_ID, "")));
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        String phone = Backend.newPhone();
        register(phone, "right1");
        LoginActivity login = logIn(phone, "wrong1");
        until(toast("手机号或密码错误"));
        assertFalse(login.isFinishing());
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
        until(toast("手机号或密码错误"));
        started(logIn(phone, "new222"), MainActivity.class);
    }

    @Test
    public void weChatLoginBindsAPhoneOnceThenGoesStraightIn() throws Exception {
        System.setProperty("sharesdk.account.unionid", "union-" + System.nanoTime());
        System.setProperty("sharesdk.account.nickname", "微信用户");
        LoginActivity login = loginScreen();
        click(login, R.id.iv_wechat);
        BangDingActivity bind = next(login, BangDingActivity.class);
        String phone = Backend.newPhone();
        type(bind, R.id.et_phone_b, phone);
        click(bind, R.id.tv_get_code_b);
        until(toast("验证码已发送"));
        type(bind, R.id.et_code_b, smsCode(phone));
        click(bind, R.id.btn_register_b);
        started(bind, MainActivity.class);
        assertEquals(phone, SPUtils.getData("mobile", ""));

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
        assertFalse(register.loding.isShowing());
        assertFalse(register.isFinishing());
    }
}
