/*
 * Tests screens reached outside the map's marker flow: the place picker for a new post, the invite
 * page with its QR code and shares, the group online popup, the update prompt, the mine level, the
 * prize list, the shop map and the luck-stone animation. Most tests log in and start a screen
 * through the shared helpers. They drive it with taps or by feeding results and intents directly,
 * then check views, toasts, dialogs or the latest posted share. scrollToEnd imitates the end of a
 * finger scroll so the picker's list loads more rows. A system property and the messaging SDK,
 * both changed for one test, are restored in finally blocks.
 */
package com.allarex.doulao.map;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.group;
import static com.allarex.doulao.TestSupport.groupChat;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.onTop;
import static com.allarex.doulao.TestSupport.online;
import static com.allarex.doulao.TestSupport.popup;
import static com.allarex.doulao.TestSupport.rows;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.tapRow;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.texts;
import static com.allarex.doulao.TestSupport.titleButton;
import static com.allarex.doulao.TestSupport.toast;
import static com.allarex.doulao.map.Maps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.ui.FindMineActivity;
import com.allarex.doulao.ui.IssuedynamicActivity;
import com.allarex.doulao.ui.LLSAnimationActivity;
import com.allarex.doulao.ui.MyPrize;
import com.allarex.doulao.ui.SettingActivity;
import com.allarex.doulao.ui.ShareDoulao;
import com.allarex.doulao.ui.ShopDistanceActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The place picker for a post, the invite page, the luck-stone animation and the screens started with extras. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The list comes to rest at its end, as after a finger scroll. */
    private static void scrollToEnd(ListView list) throws Exception {
        // Moves to the last row, then measures and lays the list out at a fixed 480 by 800 pixels
        // so the selection is applied to its positions.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The scroll listener the screen installed is read from AbsListView's private field and
        // told that scrolling has come to rest.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Lets work posted by the listener run before rows are counted.
        idle(0);
    }

    @Test
    public void placePickerForAPost() throws Exception {
        login("发动态的人");
        final Activity map = openTab(1);
        // Waits until the map has centred on the start point before the post screen is started.
        await(() -> status(map).target.latitude == LAT);
        final IssuedynamicActivity post = start(IssuedynamicActivity.class);
        await(() -> text(post, R.id.location_tv).equals("四川省成都市武侯区天府大道"));
        started();
        tap(post, R.id.location_linear);
        Intent ask = started().get(0);
        // The picker is asked for with the city of the located address.
        assertEquals("成都市", ask.getStringExtra("myCity"));
        // The picker is started by hand with the same intent, since Robolectric only records the
        // start.
        PoiSearchActivity picker = start(PoiSearchActivity.class, ask);
        idle(0);
        assertEquals("当前位置", text(picker, R.id.title_txt_center));
        // The located address itself is no place of the search.
        assertEquals("未找到结果", toast());
        ListView list = (ListView) picker.findViewById(R.id.through_listview);
        scrollToEnd(list);

        EditText edit = (EditText) picker.findViewById(R.id.through_edit);
        edit.setText("天府");
        tap(picker, R.id.through_search_text);
        // The first search shows 10 places, and scrolling to the end adds 8 more, for 18.
        assertEquals(10, rows(list).size());
        scrollToEnd(list);
        assertEquals(18, rows(list).size());
        assertEquals("金融城地铁站|成都市武侯区天府大道北段交子大道口|", rows(list).get(5));

        tapRow(list, 5);
        assertTrue(picker.isFinishing());
        // The picker finishes with result code 50, which is handed back to the post screen
        // together with the picker's result intent.
        assertEquals(50, shadowOf(picker).getResultCode());
        shadowOf(post).receiveResult(ask, 50, shadowOf(picker).getResultIntent());
        assertEquals("金融城地铁站", text(post, R.id.location_tv));
        tap(post, R.id.location_linear);
        Intent again = started().get(0);
        assertEquals("成都市", again.getStringExtra("myCity"));
        // The second request also carries the name already picked.
        assertEquals("金融城地铁站", again.getStringExtra("editData"));

        // The map stays where it was: a place picked for a post is no teleport.
        switchTab(0);
        switchTab(1);
        // Gives any reload after the switch time to move the map before the centre is checked.
        idle(500);
        assertEquals(LAT, status(map).target.latitude, 1e-9);
    }

    @Test
    public void inviteFriendsWithTheQrCodeAndShares() throws Exception {
        String id = login("邀请的人").getString("myAuraId");
        Activity me = openTab(3);
        started();
        tap(me, R.id.my_share_lin);
        ShareDoulao share = next(ShareDoulao.class);
        // The QR image is read as the ImageView's bitmap drawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.erweima)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The pixels are copied out and decoded with ZXing's QR reader to recover the link the
        // image encodes.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("http://share.app.example/money.php?id=" + id, link);

        UMSocialService umeng = UMServiceFactory.getUMSocialService("com.umeng.share");
        // Each share button posts through the shared service; the QZONE share carries the title,
        // the text and the QR link.
        tap(share, R.id.qzonshare);
        UMSocialService.Share shared = umeng.getPostedShares().get(umeng.getPostedShares().size() - 1);
        assertEquals(SHARE_MEDIA.QZONE, shared.platform);
        assertEquals("兜捞", shared.title);
        assertEquals("我正在兜捞上抢红包、挖流量石，好玩又赚钱，赶紧一起来吧！", shared.content);
        assertEquals(link, shared.targetUrl);
        assertEquals("分享成功.", toast());
        tap(share, R.id.xinlangshare);
        shared = umeng.getPostedShares().get(umeng.getPostedShares().size() - 1);
        assertEquals(SHARE_MEDIA.SINA, shared.platform);
        // The SINA share puts the app name and the link into its text.
        assertEquals("兜捞 " + link, shared.content);
    }

    @Test
    public void groupOnlinePopup() throws Exception {
        JSONObject other = login("群友");
        JSONObject me = login("群主");
        // Both users are in the new group, so its popup should count two online.
        String gid = group("在线群", me, other);
        try {
            // A group that is gone has nobody online.
            View content = online(groupChat("g0", "旧群"));
            // A missing group shows a toast and a count of 0, with the loading view left up and
            // the gallery hidden.
            assertEquals("群组不存在", toast());
            assertEquals("当前在线人数(0)人", text(content, R.id.on_line_sum));
            assertEquals(View.VISIBLE, content.findViewById(R.id.on_line_gallery_load).getVisibility());
            assertEquals(View.GONE, content.findViewById(R.id.on_line_gallery).getVisibility());

            content = online(groupChat(gid, "在线群"));
            assertEquals("当前在线人数(2)人", text(content, R.id.on_line_sum));
            View gallery = content.findViewById(R.id.on_line_gallery);
            assertEquals(View.VISIBLE, gallery.getVisibility());
            // The first avatar in the gallery is laid out 160 pixels tall.
            assertEquals(160, ((android.view.ViewGroup) gallery).getChildAt(0).getLayoutParams().height);
        } finally {
            // Runs even if an assertion fails, un-initialising the SDK used by the chat screens.
            com.yuntongxun.ecsdk.ECDevice.unInitial();
        }
    }

    @Test
    public void updatePromptOpensTheDownload() throws Exception {
        login("升级的人");
        SettingActivity settings = start(SettingActivity.class);
        // The property makes the update check see 1.1 as the newest version; it is cleared in
        // finally so no later test sees it.
        System.setProperty("doulao.latestVersion", "1.1");
        try {
            tap(settings, R.id.checkupdate);
            await(() -> dialog() != null);
        } finally {
            System.clearProperty("doulao.latestVersion");
        }
        Dialog up = dialog();
        started();
        // Confirming starts a view intent for the download page but leaves the prompt shown; only
        // cancel closes it.
        tap(up, R.id.okup);
        Intent download = started().get(0);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://share.app.example/download.htm", download.getDataString());
        assertTrue(up.isShowing());
        tap(up, R.id.noup);
        assertFalse(up.isShowing());
    }

    @Test
    public void myPlaceInTheMine() throws Exception {
        // Without an account the server knows no level.
        onTop(FindMineActivity.class);
        FindMineActivity mine = start(FindMineActivity.class);
        // The server's user-not-found popup names id 1 for this start without an account.
        await(() -> popup() != null && texts(popup()).contains("用户不存在：1"));

        String id = login("矿工").getString("myAuraId");
        mine = start(FindMineActivity.class);
        assertEquals("我在矿山", text(mine, R.id.title_txt_center));
        final View level = mine.findViewById(R.id.find_mine_bg_lv);
        // Before any experience, the level badge is hidden.
        assertEquals(View.GONE, level.getVisibility());
        // Ten experience make V1, which the server tells on the next visit.
        backend("/AuraMesh_New/NewRed/grabRed", "myAuraId", id, "ll", LAT + "," + LNG, "redId", "r9-1");
        backend("/AuraMesh_New/NewRed/grabRed", "myAuraId", id, "ll", LAT + "," + LNG, "redId", "r4-1");
        mine = start(FindMineActivity.class);
        final View level1 = mine.findViewById(R.id.find_mine_bg_lv);
        await(() -> level1.getVisibility() == View.VISIBLE);
    }

    @Test
    public void myPrizesSelectAndDelete() {
        MyPrize prizes = start(MyPrize.class);
        assertEquals("捞到的东西", text(prizes, R.id.title_txt_center));
        RecyclerView list = (RecyclerView) prizes.findViewById(R.id.prize_recyclerview);
        CheckBox all = (CheckBox) prizes.findViewById(R.id.checkall_log);
        // The list opens with 20 entries, and the select checkboxes stay hidden until the title
        // button enters select mode.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.GONE, prizes.findViewById(R.id.select_check).getVisibility());

        titleButton(prizes);
        assertEquals(View.VISIBLE, prizes.findViewById(R.id.select_check).getVisibility());
        // Ticking two rows leaves select-all unticked, and delete then removes just those two.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertFalse(all.isChecked());
        tap(prizes, R.id.delete_log);
        assertEquals(18, list.getAdapter().getItemCount());

        // Ticking every row ticks select-all; unticking one leaves the others ticked.
        all.performClick();
        assertTrue(all.isChecked());
        // Lets the rows take their ticked state before row 0 is unticked.
        idle(0);
        list.getChildAt(0).performClick();
        assertFalse(all.isChecked());
        // Ticking select-all again marks all 18 rows, so delete empties the list.
        all.performClick();
        tap(prizes, R.id.delete_log);
        assertEquals(0, list.getAdapter().getItemCount());
        tap(prizes, R.id.delete_log);
        // Delete on an empty list shows a toast instead.
        assertEquals("没有可以删除的数据", toast());

        titleButton(prizes);
        assertEquals(View.GONE, prizes.findViewById(R.id.select_check).getVisibility());
    }

    @Test
    public void shopOnTheMap() {
        // The address and coordinates arrive as a JSON string with lat and lng as text; the map
        // centres on them at zoom 14.
        ShopDistanceActivity shop = start(ShopDistanceActivity.class, new Intent().putExtra("jsonInfo",
                "{\"address\":\"成都市武侯区天府大道中段1268号\",\"lat\":\"30.549630\",\"lng\":\"104.074180\"}"));
        idle(0);
        assertEquals("附近商户", text(shop, R.id.title_txt_center));
        com.baidu.mapapi.map.MapStatus s = ((com.baidu.mapapi.map.MapView) shop.findViewById(R.id.distance_mapView)).getMap().getMapStatus();
        assertEquals(30.549630, s.target.latitude, 1e-9);
        assertEquals(104.074180, s.target.longitude, 1e-9);
        assertEquals(14f, s.zoom, 0);

        // With no extra, the map centres on a fixed fallback point.
        shop = start(ShopDistanceActivity.class);
        idle(0);
        s = ((com.baidu.mapapi.map.MapView) shop.findViewById(R.id.distance_mapView)).getMap().getMapStatus();
        assertEquals(39.963175, s.target.latitude, 1e-9);
        assertEquals(116.400244, s.target.longitude, 1e-9);
    }

    @Test
    public void luckStoneAnimation() throws Exception {
        login("挖到石头的人");
        BaseActivity me = (BaseActivity) openTab(3);
        started();
        // What the me tab does when the server says a flow stone was given.
        me.showActivityDialog(BaseActivity.DIALOG_LLS);
        idle(0);
        // Showing the dialog starts the animation screen, which is taken from the queue after
        // idling.
        LLSAnimationActivity lls = next(LLSAnimationActivity.class);
        // After 1.2 seconds of idling, the gather button and the flicker image are up.
        idle(1200);
        assertEquals(View.VISIBLE, lls.findViewById(R.id.gather_btn).getVisibility());
        assertEquals(View.VISIBLE, lls.findViewById(R.id.flicker_image).getVisibility());
        // A touch at any point, here 100,100, starts the gather; two seconds later the button is
        // gone and the screen is finishing.
        lls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle(2000);
        assertEquals(View.GONE, lls.findViewById(R.id.gather_btn).getVisibility());
        assertTrue(lls.isFinishing());
    }
}
