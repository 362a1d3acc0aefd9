/*
 * Shows a splash layout, then after three seconds opens Advertise and finishes itself. While it
 * waits, it applies the theme color stored under "theme_index" in ACache and asks the server for
 * splash data through NetLink. When the returned image address differs from the one cached under
 * NEW_IMG_URL, a background thread downloads that image, saves it under a timestamp name and
 * caches the image address, ad link and local file path. getImageURI separately keeps one
 * downloaded file per address in a cache directory.
 */
package com.allarex.doulao.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.utils.NetImageUtil;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.ThemeUtil;
import com.allarex.doulao.utils.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainStartActivity extends BaseActivity {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String getSplashImg = "/AuraMesh_New/Login/getSplashImg";
    /**
     * Delay in milliseconds before Advertise is started.
     */
    private final int SPLASH_DISPLAY_LENGHT = 3000;
    private String imgUrl;
    private String adUrl;
    private File cachedata;
    private NotificationManager manager;
    private ACache aCache=null;
    /**
     * ACache keys filled by initdate once a new splash image has been saved; NEW_L_IMG holds
     * UserUtil.getADVERTIES_PATHS() plus the timestamp file name.
     */
    public static final String NEW_IMG_URL ="NEW_IMG_URL";
    public static final String NEW_AD_URL ="NEW_AD_URL";
    public static final String NEW_L_IMG ="NEW_L_IMG";
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mainstart_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        aCache=ACache.get(MainStartActivity.this);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification with id 1 from this app, if one is showing.
        manager.cancel(1);
        /**android.os.Handler.postDelayed()方法:
         * 该方法提供了一种异步执行的模式,该方法可以在指定的时间内(参数2)执行定义在
         * Runnable对象中的任务(该任务会被放在队列中)
         * 执行一段Runnable，放到消息队列里,在Looper中执行
         */
        new Handler().postDelayed(new Runnable() {
            // Runs on the looper of the thread that made the Handler, here the main thread; finish
            // keeps the splash out of the back stack.
            public void run() {
                Intent mainIntent = new Intent(MainStartActivity.this, Advertise.class);
                MainStartActivity.this.startActivity(mainIntent);
                MainStartActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGHT);
        // Folder on external storage that getImageURI empties when the stored name no longer
        // matches.
        cachedata = new File(Environment.getExternalStorageDirectory(), "cache");
        if (!cachedata.exists()) {
            cachedata.mkdirs();
        }
        // Falls back to theme 0 when "theme_index" is missing (parseInt of null throws) or is not
        // a number; a cached "2" selects THEME_COLORS[2].
        int index=0;
        try {
            String themeIndex = aCache.getAsString("theme_index");
            index= Integer.parseInt(themeIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only starts the request; the theme color below is set before any response arrives.
        initdate();
        ThemeUtil.getThemeUtil().setTheme_color(ThemeUtil.THEME_COLORS[index]);

    }
    private void initImg(){
            NetLink nl = new NetLink(this, Request.Method.GET, getSplashImg) {
                @Override
                public HashMap<String, String> setParams() {
                    return null;
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(Object response) {
                }
            };
            nl.execute();
    }
    /**
     * Requests splash data and starts the image download only when the address is new; errors are
     * ignored, so the splash still moves on after its delay.
     */
    public void initdate(){
            NetLink nl = new NetLink(this, Request.Method.GET, getSplashImg) {
                @Override
                public HashMap<String, String> setParams() {
                    return null;
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(Object response) {
                    // Expects a JSON object with "state" and "url"; if either is missing,
                    // JSONException is caught and nothing is cached.
                    String respon=response.toString();
                    System.out.println("respon" + respon);
                    JSONObject object;
                    try {
                        object = new JSONObject(respon);
                        imgUrl = object.getString("state");//拿到闪屏网址
                        adUrl = object.getString("url");
                        // Network download and file writing run off the main thread.
                        final Thread t=new Thread() {
                            @Override
                            public void run() {
                                try {
                                    byte[] data;
                                    NetImageUtil imageUtil =new
                                            NetImageUtil();
                                    data= imageUtil.getImage(imgUrl);
                                    // A null result from getImage means no image, so nothing is
                                    // saved and a toast is shown instead.
                                    if(data!=null){
                                        Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        // Millisecond time as the file name, so a value of 12345
                                        // saves as "12345" and each download gets its own name.
                                        String sTime=""+new Date().getTime();
                                        try {
                                            imageUtil.saveFilea(mBitmap, sTime);
                                            // Cache keys are written only after the save succeeds,
                                            // so a failed save leaves the old address and the next
                                            // launch tries again.
                                            aCache.put(NEW_IMG_URL,imgUrl);
                                            aCache.put(NEW_AD_URL,adUrl);
                                            aCache.put(NEW_L_IMG,UserUtil.getADVERTIES_PATHS()+sTime);

                                            System.out.println("图片保存成功！");
                                        } catch (IOException e) {
                                            System.out.println("图片保存失败！");
                                            e.printStackTrace();
                                        }
                                    }else{
                                        // Toasts must be shown from the UI thread
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(MainStartActivity.this,"Image error!",Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // Starts the thread when nothing is cached yet or the cached address
                        // differs; an unchanged address skips the download.
                        if(aCache.getAsString(NEW_IMG_URL)==null||!aCache.getAsString(NEW_IMG_URL).equals(imgUrl)){
                            t.start();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            nl.execute();
    }

    /**
     * Returns a file URI for path, downloading into cache when no file with the derived name
     * exists; returns null when the server answers with anything but 200.
     */
    public Uri getImageURI(String path, File cache) throws Exception {
        // Stored name of the last image; a different name for the current path clears every file
        // in cachedata first.
        String outpath = preferences.getString("imgurl", "");//图片连接
        // Name is MD5.getMD5(path) plus the path's extension, so ".../a.png" ends in ".png".
        String name = MD5.getMD5(path) + path.substring(path.lastIndexOf("."));
        if (!outpath.equals(name)) {
            File[] files = cachedata.listFiles();
            for (File child : files) {
                child.delete();
            }
        }
        File file = new File(cache, name);
        if (file.exists()) {
            return Uri.fromFile(file);
        } else {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Gives up connecting after 3000 milliseconds.
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                // Copies the body in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                is.close();
                fos.close();
                return Uri.fromFile(file);
            }
        }
        // Reached only when the file was absent and the response code was not 200.
        return null;
    }
}
