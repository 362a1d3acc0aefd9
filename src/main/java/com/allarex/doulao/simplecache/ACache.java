/*
 * Stores strings and JSON arrays as single files under files/ACache, each named after its key's
 * hash code. get hands out one instance per directory path from a static map, so all callers share
 * that instance and its lock. put and getAsString are synchronized on it, and the JSON methods go
 * through them as text.
 */
package com.allarex.doulao.simplecache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地缓存：每个key一个文件，存放在应用的files目录下，重启后仍然有效
 */
public class ACache {

    /**
     * Instances keyed by absolute cache directory path; access is guarded by synchronizing on the
     * map itself.
     */
    private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();
    private File cacheDir;

    public static ACache get(Context ctx) {
        // Every context of the app gives the same files directory, so in practice a single
        // instance is shared.
        File f = new File(ctx.getFilesDir(), "ACache");
        synchronized (mInstanceMap) {
            ACache manager = mInstanceMap.get(f.getAbsolutePath());
            if (manager == null) {
                manager = new ACache(f);
                mInstanceMap.put(f.getAbsolutePath(), manager);
            }
            return manager;
        }
    }

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    private File newFile(String key) {
        // The file name is the key's hashCode in decimal; for example, a key whose hashCode is -12
        // is stored in a file named -12.
        return new File(cacheDir, key.hashCode() + "");
    }

    /**
     * 保存 String数据
     */
    public synchronized void put(String key, String value) {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so a put replaces the previous value. A
            // null value throws NullPointerException, which the IOException catch does not handle.
            out = new FileOutputStream(newFile(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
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

    /**
     * 读取 String数据，没有时返回null
     */
    public synchronized String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length. The loop keeps reading until the buffer is
            // full or the stream ends, because a single read may return fewer bytes.
            byte[] data = new byte[(int) file.length()];
            int len = 0;
            while (len < data.length) {
                int n = in.read(data, len, data.length - len);
                if (n < 0) {
                    break;
                }
                len += n;
            }
            // Only the len bytes actually read are decoded, even if fewer arrived than the file
            // length promised.
            return new String(data, 0, len, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存 JSONArray数据
     */
    public void put(String key, JSONArray value) {
        // Stored as the array's toString text and parsed back by getAsJSONArray.
        put(key, value.toString());
    }

    /**
     * 读取JSONArray数据，没有时返回null
     */
    public JSONArray getAsJSONArray(String key) {
        String JSONString = getAsString(key);
        if (JSONString == null) {
            return null;
        }
        try {
            // Text that is not a valid JSON array yields null, the same as a missing key.
            return new JSONArray(JSONString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
