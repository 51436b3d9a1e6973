/*
 * Static helpers that write raw bytes to a file path and decode an image file back into a Bitmap.
 */
package com.sz.velderen.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class SystemMethod {

    /**
     * 把拍照得到的JPEG数据写入文件，成功返回1，失败返回0
     */
    public static int saveBitmap(String path, byte[] data) {
        // try-with-resources closes the stream on both paths, and any error while opening, writing
        // or closing returns 0.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 从文件解码图片，无法解码时返回null
     */
    public static Bitmap getdecodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
