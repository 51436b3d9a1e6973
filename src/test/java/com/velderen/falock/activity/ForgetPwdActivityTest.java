/*
 * Tests the forgotten-password flow against the fake server. An account is registered through the
 * API, a code is requested through the form, and the code the server kept in its captchas map is
 * read back so the test can type a wrong or the right value. The right code leads to a second
 * screen that sets a new password. Logging in with that password must then reach the add-lock
 * screen, which proves the server accepted the change.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;
import com.velderen.falock.api.LockApi;

import org.junit.Test;

public class ForgetPwdActivityTest extends AppTest {

    @Test
    public void wrongCodeShowsTip() throws Exception {
        ForgetPwdActivity forget = requestCode();
        // Adding 1 gives a code that cannot match the stored one, for example 4821 becomes 4822.
        // Prefixing "" turns the number into the text typed.
        type(forget, R.id.et_sms_code, "" + (server.captchas.get("13800000001") + 1));
        click(forget, R.id.btn_next);
        assertEquals(forget.getString(R.string.regist_wrong_code), text(forget, R.id.tv_error_tips));
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void rightCodeSetsPasswordThatNextLoginAccepts() throws Exception {
        ForgetPwdActivity forget = requestCode();
        type(forget, R.id.et_sms_code, "" + server.captchas.get("13800000001"));
        click(forget, R.id.btn_next);
        Activity second = AppHost.follow(forget);
        type(second, R.id.et_new_pwd, "newsecret");
        type(second, R.id.et_pwd_affirm, "newsecret");
        click(second, R.id.btn_done);
        // Saving the password is answered asynchronously, so the test waits for the screen to
        // start its next activity before following it.
        AppHost.waitUntil(() -> shadowOf(second).peekNextStartedActivity() != null);
        Activity login = AppHost.follow(second);
        assertEquals(LoginActivity.class, login.getClass());

        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_pwd, "newsecret");
        click(login, R.id.btn_login);
        AppHost.waitUntil(login::isFinishing);
        // A successful login with a fresh account and no bound lock goes to the add-lock screen.
        assertEquals(AddLockActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private ForgetPwdActivity requestCode() throws Exception {
        // Registration goes straight through the API, so only the forgotten-password screens are
        // driven through the UI.
        call(callback -> LockApi.getInstance().register("13800000001", "secret", callback));
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.et_mobile, "13800000001");
        click(forget, R.id.btn_get_sms_code);
        // The server records the code once the request arrives; settle then lets the screen handle
        // the reply before any code is typed.
        AppHost.waitUntil(() -> server.captchas.containsKey("13800000001"));
        AppHost.settle();
        return forget;
    }
}
