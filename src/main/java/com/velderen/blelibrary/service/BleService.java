/*
 * Runs a bound Android service that keeps one BLE GATT connection to a lock chosen by MAC address,
 * sends framed command packets to it and turns its replies into callbacks on the main thread.
 * Clients bind to get the instance through BleBinder, call initialize, then call unlock, initLock
 * or syncTime; each of these stores a callback and hands its packets to sendData. sendData either
 * starts connect and queues the packets, or, once services are discovered, looks up the write and
 * notify characteristics and writes each packet with fixed pauses. The GATT callback moves
 * connectionState forward and replays the queued packets after discovery through mMonitorRunnable.
 * It also passes incoming values to parseCharacteristic, which decodes a frame with FrameCodec and
 * hands it to the matching callback subtype, while connection events also go out as
 * permission-guarded broadcasts.
 */
package com.velderen.blelibrary.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.velderen.blelibrary.data.PacketData;
import com.velderen.blelibrary.protocol.FrameCodec;
import com.velderen.blelibrary.protocol.Logger;
import com.velderen.blelibrary.protocol.PacketSplitter;
import com.velderen.blelibrary.service.callback.DualCallback;
import com.velderen.blelibrary.service.callback.ErrorCallback;
import com.velderen.blelibrary.service.callback.PairCallback;
import com.velderen.blelibrary.service.callback.StatusCallback;
import com.velderen.blelibrary.service.callback.ValueCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙服务
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) //18
public class BleService extends Service {
    /**
     * Prefix put in front of most log lines.
     */
    private String tag = BleService.class.getSimpleName();
    /**
     * Written by connect, close and the GATT callback methods, and read by sendData and by the
     * posted callback tasks; it holds one of the four constants below.
     */
    private int connectionState = STATE_DISCONNECTED;
    /**
     * These are the ints that ValueCallback.onValue receives, so a listener sees 1 while
     * connecting, 2 when connected, 3 once services are discovered and 0 after a disconnect.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_SERVICE_DISCOVERED = 3;

    /**
     * Filled lazily by initialize; a null btAdapter means initialize has not yet succeeded, and
     * connect and sendData use that to call it first.
     */
    private BluetoothManager btManager;
    private BluetoothAdapter btAdapter;
    /**
     * Set by connect and replaced by the gatt handed to the callbacks; close sets it back to null,
     * which then means there is no connection.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Last address given to connect, uppercased; it starts as an empty string, which can never
     * equal an address that passed checkBluetoothAddress, so the first connect sets macChanged.
     */
    private String macAddress = "";
    /**
     * Set on every connect and read in sendData to force a fresh lookup of the write and notify
     * characteristics.
     */
    private volatile boolean macChanged;//是否改变了mac地址

    //蓝牙写入特征
    private BluetoothGattCharacteristic mWriteChara;
    //蓝牙通知特征
    private BluetoothGattCharacteristic mNotifyChara;

    //是否需要写入蓝牙
    private boolean mWritePending;
    //蓝牙待写入的数据包
    private ArrayList<byte[]> mWritePacketData;

    /**
     * Bound to the main looper; every callback call is posted here, so listeners always run on the
     * main thread whatever thread the GATT event came from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * The one current listener; unlock, initLock and syncTime each replace it and close clears it,
     * and its runtime subtype decides which parsed frames it receives.
     */
    private ValueCallback callback;


    /**
     * The lifecycle hooks here only log and defer to Service; the work is driven through the
     * binder returned by onBind.
     */
    @Override
    public void onCreate() {
        Logger.error("onCreate");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.error("onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.error("onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.error("onBind");
        // A new binder is made for each bind, but each one returns this same service instance.
        return new BleBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.error("onUnbind");
        // disconnect only asks the stack to drop the link, while close releases the GATT handle at
        // once and resets callback, state and the pending flag.
        disconnect();
        close();
        mGattCallback = null;
        return super.onUnbind(intent);
    }

    /**
     * Lets an in-process client reach the service's public methods directly after binding.
     */
    public class BleBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * 初始化
     */
    public boolean initialize() {
        // Checks run in order: BLE feature, BluetoothManager, API level, then adapter; the first
        // failure returns false, and the manager and adapter are cached so later calls skip the
        // lookups.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "您的设备不支持BLE蓝牙！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 检查是否支持蓝牙
        if (btManager == null) {
            btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager == null) {
                Logger.error("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.error("APT level less JELLY_BEAN_MR2");
            return false;
        }

        if (btAdapter == null) {
            btAdapter = btManager.getAdapter();
        }
        if (btAdapter == null) {
            Logger.error("Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * 请求启用蓝牙
     */
    public void requestEnable() {
        // 请求开启蓝牙
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The new-task flag is needed because startActivity is called from a Service context
        // rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 蓝牙是否开启
     */
    public boolean isBluetoothEnabled() {
        // Also false when initialize has not yet set btAdapter.
        if (null != btAdapter && btAdapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 连接蓝牙
     *
     * @param macAddress
     */
    public boolean connect(String macAddress, ValueCallback callback) {
        // Initializes on demand so a caller may connect without calling initialize first.
        if (btAdapter == null) {
            Logger.error("BluetoothAdapter为null");
            if (!initialize()) {
                return false;
            }
        }

        // checkBluetoothAddress accepts only uppercase hex digits, so "aa:bb:cc:dd:ee:ff" is
        // turned into "AA:BB:CC:DD:EE:FF" before the check; an empty or malformed address makes
        // connect return false.
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.toUpperCase();
        }
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            Logger.error("蓝牙mac地址格式有误:" + macAddress);
            return false;
        }


        // Compared before this.macAddress is overwritten below, so it tells whether the target
        // device differs from the last one.
        if (macAddress.equals(this.macAddress)) {
            macChanged = false;
        } else {
            macChanged = true;
        }

        BluetoothDevice device = btAdapter.getRemoteDevice(macAddress);
        if (device == null) {
            Logger.warn("BluetoothDevice设备未发现，无法连接！");
            return false;
        }
        // 收到连接结果以后才能知道是否真正连接成功，这里先肯定它会成功
        bluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Logger.debug("正在连接蓝牙设备");

        // Callback, address and state are stored only after connectGatt returns; the
        // STATE_CONNECTING task reads the callback field when it runs, so a listener set in the
        // meantime receives it instead.
        this.callback = callback;
        this.macAddress = macAddress;
        connectionState = STATE_CONNECTING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BleService.this.callback != null) {
                    BleService.this.callback.onValue(STATE_CONNECTING);
                }
            }
        });

        return true;
    }

    /**
     * 关闭蓝牙服务
     */
    public void disconnect() {
        // Does nothing if the service was never initialized or the handle has already been closed.
        if (btAdapter == null || bluetoothGatt == null) {
            Logger.warn("disconnect BluetoothAdapter not initialized");
            return;
        }
        if (connectionState != STATE_DISCONNECTED) {
            /* 调用disconnect()，回调函数收到STATE_DISCONNECTED，自动调用close() */
            bluetoothGatt.disconnect();
        }
    }

    /**
     * 关闭蓝牙回收资源
     */
    public void close() {
        // Only acts while a handle exists; it leaves mWriteChara, mNotifyChara and
        // mWritePacketData as they are, so the cached characteristics can carry over into the next
        // connection.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            callback = null;
            connectionState = STATE_DISCONNECTED;
            mWritePending = false;
        }
    }

    /**
     * 解析数据
     *
     * @param characteristic
     */
    private void parseCharacteristic(BluetoothGattCharacteristic characteristic) {

        // 数据读成16进制文本，处理速度较快
        final byte[] characteristicValue = characteristic.getValue();
        // Null values and values under 5 bytes are dropped before any broadcast or parsing.
        if (characteristicValue == null
                || characteristicValue.length < 5) {
            return;
        }
        // The raw bytes are broadcast before parsing, so receivers get them even when the frame
        // does not parse.
        broadcast("ACTION_DATA_AVAILABLE", characteristicValue);
        // Each byte becomes two uppercase hex digits and a space, with negative bytes shown
        // unsigned, so bytes {0x0F, 0xA1} become "0F A1 "; FrameCodec.parseFrame works on this
        // text form.
        StringBuilder stringBuilder = new StringBuilder(
                characteristicValue.length);
        for (byte byteChar : characteristicValue)
            stringBuilder.append(String.format("%02X ", byteChar));
        String data = stringBuilder.toString();
        Logger.info(tag + data);

        PacketData pd = FrameCodec.parseFrame(data);
        Logger.info("data = " + pd);
        if (pd == null) {
            Logger.error("data is null");
            return;
        }

        // "0F" goes to DualCallback with first and second, "03" to StatusCallback with first, "2A"
        // to ErrorCallback with first, and "16" to PairCallback; any other cmd is only logged.
        String cmd = pd.getCmd();
        // All four cases use first, so it is read before branching; second is read only in the two
        // cases that use it.
        final int first = pd.getDataMenu().getFirst();
        if ("0F".equals(cmd)) {
            final int second = pd.getDataMenu().getSecond();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback field is read when the task runs; if it is not the matching
                    // subtype, for example a StatusCallback from initLock meeting a "0F" frame,
                    // the frame is dropped without notice.
                    if (callback != null && callback instanceof DualCallback) {
                        DualCallback dualCallback = (DualCallback) callback;
                        // Each delivery first repeats the connection state as read when the task
                        // runs, then the decoded values.
                        dualCallback.onValue(connectionState);
                        dualCallback.onDual(first, second);
                    }
                }
            });
        } else if ("03".equals(cmd)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && callback instanceof StatusCallback) {
                        StatusCallback statusCallback = (StatusCallback) callback;
                        statusCallback.onValue(connectionState);
                        statusCallback.onStatus(first);
                    }
                }
            });
        } else if ("2A".equals(cmd)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && callback instanceof ErrorCallback) {
                        ErrorCallback errorCallback = (ErrorCallback) callback;
                        errorCallback.onValue(connectionState);
                        errorCallback.onError(first);
                    }
                }
            });
        } else if ("16".equals(cmd)) {
            final int second = pd.getDataMenu().getSecond();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && callback instanceof PairCallback) {
                        PairCallback pairCallback = (PairCallback) callback;
                        pairCallback.onValue(connectionState);
                        // second is passed before first, the reverse of the "0F" case.
                        pairCallback.onPair(second, first);
                    }
                }
            });
        }
    }

    /**
     * 读取BLE上数据
     *
     * @param characteristic
     */
    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The value arrives later in onCharacteristicRead, which parses it the same way as a
        // notification.
        if (btAdapter == null || bluetoothGatt == null) {
            Logger.warn("BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * 写入BLE中数据
     *
     * @param characteristic
     */
    private void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The return value of writeCharacteristic is not used; a failed write shows up only later
        // as the ACTION_DATA_SEND_FAILED broadcast from onCharacteristicWrite.
        if (btAdapter == null || bluetoothGatt == null) {
            Logger.warn("BluetoothAdapter not initialized");
            return;
        }
        if (characteristic == null) {
            Logger.warn("writeCharacteristic is null");
            return;
        }
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 开启或关闭数据传输
     *
     * @param characteristic
     * @param enabled
     */
    private boolean setNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Returns true only if both the local enable and the descriptor write request succeed;
        // without the descriptor, only the local result counts.
        if (btAdapter == null || bluetoothGatt == null) {
            Logger.warn("BluetoothAdapter not initialized");
            return false;
        }
        if (characteristic == null) {
            Logger.warn("characteristic is null");
            return false;
        }
        boolean set = bluetoothGatt.setCharacteristicNotification(characteristic,
                enabled);

        // The device itself sends notifications only as its client configuration descriptor says.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // Combines both results, so a local true with a failed descriptor write gives false.
            set &= bluetoothGatt.writeDescriptor(descriptor);
        }
        return set;
    }

    /**
     * 回调 自动写入数据
     */
    private Runnable mMonitorRunnable = new Runnable() {

        @Override
        public void run() {
            // Replays the packets sendData queued, on the main thread; any exception is printed
            // and dropped, which leaves mWritePending as it was.
            try {
                // Uses the address from the last connect, not the mac given to the call that
                // queued the packets; in the discovered state sendData does not use it anyway.
                sendData(mWritePacketData, macAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // Implements callback methods for GATT events that the app cares about.
    // For example,connection change and services discovered.
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // The state is decided by newState alone, whatever the status; once connected, writes
            // still wait for onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                Logger.info(tag + "GATT已连接");
                broadcast("ACTION_GATT_CONNECTED", null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onValue(STATE_CONNECTED);
                    }
                });
                // Keeps the handle from the callback in case it differs from the one connectGatt
                // returned.
                bluetoothGatt = gatt;
                // 连接后寻找设备
                boolean discovering = gatt.discoverServices();
                Logger.info(tag + "正在发现服务:" + discovering);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close below resets the state, the callback and mWritePending, so the next
                // sendData goes through connect again; mWritePacketData itself is kept.
                connectionState = STATE_DISCONNECTED;
                Logger.info(tag + "GATT 连接已断开！");
                broadcast("ACTION_GATT_DISCONNECTED", null);
                // close() below clears callback before the posted task runs, so the task keeps its own.
                final ValueCallback disconnectedCallback = callback;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (disconnectedCallback != null)
                            disconnectedCallback.onValue(STATE_DISCONNECTED);
                    }
                });
                close();
            } else {
                // Intermediate states are only logged and leave connectionState unchanged.
                Logger.info(tag + "GATT newState=" + newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // On failure the state stays STATE_CONNECTED, so later sendData calls keep queueing
            // instead of writing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectionState = STATE_SERVICE_DISCOVERED;
                bluetoothGatt = gatt;
                Logger.info(tag + "GATT service已被发现");
                broadcast("ACTION_GATT_SERVICES_DISCOVERED", null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onValue(STATE_SERVICE_DISCOVERED);
                    }
                });
                // Replays only when a sendData call queued packets while connecting; the 100 ms
                // delay lets the discovery callback return first.
                if (mWritePending) {
                    mHandler.postDelayed(mMonitorRunnable, 100);
                }
            } else {
                Logger.warn("onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // Only successful reads are parsed.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.info(tag + "GATT onCharacteristicRead 读取characteristic数据");
                parseCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Logger.info(tag + "GATT onCharacteristicWrite status:" + status);
            // Success is only logged; sendData does not wait for this callback and paces its
            // writes with fixed sleeps instead.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                broadcast("ACTION_DATA_SEND_FAILED", null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Logger.info(tag + "GATT onCharacteristicChanged 读取characteristic数据");
            // Notifications from the enabled notify characteristic arrive here and follow the same
            // parse path as reads.
            parseCharacteristic(characteristic);
        }
    };

    /**
     * 发送蓝牙事件广播，接收方需持有同一权限
     */
    private void broadcast(String action, byte[] data) {
        // Each action gets a fixed prefix, receivers must hold the named permission, and the data
        // extra is null for connection events.
        sendBroadcast(new Intent("com.velderen.bluetooth.le." + action)
                .putExtra("com.velderen.bluetooth.le.EXTRA_DATA", data), "com.android.permission.RECV.VELDEREN_BLE");
    }

    private List<BluetoothGattService> getServices() {
        // Null before any connection or after close; sendData then logs and sends nothing.
        if (bluetoothGatt == null) {
            return null;
        }
        return bluetoothGatt.getServices();
    }

    /**
     * 开锁
     *
     * @param pwd
     * @param lockId
     * @param mac
     * @throws InterruptedException
     */
    public void unlock(String pwd, String lockId,
                       String mac, DualCallback callback) throws InterruptedException {
        // Empty as well as null arguments throw, and the message lists all three values.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(lockId) ||
                TextUtils.isEmpty(mac)) {
            throw new NullPointerException("pwd=" + pwd +
                    " lockId=" + lockId +
                    " mac=" + mac);
        }

        // Set before sendData because, when disconnected, sendData passes this.callback on to
        // connect.
        this.callback = callback;
        Logger.info(tag + "请求开锁...");

        ArrayList<byte[]> packets = PacketSplitter.buildCmd0EPackets(pwd, lockId);
        sendData(packets, mac);
    }

    /**
     * 初始化锁
     *
     * @param privatekey
     * @param activeKey
     * @param seq
     * @param lockId
     * @param mac
     */
    public void initLock(String privatekey, String activeKey,
                         String seq, String lockId, String mac, StatusCallback callback) throws InterruptedException {
        // Any empty or null argument throws, and the message lists all five values.
        if (TextUtils.isEmpty(privatekey) || TextUtils.isEmpty(activeKey)
                || TextUtils.isEmpty(seq) || TextUtils.isEmpty(lockId)
                || TextUtils.isEmpty(mac)) {
            throw new NullPointerException("privatekey=" + privatekey +
                    " activeKey=" + activeKey +
                    " seq=" + seq +
                    " lockId=" + lockId +
                    " mac=" + mac);
        }

        // Stored first so connection progress and the "03" reply both reach this listener.
        this.callback = callback;
        Logger.info(tag + "初始化锁...");

        ArrayList<byte[]> packets = PacketSplitter.buildCmd02Packets(privatekey, activeKey, seq, lockId);
        sendData(packets, mac);
    }

    /**
     * 同步锁时间
     *
     * @param key1
     * @param key2
     * @param seq
     * @param lockId
     * @param mac
     * @throws InterruptedException
     */
    public void syncTime(String key1, String key2,
                         String seq, String lockId, String mac, ErrorCallback callback) throws InterruptedException {
        // Any empty or null argument throws, and the message lists all five values.
        if (TextUtils.isEmpty(key1) || TextUtils.isEmpty(key2) || TextUtils.isEmpty(seq)
                || TextUtils.isEmpty(lockId) || TextUtils.isEmpty(mac)) {
            throw new NullPointerException("key1=" + key1 +
                    " key2=" + key2 +
                    " seq=" + seq +
                    " lockId=" + lockId +
                    " mac=" + mac);
        }

        this.callback = callback;
        Logger.info(tag + "同步锁时间...");

        // lockId comes first here, unlike the order of this method's parameters.
        ArrayList<byte[]> packets = PacketSplitter.buildCmd29Packets(lockId, key1, key2, seq);
        sendData(packets, mac);
    }

    /**
     * 向蓝牙发送数据
     */
    private void sendData(ArrayList<byte[]> packets, String mac) throws InterruptedException {

        // 初始化蓝牙
        if (btAdapter == null) {
            // Checks run in order: initialize, Bluetooth enabled, then a non-empty packet list.
            if (!initialize()) {
                Logger.error("蓝牙初始化失败！");
                return;
            }
        }

        // 判断是否启用蓝牙
        if (!isBluetoothEnabled()) {
            // When Bluetooth is off, the user is asked to turn it on and the packets are not
            // queued, so the caller has to send again afterwards.
            requestEnable();
            return;
        }

        if (packets == null || packets.size() == 0) {
            throw new NullPointerException("写入蓝牙byte[]数组为空，或者数据长度为零! datas:" + packets);
        }

        // The state decides what happens to the packets: when disconnected a connection is started
        // and the packets are queued, while connecting or finding the services they are only
        // queued, and once the services are discovered they are written at once. A newer call
        // replaces any queued packets rather than adding to them.
        if (connectionState == STATE_DISCONNECTED) {
            // 蓝牙服务没有开启
            connect(mac, callback);
            // connect receives the callback just stored by the public method, so connection
            // progress and the reply go to the same listener.
            mWritePacketData = packets;
            mWritePending = true;
        } else if (connectionState == STATE_CONNECTING || connectionState == STATE_CONNECTED) {
            // 蓝牙服务正在连接，在服务发现回调中会写入相应的数据
            mWritePacketData = packets;
            mWritePending = true;
        } else {
            // Reached only in STATE_SERVICE_DISCOVERED.
            List<BluetoothGattService> gattServices = getServices();
            if (gattServices == null) {
                Logger.error("gattServices is null");
                return;
            }
            // The lookup is redone after a change of device or when either characteristic is
            // missing; otherwise the cached ones are reused.
            if (macChanged || mWriteChara == null || mNotifyChara == null) {
                for (BluetoothGattService gattService : gattServices) {
                    // The first service whose UUID text contains "cdd0" is searched and the loop
                    // then breaks; if no service matches, both fields stay as they were.
                    if (gattService.getUuid().toString().contains("cdd0")) {
                        List<BluetoothGattCharacteristic> characteristics = gattService
                                .getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            String characteristicUuidStr = characteristic.getUuid().toString();
                            // Within that service a UUID containing "cdd1" is taken as the notify
                            // characteristic if it can notify, and one containing "cdd2" as the
                            // write characteristic; if neither matches, the cached values stay as
                            // they were.
                            if (characteristicUuidStr.contains("cdd1")) {
                                // 接收
                                if (mNotifyChara != null && (mNotifyChara.getProperties()
                                        & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                                    // mNotifyChara存在-->关闭接收
                                    Logger.info("mNotifyChara enable notification:"
                                            + setNotification(mNotifyChara, false)
                                            + " " + mNotifyChara);
                                    // 关闭NOTIFY后再读一次
                                    readCharacteristic(mNotifyChara);
                                    // The old notify characteristic is dropped only in this
                                    // branch, that is, when it supports reads.
                                    mNotifyChara = null;
                                }

                                // A "cdd1" characteristic replaces the cached one only if it can
                                // notify.
                                if ((characteristic.getProperties()
                                        & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                    mNotifyChara = characteristic;
                                }
                            } else if (characteristicUuidStr.contains("cdd2")) { // 发送
                                // The write characteristic is taken without checking its
                                // properties.
                                mWriteChara = characteristic;
                            }
                        }
                        break;
                    }
                }
            }
            // 发送(写)包
            for (int i = 0; i < packets.size(); i++) {
                // Earlier packets have already been written by the time a null one throws; for
                // example [p0, null] writes p0 and then throws, leaving mWritePending true.
                if (packets.get(i) == null) {
                    throw new NullPointerException("写入蓝牙byte[]数组为空，或者数据长度为零!");
                }
                byte[] singlePacket = packets.get(i);

                // With three packets, p0 and p1 are written first, then notification is enabled
                // and p2 is written; a single packet gets notification enabled before its only
                // write.
                if (i == packets.size() - 1) { // 多包时，只有发送最后一包时才打开通知
                    boolean set = setNotification(mNotifyChara, true);
                    Logger.info(tag + "enable notification:" + set + " " + mNotifyChara);
                    // The descriptor write has to finish before the next write may start.
                    Thread.sleep(100);
                }
                // The same characteristic object is refilled for each packet, so each write has to
                // be issued before the next setValue.
                mWriteChara.setValue(singlePacket);
                // Each write is followed by a 100 ms sleep on the calling thread, as is enabling
                // notification, so three packets take about 400 ms; when run from mMonitorRunnable
                // these sleeps are on the main thread.
                writeCharacteristic(mWriteChara);
                // 包间延时
                Thread.sleep(100);
            }
            // Cleared only after every packet was handed over; an exception earlier leaves it
            // true, so the next discovery replays mWritePacketData.
            mWritePending = false;
        }
    }
}
