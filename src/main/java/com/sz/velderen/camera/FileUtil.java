/*
 * Static helpers for the photo directory on external storage and for shrinking a bitmap by
 * re-encoding it as JPEG.
 */
package com.sz.velderen.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FileUtil {

    /**
     * 拍照图片的目录（以/结尾），不存在时创建
     */
    public static String getWaterPhotoPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "velderen/photo");
        // mkdirs returns false when the directory exists, but the result is ignored, so the path
        // is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 压缩图片：逐步降低JPEG质量，直到不超过100KB
     */
    public static Bitmap getpressimg(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality falls by 10 per pass and stops at 10, so the output may stay above the limit.
        // The KB check uses integer division, so anything below 101*1024 bytes passes.
        while (baos.size() / 1024 > 100 && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] bytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
