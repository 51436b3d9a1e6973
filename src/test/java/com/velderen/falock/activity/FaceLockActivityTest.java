/*
 * Tests unlocking a bound lock by face, along a chain of screens. The main screen launches the
 * face screen, which asks for the camera, takes a name and ID number and opens the camera; its
 * result then travels back up to the main screen. No activity starts for real here, so each step
 * peeks the fired intent, follows it to the new activity, and hands results back by hand with
 * receiveResult. A system property selects the picture the shadowed camera returns, so it is
 * cleared after every test.
 */
package com.velderen.falock.activity;

import static com.velderen.falock.activity.UnlockTest.waitForTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sz.velderen.camera.CameraActivity;
import com.sz.velderen.camera.CameraActivityTest;
import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.blelock.LockDevice;
import standin.camera.PictureCameraShadow;

public class FaceLockActivityTest extends AppTest {

    /**
     * The simulated lock shared by the tests; its opens counter shows whether an unlock command
     * ever reached it.
     */
    private final LockDevice lock = new LockDevice(4097, "C8:FD:19:00:10:01");

    @After
    public void noPhoto() {
        // Clearing here keeps one test's photo from leaking into the next test's camera.
        System.clearProperty(PictureCameraShadow.PICTURE);
    }

    /** Signed in with lock 4097 bound and in range; taps face unlock, grants the camera, shoots a large face. */
    private Activity unlockByFace(String name, String idNum) throws Exception {
        Activity main = UnlockTest.mainScreen(server, lock, 0L);
        click(main, R.id.tv_face_open);
        // The intent is only peeked, not consumed, so follow can still launch it and receiveResult
        // can later match the main screen's original request.
        Intent toFace = shadowOf(main).peekNextStartedActivity();
        FaceLockActivity face = (FaceLockActivity) AppHost.follow(main);
        assertEquals(Manifest.permission.CAMERA, shadowOf(face).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no permission dialog, so the grant is recorded on the application and
        // the result callback is invoked by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        face.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        type(face, R.id.et_name, name);
        type(face, R.id.et_idcard, idNum);
        click(face, R.id.btn_open_lock);

        Intent toCamera = shadowOf(face).peekNextStartedActivity();
        // The property must be set before the camera activity is created, so the shadowed camera
        // hands back the photo built by CameraActivityTest.photo(400).
        System.setProperty(PictureCameraShadow.PICTURE, CameraActivityTest.photo(400));
        Activity camera = AppHost.follow(face);
        assertTrue(camera instanceof CameraActivity);
        click(camera, R.id.iv_camera_take_photo);
        // The camera's result goes to the face screen, which then finishes. Its own result is
        // forwarded below to the main screen, which performs the unlock.
        shadowOf(face).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        AppHost.waitUntil(face::isFinishing);
        shadowOf(main).receiveResult(toFace, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        return main;
    }

    @Test
    public void registeredPersonsFaceOpensLock() throws Exception {
        Activity main = unlockByFace("张伟", "110105198001011238");
        // The toast is matched as a regular expression: the face-open message followed by one or
        // more digits, so any numeric suffix passes.
        assertTrue(ShadowToast.getTextOfLatestToast().matches(main.getString(R.string.lock_face_open_message) + "\\d+"));
        waitForTip(main, R.string.lock_opened);
        assertEquals(1, lock.opens);
    }

    @Test
    public void cameraRefusedKeepsCameraClosed() throws Exception {
        ActivityController<FaceLockActivity> screen = Robolectric.buildActivity(FaceLockActivity.class).setup();
        FaceLockActivity face = screen.get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(face).getLastRequestedPermission().requestedPermissions[0]);
        face.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        screen.pause().resume(); // back from the system's prompt: not asked again
        click(face, R.id.btn_open_lock);
        assertEquals(face.getString(R.string.face_open_permission), ShadowToast.getTextOfLatestToast());
        // After the refusal, tapping open shows the permission toast and fires one
        // permission-request intent. The null that follows shows no camera activity was started
        // after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(face).getNextStartedActivity().getAction());
        assertNull(shadowOf(face).getNextStartedActivity());
    }

    @Test
    public void wrongIdNumberShowsFaceFailedAndOpensNothing() throws Exception {
        Activity main = unlockByFace("张伟", "440304199203152341");
        assertEquals(main.getString(R.string.lock_face_open_failed), ShadowToast.getTextOfLatestToast());
        AppHost.settle();
        // The open button keeps its click-to-open label and the lock counted no opens, so a failed
        // face match sends nothing to the lock.
        assertEquals(main.getString(R.string.lock_click_open), text(main, R.id.tv_open_lock));
        assertEquals(0, lock.opens);
    }
}
