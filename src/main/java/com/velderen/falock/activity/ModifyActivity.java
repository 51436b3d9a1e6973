/*
 * Single-screen form that edits one text value, chosen by the "what" extra: a user name, a lock
 * name, a resident's name, a remark, a lock address, or the name of a lock being added. onCreate
 * reads the extras into fields. A save click trims the input and dispatches on actionType to one
 * method. That method validates through checkInput, shows a LoadingDialog and calls LockApi; on
 * code 200 it reports the value by result, local broadcast or preferences, then finishes. Adding a
 * lock chains modifyLockInfo and then bindLock, and opens MainActivity with lock data rebuilt from
 * the start intent.
 */
package com.velderen.falock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;

import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.Master;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.LoadingDialog;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;

/**锁名称/管理员名称/常住人员姓名/...*/
public class ModifyActivity extends BaseActivity {

    private EditText nameEdit;
    /**错误信息*/
    private TextView errorTips;
    /**
     * Filled from the "nameHint" extra; checkInput also uses it as the error text when the input
     * is empty.
     */
    private String nameHint;
    /**
     * A new dialog is made for each request; every callback dismisses it only while it is still
     * showing, so a repeated dismiss on the same dialog is skipped.
     */
    private LoadingDialog loadingDialog;
    /**
     * Read from the "what" extra and -1 when absent, in which case onCreate returns before the
     * save button gets its listener.
     */
    private int actionType; // 类型 1、3 - 修改用户名称 2 - 修改锁名称 4 - 输入新的常有住成员姓名 5 - 输入备注名称 6 - 修改锁详细地址 7 - 添加锁
    /**
     * Passed to every lock-related API call; 0 when the "lockId" extra is missing.
     */
    private int lockId;
    /**
     * Replaced by "" when the extra is absent, so the room-name and remark calls never receive
     * null.
     */
    private String mobile; // 常住成员手机号码
    /**
     * These fields keep the value each request was sent with, so the callbacks report the
     * submitted text rather than whatever the field holds by then.
     */
    private String newName;
    private String newRoomName;
    private String newRemarkName;
    /**自定义的锁描述信息*/
    private String newAddr;
    private String newUserName;
    private String from; // 来自于哪个页面：SearchLockActivity、MainActivity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        AppActivityManager.getInstance().pushActivity(this);
        // The dialogs, toasts and broadcasts below are built from this context.
        context = this;

        nameEdit = findViewById(R.id.et_user_name);
        Button saveButton = findViewById(R.id.btn_save);
        errorTips = findViewById(R.id.tv_error_tips);
        TextView tipsTv = findViewById(R.id.tv_tips);
        TextView lockNameTv = findViewById(R.id.tv_name);
        lockId = getIntent().getIntExtra("lockId", 0);
        mobile = getIntent().getStringExtra("mobile");
        mobile = mobile == null ? "" : mobile;
        from = getIntent().getStringExtra("from");
        actionType = getIntent().getIntExtra("what", -1);
        // With no action type, the tips, name label, hint and save listener are all left as the
        // layout defines them.
        if (actionType == -1) return;
        // 输入对话框显示的Tips提示信息
        if (getIntent().getBooleanExtra("showTips", false)) {
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText(getIntent().getStringExtra("tips"));
        } else {
            tipsTv.setVisibility(View.GONE);
        }
        // 在输入锁名称、修改锁名称界面显示当前的锁名称
        String curLockName = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(curLockName)) {
            curLockName = "";
        }
        lockNameTv.setText(curLockName);
        // The same hint doubles as the empty-input error message in checkInput.
        nameHint = getIntent().getStringExtra("nameHint");
        nameEdit.setHint(nameHint);
        lockNameTv.setText(TextUtils.isEmpty(curLockName) ? "" : curLockName);

        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the pushActivity registration made in onCreate.
        AppActivityManager.getInstance().popActivity(this);
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        TextView titleTextView = toolbar.findViewById(R.id.tv_title);
        // Title comes from the "title" extra of the start intent.
        titleTextView.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                // Trimmed, so input of only spaces counts as empty in checkInput.
                String name = nameEdit.getText().toString().trim();
                // Types 1 and 3 run the same user-name update; any value outside 1 to 7 matches no
                // case and sends nothing.
                switch (actionType) {
                    case 1: // 修改用户名
                        modifyUserName(name);
                        break;
                    case 2: // 修改锁名
                        modifyLockName(name);
                        break;
                    case 3: // 修改用户名
                        modifyUserName(name);
                        break;
                    case 4: // 给常住成员设置姓名
                        modifyRoomName(name);
                        break;
                    case 5: // 修改备注名
                        modifyRemarkName(name);
                        break;
                    case 6: // 修改锁详细地址
                        modifyLockDescr(name);
                        break;
                    case 7: // 添加锁
                        addLock(name);
                        break;
                }
                break;
        }
    }

    /**
     * 添加锁
     *
     * @param name 锁名称
     */
    private void addLock(String name) {
        // Stored before validation so addLockAndEnter can put it into the lock info once binding
        // succeeds.
        newName = name;
        if (checkInput(name)) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            // Names the lock with an empty description; the lock is bound only after this returns
            // 200.
            LockApi.getInstance().modifyLockInfo(lockId, name, "", new ApiCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(int code, String msg, String data) {
                    // On 200 the dialog is left showing, and the callbacks in addLockAndEnter
                    // dismiss it; any other code closes it and keeps the screen open.
                    if (code == 200) {
                        addLockAndEnter();
                    } else {
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * 修改锁名
     *
     * @param name 锁名称
     */
    private void modifyLockName(String name) {
        newName = name;
        if (checkInput(name)) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            // Name set, description empty; modifyLockDescr sends the reverse pair.
            LockApi.getInstance().modifyLockInfo(lockId, name, "", new ApiCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(int code, String msg, String data) {
                    // The dialog closes for every code; a non-200 response changes nothing else,
                    // so the user can try again.
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (code == 200) {
                        ToastUtils.show(context, R.string.common_modify_ok);
                        // Coming from SearchLockActivity, the name is saved locally and
                        // MainActivity is opened with the last lock; any other or missing "from"
                        // gets a broadcast and a result instead.
                        if (!TextUtils.isEmpty(from) && from.equals(SearchLockActivity.class.getSimpleName())) {
                            // 来自于SearchLockActivity
                            PreferenceUtil.putString("last_lock_name", newName);//本地保存锁信息
                            SimpleLockInfo lockInfo = PreferenceUtil.getLastLock();
                            startMainWithLock(lockInfo);
                        } else {
                            // 来自于MainActivity
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.velderen" +
                                    ".ACTION_MODIFY_LOCK_NAME").putExtra("lockName", newName));
                            setResult(RESULT_OK, new Intent().putExtra("lockName", newName));
                        }
                        // Reached only on 200, after either branch.
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 修改锁描述信息
     *
     * @param addr 锁在什么位置？比如：1号楼
     */
    private void modifyLockDescr(String addr) {
        newAddr = addr;
        if (checkInput(newAddr)) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            // Lock name sent empty, address set.
            LockApi.getInstance().modifyLockInfo(lockId, "", addr, new ApiCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(int code, String msg, String data) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (code == 200) {
                        ToastUtils.show(context, R.string.common_modify_ok);
                        // The broadcast, the stored "last_lock_descr" and the result all carry
                        // newAddr, so both a listening screen and the caller that started this
                        // screen see the change.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.velderen" +
                                ".ACTION_MODIFY_LOCK_ADDR").putExtra("lockAddr", newAddr));
                        PreferenceUtil.putString("last_lock_descr", newAddr);
                        setResult(RESULT_OK, new Intent().putExtra("lockAddr", newAddr));
                        finish();
                    }
                }
            });
        }
    }

    /**
     * @param userName 用户姓名
     */
    private void modifyUserName(String userName) {
        newUserName = userName;
        if (checkInput(newUserName)) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            // No lock id here: the request carries only the new user name.
            LockApi.getInstance().modifyUserName(userName, new ApiCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(int code, String msg, String data) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (code == 200) {
                        ToastUtils.show(context, R.string.common_modify_ok);
                        // The name is reported three ways: the result for the caller, a broadcast
                        // for other open screens, and "user_name" in preferences.
                        setResult(RESULT_OK, new Intent().putExtra("userName", newUserName));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.velderen" +
                                ".ACTION_MODIFY_USER_NAME").putExtra("userName", newUserName));
                        PreferenceUtil.putString("user_name", newUserName);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * @param roomName 常住人员姓名
     */
    private void modifyRoomName(String roomName) {
        newRoomName = roomName;
        if (checkInput(newRoomName)) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            // mobile picks which resident of lockId is renamed.
            LockApi.getInstance().modifyRoomName(lockId, mobile, roomName, new ApiCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(int code, String msg, String data) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (code == 200) {
                        ToastUtils.show(context, R.string.common_modify_ok);
                        setResult(RESULT_OK, new Intent().putExtra("roomName", newRoomName));
                        // This broadcast carries no extras; receivers learn only that member data
                        // changed, while the new name goes back through setResult.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.velderen" +
                                ".ACTION_MODIFY_MEMBER_INFO"));
                        finish();
                    }
                }
            });
        }
    }

    /**
     * @param remarkName 备注名称
     */
    private void modifyRemarkName(String remarkName) {
        newRemarkName = remarkName;
        if (checkInput(newRemarkName)) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            // Same pattern as modifyRoomName: mobile selects the member, and the same
            // ACTION_MODIFY_MEMBER_INFO signal is sent on success.
            LockApi.getInstance().modifyMemberRemark(lockId, mobile, remarkName, new ApiCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(int code, String msg, String data) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (code == 200) {
                        ToastUtils.show(context, R.string.common_modify_ok);
                        setResult(RESULT_OK, new Intent().putExtra("remarkName", newRemarkName));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.velderen" +
                                ".ACTION_MODIFY_MEMBER_INFO"));
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 绑定锁信息，并进入到MainActivity中
     */
    private void addLockAndEnter() {
        // Second step of adding a lock, reached only after modifyLockInfo returned 200; the dialog
        // opened in addLock is still showing.
        LockApi.getInstance().bindLock(lockId, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(int code, String msg, String data) {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (code == 200) {
                    ToastUtils.show(context, R.string.search_lock_add_success);
                    // Lock details come from the extras this screen was started with, and the name
                    // is replaced by the one just saved.
                    SimpleLockInfo lockInfo = lockInfoFromIntent(getIntent());
                    lockInfo.setName(newName);
                    //进入MainActivity
                    startMainWithLock(lockInfo);
                    finish();
                }
            }
        });
    }

    /**
     * Hides the error first, so a valid retry clears an earlier message; on empty input it shows
     * nameHint and returns false, and callers then send nothing.
     */
    private boolean checkInput(String input) {
        boolean valid = false;
        errorTips.setVisibility(View.GONE);
        if (TextUtils.isEmpty(input)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(nameHint);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 进入到MainActivity
     */
    private void startMainWithLock(SimpleLockInfo lockInfo) {
        // Copies each lockInfo field into the extras MainActivity receives; getMaster() is read
        // three times, so lockInfo must carry a master, which lockInfoFromIntent always sets.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("lock_id", lockInfo.getLock_id());
        intent.putExtra("mac", lockInfo.getMac());//锁mac地址
        intent.putExtra("name", lockInfo.getName());//锁名称
        intent.putExtra("descr", lockInfo.getDescr());//详细地址,自定义的描述信息
        intent.putExtra("Province", lockInfo.getProvince());
        intent.putExtra("City", lockInfo.getCity());
        intent.putExtra("Area", lockInfo.getArea());//所在区 市
        intent.putExtra("is_init", lockInfo.is_init());
        intent.putExtra("is_bind", lockInfo.is_bind());
        intent.putExtra("master_id", lockInfo.getMaster().getUid());
        intent.putExtra("master_name", lockInfo.getMaster().getName());
        intent.putExtra("master_tel", lockInfo.getMaster().getTel());

        startActivity(intent);
    }


    /**
     * Reads some keys that differ from those startMainWithLock writes ("lockId" and "lock_name"
     * here, "lock_id" and "name" there); missing ints become 0 and missing booleans false.
     */
    private SimpleLockInfo lockInfoFromIntent(Intent data) {
        if (data == null) return null;
        SimpleLockInfo lockInfo = new SimpleLockInfo();
        lockInfo.setLock_id(data.getIntExtra("lockId", 0));
        lockInfo.setMac(data.getStringExtra("mac"));//锁mac地址
        lockInfo.setName(data.getStringExtra("lock_name"));//锁名称,需用户自定义
        lockInfo.setDescr(data.getStringExtra("descr"));//详细地址,需用户自定义

        lockInfo.setProvince(data.getStringExtra("Province"));
        lockInfo.setCity(data.getStringExtra("City"));
        lockInfo.setArea(data.getStringExtra("Area"));//所在区 市
        lockInfo.setIs_init(data.getBooleanExtra("is_init", false));
        lockInfo.setIs_bind(data.getBooleanExtra("is_bind", false));

        // The master is rebuilt from three flat extras so startMainWithLock can read it back
        // through getMaster().
        Master master = new Master();
        master.setName(data.getStringExtra("master_name"));
        master.setUid(data.getIntExtra("master_id", 0));
        master.setTel(data.getStringExtra("master_tel"));
        lockInfo.setMaster(master);

        return lockInfo;
    }
}
