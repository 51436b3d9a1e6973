/*
 * Handles the first step of password recovery. The user requests an SMS code for a valid mobile
 * number, and the code the server returns is kept in memory. The typed code is compared with it on
 * the device, and a match opens ForgetPwdActivity2 with the number. Requesting a code also starts
 * a 60-second countdown that keeps the request button disabled. Both buttons share onClick, and
 * every validation failure appears in one error line.
 */
package com.velderen.falock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import java.io.IOException;

/**
 * 忘记密码主界面，输入手机号和短信验证码，然后进入下一步
 */
public class ForgetPwdActivity extends BaseActivity {

    private EditText mobileEdit, smsCodeEdit;
    private Button smsButton;
    private TextView errorTips;

    /**
     * Code parsed from the server's reply. 0 means none has arrived yet, and verifyAndNext refuses
     * to continue while it is 0.
     */
    private int serverSmsCode;
    private CountDownTimer smsCountDown; // cancelled when the screen goes

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // Sets the inherited context field that verifyAndNext uses to build the next intent.
        this.context = this;

        initViews();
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
    public void initToolbarViews(Toolbar toolbar, TextView titleTV, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, titleTV, rightView, rightImage, spaceView);
        titleTV.setText(getString(R.string.pwd_forget_title));
    }

    private void initViews() {
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        smsCodeEdit = (EditText) findViewById(R.id.et_sms_code);
        smsButton = (Button) findViewById(R.id.btn_get_sms_code);
        Button nextButton = (Button) findViewById(R.id.btn_next);
        errorTips = (TextView) findViewById(R.id.tv_error_tips);

        smsButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_sms_code: //申请验证码
                requestSmsCode(mobileEdit.getText().toString().trim());
                break;

            case R.id.btn_next: //下一步
                verifyAndNext();
                break;
        }
    }

    /**
     * 验证手机号码，并向服务器申请验证码
     *
     * @param mobile 手机号码
     */
    private void requestSmsCode(String mobile) {
        errorTips.setVisibility(View.GONE);
        // An empty number and an invalid number each show their own message, and no request is
        // sent.
        if (TextUtils.isEmpty(mobile)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.login_mobile_hint));
        } else if (!PhoneUtils.isValidMobile(mobile)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.login_mobile_wrong));
        } else {
            LockApi.getInstance().sendCaptcha(mobile, 1, new ApiCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(int returnCode, String msg, String data) {
                    // Only a 200 reply stores a code. A failure or any other code leaves the
                    // previous value in place, so an earlier code still matches.
                    if (returnCode == 200) { //请求成功，获取服务器返回验证码
                        serverSmsCode = JsonParser.parseCaptcha(data);
                    }
                }
            });
            // The countdown starts right after sending, without waiting for the reply, so the
            // button locks even if the request later fails.
            startCountdown(); //重新获取验证码60s倒计时
        }
    }

    /**
     * 重新获取验证码 60s倒计时
     */
    private void startCountdown() {
        // Runs for 60 000 ms with a 1000 ms tick. For example, with 59 000 ms left the button text
        // shows 59. onTick fires right after start, so the button is disabled at once.
        smsCountDown = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                smsButton.setText(getString(R.string.regist_get_sms_code, millisUntilFinished / 1000 + ""));
                smsButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                smsButton.setText(getString(R.string.regist_get_sms_code_1));
                // Re-enabling here is the only way the button becomes clickable again after a
                // request.
                smsButton.setEnabled(true);
            }
        }.start();
    }

    /**
     * 验证手机号码和验证码是否正确，然后进入下一步
     */
    private void verifyAndNext() {
        errorTips.setVisibility(View.GONE);
        String mobile = mobileEdit.getText().toString().trim();
        // Each check stops at the first failure, so only one message is shown.
        if (TextUtils.isEmpty(mobile)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.login_mobile_hint));
        } else {
            String smsCode = smsCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                errorTips.setVisibility(View.VISIBLE);
                errorTips.setText(getString(R.string.regist_sms_code_hint));
            } else {
                // A non-numeric code leaves inputCode at 0, which can never match because
                // serverSmsCode must be non-zero.
                int inputCode = 0;
                try {
                    inputCode = Integer.parseInt(smsCode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Only numeric equality counts, so leading zeros in the typed code are ignored:
                // 0123 matches a stored 123.
                if (serverSmsCode != 0 && serverSmsCode == inputCode) { //验证码匹配，下一步
                    Intent intent = new Intent(context, ForgetPwdActivity2.class);
                    intent.putExtra("mobile", mobile);
                    // This screen stays on the back stack underneath the next step.
                    startActivity(intent);
                } else { //验证码不正确
                    errorTips.setVisibility(View.VISIBLE);
                    errorTips.setText(getString(R.string.regist_wrong_code));
                }
            }
        }
    }
}
