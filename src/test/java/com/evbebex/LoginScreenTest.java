/*
 * Robolectric tests that start the app through the launcher intent the manifest declares, check
 * that it lands on LoginActivity with its fields and sign-in buttons visible, and check that a
 * badly sized phone number is refused on the device without a loading dialog or a next screen.
 */
package com.evbebex;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evbebex.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private Activity launch() throws Exception {
        // Asked of the package manager, so the test follows whatever activity the manifest marks
        // as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    @Test
    public void startShowsTheLoginScreen() throws Exception {
        Activity activity = launch();
        assertEquals(LoginActivity.class, activity.getClass());
        for (int id : new int[]{R.id.et_phone, R.id.et_pwd, R.id.btn_login, R.id.tv_rigister, R.id.tv_forget_pwd,
                R.id.iv_wechat, R.id.iv_qq}) {
            assertNotNull(activity.findViewById(id));
            assertEquals(android.view.View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void phoneOfWrongLengthIsRefusedWithoutARequest() throws Exception {
        LoginActivity activity = (LoginActivity) launch();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("1380013800");
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("secret");
        activity.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // No loading dialog and no started activity show that the check stops the login before any
        // request.
        assertFalse(activity.loding.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
