package com.allarex.doulao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.GroupChatActivity;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyMessageActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UUID;
import com.allarex.doulao.utils.spUser;
import com.allarex.doulao.view.MyECMessage;
import com.yuntongxun.ecsdk.ECDevice;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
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

    /**
     * A fresh start of the app, as a new process: no IM session, no screen of an earlier test
     * still gets the app's posts, the main tabs in front, and a device that plays its sounds.
     */
    public static void fresh() {
        ECDevice.unInitial();
        ChattingActivity.mHandler = null;
        GroupChatActivity.mHandler = null;
        MyMessageActivity.mmHndler = null;
        MyActivity.mHandler = null;
        BaseActivity.appealHandler = null;
        onTop(MainTabActivity.class);
        sounds();
    }

    /** The device plays any sound file (its notification sound, the app's tones and voices). */
    public static void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
    }

    /**
     * What ActivityManager reports as the top of the app's running task, which MyDialogView reads,
     * and whether the app's process is in the foreground, which NotificationTool reads. Another
     * app's screen on top leaves the app's own task as it was, as the platform reports only the
     * caller's tasks, and puts the process in the background.
     */
    public static void onTop(ComponentName top) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        if (top.getPackageName().equals(app.getPackageName())) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    public static void onTop(Class<? extends Activity> c) {
        onTop(new ComponentName(RuntimeEnvironment.getApplication(), c));
    }

    public static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Opens the screen that was started last, as the system would. */
    public static <T extends Activity> T next(Class<T> expected) {
        return start(expected, parcel(expect(expected)));
    }

    /** Waits until the screen c is the one started last, and opens it. */
    public static <T extends Activity> T awaitNext(Class<T> c) {
        await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && c.getName().equals(i.getComponent().getClassName());
        });
        return next(c);
    }

    /** An intent as the platform hands it over: its own copy, through a parcel. */
    public static Intent parcel(Intent i) {
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** The intent of the screen started last (null if none). */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent of the screen started last, which must be one of class c. */
    public static Intent expect(Class<? extends Activity> c) {
        Intent i = started();
        if (i == null || !c.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + c.getSimpleName() + " to start, got " + i);
        }
        return i;
    }

    /** Hands the result a screen finished with back to the one that started it for a result. */
    public static void back(Activity caller, Activity screen) {
        Intent data = shadowOf(screen).getResultIntent();
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                data == null ? null : parcel(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row (or cell) of a list at the position, as a finger does. */
    public static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the title bar's text button (确定, 编辑, 玩法, 筛选 ...). */
    public static void titleButton(Activity a) {
        ViewGroup right = a.findViewById(R.id.title_ll_right);
        right.getChildAt(right.getChildCount() - 1).findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the title bar's "more" menu and taps its item at the position. */
    public static void menu(Activity a, int position) {
        tap(a, R.id.title_ibtn_right_0);
        ((ViewGroup) popup()).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Pulls a list down past its header and lets go, as a finger does to refresh it. */
    public static void pull(View list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int y = 200; y <= 800; y += 100) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 800, 0));
        // The next frame lays the list out again (its header moved) before any answer is in.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Taps the footer of a pull-to-refresh list, which loads its next page. */
    public static void more(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.xlistview_footer_content).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** All the texts shown in a view tree, joined by "|". */
    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The texts of each row of a list (its header and footer rows left out). */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The text of the latest toast, also of one showing its own view (MyToast). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t != null && ShadowToast.getTextOfLatestToast() == null && t.getView() instanceof TextView) {
            return ((TextView) t.getView()).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the popup window shown last shows (MyDialogView shows its dialogs in one), if any. */
    public static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : p.getContentView();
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

    /** The addresses (with their queries) of the app's requests answered from now on. */
    public static List<String> requestUrls() {
        final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
        ((DoulaoApplication) RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** What the backend has written to its log so far. */
    public static String serverLog() throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("doulao.server.log"))), StandardCharsets.UTF_8);
    }

    /** The device's camera app, and the media store the platform asks to scan a file handed to it. */
    public static void camera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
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

    /** A picture (a JPEG of that size) written to the file. */
    public static File picture(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A picture file on the phone. */
    public static String picture() throws Exception {
        return picture(File.createTempFile("pic", ".jpg"), 60, 40).getAbsolutePath();
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return "13" + String.format("%09d", (long) (Math.random() * 1e9));
    }

    /** Registers an account on the backend (password 123456) with no device bound yet; returns its phone. */
    public static String register(String name, String gender) throws Exception {
        String phone = newPhone();
        String id = new JSONObject(backend("/AuraMesh_New/Login/phoneVerification", "mobile", phone)).getString("re");
        backend("/AuraMesh_New/Login/phoneRegist", "myAuraId", id, "mobile", phone, "password", "123456",
                "gender", gender, "verific", smsCode(phone), "screenName", name);
        return phone;
    }

    /**
     * Registers a new account on the backend and logs it in on this device, storing the user as
     * LoginActivity does; returns the stored login record (myAuraId, account ...).
     */
    public static JSONObject login(String name) throws Exception {
        return loginAs(register(name, "1"));
    }

    /** Logs the account of the phone (password 123456) in on this device and stores the user. */
    public static JSONObject loginAs(String phone) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject user = new JSONObject(backend("/AuraMesh_New/Login/UserLogin_New", "mobile", phone,
                "password", "123456", "uuid", UUID.getMyUUID(ctx), "mei", UUID.getImei(ctx),
                "ll", "30.552147,104.07338"));
        user.put("pwd", "123456");
        use(user);
        return user;
    }

    /** Stores the user as the one logged in on this device, as LoginActivity does. */
    public static void use(JSONObject user) {
        new spUser(RuntimeEnvironment.getApplication()).setUser(0, user);
    }

    public static String id(JSONObject user) throws Exception {
        return user.getString("myAuraId");
    }

    /** The last SMS code the backend sent to a phone, read from its log. */
    public static String smsCode(String phone) throws Exception {
        String[] lines = serverLog().split("\n");
        for (int i = lines.length - 1; i >= 0; i--) {
            String[] p = lines[i].split(" ");
            if (p.length == 3 && p[0].equals("SMS") && p[1].equals(phone)) {
                return p[2];
            }
        }
        throw new AssertionError("no SMS for " + phone);
    }

    /** Makes a group on the backend as another device would; returns its id. */
    public static String group(String name, JSONObject master, JSONObject... members) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (JSONObject m : members) {
            ids.append(id(m)).append(',');
        }
        return new JSONObject(backend("/groupchat/createGroup", "groupMaster", id(master), "groupMember", ids.toString(),
                "groupName", name, "categoryCode", "0")).getString("groupId");
    }

    public static GroupChatActivity groupChat(String gid, String name) {
        return start(GroupChatActivity.class, new Intent()
                .putExtra(GroupChatActivity.GROUP_ID, gid).putExtra(GroupChatActivity.GROUP_NAME, name));
    }

    /** The online members' popup of a group chat, opened from the title's icon once the chat has them. */
    public static View online(GroupChatActivity chat) throws Exception {
        Field f = GroupChatActivity.class.getDeclaredField("OnLineUserList");
        f.setAccessible(true);
        await(() -> f.get(chat) != null);
        tap(chat, R.id.title_ibtn_right_0);
        return popup();
    }

    /** The stored messages of a conversation, oldest first (content). */
    public static List<String> stored(String chattingId) {
        SignDao dao = new SignDao(RuntimeEnvironment.getApplication());
        dao.open();
        List<String> r = new ArrayList<>();
        for (MyECMessage m : dao.getMsgOfId(chattingId, 0, 100)) {
            r.add(m.getMsg_content());
        }
        dao.close();
        return r;
    }
}
