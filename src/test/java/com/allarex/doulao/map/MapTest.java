/*
 * Tests the map tab of the main screen. It covers the markers for treasures the backend lists
 * around the fixed start point, what a tap on a marker starts or shows, the refresh, locate and
 * zoom buttons, reloading after a tab switch, and the teleport search box. Positions come from
 * Maps.treasure, and taps become pixel offsets from the current centre and zoom, so each test
 * waits for a marker before tapping it. guides counts novice-guide screens in a batch of started
 * intents, and every started() call empties that batch, which splits a test into steps.
 */
package com.allarex.doulao.map;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.rows;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.tapRow;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.toast;
import static com.allarex.doulao.map.Maps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.NoviceGuideActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The treasure map: markers around the user, opening them, moving, refreshing and teleporting. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Counts only guide screens whose guide extra is 1; other screens and other guide numbers are
     * skipped.
     */
    private static int guides(List<Intent> started) {
        int n = 0;
        for (Intent i : started) {
            if (i.getComponent().getClassName().equals(NoviceGuideActivity.class.getName()) && i.getIntExtra("guide", 0) == 1) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void mapShowsTreasuresAroundTheUser() throws Exception {
        String id = login("寻宝人").getString("myAuraId");
        final MainMap map = (MainMap) openTab(1);
        // The first visit to the map starts the guide exactly once.
        assertEquals(1, guides(started()));
        final double[] packets = treasure(id, "r4"), bags = treasure(id, "p7");
        await(() -> markerAt(map, packets) && markerAt(map, bags));

        tapAt(map, packets);
        // started() puts the newest intent first, so index 0 is the grab screen this tap opened.
        Intent i = started().get(0);
        assertEquals(RodRadPacket.class.getName(), i.getComponent().getClassName());
        assertEquals("r4", i.getStringExtra("rId"));
        // A red packet pile is type 1 and passes its id as rId; the user's position goes along as
        // lat,lng text.
        assertEquals(1, i.getIntExtra("type", 0));
        assertEquals(LAT + "," + LNG, i.getStringExtra("ll"));
        tapAt(map, bags);
        i = started().get(0);
        assertEquals("p7", i.getStringExtra("pId"));
        // A gift bag pile is type 3 and passes its id as pId instead.
        assertEquals(3, i.getIntExtra("type", 0));

        // The guide comes only with the first visit.
        openTab(1);
        assertEquals(0, guides(started()));
    }

    @Test
    public void overlappingTreasuresOpenFromTheirList() throws Exception {
        String id = login("叠宝人").getString("myAuraId");
        final MainMap map = (MainMap) openTab(1);
        final double[] pile = treasure(id, "r1");
        await(() -> markerAt(map, pile));
        // Empties the queue so only intents from the taps below are left.
        started();

        tapAt(map, pile);
        final Dialog list = dialog();
        ListView rows = (ListView) list.findViewById(R.id.radpacket_list);
        List<String> texts = rows(rows);
        assertEquals(2, texts.size());
        // Each row reads name|distance|, with the distance in whole metres.
        assertTrue(texts.get(0), texts.get(0).matches("兜捞红包\\|距离： \\d+米\\|"));
        assertTrue(texts.get(1), texts.get(1).matches("神秘宝箱\\|距离： \\d+米\\|"));

        // Row 1 is a chest, which is grabbed in place: its result dialog opens over the list, and
        // the list stays shown.
        tapRow(rows, 1);
        await(() -> dialog() != list);
        assertEquals("恭喜您抢到宝箱，获得20经验值", text(dialog(), R.id.experiencetext));
        assertTrue(list.isShowing());
        tapRow(rows, 0);
        // Row 0 is the red packet pile r1, which opens its grab screen instead.
        assertEquals("r1", started().get(0).getStringExtra("rId"));
        tap(list, R.id.list_close_img);
        assertFalse(list.isShowing());
        // Only the chest adds experience (20); opening the packet pile's screen grabs nothing.
        assertEquals(20, new JSONObject(backend("/AuraMesh_New/Experience/getToInfo", "myAuraId", id)).getInt("exp"));
    }

    @Test
    public void chestIsGrabbedOnceAndShared() throws Exception {
        String id = login("开箱人").getString("myAuraId");
        final MainMap map = (MainMap) openTab(1);
        final double[] chest = treasure(id, "b2"), other = treasure(id, "b5");
        await(() -> markerAt(map, chest) && markerAt(map, other));

        // A chest marker grabs at once rather than opening a grab screen.
        tapAt(map, chest);
        await(() -> dialog() != null);
        Dialog got = dialog();
        assertEquals("恭喜您抢到宝箱，获得20经验值", text(got, R.id.experiencetext));
        assertEquals(View.VISIBLE, got.findViewById(R.id.rodimage).getVisibility());
        tap(got, R.id.sharetext);
        // The share button swaps the result dialog for the share dialog, and picking a platform
        // closes that one too.
        assertFalse(got.isShowing());
        tap(dialog(), R.id.friendshare);
        assertTrue(dialog() == null);
        UMSocialService umeng = UMServiceFactory.getUMSocialService("com.umeng.share");
        UMSocialService.Share share = umeng.getPostedShares().get(umeng.getPostedShares().size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.platform);
        assertEquals("恭喜您抢到宝箱，获得20经验值", share.content);
        // The shared link carries the grabbing user's id.
        assertEquals("http://share.example/money.php?id=" + id, share.targetUrl);

        // Someone else takes the other chest while it is still drawn on this map.
        String rival = login("抢先人").getString("myAuraId");
        // The rival grabs through the backend only, so this map still draws the b5 marker when it
        // is tapped.
        backend("/AuraMesh_New/NewRed/grabChest", "myAuraId", rival, "ll", LAT + "," + LNG, "boxId", "b5");
        tapAt(map, other);
        await(() -> dialog() != null);
        assertEquals("手慢了，宝箱已经被别人抢走了", text(dialog(), R.id.contenttext));
    }

    @Test
    public void refreshLocateAndZoom() throws Exception {
        String id = login("移图人").getString("myAuraId");
        MainMap map = (MainMap) openTab(1);
        final double[] pile = treasure(id, "r6");
        // Before the first fix has come in.
        map.findViewById(R.id.refresh_layout).performClick();
        // Refresh needs a location fix; before one arrives it only shows a toast.
        assertEquals("未定位成功无法刷新", toast());
        await(() -> markerAt(map, pile));

        // A drag of 12 km leaves the user's range and loads around the new centre, where there is nothing.
        drag(map, 12000, 0);
        await(() -> !markerAt(map, pile));
        // Leaving the range shows the level's 2 km limit.
        assertEquals("您的等级只能抢2km范围内的红包", toast());
        // The locate button moves the centre back to the start point.
        tap(map, R.id.location_layout);
        assertEquals(LAT, status(map).target.latitude, 1e-6);
        assertEquals(LNG, status(map).target.longitude, 1e-6);
        tap(map, R.id.refresh_layout);
        await(() -> markerAt(map, pile));

        // Three zoom-ins reach 20, so the map opens at zoom 17, and 20 is the top of the range.
        for (int i = 0; i < 3; i++) {
            tap(map, R.id.plus_sign);
        }
        assertEquals(20f, status(map).zoom, 0);
        tap(map, R.id.plus_sign);
        // A tap past 20 is refused with a toast and disables the button.
        assertEquals("已经放至最大！", toast());
        assertFalse(map.findViewById(R.id.plus_sign).isEnabled());
        // Seventeen steps down from 20 reach the floor of 3, which re-enables zoom-in.
        for (int i = 0; i < 17; i++) {
            tap(map, R.id.minus_sign);
        }
        assertEquals(3f, status(map).zoom, 0);
        assertTrue(map.findViewById(R.id.plus_sign).isEnabled());
        tap(map, R.id.minus_sign);
        assertEquals("已经缩至最小！", toast());
        assertFalse(map.findViewById(R.id.minus_sign).isEnabled());
    }

    @Test
    public void comingBackToTheMapReloadsAroundItsCentre() throws Exception {
        String id = login("回图人").getString("myAuraId");
        MainMap map = (MainMap) openTab(1);
        final double[] pile = treasure(id, "r9");
        await(() -> markerAt(map, pile));
        switchTab(0);
        switchTab(1);
        // The switch back clears the markers at once; they are drawn again only after the reload
        // around the centre.
        assertFalse(markerAt(map, pile));
        await(() -> markerAt(map, pile));
    }

    @Test
    public void teleportSearch() throws Exception {
        String id = login("穿越人").getString("myAuraId");
        MainMap map = (MainMap) openTab(1);
        EditText edit = (EditText) map.findViewById(R.id.through_edit);
        View list = map.findViewById(R.id.list_frame);
        ListView rows = (ListView) map.findViewById(R.id.search_list);
        // Typed before the first fix has come in: the city is not known yet.
        edit.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        edit.setText("天府");
        assertEquals("定位未成功无法穿越！", toast());
        // Idles between entries so each text's result toast is read before the next text is set.
        idle(0);

        edit.setText("火星基地");
        idle(0);
        assertEquals("未找到结果", toast());
        edit.setText("动物园");
        idle(0);
        // A name found only in other cities lists those cities, each followed by a comma.
        assertEquals("在北京市,上海市,找到结果", toast());
        edit.setText("金融城");
        idle(0);
        // A hit in the current city gives rows of the form name|address|.
        assertEquals("[金融城地铁站|成都市武侯区天府大道北段交子大道口|]", rows(rows).toString());

        final double[] pile = treasure(id, "r4");
        // Picking the row closes the list and recentres the map on that place.
        tapRow(rows, 0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(30.58015, status(map).target.latitude, 1e-6);
        await(() -> markerAt(map, pile));
        started();
        tapAt(map, pile);
        // The grab request now carries the teleported position, not the start point.
        assertEquals("30.58015,104.07572", started().get(0).getStringExtra("ll"));

        // Back only closes the list.
        edit.performClick();
        // The back key goes straight to onKeyDown while the list is open.
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(map.isFinishing());
    }
}
