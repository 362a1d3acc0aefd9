/*
 * Drives the lucky wheel (LaoYiLao) under Robolectric against the test backend. Each test logs a
 * user in and opens the wheel from the discover tab, then starts draws by tapping the start button
 * or by sending accelerometer events through the shadow SensorManager. spin waits for a new
 * rotation animation, idles the main looper through the turn and returns the prize dialog. count
 * reads the draws left from the backend, so the label and the server can be compared.
 * drawElsewhere spends draws through the backend, and drawsRunOut uses it to set up both the
 * no-draws-left case and the daily-cap case. device must run first so shake has a registered
 * sensor to address.
 */
package com.allarex.doulao.map;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.sounds;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.titleButton;
import static com.allarex.doulao.TestSupport.toast;
import static com.allarex.doulao.TestSupport.use;
import static com.allarex.doulao.map.Maps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.animation.Animation;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.CashDropOutAciivity;
import com.allarex.doulao.ui.LaoYiLao;
import com.allarex.doulao.ui.Web;
import com.allarex.doulao.view.LaoDialog;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The lucky wheel (都捞), opened from the discover tab. */
@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    /**
     * The accelerometer that device creates and registers; shake builds every event for this one
     * instance.
     */
    private Sensor accelerometer;

    @Before
    public void device() {
        // The device's sounds and its accelerometer.
        sounds();
        // A new shadow sensor for each test, added to the application's SensorManager so the wheel
        // screen has an accelerometer to register with.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accelerometer);
    }

    /** The device moves: acceleration along its three axes, in m/s². */
    private void shake(float x, float y, float z) {
        // Hands one event directly to the listeners registered with the shadow manager, on the
        // calling thread; values go in x, y, z order.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Opens the wheel from the discover tab; it shows the user's draws left. */
    private static LaoYiLao openWheel(String userId) throws Exception {
        // Tab index 2 is the discover tab; idle(0) runs pending main-looper work before the tap.
        android.app.Activity find = openTab(2);
        idle(0);
        started();
        tap(find, R.id.find_dulao_layout);
        final LaoYiLao wheel = next(LaoYiLao.class);
        // The expected label is built from the backend's count: a result of "3" gives 抽奖次数：3次.
        // Waiting for it means the wheel has loaded its count before any test taps start.
        final String shown = "抽奖次数：" + count(userId) + "次";
        await(() -> text(wheel, R.id.lottery_count).equals(shown));
        return wheel;
    }

    /** The wheel's turn now, to tell the next one by. */
    private static Animation turn(LaoYiLao wheel) {
        // The rotation animation on the pan view; spin compares it with the one taken before a tap
        // to tell a new turn from the last.
        return wheel.findViewById(R.id.id_luckypan).getAnimation();
    }

    /** Waits for the draw's answer and lets the wheel turn to its end: the prize dialog shows. */
    private static Dialog spin(final LaoYiLao wheel, final Animation before) {
        // A different Animation object marks the draw's answer arriving. Passing null for before
        // accepts the first turn, while the cash test passes the previous turn so that one is not
        // taken for the next. Idling 4000 ms then runs the turn to its end, so the prize dialog is
        // up when dialog() reads it.
        await(() -> turn(wheel) != null && turn(wheel) != before);
        idle(4000);
        return dialog();
    }

    private static String count(String userId) throws Exception {
        // The time endpoint answers with JSON whose result field holds the draws left as a string,
        // for example "3".
        return new JSONObject(backend("/X20151118/time", "userId", userId)).getString("result");
    }

    /** Draws through the backend as another device of the user would, sharing each prize. */
    private static void drawElsewhere(String userId, int draws, boolean share) throws Exception {
        // Each pass spends one draw with extraCost 0. With share set, the prize's type,
        // description and targetId go back to the share endpoint, the same report the app makes.
        for (int i = 0; i < draws; i++) {
            JSONObject prize = new JSONObject(backend("/X20151118/turn", "userId", userId, "extraCost", "0"));
            if (share) {
                backend("/X20151118/share", "userId", userId, "typeId", prize.getString("type"),
                        "description", prize.getString("description"), "targetId", prize.getString("targetId"));
            }
        }
    }

    @Test
    public void drawByButton() throws Exception {
        // A new user starts with three draws.
        final LaoYiLao wheel = openWheel(login("转盘的人").getString("myAuraId"));
        assertEquals("抽奖次数：3次", text(wheel, R.id.lottery_count));
        tap(wheel, R.id.id_start_btn);
        // The button stays disabled for the whole turn and is checked as enabled again once the
        // prize dialog shows.
        assertFalse(wheel.findViewById(R.id.id_start_btn).isEnabled());
        Dialog prize = spin(wheel, null);
        assertTrue(prize instanceof LaoDialog);
        // Any listed prize kind passes, with an optional second line; the failure message is the
        // dialog text itself.
        assertTrue(text(prize, R.id.lao_txt), text(prize, R.id.lao_txt)
                .matches("哈哈，捞到“(穿越卡|活跃卡|打赏翻倍|延时卡|签到翻倍|\\d+个经验值|[\\d.]+元现金)”(\\n.*)?"));
        assertTrue(wheel.findViewById(R.id.id_start_btn).isEnabled());
        // The label drops from 3 to 2 after the draw and may lag the dialog, hence await.
        await(() -> text(wheel, R.id.lottery_count).equals("抽奖次数：2次"));
        // The share sheet, left without sharing.
        int posted = UMServiceFactory.getUMSocialService("com.umeng.share").getPostedShares().size();
        // Confirming the prize closes it and opens the share sheet. The posted-share count taken
        // just before proves that cancelling posts nothing.
        tap(prize, R.id.lao_ok);
        assertFalse(prize.isShowing());
        Dialog sheet = dialog();
        assertTrue(sheet.isShowing() && sheet.findViewById(R.id.weixinshare) != null);
        tap(sheet, R.id.cancel_but);
        assertFalse(sheet.isShowing());
        assertEquals(posted, UMServiceFactory.getUMSocialService("com.umeng.share").getPostedShares().size());

        // The title button opens the rules page in Web, with the title and address passed as
        // extras.
        titleButton(wheel);
        Intent rules = started().get(0);
        assertEquals(Web.class.getName(), rules.getComponent().getClassName());
        assertEquals("都捞说明", rules.getStringExtra("title"));
        assertEquals("http://share.lottery-app.example/dzp_t.htm", rules.getStringExtra("url"));
    }

    @Test
    public void drawByShake() throws Exception {
        String id = login("摇一摇的人").getString("myAuraId");
        final LaoYiLao wheel = openWheel(id);
        // A gentle move is no shake.
        shake(3f, 9.8f, 1f);
        // 3, 9.8, 1 is roughly gravity alone, below the shake threshold, so no draw starts.
        assertTrue(wheel.findViewById(R.id.id_start_btn).isEnabled());
        // 20 m/s² along y, with gravity on z, counts as a shake: the draw starts and the vibrator
        // plays 100/300 ms on and off twice.
        shake(0f, 20f, 9.8f);
        assertFalse(wheel.findViewById(R.id.id_start_btn).isEnabled());
        assertArrayEquals(new long[]{100, 300, 100, 300}, shadowOf((Vibrator) wheel.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        Dialog prize = spin(wheel, null);
        assertTrue(prize instanceof LaoDialog);
        // The backend count is already 2 while the prize dialog is open.
        assertEquals("2", count(id));

        // No draw while the prize is shown.
        Thread.sleep(4000);
        // Real-time sleeps around this shake ensure that elapsed wall-clock time is not what
        // blocks it. The unchanged count of 2 then shows that the open prize dialog stops the
        // draw.
        shake(25f, 0f, 9.8f);
        Thread.sleep(300);
        idle(4000);
        assertEquals("2", count(id));
        assertTrue(prize.isShowing());
        tap(prize, R.id.lao_close_img);
        assertFalse(prize.isShowing());
    }

    @Test
    public void sharedPrizeIsReportedAndCashDrops() throws Exception {
        // Cash comes about one draw in four: new users draw until one wins some. The test run's
        // seed (doulao.seed) makes the prizes the same each run; a user's ninth share still earns
        // a draw within the daily ten.
        boolean cash = false;
        // Up to three users, with nine draws each, stopping at the first cash prize; the fixed
        // seed makes the search end on the same draw every run.
        for (int user = 0; user < 3 && !cash; user++) {
            String id = login("分享奖品的人" + user).getString("myAuraId");
            final LaoYiLao wheel = openWheel(id);
            for (int draw = 0; draw < 9 && !cash; draw++) {
                // Taken before tapping, so spin waits for this draw's animation and not the
                // previous one.
                Animation before = turn(wheel);
                tap(wheel, R.id.id_start_btn);
                Dialog prize = spin(wheel, before);
                cash = text(prize, R.id.lao_txt).contains("元现金");
                // Read before sharing, so the single extra draw the share earns can be checked
                // against it.
                String left = count(id);
                tap(prize, R.id.lao_ok);
                // The weixinshare button posts the share; the toast 分享成功 marks it as done.
                tap(dialog(), R.id.weixinshare);
                await(() -> "分享成功".equals(toast()));
                // Every prize offers the friend an amount, with its link.
                List<UMSocialService.Share> shares = UMServiceFactory.getUMSocialService("com.umeng.share").getPostedShares();
                // The last posted share is this draw's, whatever the prize was.
                UMSocialService.Share shared = shares.get(shares.size() - 1);
                assertTrue(shared.content, shared.content.matches(".*为你转到了[\\d.]+元现金大奖.*"));
                assertTrue(shared.targetUrl, shared.targetUrl.contains("&bonusid=lao"));
                // A shared prize earns one more draw, once the app's share report reaches the server.
                await(() -> Integer.parseInt(count(id)) == Integer.parseInt(left) + 1);
                // Clears the toasts so the next draw's await needs a new 分享成功 and not this one.
                ShadowToast.reset();
            }
        }
        assertTrue("no cash won", cash);
        // After a cash win the cash-drop screen opens; tapping its gif finishes it.
        CashDropOutAciivity drop = next(CashDropOutAciivity.class);
        tap(drop, R.id.choa_mygifview);
        assertTrue(drop.isFinishing());
    }

    @Test
    public void drawsRunOut() throws Exception {
        JSONObject other = login("摇满的人");
        String full = other.getString("myAuraId");
        // Ten shared draws: the three free draws plus the ones each share earns reach the daily
        // cap of ten, leaving 0.
        drawElsewhere(full, 10, true);
        String id = login("摇完的人").getString("myAuraId");
        // Three unshared draws use up this user's free draws and earn none back, leaving 0 while
        // still under the cap.
        drawElsewhere(id, 3, false);
        // Whatever experience this user has goes to the other user, so the 10-experience extra
        // draw below must fail.
        int exp = new JSONObject(backend("/AuraMesh_New/Experience/getToInfo", "myAuraId", id)).getInt("exp");
        if (exp > 0) {
            backend("/AuraMesh_New/Adbooks/exceptional", "myAuraId", id, "otherId", full, "exp", "" + exp);
        }

        LaoYiLao wheel = openWheel(id);
        assertEquals("抽奖次数：0次", text(wheel, R.id.lottery_count));
        // With 0 draws left and under the cap, start offers a draw for 10 experience. Accepting
        // without enough experience shows the shortfall message, and declining leaves no dialog
        // and the button enabled.
        tap(wheel, R.id.id_start_btn);
        await(() -> dialog() != null);
        assertEquals("今天的抽奖次数已用完，再捞一次需要10经验值，要再捞一次吗？", text(dialog(), R.id.version_content));
        Dialog ask = dialog();
        tap(ask, R.id.okup);
        assertFalse(ask.isShowing());
        await(() -> dialog() != null);
        assertEquals("经验值不足10，分享奖品可以获得抽奖次数", text(dialog(), R.id.version_content));
        tap(dialog(), R.id.noup);
        assertTrue(dialog() == null);
        assertTrue(wheel.findViewById(R.id.id_start_btn).isEnabled());

        // Ten draws a day at most.
        use(other);
        // use(other) switches the session to the capped user. At the cap, start answers only with
        // the daily-limit dialog, tried twice to show it repeats.
        wheel = openWheel(full);
        assertEquals("抽奖次数：0次", text(wheel, R.id.lottery_count));
        for (int i = 0; i < 2; i++) {
            tap(wheel, R.id.id_start_btn);
            await(() -> dialog() != null);
            assertEquals("已达到今日最大限额！", text(dialog(), R.id.version_content));
            tap(dialog(), R.id.okup);
        }
    }
}
