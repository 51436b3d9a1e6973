/*
 * Drives one lock from a single screen by pairing server requests with Bluetooth commands. On
 * creation it binds to BleService and, once the service is connected, connects to the lock's MAC.
 * The init button asks LockManager for keys, and message 5 passes them to bleService.initLock. The
 * open button asks for a password, and message 13 passes it to bleService.unlock. The lock's
 * replies arrive as broadcasts to gattReceiver, are shown as hex, and an open reply is reported
 * back through LockManager.reportOpenResult with the stored keySeq.
 */
package com.velderen.falock.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velderen.blelibrary.service.BleService;
import com.velderen.blelibrary.protocol.Logger;
import com.velderen.falock.R;
import com.velderen.falock.bean.InitLockInfo;
import com.velderen.falock.bean.SecretKey;
import com.velderen.falock.manager.LockManager;
import com.velderen.falock.utils.HexUtil;

/**
 * 示例代码。
 *
 */

public class DemoActivity extends BaseActivity {
    private final static String TAG = DemoActivity.class.getSimpleName();
    //跳转过来的信息
    private int lockId;//锁Id
    private String lockMac;//锁Mac
    private String lockName;//锁名称
    //返回的信息
    private int privateKey;
    private int activeKey;
    private int secretKey;
    /**
     * Set by message 5 and again by message 13, so reportData sends the sequence from whichever
     * reply came last.
     */
    private int keySeq;
    private String password;
    private TextView connectionStateView;
    private TextView dataValueView;
    private TextView sendView;
    private TextView receiverView;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or onDestroy; handler
     * cases 5 and 13 call it directly, so they expect the service to be connected by the time the
     * server answers.
     */
    private BleService bleService;
    //网络IO回调
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5://初始化成功
                    //解析返回信息
                    InitLockInfo initLockInfo = null;
                    // The payload is cast without a type check; a null payload falls through to
                    // the parse-error log below.
                    if (msg.obj != null) {
                        initLockInfo = (InitLockInfo) msg.obj;
                    }
                    if (initLockInfo != null) {
                        //赋值
                        privateKey = initLockInfo.getPrivate_key();
                        activeKey = initLockInfo.getActive_key();
                        secretKey = initLockInfo.getSecret_key();
                        keySeq = initLockInfo.getKey_seq();
                        Toast.makeText(context, "网络初始化锁成功 mac:" + lockMac + " lockId:" + lockId, Toast.LENGTH_LONG).show();
                        //开始进行蓝牙初始化逻辑
                        try {
                            // The numeric values are passed as decimal strings, e.g. a privateKey
                            // of 1234 becomes "1234"; any exception from the service is only
                            // printed.
                            bleService.initLock(privateKey + "", activeKey + "", keySeq + "", lockId + "", lockMac, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.error("解析initLockInfo json失败！");
                    }
                    break;
                case 6://初始化锁失败
                    Logger.debug("初始化锁失败");
                    Toast.makeText(context, "初始化锁失败", Toast.LENGTH_LONG).show();
                    break;
                case 13://开锁密钥获取成功
                    // This local secretKey hides the field of the same name, so the field keeps
                    // the value set by message 5.
                    SecretKey secretKey = (SecretKey) msg.obj;
                    password = secretKey.getPassword();
                    keySeq = secretKey.getSeq();
                    Logger.debug("mPwd:" + password + " mSeq:" + keySeq);
                    //开锁
                    try {
                        // Only the password, lock id and MAC go to the lock; keySeq is kept for
                        // reportData.
                        bleService.unlock(password, lockId + "", lockMac, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 14://开锁密钥获取失败
                    Logger.debug("获取密钥失败");
                    Toast.makeText(context, "初始化锁失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    // Code to manage Service lifecycle.
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Connecting starts here rather than in onCreate because bindService is asynchronous
            // and bleService stays null until this callback.
            bleService = ((BleService.BleBinder) service).getService();
            if (!bleService.initialize()) {
                Logger.error("蓝牙初始化失败！");
            }
            // The connection is attempted even when initialize reported failure; both outcomes are
            // only logged.
            if (!connectDevice()) {
                Logger.error("蓝牙连接失败！");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };
    //蓝牙回调
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Each action compared here must also be added in createIntentFilter, or it is never
            // delivered.
            if ("com.velderen.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                showConnectionState("已连接");
            } else if ("com.velderen.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                showConnectionState("未连接");
                showNoData();
            } else if ("com.velderen.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Logger.debug("com.velderen.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            } else if ("com.velderen.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // The raw bytes are shown as hex in two views before parsing; processReceivedData
                // handles a null or empty array itself.
                byte[] data = intent.getByteArrayExtra("com.velderen.bluetooth.le.EXTRA_DATA");
                showData(HexUtil.toHexString(data));
                receiverView.setText(HexUtil.toHexString(data));
                processReceivedData(data);
            } else if ("com.velderen.bluetooth.le.ACTION_DATA_SEND_FAILED".equals(action)) {
                showData("数据发送失败");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gatt_services_characteristics);
        //获取锁信息
        Intent intent = getIntent();
        // A missing extra leaves lockId at 0 and lockMac and lockName at null.
        lockId = intent.getIntExtra("lockId", 0);
        lockMac = intent.getStringExtra("lockMac");
        lockName = intent.getStringExtra("lockName");
        //蓝牙连接状态、数据接收
        ((TextView) findViewById(R.id.device_address)).setText(lockMac);
        connectionStateView = (TextView) findViewById(R.id.connection_state);
        dataValueView = (TextView) findViewById(R.id.data_value);
        sendView = (TextView) findViewById(R.id.tv_send);
        receiverView = (TextView) findViewById(R.id.tv_receiver);

        Intent gattServiceIntent = new Intent(this, BleService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the connection arrives later
        // in serviceConnection.
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        //开锁和初始化锁按钮
        View openLock = findViewById(R.id.btn_open_lock);
        openLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送网络包请求开锁密钥
                sendView.setText("");
                receiverView.setText("");
                // The result comes back later on handler as message 13 or 14.
                LockManager.getInstance().openLock(handler, lockId);
            }
        });
        View initLock = findViewById(R.id.btn_init_lock);
        initLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送网络包请求初始化锁
                sendView.setText("");
                receiverView.setText("");
                // The result comes back later on handler as message 5 or 6.
                LockManager.getInstance().initLock(handler, lockMac);
            }
        });

        // The permission argument restricts delivery to broadcasters holding that permission; this
        // registration is undone in onDestroy.
        registerReceiver(gattReceiver, createIntentFilter(), "com.android.permission.RECV.VELDEREN_BLE", null);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls mirror the registration and binding done in onCreate; leaving either in place
        // past destruction leaks the receiver or the service connection.
        unregisterReceiver(gattReceiver);
        unbindService(serviceConnection);
        bleService = null;
    }

    private boolean connectDevice() {
        try {
            if (bleService == null) {
                Logger.error("BleService 服务未初始化!");
                return false;
            }
            // Returns the service's own result; any exception is printed and turned into false.
            return bleService.connect(lockMac, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 接收到蓝牙数据的处理
     *
     */
    private void processReceivedData(byte[] data) {
        if (data == null || data.length == 0) {
            Logger.error("蓝牙返回数据为空！");
            return;
        }
        //指令类型位于第三个字节，数据过短时不处理
        if (data.length < 3) {
            return;
        }
        //处理开锁指令
        String operation = HexUtil.toHexString(data[2]);
        switch (operation) {
            case "0F": //开锁
                this.reportData(data);
                break;
        }
    }

    /**
     * 开锁状态上报
     *
     * @param data 数据 用这个数据去判断锁状态
     */
    private void reportData(byte[] data) {
        if (data == null || data.length == 0) {
            Logger.error("上报数据为空！");
            return;
        }
        /*开锁成功或者失败
        [14:05:42][A7DC0300000F090101230000AB610D0A]     0X00为成功0X01为失败
	    54 DC 03 00 00 0F 09 01 01 03 00 00 AB 61 0D 0A */
        int len = data.length;
        if (len < 3) {
            return;
        }
        // A zero in the third-from-last byte is reported as openResult 1, and any other value as
        // 2, together with lockId and the current keySeq.
        if (data[len - 3] == 0) {
            LockManager.getInstance().reportOpenResult(handler, lockId, keySeq, 1);
        } else {
            LockManager.getInstance().reportOpenResult(handler, lockId, keySeq, 2);
        }
    }

    private void showNoData() {
        // Called on disconnect so the data view no longer shows the last frame.
        dataValueView.setText("没有数据");
    }

    /**
     * 显示连接状态，运行在主线程，可以进行UI操作
     *
     * @param state
     */
    private void showConnectionState(final String state) {
        // Posts the update to the main thread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionStateView.setText(state);
            }
        });
    }

    private void showData(final String data) {
        // A null string is ignored, so the view keeps its previous text.
        if (data != null) {
            dataValueView.setText(data);
        }
    }

    private static IntentFilter createIntentFilter() {
        // These action strings must match the ones compared in gattReceiver.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.velderen.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.velderen.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.velderen.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.velderen.bluetooth.le.ACTION_DATA_AVAILABLE");
        filter.addAction("com.velderen.bluetooth.le.ACTION_DATA_SEND_FAILED");
        return filter;
    }
}
