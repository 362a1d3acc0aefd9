package com.allarex.doulao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;

import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UUID;
import com.allarex.doulao.utils.spUser;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the app as a user does: starts screens, taps, and waits for the backend's answers. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (answers arrive from worker threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run for the given time of the app's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Opens the screen that was started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null || !expected.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + i);
        }
        // The platform hands the new screen its own copy of the intent.
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return start(expected, copy);
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the backend replacement directly (unsigned GET), as a check of what it now holds. */
    public static String backend(String path, String... keyValues) throws Exception {
        StringBuilder url = new StringBuilder(NetLink.SERVER_ADDS + path);
        for (int k = 0; k < keyValues.length; k += 2) {
            url.append(k == 0 ? '?' : '&').append(keyValues[k]).append('=')
                    .append(URLEncoder.encode(keyValues[k + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The device's media store, which the platform asks to scan a file handed to the camera. */
    public static void camera() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return "13" + String.format("%09d", (long) (Math.random() * 1e9));
    }

    /**
     * Registers a new account on the backend and logs it in on this device, storing the user as
     * LoginActivity does; returns the stored login record (myAuraId, account ...).
     */
    public static JSONObject login(String name) throws Exception {
        String phone = newPhone();
        String id = new JSONObject(backend("/AuraMesh_New/Login/phoneVerification", "mobile", phone)).getString("re");
        backend("/AuraMesh_New/Login/phoneRegist", "myAuraId", id, "mobile", phone, "password", "123456",
                "gender", "1", "verific", smsCode(phone), "screenName", name);
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject user = new JSONObject(backend("/AuraMesh_New/Login/UserLogin_New", "mobile", phone,
                "password", "123456", "uuid", UUID.getMyUUID(ctx), "mei", UUID.getImei(ctx),
                "ll", "30.552147,104.07338"));
        user.put("pwd", "123456");
        new spUser(ctx).setUser(0, user);
        return user;
    }

    /** The last SMS code the backend sent to a phone, read from its log. */
    public static String smsCode(String phone) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("doulao.server.log")),
                StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] p = lines.get(i).split(" ");
            if (p.length == 3 && p[0].equals("SMS") && p[1].equals(phone)) {
                return p[2];
            }
        }
        throw new AssertionError("no SMS for " + phone);
    }
}
