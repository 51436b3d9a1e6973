/*
 * Tests the login screen's local input checks, a server rejection, and where a successful login
 * leads. With no lock bound it goes to the add-lock screen; with a bound lock it goes to the main
 * screen carrying that lock. Accounts and locks are created through LockApi and the base-class
 * helpers, and only the form itself is driven through the UI by logIn.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;
import com.velderen.falock.api.ErrorMessages;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void formShowsTipForEachBadInput() {
        LoginActivity login = start(LoginActivity.class);
        // Each click shows the tip for the first failing check, in this order: empty mobile,
        // malformed number ("12345"), then missing password.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_mobile_hint), text(login, R.id.tv_error_tips));
        type(login, R.id.et_mobile, "12345");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_mobile_wrong), text(login, R.id.tv_error_tips));
        type(login, R.id.et_mobile, "13800000001");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_pwd_hint), text(login, R.id.tv_error_tips));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        call(callback -> LockApi.getInstance().register("13800000001", "secret", callback));
        LoginActivity login = logIn("13800000001", "wrong");
        // The server's rejection is shown as the toast for error code 311, and the screen neither
        // finishes nor starts another.
        AppHost.waitUntil(() -> ErrorMessages.getMessage(311).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordWithoutLocksOpensAddLock() throws Exception {
        call(callback -> LockApi.getInstance().register("13800000001", "secret", callback));
        LoginActivity login = logIn("13800000001", "secret");
        AppHost.waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AddLockActivity.class.getName(), next.getComponent().getClassName());
        // The login stores the server's uid under "user_id". With 0 as the default, a missing
        // value fails here unless the uid is itself 0.
        assertEquals(server.users.get("13800000001").uid, PreferenceUtil.getInt("user_id", 0));
    }

    @Test
    public void rightPasswordWithBoundLockOpensMain() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        // The account already has lock 4097 bound by the helpers, so this login must go to the
        // main screen.
        LoginActivity login = logIn("13800000001", "secret");
        AppHost.waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The lock id and name travel to the main screen as extras.
        assertEquals(4097, next.getIntExtra("lock_id", 0));
        assertEquals("前门", next.getStringExtra("name"));
    }

    private LoginActivity logIn(String tel, String pwd) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_mobile, tel);
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.btn_login);
        return login;
    }
}
