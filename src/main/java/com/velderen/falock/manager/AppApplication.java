/*
 * Sets up process-wide services at startup: logging switches taken from the server config, the
 * lock API with the app id, server address and cache directory, and then the preferences store
 * that PreferenceUtil uses.
 */
package com.velderen.falock.manager;

import android.app.Application;

import com.velderen.blelibrary.protocol.Logger;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.config.ServerConfig;
import com.velderen.falock.utils.LogUtil;
import com.velderen.falock.utils.PreferenceUtil;

import java.io.File;

/**
 * application 初始化
 */
public class AppApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initDebugFlags();
		initSdk();

		PreferenceUtil.init(this, "velderen_falock", MODE_PRIVATE);  // init SharePreference
	}

	private void initDebugFlags() {
		boolean debugEnabled = ServerConfig.isMyLogEnabled(this);
		LogUtil.setEnabled(debugEnabled);
		// One flag drives both the app's own logger and the BLE library's logger.
		Logger.setEnabled(debugEnabled);

	}

	private void initSdk() {
		File cacheRoot = getExternalCacheDir();
		// getExternalCacheDir can return null when external storage is unavailable; null is then
		// passed on as the cache directory.
		String cacheDir = cacheRoot == null ? null : cacheRoot.getAbsolutePath();
		LockApi.init(this, ServerConfig.getAppId(this), ServerConfig.getNetAddress(this), cacheDir);
	}

}
