/*
 * Keeps an app-wide static copy of string settings stored in the private "AutofitSettings"
 * preferences file. init opens the file once and takes one editor. initData then fills every
 * static Shared_* field from its Constants key, using "" for a missing key. putString commits a
 * value and, when the key is one of those Constants keys, also updates the matching field, so the
 * getters stay in step with storage. The setters alone change only memory. init must run before
 * any put or get, since the editor and preferences stay null until then.
 */
package com.sz.velderen;

import android.content.Context;
import android.content.SharedPreferences;

public class AndroidSharedPreferences {
	/**
	 * Name of the private preferences file; another name would open a separate file, and none of
	 * the stored values would be found there.
	 */
	public static final String PREF_NAME = "AutofitSettings";
	/**
	 * Both are set only by init; the single editor is reused by every put method, and each put
	 * commits at once.
	 */
	private static SharedPreferences sharePreference;
	private static SharedPreferences.Editor editor;
	/**
	 * Guards init so the file and editor are opened only once per process, since everything here
	 * is static.
	 */
	private static boolean isInit = false;

	/**
	 * In-memory copies of the stored strings: null until initData runs, then the stored value or
	 * "" for a missing key, and kept current by putString.
	 */
	public static String Shared_lock_stutas;
	public static String Shared_lock_v;
	public static String Shared_lock_ack;
	public static String Shared_mac;
	public static String Shared_private;
	public static String Shared_key1;
	public static String Shared_key2;
	public static String Shared_temp;
	public static String Shared_is_init;
	public static String Shared_is_bind;
	public static String Shared_active;
	public static String Shared_seq;
	public static String Shared_lock_id;
	public static String Shared_address;
	public static String Shared_test_pwd;

	public static String getShared_lock_stutas() {
		return Shared_lock_stutas;
	}

	/**
	 * The setters change only memory; the next initData call or a restart reloads the stored
	 * value.
	 */
	public static void setShared_lock_stutas(String shared_lock_stutas) {
		Shared_lock_stutas = shared_lock_stutas;
	}

	public static String getShared_lock_v() {
		return Shared_lock_v;
	}

	public static void setShared_lock_v(String shared_lock_v) {
		Shared_lock_v = shared_lock_v;
	}

	public static String getShared_lock_ack() {
		return Shared_lock_ack;
	}

	public static void setShared_lock_ack(String shared_lock_ack) {
		Shared_lock_ack = shared_lock_ack;
	}

	public static String getShared_mac() {
		return Shared_mac;
	}

	public static void setShared_mac(String shared_mac) {
		Shared_mac = shared_mac;
	}

	public static String getShared_private() {
		return Shared_private;
	}

	public static void setShared_private(String shared_private) {
		Shared_private = shared_private;
	}

	public static String getShared_key1() {
		return Shared_key1;
	}

	public static void setShared_key1(String shared_key1) {
		Shared_key1 = shared_key1;
	}

	public static String getShared_key2() {
		return Shared_key2;
	}

	public static void setShared_key2(String shared_key2) {
		Shared_key2 = shared_key2;
	}

	public static String getShared_temp() {
		return Shared_temp;
	}

	public static void setShared_temp(String shared_temp) {
		Shared_temp = shared_temp;
	}

	public static String getShared_is_init() {
		return Shared_is_init;
	}

	public static void setShared_is_init(String shared_is_init) {
		Shared_is_init = shared_is_init;
	}

	public static String getShared_is_bind() {
		return Shared_is_bind;
	}

	public static void setShared_is_bind(String shared_is_bind) {
		Shared_is_bind = shared_is_bind;
	}

	public static String getShared_active() {
		return Shared_active;
	}

	public static void setShared_active(String shared_active) {
		Shared_active = shared_active;
	}

	public static String getShared_seq() {
		return Shared_seq;
	}

	public static void setShared_seq(String shared_seq) {
		Shared_seq = shared_seq;
	}

	public static String getShared_lock_id() {
		return Shared_lock_id;
	}

	public static void setShared_lock_id(String shared_lock_id) {
		Shared_lock_id = shared_lock_id;
	}

	public static String getShared_address() {
		return Shared_address;
	}

	public static void setShared_address(String shared_address) {
		Shared_address = shared_address;
	}

	public static String getShared_test_pwd() {
		return Shared_test_pwd;
	}

	public static void setShared_test_pwd(String shared_test_pwd) {
		Shared_test_pwd = shared_test_pwd;
	}

	/**
	 * Same rules as the fields above; the same two methods fill and update them.
	 */
	public static String Shared_name;
	public static String Shared_idnum;
	public static String Shared_phone;
	public static String Shared_pwd;
	public static String Shared_uid;
	public static String Shared_token;
	public static String Shared_sign;
	public static String Shared_app_id;
	public static String Shared_secret;

	public static String getShared_uid() {
		return Shared_uid;
	}

	public static void setShared_uid(String shared_uid) {
		Shared_uid = shared_uid;
	}

	public static String getShared_token() {
		return Shared_token;
	}

	public static void setShared_token(String shared_token) {
		Shared_token = shared_token;
	}

	/**
	 * Returns null until init has run.
	 */
	public static SharedPreferences getSharePreference() {
		return sharePreference;
	}

	/**
	 * Replaces only the object the get methods read; the editor that the put methods write through
	 * stays the one init created.
	 */
	public static void setSharePreference(SharedPreferences sharePreference) {
		AndroidSharedPreferences.sharePreference = sharePreference;
	}

	public static String getShared_name() {
		return Shared_name;
	}

	public static void setShared_name(String shared_name) {
		Shared_name = shared_name;
	}

	public static String getShared_idnum() {
		return Shared_idnum;
	}

	public static void setShared_idnum(String shared_idnum) {
		Shared_idnum = shared_idnum;
	}

	public static String getShared_phone() {
		return Shared_phone;
	}

	public static void setShared_phone(String shared_phone) {
		Shared_phone = shared_phone;
	}

	public static String getShared_pwd() {
		return Shared_pwd;
	}

	public static void setShared_pwd(String shared_pwd) {
		Shared_pwd = shared_pwd;
	}

	public static String getShared_sign() {
		return Shared_sign;
	}

	public static void setShared_sign(String shared_sign) {
		Shared_sign = shared_sign;
	}

	public static String getShared_app_id() {
		return Shared_app_id;
	}

	public static void setShared_app_id(String shared_app_id) {
		Shared_app_id = shared_app_id;
	}

	public static String getShared_secret() {
		return Shared_secret;
	}

	public static void setShared_secret(String shared_secret) {
		Shared_secret = shared_secret;
	}

	/**
	 * Only the first call has an effect; later calls return at once, whatever Context they pass.
	 */
	public static void init(Context cx) {
		if (!isInit) {
			// MODE_PRIVATE makes the file readable and writable only by this app.
			sharePreference = cx.getSharedPreferences(PREF_NAME,
					Context.MODE_PRIVATE);
			// One editor serves all put calls; each put commits its own change, so no batch of
			// edits spans calls.
			editor = sharePreference.edit();

			// The preferences are assigned and the flag is set before initData, because initData
			// reads through getString, which needs sharePreference.
			isInit = true;
			initData();
		}
	}

	/**
	 * Calling it again re-reads every field from the file and overwrites values changed only
	 * through the setters; before init it fails with a NullPointerException.
	 */
	public static void initData() {
		setShared_name(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_NAME, ""));
		setShared_idnum(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_IDNUM, ""));
		setShared_phone(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_PHONE, ""));
		setShared_pwd(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_PWD, ""));
		setShared_uid(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_UID, ""));
		setShared_token(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_TOKEN, ""));
		setShared_sign(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_SIGN, ""));
		setShared_app_id(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_APP_ID, ""));
		setShared_lock_id(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_LOCK_ID, ""));
		setShared_lock_stutas(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_LOCK_STUTAS, ""));
		setShared_lock_v(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_LOCK_V, ""));
		setShared_lock_ack(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_LOCK_ACK, ""));

		setShared_private(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_PRIVATE, ""));
		setShared_secret(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_SECRET, ""));
		setShared_active(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_ACTIVE, ""));
		setShared_temp(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_TEMP, ""));
		setShared_seq(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_SEQ, ""));
		setShared_mac(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_MAC, ""));

		setShared_is_init(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_IS_INIT, ""));
		setShared_is_bind(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_IS_BIND, ""));
		setShared_address(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_ADDRESS, ""));
		setShared_test_pwd(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_TEST_PWD, ""));

		setShared_key1(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_KEY1, ""));
		setShared_key2(AndroidSharedPreferences.getString(
				Constants.DATA_SAVA_USERINFO_KEY2, ""));

	}

	/**
	 * Only stores the value, since no static field mirrors booleans; commit writes to disk before
	 * returning, so the caller waits for the write.
	 */
	public static void putBoolean(String name, boolean value) {
		editor.putBoolean(name, value);
		editor.commit();
	}

	public static void putString(String name, String value) {
		// Only the key is logged; values may hold passwords, tokens or keys
		System.out.println(name + ":---put_str----sharedPreferences----->");
		editor.putString(name, value);
		editor.commit();
		// Keys outside this list are still stored but update no field. Example:
		// putString("user_token", "abc") commits the pair, then sets Shared_token to "abc", so
		// getShared_token() returns "abc" without reading the file; putString("other", "x") only
		// commits.
		switch (name) {
		case Constants.DATA_SAVA_USERINFO_NAME:
			setShared_name(value);
			break;
		case Constants.DATA_SAVA_USERINFO_IDNUM:
			setShared_idnum(value);
			break;
		case Constants.DATA_SAVA_USERINFO_PHONE:
			setShared_phone(value);
			break;
		case Constants.DATA_SAVA_USERINFO_PWD:
			setShared_pwd(value);
			break;
		case Constants.DATA_SAVA_USERINFO_UID:
			setShared_uid(value);
			break;
		case Constants.DATA_SAVA_USERINFO_TOKEN:
			setShared_token(value);
			break;
		case Constants.DATA_SAVA_USERINFO_SIGN:
			setShared_sign(value);
			break;
		case Constants.DATA_SAVA_USERINFO_APP_ID:
			setShared_app_id(value);
			break;
		case Constants.DATA_SAVA_USERINFO_LOCK_ID:
			setShared_lock_id(value);
			break;
		case Constants.DATA_SAVA_USERINFO_LOCK_STUTAS:
			setShared_lock_stutas(value);
			break;
		case Constants.DATA_SAVA_USERINFO_LOCK_V:
			setShared_lock_v(value);
			break;
		case Constants.DATA_SAVA_USERINFO_LOCK_ACK:
			setShared_lock_ack(value);
			break;
		case Constants.DATA_SAVA_USERINFO_PRIVATE:
			setShared_private(value);
			break;
		case Constants.DATA_SAVA_USERINFO_SECRET:
			setShared_secret(value);
			break;
		case Constants.DATA_SAVA_USERINFO_TEMP:
			setShared_temp(value);
			break;
		case Constants.DATA_SAVA_USERINFO_SEQ:
			setShared_seq(value);
			break;
		case Constants.DATA_SAVA_USERINFO_MAC:
			setShared_mac(value);
			break;
		case Constants.DATA_SAVA_USERINFO_KEY1:
			setShared_key1(value);
			break;
		case Constants.DATA_SAVA_USERINFO_KEY2:
			setShared_key2(value);
			break;
		case Constants.DATA_SAVA_USERINFO_IS_INIT:
			setShared_is_init(value);
			break;
		case Constants.DATA_SAVA_USERINFO_IS_BIND:
			setShared_is_bind(value);
			break;
		case Constants.DATA_SAVA_USERINFO_ACTIVE:
			setShared_active(value);
			break;
		case Constants.DATA_SAVA_USERINFO_ADDRESS:
			setShared_address(value);
			break;
		case Constants.DATA_SAVA_USERINFO_TEST_PWD:
			setShared_test_pwd(value);
			break;
		}
	}

	/**
	 * Like putBoolean, this stores without updating any static field; read the value back with
	 * getLong.
	 */
	public static void putLong(String name, long value) {
		editor.putLong(name, value);
		editor.commit();
	}

	/**
	 * Stores an int only; read it back with getInt.
	 */
	public static void putInt(String name, int value) {
		editor.putInt(name, value);
		editor.commit();
	}

	/**
	 * The get methods read the file object directly, not the static fields, so they also see
	 * values written by putBoolean, putInt and putLong. A missing key yields defaultVal, and a key
	 * stored under another type throws ClassCastException.
	 */
	public static boolean getBoolean(String name, boolean defaultVal) {
		return sharePreference.getBoolean(name, defaultVal);
	}

	/**
	 * initData relies on this returning the "" default for keys never written.
	 */
	public static String getString(String name, String defaultVal) {
		return sharePreference.getString(name, defaultVal);
	}

	public static int getInt(String name, int defaultVal) {
		return sharePreference.getInt(name, defaultVal);
	}

	public static long getLong(String name, long defaultVal) {
		return sharePreference.getLong(name, defaultVal);
	}
}
