/*
 * Shows the more-settings screen, whose rows open the about and feedback screens or place a call
 * to the service number. Taps arrive through onClick, because initViews sets this activity as the
 * listener. The call row goes through a CALL_PHONE permission check: when the permission has to be
 * requested, onRequestPermissionsResult places the call once it is granted. The activity registers
 * itself with AppActivityManager in onCreate and removes itself in onDestroy, so that manager's
 * list tracks this screen only while it is alive.
 */
package com.velderen.falock.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velderen.falock.R;
import com.velderen.falock.manager.AppActivityManager;

/**
 * 更多设置页面
 *
 * @package com.velderen.falock.activity
 */

public class MoreSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);

        // context is a field inherited from BaseActivity; onClick uses it to build the Intents for
        // the about and feedback screens.
        context = this;
        initViews();
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().popActivity(this);
    }

    private void initViews() {
        TextView tvNormalProblem = (TextView) findViewById(R.id.tv_normal_problem);
        TextView tvAboutUs = (TextView) findViewById(R.id.tv_about_us);
        LinearLayout layoutServiceTel = (LinearLayout) findViewById(R.id.layout_service_tel);
        TextView tvFeedback = (TextView) findViewById(R.id.tv_feedback);

        // Every view is given the activity itself as listener, so all four taps reach the onClick
        // override below.
        tvNormalProblem.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);
        layoutServiceTel.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
    }

    @Override
    public void initToolbarViews(Toolbar toolbar, TextView tvTitle, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, tvTitle, rightView, rightImage, spaceView);
        tvTitle.setText(getString(R.string.more_setting_title));
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_about_us:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.layout_service_tel:
                checkCallPermissionAndCall();
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
        }
    }

    /**
     * 检查拨打电话权限，如果有就拨号，没有就发起请求
     */
    private void checkCallPermissionAndCall() {
        // When CALL_PHONE is missing, the dial is deferred: request code 1 makes the system answer
        // through onRequestPermissionsResult, which dials on grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            callServiceTel(getString(R.string.more_setting_tel));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked because this screen asks for this one permission only;
        // an empty result array, as when the request is interrupted, counts as refused and shows
        // the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callServiceTel(getString(R.string.more_setting_tel));
        } else {
            Toast.makeText(this, getString(R.string.more_call_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转界面去拨打服务电话
     *
     * @param telNumber 电话号码
     */
    private void callServiceTel(String telNumber) {
        // If the number resource is empty, nothing happens and no message is shown.
        if (!TextUtils.isEmpty(telNumber)) {
            Intent intent = new Intent();
            // ACTION_CALL places the call directly instead of opening the dialer, which is why the
            // CALL_PHONE check must come first.
            intent.setAction(Intent.ACTION_CALL);
            // The URI is tel: followed by the number, a comma and a fixed digit sequence, so more
            // digits follow the main number in the dial string.
            intent.setData(Uri.parse("tel:" + telNumber + "," + "8075"));
            startActivity(intent);
        }
    }
}
