/*
 * Second step of a password reset: it reads the mobile number passed in the launching Intent under
 * "mobile", checks the new password and its confirmation, and sends them to LockApi.resetPassword.
 * On a 200 reply it shows a success toast, wipes the stored login fields and opens the login
 * screen. The activity registers itself with AppActivityManager in onCreate and removes itself in
 * onDestroy.
 */
package com.velderen.falock.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.velderen.falock.api.LockApi;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;

/**
 * Set new password for resetting password.
 * 
 */
public class ForgetPwdActivity2 extends BaseActivity {
	
	private EditText newPwdInput;
	private EditText confirmPwdInput;
	private TextView errorTips;
	
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_forget_pwd2);
		
		// context is set before any click can reach submitNewPassword, whose toast and Intent both
		// use it.
		context = this;

		initViews();
		
		// If the extra is missing, mobile stays null, and submitNewPassword returns after
		// validation without sending anything.
		mobile = getIntent().getStringExtra("mobile");
		
		AppActivityManager.getInstance().pushActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppActivityManager.getInstance().popActivity(this);
	}

	@Override
	public void initToolbarViews(Toolbar toolbar, TextView tvTitle,
			TextView rightView, ImageView rightImage, View spaceView) {
		super.initToolbarViews(toolbar, tvTitle, rightView, rightImage, spaceView);
		
		tvTitle.setText(getString(R.string.pwd_forget_title));
	}

	private void initViews() {
		newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
		confirmPwdInput = (EditText) findViewById(R.id.et_pwd_affirm);
		Button submitButton = (Button) findViewById(R.id.btn_done);
		errorTips = (TextView) findViewById(R.id.tv_error_tips);
		
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_done:
				submitNewPassword();
				break;
		}
	}
	
	/**
	 * Resets the stored user id, name, token and last lock id to 0 or the empty string, then
	 * starts LoginActivity; this activity does not finish itself here.
	 */
	private void logoutAndGoToLogin() {
		PreferenceUtil.putInt("user_id", 0);
		PreferenceUtil.putString("user_name", "");
		PreferenceUtil.putString("login_token", "");
		PreferenceUtil.putInt("last_lock_id", 0);
		
		startActivity(new Intent(context, LoginActivity.class));
	}
	
	private void submitNewPassword() {
		String newPwd = newPwdInput.getText().toString();
		String confirmPwd = confirmPwdInput.getText().toString();
		// Validation runs before the mobile check, so the error label is updated even when there
		// is no mobile number.
		if(!validatePasswords(newPwd, confirmPwd)) {
			return;
		}
		
		if(TextUtils.isEmpty(mobile)) {
			return;
		}
		
		LockApi.getInstance().resetPassword(mobile, newPwd, new ApiCallback() {
			
			@Override
			public void onResponse(int code, String msg, String data) {
				// Only code 200 is acted on; any other code, and a failure reported to onFailure,
				// leave the screen unchanged with no message.
				if(code == 200) {
					ToastUtils.show(context, getString(R.string.pwd_success));
					logoutAndGoToLogin();
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				
			}
		});
	}
	
	/**
	 * Hides the error label, then checks in this order: new password empty, confirmation empty,
	 * the two unequal. The first check that fails shows its message and returns false. For
	 * example, "abc" and "abd" pass both emptiness checks and stop at the mismatch.
	 */
	private boolean validatePasswords(String newPwd, String confirmPwd) {
		errorTips.setVisibility(View.GONE);
		
		if(TextUtils.isEmpty(newPwd)) {
			errorTips.setVisibility(View.VISIBLE);
			errorTips.setText(getString(R.string.pwd_new_tips));
			return false;
		}
		
		if(TextUtils.isEmpty(confirmPwd)) {
			errorTips.setVisibility(View.VISIBLE);
			errorTips.setText(getString(R.string.pwd_new2_hint));
			return false;
		}
		
		if(!newPwd.equals(confirmPwd)) {
			errorTips.setVisibility(View.VISIBLE);
			errorTips.setText(getString(R.string.pwd_diff));
			return false;
		}
		
		return true;
	}

}
