/*
 * Stores small key-value settings in one SharedPreferences instance held in a static field. It
 * also saves and restores the last used lock as a group of "last_lock_" keys. initPreferences must
 * run before any getter or setter, because each of them dereferences that field. Calling it again
 * swaps the store for every caller.
 */
package com.velderen.falock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velderen.falock.bean.Master;
import com.velderen.falock.bean.SimpleLockInfo;

/**
 * @file SharedPreferencesUtil.java
 * @brief 轻量级存储类、记录小量信息，如账号
 */
public class SharedPreferencesUtil {

    /**
     * Shared by all the static methods; null until initPreferences runs.
     */
    private static SharedPreferences mSharedPreferences;

    private SharedPreferencesUtil() {
    }

    /**
     * @param context       创建SharedPreferences的上下文，最好传入ApplicationContext
     * @param name          SharedPreferences存储名
     * @param createPattern SharedPreferences创建模式（Context.MODE_PRIVATE，Context.MODE_WORLD_READABLE，Context.MODE_WORLD_WRITEABLE，Context.MODE_MULTI_PROCESS）
     * @brief 初始化
     */
    public static void initPreferences(Context context, String name, int createPattern) {
        mSharedPreferences = context.getSharedPreferences(name, createPattern);
    }

    /**
     * 存储字串
     */
    public static void setPrefString(String key, String value) {
        // commit writes synchronously and its boolean result is discarded; each setter opens its
        // own editor, so every call is a separate write.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * 存储整型
     */
    public static void setPrefInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * 存储bool
     */
    public static void setPrefBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static boolean getPrefBoolean(String key,
                                          boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public static String getPrefString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public static int getPrefInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    /**
     * 保存最后一次使用的锁信息到SharedPreferences。
     *
     * @param lockInfo
     */
    public static void saveLastLock(SimpleLockInfo lockInfo) {
        // lockInfo and its Master must be non-null. Each of the twelve keys is committed on its
        // own, so the fields are written one by one rather than as a single change.
        setPrefInt("last_lock_id", lockInfo.getLock_id());
        setPrefInt("last_lock_master_id", lockInfo.getMaster().getUid());
        setPrefString("last_lock_master_name", lockInfo.getMaster().getName());
        setPrefString("last_lock_master_tel", lockInfo.getMaster().getTel());
        setPrefString("last_lock_name", lockInfo.getName());
        setPrefString("last_lock_mac", lockInfo.getMac());
        setPrefString("last_lock_descr", lockInfo.getDescr());
        setPrefString("last_lock_province", lockInfo.getProvince());
        setPrefString("last_lock_city", lockInfo.getCity());
        setPrefString("last_lock_area", lockInfo.getArea());
        setPrefBoolean("last_lock_is_bind", lockInfo.is_bind());
        setPrefBoolean("last_lock_is_init", lockInfo.is_init());
    }

    /**
     * 之前保存的锁信息。
     *
     * @return
     */
    public static SimpleLockInfo getLastLock() {
        SimpleLockInfo lockInfo = null;
        // A stored id of 0 stands for "nothing saved", and the method then returns null. For
        // example, after saving lock 42 the object is rebuilt with id 42, but a lock whose id is 0
        // comes back as null.
        int lockId = getPrefInt("last_lock_id", 0);
        if (lockId != 0) {
            lockInfo = new SimpleLockInfo();
            lockInfo.setLock_id(lockId);
            Master master = new Master();
            master.setUid(getPrefInt("last_lock_master_id", 0));
            // Absent strings come back as "" and absent flags as false, never null.
            master.setName(getPrefString("last_lock_master_name", ""));
            master.setTel(getPrefString("last_lock_master_tel", ""));
            lockInfo.setMaster(master);
            lockInfo.setName(getPrefString("last_lock_name", ""));
            lockInfo.setDescr(getPrefString("last_lock_descr", ""));
            lockInfo.setMac(getPrefString("last_lock_mac", ""));
            lockInfo.setProvince(getPrefString("last_lock_province", ""));
            lockInfo.setCity(getPrefString("last_lock_city", ""));
            lockInfo.setArea(getPrefString("last_lock_area", ""));
            lockInfo.setIs_bind(getPrefBoolean("last_lock_is_bind", false));
            lockInfo.setIs_init(getPrefBoolean("last_lock_is_init", false));
        }
        return lockInfo;
    }
}
