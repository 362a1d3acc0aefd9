/*
 * Tests PersonalInfoActivity as it shows another user's profile to a logged-in viewer. The private
 * open() seeds both users through the backend and starts the page with the owner's id in the
 * MyAuraId extra. It then waits for her name, so every test begins with a loaded page. Actions
 * that ask first are confirmed by confirm(), which presses the confirm button of the latest
 * dialog. Results are read from toasts, button text, started Intents and later backend queries.
 * otherId and viewer hold values only after open() has run.
 */
package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.menu;
import static com.allarex.doulao.TestSupport.onTop;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.DynamicParticularsActivity;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.ReportActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile (PersonalInfoActivity), as the friend, fan, chat and feed lists open it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    /**
     * Set by open(): the profile owner's id and the logged-in viewer's id.
     */
    private String otherId, viewer;

    /** A user 小红 with a filled profile, then the logged-in viewer 小明 opening her page. */
    private PersonalInfoActivity open() throws Exception {
        // The owner logs in first so that her account exists; the viewer's later login is the one
        // the page opens under.
        JSONObject other = login("小红");
        otherId = other.getString("myAuraId");
        Calendar birthday = Calendar.getInstance();
        // The birthday's month and day fix the zodiac text, and only the age in front of it
        // changes with the current time.
        birthday.set(1995, Calendar.AUGUST, 10);
        // The industry and tags strings are underscore-separated, and the later checks depend on
        // how they split; gender 2 reappears in the chat Intent.
        backend("/AuraMesh_New/Personal/setMyProfile_new", "myAuraId", otherId, "sigunature", "爱吃火锅",
                "industry", "IT_1_计算机/互联网/通信", "tags", "吃货_旅游_", "gender", "2",
                "birthday", "" + birthday.getTimeInMillis());
        JSONObject me = login("小明");
        viewer = me.getString("myAuraId");
        backend("/AuraMesh_New/TastFlow/signin", "myAuraId", viewer);
        final PersonalInfoActivity page = start(PersonalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class).putExtra("MyAuraId", otherId));
        // The page is put on top of its task, as Me.opened does for screens started from a tap.
        onTop(PersonalInfoActivity.class);
        await(() -> text(page, R.id.look_head_name).equals("小红"));
        return page;
    }

    /**
     * Must be called right after the action that opens a dialog; otherwise the latest dialog is an
     * older one and the wrong button is pressed.
     */
    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.surn).performClick();
    }

    @Test
    public void showsTheUsersProfile() throws Exception {
        PersonalInfoActivity page = open();
        assertEquals(otherId, text(page, R.id.look_doulao_num_tv));
        assertEquals("爱吃火锅", text(page, R.id.look_signature_tv));
        // Only the suffix is compared, because the age in front of it depends on today's date.
        assertTrue(text(page, R.id.look_age_tv).endsWith(" （狮子座）"));
        // The industry "IT_1_计算机/互联网/通信" yields "IT" as the head and the last part as the body,
        // and the empty-industry note hides.
        assertEquals("IT", text(page, R.id.look_trade_head));
        assertEquals("计算机/互联网/通信", text(page, R.id.look_trade_tv));
        assertEquals(View.GONE, page.findViewById(R.id.look_not_trade_tv).getVisibility());
        // The tags "吃货_旅游_" give two grid cells; the trailing underscore adds none.
        assertEquals(2, ((GridView) page.findViewById(R.id.look_label_grid)).getAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.look_not_label_tv).getVisibility());
        assertEquals("加关注", text(page, R.id.add_attention_btn));
    }

    @Test
    public void followThenUnfollow() throws Exception {
        PersonalInfoActivity page = open();
        // Following asks in a dialog first; after confirming, the owner's fans count on the server
        // goes from 0 to 1, and unfollowing brings it back to 0.
        tap(page, R.id.add_attention_btn);
        confirm();
        await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消关注", text(page, R.id.add_attention_btn));
        assertTrue(backend("/AuraMesh_New/AuraUser/getRelationNum", "myAuraId", otherId).contains("\"fans\":\"1\""));
        tap(page, R.id.add_attention_btn);
        confirm();
        await(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加关注", text(page, R.id.add_attention_btn));
        assertTrue(backend("/AuraMesh_New/AuraUser/getRelationNum", "myAuraId", otherId).contains("\"fans\":\"0\""));
    }

    @Test
    public void refusedFollowShowsTheServersWordAndBadgesFollowTheProfile() throws Exception {
        PersonalInfoActivity page = open();
        // An ordinary user shows no real-name badge.
        assertEquals(View.GONE, page.findViewById(R.id.per_acivity_real_name).getVisibility());
        // The block is made on the server after the page has loaded, so the page still offers 加关注
        // and only the follow request runs into it.
        backend("/AuraMesh_New/Login/pushBlack", "myAuraId", otherId, "blackId", viewer);   // she blocks him
        tap(page, R.id.add_attention_btn);
        confirm();
        await(() -> "对方已将你拉黑".equals(ShadowToast.getTextOfLatestToast()));
        // A refused follow leaves the button text as it was.
        assertEquals("加关注", text(page, R.id.add_attention_btn));
        // The operator's account: real-name verified, with a black card.
        final PersonalInfoActivity helper = start(PersonalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class).putExtra("MyAuraId", "100000"));
        // This second page is not put on top; the test only reads its views once the operator's
        // name has loaded.
        await(() -> text(helper, R.id.look_head_name).equals("兜捞小助手"));
        assertEquals(View.VISIBLE, helper.findViewById(R.id.per_acivity_real_name).getVisibility());
        assertEquals(View.VISIBLE, helper.findViewById(R.id.per_acivity_active).getVisibility());
    }

    @Test
    public void remarkReplacesTheNameAndAnEmptyOneRestoresIt() throws Exception {
        final PersonalInfoActivity page = open();
        // Title-menu item 1 opens a remark dialog with an edit field, and text set before
        // confirm() is what gets sent.
        menu(page, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("阿红");
        confirm();
        await(() -> "备注修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("阿红", text(page, R.id.look_head_name));
        // The second time the field is left empty, which clears the remark and brings back the
        // real name.
        menu(page, 1);
        confirm();
        await(() -> "备注已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小红", text(page, R.id.look_head_name));
    }

    @Test
    public void blockRewardReportChatAndPosts() throws Exception {
        PersonalInfoActivity page = open();
        // Menu item 2 blocks and item 0 rewards, and both ask first; item 3 starts ReportActivity
        // at once with the owner's id as toId.
        menu(page, 2);
        confirm();
        await(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        menu(page, 0);
        confirm();
        await(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the reward, the server reports the owner's exp as 1.
        assertTrue(backend("/AuraMesh_New/AuraUser/personDataV205", "myAuraId", otherId).contains("\"exp\":\"1\""));
        menu(page, 3);
        Intent report = started();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(otherId, report.getStringExtra("toId"));
        // The chat Intent carries the owner's id, name and gender, and the gender "2" is the one
        // set in open().
        tap(page, R.id.chat_btn);
        Intent chat = started();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(otherId, chat.getStringExtra("uId"));
        assertEquals("小红", chat.getStringExtra("uName"));
        assertEquals("2", chat.getStringExtra("uGander"));
        tap(page, R.id.all_dynamic);
        Intent posts = started();
        assertEquals(DynamicParticularsActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(otherId, posts.getStringExtra("MyAuraId"));
    }
}
