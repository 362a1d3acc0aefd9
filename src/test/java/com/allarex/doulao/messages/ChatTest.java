/*
 * Robolectric tests of the one-to-one chat screen between two logged-in test users, run against
 * the test backend and the IM relay. setUp resets TestSupport, logs in bob and then ann, and
 * computes cid, the key under which stored(cid) returns the conversation's saved messages. Each
 * test opens the chat with bob through Chat.chatWith and acts through taps, activity results or
 * raw touch events. It then checks the rows the list shows through Chat.shown, the stored history,
 * and either the backend log via Chat.count or the activity score read by active. tearDown resets
 * again after each test.
 */
package com.allarex.doulao.messages;

import com.allarex.doulao.TestSupport;
import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.id;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.onTop;
import static com.allarex.doulao.TestSupport.picture;
import static com.allarex.doulao.TestSupport.popup;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.stored;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.toast;
import static com.allarex.doulao.messages.Chat.chatWith;
import static com.allarex.doulao.messages.Chat.child;
import static com.allarex.doulao.messages.Chat.connect;
import static com.allarex.doulao.messages.Chat.count;
import static com.allarex.doulao.messages.Chat.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.GeoupBean;
import com.allarex.doulao.picture_selected.MultiImageSelectorActivity;
import com.allarex.doulao.ui.ActivityShowImgs;
import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.CommunicationRecordActivity;
import com.allarex.doulao.ui.GroupData;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyMessageActivity;
import com.allarex.doulao.view.EmotionView;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The one-to-one chat: texts and faces, voice, pictures, the history and its actions. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Test users returned by login; bob's id is what chatWith and the backend sends address.
     */
    private JSONObject bob, ann;
    /**
     * Conversation id from Chat.chattingId for the pair, used to read the saved messages of this
     * chat.
     */
    private String cid;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        bob = login("Bob");
        ann = login("Ann");
        cid = Chat.chattingId(ann, bob);
    }

    /**
     * Resets after each test too, so what a test leaves behind is cleared before anything else
     * runs.
     */
    @After
    public void tearDown() {
        TestSupport.fresh();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, returning null
     * when none matches; the face panel's buttons are found by their labels this way.
     */
    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends one event at x 10 and the given y with zero times; for ACTION_UP the y decides whether
     * the release counts as on the button or slid away, as the voice test cancels with y -40.
     */
    static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** Holds the talk button for the given time (real time, as the recording is timed) and lets go at y. */
    static void talk(View button, long millis, float y) throws Exception {
        // The sleep is real time because the recording measures real time, and idle(0) then runs
        // the work the release posted.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        Thread.sleep(millis);
        touch(button, MotionEvent.ACTION_UP, y);
        idle(0);
    }

    /**
     * Reads the user's activity score from the backend; the text test compares it before and after
     * sending.
     */
    static int active(JSONObject u) throws Exception {
        return new JSONObject(backend("/AuraMesh_New/Experience/getActive", "myAuraId", id(u))).getInt("active");
    }

    @Test
    public void aTextReachesTheOtherUsersApp() throws Exception {
        // Opens the chat with bob; the text is set on the box directly before the send button is
        // tapped.
        ChattingActivity chat = chatWith(bob);
        ListView list = (ListView) chat.findViewById(R.id.chat_activity_listview);
        ((EditText) chat.findViewById(R.id.chat_activity_edittext)).setText("周末去爬山吗");
        tap(chat, R.id.chat_activity_rightview);
        // The new row appears asynchronously, so its count is awaited before its text is read, and
        // the box must be empty after the send.
        await(() -> shown(list).size() == 1);
        assertTrue(shown(list).get(0), shown(list).get(0).endsWith("周末去爬山吗|"));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_activity_edittext)).getText().toString());

        // The same phone, now signed in as Bob: his app fetches what waited for him.
        connect(bob);
        // After the phone's user is switched to bob, the conversation's stored history must reach
        // two entries before the message list is opened.
        await(() -> stored(cid).size() == 2);
        MyActivity me = start(MyActivity.class);
        tap(me, R.id.my_msg_lin);
        MyMessageActivity msgs = next(MyMessageActivity.class);
        ListView rows = (ListView) msgs.findViewById(R.id.my_msg_activity_list);
        // Bob's row names Ann, the sender (a row of his own would name the receiver).
        assertEquals(1, shown(rows).size());
        assertTrue(shown(rows).get(0), shown(rows).get(0).endsWith("Ann|刚刚|周末去爬山吗|"));
        child(rows, 0).performClick();
        ChattingActivity bobs = next(ChattingActivity.class);
        // Adapter position 2 of bob's chat must be a received row that shows the sent text in its
        // receive view.
        View last = child((ListView) bobs.findViewById(R.id.chat_activity_listview), 2);
        assertEquals(View.VISIBLE, last.findViewById(R.id.chat_reveive_view).getVisibility());
        assertEquals("周末去爬山吗", ((TextView) last.findViewById(R.id.chat_reveive_text)).getText().toString());
    }

    @Test
    public void textAndFaceChecks() throws Exception {
        // Baseline for the activity check at the end of the test.
        int activity = active(ann);
        ChattingActivity chat = chatWith(bob);
        ListView list = (ListView) chat.findViewById(R.id.chat_activity_listview);
        EditText box = (EditText) chat.findViewById(R.id.chat_activity_edittext);
        View send = chat.findViewById(R.id.chat_activity_rightview);
        // The send button is hidden while the box is empty but appears for whitespace; tapping it
        // then adds no row, as the later wait for a single row shows.
        assertEquals(View.GONE, send.getVisibility());
        box.setText("   ");
        assertEquals(View.VISIBLE, send.getVisibility());
        tap(chat, R.id.chat_activity_rightview);

        tap(chat, R.id.chat_activity_bq);
        EmotionView faces = (EmotionView) chat.findViewById(R.id.chat_activity_updater_emotion);
        assertEquals(View.VISIBLE, faces.getVisibility());
        // Sending from the face panel with only spaces in the box gives the empty-message toast,
        // so blank text counts as empty here too.
        byText(faces, "发送").performClick();
        assertEquals("发送消息不能为空", toast());
        box.setText("");
        byText(faces, "Emoji").performClick();
        GridView grid = (GridView) faces.getChildAt(0);
        // Picking the first face inserts its braced code, so appending a character gives the
        // braced code followed by that character.
        grid.performItemClick(null, 0, 0);
        box.append("早");
        assertEquals("{1f604}早", box.getText().toString());
        byText(faces, "发送").performClick();
        await(() -> shown(list).size() == 1);
        // The stored message holds the expected literal rather than the braced code, so the code
        // is converted before the text is stored.
        assertEquals("\uD83D\uDE04早", stored(cid).get(0));
        // Sending the same text again right away must be refused with the duplicate-content toast.
        box.setText("{1f604}早");
        byText(faces, "发送").performClick();
        assertEquals("亲，相同内容请勿重复发送，请3秒后再试", toast());

        // A second tap while the first text is on its way sends nothing more.
        box.setText("两次");
        // Two clicks in a row; after two rows show (the face message and this one), a pause and
        // idle leave time for any extra send before the stored count must still be 2.
        send.performClick();
        send.performClick();
        await(() -> shown(list).size() == 2);
        Thread.sleep(500);
        idle(0);
        assertEquals(2, stored(cid).size());
        // The sends of one minute count once toward the day's activity.
        await(() -> active(ann) == activity + 10);
        Thread.sleep(500);
        assertEquals(activity + 10, active(ann));
    }

    @Test
    public void voiceIsSentUnlessTooShortOrSlidAway() throws Exception {
        ChattingActivity chat = chatWith(bob);
        ListView list = (ListView) chat.findViewById(R.id.chat_activity_listview);
        // Switching to voice input hides the text box and shows the talk button.
        tap(chat, R.id.chat_activity_rightvoice);
        View talk = chat.findViewById(R.id.chat_activity_voice_btn);
        assertEquals(View.VISIBLE, talk.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_activity_edittext).getVisibility());

        // Baseline of voice sends in the backend log; the end of the test requires exactly two
        // more.
        int sent = count("IM VOICE");
        // A 100 ms hold is rejected as too short; idle(60000) then runs past the longest recording
        // time, so a timer left running would add a row here.
        talk(talk, 100, 10);
        assertEquals("录音时间太短", toast());
        // The short recording is stopped: its time limit sends nothing later.
        idle(60000);
        assertEquals(0, shown(list).size());
        // Held for 1.6 s and released at y -40, above the button: the recording hint goes away and
        // no row is added, so sliding away cancels.
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_rcding).getVisibility());
        Thread.sleep(1600);
        touch(talk, MotionEvent.ACTION_UP, -40);
        assertEquals(View.GONE, chat.findViewById(R.id.voice_rcd_hint_rcding).getVisibility());
        idle(100);
        assertEquals(0, shown(list).size());

        // The same 1.6 s hold released on the button is sent, and its row shows 2s.
        talk(talk, 1600, 10);
        await(() -> shown(list).size() == 1);
        assertTrue(shown(list).get(0), shown(list).get(0).endsWith("2s|"));
        // Held for the longest recording, it is sent by itself.
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        // Pressing without releasing and advancing 60 s reaches the time limit, and the recording
        // is sent with the label 60s.
        idle(60000);
        await(() -> shown(list).size() == 2);
        assertTrue(shown(list).get(1), shown(list).get(1).endsWith("60s|"));
        await(() -> count("IM VOICE") == sent + 2);

        // The keyboard toggle brings back the text box and hides the talk button.
        tap(chat, R.id.chat_activity_rightkey);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_activity_edittext).getVisibility());
        assertEquals(View.GONE, talk.getVisibility());
    }

    @Test
    public void picturesFromTheAlbumOrTheCamera() throws Exception {
        ChattingActivity chat = chatWith(bob);
        ListView list = (ListView) chat.findViewById(R.id.chat_activity_listview);
        // The plus button shows the more panel; its picture entry starts the multi-image picker
        // with a limit of 9, mode 0 and no camera.
        tap(chat, R.id.chat_activity_jh);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_activity_more).getVisibility());
        tap(chat, R.id.chat_activity_more_tp);
        Intent pick = started();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(9, pick.getIntExtra("max_select_count", 0));
        assertEquals(0, pick.getIntExtra("select_count_mode", 1));
        assertFalse(pick.getBooleanExtra("show_camera", true));
        // A cancelled pick adds no row.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(0, shown(list).size());

        int sent = count("IM IMAGE");
        ArrayList<String> two = new ArrayList<>();
        two.add(picture());
        two.add(picture());
        // Returning two paths adds both rows at once, before any await, while the relay log
        // confirms the two image sends later.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", two));
        assertEquals(2, shown(list).size());
        assertEquals(View.VISIBLE, child(list, 2).findViewById(R.id.chat_send_img_view).getVisibility());
        await(() -> count("IM IMAGE") == sent + 2);
        // Opening the picker again passes the two earlier choices as default_list.
        tap(chat, R.id.chat_activity_more_tp);
        assertEquals(two, started().getStringArrayListExtra("default_list"));
        // Tapping a sent picture opens the viewer with a JSON array holding its file URL; JSON
        // escaping turns each slash into backslash-slash, hence the replace in the expected
        // string.
        child(list, 1).findViewById(R.id.chat_send_img).performClick();
        Intent full = started();
        assertEquals(ActivityShowImgs.class.getName(), full.getComponent().getClassName());
        assertEquals("[\"file:\\/\\/" + two.get(0).replace("/", "\\/") + "\"]", full.getStringExtra(ActivityShowImgs.CLICKIMAGE));

        // Without a camera the screen only toasts; after TestSupport.camera a first shot is
        // cancelled and the list keeps two rows.
        tap(chat, R.id.chat_activity_more_xj);
        assertEquals("没有系统相机", toast());
        TestSupport.camera();
        tap(chat, R.id.chat_activity_more_xj);
        // A cancelled shot sends nothing.
        shadowOf(chat).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals(2, shown(list).size());
        tap(chat, R.id.chat_activity_more_xj);
        Intent shot = started();
        // The camera intent names the output file, and the test writes a 60 by 40 picture there
        // before returning RESULT_OK, which adds the third row.
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(out.getPath()), 60, 40);
        shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(3, shown(list).size());
        await(() -> count("IM IMAGE") == sent + 3);
        // A sent picture whose file is gone keeps its row.
        new File(out.getPath()).delete();
        assertEquals(3, shown(list).size());
    }

    @Test
    public void historyPagesAndItsMessagesAct() throws Exception {
        // Messages start three hours back. For i below 20 the time is start plus i minutes, and
        // the last two get ten more minutes, so i 20 falls at 30 minutes and i 21 at 31.
        long start = System.currentTimeMillis() - 3 * 3600 * 1000;
        for (int i = 0; i < 22; i++) {
            // One a minute, then a pause of ten minutes before the last two.
            long time = start + i * 60000 + (i >= 20 ? 600000 : 0);
            backend("/im/send", "type", "TXT", "from", id(bob), "to", id(ann), "time", "" + time,
                    "userData", Chat.userData(bob, ann).toString(), "text", "第" + i + "条");
        }
        // A voice message with vo_len 4 and a picture follow, making 24 messages, and connecting
        // as ann fetches them.
        Chat.im(id(bob), id(ann), ECMessage.Type.VOICE, Chat.voice(), Chat.userData(bob, ann).put("vo_len", "4"));
        Chat.im(id(bob), id(ann), ECMessage.Type.IMAGE, picture(), Chat.userData(bob, ann));
        connect(ann);
        // The wait also requires stored entry 22, the voice, to contain a comma and entry 23, the
        // picture, not to start with http; the voice check below splits entry 22 at that comma.
        await(() -> stored(cid).size() == 24 && stored(cid).get(22).contains(",") && !stored(cid).get(23).startsWith("http"));

        ChattingActivity chat = chatWith(bob);
        ListView list = (ListView) chat.findViewById(R.id.chat_activity_listview);
        List<String> rows = shown(list);
        // The first page holds the newest 20 of 24, so row 0 is message 4 with a time label and
        // row 1 is message 5 without one. Row 16, message 20, has a label again after the
        // ten-minute gap, and row 18 is the 4s voice.
        assertEquals(20, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith("|第4条|"));
        assertEquals("第5条|", rows.get(1));
        assertTrue(rows.get(16), rows.get(16).endsWith("|第20条|"));
        assertTrue(rows.get(18), rows.get(18).endsWith("|4s|"));
        // From the top of the list, dragging down from y 10 to 800 loads the older page, after
        // which all 24 rows show and the first is message 0.
        list.setSelection(0);
        child(list, 0);
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 10);
        touch(list, MotionEvent.ACTION_MOVE, 800);
        touch(list, MotionEvent.ACTION_UP, 800);
        assertEquals(24, shown(list).size());
        assertTrue(shown(list).get(0), shown(list).get(0).endsWith("|第0条|"));

        // Collects each MediaPlayer shadow created, to check that the voice tap starts exactly
        // one, playing the local path stored after the comma.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        // After the load, adapter positions are one past stored indexes: position 23 is the voice,
        // stored at 22, and position 24 is the picture.
        child(list, 23).findViewById(R.id.chat_reveive_voice_bf).performClick();
        String local = stored(cid).get(22).split(",")[1];
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(local), players.get(0).getDataSource());

        // The received picture opens the viewer with the server's file URL, and its avatar starts
        // a screen carrying bob's id as MyAuraId.
        child(list, 24).findViewById(R.id.chat_reveive_img).performClick();
        Intent full = started();
        assertEquals(ActivityShowImgs.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra(ActivityShowImgs.CLICKIMAGE), full.getStringExtra(ActivityShowImgs.CLICKIMAGE).contains("im\\/file"));
        child(list, 24).findViewById(R.id.chat_reveive_img_avatar).performClick();
        assertEquals(id(bob), started().getStringExtra("MyAuraId"));

        onTop(ChattingActivity.class);
        // Position 5 is message 4; a long press opens the action popup, and copying puts its text
        // on the clipboard.
        child(list, 5).findViewById(R.id.chat_reveive_text).performLongClick();
        popup().findViewById(R.id.chat_pop_w_cl).performClick();
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第4条", clip.getPrimaryClip().getItemAt(0).getText().toString());
        child(list, 5).findViewById(R.id.chat_reveive_text).performLongClick();
        // Deleting the same message removes both its row and its stored entry.
        popup().findViewById(R.id.chat_pop_w_dle).performClick();
        assertEquals(23, shown(list).size());
        assertFalse(stored(cid).contains("第4条"));
    }

    @Test
    public void theChatBecomesAGroupWithThePeerChosen() throws Exception {
        ChattingActivity chat = chatWith(bob);
        // The right title button starts GroupData in choose mode with bob already chosen: the id
        // list is a comma followed by his id, and the members extra holds him alone.
        tap(chat, R.id.title_ibtn_right_0);
        Intent pick = started();
        assertEquals(GroupData.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra(CommunicationRecordActivity.IF_CHOOSE, false));
        assertEquals("," + id(bob), pick.getStringExtra(CommunicationRecordActivity.CHOOSE_USERS));
        @SuppressWarnings("unchecked")
        ArrayList<GeoupBean.MembersEntity> chosen = (ArrayList<GeoupBean.MembersEntity>) pick
                .getSerializableExtra(CommunicationRecordActivity.MEMBERSENTITIES);
        assertEquals(1, chosen.size());
        assertEquals("Bob", chosen.get(0).getScreenName());
        assertEquals(id(bob), chosen.get(0).getMemberId());
        // Nothing else was started after the chooser.
        assertNull(started());
    }
}
