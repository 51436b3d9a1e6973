/*
 * Provides a base Activity with helpers that other screens call directly. It offers a connectivity
 * check that can send the user to the wireless settings screen, a keyboard hider, three centered
 * custom-layout toasts, and a probe that tells whether the camera can be opened. The lifecycle
 * overrides only forward to the superclass. No helper depends on another or on instance state, so
 * they can be called in any order.
 */
package com.sz.velderen.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.velderen.R;

public class ActivityBase extends Activity {
    private EditText mima;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns TYPE_WIFI when Wi-Fi is connected, otherwise TYPE_MOBILE, otherwise -1. Wi-Fi wins
     * when both are connected. A radio that is on but joined to no network does not count.
     */
    public static int checkNetworkConnection(final Activity context,
                                             boolean exitIfNone) {
        // Stays -1 unless one of the two checks below finds a connected network, so callers treat
        // a negative value as no connection.
        int netType = -1;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi != null && wifi.isConnected()) { // 先判断wifi是否可用
            netType = ConnectivityManager.TYPE_WIFI;
        } else if (mobile != null && mobile.isConnected()) { // 再判断mobile是否可用
            netType = ConnectivityManager.TYPE_MOBILE;
        }

        // The dialog is only shown. The method still returns -1 at once, without waiting for the
        // user and without finishing the activity, so exitIfNone ends nothing by itself.
        if (exitIfNone && netType < 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("没有可用的网络")
                    .setMessage("请开启GPRS或WIFI网络连接");

            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = null;
                            // Above API 10 the public settings action is used. On older releases
                            // the wireless settings screen is started by explicit component name
                            // with a VIEW action instead.
                            if (android.os.Build.VERSION.SDK_INT > 10) {
                                intent = new Intent(
                                        Settings.ACTION_WIRELESS_SETTINGS);
                            } else {
                                intent = new Intent();
                                ComponentName component = new ComponentName(
                                        "com.android.settings",
                                        "com.android.settings.WirelessSettings");
                                intent.setComponent(component);
                                intent.setAction("android.intent.action.VIEW");
                            }
                            // Started from the passed activity, so the settings screen needs no
                            // new-task flag.
                            context.startActivity(intent);
                        }

                    }).setNeutralButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Cancelling only dismisses the prompt, because the caller has already
                            // received -1.
                            dialog.cancel();
                        }
                    }).create();
            builder.show();
        }

        return netType;
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager)
                this.getSystemService(Activity.INPUT_METHOD_SERVICE));
        // The decor view's token belongs to the whole window, so the keyboard is hidden whichever
        // view holds focus. HIDE_NOT_ALWAYS leaves it up if it was shown with SHOW_FORCED.
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示自定义Toast提示(来自String)
     */
    protected void showCustomToast(String text) {
        // Inflated with no parent because the Toast attaches the view to its own window. The
        // common_toast layout must contain a TextView with id toast_text, or the cast-and-set line
        // fails on null.
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
        ((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);/* 设置toast显示的位置*/
        toast.setDuration(Toast.LENGTH_SHORT);/* 设置显示的时间*/
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * Same as showCustomToast, except that the toast stays for LENGTH_LONG.
     */
    protected void showCustomToast1(String text) {
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
        ((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);/* 设置toast显示的位置*/
        toast.setDuration(Toast.LENGTH_LONG);/* 设置显示的时间*/
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * Identical to showCustomToast: short, centered and using the same layout. The camera screen
     * uses it for its capture messages.
     */
    protected void showCustomToastimg(String text) {
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
        ((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);/* 设置toast显示的位置*/
        toast.setDuration(Toast.LENGTH_SHORT);/* 设置显示的时间*/
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * Opens the default camera and releases it at once, so the preview can open it again
     * afterwards. Any exception from open counts as unusable, and so does null, which open gives
     * on a phone without a back camera.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            canUse = mCamera != null;
        } catch (Exception e) {
            canUse = false;
        }
        // Release only when open returned a camera. When canUse is false, either open threw or it
        // gave null, and there is nothing to release.
        if (canUse) {
            mCamera.release();
        }
        return canUse;
    }
}
