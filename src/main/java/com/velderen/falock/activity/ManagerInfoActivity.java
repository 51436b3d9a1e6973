/*
 * Shows a lock name, a user name and a mobile number taken from the launching intent, and offers
 * different actions depending on the isManager extra. For a manager, the lock-name and master rows
 * open ModifyActivity for editing and the SMS link is hidden; for anyone else, the edit arrows are
 * hidden and only the SMS link is active. The SMS link opens a messaging app addressed to the
 * mobile number. Edits return through onActivityResult under request code 1 or 2 and update the
 * matching text, and for a manager the current lock name and user name are then set as this
 * activity's result.
 */
package com.velderen.falock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderen.falock.R;
import com.velderen.falock.manager.AppActivityManager;

/**
 * Desc:    管理员信息
 */
public class ManagerInfoActivity extends BaseActivity {
    private TextView lockNameView, remarkView;
    private boolean isManager;
    /**
     * Kept from the intent so the SMS link can use it after initViews has finished.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_info);
        // Must be read before initViews, which uses it to decide which rows get listeners; a
        // missing extra gives the non-manager layout.
        isManager = getIntent().getBooleanExtra("isManager", false);
        initViews();
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().popActivity(this);
    }

    private void initViews() {
        lockNameView = (TextView) findViewById(R.id.tv_lock_name);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        TextView mobileView = (TextView) findViewById(R.id.tv_mobile);
        ImageView lockNameArrow = (ImageView) findViewById(R.id.img_go_lock_name);
        ImageView remarkArrow = (ImageView) findViewById(R.id.img_go_remark);
        TextView sendSmsView = (TextView) findViewById(R.id.tv_send_sms);

        // Only a manager gets listeners on the two editable rows; in the other branch those rows
        // have no listener here, so tapping them does nothing.
        if (isManager) {
            findViewById(R.id.layout_lock_name).setOnClickListener(this);
            findViewById(R.id.layout_lock_master).setOnClickListener(this);
            sendSmsView.setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
            lockNameArrow.setVisibility(View.VISIBLE);
            remarkArrow.setVisibility(View.VISIBLE);
        } else {
            lockNameArrow.setVisibility(View.GONE);
            remarkArrow.setVisibility(View.GONE);
            sendSmsView.setVisibility(View.VISIBLE);
            sendSmsView.setOnClickListener(this);
        }
        lockNameView.setText(getIntent().getStringExtra("lockName"));
        remarkView.setText(getIntent().getStringExtra("userName"));
        mobile = getIntent().getStringExtra("mobile");
        mobileView.setText(mobile);
    }

    @Override
    public void initToolbarViews(Toolbar toolbar, TextView toolbarTitle, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, toolbarTitle, rightView, rightImage, spaceView);
        toolbarTitle.setText(getString(R.string.manager_info_title));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Request code 2 and what 2 pair with case 2 of onActivityResult, which reads lockName
            // from the result; lockId falls back to 0 when the launching intent has none.
            case R.id.layout_lock_name: {
                Intent intent = new Intent(context, ModifyActivity.class);
                intent.putExtra("title", getString(R.string.modify_lock_title));
                intent.putExtra("showTips", false);
                intent.putExtra("name", getString(R.string.modify_lock_name));
                intent.putExtra("nameHint", getString(R.string.modify_lock_name_hint));
                intent.putExtra("what", 2);
                intent.putExtra("lockId", getIntent().getIntExtra("lockId", 0));
                startActivityForResult(intent, 2);
                break;
            }
            // Uses request code 1 and what 1 and, unlike the lock-name edit, passes no lockId;
            // case 1 of onActivityResult reads userName from the result.
            case R.id.layout_lock_master: {
                Intent intent = new Intent(context, ModifyActivity.class);
                intent.putExtra("title", getString(R.string.modify_user_name_title));
                intent.putExtra("showTips", true);
                intent.putExtra("name", getString(R.string.modify_user_name));
                intent.putExtra("nameHint", getString(R.string.modify_user_name_hint));
                intent.putExtra("tips", getString(R.string.modify_user_name_tips));
                intent.putExtra("what", 1);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.tv_send_sms: {
                sendSms(mobile);
                break;
            }
        }
    }

    /**
     * 给指定的号码发送消息
     *
     * @param mobile 手机号
     */
    public void sendSms(String mobile) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with an smsto URI opens a messaging app with the number as recipient, e.g.
        // mobile 123 gives smsto:123.
        smsIntent.setData(Uri.parse("smsto:" + mobile));
        startActivity(smsIntent);
    }

    /**
     * Only forwards to BaseActivity; no message is handled here.
     */
    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                // A cancelled edit or missing data leaves the screen unchanged; for a manager both
                // current texts are returned, so after a name edit the result still carries the
                // unchanged lock name.
                if (resultCode == RESULT_OK && data != null) {
                    remarkView.setText(data.getStringExtra("userName"));
                    if (isManager) {
                        setResult(RESULT_OK, new Intent()
                                .putExtra("lockName", lockNameView.getText().toString())
                                .putExtra("userName", remarkView.getText().toString()));
                    }
                }
                break;
            }
            case 2: {
                if (resultCode == RESULT_OK && data != null) {
                    lockNameView.setText(data.getStringExtra("lockName"));
                    // Same rule as case 1: the result holds the new lock name together with the
                    // current user name.
                    if (isManager) {
                        setResult(RESULT_OK, new Intent()
                                .putExtra("lockName", lockNameView.getText().toString())
                                .putExtra("userName", remarkView.getText().toString()));
                    }
                }
                break;
            }
        }
    }
}
