/*
 * First step of changing the phone number: the stored mobile is shown masked, a captcha is
 * requested for it, and the code the user types is compared with the one parsed from the response.
 * requestSmsCode sends the request and starts a 60-second countdown that disables the button,
 * while the response callback fills expectedCode. verifySmsCode checks the typed code against it
 * and opens ModifyTelActivity2 for "what" 1, or ForgetPwdActivity2 with the mobile for "what" 2.
 * onDestroy cancels the timer so no tick touches the button after the screen closes.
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
import com.velderen.falock.utils.LogUtil;
import com.velderen.falock.utils.PhoneUtils;
import com.velderen.falock.utils.PreferenceUtil;

import java.io.IOException;

/**修改手机号码，第一步*/
public class ModifyTelActivity extends BaseActivity {

    private TextView tipsView;
    private EditText smsCodeEdit;
    private String mobile;
    private Button getCodeButton;
    private Button nextButton;
    /**
     * Stays 0 until a response with code 200 arrives; verifySmsCode rejects every input while it
     * is 0.
     */
    private int expectedCode;
    private CountDownTimer smsCountDown; // cancelled when the screen goes
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_tel);

        context = this;
        tipsView = findViewById(R.id.tv_tips);
        smsCodeEdit = findViewById(R.id.et_sms_code);
        getCodeButton = findViewById(R.id.btn_get_sms_code);
        nextButton = findViewById(R.id.btn_next);
        errorView = findViewById(R.id.tv_error_tips);

        mobile = PreferenceUtil.getString("user_mobile", "");
        String phoneStr;
        // Masking needs exactly 11 characters: replace(3, 7) swaps characters 3 to 6, so
        // "12345678901" shows as "123****8901"; any other length shows an empty number.
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
            StringBuilder sb = new StringBuilder(mobile);
            sb.replace(3, 7, "****");
            phoneStr = sb.toString();
        } else {
            phoneStr = "";
        }
        tipsView.setText(getString(R.string.modify_tel_tips, phoneStr));

        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get_sms_code://获取验证码
                requestSmsCode();
                break;
            case R.id.btn_next:
                verifySmsCode();
                break;
        }
    }

    private void verifySmsCode() {
        String smsCode = smsCodeEdit.getText().toString().trim();
        errorView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(smsCode)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.regist_sms_code_hint);
            return;
        }

        int userCode = PhoneUtils.toCode(smsCode);
        // A code typed before the response has arrived is reported as wrong, since expectedCode is
        // still 0.
        if (expectedCode == 0 || userCode != expectedCode) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.regist_wrong_code);
            return;
        }

        // Any "what" other than 1 or 2 leaves this screen open even after a correct code.
        int what = getIntent().getIntExtra("what", -1);
        if (what == 1) {
            startActivity(new Intent(this.context, ModifyTelActivity2.class));
            finish();
        } else if (what == 2) {
            Intent intent = new Intent(this.context, ForgetPwdActivity2.class);
            intent.putExtra("mobile", mobile);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 请求验证码
     */
    private void requestSmsCode() {
        // Read again from preferences rather than from the field set in onCreate.
        String mobile = PreferenceUtil.getString("user_mobile", "");
        if (TextUtils.isEmpty(mobile)) {
            LogUtil.error("手机号码为空：" + mobile);
            return;
        }
        // onFailure leaves expectedCode unchanged, so an earlier successful code stays valid.
        LockApi.getInstance().sendCaptcha(mobile, 1, new ApiCallback() {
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
        // Starts at once without waiting for the response, so a failed request still locks the
        // button for 60 seconds.
        startCountDown();
    }

    /**
     * 验证码倒计时
     */
    private void startCountDown() {
        // 60,000 ms counted in 1,000 ms steps; a tick with 42,600 ms left shows 42, because
        // integer division drops the fraction.
        long millisInFuture = 60 * 1000;
        long countDownInterval = 1000;
        smsCountDown = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabled on every tick, so a second timer cannot be started from the button
                // until onFinish re-enables it.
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

    @Override
    public void initToolbarViews(Toolbar toolbar, TextView tvTitle, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, tvTitle, rightView, rightImage, spaceView);
        tvTitle.setText(getIntent().getStringExtra("title"));
    }
}
