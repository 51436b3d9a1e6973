/*
 * Exercises CameraActivity under Robolectric: shoot puts a generated JPEG's path under
 * PictureCameraShadow.PICTURE before it starts the screen, so each test chooses what the shot
 * contains. Tests follow the face-size rules through toast text, the one-second gap between shots,
 * switching cameras, saves that fail, a phone without a back camera, and the guide dialog shown at
 * start. The public photo and wifiOnNotJoined helpers are reused by other screens' tests. The
 * After step clears the property so that no picture carries over into the next test.
 */
package com.sz.velderen.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sz.velderen.R;
import com.velderen.falock.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.camera.PictureCameraShadow;

public class CameraActivityTest extends AppTest {

    /** A 640×480 photo: a face of the given diameter (0: none) on a flat wall. */
    public static String photo(int diameter) throws Exception {
        // The face is a flat skin-toned disc centred at (320, 240) on white: diameter 400 covers x
        // 120 to 520 and y 40 to 440, diameter 120 covers x 260 to 380, and 0 draws nothing.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 480);
        g.setColor(new Color(190, 120, 90));
        g.fillOval(320 - diameter / 2, 240 - diameter / 2, diameter, diameter);
        // Each call makes a new temp file; it is removed only when the JVM exits, not after each
        // test.
        File file = File.createTempFile("face", ".jpg");
        file.deleteOnExit();
        ImageIO.write(image, "jpg", file);
        return file.getPath();
    }

    /** Wi-Fi switched on but joined to no network, on a phone without a mobile radio. */
    public static void wifiOnNotJoined(Context context) {
        ShadowConnectivityManager network = shadowOf(context.getSystemService(ConnectivityManager.class));
        // Wi-Fi is reported as available but IDLE and DISCONNECTED, so it is switched on yet
        // joined to nothing.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.IDLE,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A null entry removes the mobile network info, as on a device without a mobile radio.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    private static CameraActivity shoot(int diameter) throws Exception {
        // The property must be set before the activity starts and before the shutter click, which
        // reads the picture.
        System.setProperty(PictureCameraShadow.PICTURE, photo(diameter));
        CameraActivity camera = start(CameraActivity.class);
        click(camera, R.id.iv_camera_take_photo);
        return camera;
    }

    private static String toast() {
        // App toasts use their own layout, so the text is read from that layout's toast_text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static boolean previewing(CameraActivity camera) {
        // mPreview is private and is read by reflection; isPreviewing shows whether the preview
        // was restarted after a failed shot.
        CameraPreview preview = ReflectionHelpers.getField(camera, "mPreview");
        return shadowOf(preview.mCamera).isPreviewing();
    }

    @After
    public void noPhoto() {
        System.clearProperty(PictureCameraShadow.PICTURE);
    }

    @Test
    public void noFaceAsksToAimAtFaceThenRetakeIsTaken() throws Exception {
        // Diameter 0 gives a wall with no face.
        CameraActivity camera = shoot(0);
        assertEquals("请对准脸部拍照", toast());
        assertFalse(camera.isFinishing());
        // A new picture with a large face is set before the retake so that the next accepted shot
        // can succeed.
        System.setProperty(PictureCameraShadow.PICTURE, photo(400));
        click(camera, R.id.iv_camera_take_photo);
        // The click comes within a second of the first one, so it is refused with this toast.
        assertEquals("两次点击的时间间隔要1秒", toast());
        // Sleeps 1.1 s of real time so the next click falls outside the one-second gap.
        Thread.sleep(1_100);
        click(camera, R.id.iv_camera_take_photo);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    @Test
    public void smallFaceAsksToComeCloser() throws Exception {
        // A 120-pixel face is judged too far away; the screen stays open for another shot.
        CameraActivity camera = shoot(120);
        assertEquals("拍摄距离近点", toast());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void largeFaceReturnsSavedPhoto() throws Exception {
        CameraActivity camera = shoot(400);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("path");
        // A non-null decode shows that the returned path holds a readable image.
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    @Test
    public void switchOpensTheOtherOfTwoCameras() {
        CameraActivity camera = start(CameraActivity.class);
        // The screen opens camera 1 first, and one switch moves it to camera 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(camera, R.id.iv_title_change_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void wifiOnButNotJoinedIsNoNetwork() {
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        wifiOnNotJoined(screen);
        // The same check as IdentifyActTest, made through ActivityBase, also gives -1.
        assertEquals(-1, ActivityBase.checkNetworkConnection(screen, false));
    }

    /** A phone whose one camera faces the user: Camera.open(), the first back camera, gives null. */
    @Implements(Camera.class)
    public static class FrontCameraOnly extends PictureCameraShadow {
        @Implementation
        protected static Camera open() {
            // A null from the no-argument open stands for a phone that has no back camera.
            return null;
        }
    }

    @Test
    @Config(shadows = FrontCameraOnly.class)
    public void withoutBackCameraSaysSoAndCloses() {
        // Only create() is run, because the screen finishes inside onCreate.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).create().get();
        assertEquals("您没有开启手机摄像头!", toast());
        assertTrue(camera.isFinishing()); // Android then skips onStart and onResume
    }

    @Test
    public void shotThatCannotBeSavedSaysSoAndPreviewsAgain() throws Exception {
        // The photo folder must be empty for delete to succeed; the assertion confirms the setup
        // took effect before the shot.
        File folder = new File(FileUtil.getWaterPhotoPath());
        assertTrue(folder.delete() && folder.createNewFile()); // a file where the photo folder belongs
        CameraActivity camera = shoot(400);
        assertEquals("照片保存失败", toast());
        assertTrue(previewing(camera));
    }

    @Test
    public void photoThatCannotBeStoredSaysSoAndPreviewsAgain() throws Exception {
        // The shot is stored under this fixed name on external storage; a folder in its place
        // makes the store fail.
        File target = new File(Environment.getExternalStorageDirectory(), "jpegtrue.jpg");
        assertTrue(new File(target, "kept").mkdirs()); // a folder, not deletable, where the photo belongs
        CameraActivity camera = shoot(400);
        assertEquals("照片保存失败", toast());
        assertFalse(camera.isFinishing());
        // After the failure the preview runs again, so the user can retake without reopening the
        // screen.
        assertTrue(previewing(camera));
    }

    @Test
    public void hideSoftInputViewLeavesHiddenKeyboardHidden() {
        CameraActivity camera = start(CameraActivity.class);
        camera.hideSoftInputView();
        // The keyboard was never shown, so the call must leave it hidden rather than toggle it on.
        assertFalse(shadowOf(camera.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void guideShowsOnEachStartUntilDontShowAgain() throws Exception {
        // First start: the guide shows, and guide1 closes it for this start only.
        start(CameraActivity.class);
        Dialog guide = secondPage();
        guide.findViewById(R.id.guide1).performClick();
        assertFalse(guide.isShowing());

        // Second start: the guide shows again, and guide_delete closes it and asks not to show it
        // again.
        start(CameraActivity.class);
        guide = secondPage();
        guide.findViewById(R.id.guide_delete).performClick();
        assertFalse(guide.isShowing());

        start(CameraActivity.class);
        // Third start: the latest dialog is still the earlier one, so no new guide was shown.
        assertSame(guide, ShadowDialog.getLatestDialog());
    }

    /** The guide just shown, turned to its second page, where its buttons appear. */
    private static Dialog secondPage() {
        // Fails unless the guide is showing when the helper runs.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        View buttons = guide.findViewById(R.id.bottom_two);
        // The buttons are hidden on page 0, and turning to page 1 must reveal them.
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        return guide;
    }
}
