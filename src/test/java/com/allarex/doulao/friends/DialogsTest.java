package com.allarex.doulao.friends;

import com.allarex.doulao.TestSupport;
import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.friends.FriendsTest.started;
import static com.allarex.doulao.friends.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.LaoYiLao;
import com.allarex.doulao.ui.UpdatePersonaActivity;
import com.allarex.doulao.view.LaoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The prize dialog with its share, and the avatar source menu. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void prizeIsShownAndShared() throws Exception {
        login("Me");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        LaoYiLao wheel = start(LaoYiLao.class);
        idle(500);
        tap(wheel, R.id.id_start_btn);
        await(() -> ShadowDialog.getLatestDialog() instanceof LaoDialog);
        final Dialog prize = ShadowDialog.getLatestDialog();
        String won = text(prize.getWindow().getDecorView(), R.id.lao_txt);
        assertTrue(won, won.matches("哈哈，捞到“(穿越卡|活跃卡|打赏翻倍|延时卡|签到翻倍|\\d+个经验值|[\\d.]+元现金)”(\\n.*)?"));

        prize.findViewById(R.id.lao_ok).performClick();
        assertFalse(prize.isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && share.findViewById(R.id.weixinshare) != null);
    }

    @Test
    public void avatarMenuOffersCameraAndCancel() throws Exception {
        login("Me");
        TestSupport.camera();
        UpdatePersonaActivity page = start(UpdatePersonaActivity.class);
        tap(page, R.id.per_head_portrait);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        assertFalse(menu.isShowing());
        assertEquals(null, started());

        tap(page, R.id.per_head_portrait);
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        assertFalse(menu.isShowing());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());
    }
}
