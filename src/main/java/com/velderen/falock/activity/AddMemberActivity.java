/*
 * Form for adding a member to a lock, with a mobile number, a remark and a room. An address-book
 * button asks for READ_CONTACTS if needed, then opens the contact picker and fills remark and
 * mobile from the chosen contact. Saving validates the fields in order and then calls
 * LockApi.addMember for the lock id passed in the intent. A loading dialog stays up until the
 * callback arrives. On HTTP 200 the activity returns RESULT_OK and finishes.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.PhoneUtils;
import com.velderen.falock.widget.LoadingDialog;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;

public class AddMemberActivity extends BaseActivity {

    private ImageButton addressBookButton;
    private EditText mobileEdit, remarkEdit, roomEdit;
    private TextView errorTips;
    private Button saveButton;
    /**
     * Created anew for each submission and dismissed in both the failure and response callbacks.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_member);
        context = this;
        initViews();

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

        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setText(getString(R.string.member));
    }

    private void initViews() {
        saveButton = (Button) findViewById(R.id.btn_save);
        addressBookButton = (ImageButton) findViewById(R.id.btn_address_book);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        roomEdit = (EditText) findViewById(R.id.et_room);
        errorTips = (TextView) findViewById(R.id.tv_error_tips);

        saveButton.setOnClickListener(this);
        addressBookButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_save:
                // Trimming makes whitespace-only input count as empty in submitMember's checks.
                String mobile = mobileEdit.getText().toString().trim();
                String remark = remarkEdit.getText().toString().trim();
                String room = roomEdit.getText().toString().trim();
                submitMember(mobile, remark, room);
                break;

            case R.id.btn_address_book:
                pickContact();
                break;
        }
    }

    /**
     * 跳转通讯录
     */
    private void pickContact() {
        // If permission is already granted the picker opens at once; otherwise the result arrives
        // in onRequestPermissionsResult under request code 2.
        int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 must match case 2 in onRequestPermissionsResult, or the picker never
            // opens after the user grants access.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
        } else {
            startContactPicker();
        }
    }

    /**
     * 通讯录页面跳转
     */
    private void startContactPicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        // Request code 1 must match case 1 in onActivityResult, where the picked contact is read.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // Only READ_CONTACTS was requested, so only the first result is read. An empty
                // array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startContactPicker();
                } else {
                    Toast.makeText(this, getString(R.string.pwd_contact_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only the presence of data decides; resultCode is not consulted, so any result
                // that carries data is read.
                if (data != null) {
                    Uri contactData = data.getData();
                    String[] cols = readContact(contactData);
                    // readContact returns either null or a two-element array, so this effectively
                    // tests only for null.
                    if (cols != null && cols.length != 0) {
                        // The contact's display name becomes the remark.
                        remarkEdit.setText(cols[0]);
                        //联系人可能没有电话号码
                        if (cols[1] != null) {
                            // Strips spaces and hyphens, so "555 123-4567" becomes "5551234567"
                            // before it reaches the mobile field.
                            String mobileNum = cols[1].replace(" ", "").replace("-", "");
                            mobileEdit.setText(mobileNum);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the contact row for its display name and _ID, then queries the phone table for that
     * contact and keeps only the first number. cols[1] stays null when the contact has no phone
     * rows. Returns null only when the first query yields no cursor.
     */
    private String[] readContact(Uri contactData) {
        String[] cols = new String[2];
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(contactData, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            cols[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // The selection is built by concatenating the contact id, so it matches phone rows
            // whose CONTACT_ID equals that id.
            Cursor mobileCursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
                    null, null);
            if (mobileCursor != null) {
                if (mobileCursor.moveToFirst()) {
                    cols[1] = mobileCursor.getString(mobileCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                // Both cursors are closed before returning, inner first, so neither is left open.
                mobileCursor.close();
            }
            cursor.close();
            return cols;
        }
        return null;
    }

    /**
     * Checks run in order: mobile empty, mobile format, remark empty, room empty. The first
     * failure shows its message and returns without a network call. The tip is hidden first so
     * that a previously shown error disappears once it is fixed.
     */
    private void submitMember(String mobile, String remark, String room) {
        //输入检测
        errorTips.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mobile)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.member_mobile_hint));
            return;
        }
        // PhoneUtils.isValidMobile decides the accepted format; a rejected number shows the login
        // screen's wrong-mobile message.
        if (!PhoneUtils.isValidMobile(mobile)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.login_mobile_wrong));
            return;
        }
        if (TextUtils.isEmpty(remark)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.member_remark_hint));
            return;
        }
        if (TextUtils.isEmpty(room)) {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(getString(R.string.member_room_hint));
            return;
        }

        //显示对话框
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        // Without a "lockId" extra this becomes 0, which is then sent to the server as is.
        int lockId = getIntent().getIntExtra("lockId", 0);
        // 3600 * 24 * 365 * 10 is 315,360,000 seconds, ten 365-day years, well under the int
        // maximum of about 2.147 billion, so it cannot overflow.
        LockApi.getInstance().addMember(lockId, 3600 * 24 * 365 * 10, mobile, remark, room, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The guard avoids dismissing a dialog that is already gone. On failure nothing
                // else happens: no toast, and the result is left unchanged.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(int responseCode, String message, String body) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (responseCode == 200) {
                    ToastUtils.showToast(context, R.string.search_lock_add_success);
                    // RESULT_OK tells the activity that started this one that the member was
                    // added.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The activity stays open after a non-200 reply, so the user can edit the form
                    // and retry.
                    setResult(RESULT_CANCELED);
                }
            }
        });
    }
}
