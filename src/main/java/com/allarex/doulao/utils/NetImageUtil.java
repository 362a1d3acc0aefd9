/*
 * Downloads a URL into a byte array and saves bitmaps into the advertisement image folder. The
 * network call blocks, so it must run off the main thread.
 */
package com.allarex.doulao.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片(在子线程中调用)
 */
public class NetImageUtil {

    /**
     * 下载图片，失败时返回null
     */
    public byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect timeout is set, at 5 seconds. No read timeout is set here.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        // Only status 200 returns data. A 404 or a 304 returns null, while network errors are
        // thrown to the caller.
        if (conn.getResponseCode() == 200) {
            InputStream inStream = conn.getInputStream();
            return UserUtil.readStream(inStream);
        }
        return null;
    }

    /**
     * 把图片保存到广告图片目录，文件名为fileName
     */
    public void saveFilea(Bitmap bm, String fileName) throws IOException {
        // fileName is appended directly to the string from UserUtil.getADVERTIES_PATHS(), with no
        // separator added.
        File myCaptureFile = new File(UserUtil.getADVERTIES_PATHS() + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // The bitmap is saved as JPEG at quality 80, whatever the file extension is.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }
}
