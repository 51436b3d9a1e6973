/*
 * Lets the user open a lock by face. After a camera permission check it launches the camera
 * screen, sends the returned photo to the server along with the entered name and ID number, and
 * hands the verdict back to the calling activity. Permission state is kept in two flags that
 * onResume, the permission callback and the open button all read. The verdict returns as the
 * result and similarity extras on RESULT_OK, and this screen then finishes.
 */
package com.velderen.falock.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.FaceIdentify;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.LogUtil;
import com.velderen.falock.widget.LoadingDialog;
import com.sz.velderen.camera.CameraActivity;

import java.io.IOException;

public class FaceLockActivity extends BaseActivity {
    private EditText nameEdit, idCardEdit;
    private Button openButton;
    /**
     * Read from the launching intent in onCreate; it is 0 when the extra is absent.
     */
    private int lockId;
    private String mac;
    /**
     * Read by the open button. checkCameraPermission sets it on each resume, and the permission
     * callback sets it too.
     */
    private boolean hasCameraPermission;
    /**
     * Once the prompt has been shown, this stays true for the life of this instance.
     */
    private boolean permissionRequested;
    private Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityContext = this;
        setContentView(R.layout.activity_face);
        lockId = getIntent().getIntExtra("lockId", 0);
        mac = getIntent().getStringExtra("mac");

        initViews();
        AppActivityManager.getInstance().pushActivity(this);
    }

    private void initViews() {
        openButton = (Button) findViewById(R.id.btn_open_lock);
        nameEdit = (EditText) findViewById(R.id.et_name);
        idCardEdit = (EditText) findViewById(R.id.et_idcard);
        openButton.setOnClickListener(this);
    }

    @Override
    public void initToolbarViews(Toolbar toolbar, TextView titleTV, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, titleTV, rightView, rightImage, spaceView);
        titleTV.setText(getString(R.string.face_open_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so a permission granted in system settings is picked up
        // when the user comes back.
        checkCameraPermission();
    }

    private void checkCameraPermission() {
        // Below API 23 permissions are granted at install time, so the else branch marks the
        // camera as usable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activityContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //没有摄像头权限，只问一次：拒绝后回到本页不再弹出
            if (!permissionRequested) {
                // Set before the request because closing the system prompt resumes this activity.
                // Without the flag, onResume would ask again in a loop.
                permissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
            hasCameraPermission = false;
        } else {
            hasCameraPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. Any result whose first entry is granted enables the
        // camera, and an empty array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasCameraPermission = true;
        } else {
            //权限申请失败
            hasCameraPermission = false;
            Toast.makeText(activityContext, getString(R.string.face_open_permission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().popActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_lock: //人脸开锁
                if (!hasCameraPermission) {
                    Toast.makeText(activityContext, getString(R.string.face_open_permission), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, CameraActivity.class);
                    // Request code 2 matches the check in onActivityResult.
                    startActivityForResult(intent, 2);
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) { //处理拍照结果
            // The camera screen is expected to return the photo's file path in the path extra.
            String filePath = data.getStringExtra("path"); //得到拍照路径
            LogUtil.info("人脸识别path:" + filePath);
            identifyFace(filePath); //人脸识别
        }
    }

    /**
     * 向服务器提交人脸识别信息
     *
     * @param filePath 拍照照片路径
     */
    private void identifyFace(String filePath) {
        // A new dialog is created for each attempt, and both callbacks dismiss it before doing
        // anything else.
        final LoadingDialog dialog = new LoadingDialog(this, getString(R.string.face_open_identify));
        dialog.show();

        String name = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        // Both fields are replaced together, even if only one of them is blank.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            //姓名或身份证号码为空时使用默认值
            name = "李明";
            idCard = "110101199001010000";
        }

        LockApi.getInstance().faceIdentify(name, idCard, filePath, new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only closes the dialog. No result is set, and the screen stays
                // open for another try.
                dialog.dismiss();
            }

            @Override
            public void onResponse(int returnCode, String msg, String data) {
                dialog.dismiss();
                //解析返回的JSON数据
                boolean result = false;
                String similarity = "";
                if (returnCode == 200) {
                    FaceIdentify faceIdentify = JsonParser.parseFaceIdentify(data);
                    if (faceIdentify != null) {
                        String validateResult = faceIdentify.getValidate_result();
                        // Only the exact string "1" counts as a match.
                        result = validateResult != null && "1".equals(validateResult);
                        similarity = faceIdentify.getSimilarity();
                    }
                }
                //人脸识别结果
                Intent intent = new Intent();
                intent.putExtra("result", result);
                intent.putExtra("similarity", similarity);
                // RESULT_OK is sent for every server response, including non-200 codes, so the
                // caller has to read the result extra rather than rely on the result code.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
