// Stand-in for the native face detector of android.media.FaceDetector (libFFTEm, absent under
// Robolectric): the pixels that differ clearly from the top-left corner's colour are taken as one
// face; their bounding box gives its midpoint, its eye distance (half the box width, the eyes at a
// quarter and three quarters of the face) and its confidence (the share of the box they fill).
package standin.camera;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(FaceDetector.class)
public class FaceDetectorShadow {
    private float midX, midY, eyesDist, confidence;

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (differs(pixels[y * w + x], pixels[0])) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        if (count == 0) {
            return 0;
        }
        float boxWidth = right - left + 1, boxHeight = bottom - top + 1;
        midX = left + boxWidth / 2;
        midY = top + boxHeight / 2;
        eyesDist = boxWidth / 2;
        confidence = count / (boxWidth * boxHeight);
        return 1;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int i) {
        ReflectionHelpers.setField(face, "mMidPointX", midX);
        ReflectionHelpers.setField(face, "mMidPointY", midY);
        ReflectionHelpers.setField(face, "mEyesDist", eyesDist);
        ReflectionHelpers.setField(face, "mConfidence", confidence);
    }

    // JPEG noise stays well under this summed channel difference
    private static boolean differs(int a, int b) {
        int d = Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff)) + Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff))
                + Math.abs((a & 0xff) - (b & 0xff));
        return d > 60;
    }
}
