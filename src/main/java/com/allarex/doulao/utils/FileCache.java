/*
 * Picks an image folder when the object is built, creating it if needed, and makes unique-looking
 * JPEG file paths inside it.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 图片缓存目录：有SD卡时放在SD卡上(相机可以写入)，否则放在应用的缓存目录
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The folder lies under the root of external storage, not under the app's own external
            // folder.
            cacheDir = new File(Environment.getExternalStorageDirectory(), "com.allarex.doulao/cache");
        } else {
            cacheDir = context.getCacheDir();
        }
        // The result of mkdirs is not checked, so the folder can still be missing after the
        // constructor returns.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 给用户新建一个图片文件路径
     */
    public String makeImageUrl(String userId) {
        // The name is userId_millis.jpg. Two calls for the same user within the same millisecond
        // give the same path.
        return new File(cacheDir, userId + "_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
