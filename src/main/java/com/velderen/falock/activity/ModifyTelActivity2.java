/*
 * Second step of changing the phone number: the user types a new number, requests a captcha for
 * it, and submits the number with the code. requestSmsCode records in newMobile the number the
 * code was asked for and stores the parsed code in expectedCode from the response. submitNewMobile
 * checks, in order, that the number is present and valid, that a code was requested, that the
 * number matches the requested one and that the typed code equals expectedCode. Only then does
 * updateMobile send the number; on 200 it is saved as "user_mobile", announced by broadcast, and
 * the screen closes.
 */
package com.velderen.falock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.PhoneUtils;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;

/**新手机号码，第二步*/
public class ModifyTelActivity2 extends BaseActivity {

    private EditText newTelEdit;
    private EditText smsCodeEdit;
    private Button getCodeButton;
    private Button doneButton;
    /**
     * The number typed at the last code request, recorded before validation; null until the first
     * request.
     */
    private String newMobile;
    /**
     * 0 until a captcha response with code 200 arrives, and submitNewMobile rejects every code
     * while it stays 0.
     */
    private int expectedCode;
    private CountDownTimer smsCountDown; // cancelled when the screen goes
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_tel2);
        newTelEdit = findViewById(R.id.et_new_tel);
        smsCodeEdit = findViewById(R.id.et_sms_code);
        errorView = findViewById(R.id.tv_error_tips);
        getCodeButton = findViewById(R.id.btn_get_sms_code);
        doneButton = findViewById(R.id.btn_done);

        getCodeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsCountDown != null) {
            smsCountDown.cancel();
        }
        AppActivityManager.getInstance().popActivity(this);
    }

    @Override
    public void initToolbarViews(Toolbar toolbar, TextView tvTitle, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, tvTitle, rightView, rightImage, spaceView);
        tvTitle.setText(getString(R.string.modify_tel_title));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get_sms_code://获取验证码
                // Trimmed, so stray spaces around the number do not count against the later
                // equality check.
                requestSmsCode(newTelEdit.getText().toString().trim());
                break;
            case R.id.btn_done:
                String smsCode = smsCodeEdit.getText().toString().trim();
                String phone = newTelEdit.getText().toString().trim();
                submitNewMobile(smsCode, phone);
                break;
        }
    }

    private void submitNewMobile(String smsCode, final String phone) {
        errorView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(phone)) {
            // 需要输入手机号码
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(R.string.modify_tel_new_hint));
            return;
        }
        if (!PhoneUtils.isValidMobile(phone)) {
            // 手机号码格式有误
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(R.string.login_mobile_wrong));
            return;
        }
        // An empty newMobile means no code has been requested yet.
        if (TextUtils.isEmpty(newMobile)) {
            // 还没有获取验证码
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(R.string.modify_tel_have_not_code));
            return;
        }
        // Stops a code requested for one number from approving a different number typed
        // afterwards.
        if (!newMobile.equals(phone)) {
            // 进行手机号码的验证码获取时，输入的手机号码与最终提交的手机号码不一致
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(R.string.modify_tel_not_same_tel));
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            // 验证码
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(R.string.regist_sms_code_hint));
            return;
        }

        int userCode = PhoneUtils.toCode(smsCode);
        // Same rule as the first step: 0 means no successful captcha response yet.
        if (expectedCode == 0 || expectedCode != userCode) {
            // 输入的验证码有误
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(R.string.regist_wrong_code));
            return;
        }

        // onFailure does nothing, so a network error leaves the screen open with no message.
        LockApi.getInstance().updateMobile(phone, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(int code, String msg, String data) {
                if (code == 200) {
                    ToastUtils.show(context, R.string.modify_tel_modify_ok);
                    // Stored only after the server accepts the number, so later reads of
                    // "user_mobile", such as the masked display in the first step, get the new
                    // number.
                    PreferenceUtil.putString("user_mobile", phone);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.velderen" +
                            ".ACTION_MODIFY_MOBILE"));
                    finish();
                }
            }
        });
    }

    /**
     * 请求验证码
     */
    private void requestSmsCode(String  phone) {
        // Set before validation, so even an invalid number is recorded; submitNewMobile stops at
        // its own format check before it compares against this.
        newMobile = phone;

        errorView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(phone)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(R.string.modify_tel_new_hint));
            return;
        }
        if (!PhoneUtils.isValidMobile(phone)) {
            // 手机号码格式有误
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(R.string.login_mobile_wrong));
            return;
        }

        // Unlike the first step, this request goes to the typed number rather than the stored one.
        LockApi.getInstance().sendCaptcha(phone, 3, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(int code, String msg, String data) {
                if (code == 200) {
                    expectedCode = JsonParser.parseCaptcha(data);
                }
            }
        });
        // Reached only after both checks pass, so invalid input does not lock the button.
        startCountDown();
    }

    /**
     * 验证码倒计时
     */
    private void startCountDown() {
        long millisInFuture = 60 * 1000;
        long countDownInterval = 1000;
        smsCountDown = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling the button on every tick keeps a second timer from being started while
                // this one counts.
                getCodeButton.setText(getString(R.string.regist_get_sms_code, "" + millisUntilFinished / 1000));
                getCodeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(getString(R.string.regist_get_sms_code_1));
                getCodeButton.setEnabled(true);
            }
        }.start();
    }
}
