package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.blelock.LockDevice;
import standin.lockserver.LockServer;

/**
 * Selects resources qualified with mcc999 for every test in this class.
 */
@Config(qualifiers = "mcc999")
public class DemoActivityTest extends AppTest {

    @Test
    public void initsAndOpensFactoryLock() throws Exception {
        LockDevice lock = new LockDevice(4097, "C8:FD:19:00:10:01").install();
        DemoActivity demo = demo();
        click(demo, R.id.btn_init_lock);
        AppHost.waitUntil(() -> {
            // idleFor moves the looper's clock on, so delayed posts run as well as work that is
            // already due.
            AppHost.idleFor(100);
            return lock.privateKey != null;
        });
        assertEquals("网络初始化锁成功 mac:C8:FD:19:00:10:01 lockId:4097", ShadowToast.getTextOfLatestToast());
        click(demo, R.id.btn_open_lock);
        // The open must reach both the device, as one open, and the server, as a report with state
        // 1 for lock 4097.
        LockServer.Report report = reported();
        assertEquals(1, lock.opens);
        assertEquals(1, report.state);
        assertEquals(4097, report.lock_id);
        // tv_receiver holds the received frame as unspaced hex, so characters 4 and 5 are the
        // command byte: "F5080F..." gives "0F".
        assertEquals("0F", text(demo, R.id.tv_receiver).substring(4, 6));
        // Result 00 in the answer's data is a successful open.
        assertEquals("00", result(text(demo, R.id.data_value)));
    }

    @Test
    public void refusedKeyReportsFailure() throws Exception {
        LockDevice lock = new LockDevice(4097, "C8:FD:19:00:10:01");
        // The device already holds lock 4098's keys and clock offset 0, so it has been
        // initialised, but not with 4097's keys.
        lock.privateKey = server.locks.get(4098).private_key;
        lock.activeKey = server.locks.get(4098).active_key;
        lock.clockOffset = 0L;
        lock.install();
        DemoActivity demo = demo();
        click(demo, R.id.btn_open_lock);
        // The server records state 2, the device counts no open, and the answer carries result 02.
        assertEquals(2, reported().state);
        assertEquals(0, lock.opens);
        assertEquals("02", result(text(demo, R.id.tv_receiver)));
    }

    /** The init frame is sent while the phone is still finding the lock's services. */
    @Test
    public void initsWhileServicesAreBeingFound() throws Exception {
        LockDevice lock = new LockDevice(4097, "C8:FD:19:00:10:01").install();
        click(demo(), R.id.btn_init_lock);
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null); // the server's keys came, init sent
        // The device must still take the init frame, although it was sent while services were
        // being found.
        AppHost.waitUntil(() -> {
            AppHost.idleFor(100);
            return lock.privateKey != null;
        });
    }

    /** Signs in as the lock's manager and opens the demo screen on lock 4097; waits until connected. */
    private DemoActivity demo() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoActivity.class)
                .putExtra("lockId", 4097).putExtra("lockMac", "C8:FD:19:00:10:01").putExtra("lockName", "FA_1001");
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
        // Tests act only after the label reads connected, so frames are not sent before the link
        // is ready.
        AppHost.waitUntil(() -> "已连接".equals(text(demo, R.id.connection_state)));
        return demo;
    }

    private LockServer.Report reported() throws Exception {
        AppHost.waitUntil(() -> {
            AppHost.idleFor(100);
            return !server.opens.isEmpty();
        });
        // Only the first report is read; each test makes a single open.
        return server.opens.get(0);
    }

    /** The open result byte of a received 0F frame: the one before the XOR and the end mark. */
    private static String result(String hex) {
        // The frame must be unspaced hex: "F5080F0A4D0040F5" gives characters 10 and 11, "00".
        return hex.substring(hex.length() - 6, hex.length() - 4);
    }
}
