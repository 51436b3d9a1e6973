/*
 * Shows a camera's live preview on a SurfaceView and sizes the view to fit the chosen preview
 * size. The constructor opens the camera and caches its supported preview and picture sizes.
 * surfaceCreated attaches the surface to the camera, and surfaceDestroyed releases it through
 * stop. Subclasses must supply surfaceChanged. The protected helpers let them pick a preview size
 * by aspect ratio, pick a matching picture size, resize the view and then push both sizes to the
 * camera.
 */
package com.sz.velderen.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览：打开给定id的摄像头，按预览尺寸调整自身大小。相机的尺寸都是横向的，竖屏时宽高互换。
 */
public abstract class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public enum LayoutMode {
        FitToParent // 等比缩放，完整显示在父视图内
    }

    protected Activity mActivity;
    protected Camera mCamera;
    protected List<Camera.Size> mPreviewSizeList;
    private List<Camera.Size> mPictureSizeList;
    protected Camera.Size mPreviewSize;
    protected Camera.Size mPictureSize;
    protected boolean mSurfaceConfiguring;

    public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        mActivity = activity;
        getHolder().addCallback(this);
        // Camera.open throws a RuntimeException when the camera cannot be connected, so
        // construction fails in that case.
        mCamera = Camera.open(cameraId);
        Camera.Parameters parameters = mCamera.getParameters();
        // The size lists are read once here, and closestSize searches only these cached lists.
        mPreviewSizeList = parameters.getSupportedPreviewSizes();
        mPictureSizeList = parameters.getSupportedPictureSizes();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A failure is only printed, and the camera then has no display surface.
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // stop nulls mCamera, so this instance cannot preview again once its surface is gone.
        stop();
    }

    protected boolean isPortrait() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected Camera.Size determinePreviewSize(boolean portrait, int reqWidth, int reqHeight) {
        // Camera sizes are landscape, so in portrait the requested sides are swapped: a 1080x1920
        // area gives 1920/1080, about 1.78.
        float ratio = portrait ? (float) reqHeight / reqWidth : (float) reqWidth / reqHeight;
        return closestSize(mPreviewSizeList, ratio);
    }

    protected Camera.Size determinePictureSize(Camera.Size previewSize) {
        // Uses the preview's own ratio so the saved picture has the same shape as what was shown.
        return closestSize(mPictureSizeList, (float) previewSize.width / previewSize.height);
    }

    /**
     * 宽高比最接近的尺寸，比例相同时取面积大的
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            // Equal differences go to the larger area: for ratio 16/9, 1280x720 and 1920x1080 tie
            // and 1920x1080 is kept. An empty list returns null.
            if (diff < bestDiff || diff == bestDiff && size.width * size.height > best.width * best.height) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * 按预览尺寸等比缩放到可用区域内。尺寸需要改变时设置新的布局参数并返回true，
     * 相机参数等下一次surfaceChanged再配置。
     */
    protected boolean adjustSurfaceLayoutSize(Camera.Size previewSize, boolean portrait,
                                              int availableWidth, int availableHeight) {
        // In portrait the landscape size is turned, so a 1920x1080 preview is laid out 1080 wide
        // and 1920 high.
        float width = portrait ? previewSize.height : previewSize.width;
        float height = portrait ? previewSize.width : previewSize.height;
        // The smaller factor keeps the whole preview inside the area: 1080x1920 in 1080x1800 gives
        // min(1.0, 0.9375), so 1012x1800.
        float scale = Math.min(availableWidth / width, availableHeight / height);
        int layoutWidth = (int) (width * scale);
        int layoutHeight = (int) (height * scale);
        // When the view already fills the area, false tells the caller to configure the camera
        // now.
        if (layoutWidth == availableWidth && layoutHeight == availableHeight) {
            return false;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutParams.height = layoutHeight;
        setLayoutParams(layoutParams);
        return true;
    }

    protected void configureCameraParameters(Camera.Parameters cameraParams, boolean portrait) {
        // 90 degrees turns the landscape sensor image upright on a portrait screen. mPreviewSize
        // and mPictureSize must already be set.
        mCamera.setDisplayOrientation(portrait ? 90 : 0);
        cameraParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        cameraParams.setPictureSize(mPictureSize.width, mPictureSize.height);
        mCamera.setParameters(cameraParams);
    }

    /**
     * 停止预览并释放摄像头，重复调用无影响
     */
    public void stop() {
        // An early return makes a second call harmless, for example stop followed by
        // surfaceDestroyed.
        if (mCamera == null) {
            return;
        }
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }
}
