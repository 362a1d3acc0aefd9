/*
 * Shrinks an image, uploads it as a multipart POST and hands the server's reply back through the
 * ImgReturn callback. strImg decodes a file path with downsampling, and bitImg re-encodes a Bitmap
 * already in memory. Both then quality-compress the image to JPEG and pass the bytes to reg. Both
 * also store the given Context, cast to ImgReturn, in one static field that reg's response handler
 * reads, so the context must implement ImgReturn and each reply goes to whichever caller set the
 * field last.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

/**
 * 压缩原图 上传 最后把服务器返回值作为回调函数传回
 *
 */
public class UpImg {

    /**
     * Null until strImg or bitImg runs; it is read only inside reg's asynchronous callbacks.
     */
    private static ImgReturn imgReturn;

    public UpImg() {
    }

    /**
     * @param imageUrl 图像 string 变量
     */
    public static void strImg(Context context, String imageUrl) {

        // The cast throws ClassCastException when the context does not implement ImgReturn.
        imgReturn = (ImgReturn) context;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(imageUrl, options);
        int w = options.outWidth;
        int h = options.outHeight;
        float hh = 1280f;//这里设置高度为1280f
        float ww = 720f;//这里设置宽度为720f
        float widthRatio = 0;
        float heightRatio = 0;
        // For example, a landscape 3000×2000 gives widthRatio 3000/1280≈2.34 and heightRatio
        // 2000/720≈2.78, while a portrait 2000×3000 gives the same two ratios in swapped roles; a
        // square image matches no inner branch, so both ratios stay 0.
        if (w > h) {
            if (w > h && w > hh) {
                widthRatio = w / hh;
                heightRatio = h / ww;
            } else if (w < h && h > ww) {
                widthRatio = w / hh;
                heightRatio = h / ww;
            }
        } else {
            if (w > h && w > ww) {
                widthRatio = w / ww;
                heightRatio = h / hh;
            } else if (w < h && h > hh) {
                widthRatio = w / ww;
                heightRatio = h / hh;
            }
        }
        // The ratio is truncated, so 2.78 becomes 2; a sample size of 0 or 1 decodes at full size,
        // and BitmapFactory rounds larger values down to a power of two.
        options.inSampleSize = (int) Math.max(widthRatio, heightRatio);
        options.inJustDecodeBounds = false;
        // RGB_565 needs half the memory per pixel of ARGB_8888, and the JPEG output carries no
        // alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap imgbit;
        WeakReference<Bitmap> bitmapWeakReference = new WeakReference(BitmapFactory.decodeFile(imageUrl, options));
        if (w > h) {
            imgbit = bitmapWeakReference.get();
        } else {
            imgbit = bitmapWeakReference.get();
        }
        byte[] myimg = compressImage(imgbit);
        reg(context, myimg);
    }

    /**
     * Same callback setup as strImg, but it starts from an in-memory Bitmap and shrinks it with
     * comp.
     */
    public static void bitImg(Context context, Bitmap bitmap) {
        imgReturn = (ImgReturn) context;
        reg(context, comp(bitmap));
    }


    private static void controller() {
    }

    /**
     * Posts the bytes as part "pic" with flag "0" to /doulao/upload on the host given by the
     * doulao.server system property, or on a built-in default. It returns at once, so imgReturn
     * must already be set when the reply arrives.
     */
    public static void reg(Context contexts, byte[] by) {
        RequestParams params = new RequestParams();
        params.put("pic", new ByteArrayInputStream(by));
        params.put("flag", "0");
        String url = System.getProperty("doulao.server", "http://203.0.113.10:8080") + "/doulao/upload";
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {

            // 上传方法进度监听
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("onSuccess", "onSuccess");
                // The raw response body is passed on unparsed.
                imgReturn.returnvalue(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The status code and body are forwarded; the Throwable is not.
                imgReturn.returnerror(statusCode, responseBody);
            }
        });
    }


    /**
     * 压缩图片
     */
    private static byte[] comp(Bitmap image) {
        int img_x = 1280;
        int img_y = 720;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The size is counted in whole KB, so the quality-50 re-encode happens only from 1025 ×
        // 1024 bytes upward.
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        // The bounds are read from the re-encoded JPEG bytes, not from the Bitmap, so the sampling
        // below works on what was just compressed.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = img_x;// 这里设置高度为1280f
        float ww = img_y;// 这里设置宽度为720f
        float widthRatio = 0;
        float heightRatio = 0;
        if (w > h) {
            if (w > h && w > hh) {
                widthRatio = w / hh;
                heightRatio = h / ww;
            } else if (w < h && h > ww) {
                widthRatio = w / hh;
                heightRatio = h / ww;
            }
        } else {
            if (w > h && w > ww) {
                widthRatio = w / ww;
                heightRatio = h / hh;
            } else if (w < h && h > hh) {
                widthRatio = w / ww;
                heightRatio = h / hh;
            }
        }
        // 缩放比，取宽高比例中较大的一个
        int be = (int) Math.max(widthRatio, heightRatio);

        newOpts.inSampleSize = be;// 设置采样率
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // A fresh stream is needed because the bounds pass has already consumed the first one.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap1;
        WeakReference<Bitmap> bitmapWeakReference = new WeakReference(BitmapFactory.decodeStream(isBm, null, newOpts));
        if (w > h) {
            bitmap1 = bitmapWeakReference.get();
        } else {
            bitmap1 = bitmapWeakReference.get();
        }

        return compressImage(bitmap1);
    }

    /**
     * 压缩图片，质量压缩
     *
     * @param image
     * @return
     */
    private static byte[] compressImage(Bitmap image) {
        int maxkb = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Quality drops by 10 per round until the output is at most 100 KB in whole KB; for
        // example, if quality 100 gives 300 KB, it retries at 90, 80 and so on.
        while ((baos.toByteArray().length / 1024) > maxkb) {
            baos.reset();
            options -= 10;
            if (options < 0) {
                options = 0;
            }
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // Quality 0 ends the loop even if the output is still above 100 KB, so the result can
            // exceed the limit.
            if (options == 0) {
                break;
            }
        }
        return baos.toByteArray();
    }


    /**
     * It is implemented by the Context passed to strImg or bitImg; returnvalue receives the
     * success body and returnerror the failure status and body.
     */
    public interface ImgReturn {
        void returnvalue(byte[] img);

        void returnerror(int code, byte[] error);
    }
}
