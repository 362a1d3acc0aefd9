/*
 * Collects small helpers for screen size, layout params, text width, distance text, bitmap
 * downscaling and file download. setListViewHeightBasedOnChildren delegates to UserUtil, and
 * saveFileNet fetches bytes through NetImageUtil.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allarex.doulao.Listener.SaveListenter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class Utils {

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 设置控件的宽高和外边距(左、上、右、下)，用于添加到LinearLayout中的控件
     */
    public static void initView(View v, int width, int height, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        v.setLayoutParams(params);
    }

    /**
     * 字符串的显示长度：汉字(及全角字符)算2，其他算1
     */
    public static int length(String value) {
        int valueLength = 0;
        for (int i = 0; i < value.length(); i++) {
            // Any character above 0xff counts 2, so "张a" has length 3.
            if (value.charAt(i) > 0xff) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /**
     * 根据距离远近格式化：1000米以内显示米，以上显示公里
     */
    public static String getFormatDistance(int distance) {
        if (distance < 1000) {
            return distance + " 米";
        }
        // 1500 m gives 1.5, shown as "1.5 公里". 1234567 m gives 1234.567, which is at least 1000,
        // so it is shown with no decimals as "1235 公里".
        double kiloDisance = distance * 1.0 / 1000;
        DecimalFormat df;
        if (kiloDisance < 1000.0) {
            df = new DecimalFormat("0.0");
        } else {
            df = new DecimalFormat("0");
        }
        return df.format(kiloDisance) + " 公里";
    }

    /**
     * 根据内容重新计算ListView的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        UserUtil.setListViewHeightBasedOnChildren(listView);
    }

    /**
     * 把本地图片缩小到指定宽高
     */
    public static Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only reads the image size. No pixel memory is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int scale = 1;
        // The scale doubles while halving again still leaves both sides at least the target size.
        // For 4000x3000 to 500x500: scale 2 gives 2000x1500, scale 4 gives 1000x750, and scale 8
        // would give 375 in height, so the sample size stays 4.
        while (opts.outWidth / (scale * 2) >= w && opts.outHeight / (scale * 2) >= h) {
            scale *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // createScaledBitmap stretches to exactly w by h, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * 下载网络文件到本地(在子线程中调用)，完成后回调saveEnd
     */
    public static void saveFileNet(String url, String localPath, SaveListenter saveListenter) {
        try {
            byte[] data = new NetImageUtil().getImage(url);
            // saveEnd is called only after a successful write. A null download or an exception is
            // only logged, and the listener is never called.
            if (data != null) {
                // An existing file at localPath is overwritten.
                FileOutputStream fos = new FileOutputStream(new File(localPath));
                fos.write(data);
                fos.close();
                saveListenter.saveEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
