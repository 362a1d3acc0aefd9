/*
 * Checks the my-messages screen against messages that really pass through the backend and the IM
 * session. setUp signs in Ann, Bob and Me, makes a group of Ann and Me, connects Me, sends four
 * messages and one follow, and waits until they are stored, so each test starts with four
 * conversations. open() reaches the list through the me tab and checks the unread dot on the way.
 * One test checks each row's text and icons and where a row and its avatar lead; the other deletes
 * Bob's conversation by long press. TestSupport.fresh runs before and after each test, so nothing
 * carries over.
 */
package com.allarex.doulao.messages;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.expect;
import static com.allarex.doulao.TestSupport.group;
import static com.allarex.doulao.TestSupport.id;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.onTop;
import static com.allarex.doulao.TestSupport.picture;
import static com.allarex.doulao.TestSupport.popup;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.stored;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.messages.Chat.child;
import static com.allarex.doulao.messages.Chat.im;
import static com.allarex.doulao.messages.Chat.shown;
import static com.allarex.doulao.messages.Chat.userData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.allarex.doulao.Listener.ChatReceiveListener;
import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.GroupChatActivity;
import com.allarex.doulao.ui.GroupData;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyMessageActivity;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.SystemMsgAcivity;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My messages: one row per conversation, opening and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
    /**
     * Chatting id under which system notices are stored: the first entry of the comma-separated
     * server_chatting_id. NoticesTest imports it too.
     */
    static final String SYSTEM = ChatReceiveListener.server_chatting_id.split(",")[0];

    private JSONObject me, ann, bob;
    private String gid;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        ann = login("Ann");
        bob = login("Bob");
        me = login("Me");
        gid = group("爬山群", ann, me);
        Chat.connect(me);
        im(id(ann), id(me), "[呵呵]/色你好", userData(ann, me));
        im(id(bob), id(me), "在吗", userData(bob, me));
        // Bob sends text then a picture, so his conversation holds two messages and its row leads
        // with the count 2 and shows the last one as [图片].
        im(id(bob), id(me), ECMessage.Type.IMAGE, picture(), userData(bob, me));
        im(id(ann), gid, "开会了", userData(ann, me).put("chatting_id", gid).put("to_nickname", "爬山群"));
        // A follow arrives as a system notice, the one message the await below expects under
        // SYSTEM.
        backend("/AuraMesh_New/AuraUser/addAttention", "myAuraId", id(bob), "attentionId", id(me));
        await(() -> stored(SYSTEM).size() == 1 && stored(gid).size() == 1 && stored(Chat.chattingId(bob, me)).size() == 2);
    }

    @After
    public void tearDown() {
        TestSupport.fresh();
    }

    private MyMessageActivity open() {
        MyActivity mine = start(MyActivity.class);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.red_dian).getVisibility());
        started();
        tap(mine, R.id.my_msg_lin);
        return next(MyMessageActivity.class);
    }

    @Test
    public void listShowsEachConversationAndOpensIt() throws Exception {
        ListView list = (ListView) open().findViewById(R.id.my_msg_activity_list);
        List<String> rows = shown(list);
        // Rows run newest first: the notice came last, then the group message, Bob's picture and
        // Ann's first message, giving system, group, Bob, Ann.
        assertEquals(4, rows.size());
        assertEquals("系统消息|刚刚|Bob关注了你|", rows.get(0));
        assertEquals("爬山群|刚刚|开会了|", rows.get(1));
        assertEquals("2|Bob|刚刚|[图片]|", rows.get(2));
        // The faces are drawn as their pictures.
        assertEquals("Ann|刚刚|\uFFFC\uFFFC你好|", rows.get(3));
        // Ann's row is kept to check her badge, gender icon and clicks; the final await fetches
        // row 3 anew.
        View annRow = child(list, 3);
        assertEquals(View.VISIBLE, annRow.findViewById(R.id.my_msg_item_xiaoxi).getVisibility());
        // Icons are checked by the resource the drawable was made from: Ann's gender icon here,
        // then the group picture on row 1.
        assertEquals(R.mipmap.find_fjly_boy_icon, shadowOf(((ImageView) annRow.findViewById(R.id.my_msg_item_gender))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_group_image, shadowOf(((ImageView) child(list, 1).findViewById(R.id.my_msg_item_img))
                .getDrawable()).getCreatedFromResId());

        child(list, 0).performClick();
        assertEquals(SYSTEM, expect(SystemMsgAcivity.class).getStringExtra("chatting_id"));
        // The system row opens the notice list with SYSTEM as chatting_id, but its avatar opens
        // nothing, so started() returns null.
        child(list, 0).findViewById(R.id.my_msg_item_img).performClick();
        assertNull(started());
        child(list, 1).performClick();
        // The group row opens the group chat with its id and name, and its avatar opens GroupData
        // for the same id.
        Intent group = expect(GroupChatActivity.class);
        assertEquals(gid, group.getStringExtra(GroupChatActivity.GROUP_ID));
        assertEquals("爬山群", group.getStringExtra(GroupChatActivity.GROUP_NAME));
        child(list, 1).findViewById(R.id.my_msg_item_img).performClick();
        assertEquals(gid, expect(GroupData.class).getStringExtra("group_id"));
        annRow.performClick();
        // A person's row passes the other side's id, name and gender code, here "1" for Ann; her
        // avatar opens her profile.
        Intent chat = expect(ChattingActivity.class);
        assertEquals(id(ann), chat.getStringExtra("uId"));
        assertEquals("Ann", chat.getStringExtra("uName"));
        assertEquals("1", chat.getStringExtra("uGander"));
        annRow.findViewById(R.id.my_msg_item_img).performClick();
        assertEquals(id(ann), expect(PersonalInfoActivity.class).getStringExtra("MyAuraId"));

        // Reading a chat takes its badge away.
        Robolectric.buildActivity(ChattingActivity.class, chat).setup().destroy();
        // The badge hides only after the chat screen has been set up and destroyed, and not at
        // once, so the test waits for it.
        await(() -> child(list, 3).findViewById(R.id.my_msg_item_xiaoxi).getVisibility() == View.GONE);
    }

    @Test
    public void longPressDeletesAConversation() throws Exception {
        MyMessageActivity msgs = open();
        onTop(MyMessageActivity.class);
        ListView list = (ListView) msgs.findViewById(R.id.my_msg_activity_list);
        View bobRow = child(list, 2);
        // The long press opens the delete popup; the click right after it starts nothing, which
        // started() confirms.
        bobRow.performLongClick();
        bobRow.performClick();
        assertNull(started());
        popup().findViewById(R.id.msg_pop_w_dle).performClick();
        // Deleting removes Bob's row and all stored messages of the Bob–Me chat, leaving three
        // rows.
        assertEquals(3, shown(list).size());
        assertTrue(shown(list).toString(), !shown(list).toString().contains("Bob|"));
        assertEquals(0, stored(Chat.chattingId(bob, me)).size());
        // With Bob's row gone, Ann's moves up to index 2, so a click there opens her chat.
        child(list, 2).performClick();
        assertEquals(id(ann), expect(ChattingActivity.class).getStringExtra("uId"));
    }
}
