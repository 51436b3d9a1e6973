/*
 * Base Activity for the app's screens: it hides the title bar, records the newest activity as a
 * static context and casts the application to AppApplication. Static helpers check for a Wi-Fi or
 * mobile connection and can send the user to settings, show or hide one shared progress dialog,
 * and check a phone-number format. The dialog and context are static, so whichever activity last
 * called DialogShow or onCreate holds them for all subclasses.
 */
package com.sz.velderen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velderen.falock.manager.AppApplication;

import me.drakeet.materialdialog.MaterialDialog;

public class BaseActivity extends Activity implements View.OnClickListener{

	public static Handler mHandler;
	protected static Intent intent;
	protected static Context mContext;

	protected static MaterialDialog progressDialog;

	protected AppApplication myApplication;
	protected TextView common_txt_title,common_txt_register;
	protected ImageView common_img_return,common_img_add;
	protected LinearLayout linear_left,linear_right;
	public int flag_right = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any content view is set, so subclasses call setContentView only
		// after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		// Throws ClassCastException if the manifest's application class is not AppApplication.
		myApplication = (AppApplication) getApplication();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * Returns TYPE_WIFI, TYPE_MOBILE or -1; when both are connected, Wi-Fi wins because it is
	 * checked first.
	 */
	public static int checkNetworkConnection(final Activity context, boolean autoOpen) {
		int activeNetworkType = -1;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifiInfo != null && wifiInfo.isConnected()) {
			activeNetworkType = ConnectivityManager.TYPE_WIFI;
		} else if (mobileInfo != null && mobileInfo.isConnected()) {
			activeNetworkType = ConnectivityManager.TYPE_MOBILE;
		}

		// The dialog appears only when autoOpen is true and neither network is connected; the
		// return value is the same either way.
		if (autoOpen && activeNetworkType < 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("没有可用的网络")
					.setMessage("请开启GPRS或WIFI网络连接");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = null;
					// API 11 and above use the Wi-Fi settings action; older versions name the
					// settings activity directly.
					if (Build.VERSION.SDK_INT > 10) {
						intent = new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					context.startActivity(intent);
				}
			});
			builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).create();
			builder.show();
		}
		return activeNetworkType;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Keeps at most one progress dialog: any earlier one is dismissed before a new one is built
	 * for this activity.
	 */
	public static void DialogShow(Activity activity) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			progressDialog = new MaterialDialog(activity);
		} else {
			progressDialog = new MaterialDialog(activity);
		}
		View view = LayoutInflater.from(activity).inflate(
				R.layout.progressbar_item, null);
		progressDialog.setView(view).show();
	}

	public static void DialogDismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The whole string must be 11 digits, starting with 1 and then one of 1, 3, 4, 5, 7 or 8. For
	 * example, "13812345678" matches, while "12812345678" fails at its second digit.
	 */
	public static boolean isMobileNO(String mobiles){
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches("[1][134578]\\d{9}");
	}

}
