// Stand-in for the device camera (android.hardware.Camera under Robolectric): Robolectric's
// ShadowCamera hands the JPEG callback an empty array; this one hands it the bytes of the image
// file named by the system property "velderen.camera.picture" (unset: Robolectric's empty JPEG).
package standin.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class PictureCameraShadow extends ShadowCamera {
    public static final String PICTURE = "velderen.camera.picture";

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        String picture = System.getProperty(PICTURE);
        if (picture == null || jpeg == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        if (shutter != null) {
            shutter.onShutter();
        }
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(picture));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        jpeg.onPictureTaken(data, camera);
    }
}
