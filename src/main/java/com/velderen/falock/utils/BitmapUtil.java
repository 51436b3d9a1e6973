/*
 * Reads an image file, re-encodes it as a JPEG at quality 100 and returns the bytes as a Base64
 * string, so image data can be sent as text.
 */
package com.velderen.falock.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Class representing bitmap util
 */
public class BitmapUtil {
    /**
     * Returns "" for a null or empty path, null if the file can't be decoded or encoding fails.
     */
    public static String encodeImageToBase64(String filepath){
        String encodedImage = null;

        if (filepath!=null && !"".equals(filepath)){
            // decodeFile returns null for a missing or undecodable file, and the result then stays
            // null.
            Bitmap bmp = BitmapFactory.decodeFile(filepath);
            if (bmp != null) {
                ByteArrayOutputStream bos = null;

                try {
                    bos = new ByteArrayOutputStream();
                    // The output is JPEG whatever the source format was, so a PNG file is
                    // converted as well.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();

                    // Base64.DEFAULT inserts line breaks into long output.
                    encodedImage = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    // The stream is flushed and closed again in finally, so it is closed even if
                    // an earlier step threw. Closing a ByteArrayOutputStream has no effect, so
                    // repeating it does no harm.
                    if (bos!=null){
                        try {
                            bos.flush();
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            encodedImage = "";
        }


        return encodedImage;
    }
}
