/*
 * Scans for nearby BLE locks, lists them, and sets up the one the user taps: it fetches the lock's
 * setup data from the server and passes it to a bound BleService. On creation the screen checks
 * Bluetooth support and, if Bluetooth is on, creates the adapter and an LE scan callback that
 * filters devices by name. onResume then starts a timed discovery run driven by an AsyncTask, and
 * onPause cancels it. The scanning flag is shared by the button, the background ticker and
 * resetSearchState. A tap stops the scan, shows one progress dialog, and chains the server call
 * into the BLE init command, whose callbacks update that same dialog.
 */
package com.velderen.falock.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.velderen.blelibrary.service.BleService;
import com.velderen.blelibrary.service.callback.StatusCallback;
import com.velderen.falock.R;
import com.velderen.falock.adapter.ScanDeviceAdapter;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.InitLockInfo;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.LogUtil;
import com.velderen.falock.widget.LoadingDialog;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DemoSearchLockActivity extends BaseActivity {
    /**
     * Backing list for the device list view. It is replaced with a fresh list on each onResume and
     * cleared at the start of each discovery run, and a tapped position is used directly as an
     * index into it.
     */
    private ArrayList<BluetoothDevice> devices;
    private ScanDeviceAdapter deviceAdapter;

    private ListView deviceList;
    private TextView searchButton, statusText;
    private ImageView searchIcon;

    /**
     * True while a discovery run is active. The background loop in startDiscovery polls it, and
     * the progress update, onCancelled and resetSearchState clear it to end the run.
     */
    private boolean scanning;
    /**
     * One dialog is reused for both the server request and the BLE init. Most callbacks check
     * isShowing first, so a late result after dismissal does not write a message into a closed
     * dialog.
     */
    private LoadingDialog progressDialog;

    private Context activityContext;

    /**
     * Set only by initBluetoothAdapter, which runs only after startBleScan finds Bluetooth
     * enabled. startDiscovery does nothing while it is null.
     */
    private BluetoothAdapter btAdapter;

    /**
     * Created in startBleScan. The same instance must be passed to stopLeScan in resetSearchState
     * for the running scan to stop.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback; //专供Android 4.3扫码回调函数

    /**
     * Assigned when the bind from onCreate connects and cleared on disconnect. If a device is
     * tapped before the service connects, the call in initLock throws and ends in its catch block.
     */
    private BleService bleService;   //蓝牙服务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityContext = this;
        // Keeps the display awake for as long as this window is shown, which covers both the scan
        // and the wait for the init result.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_search_lock);
        initViews();

        // Runs before the service bind, so the adapter and scan callback already exist when
        // onResume starts discovery.
        checkBluetoothSupport();

        AppActivityManager.getInstance().pushActivity(this);
        //BLE服务配置
        Intent gattServiceIntent = new Intent(this, BleService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. bleService stays null until
        // onServiceConnected runs, and the binding is undone in onDestroy.
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    //服务连接
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to the service's own binder type to reach the BleService instance
            // directly.
            bleService = ((BleService.BleBinder) service).getService();
            // A failed initialize is only logged. bleService stays assigned, so later init calls
            // still go to it.
            if (!bleService.initialize()) {
                LogUtil.error("蓝牙初始化失败！");
            } else {
                if (!isBluetoothEnabled()) {
                    // 蓝牙不可用，则禁用当前功能
                    LogUtil.error("蓝牙不可用！");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除服务绑定
        unbindService(serviceConnection);
        // Removes this activity from the shared activity stack that onCreate pushed it onto.
        AppActivityManager.getInstance().popActivity(this);
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setText(getString(R.string.search_lock_title));
    }

    /**
     * 从Service获取当前连接状态并更新UI
     *
     * @param state 连接状态
     */
    private void updateConnectionState(int state) {
        // Called from the BLE init's onValue callback. Values 0 to 2 are the standard profile
        // states, and 3 takes the branch logged as service discovery. Any other value is ignored,
        // and the message changes only while the dialog is showing.
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                LogUtil.info("STATE_GATT_DISCONNECTED");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage("GATT断开连接");
                }
                break;
            case BluetoothProfile.STATE_CONNECTING:
                LogUtil.info("STATE_GATT_CONNECTING");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage("连接中");
                }
                break;
            case BluetoothProfile.STATE_CONNECTED:
                LogUtil.info("STATE_GATT_CONNECTED");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage("GATT已连接");
                }
                break;
            case 3:
                LogUtil.info("STATE_SERVICE_DISCOVERED");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage("锁蓝牙服务被发现");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new list and adapter are built each time the screen comes back, so devices found on an
        // earlier visit are not shown again.
        devices = new ArrayList<>();
        deviceAdapter = new ScanDeviceAdapter(this, devices);
        deviceList.setAdapter(deviceAdapter);
        // Does nothing if btAdapter is still null, for example when Bluetooth was off at creation.
        startDiscovery();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the task leads to onCancelled, which resets the search state and stops the LE
        // scan.
        stopDiscovery();
    }

    private void initViews() {
        searchIcon = (ImageView) findViewById(R.id.img_search);
        searchButton = (TextView) findViewById(R.id.btn_search);
        deviceList = (ListView) findViewById(R.id.list_ble_devices);
        statusText = (TextView) findViewById(R.id.tv_search_status);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击列表中的锁进行连接
                resetSearchState();
                // resetSearchState on the line above also stops the LE scan. The dialog is shown
                // before the server request starts, and that request's callbacks then relabel or
                // close it.
                progressDialog.show();
                connectDevice(position);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles the run. For one second after resetSearchState it ignores
                // taps.
                if (scanning) {
                    stopDiscovery();
                } else {
                    startDiscovery();
                }
            }
        });

        // setCanceledOnTouchOutside(false) stops a stray touch from closing the dialog while the
        // init chain is still running.
        progressDialog = new LoadingDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 从服务器获取锁初始化信息
     *
     * @param position 点击列表获取的锁下标
     */
    private void connectDevice(int position) {
        // position comes from the list view and is used as an index into devices, the list handed
        // to the adapter in onResume. Only the tapped device's address is sent to the server.
        LockApi.getInstance().initLock(devices.get(position).getAddress(), new ApiCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog shows an error and is dismissed two seconds
                // later through handler. If the dialog is already gone, nothing happens.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage("服务器初始化数据出错！");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onResponse(int code, String msg, String data) {
                // Only code 200 continues. The dialog is closed first and shown again after the
                // toast, so it is open when initLock's callbacks update it. Any other code just
                // closes it.
                if (code == 200) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    InitLockInfo initLockInfo = JsonParser.parseInitLockInfo(data); //解析JSON字符串，获取锁具信息
                    // If parsing returns null the dialog is already closed, and the flow stops
                    // without a message.
                    if (initLockInfo != null) {
                        // The init command targets the MAC returned by the server, not the address
                        // of the tapped device.
                        String mac = initLockInfo.getMac();
                        // Each value is turned into text with + "" because bleService.initLock
                        // takes all of its arguments as strings.
                        String lockId = initLockInfo.getLock_id() + "";
                        String privateKey = initLockInfo.getPrivate_key() + "";
                        String activeKey = initLockInfo.getActive_key() + "";
                        String seq = initLockInfo.getKey_seq() + "";
                        ToastUtils.show(activityContext, "mac:" + mac + "\nlockId:" + lockId);
                        progressDialog.show();
                        //向锁固件发送锁初始化命令
                        initLock(mac, lockId, privateKey, activeKey, seq);

                    }
                } else if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        });

    }

    private void initLock(String mac, String lockId, String privateKey, String activeKey, String seq) {
        try {
            // The argument order differs from this method's parameters: the two keys and the
            // sequence come first, then the lock id and the MAC.
            bleService.initLock(privateKey, activeKey, seq, lockId, mac, new StatusCallback() {
                @Override
                public void onStatus(int status) {
                    // Status 0 is shown as success and any other value as failure. Either way the
                    // dialog is dismissed two seconds later.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage("初始化" + (status == 0 ? "成功！" : "失败"));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 2000);
                    }
                }

                @Override
                public void onValue(int value) {
                    // Intermediate connection stages are forwarded to updateConnectionState, which
                    // relabels the dialog.
                    updateConnectionState(value);
                }
            });
        } catch (Exception e) {
            // Any exception from starting the init ends up here, including the one thrown when
            // bleService is still null before the bind completes.
            e.printStackTrace();
            progressDialog.dismiss(); // no init runs: the wait ends here
        }
    }

    private void checkBluetoothSupport() {
        // initBluetooth is inherited. When it reports no support, scan setup is skipped and
        // btAdapter stays null, so discovery never starts.
        if (!initBluetooth()) {
            //设备不支持蓝牙功能
            Toast.makeText(activityContext, getString(R.string.bluetooth_is_not_supported), Toast.LENGTH_SHORT).show();
        } else {
            startBleScan(); //开始蓝牙扫描
        }
    }

    private void startSearchAnimation() {
        // Loads the rotation animation and gives it a linear interpolator so it turns at a
        // constant speed.
        Animation searchAnim = AnimationUtils.loadAnimation(activityContext, R.anim.anim_round_rotate);
        searchAnim.setInterpolator(new LinearInterpolator());
        if (searchAnim != null) {
            searchIcon.startAnimation(searchAnim);
        }
    }

    private void stopSearchAnimation() {
        // Clearing the animation stops the rotation that startSearchAnimation began.
        searchIcon.clearAnimation();
    }

    /**
     * 检查蓝牙是否可用，并创建Android 4.3以上版本的扫描回调
     */
    private void startBleScan() {
        // When Bluetooth is off only a toast is shown. The adapter and callback stay unset until
        // this method runs again, for example from onActivityResult.
        if (!isBluetoothEnabled()) {
            Toast.makeText(activityContext, "蓝牙不可用！", Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.error("=============" + Thread.currentThread().getName());
            initBluetoothAdapter();
            // Below API 18 no callback is created, and startDiscovery logs instead of scanning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //Android 4.3以上版本
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        String deviceName = device.getName();
                        // Devices that advertise no name are dropped before any of the name checks
                        // run.
                        if (deviceName != null && (deviceName.startsWith("FA_") || deviceName.startsWith("fastboot") || deviceName.contains("USR-BLE"))) {
                            //只保留名称以FA_/fastboot开头或包含USR-BLE的设备
                            LogUtil.error("=============" + Thread.currentThread().getName());
                            // The scan callback can run off the UI thread, so the duplicate check
                            // and the adapter update are posted to the UI thread. contains relies
                            // on BluetoothDevice equality, which compares addresses.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!devices.contains(device)) {
                                        deviceAdapter.addDevice(device, rssi);
                                        LogUtil.info("device======================");
                                        LogUtil.info("deviceName:" + device.getName());
                                        LogUtil.info("deviceAddress:" + device.getAddress());
                                        LogUtil.info("rssi:" + rssi);
                                        LogUtil.info("scanRecord:" + scanRecord);
                                    }
                                }
                            });

                        }
                    }
                };
            }
        }
    }

    /**
     * 获取蓝牙适配器
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initBluetoothAdapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            // getAdapter can return null on hardware without Bluetooth, and in that case
            // startDiscovery stays inert.
            btAdapter = bluetoothManager.getAdapter();
        }
    }

    //开启扫描
    AsyncTask<Void, Integer, Boolean> scanTask;

    private void startDiscovery() {
        // Nothing happens here until startBleScan has set btAdapter.
        if (btAdapter != null) {
            // The task works as a ticker: the background loop publishes a counter every 300 ms,
            // and onProgressUpdate treats it as a percentage. Reaching 100 ends the run, about 101
            // × 300 ms ≈ 30 s after it starts.
            scanTask = new AsyncTask<Void, Integer, Boolean>() {
                private int progress;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the UI thread, so the list is cleared and the LE scan
                    // starts before the background loop begins.
                    scanning = true;
                    progress = 0;
                    devices.clear();
                    deviceAdapter.notifyDataSetChanged();
                    startSearchAnimation();
                    searchButton.setText(getString(R.string.stop_search));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // Android 4.3以上版本
                        btAdapter.startLeScan(leScanCallback);
                    } else {
                        LogUtil.error("版本号小于JELLY_BEAN_MR2，无法进行设备搜索");
                    }
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Loops while scanning is true. cancel(true) interrupts the sleep, the
                    // exception is swallowed, and the isCancelled check then breaks out of the
                    // loop.
                    while (scanning) {
                        publishProgress(progress++);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (isCancelled()) {
                            break;
                        }
                    }
                    // Returns false when the run ended through scanning being cleared, and
                    // onPostExecute then resets the state.
                    return scanning;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // onPostExecute is not called for a cancelled task; onCancelled does the reset
                    // in that case.
                    if (!result) {
                        resetSearchState(); //结束搜索，重置搜索状态
                    }
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    // For example, values 0 to 99 show as 0% to 99%. At 100 the status reads done
                    // and scanning is cleared, so the loop exits on its next check.
                    if (values[0] >= 100) {
                        statusText.setText(getString(R.string.search_lock_done));
                        scanning = false;
                    } else {
                        statusText.setText(getString(R.string.search_lock_searching, values[0] + "%"));
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // Cancellation from the button or from onPause ends here, so both leave the
                    // same stopped state.
                    statusText.setText(getString(R.string.search_lock_done));
                    scanning = false;
                    resetSearchState();
                }
            };
            scanTask.execute();
        }
    }

    private void stopDiscovery() {
        // Only the most recent task is cancelled, and cancel(true) also interrupts its sleeping
        // thread.
        if (scanTask != null) {
            scanTask.cancel(true);
        }
    }

    /**
     * 重置搜索状态，关闭蓝牙搜索
     */
    private void resetSearchState() {
        // Clearing scanning also lets a running ticker loop exit on its own, so after a list tap
        // the task still finishes through onPostExecute.
        scanning = false;
        LogUtil.error("=============" + "cancelBleDiscovery===");
        statusText.setText(getString(R.string.search_lock_done));
        searchButton.setText(getString(R.string.restart_search));
        stopSearchAnimation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // This must receive the same callback instance that startLeScan was given.
            btAdapter.stopLeScan(leScanCallback);
        }
        // For 1000 ms the button ignores taps, so a double tap cannot restart discovery right
        // after a stop.
        searchButton.setClickable(false);
        searchButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchButton.setClickable(true);
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 with RESULT_OK runs startBleScan again, creating the adapter and
            // callback that were skipped while Bluetooth was off.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    startBleScan();
                }
                break;
        }
    }
}
