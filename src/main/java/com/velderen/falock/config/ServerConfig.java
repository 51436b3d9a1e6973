/*
 * Reads build settings from string resources. config_server is parsed into an index that picks the
 * server address and the app id, and three boolean switches are parsed separately. Nothing is
 * cached, so every call reads the resource again.
 */
package com.velderen.falock.config;

import android.content.Context;

import com.velderen.falock.R;

public class ServerConfig {
	//参数 0 为测试服务器；3 及其他为正式服务器

	/**
	 * 服务器地址，按服务器标志从string中取
	 */
	public static String getNetAddress(Context context) {
		int serverIndex = getServerIndex(context);
		String address = null;
		// Index 2 selects config_net_address_gh. An unparsable value arrives as -1 and, like 3 or
		// any other number, falls to config_net_address.
		switch (serverIndex) {
		case 0:
			address = context.getString(R.string.config_net_address_test);
			break;
		case 1:
			address = context.getString(R.string.config_net_address_xbed);
			break;
		case 2:
			address = context.getString(R.string.config_net_address_gh);
			break;
		case 3:
			address = context.getString(R.string.config_net_address);
			break;
		default:
			address = context.getString(R.string.config_net_address);
			break;
		}
		return address;
	}
	
	/**
	 * 应用ID，按服务器标志从string中取
	 */
	public static String getAppId(Context context) {
		int serverIndex = getServerIndex(context);
		String appId = null;
		// Indexes 0, 3 and the default all use config_app_id_kx, so only 1 and 2 give a different
		// app id; for example, index 0 pairs the test address with that same id.
		switch (serverIndex) {
		case 0:
			appId = context.getString(R.string.config_app_id_kx);
			break;
		case 1:
			appId = context.getString(R.string.config_app_id_xbed);
			break;
		case 2:
			appId = context.getString(R.string.config_app_id_gh);
			break;
		case 3:
			appId = context.getString(R.string.config_app_id_kx);
			break;
		default:
			appId = context.getString(R.string.config_app_id_kx);
			break;
		}
		return appId;
	}
	
	/**
	 * 服务器地址的标志，解析失败时为 -1
	 */
	private static int getServerIndex(Context context) {
		String serverStr = context.getString(R.string.config_server);
		// -1 matches no case in either switch, so a failed parse yields the default address and
		// app id.
		int index =  -1;
		try {
			index = Integer.parseInt(serverStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return index;
	}
	
	/**
	 * 是否为测试服务器
	 */
	public static boolean isTestMode(Context context) {
		boolean isTest =  false;
		try {
			String testStr = context.getString(R.string.config_is_test);
			// Boolean.parseBoolean returns true only for "true" in any letter case; any other
			// text, including "1" or "yes", gives false.
			isTest = Boolean.parseBoolean(testStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTest;
	}
	/**
	 * 是否开启Log
	 */
	public static boolean isMyLogEnabled(Context context) {
		boolean isOpen =  false;
		try {
			String switchStr = context.getString(R.string.config_mylog_switch);
			isOpen = Boolean.parseBoolean(switchStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	/**
	 * 是否开启人脸识别
	 */
	public static boolean isFaceOpen(Context context) {
		boolean isOpen =  false;
		try {
			String faceStr = context.getString(R.string.config_face_open);
			isOpen = Boolean.parseBoolean(faceStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}
}
