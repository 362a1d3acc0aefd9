package com.allarex.doulao.messages;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.GroupChatActivity;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyMessageActivity;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.spUser;
import com.allarex.doulao.view.MyECMessage;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.RelayClient;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Helpers of the message tests: the device's state, the IM session and what the lists show. */
final class Chat {
    private Chat() {
    }

    /** A new process: no screen of an earlier test still gets the app's posts, no IM session. */
    static void fresh() {
        ECDevice.unInitial();
        ChattingActivity.mHandler = null;
        GroupChatActivity.mHandler = null;
        MyMessageActivity.mmHndler = null;
        MyActivity.mHandler = null;
        BaseActivity.appealHandler = null;
        onTop(MainTabActivity.class);
        // The device plays any sound file (its notification sound, the app's tones and voices).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
    }

    /** What ActivityManager reports as the top of the running task (another app's screen too). */
    static void onTop(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    static void onTop(Class<? extends Activity> c) {
        onTop(new ComponentName(RuntimeEnvironment.getApplication(), c));
    }

    static String id(JSONObject u) throws Exception {
        return u.getString("myAuraId");
    }

    /** Stores the user as the one logged in on this device, as LoginActivity does. */
    static void use(JSONObject u) {
        new spUser(RuntimeEnvironment.getApplication()).setUser(0, u);
    }

    /** Opens the main tabs as the user, which logs the IM in; returns once the relay has it. */
    static MainTabActivity connect(JSONObject u) throws Exception {
        use(u);
        int before = count("IM login " + id(u));
        MainTabActivity tabs = start(MainTabActivity.class);
        await(() -> count("IM login " + id(u)) > before);
        Thread.sleep(400);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return tabs;
    }

    /** How often a line of the backend's log contains the text. */
    static int count(String text) throws Exception {
        return lines(text).size();
    }

    static List<String> lines(String text) throws Exception {
        List<String> r = new ArrayList<>();
        for (String l : Files.readAllLines(Paths.get(System.getProperty("doulao.server.log")), StandardCharsets.UTF_8)) {
            if (l.contains(text)) {
                r.add(l);
            }
        }
        return r;
    }

    static String chattingId(JSONObject a, JSONObject b) throws Exception {
        return UserUtil.userChatingID(new String[]{id(a), id(b)});
    }

    /** The user data the chat screen of from attaches to a message to to. */
    static JSONObject userData(JSONObject from, JSONObject to) throws Exception {
        return new JSONObject().put("chatting_id", chattingId(from, to))
                .put("user_avatar", from.optString("small")).put("user_nickname", from.getString("screenName"))
                .put("user_gender", from.optString("gender")).put("to_avatar", to.optString("small"))
                .put("to_nickname", to.getString("screenName")).put("to_gender", to.optString("gender"))
                .put("vo_len", "0");
    }

    /** A text that another user's app sends to the user (or group) to. */
    static void im(String from, String to, String text, JSONObject userData) throws Exception {
        backend("/im/send", "type", "TXT", "from", from, "to", to, "time", "" + System.currentTimeMillis(),
                "userData", userData.toString(), "text", text);
    }

    /** An image or voice file that another user's IM SDK sends to the user (or group) to. */
    static void im(String from, String to, ECMessage.Type type, String path, JSONObject userData) {
        ECMessage m = ECMessage.createECMessage(type);
        m.setForm(from);
        m.setTo(to);
        m.setSessionId(to);
        m.setMsgTime(System.currentTimeMillis());
        m.setUserData(userData.toString());
        ECFileMessageBody body = type == ECMessage.Type.VOICE ? new ECVoiceMessageBody(new File(path), 0)
                : new ECImageMessageBody();
        body.setFileName(new File(path).getName());
        body.setLocalUrl(path);
        m.setBody(body);
        if (RelayClient.send(m) != 200) {
            throw new AssertionError("not relayed");
        }
    }

    /** A picture file on the phone. */
    static String picture() throws Exception {
        File f = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    /** The intent of the screen started last (null if none). */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row a list shows on the screen for a position of its adapter. */
    static View child(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The 1:1 chat with peer, opened with the extras its callers put. */
    static ChattingActivity chatWith(JSONObject peer) throws Exception {
        return start(ChattingActivity.class, new Intent().putExtra("uId", id(peer))
                .putExtra("uName", peer.getString("screenName")).putExtra("uImg", peer.optString("small"))
                .putExtra("uGander", peer.optString("gender")));
    }

    static GroupChatActivity groupChat(String gid, String name) {
        return start(GroupChatActivity.class, new Intent()
                .putExtra(GroupChatActivity.GROUP_ID, gid).putExtra(GroupChatActivity.GROUP_NAME, name));
    }

    /** The rows of a list (its adapter's views, without header and footer). */
    static List<View> rows(ListView list) {
        ListAdapter a = list.getAdapter();
        List<View> r = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            r.add(a.getView(i, null, list));
        }
        return r;
    }

    /** The texts a row shows (visible text views), joined by "|". */
    static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            return t.isEmpty() ? "" : t + "|";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** What each row of the list shows. */
    static List<String> shown(ListView list) {
        List<String> r = new ArrayList<>();
        for (View v : rows(list)) {
            r.add(shown(v));
        }
        return r;
    }

    /** The stored messages of a conversation, oldest first (content). */
    static List<String> stored(String chattingId) {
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
