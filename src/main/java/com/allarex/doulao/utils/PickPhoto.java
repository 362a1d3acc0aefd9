/*
 * Starts the camera, gallery and crop screens for results. The caller's onActivityResult tells the
 * three results apart by request code.
 */
package com.allarex.doulao.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册选图和剪切，结果在onActivityResult中按请求码处理
 */
public class PickPhoto {

    /** 相册选图 */
    private static final int PHOTO_PICKED = 3021;
    /** 拍照 */
    private static final int CAMERA_WITH_DATA = 3022;
    /** 剪切后返回位图(data) */
    private static final int PHOTO_CROP_DATA = 3024;

    /**
     * 拍照，照片保存到outPath
     */
    public static void takePhoto(Activity activity, String outPath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the photo to outPath, so the caller reads the result
        // from that file and not from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        activity.startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    /**
     * 从相册选一张图片
     */
    public static void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PHOTO_PICKED);
    }

    /**
     * 把path的图片剪切成正方形头像，剪切后的位图在返回的data里
     */
    public static void getCropIntent(Activity activity, String path) {
        // The intent uses the crop action string directly. Whether a device handles it depends on
        // the apps installed.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        // An aspect ratio of 1:1 with 300 by 300 output gives a square avatar. return-data puts
        // the cropped bitmap into the result Intent's extras.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, PHOTO_CROP_DATA);
    }
}
