/*
 * Decides the first screen at launch and opens it after a short pause. In test mode it goes
 * straight to TestActivity. Otherwise a missing login token leads to login, and a remembered lock
 * id opens MainActivity with the stored last lock. With neither, it fetches the lock list to
 * choose a lock, or falls back to adding one. Each delayed jump is posted to the shared handler
 * and finishes the splash.
 */
package com.velderen.falock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.config.ServerConfig;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * App launcher screen
 */
public class SplashActivity extends Activity {
    private Context context;
    
    /**
     * Used only for postDelayed; it handles no messages of its own.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 19-4.4 API
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KITKAT and later, translucent bars let the splash layout draw behind the status
			// and navigation bars.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_splash);
		context = this;
	    
		checkLoginState();
		AppActivityManager.getInstance().pushActivity(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	handler.removeCallbacksAndMessages(null); // the delayed next page is not opened once the splash is gone
        AppActivityManager.getInstance().popActivity(this);
    }
    
    /**
     * 检测登录状态，加载最新的锁
     */
    private void checkLoginState() {
    	if (ServerConfig.isTestMode(this)) {
			startActivity(new Intent(context, TestActivity.class));
			// Test mode opens at once, without the 1500 ms pause used on the other paths.
			finish();
    	} else {
	    	String loginToken = PreferenceUtil.getString("login_token", "");
	    	if (TextUtils.isEmpty(loginToken)) {
	    		goToLogin();
	    	} else {
	    		// The token is handed to LockApi before any request on this path, including the
	    		// lock list fetch below.
	    		LockApi.getInstance().setToken(loginToken);
		    	if (PreferenceUtil.getInt("last_lock_id", 0) != 0) { // 已经打开过
		    		// 此时应自动进入上次打开的锁
		    		SimpleLockInfo latestLock = PreferenceUtil.getLastLock();
					goToMain(latestLock);
		    	} else {
			    	loadLatestLock();
		    	}
	    	}
    	}
    }
    
    private void loadLatestLock() {
    	// A failure, a non-200 code, and a null or empty list all lead to the add-lock page.
    	LockApi.getInstance().getLockList(0, 20, new ApiCallback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				goToAddLock();
			}
			@Override
			public void onResponse(int code, String message, String result) {
				if (code == 200) {
					ArrayList<SimpleLockInfo> lockList = JsonParser.parseLockList(result);
					if (lockList != null && lockList.size() > 0) { // 有数据返回
						// The last entry of the returned list is opened; with three locks, that is
						// the one at index 2.
						SimpleLockInfo latestLock = lockList.get(lockList.size() - 1);
						goToMain(latestLock);
					} else {
						goToAddLock();
					}
				} else {
					goToAddLock();
				}
			}
    	});
    }
    
    private void goToLogin() {
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(context, LoginActivity.class));
				finish();
			}
		}, 1500);
    }
    
    private void goToAddLock() {
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(context, AddLockActivity.class).putExtra("needBack", false));
				finish();
			}
		}, 1500);
    }
    
    private void goToMain(final SimpleLockInfo lockInfo) {
    	final Intent intent = new Intent(context, MainActivity.class);
		// getMaster() is read three times, so lockInfo and its master must both be non-null, or
		// this throws before anything is posted.
		intent.putExtra("lock_id", lockInfo.getLock_id());
		intent.putExtra("mac", lockInfo.getMac());
		intent.putExtra("name", lockInfo.getName());
		intent.putExtra("descr", lockInfo.getDescr());
		intent.putExtra("Province", lockInfo.getProvince());
		intent.putExtra("City", lockInfo.getCity());
		intent.putExtra("Area", lockInfo.getArea());
		intent.putExtra("is_init", lockInfo.is_init());
		intent.putExtra("is_bind", lockInfo.is_bind());
		intent.putExtra("master_id", lockInfo.getMaster().getUid());
		intent.putExtra("master_name", lockInfo.getMaster().getName());
		intent.putExtra("master_tel", lockInfo.getMaster().getTel());
		// The intent is built now but started only after 1500 ms, like the login and add-lock
		// paths.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
				finish();
			}
		}, 1500);
    }
}
