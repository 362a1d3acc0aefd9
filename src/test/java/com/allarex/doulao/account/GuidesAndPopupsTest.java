package com.allarex.doulao.account;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.account.LoginTest.awaitNext;
import static com.allarex.doulao.account.LoginTest.register;
import static com.allarex.doulao.account.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.MainMap;
import com.allarex.doulao.ui.AppealDailogActivity;
import com.allarex.doulao.ui.CashDropOutAciivity;
import com.allarex.doulao.ui.LLSAnimationActivity;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.NoviceGuideActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The first-use guides, the group-summons popup and the reward popups. */
@RunWith(RobolectricTestRunner.class)
public class GuidesAndPopupsTest {

    @Test
    public void guidesShowOnTheFirstVisitOnly() throws Exception {
        login("新手");
        start(MainTabActivity.class);
        NoviceGuideActivity home = next(NoviceGuideActivity.class);
        assertEquals(NoviceGuideActivity.GUIDE_HOME, home.getIntent().getIntExtra("guide", 0));
        ViewPager pager = home.findViewById(R.id.novice_viewpage);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        assertFalse(home.isFinishing());
        pager.beginFakeDrag();
        pager.fakeDragBy(-40);
        assertTrue("dragging on the last page closes the guide", home.isFinishing());

        start(MainMap.class);
        assertEquals(3, pages(next(NoviceGuideActivity.class), NoviceGuideActivity.GUIDE_MAP));
        start(MyActivity.class);
        assertEquals(5, pages(next(NoviceGuideActivity.class), NoviceGuideActivity.GUIDE_MY));

        start(MainTabActivity.class);
        start(MainMap.class);
        start(MyActivity.class);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(NoviceGuideActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void groupSummonsPopsUp() throws Exception {
        String id = login("群成员").getString("myAuraId");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        start(MainTabActivity.class);
        await(() -> new String(Files.readAllBytes(Paths.get(System.getProperty("doulao.server.log"))),
                StandardCharsets.UTF_8).contains("IM login " + id + "\n"));
        String master = new JSONObject(backend("/AuraMesh_New/Login/UserLogin_New", "mobile", register("群主"),
                "password", "123456", "uuid", "master-phone", "mei", "", "ll", "")).getString("myAuraId");
        String group = new JSONObject(backend("/groupchat/createGroup", "groupMaster", master, "groupMember", id,
                "groupName", "周末爬山")).getString("groupId");
        backend("/groupfunc/groupCall", "groupId", group, "userId", master, "content", "明早八点集合");
        AppealDailogActivity appeal = awaitNext(AppealDailogActivity.class);
        assertEquals("来自周末爬山的群号召", text(appeal, R.id.appeal_dailoga_ctivity_groupname));
        assertEquals("明早八点集合", text(appeal, R.id.appeal_dailoga_ctivity_content));
        assertEquals(group, appeal.getIntent().getStringExtra(AppealDailogActivity.GROUP_ID));
    }

    @Test
    public void rewardPopupsOpenAndClose() throws Exception {
        login("奖励");
        MyActivity me = start(MyActivity.class);
        me.showActivityDialog(BaseActivity.DIALOG_LLS);
        LLSAnimationActivity lls = awaitNext(LLSAnimationActivity.class);
        long t = SystemClock.uptimeMillis();
        lls.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(2000);
        assertTrue(lls.isFinishing());

        me.showActivityDialog(BaseActivity.DIALOG_XJDL);
        CashDropOutAciivity cash = awaitNext(CashDropOutAciivity.class);
        cash.findViewById(R.id.choa_mygifview).performClick();
        assertTrue(cash.isFinishing());
    }

    private static int pages(NoviceGuideActivity guide, int kind) {
        assertEquals(kind, guide.getIntent().getIntExtra("guide", 0));
        return ((ViewPager) guide.findViewById(R.id.novice_viewpage)).getAdapter().getCount();
    }
}
