package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.utils.UUID;
import com.allarex.doulao.utils.spUser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the me-tab tests. */
final class Me {
    private Me() {
    }

    /** Opens the me tab from the main tabs, as the bottom bar's "我的" does. */
    static MyActivity openMe() {
        MainTabActivity tabs = start(MainTabActivity.class);
        tap(tabs, R.id.rdbt_tab_me_view);
        // HostShadows follows setCurrentTab only; the bar selects the tab by its tag "3".
        assertEquals("3", tabs.getTabHost().getCurrentTabTag());
        tabs.getLocalActivityManager().startActivity("3", new Intent(tabs, MyActivity.class));
        MyActivity me = (MyActivity) tabs.getLocalActivityManager().getCurrentActivity();
        clearStarted();
        return me;
    }

    static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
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

    /** Opens the title bar's "more" menu and taps its item at the position. */
    static void menu(Activity a, int position) {
        tap(a, R.id.title_ibtn_right_0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the title bar's text button (确定, 编辑 ...). */
    static void titleButton(Activity a) {
        ((ViewGroup) a.findViewById(R.id.title_ll_right)).getChildAt(0).findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
