/*
 * Drives the group chat screen for a group of Ann and Me while Me's IM session is connected. Ann's
 * side is played by im() calls carrying fromAnn's user data and by backend requests for calls,
 * joins, removals and dissolving; Me's side by clicks in the screen. Sends are checked as rows
 * from shown() and, where the relayed log line is known, by count() before and after. Waits use
 * await(), or a fixed sleep plus idle(0) where the test must show that nothing happens.
 */
package com.allarex.doulao.messages;

import com.allarex.doulao.TestSupport;
import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.group;
import static com.allarex.doulao.TestSupport.groupChat;
import static com.allarex.doulao.TestSupport.id;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.picture;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.toast;
import static com.allarex.doulao.messages.Chat.child;
import static com.allarex.doulao.messages.Chat.connect;
import static com.allarex.doulao.messages.Chat.count;
import static com.allarex.doulao.messages.Chat.im;
import static com.allarex.doulao.messages.Chat.shown;
import static com.allarex.doulao.messages.ChatTest.byText;
import static com.allarex.doulao.messages.ChatTest.talk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.AppealDailogActivity;
import com.allarex.doulao.ui.GroupChatActivity;
import com.allarex.doulao.view.EmotionView;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The group chat: the members' messages, voice and pictures, calls, joins, dissolving. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    private JSONObject ann, me;
    private String gid;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        ann = login("Ann");
        me = login("Me");
        gid = group("爬山群", ann, me);
        connect(me);
    }

    @After
    public void tearDown() {
        TestSupport.fresh();
    }

    /** The user data Ann's group chat screen attaches to her messages. */
    private JSONObject fromAnn(String vo_len) throws Exception {
        // vo_len is the voice length in seconds as text: "3" makes Ann's voice row read 3s, and
        // "0" goes with texts and pictures.
        return new JSONObject().put("chatting_id", gid).put("user_avatar", "").put("user_nickname", "Ann")
                .put("user_gender", "2").put("to_avatar", "").put("to_nickname", "爬山群").put("to_gender", "")
                .put("vo_len", vo_len);
    }

    private static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.group_chat_activity_listview);
    }

    @Test
    public void textsShowTheMembersNamesAndKeepComing() throws Exception {
        GroupChatActivity chat = groupChat(gid, "爬山群");
        ListView list = list(chat);
        // The exact line the backend logs when Me's text reaches the group; its count must rise by
        // exactly one after the send.
        String relayed = id(me) + " -> " + gid + " (group, 1 members): 大家好";
        int before = count(relayed);
        assertEquals("爬山群", ((TextView) chat.findViewById(R.id.title_txt_center)).getText().toString());
        ((EditText) chat.findViewById(R.id.group_chat_activity_edittext)).setText("大家好");
        chat.findViewById(R.id.group_chat_activity_rightview).performClick();
        await(() -> shown(list).size() == 1);
        // Only the end of Me's row is checked: it must close with the text.
        assertTrue(shown(list).get(0), shown(list).get(0).endsWith("|大家好|"));
        assertEquals(before + 1, count(relayed));

        // Others' messages still come in after one's own.
        im(id(ann), gid, "欢迎", fromAnn("0"));
        await(() -> shown(list).size() == 2);
        // Ann's row puts her nickname from the user data before the text.
        assertEquals("Ann|欢迎|", shown(list).get(1));

        tap(chat, R.id.group_chat_activity_bq);
        EmotionView faces = (EmotionView) chat.findViewById(R.id.group_chat_activity_updater_emotion);
        ((GridView) faces.getChildAt(0)).performItemClick(null, 0, 0);
        byText(faces, "发送").performClick();
        await(() -> shown(list).size() == 3);
        assertEquals("\uFFFC|", shown(list).get(2));
    }

    @Test
    public void voiceAndPicturesFromMeAndOthers() throws Exception {
        GroupChatActivity chat = groupChat(gid, "爬山群");
        ListView list = list(chat);
        // rightvoice swaps the text box for the hold-to-talk button.
        chat.findViewById(R.id.group_chat_activity_rightvoice).performClick();
        View talk = chat.findViewById(R.id.group_chat_activity_voice_btn);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // A recording with 100 is refused with the 录音时间太短 toast, and after a minute of idle time
        // the list is still empty, so nothing went out late; with 1600 the message is sent and its
        // row ends with 2s.
        talk(talk, 100, 10);
        assertEquals("录音时间太短", toast());
        idle(60000);
        assertEquals(0, shown(list).size());
        talk(talk, 1600, 10);
        await(() -> shown(list).size() == 1);
        assertTrue(shown(list).get(0), shown(list).get(0).endsWith("|2s|"));
        // rightkey brings the text box back and hides the talk button.
        chat.findViewById(R.id.group_chat_activity_rightkey).performClick();
        assertEquals(View.GONE, talk.getVisibility());

        im(id(ann), gid, ECMessage.Type.VOICE, Chat.voice(), fromAnn("3"));
        await(() -> shown(list).size() == 2);
        assertEquals("Ann|3s|", shown(list).get(1));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each media player's shadow as it is made, so the test can see playback begin.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        // child() indexes run one ahead of shown() here: Ann's voice row is shown() entry 1 but
        // child 2, and the later rows follow the same offset.
        child(list, 2).findViewById(R.id.chat_reveive_voice_bf).performClick();
        await(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

        // A picture shows once its thumbnail is on the phone.
        im(id(ann), gid, ECMessage.Type.IMAGE, picture(), fromAnn("0"));
        await(() -> shown(list).size() == 3);
        assertEquals(View.VISIBLE, child(list, 3).findViewById(R.id.group_chat_reveive_img_view).getVisibility());

        // jh opens the more panel and more_tp starts the picture picker; feeding back a one-path
        // select_result adds Me's picture row at once, without an await.
        chat.findViewById(R.id.group_chat_activity_jh).performClick();
        tap(chat, R.id.group_chat_activity_more_tp);
        ArrayList<String> one = new ArrayList<>();
        one.add(picture());
        shadowOf(chat).receiveResult(started(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", one));
        assertEquals(4, shown(list).size());
        assertNotNull(child(list, 4).findViewById(R.id.group_chat_send_img));

        // After TestSupport.camera(), more_xj starts a capture aimed at the file Uri in
        // EXTRA_OUTPUT; even with a 60×40 picture written there, a cancelled result adds no row.
        TestSupport.camera();
        tap(chat, R.id.group_chat_activity_more_xj);
        Intent shot = started();
        picture(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 60, 40);
        shadowOf(chat).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertEquals(4, shown(list).size());
    }

    @Test
    public void aGroupCallIsShownAndAnsweredForAll() throws Exception {
        GroupChatActivity chat = groupChat(gid, "爬山群");
        // Ann's call arrives as a row ending with her name and the tagged content, and also starts
        // AppealDailogActivity with that content.
        backend("/groupfunc/groupCall", "groupId", gid, "userId", id(ann), "content", "明早跑步");
        await(() -> shown(list(chat)).size() == 1);
        assertTrue(shown(list(chat)).get(0), shown(list(chat)).get(0).endsWith("|Ann|[群号召] 明早跑步|"));
        Intent popup = started();
        assertEquals(AppealDailogActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("明早跑步", popup.getStringExtra("GROUP_CONTENT"));

        // Answering opens the chat, which answers at once.
        String answered = " -> " + gid + " (group, 1 members): Me响应号召!";
        int before = count(answered);
        // With GROUP_APPEAL set, the screen sends Me's answer by itself: the list shows the call,
        // then the answer in the caption-text layout.
        GroupChatActivity answer = start(GroupChatActivity.class, new Intent().putExtra(GroupChatActivity.GROUP_ID, gid)
                .putExtra(GroupChatActivity.GROUP_NAME, "爬山群").putExtra(GroupChatActivity.GROUP_APPEAL, true));
        ListView list = list(answer);
        await(() -> shown(list).size() == 2);
        assertTrue(shown(list).get(1), shown(list).get(1).startsWith("Me响应号召!|"));
        assertNotNull(child(list, 2).findViewById(R.id.group_chat_item_text_capion_text));
        await(() -> count(answered) == before + 1);
        // What one writes next is an ordinary message again.
        ((EditText) answer.findViewById(R.id.group_chat_activity_edittext)).setText("我也去");
        // The emotion panel's send button also sends the typed text; this row uses the plain text
        // layout, so the appeal answer was sent only once.
        tap(answer, R.id.group_chat_activity_bq);
        byText(answer.findViewById(R.id.group_chat_activity_updater_emotion), "发送").performClick();
        await(() -> shown(list).size() == 3);
        assertNotNull(child(list, 3).findViewById(R.id.group_chat_send_text_t));
    }

    @Test
    public void membersJoiningAreAnnounced() throws Exception {
        JSONObject bob = login("Bob");
        JSONObject cat = login("Cat");
        GroupChatActivity chat = groupChat(gid, "爬山群");
        // Two comma-separated receivers give one join row each, in the order listed; Bob's row is
        // checked only by its end.
        backend("/groupchat/letJoinGroup", "groupId", gid, "senderId", id(ann), "receiverIds", id(bob) + "," + id(cat));
        await(() -> shown(list(chat)).size() == 2);
        assertTrue(shown(list(chat)).get(0), shown(list(chat)).get(0).endsWith("|Bob加入本群|"));
        assertEquals("Cat加入本群|", shown(list(chat)).get(1));
    }

    @Test
    public void aDissolvedGroupOrARemovalClosesTheChat() throws Exception {
        // Two more groups with the same members, so a removal from a group that isn't open can be
        // told apart from one that is.
        String other = group("跑步群", ann, me);
        String third = group("读书群", ann, me);
        GroupChatActivity chat = groupChat(gid, "爬山群");
        backend("/groupchat/deleteGroupMember", "groupId", other, "userId", id(ann), "memberIds", id(me));
        // A removal from a group not on screen must show no dialog; 2.5 s of real time plus
        // idle(0) gives a late dialog the chance to appear.
        Thread.sleep(2500);
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());

        backend("/groupchat/deleteGroup", "groupId", gid, "userId", id(ann));
        // Dissolving the open group shows a notice dialog, and its surn button finishes the chat.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("通知", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        assertEquals("群组<爬山群>已经被群主解散!", ((TextView) notice.findViewById(R.id.message)).getText().toString());
        notice.findViewById(R.id.surn).performClick();
        assertTrue(chat.isFinishing());

        GroupChatActivity reading = groupChat(third, "读书群");
        backend("/groupchat/deleteGroupMember", "groupId", third, "userId", id(ann), "memberIds", id(me));
        // getLatestDialog() keeps returning the old notice until a new one shows, so the wait is
        // for a different dialog.
        await(() -> ShadowDialog.getLatestDialog() != notice);
        assertEquals("您已经被踢出群<读书群>",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.surn).performClick();
        assertTrue(reading.isFinishing());
    }
}
