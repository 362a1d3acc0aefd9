/*
 * Writes a Bitmap to a file path as a full-quality JPEG and reports success as a boolean.
 */
package com.allarex.doulao.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 把图片以JPEG保存到path，成功返回true
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // The result of mkdirs is not checked. If the folders cannot be made, the
            // FileOutputStream below throws IOException and the method returns false.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // The result of compress is computed first, and then the finally block closes the
            // stream before that value is returned.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
