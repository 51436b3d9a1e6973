/*
 * Runs a capture screen with a resizable camera preview, front/back switching and a flash toggle,
 * and it only accepts a picture that contains a large enough face. onCreate checks the camera,
 * wires the buttons and, on first run, shows a two-page guide dialog. onResume builds the preview
 * and onPause tears it down, so the preview exists only while the activity is in front. The
 * shutter goes through BtnListeners to the preview's jpeg callback, which saves, rotates, scales
 * and face-checks the shot, then either restarts the preview or writes the final JPEG and returns
 * its path through setResult. Fields such as cameraPosition, isShow1, scroll and previewing are
 * shared between the outer activity and the inner preview class.
 */
package com.sz.velderen.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.velderen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends ActivityBase implements
        ViewPager.OnPageChangeListener {


    /**
     * Preferences file and key for the first-run guide. The key reads true until the user taps the
     * confirm area inside the guide.
     */
    public static final String PREFS_NAME2 = "prefs2";
    public static final String FIRST_START2 = "first2";
    Camera mCamera;
    private Animation animation;
    private IPhoneDialog iphone_dialog;
    private IPhoneDialogfirst ddialog2;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    /**
     * Static, so it is shared across instances. onCreate replaces it with the two guide drawables,
     * and setCurView bounds its positions by this length.
     */
    private static int[] pics = new int[2];
    private ViewPager vp;
    private LinearLayout bottom_two;
    private RelativeLayout guide1;
    private SharedPreferences spn2;
    private boolean first2;
    private RelativeLayout tongyi;
    private int position;
    /**
     * qiehuan alternates this between 1 and 0, and the next preview is built with it.
     */
    private int mCameraId = 1;
    private int recLen;
    private ResizableCameraPreview mPreview;
    private RelativeLayout mLayout;
    private ImageView btn_shutter;
    private ImageView changgeImage;
    private ImageView flashLED;
    private int cameraPosition;
    private String path;
    private FileOutputStream fileOutputStream;
    private TextView zhongjian_tishi;

    private Bitmap img = null;
    private byte[] imgData = null;

    private int imageWidth,imageHeight;
    /**
     * Upper bound passed to FaceDetector and the length of myFace, so at most this many faces are
     * reported per shot.
     */
    private int numberOfFace=5;
    private FaceDetector.Face[] myFace;
    float myEyesDistance;
    int numberOfFaceDetected;
    /**
     * Rotation in degrees last set by the outer rotate helpers. The capture callback resets it to
     * 0 after each shot.
     */
    private int scroll = 0;
    private LinearLayout logo1;

    String strName, strIdcard;
    /**
     * Time in ms of the last accepted shutter tap. It starts at 0, so the first tap always passes
     * the one-second gap check.
     */
    long lastClick;
    
    private FaceDetector myFaceDetect;
    
    private TimerTask mTimerTask;
	private Timer mTimer;
    
    private final int ResultCode = 54135;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断手机摄像头是否开启
        if (!ActivityBase.isCameraCanUse()) {
            showCustomToast("您没有开启手机摄像头!");
            finish();
        } else {
            setContentView(R.layout.activity_camera);
            pics = new int[]{R.drawable.guide01, 
                    R.drawable.guide02,};
            // A missing extra yields null rather than an exception, so the empty-string fallback
            // applies only if reading the intent itself throws.
            try {
            	strName = getIntent().getStringExtra("strName");
                strIdcard = getIntent().getStringExtra("strIdcard");
            } catch (Exception e) {
                strName = "";
                strIdcard = "";
            	Log.e("CameraActivity", "intent中strName/strIdcard/lockId字段为空");
                e.printStackTrace();
            }
            // The start state pairs the back camera with position 1 and isShow1 true. qiehuan
            // flips all three together, so they must stay in step.
            position = 1;
            isShow1 = true;
            previewing = true;
            cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
            logo1 = (LinearLayout) findViewById(R.id.logo1);
            logo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mLayout = (RelativeLayout) findViewById(R.id.layout);
            btn_shutter = (ImageView) findViewById(R.id.iv_camera_take_photo);
            btn_shutter.setOnClickListener(new BtnListeners());
            changgeImage = (ImageView) findViewById(R.id.iv_title_change_camera);
            changgeImage.setOnClickListener(new BtnListeners());
            flashLED = (ImageView) findViewById(R.id.iv_title_flash_led);
            flashLED.setOnClickListener(new BtnListeners());
            // The flash button stays hidden until the user first switches camera.
            flashLED.setVisibility(View.GONE);
            flashLED.setBackgroundResource(R.drawable.ic_camera_top_bar_flash_off_normal);
            btn_switch1 = (ImageView) findViewById(R.id.btn_switch1);
            btn_switch1.setOnClickListener(new BtnListeners());
            zhongjian_tishi = (TextView) findViewById(R.id.zhongjian_tishi);
            spn2 = getSharedPreferences(PREFS_NAME2, 0);
            // Defaults to true when the key is absent, so the guide appears on the first launch
            // and on every later one until the confirm tap stores false.
            first2 = spn2.getBoolean(FIRST_START2, true);
            final SharedPreferences.Editor editor2 = spn2.edit();
            if (first2) {
                ddialog2 = new IPhoneDialogfirst(this,R.style.Dialog_Fullscreen);
                ddialog2.show();
                clearTimer();
                views = new ArrayList<View>();
                // One page per entry in pics. Each decoded bitmap is set on the image of a freshly
                // inflated guideimgview layout.
                for (int i = 0; i < pics.length; i++) {
                    View view2 = LayoutInflater.from(
                            getApplicationContext()).inflate(
                            R.layout.guideimgview, null);
                    ImageView img2 = (ImageView) view2
                            .findViewById(R.id.view_image);
                    img2.setImageBitmap(BitmapFactory.decodeResource(
                            this.getResources(), pics[i]));
                    views.add(img2);
                }
                vp = (ViewPager) ddialog2.findViewById(R.id.viewpager);
                vpAdapter = new ViewPagerAdapter(views);
                vp.setAdapter(vpAdapter);
                vp.setOnPageChangeListener(this);
                bottom_two = (LinearLayout) ddialog2
                        .findViewById(R.id.bottom_two);
                guide1 = (RelativeLayout) ddialog2.findViewById(R.id.guide1);
                guide1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing through guide1 does not store the flag, so the guide shows again
                        // on the next launch.
                        ddialog2.dismiss();
                    }
                });
                tongyi = (RelativeLayout) ddialog2
                        .findViewById(R.id.guide_delete);
                tongyi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this tap stores false, and commit writes it synchronously before
                        // the dialog closes.
                        editor2.putBoolean(FIRST_START2, false);
                        editor2.commit();
                        ddialog2.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Cancels and drops both timer objects. The null checks let it run when neither was ever
     * created, as in onCreate.
     */
    private void clearTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}	
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new preview for the current mCameraId, matching the removal in
        // onPause.
        createCameraPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is stopped before its view is removed, and mPreview stays null until the
        // next onResume rebuilds it.
        mPreview.stop();
        mLayout.removeView(mPreview);
        mPreview = null;
    }

    /**
     * Builds a FitToParent preview for mCameraId without swapped sizes and inserts it at index 0
     * of mLayout, so it is drawn beneath the layout's other children.
     */
    private void createCameraPreview() {
        // Create our Preview view and set it as the content of our activity.
        mPreview = new ResizableCameraPreview(this, mCameraId,
                CameraPreview.LayoutMode.FitToParent, false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        //添加相机的预览
        mLayout.addView(mPreview, 0, layoutParams);
    }

    /**
     * Subclasses the preview to add camera switching, capture, flash and rotation. It overrides
     * surfaceChanged so that the size chosen for the surface can trigger a layout change before
     * the camera is configured.
     */
    public class ResizableCameraPreview extends CameraPreview {

        private static final String LOG_TAG = "ResizableCameraPreviewSample";
        private static final boolean DEBUGGING = true;

        /**
         * The captured JPEG is saved, decoded, rotated and scaled to 300 px wide, then checked for
         * faces. A shot that cannot be saved, a shot with no face, or a face that is too small,
         * restarts the preview. Only an accepted shot ends the activity.
         */
        Camera.PictureCallback jpeg = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The preview is stopped first so the frame freezes while the shot is processed.
                // Each rejection path below restarts it.
                mCamera.stopPreview();
                CameraActivity.this.previewing = true;

                // A millisecond timestamp name keeps each raw shot in its own file.
                String imgName = System.currentTimeMillis() + ".jpg";
                path = FileUtil.getWaterPhotoPath() + imgName;
                if (SystemMethod.saveBitmap(path, data) == 1) {
                    // The saved file is decoded, rotated by the inner scrollImageView (270 degrees
                    // for the back camera, 90 for the front) and scaled to 300 px wide. For
                    // example, a 1600x1200 decode rotates to 1200x1600 and scales by 0.25 to
                    // 300x400.
                    img = zoomImg(scrollImageView(SystemMethod.getdecodeBitmap(path)), 300, 800);
                } else {
                    showCustomToastimg("照片保存失败");
                    mCamera.startPreview();
                }
                // Each outcome below sets img back to null. So after a failed save this test is
                // false and only the failure toast shows.
                if (img != null) {
                    //获取到拍摄图片的长和宽
                    imageWidth = img.getWidth();
                    imageHeight = img.getHeight();
                    // FaceDetector needs the bitmap size up front, and the 300 px width is even,
                    // as FaceDetector requires. findFaces fills myFace and returns how many
                    // entries it set.
                    myFace = new FaceDetector.Face[numberOfFace];
                    //创建一个FaceDetector
                    myFaceDetect = new FaceDetector(imageWidth, imageHeight,
                            numberOfFace);
                    try {
                        numberOfFaceDetected = myFaceDetect.findFaces(img,
                                myFace);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // No face found: restart the preview and show the shutter again.
                    if (numberOfFaceDetected == 0) {
                        showCustomToastimg("请对准脸部拍照");
                        mCamera.startPreview();
                        previewing = true;
                        img = null;
                        scroll = 0;
                        btn_shutter.setVisibility(View.VISIBLE);
                    } else if (numberOfFaceDetected > 0) {
                        //逐个读取每个人脸，可识别的人数很少（5个），最后一张脸的矩形用于判断
                        int left = 0;
                        int top = 0;
                        int right = 0;
                        int bottom = 0;
                        // Each face overwrites the box, so only the last detected face is tested
                        // below. The box is the midpoint plus and minus twice the eye distance on
                        // each axis.
                        for (int i = 0; i < numberOfFaceDetected; i++) {
                            FaceDetector.Face face = myFace[i];
                            PointF myMidPoint = new PointF();
                            face.getMidPoint(myMidPoint);
                            myEyesDistance = face.eyesDistance();

                            //用左上右下的方式获得face所在的矩形。
                            left = (int) (myMidPoint.x - myEyesDistance * 2);
                            top = (int) (myMidPoint.y - myEyesDistance * 2);
                            right = (int) (myMidPoint.x + myEyesDistance * 2);
                            bottom = (int) (myMidPoint.y + myEyesDistance * 2);
                        }
                        // A box lying between x=13 and x=282 of the 300 px image counts as too
                        // small, and the user is asked to come closer. Example: midpoint x=150 and
                        // eye distance 30 give left 90 and right 210, so the shot is rejected. An
                        // eye distance of 70 gives left 10, below 13, so the shot is accepted.
                        if (left >= 13 && right <= 282) {
                            showCustomToastimg("拍摄距离近点");
                            mCamera.startPreview();
                            previewing = true;
                            img = null;
                            scroll = 0;
                            btn_shutter.setVisibility(View.VISIBLE);
                        } else {
                            previewing = true;
                            img = null;
                            imgData = null;
                            scroll = 0;
                            // cameraPosition holds a CameraInfo facing constant (back 0, front 1),
                            // so its text picks the rotation. The original file is decoded again
                            // at full size rather than reusing the scaled copy.
                            String cameraPositionText = String.valueOf(cameraPosition);
                            //原图
                            Bitmap original = SystemMethod.getdecodeBitmap(path);
                            Bitmap rotated = null;
                            if ("0".equals(cameraPositionText)) {
                                // Inside this inner class the unqualified call resolves to the
                                // inner scrollImageView, which turns a back-camera shot by 270
                                // degrees. A front-camera shot goes through the outer
                                // scrollImageView1 at 90.
                                rotated = scrollImageView(original);
                            }
                            if ("1".equals(cameraPositionText)) {
                                rotated = scrollImageView1(original);
                            }
                            Bitmap bitmap;
                            bitmap = FileUtil.getpressimg(rotated);
                            String sDirPath, sPath;
                            // Output goes to external storage when it is mounted, otherwise to the
                            // data directory. sPath and file1 name the same file.
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                sDirPath = Environment
                                        .getExternalStorageDirectory() + "";
                                sPath = sDirPath + "/jpegtrue.jpg";
                            } else {
                                sDirPath = Environment.getDataDirectory()
                                        .getAbsolutePath() + "";
                                sPath = sDirPath + "/jpegtrue.jpg";
                            }
                            File file1 = new File(sDirPath, "jpegtrue.jpg");
                            // Removing the old result first means each accepted shot replaces
                            // jpegtrue.jpg.
                            if (file1.exists()) {
                                file1.delete();
                            }
                            try {
                                fileOutputStream = new FileOutputStream(file1);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                showCustomToastimg("照片保存失败");
                                mCamera.startPreview();
                                return;
                            }
                            // Writes a quality-87 JPEG into the stream opened above. A failure to
                            // open has already returned with the preview restarted.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 87,
                                    fileOutputStream);
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (mCamera != null) {
                                mCamera.stopPreview();
                            }
                            // The caller receives the final file path under the extra key path.
                            Intent intent = new Intent();
                            intent.putExtra("path", sPath);
                            setResult(RESULT_OK, intent);
                            CameraActivity.this.finish();
                        }

                    }

                }

            }

        };

        /**
         * 切換攝影機
         */
        public void qiehuan() {
            // Same teardown and rebuild as onPause and onResume, with the facing flipped in
            // between so the new preview opens the other camera id.
            mPreview.stop();
            mLayout.removeView(mPreview);
            if (isShow1) {
                cameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
                position = 0;
                isShow1 = false;
            } else {
                cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
                position = 1;
                isShow1 = true;
            }
            mCameraId = position;
            createCameraPreview();
        }

        /**
         * 拍照按鈕
         */
        public void doTakePicture() {
            // Only the JPEG callback is passed; the shutter and raw callbacks are null.
            mCamera.takePicture(null, null, jpeg);
        }

        /*
         * 设置闪光
         */
        public void flash() {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                String flashMode = parameters.getFlashMode();
                // Cycles on, torch, off, then back to on. Any other mode, including null when the
                // camera has no flash, moves to on.
                if ("on".equals(flashMode)) { // 当前为开启，改成常亮
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if ("torch".equals(flashMode)) { // 当前为常亮，改成关闭
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashLED.setBackgroundResource(R.drawable.ic_camera_top_bar_flash_off_normal);
                } else { // 当前为关闭，改成开启
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    flashLED.setBackgroundResource(R.drawable.ic_camera_top_bar_flash_on_normal);
                }
                mCamera.setParameters(parameters);
            }
        }

        public ResizableCameraPreview(Activity activity, int cameraId,
                                      CameraPreview.LayoutMode mode, boolean swapSizes) {
            super(activity, cameraId, mode);

            // count is read before the loop, so the swapped sizes appended inside it are not
            // swapped again. A list of 3 sizes runs the loop 3 times and ends with 6 entries.
            if (swapSizes) {
                // 追加宽高互换后的预览尺寸
                List<Camera.Size> sizeList = mPreviewSizeList;
                int count = sizeList.size();
                for (int c = 0; c < count; c++) {
                    Camera.Size old = sizeList.get(c);
                    Camera.Size swapped = mCamera.new Size(old.height, old.width);
                    sizeList.add(swapped);
                }
            }
        }

        /**
         * 攝影機旋轉角度
         */
        public Bitmap scrollImageView(Bitmap b) {
            Matrix m = new Matrix();
            // degrees stays 0 for any facing other than back or front.
            int degrees = 0;
            if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK) {
                degrees = 270;
            }
            if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                degrees = 90;
            }
            m.preRotate(degrees);
            return Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                    b.getHeight(), m, true);
        }

        // 设置拍摄的预览
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Now that the size is known, set up the camera parameters and
            // begin the preview.
            mCamera.stopPreview();
            Camera.Parameters parameters = mCamera.getParameters();
            boolean isPortrait = isPortrait();
            // Setup takes two passes. The first picks preview and picture sizes and may request a
            // surface resize, then returns. On the following surface change mSurfaceConfiguring is
            // true, so the size step is skipped and the camera is configured and started.
            if (!mSurfaceConfiguring) {
                Camera.Size size = determinePreviewSize(isPortrait, w, h);
                Camera.Size pictureSize = determinePictureSize(size);
                if (DEBUGGING) {
                    Log.v(LOG_TAG, "Desired Preview Size - w: " + w + ", h: "
                            + h);
                }
                mPreviewSize = size;
                mPictureSize = pictureSize;
                // As the preview size and to be rotated preview size can be
                // very
                // different and it will take some time to reconfigure
                // the camera we will first test if the preview size format
                // differs from the format requested and then requst a size
                // change.
                mSurfaceConfiguring = adjustSurfaceLayoutSize(size, isPortrait, w, h);
                // Continue executing this method if this method does not
                // require the surface to be resized
                if (mSurfaceConfiguring) {
                    return;
                }
            }

            // 设置相机参数
            configureCameraParameters(parameters, isPortrait);
            // Cleared here so that the next surface change recomputes sizes.
            mSurfaceConfiguring = false;

            // Finally we can start the preview
            try {
                mCamera.startPreview();
            } catch (Exception ex) {
                // A start failure is reported as a long toast and, with DEBUGGING on, logged. The
                // method does not retry.
                Toast.makeText(mActivity,
                        "Failed to start preview: " + ex.getMessage(),
                        Toast.LENGTH_LONG).show();
                if (DEBUGGING) {
                    Log.w(LOG_TAG,
                            "Failed to start preview: " + ex.getMessage());
                }
            }
        }

        /**
         * sizeId indexes mPreviewSizeList, so it must lie within its size, which includes any
         * swapped entries added in the constructor.
         */
        public void setPreviewSize(int sizeId, int w, int h) {
            mCamera.stopPreview();

            Camera.Parameters parameters = mCamera.getParameters();
            boolean isPortrait = isPortrait();

            Camera.Size size = mPreviewSizeList.get(sizeId);
            Camera.Size pictureSize = determinePictureSize(size);

            if (DEBUGGING) {
                Log.v(LOG_TAG, "Requested Preview Size - w: " + size.width
                        + ", h: " + size.height);
            }

            mPreviewSize = size;
            mPictureSize = pictureSize;

            boolean needsSurfaceStep = adjustSurfaceLayoutSize(size,
                    isPortrait, w, h);

            // If we do not need a surface level step
            // reconfigure the camera parameters immediately
            if (!needsSurfaceStep) {
                configureCameraParameters(parameters, isPortrait);

                try {
                    mCamera.startPreview();
                } catch (Exception ex) {
                    Toast.makeText(
                            mActivity,
                            "Failed to satart preview: " + ex.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                mSurfaceConfiguring = false;
            } else {
                // When the layout must change first, this flag makes the next surfaceChanged skip
                // size selection and go straight to configuring and starting.
                mSurfaceConfiguring = true;
            }
        }

        public List<Camera.Size> getSupportedPreivewSizes() {
            return mPreviewSizeList;
        }

    }

    /**
     * 按目标宽度等比缩放图片
     */
    public static Bitmap zoomImg(Bitmap new_Bitmap, int destWidth, int destHight) {
        // Scales both axes by destWidth / width, so the aspect ratio holds and the height follows
        // from it. For example, 1200x1600 with destWidth 300 gives sx 0.25 and a 300x400 bitmap.
        int width = new_Bitmap.getWidth();
        int hight = new_Bitmap.getHeight();
        float sx = (float) destWidth / (float) width;
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sx);
        return Bitmap.createBitmap(new_Bitmap, 0, 0, width, hight, matrix, true);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private class BtnListeners implements View.OnClickListener {
        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {
            // Taps within 1000 ms of the last accepted one only show a toast and leave lastClick
            // unchanged. For example, with lastClick 4000 a tap at 4600 is refused and a tap at
            // 5100 is taken.
            if (v.getId() == R.id.iv_camera_take_photo) {
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    showCustomToastimg("两次点击的时间间隔要1秒");
                } else {
                    lastClick = System.currentTimeMillis();
                    // Any exception from the capture call is ignored, so a failed capture leaves
                    // the screen as it was.
                    try {
                        if (previewing) {
                            mPreview.doTakePicture();
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (v.getId() == R.id.iv_title_change_camera) {
                // Switching reveals the flash button, which stays visible from then on.
                flashLED.setVisibility(View.VISIBLE);
                mPreview.qiehuan();
            } else if (v.getId() == R.id.iv_title_flash_led) {
                mPreview.flash();

            } else if (v.getId() == R.id.btn_switch1) {
            }

        }
    }

    boolean previewing;
    private boolean isShow1;
    private ImageView btn_switch1;

    /**
     * Unlike the inner method of the same name, this one stores the angle in the scroll field (270
     * for back, 90 for front) before rotating.
     */
    public Bitmap scrollImageView(Bitmap b) {
        Matrix m = new Matrix();
        if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK) {
            scroll = 270;
        }
        if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {

            scroll = 90;
        }
        m.preRotate(scroll);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    /**
     * Always rotates by 90 degrees and records that in scroll. The capture path uses it for
     * front-camera shots.
     */
    public Bitmap scrollImageView1(Bitmap b) {
        Matrix m = new Matrix();
        scroll = 90;
        m.preRotate(scroll);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                b.getHeight(), m, true);

    }
    
    /**
     * Returns true as soon as any network reports CONNECTED. A null array, or no connected entry,
     * gives false.
     */
    private boolean isNetworkAvailable() {
  		Context context = getApplicationContext();
  		ConnectivityManager cm = (ConnectivityManager) context
  				.getSystemService(Context.CONNECTIVITY_SERVICE);
  		NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
  		if (networkInfo != null) {
  			for (int i = 0; i < networkInfo.length; i++) {
  				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
  					return true;
  				}
  			}
  			return false;
  		} else {
  			return false;
  		}
  	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and cancels the timers, then still passes the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	this.finish();
        	clearTimer();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The guide's bottom bar is hidden on the first page and shown on the rest, so with two
        // pages it appears only on the last.
        if (position == 0) {
            bottom_two.setVisibility(View.INVISIBLE);
        } else {
            bottom_two.setVisibility(View.VISIBLE);
        }

    }

    private void setCurView(int position) {
        // Positions outside 0 to pics.length - 1 are ignored.
        if (position < 0 || position >= pics.length) {
            return;
        }
        vp.setCurrentItem(position);

    }
}
