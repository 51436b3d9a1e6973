/*
 * Shows the signed-in user's stored name and mobile number, and routes taps to edit pages or to a
 * logout confirmation. The name editor is started for a result, and the returned name is both
 * displayed and passed on through setResult. Mobile and password changes open ModifyTelActivity
 * with a "what" of 1 or 2 and report back only through a local broadcast, which the receiver
 * handles by rereading "user_mobile" from preferences. The receiver is registered in onCreate and
 * unregistered in onDestroy, next to the AppActivityManager push and pop. Logging out clears the
 * stored session and leaves the login page.
 */
package com.velderen.falock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velderen.falock.R;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.receiver.ActionFilters;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.ConfirmDialog;

/**
 * Setting page
 */
public class SettingActivity extends BaseActivity {
    // 用户名称显示
    private TextView tvUserNameShow;
    // 用户手机号码显示
    private TextView tvUserMobileShow;
    /**
     * 用户信息修改广播监听者
     */
    private BroadcastReceiver userModifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again inside the receiver, so other actions the filter lets
            // through are ignored. The new number is read from preferences, not from the intent.
            if ("com.velderen.ACTION_MODIFY_MOBILE".equals(intent.getAction())) {
                String mobile = PreferenceUtil.getString("user_mobile", "");
                tvUserMobileShow.setText(mobile);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        context = this;

        initViews();

        AppActivityManager.getInstance().pushActivity(this);
        // Must be matched by the unregister in onDestroy, which uses the same receiver instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(userModifyReceiver, ActionFilters.userInfoFilter());
    }

    private void initViews() {
        Button logout = (Button) findViewById(R.id.btn_logout);
        TextView tvUserName = (TextView) findViewById(R.id.tv_user_name);
        TextView tvUserMobile = (TextView) findViewById(R.id.tv_user_mobile);
        TextView tvUserPwd = (TextView) findViewById(R.id.tv_user_pwd);
        tvUserNameShow = (TextView) findViewById(R.id.tv_user_name_show);
        tvUserMobileShow = (TextView) findViewById(R.id.tv_user_mobile_show);

        // An empty string is shown when nothing is stored under a key.
        tvUserNameShow.setText(PreferenceUtil.getString("user_name", ""));
        tvUserMobileShow.setText(PreferenceUtil.getString("user_mobile", ""));

        logout.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        tvUserMobile.setOnClickListener(this);
        tvUserPwd.setOnClickListener(this);
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.user_setting_title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops broadcasts from updating views after the page is destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(userModifyReceiver);
        AppActivityManager.getInstance().popActivity(this);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_logout: // 退出登录
                // Cancel only dismisses the dialog; confirming runs logout.
                new ConfirmDialog(context,
                        getString(R.string.common_tips),
                        getString(R.string.setting_logout_tips),
                        getString(R.string.common_cancel),
                        getString(R.string.common_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        }).show();
                break;
            case R.id.tv_user_name: // 修改用户名称
                intent = new Intent(context, ModifyActivity.class);
                intent.putExtra("title", getString(R.string.modify_user_name_title));
                intent.putExtra("showTips", true);
                intent.putExtra("tips", getString(R.string.modify_user_name_tips));
                intent.putExtra("name", getString(R.string.user_setting_name));
                intent.putExtra("nameHint", getString(R.string.modify_user_name_hint));
                intent.putExtra("what", 1);
                // Request code 1 ties this launch to case 1 of onActivityResult, which expects a
                // "userName" extra back.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_user_mobile: // 修改用户手机号码
                // Started without a result; a changed number reaches this page through
                // userModifyReceiver instead.
                intent = new Intent(context, ModifyTelActivity.class);
                intent.putExtra("title", getString(R.string.modify_tel_title));
                intent.putExtra("what", 1);
                startActivity(intent);
                break;
            case R.id.tv_user_pwd: // 修改用户登录密码
                intent = new Intent(context, ModifyTelActivity.class);
                intent.putExtra("title", getString(R.string.modify_pwd_title));
                // Opens the same screen as the mobile edit, told apart only by "what" 2 and the
                // title.
                intent.putExtra("what", 2);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    String userName = data.getStringExtra("userName");
                    tvUserNameShow.setText(userName);
                    // Passes the new name on, as this page's own result, to the page that started
                    // it.
                    setResult(RESULT_OK, new Intent().putExtra("userName", userName));
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    // Request 2 rereads the stored mobile instead of reading it from the result
                    // intent.
                    tvUserMobileShow.setText(PreferenceUtil.getString("user_mobile", ""));
                }
                break;
        }
    }

    private void logout() {
        // Zero and empty strings stand for "no session". SplashActivity treats an empty token as
        // signed out and a last_lock_id of 0 as no remembered lock.
        PreferenceUtil.putInt("user_id", 0);
        PreferenceUtil.putString("user_name", "");
        PreferenceUtil.putString("login_token", "");
        // 清空上次打开的锁
        PreferenceUtil.putInt("last_lock_id", 0);
        // The login page is started before the tracked activities are finished, so it is the
        // screen that remains.
        startActivity(new Intent(context, LoginActivity.class));
        AppActivityManager.getInstance().finishAllActivities();
    }
}
