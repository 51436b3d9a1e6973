/*
 * Client for the lock server's JSON API. Each request method fills a JSONObject, mostly adds
 * app_id and a signature computed over the sorted fields, and hands the text to post, which sends
 * it with OkHttp and delivers network results to ApiCallback on the main thread. init should run
 * before the first getInstance, since the single client reads cacheDir only when it is built, and
 * before any request, since post uses the stored context. appId and baseUrl are static and read at
 * each request; the token set through setToken is sent as a bearer header. Each request method
 * returns the OkHttp Call, or null when no network was found.
 */
package com.velderen.falock.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.velderen.encryption.Encryption;
import com.velderen.falock.R;
import com.velderen.falock.utils.BitmapUtil;
import com.velderen.falock.utils.LogUtil;
import com.velderen.falock.widget.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LockApi {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile LockApi instance;
    /**
     * Used only as the monitor while the singleton is being created.
     */
    private static final Object LOCK = new byte[1];
    /**
     * Set by init; hasNetwork and the toasts in post read it, so requests need init to have run
     * first.
     */
    private static Context appContext;

    private static String appId; //app id
    private static String baseUrl;
    /**
     * Read only in the constructor, so an init call after the first getInstance no longer changes
     * the HTTP cache.
     */
    private static String cacheDir;

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * When null or empty, requests go out without the Authorization header; updateMobile also puts
     * it in the body.
     */
    private String token;
    private OkHttpClient client;
    /**
     * Bound to the main looper so that every result coming from OkHttp's threads reaches
     * ApiCallback on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    private LockApi() {
        // Builds the one shared client: 15 seconds to connect, 20 seconds each to write and to
        // read.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)      //添加cookie支持
                .cookieJar(new CookieJar() {
                    // Cookies are kept in memory per exact URL: a response replaces the list
                    // stored for its URL, and a request only gets cookies saved for that same URL;
                    // nothing survives the process.
                    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        cookieStore.put(url, cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url);
                        // An empty list rather than null when nothing is stored for the URL.
                        return cookies != null ? cookies : new ArrayList<>();
                    }
                });
        // A disk cache of 10*1024*1024 = 10,485,760 bytes is attached only when cacheDir is an
        // absolute path to an existing writable directory; in every other case the client runs
        // without a cache.
        if(!TextUtils.isEmpty(cacheDir)) {
            File file = new File(cacheDir);
            if (file.isAbsolute() && file.canWrite()&&file.isDirectory()) {
                if(file.exists()) {
                    builder.cache(new Cache(file,10*1024*1024));
                } else {
                    boolean success = file.mkdirs();
                    if(success) {
                        builder.cache(new Cache(file,10*1024*1024));
                    }
                }

            }
        }
        client = builder.build();
    }

    /**
     * Keeps the application context rather than the one passed in, so the static field does not
     * hold an Activity. appId is used in every signature and baseUrl prefixes every path.
     */
    public static void init(Context context, String appId, String baseUrl, String cacheDir) {
        appContext = context.getApplicationContext();
        LockApi.appId = appId;
        LockApi.baseUrl = baseUrl;
        LockApi.cacheDir = cacheDir;
    }

    /**
     * Lazy singleton: the outer check skips locking once built, the inner one stops two racing
     * threads from each building a client. The first call builds the OkHttpClient from whatever
     * init stored.
     */
    public static LockApi getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new LockApi();
                }
            }
        }
        return instance;
    }

    /**
     * True only for an active network reported as CONNECTED; uses appContext, so init must have
     * run.
     */
    private boolean hasNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                NetworkInfo.State state = info.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Affects requests built afterwards; calls already queued keep the header they were built
     * with.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Sends params as a JSON POST to url; callback may be null. Without a network it shows a
     * toast, calls onFailure(null, null) right away on the calling thread and returns null.
     * Otherwise it queues the call and returns it at once, and OkHttp's background results are
     * forwarded to the main thread.
     */
    private Call post(final String url, String params, final ApiCallback callback) {
        Call call = null;
        if (!hasNetwork()) {
            ToastUtils.show(appContext, R.string.common_no_net3);
            if (callback != null) {
                callback.onFailure(null, null);
            }
        } else {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            RequestBody body = RequestBody.create(JSON_TYPE, params);
            builder.post(body);
            // BEARER prefix plus token, only when a token is set; requests made before setToken go
            // without it.
            if(!TextUtils.isEmpty(token)) {
                builder.addHeader("Authorization", "BEARER "+token);
            }
            Request request = builder.build();
            // enqueue runs the request off the calling thread, so post returns before any callback
            // fires.
            call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // Each transport failure, including a timeout or a cancelled call, shows the
                    // generic HTTP error toast and then reaches the callback on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("======url = " + url);
                            if (e != null) {
                                e.printStackTrace();
                            }
                            ToastUtils.show(appContext, R.string.common_http_error);
                            if (callback != null) {
                                callback.onFailure(call, e);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    // The body is read here on OkHttp's thread, because string() does blocking I/O
                    // and consumes the body; only the resulting text, code and message cross to
                    // the main thread.
                    final String resJson = response.body().string();
                    final int code = response.code();
                    final String message = response.message();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("response = " + response);
                            LogUtil.debug("code = " + code);
                            LogUtil.debug("message = " + message);
                            // 凡是不是200或204的返回都统一Toast提示错误信息
                            if (code != 200 && code != 204) {
                                ToastUtils.show(appContext, ErrorMessages.getMessage(code));
                            }
                            if (callback != null) {
                                // The status line's message goes into message.
                                // The text read from the reply goes into resJson.
                                callback.onResponse(code, message, resJson);
                            }
                        }
                    });
                }
            });
        }
        return call;
    }

    /**
     * Static twin of hasNetwork that takes its own context, so it also works before init.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                NetworkInfo.State state = info.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 签名
     *
     * @param jsonObj k-v参数
     * @return sign
     */
    private String sign(JSONObject jsonObj) {
        // Signs the fields in key order so the result does not depend on put order: keys are
        // sorted with String.compareTo, copied into an insertion-ordered map, rendered by
        // buildParams and passed with appId to Encryption.Sign. For getLockList with limit 10 and
        // offset 0 the signed text is {"app_id":…,"limit":10,"offset":0}. If reading the object
        // throws, the plain toString of the unsorted object is signed instead.
        String body = jsonObj.toString();
        try {
            Iterator<String> keysIt = jsonObj.keys();
            ArrayList<String> keys = new ArrayList<String>();
            LinkedHashMap<String, Object> sortMap = new LinkedHashMap<>();
            while (keysIt.hasNext()) {
                keys.add(keysIt.next());
            }
            // Plain lexicographic order by UTF-16 code unit, so app_id sorts before effective_at,
            // then expire, then lock_id.
            Collections.sort(keys, new Comparator() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    return compareKeys((String) obj1, (String) obj2);
                }

                public int compareKeys(String elem1, String elem2) {
                    return elem1.compareTo(elem2);
                }
            });
            LogUtil.info("keys = " + keys);
            for (String key : keys) {
                sortMap.put(key, jsonObj.get(key));
            }
            // If any value is not an integer type, boolean or string, buildParams returns an empty
            // string and that is what gets signed.
            body = buildParams(sortMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sign = Encryption.Sign(body, appId);
        LogUtil.info("sign = " + sign);
        return sign;
    }

    /**
     * Renders a flat map as compact JSON text in the map's order: integer types and booleans bare,
     * strings copied between quotes as they are. Example: {app_id=a, lock_id=7} becomes
     * {"app_id":"a","lock_id":7}.
     */
    private String buildParams(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            builder.append("\"").append(key).append("\"").append(":");
            if (value instanceof Integer || value instanceof Boolean || value instanceof Long || value instanceof Short || value instanceof Byte) {
                builder.append(value).append(",");
            } else if (value instanceof String) {
                builder.append("\"").append(value).append("\"").append(",");
            } else {
                new RuntimeException("value 必须为基本类型");
                LogUtil.debug("value 必须为基本类型");
                return "";
            }
        }
        // After the closing brace is added, the character two from the end is the trailing comma
        // and is cut: {"a":1,} becomes {"a":1}.
        builder.append("}")
                .replace(builder.length() - 2, builder.length() - 1, "");
        return builder.toString();
    }

    /**
     * 获取开锁密码
     *
     * @param lock_id
     * @param effectiveAt
     * @param expire
     * @return
     */
    public Call getSecretKey(int lock_id, int effectiveAt, int expire, ApiCallback callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("effective_at", effectiveAt);
            jsonObj.put("expire", expire);
            jsonObj.put("lock_id", lock_id);
            // The signature covers app_id, effective_at, expire and lock_id only; sign is put
            // afterwards so it never covers itself. Every signed request below repeats this order,
            // and any field put after the sign call is sent but left out of the signature.
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========获取开锁密码==========");
        return post(baseUrl + "/lock/pwd/get", params, callback);
    }

    /**
     * 获取开锁密码分发给其他用户
     *
     * @param lock_id
     * @param tel
     * @param effectiveAt
     * @param expire
     * @return
     */
    public Call sendPassword(int lock_id, String tel, int effectiveAt, int expire, ApiCallback callback) {
        // Same fields as getSecretKey plus tel. A null tel removes the key, so it is absent from
        // both the body and the signature.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("effective_at", effectiveAt);
            jsonObj.put("expire", expire);
            jsonObj.put("lock_id", lock_id);
            // A non-null tel is a String and is therefore quoted in the signed text, unlike the
            // three int fields.
            jsonObj.put("tel", tel);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========获取开锁密码分发给其他用户==========");
        return post(baseUrl + "/lock/pwd/share", params, callback);
    }

    /**
     * 初始化锁
     *
     * @param lockMac
     * @return
     */
    public Call initLock(String lockMac, ApiCallback callback) {
        // Only app_id and lock_mac are signed; a null lockMac drops the key from both body and
        // signature.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("lock_mac", lockMac);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========初始化锁==========");
        return post(baseUrl + "/lock/init", params, callback);
    }

    /**
     * 获取锁详情
     *
     * @param mac
     * @param callback
     */
    public Call getLockByMac(String mac, ApiCallback callback) {
        // Same two-field signed body as initLock, with the key mac instead of lock_mac.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("mac", mac);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========获取锁详情==========");
        return post(baseUrl + "/lock/by_mac/get", params, callback);
    }


    /**
     * 获取人脸识别匹配度
     *
     * @param name      真实姓名
     * @param id_num    身份证号
     * @param imagePath 照片地址
     * @param callback  回调接口
     * @return call
     */
    public Call faceIdentify(String name, String id_num, String imagePath, ApiCallback callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("id_num", id_num);
            jsonObj.put("name", name);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
            // img_code is put after the sign, so the Base64 photo travels in the body but is not
            // part of the signed text; moving this line above the sign call would change the
            // signature.
            jsonObj.put("img_code", BitmapUtil.encodeImageToBase64(imagePath));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========获取人脸识别匹配度==========");
        return post(baseUrl + "/face/identity", params, callback);
    }

    /**
     * 上报开锁结果
     *
     * @param lock_id
     * @param seq
     * @param state
     * @param callback
     */
    public Call reportOpenResult(int lock_id, int seq, int state, ApiCallback callback) {
        // Three int fields plus app_id, sorted for signing as app_id, lock_id, seq, state.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("lock_id", lock_id);
            jsonObj.put("seq", seq);
            jsonObj.put("state", state);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========上报开锁结果==========");
        return post(baseUrl + "/lock/open/result", params, callback);
    }

    /**
     * 获取锁的sequence
     *
     * @param lock_id
     * @return
     */
    public Call getSeq(int lock_id, ApiCallback callback) {
        // Only app_id and lock_id are sent and signed.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("lock_id", lock_id);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========获取锁sequence==========");
        return post(baseUrl + "/lock/time_sync/seq/get", params, callback);
    }

    /**
     * 上报时钟同步结果
     *
     * @param lock_id  锁id
     * @param seq      需要同步的seq
     * @param state    锁内时钟的状态
     * @param callback 回调接口
     * @return
     */
    public Call reportTimeSyncResult(int lock_id, int seq, int state, ApiCallback callback) {
        // Same fields and signing as reportOpenResult; only the path differs.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("lock_id", lock_id);
            jsonObj.put("seq", seq);
            jsonObj.put("state", state);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========上报时钟同步结果==========");
        return post(baseUrl + "/lock/time_sync/result", params, callback);
    }

    /**
     * 获取用户锁列表
     *
     * @param offset   off
     * @param limit    lim
     * @param callback 回调接口
     * @return call
     */
    public Call getLockList(int offset, int limit, ApiCallback callback) {
        // Keys are put out of order here, but sign sorts them, so the signed text runs app_id,
        // limit, offset regardless.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("limit", limit);
            jsonObj.put("app_id", appId);
            jsonObj.put("offset", offset);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========获取用户锁列表==========");
        return post(baseUrl + "/v2/user/lock/list", params, callback);
    }

    /**
     * 用户登录
     *
     * @param tel      手机号
     * @param pwd      密码
     * @param callback 回调接口
     * @return call
     */
    public Call login(String tel, String pwd, ApiCallback callback) {
        // Neither app_id nor sign is sent, only tel and pwd; a token already set is still attached
        // as a header.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("tel", tel);
            jsonObj.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========登录==========");
        return post(baseUrl + "/account/login", params, callback);
    }

    /**
     * 绑定锁
     *
     * @param lock_id  锁id
     * @param callback 回调接口
     * @return call
     */
    public Call bindLock(int lock_id, ApiCallback callback) {
        // Signed app_id and lock_id; removeLock sends the identical body to the unbind path.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("lock_id", lock_id);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========锁绑定==========");
        return post(baseUrl + "/lock/bind", params, callback);
    }

    /**
     * 解绑锁
     *
     * @param lock_id  锁id
     * @param callback 回调接口
     * @return call
     */
    public Call removeLock(int lock_id, ApiCallback callback) {
        // Same body and signature as bindLock; only the path differs.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("lock_id", lock_id);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========锁解绑==========");
        return post(baseUrl + "/lock/unbind", params, callback);
    }

    /**
     * 发送验证码
     *
     * @param tel      手机号
     * @param type     验证码类型
     * @param callback 回调接口
     * @return call
     */
    public Call sendCaptcha(String tel, int type, ApiCallback callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            // The type argument goes out under the key condition, which sorts between app_id and
            // tel when signing.
            jsonObj.put("condition", type);
            jsonObj.put("tel", tel);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========发送验证码==========");
        return post(baseUrl + "/account/captcha/get", params, callback);
    }

    /**
     * 账号注册
     *
     * @param tel      手机号
     * @param pwd      密码
     * @param callback 回调接口
     * @return call
     */
    public Call register(String tel, String pwd, ApiCallback callback) {
        // Unsigned like login, with the same two fields, sent to the register path.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("tel", tel);
            jsonObj.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========账号注册==========");
        return post(baseUrl + "/account/register", params, callback);
    }

    /**
     * 找回密码
     *
     * @param tel      手机号
     * @param new_pwd  新密码
     * @param callback 回调接口
     * @return call
     */
    public Call resetPassword(String tel, String new_pwd, ApiCallback callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Unlike login and register this request is signed, and new_pwd is among the signed
            // fields.
            jsonObj.put("app_id", appId);
            jsonObj.put("new_pwd", new_pwd);
            jsonObj.put("tel", tel);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========找回密码==========");
        return post(baseUrl + "/account/pwd/retrieve", params, callback);
    }

    /**
     * 添加成员
     *
     * @param lock_id  锁id
     * @param expire   过期时间
     * @param tel      tel
     * @param nickName 昵称
     * @param room     房间号
     * @param callback
     * @return
     */
    public Call addMember(int lock_id, int expire, String tel, String nickName, String room, ApiCallback callback) {
        // Six fields are signed; a null nickName or room removes that key from both body and
        // signature, while an empty string keeps it as "".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("expire", expire);
            jsonObj.put("lock_id", lock_id);
            jsonObj.put("nick_name", nickName);
            jsonObj.put("room", room);
            jsonObj.put("tel", tel);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========添加成员==========");
        return post(baseUrl + "/lock/member/add", params, callback);
    }

    /**
     * 删除锁成员
     *
     * @param lock_id  锁id
     * @param tel      用户手机号
     * @param callback 回调接口
     * @return call
     */
    public Call deleteMember(int lock_id, String tel, ApiCallback callback) {
        // app_id, lock_id and tel are signed and sent to the member delete path.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("lock_id", lock_id);
            jsonObj.put("tel", tel);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========删除锁成员==========");
        return post(baseUrl + "/lock/member/delete", params, callback);
    }

    /**
     * 获取锁成员列表
     *
     * @param lock_id  锁id
     * @param offset   off
     * @param limit    lim
     * @param callback 回调接口
     * @return call
     */
    public Call getLockMembers(int lock_id, int offset, int limit, ApiCallback callback) {
        // offset and limit page through the member list; all four fields are signed, sorted as
        // app_id, limit, lock_id, offset.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("limit", limit);
            jsonObj.put("lock_id", lock_id);
            jsonObj.put("offset", offset);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========获取锁成员列表==========");
        return post(baseUrl + "/lock/member/list", params, callback);
    }

    /**
     * 修改用户名
     *
     * @param user_name 用户姓名
     * @param callback  回调接口
     * @return call
     */
    public Call modifyUserName(String user_name, ApiCallback callback) {
        // No app_id, sign or user id is sent; only user_name, plus the Authorization header when a
        // token is set.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_name", user_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========修改用户名==========");
        return post(baseUrl + "/account/user_name/update", params, callback);
    }

    /**
     * 更新锁信息
     *
     * @param lock_id  锁id
     * @param name     锁别名
     * @param room     锁备注
     * @param callback 回调接口
     * @return call
     */
    public Call modifyLockInfo(int lock_id, String name, String room, ApiCallback callback) {
        // The room argument is sent as descr, which sorts right after app_id in the signed text,
        // followed by lock_id and name.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("descr", room); // 锁备注
            jsonObj.put("lock_id", lock_id); // 锁id
            jsonObj.put("name", name); // 锁别名
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========更新锁信息==========");
        return post(baseUrl + "/lock/update", params, callback);
    }

    /**
     * 更新成员房间
     *
     * @param lock_id  锁id
     * @param tel      用户手机号
     * @param room     房间
     * @param callback 回调接口
     * @return call
     */
    public Call modifyRoomName(int lock_id, String tel, String room, ApiCallback callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("lock_id", lock_id);
            // nick_name is sent as "" and is signed with the rest. modifyMemberRemark uses the
            // same path and sends room as "" instead.
            jsonObj.put("nick_name", "");
            jsonObj.put("room", room);
            jsonObj.put("tel", tel);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========修改成员房间名称==========");
        return post(baseUrl + "/lock/member/update", params, callback);
    }

    /**
     * 更新成员昵称
     *
     * @param lock_id  锁id
     * @param tel      用户手机号
     * @param nickName 昵称
     * @param callback 回调接口
     * @return call
     */
    public Call modifyMemberRemark(int lock_id, String tel, String nickName, ApiCallback callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("lock_id", lock_id);
            jsonObj.put("nick_name", nickName);
            jsonObj.put("room", "");
            jsonObj.put("tel", tel);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========修改成员昵称==========");
        return post(baseUrl + "/lock/member/update", params, callback);
    }

    /**
     * 修改电话号码
     *
     * @param tel      手机号
     * @param callback 回调接口
     * @return call
     */
    public Call updateMobile(String tel,ApiCallback callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("tel", tel);
            // The token goes in the body as well as the header; with no token set, put(null) drops
            // the key, so only tel is sent.
            jsonObj.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========修改电话号码==========");
        return post(baseUrl + "/account/tel/update", params, callback);
    }

    /**
     * 获取开锁记录
     *
     * @param lock_id   锁id
     * @param offset    off
     * @param limit     lim
     * @param time_from 开始时间
     * @param time_to   结束时间
     * @return call
     */
    public Call getOpenLogs(int lock_id, int offset, int limit, int time_from, int time_to, ApiCallback callback) {
        // All six fields are signed, in the order app_id, limit, lock_id, offset, time_from,
        // time_to; time_from and time_to bound the logs asked for.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("limit", limit);
            jsonObj.put("lock_id", lock_id);
            jsonObj.put("offset", offset);
            jsonObj.put("time_from", time_from);
            jsonObj.put("time_to", time_to);
            String sign = sign(jsonObj);
            jsonObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========获取开锁记录==========");
        return post(baseUrl + "/lock/open/log/get", params, callback);
    }

    /**
     * 用户反馈
     *
     * @param contacts 联系方式
     * @param content  反馈内容
     * @return call
     */
    public Call feedback(String contacts, String content,ApiCallback callback) {
        // app_id is sent but no sign is computed, unlike the other requests that carry app_id.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", appId);
            jsonObj.put("contact_info", contacts);
            jsonObj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString();
        LogUtil.debug("==========用户反馈==========");
        return post(baseUrl + "/user/feedback", params, callback);
    }
}
