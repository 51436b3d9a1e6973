/*
 * Shows one member of a lock, with room, name and mobile, and lets the viewer edit or remove that
 * member depending on the isManager extra. onCreate reads isManager, memberMobile and lockId from
 * the intent before initViews fills the texts. For a manager, initViews also enables the room row,
 * the SMS row and the remove button. Each edit opens ModifyActivity with its own what value and
 * request code, and onActivityResult maps request codes 1, 2 and 3 back to the name or room text.
 * Removing asks for confirmation and then calls deleteMember with lockId and memberMobile; on HTTP
 * 200 it sets RESULT_OK and finishes.
 */
package com.velderen.falock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.widget.ConfirmDialog;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Desc:    成员信息
 */
public class MemberInfoActivity extends BaseActivity {
    private TextView roomNameView, memberNameView;
    /**
     * memberMobile and lockId identify the member for ModifyActivity, the SMS link and
     * deleteMember; lockId falls back to 0 when the extra is missing.
     */
    private String memberMobile;
    private boolean isManager;
    private int lockId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        // context is not declared in this class and is assigned here, before initViews or any
        // click handler uses it.
        context = this;
        isManager = getIntent().getBooleanExtra("isManager", false);
        memberMobile = getIntent().getStringExtra("memberMobile");
        lockId = getIntent().getIntExtra("lockId", 0);
        initViews();
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().popActivity(this);
    }

    private void initViews() {
        roomNameView = (TextView) findViewById(R.id.tv_room_name);
        memberNameView = (TextView) findViewById(R.id.tv_member_name);
        TextView roleView = (TextView) findViewById(R.id.tv_member);
        TextView memberMobileView = (TextView) findViewById(R.id.tv_member_mobile);
        LinearLayout sendSmsLayout = (LinearLayout) findViewById(R.id.layout_send_sms);
        Button removeButton = (Button) findViewById(R.id.btn_remove_member);
        ImageView roomArrow = (ImageView) findViewById(R.id.img_go_room);
        TextView tipsView = (TextView) findViewById(R.id.tv_tips);

        roomNameView.setText(getIntent().getStringExtra("room"));
        memberNameView.setText(getIntent().getStringExtra("memberName"));

        // The role label changes with isManager; a non-manager sees the room arrow, tips, remove
        // button and SMS row hidden, and the room row gets no listener.
        if (isManager) {
            roleView.setText(getString(R.string.member_info_remark));
            findViewById(R.id.layout_room).setOnClickListener(this);
            roomArrow.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            sendSmsLayout.setVisibility(View.VISIBLE);
            sendSmsLayout.setOnClickListener(this);
        } else {
            roleView.setText(getString(R.string.member_info_user));
            roomArrow.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            sendSmsLayout.setVisibility(View.GONE);
        }
        memberMobileView.setText(memberMobile);
        // The name row is clickable for both roles, and the remove button gets a listener in both
        // cases even though only a manager can see it.
        findViewById(R.id.layout_name).setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    @Override
    public void initToolbarViews(Toolbar toolbar, TextView toolbarTitle, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, toolbarTitle, rightView, rightImage, spaceView);
        toolbarTitle.setText(getString(R.string.member_info_title));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Request code 2 with what 4, passing lockId and the member's mobile; case 2 of
            // onActivityResult reads roomName from the result.
            case R.id.layout_room: {
                Intent intent = new Intent(context, ModifyActivity.class);
                intent.putExtra("lockId", lockId);
                intent.putExtra("mobile", memberMobile);
                intent.putExtra("title", getString(R.string.modify_room_title));
                intent.putExtra("showTips", false);
                intent.putExtra("name", getString(R.string.modify_room_name));
                intent.putExtra("nameHint", getString(R.string.modify_room_hint));
                intent.putExtra("what", 4);
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.layout_name: {
                // A manager edits the member's remark with what 5 and request code 3, and the
                // result key is remarkName; anyone else edits the user name with what 3 and
                // request code 1, key userName, and passes no lockId or mobile.
                if (isManager) {
                    Intent intent = new Intent(context, ModifyActivity.class);
                    intent.putExtra("lockId", lockId);
                    intent.putExtra("mobile", memberMobile);
                    intent.putExtra("title", getString(R.string.modify_remark_name_title));
                    intent.putExtra("showTips", true);
                    intent.putExtra("tips", getString(R.string.modify_remark_name_tips));
                    intent.putExtra("name", getString(R.string.modify_remark_name));
                    intent.putExtra("nameHint", getString(R.string.modify_remark_name_hint));
                    intent.putExtra("what", 5);
                    startActivityForResult(intent, 3);
                } else {
                    Intent intent = new Intent(context, ModifyActivity.class);
                    intent.putExtra("title", getString(R.string.modify_user_name_title));
                    intent.putExtra("showTips", true);
                    intent.putExtra("tips", getString(R.string.modify_user_name_tips));
                    intent.putExtra("name", getString(R.string.user_setting_name));
                    intent.putExtra("nameHint", getString(R.string.modify_user_name_hint));
                    intent.putExtra("what", 3);
                    startActivityForResult(intent, 1);
                }
                break;
            }
            case R.id.layout_send_sms: {
                sendSms(memberMobile);
                break;
            }
            case R.id.btn_remove_member: {
                // Of the two listeners, the first only dismisses the dialog and the second starts
                // removeMember.
                new ConfirmDialog(context, getString(R.string.common_tips),
                        getString(R.string.member_info_remove_member_tips),
                        getString(R.string.common_cancel),
                        getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMember();
                    }
                }).showDialog();
                break;
            }
        }
    }

    /**
     * 删除成员
     */
    private void removeMember() {
        // Only an HTTP 200 shows the deleted toast, sets RESULT_OK with no data and closes this
        // screen; other codes and failures leave the screen open and show no message.
        LockApi.getInstance().deleteMember(lockId, memberMobile, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(int code, String msg, String response) {
                if (code == HttpURLConnection.HTTP_OK) {
                    ToastUtils.show(context, R.string.manager_info_delete_already);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * 发送消息
     *
     * @param mobile 手机号
     */
    public void sendSms(String mobile) {
        // ACTION_SENDTO with an smsto URI opens a messaging app with the member as recipient, e.g.
        // mobile 123 gives smsto:123.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + mobile));
        startActivity(smsIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match the launches in onClick: 1 is the user name, 2 the room and 3
        // the remark. Codes 1 and 3 both write memberNameView, so it shows whichever name was
        // edited last, and a cancelled edit or null data changes nothing.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK && data != null) {
                    String name = data.getStringExtra("userName");
                    memberNameView.setText(name);
                }
                break;
            }
            case 2: {
                if (resultCode == RESULT_OK && data != null) {
                    String room = data.getStringExtra("roomName");
                    roomNameView.setText(room);
                }
                break;
            }
            case 3: {
                if (resultCode == RESULT_OK && data != null) {
                    String remark = data.getStringExtra("remarkName");
                    memberNameView.setText(remark);
                }
                break;
            }
        }
    }
}
