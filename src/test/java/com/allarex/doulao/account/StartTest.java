/*
 * Tests the launch path. The splash screen stores the latest launch image path and ad link in
 * ACache under MainStartActivity's keys. Advertise reads them when it starts to choose its
 * picture, whether skip shows, and where a tap leads. Starting Advertise with a stored user also
 * logs in again, and that refreshes the stored profile. Other tests cover the me tab's login gate
 * and the update dialog, which the doulao.latestVersion system property drives.
 */
package com.allarex.doulao.account;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.requestUrls;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.ui.Advertise;
import com.allarex.doulao.ui.AdvertiseWeb;
import com.allarex.doulao.ui.HomeSignActivity;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.ui.MainStartActivity;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.utils.spUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Launch: the splash and its image, the ad screen, the silent re-login, the tabs and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs the splash on a fresh cache and then the ad screen it hands over to.
     */
    @Test
    public void splashFetchesTheNewImageAndTheAdShowsIt() {
        MainStartActivity splash = start(MainStartActivity.class);
        final ACache cache = ACache.get(splash);
        // The cached value is a file path, and the next line requires the file to be non-empty;
        // await covers the value being stored some time after the start.
        await(() -> cache.getAsString(MainStartActivity.NEW_L_IMG) != null);
        assertTrue(new File(cache.getAsString(MainStartActivity.NEW_L_IMG)).length() > 0);
        // The ad link is cached beside the image.
        assertEquals("http://share.app.example/xszn_t.htm", cache.getAsString(MainStartActivity.NEW_AD_URL));
        // Runs 3000 ms of the main looper so the splash's timed hand-off happens; afterwards the
        // splash is finishing and Advertise has been started.
        idle(3000);
        assertTrue(splash.isFinishing());
        Advertise ad = next(Advertise.class);
        // Skip shows here, with a cached image, while the next test's first run has it gone.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.skip).getVisibility());
        ImageView img = ad.findViewById(R.id.advertiseimg);
        // The shown drawable is a BitmapDrawable decoded from the fetched picture; the next test's
        // first run shows the built-in mipmap instead.
        assertEquals(360, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void adLeadsToTheTabsOrTheAdPage() {
        // First run: nothing cached, the built-in picture, no skip; the picture leads on.
        Advertise ad = start(Advertise.class);
        // Nothing is cached yet, so skip is gone.
        assertEquals(View.GONE, ad.findViewById(R.id.skip).getVisibility());
        ImageView img = ad.findViewById(R.id.advertiseimg);
        // getCreatedFromResId names the resource the drawable came from.
        assertEquals(R.mipmap.zhongqiu, shadowOf(img.getDrawable()).getCreatedFromResId());
        tap(ad, R.id.advertiseimg);
        // Without a cached link, the picture goes straight to the tabs and the ad screen finishes.
        next(MainTabActivity.class);
        assertTrue(ad.isFinishing());
        // With an ad link cached: the picture opens the ad page, which goes on to the tabs; skip
        // goes straight to the tabs.
        ACache.get(ad).put(MainStartActivity.NEW_AD_URL, "http://share.app.example/ad.htm");
        // A new Advertise is started after the put, so it is this instance that finds the cached
        // link.
        ad = start(Advertise.class);
        tap(ad, R.id.advertiseimg);
        AdvertiseWeb web = next(AdvertiseWeb.class);
        assertEquals("详情", ((TextView) web.findViewById(R.id.title_txt_center)).getText().toString());
        // The ad page gets its address in the "url" extra.
        assertEquals("http://share.app.example/ad.htm", web.getIntent().getStringExtra("url"));
        // Back from the ad page continues to the tabs, not back to the ad.
        web.onBackPressed();
        next(MainTabActivity.class);
        ad = start(Advertise.class);
        // Skip bypasses the ad page even with a link cached.
        tap(ad, R.id.skip);
        next(MainTabActivity.class);
    }

    /**
     * Only a new login can bring the name changed on the backend into the stored user, so the name
     * appearing proves the re-login ran.
     */
    @Test
    public void storedUserLogsInAgainSilently() throws Exception {
        JSONObject user = login("静默");
        String id = user.getString("myAuraId");
        // Changes the screen name on the backend alone, leaving the stored user with the old one.
        backend("/AuraMesh_New/Personal/setMyProfile_new", "myAuraId", id, "screenName", "改过的名字");
        // Taken before the start, so the login request made by Advertise is in it when read below.
        List<String> urls = requestUrls();
        start(Advertise.class);
        final spUser sp = new spUser(RuntimeEnvironment.getApplication());
        await(() -> "改过的名字".equals(sp.getLoginUser().getScreenName()));
        // The re-login must hit UserLogin_New without the password in its address.
        assertTrue(urls.toString(), urls.toString().contains("/UserLogin_New") && !urls.toString().contains("password="));
        assertEquals(id, sp.getLoginUser().getMyAuraId());
        // The re-login keeps the stored password, 123456, in place.
        assertEquals("123456", sp.getLoginUser().getPwd());
    }

    /**
     * Logged out, the me tab opens the login screen and the tab host stays on tag "0"; logged in,
     * it switches to tag "3".
     */
    @Test
    public void meTabAsksToLogInWhenLoggedOut() throws Exception {
        MainTabActivity tabs = start(MainTabActivity.class);
        tap(tabs, R.id.rdbt_tab_me_view);
        next(LoginActivity.class);
        assertEquals("0", tabs.getTabHost().getCurrentTabTag());

        login("有帐号");
        // A new tabs instance, so the check runs with the user logged in from the start.
        tabs = start(MainTabActivity.class);
        tap(tabs, R.id.rdbt_tab_me_view);
        assertEquals("3", tabs.getTabHost().getCurrentTabTag());
        Intent sign = null;
        // Drains every started intent and keeps the last one for HomeSignActivity, so the check
        // holds whatever else was started and in whatever order.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            sign = HomeSignActivity.class.getName().equals(i.getComponent().getClassName()) ? i : sign;
        }
        assertTrue("the sign screen opens for a logged-in user", sign != null);
    }

    /**
     * The update dialog shows the release note, and okup opens the download page in a VIEW intent.
     */
    @Test
    public void newerVersionIsOfferedAtStart() {
        // With doulao.latestVersion set to 2.0, starting the tabs brings up the update dialog;
        // system properties outlive a test in the same JVM, hence the clear in finally.
        System.setProperty("doulao.latestVersion", "2.0");
        try {
            start(MainTabActivity.class);
            // The dialog appears after the start returns, so await waits for it.
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("修复已知问题，提升使用体验",
                    ((TextView) d.findViewById(R.id.version_content)).getText().toString());
            // The decline button is shown; the click on it below closes the dialog.
            assertEquals(View.VISIBLE, d.findViewById(R.id.noup).getVisibility());
            d.findViewById(R.id.okup).performClick();
            // okup starts an ACTION_VIEW intent with the download page as its data.
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://share.app.example/download.htm", view.getDataString());
            d.findViewById(R.id.noup).performClick();
            assertFalse(d.isShowing());
        } finally {
            System.clearProperty("doulao.latestVersion");
        }
    }
}
