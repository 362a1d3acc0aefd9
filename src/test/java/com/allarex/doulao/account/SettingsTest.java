/*
 * Tests SettingActivity and the screens it opens, with each test using a fresh screen. Switches
 * are checked through the "Config" shared preferences and, for some values, through ACache, and
 * reopening the screen shows that the state is read back. Tests that need an account log one in
 * against the live backend, and some read its log to confirm what it received. The message helper
 * sends an IM text through the backend's relay and waits for its notification, which lets the
 * vibration test see whether a message vibrates.
 */
package com.allarex.doulao.account;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.onTop;
import static com.allarex.doulao.TestSupport.popup;
import static com.allarex.doulao.TestSupport.serverLog;
import static com.allarex.doulao.TestSupport.sounds;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.titleButton;
import static com.allarex.doulao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.ui.FeedBackActivity;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.SettingActivity;
import com.allarex.doulao.ui.SkinActivity;
import com.allarex.doulao.ui.SubTool;
import com.allarex.doulao.ui.Web;
import com.allarex.doulao.utils.ThemeUtil;
import com.allarex.doulao.utils.spUser;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The main tabs start the IM session, and the test waits for the backend to log that login
     * before any message is sent. Sound and vibration both start out on. Turning vibration off
     * stores shake=false and leaves voice=true. With vibration off a message vibrates 0 ms, and
     * after turning it back on the next one vibrates 300 ms.
     */
    @Test
    public void vibrationSwitchDecidesWhetherAMessageVibrates() throws Exception {
        String id = login("震动").getString("myAuraId");
        start(MainTabActivity.class);
        await(() -> serverLog().contains("IM login " + id + "\n"));
        // The device's notification sound, which the message tone plays.
        sounds();
        SettingActivity settings = start(SettingActivity.class);
        CheckBox voice = settings.findViewById(R.id.voice_chack), shake = settings.findViewById(R.id.shake_check);
        assertTrue(voice.isChecked() && shake.isChecked());
        shake.performClick();
        SharedPreferences config = settings.getSharedPreferences("Config", Context.MODE_PRIVATE);
        assertFalse(config.getBoolean("shake", true));
        assertTrue(config.getBoolean("voice", false));
        Vibrator vibrator = (Vibrator) settings.getSystemService(Context.VIBRATOR_SERVICE);
        // The app goes to the background; messages then come with a notification.
        onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        message(id);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        shake.performClick();
        message(id);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // A freshly started settings screen shows the switch as on again, read back from what was
        // stored.
        assertTrue(((CheckBox) start(SettingActivity.class).findViewById(R.id.shake_check)).isChecked());
    }

    /**
     * The two boxes are either exclusive or both off, and each change writes the same value to
     * Config's laofriendtype and to the cache. Trace: t is on at first; tapping g gives "2" and
     * clears t; tapping g again gives "0" (neither); tapping t gives "1"; tapping g gives "2", and
     * a reopened screen shows only g checked.
     */
    @Test
    public void feedRangeIsOneOfTwoOrNeither() {
        SettingActivity settings = start(SettingActivity.class);
        CheckBox t = settings.findViewById(R.id.tfriend), g = settings.findViewById(R.id.gfriend);
        SharedPreferences config = settings.getSharedPreferences("Config", Context.MODE_PRIVATE);
        ACache cache = ACache.get(settings);
        assertTrue(t.isChecked() && !g.isChecked());
        g.performClick();
        assertFalse(t.isChecked());
        assertEquals("2", config.getString("laofriendtype", null));
        assertEquals("2", cache.getAsString(SettingActivity.SET_friendtype));
        g.performClick();
        assertEquals("0", config.getString("laofriendtype", null));
        assertEquals("0", cache.getAsString(SettingActivity.SET_friendtype));
        t.performClick();
        assertEquals("1", config.getString("laofriendtype", null));
        assertEquals("1", cache.getAsString(SettingActivity.SET_friendtype));
        g.performClick();
        settings = start(SettingActivity.class);
        assertTrue(((CheckBox) settings.findViewById(R.id.gfriend)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.tfriend)).isChecked());
    }

    /**
     * While a check is in progress the button is disabled, and it is enabled again once the dialog
     * shows. The first check reports the latest version. With doulao.latestVersion set to 1.1, the
     * next check shows the update dialog with its notes and the noup view visible. The property is
     * cleared in finally so later tests see the default again.
     */
    @Test
    public void updateCheckSaysLatestOrOffersTheNewVersion() {
        SettingActivity settings = start(SettingActivity.class);
        tap(settings, R.id.checkupdate);
        assertFalse(settings.findViewById(R.id.checkupdate).isEnabled());
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("已是最新版本！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contenttext)).getText().toString());
        assertTrue(settings.findViewById(R.id.checkupdate).isEnabled());
        System.setProperty("doulao.latestVersion", "1.1");
        try {
            Dialog hint = ShadowDialog.getLatestDialog();
            tap(settings, R.id.checkupdate);
            // getLatestDialog is already non-null from the first check, so the wait compares it
            // against that earlier dialog instead.
            await(() -> ShadowDialog.getLatestDialog() != hint);
            Dialog up = ShadowDialog.getLatestDialog();
            assertEquals("修复已知问题，提升使用体验", ((TextView) up.findViewById(R.id.version_content)).getText().toString());
            assertEquals(View.VISIBLE, up.findViewById(R.id.noup).getVisibility());
        } finally {
            System.clearProperty("doulao.latestVersion");
        }
    }

    @Test
    public void newbieGuideOpensItsPage() {
        SettingActivity settings = start(SettingActivity.class);
        tap(settings, R.id.newbie);
        Web web = next(Web.class);
        assertEquals("新手指南", text(web, R.id.title_txt_center));
        assertEquals("http://share.app.example/xszn_t.htm",
                shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    /**
     * Submitting with the text box empty fails with a toast and keeps the screen open. The second
     * text carries the user id, so that its log entry can be told apart from other tests' entries.
     */
    @Test
    public void feedbackIsSent() throws Exception {
        String id = login("反馈").getString("myAuraId");
        SettingActivity settings = start(SettingActivity.class);
        tap(settings, R.id.FeedBack);
        FeedBackActivity feedback = next(FeedBackActivity.class);
        titleButton(feedback);
        await(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.feededit, "地图很好用" + id);
        titleButton(feedback);
        await(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The backend logs the request body, which must pair this user's myAuraId with the exact
        // message text.
        assertTrue(serverLog().contains("\"myAuraId\":\"" + id + "\",\"message\":\"地图很好用" + id + "\""));
    }

    @Test
    public void subToolShowsItsPicture() {
        SettingActivity settings = start(SettingActivity.class);
        tap(settings, R.id.subtool);
        SubTool tool = next(SubTool.class);
        ImageView img = tool.findViewById(R.id.subtoolimg);
        // getCreatedFromResId tells which resource the shown drawable was loaded from.
        assertEquals(R.mipmap.subtool, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    /**
     * With drLevel 1, skin_v_s is gone on cell 2 and visible on cell 3. A tap on cell 3 leaves the
     * theme color at index 0, while a tap on cell 2 switches it to index 2, stores theme_index "2"
     * and checks that cell. Both title bars then take the new color, the settings one after a
     * pause and resume. ThemeUtil is one shared instance, so finally resets index 0 for later
     * tests.
     */
    @Test
    public void skinsUpToTheLevelCanBePicked() {
        // The controller is kept so the settings screen can later be paused and resumed, which
        // checks that it re-applies the theme when it comes back.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = screen.get();
        ACache.get(settings).put("drLevel", "1");
        tap(settings, R.id.skin);
        SkinActivity skin = next(SkinActivity.class);
        GridView grid = skin.findViewById(R.id.gridView);
        try {
            assertEquals(View.GONE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.skin_v_s).getVisibility());
            assertEquals(View.VISIBLE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.skin_v_s).getVisibility());
            grid.performItemClick(null, 3, 3);
            assertEquals(ThemeUtil.THEME_COLORS[0], ThemeUtil.getThemeUtil().theme_color);
            grid.performItemClick(null, 2, 2);
            // Runs the main looper's pending tasks, which the tap on cell 2 posted, before the
            // theme is read.
            idle(0);
            assertEquals(ThemeUtil.THEME_COLORS[2], ThemeUtil.getThemeUtil().theme_color);
            assertEquals("2", ACache.get(skin).getAsString("theme_index"));
            assertTrue(((CheckBox) grid.getAdapter().getView(2, null, grid).findViewById(R.id.checkbox)).isChecked());
            int color = skin.getResources().getColor(ThemeUtil.THEME_COLORS[2]);
            assertEquals(color, ((ColorDrawable) skin.findViewById(R.id.rl_title_layout).getBackground()).getColor());
            skin.finish();
            screen.pause().resume();
            assertEquals(color, ((ColorDrawable) settings.findViewById(R.id.rl_title_layout).getBackground()).getColor());
        } finally {
            ThemeUtil.getThemeUtil().setTheme_color(ThemeUtil.THEME_COLORS[0]);
        }
    }

    /**
     * Logging out asks for confirmation in a popup. Cancel closes it and keeps the stored user.
     * Confirm opens the login screen, clears the stored myAuraId, resets theme_index from "4" to
     * "0", finishes both the tabs and the settings screen, and uninitializes the IM device.
     */
    @Test
    public void logOutEndsTheSessionAfterConfirming() throws Exception {
        login("退出");
        MainTabActivity tabs = start(MainTabActivity.class);
        SettingActivity settings = start(SettingActivity.class);
        ACache.get(settings).put("theme_index", "4");
        // MyDialogView reads the top of the app's task, so settings must be on top before it will
        // show its popup there.
        onTop(settings.getComponentName());
        tap(settings, R.id.setting_logout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("退出提醒", ((TextView) popup.getContentView().findViewById(R.id.dialog_title)).getText().toString());
        popup.getContentView().findViewById(R.id.tx_cancel).performClick();
        assertFalse(popup.isShowing());
        assertFalse(new spUser(settings).getLoginUser().getMyAuraId().isEmpty());

        tap(settings, R.id.setting_logout);
        popup().findViewById(R.id.tx_sure).performClick();
        idle(0);
        next(LoginActivity.class);
        assertEquals("", new spUser(settings).getLoginUser().getMyAuraId());
        assertEquals("0", ACache.get(settings).getAsString("theme_index"));
        assertTrue(tabs.isFinishing());
        assertTrue(settings.isFinishing());
        assertFalse("IM logged out", ECDevice.isInitialized());
    }

    /** Sends a text message to the user through the IM relay and waits for its notification. */
    private static void message(String to) throws Exception {
        // All notifications are cancelled first, so a count of exactly one afterwards belongs to
        // this message. The text is sent as a TXT message from a fixed sender and session, with
        // msgType 1 and a nickname in userData.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        backend("/im/send", "type", "TXT", "from", "e0a1b2c3d4", "to", to, "session", "e0a1b2c3d4",
                "text", "{\"msgType\":\"1\",\"msg\":\"你好\"}",
                "userData", "{\"chatting_id\":\"e0a1b2c3d4\",\"user_nickname\":\"朋友\"}");
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
    }
}
