// Stand-in for the native face detector of android.media.FaceDetector (libFFTEm, absent under
// Robolectric): the pixels that differ clearly from the top-left corner's colour are taken as one
// face; their bounding box gives its midpoint, its eye distance (half the box width, the eyes at a
// quarter and three quarters of the face) and its confidence (the share of the box they fill).
// Robolectric's LEGACY graphics keep no pixels for a bitmap drawn through a Matrix, only what it
// was made from: then the face is found in that source and its box carried through the Matrix.
package standin.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.FaceDetector;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.util.ReflectionHelpers;

import standin.lockserver.LockRules;

@Implements(FaceDetector.class)
public class FaceDetectorShadow {
    private float midX, midY, eyesDist, confidence;

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        RectF box = find(bitmap);
        if (box == null) {
            return 0;
        }
        midX = box.centerX();
        midY = box.centerY();
        eyesDist = box.width() / 2;
        return 1;
    }

    private RectF find(Bitmap bitmap) {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.LEGACY) {
            ShadowBitmap made = Shadow.extract(bitmap);
            Matrix matrix = made.getCreatedFromMatrix();
            if (made.getCreatedFromBitmap() != null && matrix != null) {
                RectF box = find(made.getCreatedFromBitmap());
                if (box != null) {
                    // as Bitmap.createBitmap: the mapped frame's top-left becomes (0, 0)
                    RectF frame = new RectF(0, 0, made.getCreatedFromWidth(), made.getCreatedFromHeight());
                    box.offset(-made.getCreatedFromX(), -made.getCreatedFromY());
                    matrix.mapRect(box);
                    matrix.mapRect(frame);
                    box.offset(-frame.left, -frame.top);
                }
                return box;
            }
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (LockRules.differs(pixels[y * w + x], pixels[0])) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        if (count == 0) {
            return null;
        }
        RectF box = new RectF(left, top, right + 1, bottom + 1);
        confidence = count / (box.width() * box.height());
        return box;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int i) {
        ReflectionHelpers.setField(face, "mMidPointX", midX);
        ReflectionHelpers.setField(face, "mMidPointY", midY);
        ReflectionHelpers.setField(face, "mEyesDist", eyesDist);
        ReflectionHelpers.setField(face, "mConfidence", confidence);
    }
}
