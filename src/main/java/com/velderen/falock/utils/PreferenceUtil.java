/*
 * Wraps one SharedPreferences file in static methods and saves and restores the last used lock
 * field by field under "last_lock_" keys. init must run before any other call, because every
 * method uses the preferences field it sets; the application calls it at startup. Writes use
 * commit, so each put blocks until its value is stored, and saveLastLock makes twelve separate
 * commits.
 */
package com.velderen.falock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velderen.falock.bean.Master;
import com.velderen.falock.bean.SimpleLockInfo;

public class PreferenceUtil {

    private static SharedPreferences preferences;

    public static void init(Context context, String preference, int mode) {
        // Using the application context keeps the static field from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(preference, mode);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
       return preferences.getBoolean(key, defaultValue);
    }

    public static String getString(String key,String defaultValue){
        return preferences.getString(key, defaultValue);
    }

    public static int getInt(String key,int defaultValue){
        return preferences.getInt(key, defaultValue);
    }


    public static void saveLastLock(SimpleLockInfo lockInfo) {
        putInt("last_lock_id", lockInfo.getLock_id());
        // The lock must have a master, whose uid, name and tel are stored as separate flat keys.
        putInt("last_lock_master_id", lockInfo.getMaster().getUid());
        putString("last_lock_master_name", lockInfo.getMaster().getName());
        putString("last_lock_master_tel", lockInfo.getMaster().getTel());
        putString("last_lock_name", lockInfo.getName());
        putString("last_lock_mac", lockInfo.getMac());
        putString("last_lock_descr",lockInfo.getDescr());
        putString("last_lock_province",lockInfo.getProvince());
        putString("last_lock_city",lockInfo.getCity());
        putString("last_lock_area",lockInfo.getArea());
        putBoolean("last_lock_is_bind",lockInfo.is_bind());
        putBoolean("last_lock_is_init",lockInfo.is_init());
    }

    public static SimpleLockInfo getLastLock(){
        int lockId = getInt("last_lock_id", 0);
        // A stored id of 0 counts as no saved lock, so a lock whose id is 0 cannot be restored.
        if (lockId==0) return null; // no lock saved
        SimpleLockInfo lockInfo = new SimpleLockInfo();
        lockInfo.setLock_id(lockId);

        // Missing values come back as 0, "" or false, so a partly saved lock still yields a
        // complete object.
        Master master = new Master();
        master.setUid(getInt("last_lock_master_id", 0));
        master.setName(getString("last_lock_master_name", ""));
        master.setTel(getString("last_lock_master_tel", ""));
        lockInfo.setMaster(master);

        lockInfo.setName(getString("last_lock_name", ""));
        lockInfo.setDescr(getString("last_lock_descr", ""));
        lockInfo.setMac(getString("last_lock_mac", ""));
        lockInfo.setProvince(getString("last_lock_province", ""));
        lockInfo.setCity(getString("last_lock_city", ""));
        lockInfo.setArea(getString("last_lock_area", ""));
        lockInfo.setIs_bind(getBoolean("last_lock_is_bind", false));
        lockInfo.setIs_init(getBoolean("last_lock_is_init", false));
        return lockInfo;
    }
}
