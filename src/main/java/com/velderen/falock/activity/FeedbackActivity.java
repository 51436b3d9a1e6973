/*
 * Collects feedback text and optional contact details and submits them to the server, closing the
 * screen after a 200 response. Empty feedback shows an inline error instead of sending. A network
 * failure or any other code leaves the screen as it is.
 */
package com.velderen.falock.activity;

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
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;

public class FeedbackActivity extends BaseActivity {

    private EditText feedbackEdit, contactEdit;
    private Button commitButton;
    private TextView errorTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initViews();
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().popActivity(this);
    }

    private void initViews() {
        feedbackEdit = (EditText) findViewById(R.id.et_feedback);
        contactEdit = (EditText) findViewById(R.id.et_contact);
        commitButton = (Button) findViewById(R.id.btn_commit);
        errorTips = (TextView) findViewById(R.id.tv_error_tips);

        // The activity itself receives the click through its onClick override.
        commitButton.setOnClickListener(this);
    }

    @Override
    public void initToolbarViews(Toolbar toolbar, TextView titleTV, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, titleTV, rightView, rightImage, spaceView);
        titleTV.setText(getString(R.string.feedback_title));
    }

    @Override
    public void onClick(View view) {
        // The base class handles its clicks first; only the commit button is handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_commit:
                submitFeedback(contactEdit.getText().toString(), feedbackEdit.getText().toString());
                break;
        }
    }

    /**
     * 反馈建议
     *
     * @param contact 联系方式
     * @param content 反馈内容
     */
    private void submitFeedback(String contact, String content) {
        // The error line is hidden before each attempt so an earlier message does not linger.
        errorTips.setVisibility(View.GONE);
        // Only zero-length content is rejected. The text is sent as typed, without trimming.
        if (TextUtils.isEmpty(content)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.feedback_error_tips));
        } else {
            // Contact is optional and is sent as an empty value when left blank.
            if (TextUtils.isEmpty(contact)) {
                contact = "";
            }
            LockApi.getInstance().feedback(contact, content, new ApiCallback() {
                // Failures are ignored: no message appears and the form keeps its text.
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(int returnCode, String msg, String data) {
                    if (returnCode == 200) {
                        // context is an inherited field; the toast uses it before the screen
                        // closes.
                        ToastUtils.show(context, R.string.common_commit_success);
                        //提交成功，关闭界面
                        finish();
                    }
                }
            });
        }
    }
}
