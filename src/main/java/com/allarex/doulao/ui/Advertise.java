/*
 * Shows a full-screen advertisement on launch and then hands off to either the main tab screen or
 * an in-app web page. onCreate reads the ad target URL and the image key from the ACache store.
 * When a user is logged in, it also starts a background thread that posts the stored account,
 * password, device identifiers and last saved coordinates to the login endpoint, and saves the
 * reply. Tapping the image opens the ad URL if it is non-blank, and tapping skip goes to the main
 * tabs; both finish this screen. convertToBitmap and compressImage downsample an image file to
 * 720x1280 and recompress it as JPEG until it is about 100 KB.
 */
package com.allarex.doulao.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.utils.IMGManager;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UUID;
import com.allarex.doulao.utils.spUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertise extends BaseActivity {

    private TextView skip;
    private ImageView advertiseimg;
    private ACache aCache = null;
    /**
     * Target page for the ad, read from the cache key NEW_AD_URL; it may be null or blank.
     */
    private String adurl;
    /**
     * Coordinates sent with the login request, formatted as "lat,log", for example "0,0" when
     * nothing is stored.
     */
    private String ll;
    private String uuid;
    private String mei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.advertise_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        // isLogin and loginUser are not declared in this class; their values decide whether the
        // background login below runs.
        getLoginUser();
        aCache = ACache.get(this);
        adurl = aCache.getAsString("NEW_AD_URL");

        if (isLogin) {
            SharedPreferences sp = getSharedPreferences("Location", Context.MODE_PRIVATE);
            String myLocation = sp.getString("myLocation", null);
            //纬度lat  经度log
            String lat = sp.getString("lat", "0");
            String log = sp.getString("log", "0");
            // Missing coordinates fall back to "0", so ll is never null when the login runs.
            ll = lat + "," + log;
            uuid = UUID.getMyUUID(getBaseContext());
            mei = UUID.getImei(getBaseContext());
            // Login runs off the UI thread, and any exception it throws is swallowed, so a failure
            // never blocks the splash screen.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Login();
                    } catch (Exception e) {
                    }
                }
            };
            thread.start();
        }

        skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Advertise.this, MainTabActivity.class);
                startActivity(i);
                finish();

            }
        });
        advertiseimg = (ImageView) findViewById(R.id.advertiseimg);
        advertiseimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adurl != null && adurl.trim().length() > 0) {
                    Intent i = new Intent(Advertise.this, AdvertiseWeb.class);
                    i.putExtra("url", adurl);
                    i.putExtra("title", "详情");
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(Advertise.this, MainTabActivity.class);
                    startActivity(i);
                    finish();
                }

            }
        });
        // Skip becomes visible whenever a URL is cached, even an empty one.
        if (adurl != null) {
            skip.setVisibility(View.VISIBLE);
        }
        String limg = aCache.getAsString("NEW_L_IMG");


        if (limg != null) {
            // If the cached image cannot be loaded, the bundled mipmap image is used, the same as
            // when no key is cached.
            Bitmap border = new IMGManager().returnBitMapfromCache2(limg, 1);
            if (border != null) {
                System.out.println("正在使用图片");
                advertiseimg.setImageBitmap(border);

            } else {
                advertiseimg.setImageResource(R.mipmap.zhongqiu);
                System.out.println("图片为空");
            }


        } else {
            advertiseimg.setImageResource(R.mipmap.zhongqiu);

        }
    }


    public Bitmap convertToBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, opts);
        int w = 720;
        int h = 1280;
        // 计算宽高缩放率
        int widthSize = opts.outWidth;
        int heightSize = opts.outHeight;
        float ww = (float) w;
        float hh = (float) h;
        float widthRatio = 0;
        float heightRatio = 0;
        // Ratios are set only when the longer side exceeds its target. For example, 1440x2560
        // gives ratios of 2 and 2, so inSampleSize is 2. Square or small images keep 0, which
        // BitmapFactory treats as 1.
        if ((float) widthSize > (float) heightSize && (float) widthSize > ww) {
            widthRatio = (float) widthSize / ww;
            heightRatio = (float) heightSize / hh;
        } else if ((float) widthSize < (float) heightSize && (float) heightSize > hh) {
            widthRatio = (float) widthSize / ww;
            heightRatio = (float) heightSize / hh;
        }
        // The first decode only filled outWidth and outHeight; this second pass decodes the pixels
        // at the reduced size.
        opts.inJustDecodeBounds = false;
        float rateSize = Math.max(widthRatio, heightRatio);
        opts.inSampleSize = (int) rateSize;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
        // Whatever the sample result, the bitmap is stretched to exactly 720x1280, so the aspect
        // ratio is not kept.
        Bitmap bitmap = Bitmap.createScaledBitmap(weak.get(), (int) ww, (int) hh, true);
        return compressImage(bitmap);
    }



    //压缩图片
    private static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法
        int options = 100;
        // The size check uses integer kilobytes, so anything under 101 KB (up to 102399 bytes)
        // stops the loop. A 150 KB image at quality 100 is re-encoded at 90, then 80, and so on
        // until it fits.
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The returned bitmap is decoded from the final JPEG bytes, so it carries the quality
        // loss.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null); // 从压缩后的数据生成图片
        return bitmap;

    }


    private void Login() {


        NetLink nl = new NetLink(this, Request.Method.POST, "/AuraMesh_New/Login/UserLogin_New") {
            @Override
            public void onResponse(Object response) {
                System.out.println("登录数据：" + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        int state = jsonObject.getInt("state");

                        // Only state 0 counts as success; on any other state nothing is saved, and
                        // error responses are ignored.
                        if (state == 0) {
                            spUser spUser = new spUser(getBaseContext());
                            // The reply is stored together with the current password before being
                            // saved for slot 0.
                            jsonObject.put("pwd", loginUser.getPwd());
                            spUser.setUser(0, jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public HashMap<String, String> setParams() {

                // Credentials come from loginUser, and uuid, mei and ll must already be set by
                // onCreate before execute is called.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("mobile", loginUser.getAccount());//手机号
                params.put("password", loginUser.getPwd());//密码
                params.put("uuid", uuid);//唯一编码
                params.put("mei", mei);//imei码
                params.put("ll", ll);//纬度lat,经度log


                return params;
            }

        };
        nl.execute();

    }


}
