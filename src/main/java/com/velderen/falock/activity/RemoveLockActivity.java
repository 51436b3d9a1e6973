/*
 * Unbinds one lock, identified by the lockId extra, from the account. The remove button shows a
 * LoadingDialog and calls LockApi.removeLock. The callback closes the dialog, and only on a 200
 * reply sets RESULT_OK, shows a toast and finishes, so a caller that started this screen for a
 * result receives RESULT_OK.
 */
package com.velderen.falock.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.widget.LoadingDialog;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;

/**
 * 解绑门锁页
 *
 * @package com.velderen.falock.activity
 */

public class RemoveLockActivity extends BaseActivity {

    private int lockId;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_lock);

        // A missing extra gives 0, which is sent to removeLock as it is.
        lockId = getIntent().getIntExtra("lockId", 0);
        findViewById(R.id.btn_remove_lock).setOnClickListener(this);
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().popActivity(this);
    }

    @Override
    public void initToolbarViews(Toolbar toolbar, TextView tvTitle, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, tvTitle, rightView, rightImage, spaceView);
        tvTitle.setText(getString(R.string.lock_remove_title));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_remove_lock:
                // A new dialog is made on each tap and kept in the field so the API callbacks can
                // close it.
                progressDialog = new LoadingDialog(context);
                progressDialog.show();
                removeLock();
                break;
        }
    }

    /**
     * 调用解绑门锁接口
     */
    private void removeLock() {
        LockApi.getInstance().removeLock(lockId, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog is dismissed only if it still exists and is showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResponse(int code, String msg, String data) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // 解绑成功，返回锁列表页面，关闭当前页
                if (code == 200) {
                    // Any reply other than 200 closes the dialog but leaves the screen open, with
                    // no message.
                    setResult(RESULT_OK);

                    ToastUtils.show(context, R.string.lock_remove_success);
                    finish();
                }
            }
        });
    }
}
