package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.utils.UUID;
import com.allarex.doulao.utils.spUser;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.Collections;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Helpers of the me-tab tests. */
final class Me {
    private Me() {
    }

    /**
     * A fresh start of the app, as a new process: no IM session or screen handler of an earlier
     * test, the main tabs in front, and a device that plays its notification sound.
     */
    static void fresh() {
        ECDevice.unInitial();
        MyActivity.mHandler = null;
        front(RuntimeEnvironment.getApplication(), MainTabActivity.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Opens the me tab from the main tabs, as the bottom bar's "我的" does. */
    static MyActivity openMe() {
        return (MyActivity) openTab(R.id.rdbt_tab_me_view, "3");
    }

    /** Taps a tab of the bottom bar and returns its screen. */
    static Activity openTab(int button, String tag) {
        MainTabActivity tabs = start(MainTabActivity.class);
        tap(tabs, button);
        assertEquals(tag, tabs.getTabHost().getCurrentTabTag());
        Activity screen = tabs.getLocalActivityManager().getCurrentActivity();
        clearStarted();
        return screen;
    }

    /** Pulls a list down past its header and lets go, as a finger does to refresh it. */
    static void pull(View list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int y = 200; y <= 800; y += 100) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 800, 0));
        // The next frame lays the list out again (its header moved) before any answer is in.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells the app, as the platform would, that this screen is at the top of its task. */
    static void front(Activity a) {
        front(a, a.getClass());
    }

    static void front(Context ctx, Class<?> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(ctx, top);
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Opens the screen started last (asserting its class), on top of its task. */
    static <T extends Activity> T opened(Class<T> c) {
        T a = TestSupport.next(c);
        front(a);
        return a;
    }

    /** The rows of a pull-to-refresh list (without its header and footer). */
    static ListAdapter rows(Activity a, int list) {
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(list)).getAdapter()).getWrappedAdapter();
    }

    /** The profile the backend now holds for a user. */
    static JSONObject held(String id) throws Exception {
        return new JSONObject(backend("/AuraMesh_New/AuraUser/personalData", "myAuraId", id, "uId", id))
                .getJSONObject("data").getJSONObject("userDetail");
    }

    /** The intent of the screen started last. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** All the texts shown in a view tree, joined by "|". */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Opens the title bar's "more" menu and taps its item at the position. */
    static void menu(Activity a, int position) {
        tap(a, R.id.title_ibtn_right_0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the title bar's text button (确定, 编辑 ...). */
    static void titleButton(Activity a) {
        a.findViewById(R.id.title_ll_right).findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the screen's result back to the one that started it for a result. */
    static void returnTo(Activity caller, Intent request, Activity screen) {
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a wheel up by whole rows (a row is 40dp), as a finger does; negative drags down. */
    static void drag(View wheel, int rows) {
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        float y = 2000;
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int k = 1; k <= Math.abs(rows); k++) {
            wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y - Math.signum(rows) * k * row, 0));
        }
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    /** Makes the user a merchant (doulao.merchants) and logs in again, as LoginActivity does. */
    static JSONObject merchant(JSONObject user) throws Exception {
        System.setProperty("doulao.merchants", user.getString("account"));
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject again = new JSONObject(backend("/AuraMesh_New/Login/UserLogin_New", "mobile",
                user.getString("account"), "password", "123456", "uuid", UUID.getMyUUID(ctx),
                "mei", UUID.getImei(ctx), "ll", "30.552147,104.07338"));
        new spUser(ctx).setUser(0, again);
        return again;
    }
}
