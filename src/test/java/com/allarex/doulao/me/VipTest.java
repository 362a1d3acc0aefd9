/*
 * Robolectric tests of the VIP card list reached from the me tab, and of the card detail screen
 * started directly with its intent extras. Purchases go through a confirmation popup, after which
 * the payment's result shows as a toast. PayTask.setPaidForTest decides whether that result is
 * failure or success, and the @After method sets it back to false so a test that switched it on
 * cannot affect the next one.
 */
package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.onTop;
import static com.allarex.doulao.TestSupport.popup;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.texts;
import static com.allarex.doulao.me.Me.opened;
import static com.allarex.doulao.me.Me.openMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyVipActivity;
import com.allarex.doulao.ui.MyVipdetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** VIP cards: the card list from the me tab, and the card detail screen started with its extras. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    @After
    public void unpaid() {
        PayTask.setPaidForTest(false);
    }

    /** Confirms the purchase dialog and waits for the payment's answer. */
    private static void pay(String says) {
        // Confirms in whichever popup is current, then polls the latest toast until it equals the
        // expected answer instead of reading it once right after the click.
        popup().findViewById(R.id.tx_sure).performClick();
        await(() -> says.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyingACardShowsThePaymentsAnswer() throws Exception {
        login("小明");
        MyActivity me = openMe();
        tap(me, R.id.my_vip_privilege);
        final MyVipActivity vip = opened(MyVipActivity.class);
        final ListView cards = (ListView) vip.findViewById(R.id.ListView);
        // The list is filled after the screen opens; five cards must be there before any row is
        // built.
        await(() -> cards.getAdapter().getCount() == 5);
        // With nothing bought yet, the hyd label shows its placeholder text.
        assertEquals("暂无", text(vip, R.id.hyd));
        // Position 1 is the white card, built from the adapter so its purchase button can be
        // clicked directly.
        View white = cards.getAdapter().getView(1, null, cards);
        assertEquals("白钻", text(white, R.id.title));
        assertEquals("￥30", text(white, R.id.moeny));
        assertEquals("购买", text(white, R.id.purchase));
        white.findViewById(R.id.purchase).performClick();
        // Going by the expected strings, texts puts a bar after each text of the popup, so each
        // contains check requires a label to be followed directly by its value.
        String dialog = texts(popup());
        assertTrue(dialog, dialog.contains("确定要购买白钻特权|") && dialog.contains("购买价格|30元|"));
        // With the test flag still off the payment must end in the failure toast; after switching
        // it on, a second click opens a new dialog and the same confirmation must end in the
        // success toast.
        pay("支付失败");
        PayTask.setPaidForTest(true);
        white.findViewById(R.id.purchase).performClick();
        pay("支付成功");
    }

    @Test
    public void cardDetailScreen() throws Exception {
        login("小明");
        // type selects the card, and the detail screen builds its price label from dLevelMoney and
        // dLevelTime; the same period reappears as the validity in the popup.
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), MyVipdetailsActivity.class)
                .putExtra("type", 2).putExtra("dLevelMoney", "60").putExtra("dLevelTime", "1年");
        MyVipdetailsActivity details = start(MyVipdetailsActivity.class, extras);
        onTop(MyVipdetailsActivity.class);
        assertEquals("黄钻特权", text(details, R.id.name));
        assertEquals("60元/年", text(details, R.id.money));
        assertEquals("购买", text(details, R.id.purchase));
        tap(details, R.id.purchase);
        assertTrue(texts(popup()).contains("60元/年|有效期1年|"));
        pay("支付失败");

        // A card already bought: the button says so and takes no taps.
        MyVipdetailsActivity bought = start(MyVipdetailsActivity.class, new Intent(extras).putExtra("is", true));
        // The copied extras plus is=true start a second detail screen in the bought state.
        onTop(MyVipdetailsActivity.class);
        assertEquals("已购买", text(bought, R.id.purchase));
        // Keeps the current popup so the check below can tell whether the tap opened a new one.
        View before = popup();
        View button = bought.findViewById(R.id.purchase);
        long t = SystemClock.uptimeMillis();
        // A real down and up touch pair is sent instead of performClick, because View.performClick
        // calls the listener directly, while touch events pass through the view's own enabled and
        // clickable handling.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs any click work posted to the main thread before popups are compared; the same
        // instance means no dialog opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(before == popup());
    }
}
