/*
 * Builds a path for a new JPEG that the camera can write to, choosing the directory from the
 * storage state and creating it when absent.
 */
package com.allarex.doulao.picture_selected.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件操作
 */
public class FileUtils {

    /**
     * 新建一个给相机写入照片的文件路径：有SD卡时放在相册目录，否则放在应用的缓存目录
     */
    public static File createTmpFile(Context context) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only a path is built here and no file is created; names have one-second resolution, so
        // two calls within the same second return the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return new File(dir, "multi_image_" + timeStamp + ".jpg");
    }
}
