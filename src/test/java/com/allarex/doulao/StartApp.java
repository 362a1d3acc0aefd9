package com.allarex.doulao;

import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;

import android.app.Activity;
import android.view.View;

import com.allarex.doulao.ui.Advertise;
import com.allarex.doulao.ui.MainStartActivity;
import com.allarex.doulao.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the launcher under Robolectric against the backend
 * replacement, through the splash and the ad screen to the main tabs, printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() {
        MainStartActivity splash = start(MainStartActivity.class);
        show(splash);
        // The splash must have moved on to Advertise within 3000 ms of idle time for next() below.
        idle(3000);
        Advertise ad = next(Advertise.class);
        show(ad);
        // Skip shows once an ad link is cached; until then the ad image itself leads on.
        boolean skip = ad.findViewById(R.id.skip).getVisibility() == View.VISIBLE;
        System.out.println("  tapping " + (skip ? "skip" : "the ad image"));
        // Either tap must lead to MainTabActivity.
        tap(ad, skip ? R.id.skip : R.id.advertiseimg);
        MainTabActivity tabs = next(MainTabActivity.class);
        show(tabs);
        System.out.print("  tab " + tabs.getTabHost().getCurrentTabTag() + ": ");
        // The tab's activity comes from the HostShadows manager. show() throws if no tab activity
        // was started.
        show(tabs.getLocalActivityManager().getCurrentActivity());
    }

    private static void show(Activity a) {
        System.out.println("screen: " + a.getClass().getSimpleName() + " (" + a.getTitle() + ")");
    }
}
