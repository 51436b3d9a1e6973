/*
 * Signs a user in with a mobile number and password, then opens either the main lock screen or the
 * add-lock screen. initViews fills the mobile field from the saved "user_mobile" preference and
 * routes the login, forgot-password and register taps to onClick. login checks the inputs locally
 * and shows the first failure in errorTips; only when every check passes does it show
 * loadingDialog and call the login API. A successful login stores the token on LockApi before
 * loadLocks fetches the lock list, and loadLocks then opens MainActivity with the last lock or
 * AddLockActivity, finishing this screen either way.
 */
package com.velderen.falock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;

import com.velderen.blelibrary.protocol.Logger;
import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.LoginInfo;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.PhoneUtils;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.LoadingDialog;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Desc:    登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate so the anonymous callbacks can use it, since inside them
     * this refers to the callback.
     */
    private Context context;
    private EditText mobileInput, passwordInput;
    private TextView errorTips;
    /**
     * A new dialog is created for each login attempt and stays open across the login and lock-list
     * requests until one of their callbacks closes it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation flags were added in SDK 19, so older devices keep
        // their default bars.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_login);
        context = this;
        initViews();
        // Registered with the shared activity manager here and removed in onDestroy, so these two
        // calls must stay paired.
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().popActivity(this);
    }

    private void initViews() {
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        Button loginButton = (Button) findViewById(R.id.btn_login);
        TextView forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        TextView registView = (TextView) findViewById(R.id.tv_regist);
        errorTips = (TextView) findViewById(R.id.tv_error_tips);
        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        registView.setOnClickListener(this);
        String mobile = PreferenceUtil.getString("user_mobile", "");
        mobileInput.setText(mobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The mobile number is trimmed but the password is passed as typed, so leading or
                // trailing spaces count as part of the password.
                login(mobileInput.getText().toString().trim(),
                        passwordInput.getText().toString());
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(context, ForgetPwdActivity.class));
                break;
            case R.id.tv_regist:
                startActivity(new Intent(context, RegistActivity.class));
                break;
        }
    }

    /**
     * 登录
     *
     * @param mobile   手机号
     * @param password 密码
     */
    private void login(String mobile, String password) {
        // Hidden first so an error from an earlier attempt disappears; only the first failing
        // check is shown, e.g. an empty mobile reports the mobile hint even when the password is
        // also empty.
        errorTips.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mobile)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.login_mobile_hint));
        } else if (!PhoneUtils.isMobileNumber(mobile)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.login_mobile_wrong));
        } else if (TextUtils.isEmpty(password)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.login_pwd_hint));
        } else if (!LockApi.isNetworkAvailable(context)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.common_no_net));
        } else {
            loadingDialog = new LoadingDialog(this, getString(R.string.common_waitting));
            loadingDialog.show();
            LockApi.getInstance().login(mobile, password, new ApiCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadingDialog.dismiss();
                    Logger.error(e.toString());
                }

                @Override
                public void onResponse(int code, String msg, String response) {
                    // A non-200 code closes the dialog with no message, while a 200 whose body
                    // fails to parse also shows the generic HTTP error toast.
                    if (code == HttpURLConnection.HTTP_OK) {
                        LoginInfo result = JsonParser.parseLoginInfo(response);
                        if (result != null) {
                            String token = result.getToken();
                            // The token is stored on the shared LockApi instance before loadLocks
                            // sends its request through that instance, and the dialog is left open
                            // for that second call.
                            LockApi.getInstance().setToken(token);
                            loadLocks();
                        } else {
                            loadingDialog.cancel();
                            ToastUtils.show(context, R.string.common_http_error);
                        }
                    } else {
                        loadingDialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * 加载用户锁列表
     */
    private void loadLocks() {
        LockApi.getInstance().getLockList(0, 1000, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.dismiss();
                Logger.error(e.toString());
            }

            @Override
            public void onResponse(int code, String msg, String response) {
                // Dismissed on every response before routing, because both branches below leave
                // this screen.
                loadingDialog.dismiss();
                if (code == HttpURLConnection.HTTP_OK) {
                    ArrayList<SimpleLockInfo> lockList = JsonParser.parseLockList(response);
                    if (lockList != null && lockList.size() > 0) {
                        // Opens the last entry of the list, e.g. the one at index 2 when there are
                        // three locks; an empty or unparsable list, or a non-200 code, leads to
                        // adding a lock instead.
                        SimpleLockInfo lockInfo = lockList.get(lockList.size() - 1);
                        openMainScreen(lockInfo);
                    } else {
                        openAddLock();
                    }
                } else {
                    openAddLock();
                }
            }
        });
    }

    /**
     * 打开添加新门锁
     */
    private void openAddLock() {
        // Passes needBack as false and finishes this activity, so pressing back from the add-lock
        // screen does not return to login.
        startActivity(new Intent(context, AddLockActivity.class)
                .putExtra("needBack", false));
        finish();
    }

    /**
     * 进入主界面
     *
     * @param lockInfo 用户锁信息
     */
    private void openMainScreen(SimpleLockInfo lockInfo) {
        // Copies every field of the chosen lock, along with the master's uid, name and tel, into
        // extras under the keys below; extra keys are case-sensitive, so Province, City and Area
        // must keep their capitals wherever they are read.
        Intent intent = new Intent(context, MainActivity.class);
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
        startActivity(intent);
        finish();
    }
}
