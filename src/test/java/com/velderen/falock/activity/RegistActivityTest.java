/*
 * Covers registration by SMS code. requestCode types a number, asks for a code and waits until the
 * test server has issued it. The tests then register with that code, expecting AddLockActivity and
 * a new server account, or with a wrong code, expecting a tip and no account.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import org.junit.Test;

public class RegistActivityTest extends AppTest {

    @Test
    public void registerWithCodeOpensAddLock() throws Exception {
        RegistActivity regist = requestCode();
        // One second after the request, the code button's text carries 59 as its remaining count.
        AppHost.idleFor(1_000);
        assertEquals(regist.getString(R.string.regist_get_sms_code, "59"), text(regist, R.id.btn_get_sms_code));

        type(regist, R.id.et_sms_code, "" + server.captchas.get("13800000001"));
        type(regist, R.id.et_pwd, "secret");
        click(regist, R.id.btn_regist);
        AppHost.waitUntil(() -> shadowOf(regist).peekNextStartedActivity() != null);
        Intent next = shadowOf(regist).getNextStartedActivity();
        assertEquals(AddLockActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so the assertion fails unless the extra is present and false.
        assertEquals(false, next.getBooleanExtra("needBack", true));
        assertEquals("13800000001", server.users.get("13800000001").tel);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        RegistActivity regist = requestCode();
        // The issued code plus one never matches it.
        type(regist, R.id.et_sms_code, "" + (server.captchas.get("13800000001") + 1));
        type(regist, R.id.et_pwd, "secret");
        click(regist, R.id.btn_regist);
        assertEquals(regist.getString(R.string.regist_wrong_code), text(regist, R.id.tv_error_tips));
        // A refused code must leave no account for the number on the server.
        assertEquals(null, server.users.get("13800000001"));
    }

    private RegistActivity requestCode() throws Exception {
        RegistActivity regist = start(RegistActivity.class);
        type(regist, R.id.et_mobile, "13800000001");
        click(regist, R.id.btn_get_sms_code);
        AppHost.waitUntil(() -> server.captchas.containsKey("13800000001"));
        AppHost.settle();
        return regist;
    }
}
