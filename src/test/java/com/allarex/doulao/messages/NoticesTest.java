/*
 * Checks how arrivals surface outside the chat screens: the system notice list, alerts by sound,
 * vibration and notification, the me tab's dot, and the IM session across sign-ins. Each test
 * starts from fresh() with Ann and Me signed in; the first reads a post id back from the backend
 * log, and the others use onTop() to put either an app screen or another package in front, so the
 * app alerts as when in use or away. Alerts follow the voice and shake booleans in the Config
 * preferences, written before each arrival they should govern.
 */
package com.allarex.doulao.messages;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.expect;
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
import static com.allarex.doulao.messages.Chat.connect;
import static com.allarex.doulao.messages.Chat.im;
import static com.allarex.doulao.messages.Chat.rows;
import static com.allarex.doulao.messages.Chat.shown;
import static com.allarex.doulao.messages.Chat.userData;
import static com.allarex.doulao.messages.ConversationsTest.SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.server.MessageService;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyMessageActivity;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.SettingActivity;
import com.allarex.doulao.ui.SystemMsgAcivity;
import com.allarex.doulao.ui.TrendsParticularsActivity;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** System notices, alerts for what arrives, the unread dot and the IM session. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    private JSONObject ann, me;
    /**
     * Application context for the preferences and for the notification manager and vibrator read
     * below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        ann = login("Ann");
        me = login("Me");
    }

    @After
    public void tearDown() {
        TestSupport.fresh();
    }

    @Test
    public void systemNoticesOpenWhatTheyNameAndAreCleared() throws Exception {
        // The post is made before Me connects; its id is read back from the first backend log line
        // holding " by " plus Me's id and a colon.
        backend("/AuraMesh_New/Adbooks/addDynamic", "myAuraId", id(me), "content", "今天爬山", "ll", "30.55,104.07");
        // The pattern takes the id as "dt" plus digits; find() must succeed before group(1) is
        // used below.
        Matcher post = Pattern.compile("post (dt\\d+) by " + id(me) + ":").matcher(Chat.lines(" by " + id(me) + ":").get(0));
        assertTrue(post.find());
        connect(me);
        backend("/AuraMesh_New/AuraUser/addAttention", "myAuraId", id(ann), "attentionId", id(me));
        // Ann's follow and comment each become a system notice, so two are awaited.
        backend("/AuraMesh_New/Adbooks/comments", "myAuraId", id(ann), "note", "真好看", "dynamicId", post.group(1));
        await(() -> stored(SYSTEM).size() == 2);

        MyMessageActivity msgs = start(MyMessageActivity.class);
        ListView list = (ListView) msgs.findViewById(R.id.my_msg_activity_list);
        // The system row shows the count 2 and the newest notice, the comment.
        assertEquals("2|系统消息|刚刚|Ann评论了你的动态：真好看|", shown(list).get(0));
        // The row view is built afresh from the adapter and clicked, which still opens the notice
        // list.
        list.getAdapter().getView(0, null, list).performClick();
        SystemMsgAcivity notices = next(SystemMsgAcivity.class);
        ListView items = (ListView) notices.findViewById(R.id.system_msg_list);
        List<String> rows = shown(items);
        assertEquals(2, rows.size());
        // Newest first: the comment's row takes the post text as its title, the follow's row the
        // fixed 关注消息 title.
        assertEquals("今天爬山|刚刚|Ann评论了你的动态：真好看|", rows.get(0));
        assertEquals("关注消息|刚刚|Ann关注了你|", rows.get(1));
        // A comment leads to the post by its id, a follow to the follower's profile.
        rows(items).get(0).performClick();
        assertEquals(post.group(1), expect(TrendsParticularsActivity.class).getStringExtra("dynamicId"));
        rows(items).get(1).performClick();
        assertEquals(id(ann), expect(PersonalInfoActivity.class).getStringExtra("MyAuraId"));

        onTop(SystemMsgAcivity.class);
        tap(notices, R.id.button1);
        // The clear button asks first: cancel keeps both notices, confirm empties the list and the
        // stored notices.
        assertEquals("兜捞提醒|是否要清空当前所有系统消息|取消|确定|", shown(popup()));
        popup().findViewById(R.id.tx_cancel).performClick();
        assertEquals(2, shown(items).size());
        tap(notices, R.id.button1);
        popup().findViewById(R.id.tx_sure).performClick();
        assertEquals(0, shown(items).size());
        assertEquals(0, stored(SYSTEM).size());
    }

    @Test
    public void arrivalsAlertAsTheSettingsAllowAndNotifyWhenAway() throws Exception {
        connect(me);
        MyActivity mine = start(MyActivity.class);
        // No messages yet, so the dot is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.red_dian).getVisibility());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        // The default notification tone as a data source, to compare with what the player was
        // given.
        DataSource tone = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        String cid = Chat.chattingId(ann, me);

        // In the app, sound only: no notification, and the me tab gets its dot.
        app.getSharedPreferences("Config", 0).edit().putBoolean("voice", true).putBoolean("shake", false).commit();
        im(id(ann), id(me), "在吗", userData(ann, me));
        await(() -> stored(cid).size() == 1);
        // With voice on and shake off: one player started on that tone, no vibration, no
        // notification, and the dot shows.
        assertEquals(1, players.size());
        assertEquals(tone, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.red_dian).getVisibility());

        // In another app, vibration only, and a notification that opens my messages.
        app.getSharedPreferences("Config", 0).edit().putBoolean("voice", false).putBoolean("shake", true).commit();
        // A launcher component in front means the app is away.
        onTop(new ComponentName("com.example.launcher", "Home"));
        im(id(ann), id(me), ECMessage.Type.IMAGE, picture(), userData(ann, me));
        await(() -> stored(cid).size() == 2);
        // Voice off, so still one player; shake on gives 300 of vibration, and notification id 1
        // names the sender and the picture.
        assertEquals(1, players.size());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("收到新的新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann:[图片]", n.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the notification's tap opens MyMessageActivity.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyMessageActivity.class.getName(), tapped.getComponent().getClassName());

        // With both alerts off, a system notice reuses notification id 1 and replaces its text.
        app.getSharedPreferences("Config", 0).edit().putBoolean("shake", false).commit();
        backend("/AuraMesh_New/AuraUser/addAttention", "myAuraId", id(ann), "attentionId", id(me));
        await(() -> stored(SYSTEM).size() == 1);
        assertEquals("您收到一条新的系统消息", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT));

    }

    @Test
    public void theImSessionFollowsSignInsSignOutAndAnotherPhone() throws Exception {
        String cid = Chat.chattingId(ann, me);
        // Connecting twice must not double delivery: after one message and 2.2 s more, the chat
        // still holds one.
        connect(me);
        connect(me);
        im(id(ann), id(me), "一次", userData(ann, me));
        await(() -> stored(cid).size() == 1);
        Thread.sleep(2200);
        idle(0);
        assertEquals(1, stored(cid).size());

        SettingActivity settings = start(SettingActivity.class);
        onTop(SettingActivity.class);
        // Sign-out goes through the settings popup; the await is for the ACTION_LOGOUT broadcast.
        tap(settings, R.id.setting_logout);
        popup().findViewById(R.id.tx_sure).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> MessageService.ACTION_LOGOUT.equals(i.getAction())));
        // Sent while signed out, this message is not stored within the next 2.2 s.
        im(id(ann), id(me), "两次", userData(ann, me));
        Thread.sleep(2200);
        idle(0);
        assertEquals(1, stored(cid).size());

        // What came while signed out arrives at the next sign-in, with one notification.
        onTop(new ComponentName("com.example.launcher", "Home"));
        // connect() returns the tab screen, kept to check it finishes when the account is taken
        // over.
        MainTabActivity tabs = connect(me);
        await(() -> stored(cid).size() == 2);
        // Notification id 1 now carries the app title and a count, here 1.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("兜捞", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您收到1条新的消息", n.extras.getString(Notification.EXTRA_TEXT));
        onTop(MainTabActivity.class);
        // A sign-in from another link pops a notice over the tabs; confirming it starts
        // LoginActivity and finishes the tabs.
        backend("/im/login", "user", id(me), "link", "another-phone");
        await(() -> shown(popup()).contains("当前账号已在其他设备登录|"));
        assertTrue(shown(popup()), shown(popup()).startsWith("兜捞|") && shown(popup()).endsWith("退出|重新登录|"));
        popup().findViewById(R.id.tx_sure).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
    }
}
