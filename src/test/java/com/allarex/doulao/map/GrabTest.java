/*
 * Tests the grab screen for a pile of red packets or gift bags, reached by tapping the pile's
 * marker on the map tab through Maps.openPile. Each test logs in a fresh user and waits for the
 * grid of eight cells. It then grabs by tapping a cell or the start button and checks the result
 * dialog, the toast and the experience the backend reports for that user. Started screens are read
 * through started(), which must drain the queue before a tap whose intent is checked.
 */
package com.allarex.doulao.map;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.tapRow;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.titleButton;
import static com.allarex.doulao.TestSupport.toast;
import static com.allarex.doulao.map.Maps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.Web;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The grab screen of a pile of red packets or gift bags, opened from its marker on the map. */
@RunWith(RobolectricTestRunner.class)
public class GrabTest {

    @Test
    public void grabRedPacketFromTheGridAndShareIt() throws Exception {
        String id = login("抢红包的人").getString("myAuraId");
        RodRadPacket grab = openPile(id, "r6");
        assertEquals("抢红包", text(grab, R.id.title_txt_center));
        final GridView grid = (GridView) grab.findViewById(R.id.gridview);
        // The pile counts as loaded once the grid holds eight cells.
        await(() -> grid.getAdapter().getCount() == 8);

        // Five packets are left: the last three cells are placeholders.
        tapRow(grid, 6);
        // A placeholder cell grabs nothing and only prompts for a packet.
        assertEquals("请点击红包抽奖", toast());
        tapRow(grid, 0);
        await(() -> dialog() != null);
        Dialog got = dialog();
        assertEquals("恭喜您抢到红包，获得10经验值", text(got, R.id.experiencetext));
        // Experience is read from the backend, not the screen, so this confirms the grab was
        // recorded: 10 for this first grab.
        assertEquals(10, new JSONObject(backend("/AuraMesh_New/Experience/getToInfo", "myAuraId", id)).getInt("exp"));

        tap(got, R.id.sharetext);
        tap(dialog(), R.id.weixinshare);
        UMSocialService umeng = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The newest share is the last one posted to the shared service instance.
        UMSocialService.Share share = umeng.getPostedShares().get(umeng.getPostedShares().size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals("兜捞", share.title);
        assertEquals("恭喜您抢到红包，获得10经验值", share.content);
        assertEquals("分享成功.", toast());

        // One packet of a pile per user.
        tapRow(grid, 1);
        await(() -> dialog() != null);
        assertEquals("您已经抢过这里的红包了", text(dialog(), R.id.contenttext));
        // Closes the notice before the title button is pressed.
        tap(dialog(), R.id.suretext);

        titleButton(grab);
        // started() puts each newer intent at the front, so index 0 is the rules page the title
        // button just opened.
        Intent rules = started().get(0);
        assertEquals(Web.class.getName(), rules.getComponent().getClassName());
        assertEquals("抢红包玩法", rules.getStringExtra("title"));
        assertEquals("http://share.host.example/mapbonus.htm", rules.getStringExtra("url"));
    }

    @Test
    public void startButtonGrabsARandomGiftBag() throws Exception {
        String id = login("抢礼包的人").getString("myAuraId");
        RodRadPacket grab = openPile(id, "p10");
        assertEquals("抢礼包", text(grab, R.id.title_txt_center));
        final GridView grid = (GridView) grab.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() == 8);
        Thread.sleep(1000);

        // Clears the record of shown dialogs, so the count below covers only what these presses
        // open.
        ShadowDialog.reset();
        tap(grab, R.id.start_img);
        // A second press within a second is ignored.
        tap(grab, R.id.start_img);
        await(() -> dialog() != null);
        // The pause and idle give a dialog from the second press time to appear, so a count of one
        // shows that press was dropped.
        Thread.sleep(300);
        idle(0);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("恭喜您抢到礼包，获得10经验值", text(dialog(), R.id.experiencetext));
        assertEquals(10, new JSONObject(backend("/AuraMesh_New/Experience/getToInfo", "myAuraId", id)).getInt("exp"));
    }

    @Test
    public void nothingToGrabWhenOthersTookThePile() throws Exception {
        String[] rivals = new String[4];
        for (int i = 0; i < rivals.length; i++) {
            rivals[i] = login("手快的人" + i).getString("myAuraId");
        }
        String id = login("手慢的人").getString("myAuraId");
        final android.app.Activity map = openTab(1);
        final double[] pile = treasure(id, "p3");
        await(() -> markerAt(map, pile));
        for (int i = 0; i < rivals.length; i++) {
            // Four rivals take the packets of pile p3 straight through the backend, with ids p3-1
            // to p3-4, while the marker is still drawn here.
            backend("/AuraMesh_New/NewRed/grabPackage", "myAuraId", rivals[i], "ll", LAT + "," + LNG, "pId", "p3-" + (i + 1));
        }
        // Drains the queue so next finds the grab screen opened by this tap.
        started();
        tapAt(map, pile);
        RodRadPacket grab = com.allarex.doulao.TestSupport.next(RodRadPacket.class);
        final GridView grid = (GridView) grab.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() == 8);
        Thread.sleep(1000);
        tap(grab, R.id.start_img);
        // With the pile empty, the start button only shows a toast: no result dialog opens and the
        // screen stays open.
        assertEquals("这里边没有东西可以抢哦！", toast());
        assertNull(dialog());
        assertFalse(grab.isFinishing());
    }
}
