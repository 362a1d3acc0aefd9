package com.allarex.doulao.messages;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.id;
import static com.allarex.doulao.TestSupport.serverLog;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.use;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.utils.UserUtil;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.RelayClient;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the message tests: the IM session, what other users send and what the lists show. */
final class Chat {
    private Chat() {
    }

    /** Opens the main tabs as the user, which logs the IM in; returns once the relay has it. */
    static MainTabActivity connect(JSONObject u) throws Exception {
        use(u);
        // Counted first so an earlier login line of the same user cannot end the wait.
        int before = count("IM login " + id(u));
        MainTabActivity tabs = start(MainTabActivity.class);
        await(() -> count("IM login " + id(u)) > before);
        // A short pause after the log line before the tests use the session.
        Thread.sleep(400);
        // Starts made by the main tabs are dropped so started() sees only what the test causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return tabs;
    }

    /** How often a line of the backend's log contains the text. */
    static int count(String text) throws Exception {
        return lines(text).size();
    }

    static List<String> lines(String text) throws Exception {
        List<String> r = new ArrayList<>();
        // Every line of the whole log is scanned, so a text can match older lines too.
        for (String l : serverLog().split("\n")) {
            if (l.contains(text)) {
                r.add(l);
            }
        }
        return r;
    }

    static String chattingId(JSONObject a, JSONObject b) throws Exception {
        // The two ids are passed in the given order; ChatTest builds its id with Ann first.
        return UserUtil.userChatingID(new String[]{id(a), id(b)});
    }

    /** The user data the chat screen of from attaches to a message to to. */
    static JSONObject userData(JSONObject from, JSONObject to) throws Exception {
        // vo_len "0" suits a text; a voice caller puts its length instead, e.g. "4" shows as 4s.
        return new JSONObject().put("chatting_id", chattingId(from, to))
                .put("user_avatar", from.optString("small")).put("user_nickname", from.getString("screenName"))
                .put("user_gender", from.optString("gender")).put("to_avatar", to.optString("small"))
                .put("to_nickname", to.getString("screenName")).put("to_gender", to.optString("gender"))
                .put("vo_len", "0");
    }

    /** A text that another user's app sends to the user (or group) to. */
    static void im(String from, String to, String text, JSONObject userData) throws Exception {
        // The time goes as milliseconds in a string.
        backend("/im/send", "type", "TXT", "from", from, "to", to, "time", "" + System.currentTimeMillis(),
                "userData", userData.toString(), "text", text);
    }

    /** An image or voice file that another user's IM SDK sends to the user (or group) to. */
    static void im(String from, String to, ECMessage.Type type, String path, JSONObject userData) {
        ECMessage m = ECMessage.createECMessage(type);
        m.setForm(from);
        m.setTo(to);
        // The session is the receiver's id, as for a message sent to to.
        m.setSessionId(to);
        m.setMsgTime(System.currentTimeMillis());
        m.setUserData(userData.toString());
        // Only a voice body takes the file and a length; the image body gets its file through the
        // name and local URL.
        ECFileMessageBody body = type == ECMessage.Type.VOICE ? new ECVoiceMessageBody(new File(path), 0)
                : new ECImageMessageBody();
        body.setFileName(new File(path).getName());
        body.setLocalUrl(path);
        m.setBody(body);
        // The relay answers 200 when it took the message; anything else fails the test at once.
        if (RelayClient.send(m) != 200) {
            throw new AssertionError("not relayed");
        }
    }

    /** The row a list shows on the screen for a position of its adapter. */
    static View child(ListView list, int position) {
        // Posted work runs and the list is laid out 480 by 5000 so the wanted row is attached as a
        // child.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        // Children are indexed from the first visible position, e.g. position 24 with 20 first
        // visible is child 4.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A voice recording (an empty AMR file) on the phone. */
    static String voice() throws Exception {
        // A temp file with the .amr suffix holding only the header line.
        String voice = File.createTempFile("voice", ".amr").getPath();
        try (FileOutputStream f = new FileOutputStream(voice)) {
            f.write("#!AMR\n".getBytes("US-ASCII"));
        }
        return voice;
    }

    /** The 1:1 chat with peer, opened with the extras its callers put. */
    static ChattingActivity chatWith(JSONObject peer) throws Exception {
        return start(ChattingActivity.class, new Intent().putExtra("uId", id(peer))
                .putExtra("uName", peer.getString("screenName")).putExtra("uImg", peer.optString("small"))
                .putExtra("uGander", peer.optString("gender")));
    }

    /** The rows of a list (its adapter's views, without header and footer). */
    static List<View> rows(ListView list) {
        ListAdapter a = list.getAdapter();
        List<View> r = new ArrayList<>();
        // Adapter positions include header and footer, e.g. 1 header, 20 items, no footer gives
        // count 21 and positions 1 to 20.
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            // Fresh views from the adapter, not the rows on screen.
            r.add(a.getView(i, null, list));
        }
        return r;
    }

    /** The texts a row shows (visible text views), joined by "|". */
    static String shown(View v) {
        // A hidden view adds nothing, and neither does anything inside it.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            // Empty texts add nothing, so no stray "|" appears.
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
}
