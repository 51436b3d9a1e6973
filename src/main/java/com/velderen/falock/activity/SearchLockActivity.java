/*
 * Scans for nearby Bluetooth LE locks, looks each one up on the server and lists them; tapping a
 * row opens ModifyActivity to name that lock. onResume builds fresh lists and a fresh adapter, and
 * once coarse location permission is present, startScan runs an AsyncTask whose background loop
 * only paces a 0–100 progress count. Meanwhile the adapter's LE scan feeds leScanCallback, which
 * keeps each FA_ device once and passes it to queryLockInfo, whose reply adds a row. finishScan
 * stops the LE scan and resets the button, onPause cancels the task, and the volatile scanning
 * flag links the UI thread with the loop.
 */
package com.velderen.falock.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.velderen.falock.R;
import com.velderen.falock.adapter.SearchDeviceAdapter;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.ErrorMessages;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.LogUtil;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 搜索锁页面
 *
 * @package com.velderen.falock.activity
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SearchLockActivity extends BaseActivity {

    private ListView lockListView;
    private SearchDeviceAdapter lockAdapter;
    private Button searchButton;
    private TextView statusText;
    private ImageView searchIcon;

    private int selectedPosition;
    private ArrayList<SimpleLockInfo> lockInfos;
    /**
     * Devices already seen in the current scan, which limits each device to one server query.
     */
    private ArrayList<BluetoothDevice> foundDevices;
    private ArrayList<Integer> progressList;

    private BluetoothAdapter btAdapter;

    /**
     * Written on the UI thread and read by the background loop, hence volatile; setting it to
     * false ends the loop.
     */
    private volatile boolean scanning;
    private AsyncTask<Void, Integer, Boolean> scanTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Keeps the display on while this page is visible, so a scan is not cut short by the
        // screen going to sleep.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_search_lock);

        initViews();
        checkBluetooth();
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().popActivity(this);
    }

    @Override
    public void initToolbarViews(Toolbar toolbar, TextView tvTitle, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, tvTitle, rightView, rightImage, spaceView);
        tvTitle.setText(getString(R.string.search_lock_title));
    }

    private void initViews() {
        searchButton = (Button) findViewById(R.id.btn_search);
        searchIcon = (ImageView) findViewById(R.id.img_search);
        lockListView = (ListView) findViewById(R.id.list_ble_devices);
        statusText = (TextView) findViewById(R.id.tv_search_status);

        lockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // The scan is stopped before leaving, so it does not keep running behind
                // ModifyActivity.
                finishScan();

                // Rows come from lockInfos, the list handed to the adapter in onResume, so the
                // clicked position indexes straight into it.
                SimpleLockInfo lock = lockInfos.get(position);

                // what=7 and the lock's own fields are passed to ModifyActivity; the master_*
                // extras below come from the saved preferences of the current user, not from the
                // lock record.
                Intent intent = new Intent(context, ModifyActivity.class);
                // title
                intent.putExtra("title", getString(R.string.modify_lock_title));
                // 是否显示提示信息
                intent.putExtra("showTips", false);
                // 修改内容
                intent.putExtra("name", getString(R.string.modify_lock_name));
                // 提示信息
                intent.putExtra("nameHint", getString(R.string.modify_lock_name_hint));
                // 修改内容
                intent.putExtra("what", 7);
                // 锁id
                intent.putExtra("lockId", lock.getLock_id());
                // 锁mac地址
                intent.putExtra("mac", lock.getMac());
                // 锁名称
                intent.putExtra("lock_name", lock.getName());
                // mDescr
                intent.putExtra("descr", lock.getDescr());
                // Province
                intent.putExtra("Province", lock.getProvince());
                // City
                intent.putExtra("City", lock.getCity());
                // Area
                intent.putExtra("Area", lock.getArea());
                // is_init
                intent.putExtra("is_init", lock.is_init());
                // is_bind
                intent.putExtra("is_bind", lock.is_bind());
                // 用户id
                intent.putExtra("master_id", PreferenceUtil.getInt("user_id", 0));
                // 用户名
                intent.putExtra("master_name", PreferenceUtil.getString("user_name", ""));
                // 用户联系方式
                intent.putExtra("master_tel", PreferenceUtil.getString("user_mobile", ""));

                startActivity(intent);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button stops a running scan or, when idle, starts one through the
                // permission check.
                if (scanning) {
                    stopScanTask();
                } else {
                    requestLocationPermission();
                }
            }
        });
    }

    private void checkBluetooth() {
        // When initBluetooth reports support, btAdapter is filled only if Bluetooth is also on;
        // otherwise it stays null and startScan tries again later.
        if (initBluetooth()) {
            ensureBluetoothReady();
        } else {
            Toast.makeText(context, getString(R.string.bluetooth_is_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    private void startRotateAnimation() {

        Animation rotateAnimation = AnimationUtils.loadAnimation(context,R.anim.anim_round_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (rotateAnimation != null)
        {
            searchIcon.startAnimation(rotateAnimation);
        }
    }

    private void stopRotateAnimation() {
        searchIcon.clearAnimation();
    }

    /**
     * btAdapter is assigned only when Bluetooth is on; when it is off, the toast shows and
     * btAdapter keeps its previous value.
     */
    private void ensureBluetoothReady() {
        if (!isBluetoothEnabled()) {
            Toast.makeText(context, "蓝牙不可用！", Toast.LENGTH_SHORT).show();
        } else {
            initBluetoothAdapter();
        }
    }

    private void queryLockInfo(BluetoothDevice device) {
        // Looks the device up by its MAC address. A 200 reply adds the parsed lock as a row, any
        // other code is shown as a toast, and a network failure adds nothing.
        LockApi.getInstance().getLockByMac(device.getAddress(), new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(int code, String msg, String data) {
                if (code == 200) {
                    SimpleLockInfo lockInfo = JsonParser.parseLockInfo(data);
                    lockAdapter.addLock(lockInfo);
                } else {
                    ToastUtils.show(context, ErrorMessages.getMessage(code));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lists and adapter are rebuilt on every resume, so returning from ModifyActivity starts
        // with an empty list and a new scan.
        lockInfos = new ArrayList<>();
        foundDevices = new ArrayList<>();
        progressList = new ArrayList<>();
        lockAdapter = new SearchDeviceAdapter(SearchLockActivity.this, lockInfos);

        lockListView.setAdapter(lockAdapter);

        requestLocationPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the task on pause makes onCancelled stop the LE scan and the animation.
        stopScanTask();
    }

    /**
     * 检查定位权限，如果有就开始搜索设备，没有就发起请求
     */
    private void requestLocationPermission() {
        // Below Android M, permissions are granted at install, so the scan starts at once; runtime
        // requests use code 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        } else {
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; an empty result array counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            Toast.makeText(context, getString(R.string.search_scan_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取蓝牙适配器
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initBluetoothAdapter() {
        // BluetoothManager is used only from JELLY_BEAN_MR2 on; on older versions btAdapter stays
        // null and startScan returns without scanning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            btAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
    }

    /**
     * 开始扫描设备
     */
    private void startScan() {
        if (btAdapter == null) {
            // Bluetooth was off when the screen checked it: look again, it may be on by now.
            ensureBluetoothReady();
        }
        // Still null means Bluetooth is off or unsupported, so no task is started.
        if (btAdapter == null) {
            return;
        }

        // The background part only counts; actual discovery is the LE scan that onPreExecute
        // starts, and the UI callbacks run on the main thread.
        scanTask = new AsyncTask<Void, Integer, Boolean>() {

            private int progress;

            @Override
            protected Boolean doInBackground(Void... params) {

                return scanLoop();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                handleScanResult(result);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                updateScanProgress(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                scanning = true;
                progress = 0;
                // Clearing here, on the UI thread before the LE scan begins, drops the previous
                // run's devices and rows.
                foundDevices.clear();
                lockInfos.clear();
                progressList.clear();
                lockAdapter.notifyDataSetChanged();
                startRotateAnimation();
                searchButton.setText(getString(R.string.stop_search));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    btAdapter.startLeScan(leScanCallback);
                } else {
                    LogUtil.error("版本号小于JELLY_BEAN_MR2，无法进行设备搜索");
                }
            }

            protected Boolean scanLoop(Void... params) {
                while (scanning) {

                    // Publishes first and then increments, so the values go 0, 1, 2 ...; at one
                    // step per 300 ms, the value 100 arrives after about 30 seconds.
                    this.publishProgress(progress++);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // cancel(true) interrupts the sleep; the exception is caught, and this check
                    // then ends the loop.
                    if (isCancelled()) break;
                }

                // Normally false here, because updateScanProgress cleared scanning at 100, and
                // handleScanResult then calls finishScan.
                return scanning;
            }

            protected void updateScanProgress(Integer... progress) {
                super.onProgressUpdate(progress);

                // At 100 the label switches to done and scanning goes false, which the loop sees
                // at its next check.
                if (progress[0] >= 100) {
                    statusText.setText(getString(R.string.search_lock_done));
                    scanning = false;
                } else {
                    statusText.setText(getString(R.string.search_lock_searching, progress[0] + "%"));
                }
            }

            protected void handleScanResult(Boolean result) {
                super.onPostExecute(result);

                // A false result is the normal end of the 0–100 run and leads to finishScan.
                if (!result) {
                    finishScan();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                statusText.setText(getString(R.string.search_lock_done));
                scanning = false;
                finishScan();
            }
        };

        scanTask.execute();
    }

    private void stopScanTask() {
        if (scanTask != null) {
            scanTask.cancel(true);
        }
    }

    /**
     * 扫描完成后刷新界面
     */
    private void finishScan() {
        // Without an adapter no scan was started, and the UI is left as it is.
        if (btAdapter == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            btAdapter.stopLeScan(leScanCallback);
        }

        stopRotateAnimation();
        scanning = false;
        statusText.setText(getString(R.string.search_lock_done));
        searchButton.setText(getString(R.string.restart_search));
        // The button is blocked for 1 000 ms after a scan ends, so a quick tap cannot start a new
        // scan right away.
        searchButton.setClickable(false);
        searchButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchButton.setClickable(true);
            }
        }, 1000);
    }

    /**
     * 设备扫描回调
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Only devices whose name starts with FA_ are considered; devices without a name are
            // skipped.
            String deviceName = device.getName();
            LogUtil.info("device:" + deviceName + "-" + device);
            if (deviceName != null && deviceName.startsWith("FA_")) {
                // The work is posted to the UI thread, so foundDevices and the network call are
                // touched only there, the same thread that clears them in onPreExecute.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The LE scan can report the same device many times; the contains check
                        // keeps it to one server query per device per scan.
                        if (!foundDevices.contains(device)) {
                            foundDevices.add(device);
                            queryLockInfo(device);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a request made with code 1 returns RESULT_OK, Bluetooth is checked again so
        // btAdapter can be filled.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    ensureBluetoothReady();
                }
                break;
        }
    }
}
