/*
 * Drives the demo lock search from the help screen through to initialising a simulated Bluetooth
 * lock with id 4097. The test signs in, installs the device, taps the first search result and
 * waits for a private key to reach the device. It then checks that the dialog, the fake server and
 * the device all agree the lock is initialised.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.blelock.LockDevice;

public class DemoSearchLockActivityTest extends AppTest {

    @Test
    @Config(qualifiers = "mcc999")
    public void testSearchInitialisesTappedLock() throws Exception {
        signIn("13800000001", "secret");
        LockDevice lock = new LockDevice(4097, "C8:FD:19:00:10:01").install();
        // The search screen is reached through the help screen's add-test button, using the search
        // helper from SearchLockActivityTest.
        Activity demo = SearchLockActivityTest.search(start(HelpActivity.class), R.id.btn_go_add_test);
        shadowOf((ListView) demo.findViewById(R.id.list_ble_devices)).performItemClick(0);
        AppHost.waitUntil(() -> {
            AppHost.idleFor(100); // BleService writes 100 ms after the lock's services are found
            // The device's key stays null until the write arrives, so this wait ends only once the
            // lock has been written to.
            return lock.privateKey != null;
        });
        AppHost.settle();
        assertTrue(shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText().contains("初始化成功"));
        assertTrue(server.locks.get(4097).is_init);
        // The cast unboxes the device's key so both sides compare as plain numbers, tying the
        // Bluetooth write to the server record.
        assertEquals(server.locks.get(4097).private_key, (int) lock.privateKey);
        assertTrue(ShadowToast.showedToast("mac:C8:FD:19:00:10:01\nlockId:4097"));
    }
}
