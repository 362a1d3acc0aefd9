package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.loginAs;
import static com.allarex.doulao.TestSupport.onTop;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.MyActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the me-tab tests. */
final class Me {
    private Me() {
    }

    /** Opens the me tab from the main tabs, as the bottom bar's "我的" does. */
    static MyActivity openMe() {
        // "3" is the tag the tab host gives the me tab.
        return (MyActivity) openTab(R.id.rdbt_tab_me_view, "3");
    }

    /** Taps a tab of the bottom bar and returns its screen. */
    static Activity openTab(int button, String tag) {
        MainTabActivity tabs = start(MainTabActivity.class);
        tap(tabs, button);
        // This checks that the tap really switched tabs before the current activity is read.
        assertEquals(tag, tabs.getTabHost().getCurrentTabTag());
        Activity screen = tabs.getLocalActivityManager().getCurrentActivity();
        // Intents started while the tabs were built are dropped, so a test's first started() sees
        // only what its own taps started.
        clearStarted();
        return screen;
    }

    static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Opens the screen started last (asserting its class), on top of its task. */
    static <T extends Activity> T opened(Class<T> c) {
        T a = TestSupport.next(c);
        onTop(c);
        return a;
    }

    /** The rows of a pull-to-refresh list (without its header and footer). */
    static ListAdapter rows(Activity a, int list) {
        // A pull-to-refresh list wraps its rows in a HeaderViewListAdapter; the wrapped adapter's
        // count leaves out the header and the footer.
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(list)).getAdapter()).getWrappedAdapter();
    }

    /** The profile the backend now holds for a user. */
    static JSONObject held(String id) throws Exception {
        return new JSONObject(backend("/AuraMesh_New/AuraUser/personalData", "myAuraId", id, "uId", id))
                .getJSONObject("data").getJSONObject("userDetail");
    }

    /** Drags a wheel up by whole rows (a row is 40dp), as a finger does; negative drags down. */
    static void drag(View wheel, int rows) {
        // 40dp in pixels: at density 1.5 a row is 60px.
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        float y = 2000;
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // There is one move per row, ending where ACTION_UP lifts. With rows = 3 at density 1, the
        // finger goes 2000, 1960, 1920, 1880 and lifts at 1880; rows = -3 goes to 2120 instead.
        for (int k = 1; k <= Math.abs(rows); k++) {
            wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y - Math.signum(rows) * k * row, 0));
        }
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    /** Makes the user a merchant (doulao.merchants) and logs in again, as LoginActivity does. */
    static JSONObject merchant(JSONObject user) throws Exception {
        // The property has to be set before loginAs, so the new login is made as a merchant.
        System.setProperty("doulao.merchants", user.getString("account"));
        return loginAs(user.getString("account"));
    }
}
