/*
 * Base for the app's screens. onCreate stores the context, warns when there is no network, and
 * creates a Handler that forwards every message to onMessageReceived. The setContentView override
 * wraps the layout in an ActivityLayout with a toolbar and installs it as the action bar. It then
 * inflates the custom toolbar content and calls the initToolbar and initToolbarViews hooks that
 * subclasses override. Subclasses must call super.onCreate before setContentView so that context
 * exists. The class also provides BLE and network checks and finishes the activity when the home
 * arrow is tapped.
 */
package com.velderen.falock.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velderen.falock.R;
import com.velderen.falock.widget.ActivityLayout;

/**
 * 基类Activity
 */

public class BaseActivity extends AppCompatActivity implements View.OnClickListener{

    protected Context context;
    protected Handler handler;
    protected BluetoothAdapter bluetoothAdapter;	//蓝牙适配器
    protected View toolbarView; //title
    public Toolbar toolbar;	//toolbar
    private ActivityLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        //网络检测
        if (!isNetworkConnected()) {
            Toast.makeText(context, getString(R.string.common_no_net3), Toast.LENGTH_LONG).show();
        }

        // Created in onCreate, the Handler binds to the main thread's looper, so onMessageReceived
        // runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onMessageReceived(msg);
            }
        };
    }

    @Override
    public void setContentView(int layoutId) {
        // The toolbar has to come from the wrapper before setSupportActionBar, and initToolbar
        // runs last so overrides can use getSupportActionBar().
        layout = new ActivityLayout(this, layoutId);
        toolbar = layout.getToolbar();

        // This calls the View overload, not this int override, so there is no recursion.
        setContentView(layout.getContentView());

        setSupportActionBar(toolbar);

        initToolbar(toolbar);
    }

    public void initToolbar(Toolbar toolbar) {
        toolbar.setContentInsetsRelative(0, 0);

        // With a non-null root, inflate attaches the custom layout to the toolbar and returns the
        // toolbar itself, so lookups here search the whole toolbar.
        toolbarView = getLayoutInflater().inflate(R.layout.toobar_custom, toolbar);
        TextView title = (TextView) toolbarView.findViewById(R.id.tv_title);
        TextView rightView = (TextView) toolbarView.findViewById(R.id.tv_right);
        ImageView rightImage = (ImageView) toolbarView.findViewById(R.id.img_right);
        View spaceView = toolbar.findViewById(R.id.view_space);
        initToolbarViews(toolbar, title, rightView, rightImage, spaceView);
    }

    /**
     * Empty hook, given the views found above; AboutActivity overrides it to set the title.
     */
    public void initToolbarViews(Toolbar toolbar, TextView title, TextView rightView, ImageView rightImage, View spaceView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean callSuper = true;
        int itemId = item.getItemId();
        // The home (up) arrow finishes the activity and reports the item as handled without
        // calling super.
        if (itemId == android.R.id.home) {
            finish();
            callSuper = false;
        }

        return callSuper ? super.onOptionsItemSelected(item) : true;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Default no-op; subclasses override it to receive messages sent through handler.
     */
    protected void onMessageReceived(Message message) {

    }

    /**
     * 蓝牙设置
     * @return 结果
     */
    protected boolean initBluetooth() {
        // 判断设备是否支持BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "ble not support!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // 判断系统版本是否支持BLE
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            // 尝试开启蓝牙
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
            return true;
        }
        return false;
    }

    /**
     * Stays false until initBluetooth has assigned the adapter, and also when the adapter is null.
     */
    protected boolean isBluetoothEnabled() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断网络是否可用
     * @return 是否可用
     */
    protected boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
}
