/*
 * Singleton that turns lock API calls into Handler messages. Each request method gives LockApi a
 * callback that posts either a success message with the parsed object or an empty failure message.
 * The caller's Handler therefore decides which thread handles the result.
 */
package com.velderen.falock.manager;

import android.os.Handler;

import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.SecretKey;
import com.velderen.falock.utils.DateUtil;

import java.io.IOException;

import okhttp3.Call;

/**
 * 门锁网络请求，结果以Handler消息返回：5 初始化信息(InitLockInfo)，6 初始化失败，
 * 13 开锁密钥(SecretKey)，14 获取密钥失败
 */
public class LockManager {

    private static LockManager instance;

    /**
     * synchronized makes the lazy creation produce one instance even when several threads call it
     * first.
     */
    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * 获取初始化锁的信息
     */
    public void initLock(final Handler handler, String mac) {
        LockApi.getInstance().initLock(mac, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and non-200 codes both end in message 6, so the handler cannot
                // tell them apart.
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onResponse(int code, String msg, String respBody) {
                if (code == 200) {
                    // The parsed info rides in msg.obj and is sent as returned, with no null
                    // check.
                    handler.obtainMessage(5, JsonParser.parseInitLockInfo(respBody)).sendToTarget();
                } else {
                    handler.sendEmptyMessage(6);
                }
            }
        });
    }

    /**
     * 获取开锁密钥，从现在起5分钟有效
     */
    public void openLock(final Handler handler, int lockId) {
        // The key is valid from the current time in seconds for 5 * 60 = 300 seconds.
        LockApi.getInstance().getSecretKey(lockId, DateUtil.currentTimeSeconds(), 5 * 60, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(14);
            }

            @Override
            public void onResponse(int code, String msg, String respBody) {
                // A null parse result is treated like a failed request, so message 13 always
                // carries a non-null SecretKey.
                SecretKey secretKey = code == 200 ? JsonParser.parseSecretKey(respBody) : null;
                if (secretKey != null) {
                    handler.obtainMessage(13, secretKey).sendToTarget();
                } else {
                    handler.sendEmptyMessage(14);
                }
            }
        });
    }

    /**
     * 上报开锁结果，state 1 成功，2 失败；不回传消息
     */
    public void reportOpenResult(Handler handler, int lockId, int seq, int state) {
        // The null callback means nothing comes back, and the handler argument goes unused.
        LockApi.getInstance().reportOpenResult(lockId, seq, state, null);
    }
}
