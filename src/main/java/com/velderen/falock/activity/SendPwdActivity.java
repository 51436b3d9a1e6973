/*
 * Collects a recipient's mobile number and an expiry time, then asks the server through LockApi to
 * issue a password for the lock whose id arrives in the launching intent's "lockId" extra. The
 * number can be typed or filled from a picked contact. The address-book button checks the contacts
 * permission (request code 2) and opens the system picker (request code 1), and onActivityResult
 * reads the chosen contact into the name and mobile fields. The expiry chosen in a date picker is
 * kept in validTime, which sendPassword requires before calling the server. On a 200 reply the
 * page shows a success toast and closes itself.
 */
package com.velderen.falock.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.DateUtil;
import com.velderen.falock.utils.PhoneUtils;
import com.velderen.falock.widget.DatePickerDialog;
import com.velderen.falock.widget.LoadingDialog;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Dynamic password send page
 */
public class SendPwdActivity extends BaseActivity {
    // 用户手机号码
    private EditText etMobile;
    // 用户姓名
    private EditText etUserName;
    // 错误提示
    private TextView tvErrorTips;
    // 密码有效期显示
    private TextView tvValidity;
    // 密码有效期
    private String validTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_pwd);
        context = this;

        // 用户手机号码
        etMobile = (EditText) findViewById(R.id.et_mobile);
        // 用户姓名
        etUserName = (EditText) findViewById(R.id.et_user_name);
        // 打开联系人
        ImageButton btnAddressBook = (ImageButton) findViewById(R.id.btn_address_book);
        // 发送动态密码
        Button btnSend = (Button) findViewById(R.id.btn_send);
        // 错误提示
        tvErrorTips = (TextView) findViewById(R.id.tv_error_tips);
        // 密码有效期显示
        tvValidity = (TextView) findViewById(R.id.tv_validity);

        // All three clickable views share the activity as their listener, and onClick tells them
        // apart by view id.
        btnAddressBook.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        findViewById(R.id.layout_validity).setOnClickListener(this);

        // Registered here and removed in onDestroy, so these two calls must stay paired.
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().popActivity(this);
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.pwd_title));
    }

    /**
     * Delegates to the base class first, then handles only the three ids wired up in onCreate; any
     * other id falls through.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_validity: // 选择密码有效期
                DatePickerDialog datePicker = new DatePickerDialog(this);
                datePicker.setListener(new DatePickerDialog.DatePickerListener() {
                    @Override
                    public void onDateSelected(String date) {
                        // A choice earlier than now is rejected with a toast and leaves validTime
                        // unchanged. A time equal to now passes because the test is strictly
                        // less-than.
                        long currentTime = DateUtil.currentTimeMillis();
                        // The same pattern is used in sendPassword, so both places parse the
                        // picked string the same way.
                        long selectTime = DateUtil.parseDateWithFormat(date, new SimpleDateFormat("yyyy-MM-dd HH:mm"));
                        if (selectTime < currentTime) {
                            Toast.makeText(context, getString(R.string.pwd_time_less_current), Toast.LENGTH_LONG).show();
                        } else {
                            tvValidity.setText(date);
                            validTime = date;
                        }
                    }
                });
                // The picker is shown as a popup anchored to the bottom of the content view.
                datePicker.showAtLocation(getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_send: // 发送密码
                // Only surrounding whitespace is trimmed; inner spaces or hyphens typed by hand
                // reach validation unchanged.
                String mobile = etMobile.getText().toString().trim();
                sendPassword(mobile);
                break;
            case R.id.btn_address_book: // 打开联系人
                checkContactPermission();
                break;
        }
    }

    /**
     * 服务端生成密码
     *
     * @param mobile 密码接收者手机号码
     */
    private void sendPassword(final String mobile) {
        // Any earlier error is hidden first, so at most one message shows, for the first check
        // that fails.
        tvErrorTips.setVisibility(View.GONE);
        // Checks run in order: empty number, then format via PhoneUtils, then missing expiry; the
        // request is sent only when all three pass.
        if (TextUtils.isEmpty(mobile)) {
            tvErrorTips.setVisibility(View.VISIBLE);
            tvErrorTips.setText(getString(R.string.member_mobile_hint));
        } else if (!PhoneUtils.isValidMobile(mobile)) {
            tvErrorTips.setVisibility(View.VISIBLE);
            tvErrorTips.setText(getString(R.string.login_mobile_wrong));
        } else if (TextUtils.isEmpty(validTime)) { // 未选择密码有效期
            tvErrorTips.setVisibility(View.VISIBLE);
            tvErrorTips.setText(getString(R.string.pwd_validity_tips));
        } else {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            // The parsed time is divided by 1000 and narrowed to int; for example, a parsed value
            // of 90000 becomes 90. The pattern has no seconds, so precision stops at minutes.
            int end = (int) (DateUtil.parseDateWithFormat(validTime, format) / 1000);
            final LoadingDialog loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            // The lock id comes from the launching intent and is 0 when the extra is absent.
            LockApi.getInstance().sendPassword(getIntent().getIntExtra("lockId", 0), mobile, end, 300, new ApiCallback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // On a network failure only the dialog closes; the form keeps its values, so
                    // the user can retry.
                    loadingDialog.dismiss();
                }

                @Override
                public void onResponse(int code, String message, String result) {
                    loadingDialog.dismiss();
                    // Any other code closes the dialog and keeps the page open without a message.
                    if (code == 200) {
                        ToastUtils.showToast(context, R.string.pwd_send_success);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 检查联系人读取权限
     */
    private void checkContactPermission() {
        // 判断权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager
                .PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under the same code 2.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
        } else {
            startContactPicker();
        }
    }

    /**
     * 跳转到系统联系人
     */
    private void startContactPicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        // Code 1 is the one onActivityResult matches to read the picked contact.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // An empty grantResults array counts as denied, the same as an explicit refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startContactPicker();
                } else {
                    Toast.makeText(this, getString(R.string.pwd_contact_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Without data, for example after a cancelled pick, both fields stay as they were.
                if (data != null) {
                    Uri uri = data.getData();
                    String[] contact = readContact(uri);
                    // The name is copied whenever a contact came back; the number only when one
                    // was found.
                    if (contact != null && contact.length != 0) {
                        etUserName.setText(contact[0]);
                        if (contact[1] != null) { // the contact may have no number
                            // Spaces and hyphens are stripped, so "12 34-56" becomes "123456",
                            // before sendPassword validates the field.
                            etMobile.setText(contact[1].replace(" ", "").replace("-", ""));
                        }
                    }
                }
                break;
        }
    }

    /**
     * 读取联系人
     *
     * @return 用户姓名和号码
     */
    private String[] readContact(Uri uri) {
        // Returns {name, number}, the number null when the contact has none. It returns null only
        // when the contact query gives no cursor.
        String[] contact = new String[2];
        ContentResolver contentResolver = getContentResolver();
        // This first query reads the picked contact for its display name and its id.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            contact[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // A second query over phone rows selects those whose CONTACT_ID equals that id, and
            // only the first row's number is kept.
            Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
            if (phones != null) {
                if (phones.moveToFirst()) {
                    contact[1] = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phones.close();
            }

            cursor.close();

            return contact;
        } else {
            return null;
        }
    }
}
