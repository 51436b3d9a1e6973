/*
 * Tests opening a lock from the main screen over Bluetooth against a LockDevice and the
 * LockServer. mainScreen builds MainActivity with the extras the splash passes and waits for the
 * ready tip. open taps the button and waits for a result tip. The tests then check the device's
 * open count and clock, and the open and sync records the server receives. The keys copied from
 * the server record onto the device decide whether the password matches.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.velderen.blelibrary.service.BleService;
import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.blelock.LockDevice;
import standin.lockserver.LockRules;
import standin.lockserver.LockServer;

public class UnlockTest extends AppTest {

    /**
     * Each test gets its own device with lock id 4097, whose address is passed to MainActivity as
     * the mac extra.
     */
    private final LockDevice lock = new LockDevice(4097, "C8:FD:19:00:10:01");

    /** A signed-in user with lock 4097 bound, on the main screen as the splash starts it, the lock connected. */
    static Activity mainScreen(LockDevice lock) throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        lock.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("lock_id", 4097).putExtra("mac", lock.mac).putExtra("name", "前门");
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The ready tip appears only once the screen is set to open the lock, so callers start
        // from a known state.
        waitForTip(main, R.string.lock_click_open);
        return main;
    }

    /** An initialised lock: the server's keys, its clock as given. */
    static Activity mainScreen(LockServer server, LockDevice lock, long clockOffset) throws Exception {
        // Copies the server record's keys onto the device so a password the app derives from the
        // server keys matches, and sets the device's clock offset.
        LockServer.Lock record = server.locks.get(4097);
        lock.privateKey = record.private_key;
        lock.activeKey = record.active_key;
        lock.clockOffset = clockOffset;
        return mainScreen(lock);
    }

    static void waitForTip(Activity main, int tip) throws Exception {
        // Each poll first advances the looper 100 ms so the Bluetooth exchange can make progress
        // between checks.
        AppHost.waitUntil(() -> {
            AppHost.idleFor(100);
            return main.getString(tip).equals(text(main, R.id.tv_open_lock));
        });
    }

    private static void open(Activity main, int tip) throws Exception {
        main.findViewById(R.id.img_open_lock).performClick();
        // The tip switches to the opening text right away, before any reply from the lock.
        assertEquals(main.getString(R.string.lock_click_opening), text(main, R.id.tv_open_lock));
        waitForTip(main, tip);
    }

    @Test
    public void opensAndShowsBattery() throws Exception {
        lock.battery = 77;
        Activity main = mainScreen(server, lock, 0L);
        open(main, R.string.lock_opened);
        assertEquals("电量：77%", text(main, R.id.tv_power));
        assertEquals(1, lock.opens);
        // The open record reaches the server asynchronously; this successful open is logged with
        // state 1.
        AppHost.waitUntil(() -> server.opens.size() == 1);
        assertEquals(1, server.opens.get(0).state);
    }

    @Test
    public void lockClockOffSyncsTimeThenOpens() throws Exception {
        // With an offset of -7200 the app syncs the lock's time before opening: afterwards the
        // offset is under 5 in magnitude and one sync with state 1 is recorded.
        Activity main = mainScreen(server, lock, -7200L);
        open(main, R.string.lock_opened);
        assertEquals(1, lock.opens);
        assertTrue(Math.abs(lock.clockOffset) < 5);
        AppHost.waitUntil(() -> server.opens.size() == 1);
        assertEquals(1, server.syncs.size());
        assertEquals(1, server.syncs.get(0).state);
        assertEquals(1, server.opens.get(0).state);
    }

    @Test
    public void wrongPasswordShowsFailureAndReenablesButton() throws Exception {
        Activity main = mainScreen(server, lock, 0L);
        LockServer.Lock record = server.locks.get(4097);
        // Giving 4097's server record the keys of 4098 after the device took 4097's makes the
        // password mismatch. The failure is logged with state 2, and the button must be clickable
        // again.
        record.private_key = server.locks.get(4098).private_key;
        record.active_key = server.locks.get(4098).active_key;
        open(main, R.string.lock_open_failed);
        AppHost.settle();
        assertTrue(main.findViewById(R.id.img_open_lock).isClickable());
        assertEquals(0, lock.opens);
        AppHost.waitUntil(() -> server.opens.size() == 1);
        assertEquals(2, server.opens.get(0).state);
    }

    @Test
    public void droppedLinkShowsFailureAndReenablesButton() throws Exception {
        Activity main = mainScreen(server, lock, 0L);
        // The device drops the link on the unlock request, so no open happens and the button must
        // be usable again.
        lock.dropsUnlock = true;
        open(main, R.string.lock_open_failed);
        assertTrue(main.findViewById(R.id.img_open_lock).isClickable());
        assertEquals(0, lock.opens);
    }

    /** Each link starts with the lock's notification off: the phone enables it again on the new one. */
    @Test
    public void opensOverNewLinkAfterDroppedOne() throws Exception {
        Activity main = mainScreen(server, lock, 0L);
        lock.dropsUnlock = true;
        open(main, R.string.lock_open_failed);
        lock.dropsUnlock = false;
        open(main, R.string.lock_opened);
        assertEquals(1, lock.opens);
    }

    /** Lock 4097 is opened and its link closed; then lock 4098 is opened through the same service. */
    @Test
    public void opensAnotherLockAfterOne() throws Exception {
        // Drives BleService directly, with no screen in between.
        BleService ble = Robolectric.buildService(BleService.class).create().get();
        for (LockDevice each : new LockDevice[]{lock, new LockDevice(4098, "C8:FD:19:00:10:02")}) {
            LockServer.Lock record = server.locks.get(each.lockId);
            each.privateKey = record.private_key;
            each.activeKey = record.active_key;
            each.clockOffset = 0L;
            // The password comes from the record's keys and the current time in seconds, matching
            // what the device checks.
            int password = LockRules.password(record.private_key, record.active_key, System.currentTimeMillis() / 1000);
            ble.unlock(String.valueOf(password), String.valueOf(each.lockId), each.install().mac, null);
            AppHost.waitUntil(() -> {
                AppHost.idleFor(100);
                return each.opens == 1;
            });
            // Disconnecting before the next lock makes the service connect to the second address
            // instead of reusing the first link.
            ble.disconnect();
        }
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void initInTestModeSetsFreshLockKeys() throws Exception {
        // The one-argument form leaves the device's own keys in place; initialising must give it
        // fresh keys that equal the server's and correct its clock.
        Activity main = mainScreen(lock);
        click(main, R.id.tv_init_lock);
        AppHost.waitUntil(() -> {
            AppHost.idleFor(100);
            return main.getString(R.string.lock_init_success).equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(server.locks.get(4097).private_key, (int) lock.privateKey);
        assertEquals(server.locks.get(4097).active_key, (int) lock.activeKey);
        assertTrue(Math.abs(lock.clockOffset) < 5);
        // After initialising, a toast shows the mac and the lock id on two lines.
        assertTrue(ShadowToast.showedToast("mac:C8:FD:19:00:10:01\nlockId:4097"));
    }
}
