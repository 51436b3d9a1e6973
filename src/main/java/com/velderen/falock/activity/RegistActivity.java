/*
 * Registers a new account from a phone number, password and SMS code, then logs in and moves on to
 * the lock screens. Tapping the code button validates the number, asks LockApi to send a code and
 * starts a 60-second SmsCountDownTimer that blocks the button; the code carried in the reply is
 * kept in expectedSmsCode. Tapping register validates the fields and compares the typed code with
 * that value before calling register. A successful reply chains loginAfterRegist, which stores the
 * token and calls loadLockList. That call opens the main screen for a lock, or the add-lock screen
 * when there are none.
 */
package com.velderen.falock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;

import com.velderen.blelibrary.protocol.Logger;
import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.ErrorMessages;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.LoginInfo;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.PhoneUtils;
import com.velderen.falock.widget.LoadingDialog;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 注册界面
 *
 * @package com.velderen.falock.activity
 */

public class RegistActivity extends Activity implements View.OnClickListener {

    private Context context;
    private EditText etMobile, etSmsCode, etPwd;
    private Button btnSmsCode;
    private TextView tvError;
    /**
     * Code parsed from the send-captcha reply. 0 means no code is held, which submitRegistration
     * treats as a mismatch, and the field goes back to 0 after each registration request is sent.
     */
    private int expectedSmsCode;
    private CountDownTimer smsCountDown; // cancelled when the screen goes

    private LoadingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on, the status and navigation bars are made translucent so the layout draws
        // behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_regist);

        context = this;
        initViews();
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cancel stops further ticks from updating the button of a destroyed screen.
        if (smsCountDown != null) {
            smsCountDown.cancel();
        }
        AppActivityManager.getInstance().popActivity(this);
    }

    private void initViews() {
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        btnSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        Button btnRegist = (Button) findViewById(R.id.btn_regist);
        TextView tvToLogin = (TextView) findViewById(R.id.tv_to_login);
        tvError = (TextView) findViewById(R.id.tv_error_tips);
        etPwd = (EditText) findViewById(R.id.et_pwd);

        btnRegist.setOnClickListener(this);
        tvToLogin.setOnClickListener(this);
        btnSmsCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_sms_code:
                // 请求验证码
                String mobile = etMobile.getText().toString().trim();
                requestSmsCode(mobile);
                break;
            case R.id.btn_regist:
                // 注册
                String mobile1 = etMobile.getText().toString().trim();
                // The password is not trimmed, unlike the number and the code, so leading or
                // trailing spaces become part of it.
                String pwd = etPwd.getText().toString();
                String smsCode = etSmsCode.getText().toString().trim();
                submitRegistration(mobile1, pwd, smsCode);
                break;
            case R.id.tv_to_login:
                // Going to login only finishes this screen, which uncovers the screen that started
                // it.
                finish();
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestSmsCode(String mobile) {

        // The error line is hidden first; only the first failing check shows it, with its own
        // message.
        tvError.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mobile)) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(getString(R.string.login_mobile_hint));
        } else if (!PhoneUtils.isMobileNumber(mobile)) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(getString(R.string.login_mobile_wrong));
        } else {
            // 注册短信验证码
            LockApi.getInstance().sendCaptcha(mobile, 2, new ApiCallback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(int code, String msg, String data) {
                    // Only a 200 reply stores the code. On any other reply, or on a network
                    // failure, expectedSmsCode keeps its previous value.
                    if (code == 200) {
                        expectedSmsCode = JsonParser.parseCaptcha(data);
                    }
                }
            });
            // The countdown starts as soon as the request is sent, not when it succeeds, and runs
            // for 60 000 ms in 1 000 ms steps.
            smsCountDown = new SmsCountDownTimer(60 * 1000, 1000).start();
        }
    }

    /**
     * 提交注册
     */
    private void submitRegistration(final String mobile, final String pwd, String smsCode) {

        tvError.setVisibility(View.GONE);

        // A code that is not a whole number leaves smsCodeInput at 0. Because an expectedSmsCode
        // of 0 is refused too, such input can never pass the code check.
        int smsCodeInput = 0;
        try {
            smsCodeInput = Integer.parseInt(smsCode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(mobile)) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(getString(R.string.login_mobile_hint));
        } else if (!PhoneUtils.isMobileNumber(mobile)) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(getString(R.string.login_mobile_wrong));
        } else if (TextUtils.isEmpty(pwd)) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(getString(R.string.login_pwd_hint));
        } else if (TextUtils.isEmpty(smsCode)) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(getString(R.string.regist_sms_code_hint));
        } else if (expectedSmsCode == 0 || expectedSmsCode != smsCodeInput) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(getString(R.string.regist_wrong_code));
        } else {
            // 注册
            LockApi.getInstance().register(mobile, pwd, new ApiCallback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(int code, String msg, String data) {

                    if (code == 200) {
                        ToastUtils.showLong(context, R.string.regist_regist_success);
                        loginAfterRegist(mobile, pwd);
                    } else {
                        // Any non-200 code is turned into text by ErrorMessages and shown in the
                        // error line.
                        String errorMsg = ErrorMessages.getMessage(code);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(errorMsg);
                    }
                }
            });
            // The code is cleared right after the request is sent, so a second submit needs a
            // fresh SMS code even if this registration fails.
            expectedSmsCode = 0;
        }
    }

    private void loginAfterRegist(String mobile, String pwd) {
        // The dialog is kept in a field because the login and lock-list callbacks dismiss it
        // later.
        waitingDialog = new LoadingDialog(RegistActivity.this, getString(R.string.common_waitting));
        // 显示等待界面
        waitingDialog.show();
        // 注册成功后自动登录系统
        LockApi.getInstance().login(mobile, pwd, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                waitingDialog.dismiss();
                Logger.error(e.toString());
            }

            @Override
            public void onResponse(int code, String msg, String data) {
                if (code == 200) {
                    LoginInfo loginInfo = JsonParser.parseLoginInfo(data);
                    if (loginInfo != null) {
                        // The token is stored on the shared LockApi instance before the lock list
                        // is requested.
                        LockApi.getInstance().setToken(loginInfo.getToken());
                        loadLockList();
                    }
                } else {
                    waitingDialog.cancel();
                }
            }
        });
    }

    /**
     * 获取锁列表
     */
    private void loadLockList() {
        // Asks for the lock list with the arguments 0 and 1000, then decides where the new user
        // lands.
        LockApi.getInstance().getLockList(0, 1000, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                waitingDialog.dismiss();
                Logger.error(e.toString());
            }

            @Override
            public void onResponse(int code, String msg, String data) {
                // 隐藏等待界面
                waitingDialog.dismiss();

                // A 200 reply with a non-empty list opens the main screen. A 200 reply with an
                // empty or unparsed list, or a 204 reply, opens add-lock. Other codes only close
                // the dialog.
                if (code == 200) {
                    ArrayList<SimpleLockInfo> lockList = JsonParser.parseLockList(data);
                    if (lockList != null && lockList.size() > 0) {
                        // When several locks come back, the last one in the list is opened; with
                        // three locks, index 2 is used.
                        SimpleLockInfo lockInfo = lockList.get(lockList.size() - 1);
                        goToMain(lockInfo);
                    } else {
                        goToAddLock();
                    }
                } else if (code == 204) {
                    // 暂无锁，去添加锁
                    goToAddLock();
                }
            }
        });
    }

    /**
     * 无锁用户到添加锁页面
     */
    private void goToAddLock() {
        // AddLockActivity gets needBack=false. finishAllActivities then closes the screens tracked
        // by AppActivityManager, including this one, which onCreate pushed.
        startActivity(new Intent(context, AddLockActivity.class).putExtra("needBack", false));
        AppActivityManager.getInstance().finishAllActivities();
    }

    /**
     * 登录进入到主页面
     *
     * @param lockInfo 锁信息
     */
    private void goToMain(SimpleLockInfo lockInfo) {
        // 跳转到主页面
        Intent intent = new Intent(context, MainActivity.class);
        // Each lock field is passed as a separate extra, and the three master_* extras are read
        // from lockInfo.getMaster().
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

        // Unlike goToAddLock, this finishes only this screen, and the other tracked screens stay
        // under MainActivity.
        finish();
    }

    /**
     * Drives the code button during the wait: each tick shows the seconds left and keeps the
     * button disabled, and onFinish restores the original label and enables it.
     */
    private class SmsCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 间隔
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnSmsCode.setText(getString(R.string.regist_get_sms_code_1));
            btnSmsCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished / 1000 truncates, so 42 900 ms left shows 42; the number is
            // turned into a String for the format argument.
            btnSmsCode.setText(getString(R.string.regist_get_sms_code, millisUntilFinished / 1000 + ""));
            btnSmsCode.setEnabled(false);
        }
    }
}
