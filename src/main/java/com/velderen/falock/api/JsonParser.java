/*
 * Turns server reply text into bean objects, such as the resJson that LockApi passes to
 * ApiCallback.onResponse. Each method runs GsonUtil's object or array wrapper parse for one bean
 * type and unwraps its getData value. Every method catches any exception, prints the stack trace
 * and returns null, or -1 for the captcha, so callers must check the result instead of expecting a
 * throw. parseLoginInfo also writes the logged-in user's id, name, phone and token into
 * PreferenceUtil. No state is kept between calls.
 */
package com.velderen.falock.api;

import com.velderen.falock.bean.Captcha;
import com.velderen.falock.bean.FaceIdentify;
import com.velderen.falock.bean.InitLockInfo;
import com.velderen.falock.bean.LoginInfo;
import com.velderen.falock.bean.MemberObj;
import com.velderen.falock.bean.OpenLogsObj;
import com.velderen.falock.bean.SecretKey;
import com.velderen.falock.bean.Seq;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.bean.User;
import com.velderen.falock.utils.GsonUtils.GsonUtil;
import com.velderen.falock.utils.PreferenceUtil;

import java.util.ArrayList;

public class JsonParser {

    /**
     * A reply that Gson cannot read is logged and turned into a null result instead of an
     * exception, so the caller sees null both for bad input and for a failed parse.
     */
    public static InitLockInfo parseInitLockInfo(String resJson) {
        InitLockInfo lockInfo = null;
        try {
            lockInfo = GsonUtil.fromJsonObject(resJson, InitLockInfo.class).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lockInfo;
    }

    public static SimpleLockInfo parseLockInfo(String resJson) {
        SimpleLockInfo lockInfo = null;
        try {
            lockInfo = GsonUtil.fromJsonObject(resJson, SimpleLockInfo.class).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lockInfo;
    }

    /**
     * Uses the array wrapper, so the reply's data is read as a list of SimpleLockInfo rather than
     * one object; the result is null, not an empty list, on failure.
     */
    public static ArrayList<SimpleLockInfo> parseLockList(String resJson) {
        ArrayList<SimpleLockInfo> lockInfos = null;
        try {
            lockInfos = GsonUtil.fromJsonArray(resJson, SimpleLockInfo.class).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lockInfos;
    }

    public static MemberObj parseMemberObj(String resJson) {
        MemberObj memberObj = null;
        try {
            memberObj = GsonUtil.fromJsonObject(resJson, MemberObj.class).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberObj;
    }

    public static LoginInfo parseLoginInfo(String resJson) {
        LoginInfo loginObj = null;
        try {
            loginObj = GsonUtil.fromJsonObject(resJson, LoginInfo.class).getData();
            // Any missing piece, such as a null user, throws here before anything is saved, and
            // the catch then returns null.
            String token = loginObj.getToken();
            User user = loginObj.getUser();
            int uid = user.getUid();
            String tel = user.getTel();
            String userName = user.getUser_name();
            //保存用户信息
            PreferenceUtil.putInt("user_id", uid);
            PreferenceUtil.putString("user_name", userName);
            PreferenceUtil.putString("user_mobile", tel);
            PreferenceUtil.putString("login_token", token);
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so that a login whose saving failed is reported to the caller as a failure,
            // even though the parse itself succeeded.
            loginObj = null;
        }
        return loginObj;
    }

    public static OpenLogsObj parseOpenLogs(String resJson) {
        OpenLogsObj openLogsObj = null;
        try {
            openLogsObj = GsonUtil.fromJsonObject(resJson, OpenLogsObj.class).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return openLogsObj;
    }

    public static Seq parseSeq(String resJson) {
        Seq seqObj = null;
        try {
            seqObj = GsonUtil.fromJsonObject(resJson, Seq.class).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seqObj;
    }

    public static int parseCaptcha(String resJson) {
        // -1 marks failure. If getData yields null, the chained getCaptcha call throws a
        // NullPointerException, which lands in the catch and leaves -1.
        int captcha = -1;
        try {
            captcha = GsonUtil.fromJsonObject(resJson, Captcha.class).getData().getCaptcha();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return captcha;
    }

    public static SecretKey parseSecretKey(String resJson) {
        SecretKey secretKeyObj = null;
        try {
            secretKeyObj = GsonUtil.fromJsonObject(resJson, SecretKey.class).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return secretKeyObj;
    }

    /**
     * Same pattern as the other object parsers: the unwrapped data on success, null on any
     * exception.
     */
    public static FaceIdentify parseFaceIdentify(String resJson) {
        FaceIdentify faceObj = null;
        try {
            faceObj = GsonUtil.fromJsonObject(resJson, FaceIdentify.class).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return faceObj;
    }

}
