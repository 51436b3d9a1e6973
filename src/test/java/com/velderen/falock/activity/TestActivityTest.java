/*
 * Under the mcc999 resource qualifier, the splash opens TestActivity, a list of servers. pickTest
 * taps that list's "test" row. After that, a stored token routes to the lock id saved under
 * last_lock_id, with its name, and no token routes to LoginActivity.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;
import com.velderen.falock.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "mcc999")
public class TestActivityTest extends AppTest {

    @Test
    public void splashOpensServerChoice() throws Exception {
        Activity splash = start(SplashActivity.class);
        assertEquals(TestActivity.class, AppHost.follow(splash).getClass());
    }

    @Test
    public void testServerWithTokenOpensRememberedLock() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        bindLock(4098, "后门");
        // The saved id picks 4098 over 4097, which was bound first, and the name sent along must
        // match that lock.
        PreferenceUtil.putInt("last_lock_id", 4098);
        Activity test = pickTest();
        AppHost.waitUntil(test::isFinishing);
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4098, next.getIntExtra("lock_id", 0));
        assertEquals("后门", next.getStringExtra("name"));
    }

    @Test
    public void testServerWithoutTokenOpensLogin() throws Exception {
        assertEquals(LoginActivity.class, AppHost.follow(pickTest()).getClass());
    }

    /** Opens the server choice and taps its "test" row. */
    private Activity pickTest() {
        Activity test = start(TestActivity.class);
        ListView list = test.findViewById(R.id.list);
        // Every row equal to "test" is clicked; if none matches, nothing is clicked and the screen
        // is returned unchanged.
        for (int i = 0; i < list.getCount(); i++) {
            if ("test".equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        return test;
    }
}
