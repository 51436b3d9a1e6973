/*
 * Checks where the splash screen routes. A fresh install goes to login. A token plus a lock saved
 * in preferences goes to MainActivity for that lock. A token with no saved lock goes to the lock
 * loaded from the server, and a token with no locks at all goes to AddLockActivity. splashRoute
 * clears the API's in-memory token so that the splash must work from the stored login.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.utils.PreferenceUtil;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void freshInstallOpensLogin() throws Exception {
        Activity splash = start(SplashActivity.class);
        // The splash waits before moving on; 1.5 seconds of looper time covers that wait.
        AppHost.idleFor(1_500);
        Activity next = AppHost.follow(splash);
        assertEquals(LoginActivity.class, next.getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tokenAndLastLockOpenThatLock() throws Exception {
        PreferenceUtil.putString("login_token", "token-1");
        SimpleLockInfo lock = new SimpleLockInfo();
        lock.setLock_id(4098);
        lock.setName("后门");
        lock.setMac("C8:FD:19:00:10:02");
        // The saved master's uid must reach MainActivity as master_id.
        lock.getMaster().setUid(1001);
        PreferenceUtil.saveLastLock(lock);
        Intent next = splashRoute();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Each extra is read with a default that differs from the expected value, so a missing
        // extra fails the test.
        assertEquals(4098, next.getIntExtra("lock_id", 0));
        assertEquals("后门", next.getStringExtra("name"));
        assertEquals("C8:FD:19:00:10:02", next.getStringExtra("mac"));
        assertEquals(1001, next.getIntExtra("master_id", 0));
    }

    @Test
    public void tokenWithoutLastLockLoadsBoundLock() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        Intent next = splashRoute();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4097, next.getIntExtra("lock_id", 0));
    }

    @Test
    public void tokenWithoutLocksOpensAddLock() throws Exception {
        signIn("13800000001", "secret");
        Intent next = splashRoute();
        assertEquals(AddLockActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("needBack", true));
    }

    /** Starts the app with the stored login and returns the screen the splash opens. */
    private Intent splashRoute() throws Exception {
        // Clearing the in-memory token leaves only the stored login, as on a restart.
        LockApi.getInstance().setToken(null);
        Activity splash = start(SplashActivity.class);
        // The route may depend on a server reply, so the test waits for the splash to finish
        // before taking its started intent.
        AppHost.settle();
        AppHost.idleFor(1_500);
        AppHost.waitUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }
}
