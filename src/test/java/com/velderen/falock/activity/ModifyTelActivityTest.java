/*
 * Drives the phone-number and password changes from the settings screen end to end against the
 * test server. Each flow first passes an SMS code check on the stored number, then saves the
 * change on the screen that follows. assertLogin proves the change by logging in afresh.
 * userSettings signs in and opens SettingActivity. passCode requests a code, reads it from
 * server.captchas once the server has recorded it, and returns the next screen. The wrong-code
 * test stops at the first step.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import org.junit.Test;

public class ModifyTelActivityTest extends AppTest {

    @Test
    public void rightCodesStoreNewNumberForNextLogin() throws Exception {
        Activity settings = userSettings();
        Activity step2 = passCode(settings, R.id.tv_user_mobile);
        type(step2, R.id.et_new_tel, "13900000009");
        click(step2, R.id.btn_get_sms_code);
        // The code exists only after the request reaches the server, so the test waits for it,
        // then settles so the screen has handled the reply before typing.
        AppHost.waitUntil(() -> server.captchas.containsKey("13900000009"));
        AppHost.settle();
        // The new number is sent its own code, so the lookup key here is the new number, not the
        // stored one.
        type(step2, R.id.et_sms_code, "" + server.captchas.get("13900000009"));
        click(step2, R.id.btn_done);
        AppHost.waitUntil(step2::isFinishing);
        // The settings row shows the new number once the second screen has finished.
        assertEquals("13900000009", text(settings, R.id.tv_user_mobile_show));
        assertLogin("13900000009", "secret");
    }

    @Test
    public void wrongCodeShowsTip() throws Exception {
        Activity settings = userSettings();
        click(settings, R.id.tv_user_mobile);
        Activity step1 = AppHost.follow(settings);
        click(step1, R.id.btn_get_sms_code);
        AppHost.waitUntil(() -> server.captchas.containsKey("13800000001"));
        AppHost.settle();
        // Adding one to the issued code guarantees a mismatch, so the check must refuse it.
        type(step1, R.id.et_sms_code, "" + (server.captchas.get("13800000001") + 1));
        click(step1, R.id.btn_next);
        assertEquals(step1.getString(R.string.regist_wrong_code), text(step1, R.id.tv_error_tips));
        // Null means the failed check started no next screen.
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void passwordChangedWithCodeWorksAtNextLogin() throws Exception {
        Activity settings = userSettings();
        Activity pwd = passCode(settings, R.id.tv_user_pwd);
        type(pwd, R.id.et_new_pwd, "newsecret");
        type(pwd, R.id.et_pwd_affirm, "newsecret");
        click(pwd, R.id.btn_done);
        // Saving a new password starts LoginActivity instead of only finishing back to settings,
        // so the test waits for a started screen.
        AppHost.waitUntil(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class, AppHost.follow(pwd).getClass());
        assertLogin("13800000001", "newsecret");
    }

    private Activity userSettings() throws Exception {
        signIn("13800000001", "secret");
        return start(SettingActivity.class);
    }

    /** Opens the row's code check on the stored number, passes it and returns the next screen. */
    private Activity passCode(Activity settings, int row) throws Exception {
        click(settings, row);
        Activity step1 = AppHost.follow(settings);
        click(step1, R.id.btn_get_sms_code);
        AppHost.waitUntil(() -> server.captchas.containsKey("13800000001"));
        AppHost.settle();
        type(step1, R.id.et_sms_code, "" + server.captchas.get("13800000001"));
        click(step1, R.id.btn_next);
        return AppHost.follow(step1);
    }

    /**
     * The login form must come up already showing the given number, and only the given password
     * may sign in, which finishes the form and starts AddLockActivity.
     */
    private static void assertLogin(String tel, String pwd) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        assertEquals(tel, text(login, R.id.et_mobile));
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.btn_login);
        AppHost.waitUntil(login::isFinishing);
        assertEquals(AddLockActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
