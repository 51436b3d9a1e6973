/*
 * Stand-in for the lock device: a BLE smart lock under Robolectric's Bluetooth shadows. It advertises
 * FA_<hex lock id> at its MAC to startLeScan callbacks, serves the cdd0 service (cdd1 notify, cdd2
 * write) to connectGatt, and answers the 02 init, 0E unlock and 29 time-sync frames written to its
 * cdd2 with 03, 0F and 2A frames notified through the app's GATT callback (or, with dropsUnlock, drops
 * the link at an unlock frame). As a BLE peripheral does, it notifies only once the phone has
 * written "enable" to cdd1's client configuration descriptor on that link. Advertising and answers
 * run on the main looper. Set keys and clockOffset for an initialised lock, then install().
 */
package standin.blelock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.velderen.blelibrary.protocol.FrameCodec;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import standin.lockserver.LockRules;

public class LockDevice {
    private static final String BASE = "-0000-1000-8000-00805f9b34fb";
    // a password of another window within a day of the lock's clock asks for a time sync
    private static final int SYNC_WINDOWS = 24 * 12;

    public final int lockId;
    public final String mac;
    public final String name;
    /** Keys stored by init; null on a fresh factory lock. */
    public Integer privateKey, activeKey;
    /** Seconds the lock's clock runs ahead of the host's; null until init or time sync. */
    public Long clockOffset;
    public int battery = 100;
    /** Times the lock opened. */
    public int opens;
    /** Drops the link instead of answering an unlock frame. */
    public boolean dropsUnlock;

    private final BluetoothGattService service =
            new BluetoothGattService(UUID.fromString("0000cdd0" + BASE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
            UUID.fromString("0000cdd1" + BASE), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString("0000cdd2" + BASE),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattDescriptor clientConfig = new BluetoothGattDescriptor(UUID.fromString("00002902" + BASE),
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    /** Whether the phone on the current link enabled notification of cdd1. */
    private boolean notifying;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private Handler handler;
    private BluetoothDevice device;

    /** A fresh factory lock: no keys, clock unset, full battery. */
    public LockDevice(int lockId, String mac) {
        this.lockId = lockId;
        this.mac = mac.toUpperCase();
        name = "FA_" + Integer.toHexString(lockId).toUpperCase();
        notify.addDescriptor(clientConfig);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
    }

    /** Puts the lock in range of the default adapter: it advertises and accepts GATT connections. */
    public LockDevice install() {
        handler = new Handler(Looper.getMainLooper());
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::connected);
        handler.post(advertise);
        return this;
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            byte[] n = name.getBytes(StandardCharsets.US_ASCII);
            byte[] record = new byte[n.length + 2];
            record[0] = (byte) (n.length + 1);
            record[1] = 0x09; // complete local name
            System.arraycopy(n, 0, record, 2, n.length);
            for (BluetoothAdapter.LeScanCallback c
                    : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                c.onLeScan(device, -60, record);
            }
            handler.postDelayed(this, 500);
        }
    };

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        // sees what the app writes, passes every event on to the app's callback
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (c == write) { // a characteristic of another lock's service is not written here
                    receive(g, app, c.getValue());
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
                if (d == clientConfig) {
                    notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            }
        });
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        received.reset();
        notifying = false;
        handler.post(() -> shadow.notifyConnection(mac));
    }

    // gathers the 20-byte packets of one frame
    private void receive(BluetoothGatt gatt, BluetoothGattCallback app, byte[] packet) {
        if (packet == null || packet.length == 0 || received.size() == 0 && packet[0] != (byte) 0xF5) {
            return;
        }
        received.write(packet, 0, packet.length);
        byte[] f = received.toByteArray();
        if (f.length < 2 || f.length < (f[1] & 0xFF)) {
            return;
        }
        received.reset();
        if (dropsUnlock && f[2] == 0x0E) {
            handler.post(() -> shadowOf(gatt).notifyDisconnection(mac));
            return;
        }
        byte[] answer = answer(f, f[1] & 0xFF);
        if (answer != null && notifying) {
            handler.post(() -> {
                notify.setValue(answer);
                app.onCharacteristicChanged(gatt, notify, answer);
            });
        }
    }

    // F5, length, cmd, menu, fields (key, seq, lockId, mac, version, lockSr, code, time), XOR, F5
    private byte[] answer(byte[] f, int n) {
        byte check = 0;
        for (int i = 1; i < n - 2; i++) {
            check ^= f[i];
        }
        if (n < 6 || f[n - 1] != (byte) 0xF5 || f[n - 2] != check) {
            return null;
        }
        int menu = f[3] & 0xFF;
        int[] sizes = {0, 4, 4, 12, 1, 1, 1, 4};
        int keyLength = n - 6;
        for (int bit = 1; bit < 8; bit++) {
            if ((menu >> (7 - bit) & 1) == 1) {
                keyLength -= sizes[bit];
            }
        }
        int[] keys = new int[(menu >> 7) == 1 ? keyLength / 4 : 0];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = word(f, 4 + 4 * i);
        }
        int id = (menu >> 5 & 1) == 1 ? word(f, 4 + 4 * keys.length + ((menu >> 6 & 1) * 4)) : -1;
        long now = System.currentTimeMillis() / 1000;
        long time = (menu & 1) == 1 ? word(f, n - 6) & 0xFFFFFFFFL : now;
        switch (f[2]) {
            case 0x02:
                if (id != lockId || keys.length != 3) {
                    return frame("03", null, 1);
                }
                privateKey = keys[1];
                activeKey = keys[2];
                clockOffset = time - now;
                return frame("03", null, 0);
            case 0x0E:
                int result = id != lockId || keys.length != 1 ? 2 : unlock(keys[0]);
                if (result == 0) {
                    opens++;
                }
                return frame("0F", battery, result);
            case 0x29:
                if (id != lockId || keys.length != 3 || privateKey == null
                        || keys[1] != privateKey || keys[2] != activeKey) {
                    return frame("2A", null, 1);
                }
                clockOffset = time - now;
                return frame("2A", null, 0);
            default:
                return null;
        }
    }

    // 0 opened, 1 clock unset or off (the password is of another window near its clock), 2 refused
    private int unlock(int password) {
        if (clockOffset == null) {
            return 1;
        }
        long t = System.currentTimeMillis() / 1000 + clockOffset;
        for (int k = -SYNC_WINDOWS; k <= SYNC_WINDOWS; k++) {
            if (LockRules.password(privateKey, activeKey, t + k * 300L) == password) {
                return k == 0 || k == -1 ? 0 : 1;
            }
        }
        return 2;
    }

    private static int word(byte[] f, int p) {
        return (f[p] & 0xFF) << 24 | (f[p + 1] & 0xFF) << 16 | (f[p + 2] & 0xFF) << 8 | f[p + 3] & 0xFF;
    }

    // the answer's value (battery) goes in the version field, its result or status in the code field
    private static byte[] frame(String cmd, Integer value, int result) {
        return FrameCodec.buildFrame(cmd, new byte[]{0, 0, 0, 0, (byte) (value == null ? 0 : 1), 0, 1, 0},
                new String[]{"", "", "", "", String.valueOf(value), "", String.format("%02X", result), ""});
    }
}
