/*
 * Runs HomeActivity under Robolectric against the backend and checks the home feed as drawn: the
 * header, the pinned post, the ad row and the posts, how it pages and what it shows from cache.
 * The list's adapter puts the banner header at position 0, so entry i of dynamicList sits at
 * adapter position i + 1. row turns an entry index into a laid-out row view by scrolling there and
 * idling. publish sets up posts on the backend and is shared with FeedActionsTest. pullDown fakes
 * a finger so SwipeRefreshLayout starts a refresh as it would on a device.
 */
package com.allarex.doulao.home;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.ui.HomeActivity;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.ui.Web;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The home feed (tab 0): banner, guest prompt, pinned posts, the ad row, paging and the cache. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Test
    public void guestSeesBannerAndIsAskedToLogIn() {
        HomeActivity home = start(HomeActivity.class);
        // A guest's feed counts as loaded once both banner ads and at least one entry are in.
        await(() -> home.getmAdInfoList().size() == 2 && !home.dynamicList.isEmpty());
        // Index -1 is the banner header.
        View header = row(home, -1);
        TextView inform = header.findViewById(R.id.home_informtitle);
        assertEquals(View.VISIBLE, inform.getVisibility());
        // The guest prompt in the header leads to the login screen.
        inform.performClick();
        next(LoginActivity.class);

        // The banner view holds a ViewPager as its first child; clicking its first page opens Web
        // with that ad's title and link.
        ViewPager pager = (ViewPager) ((ViewGroup) header.findViewById(R.id.ad_view)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals("活动", web.getStringExtra("title"));
        assertEquals("http://h5.app.example/game/index.htm", web.getStringExtra("url"));
    }

    @Test
    public void feedShowsPinnedPostAdRowAndPostsWithTheViewersState() throws Exception {
        JSONObject author = login("阿紫");
        String post = publish(author.getString("myAuraId"), "春熙路的火锅", "address", "春熙路");
        JSONObject me = login("小明");
        // The viewer rewards the post directly through the backend, with the viewer's id, rather
        // than through the UI.
        backend("/AuraMesh_New/Adbooks/clickALike", "myAuraId", me.getString("myAuraId"), "dynamicId", post);

        HomeActivity home = start(HomeActivity.class);
        await(() -> home.dynamicList.size() > 2);
        // Entry 0 is the pinned post, drawn in theme red, and entry 1 is the ad row.
        TextView pinned = row(home, 0).findViewById(R.id.name);
        assertEquals("兜捞小助手", pinned.getText().toString());
        assertEquals(home.getResources().getColor(R.color.theme_red), pinned.getCurrentTextColor());
        assertNotNull(row(home, 1).findViewById(R.id.home_adver_img));
        View row = row(home, 2);
        assertEquals("阿紫", text(row, R.id.name));
        assertEquals("春熙路的火锅", text(row, R.id.content));
        // An address given when publishing shows with a leading space.
        assertEquals(" 春熙路", text(row, R.id.addres));
        // The first page already carries the viewer's state: this post was rewarded by the viewer.
        assertEquals("1", text(row, R.id.thumbup_tv));
        assertEquals(home.getResources().getColor(R.color.home_choose),
                ((TextView) row.findViewById(R.id.thumbup_tv)).getCurrentTextColor());
        // It is not the viewer's post, so there is no delete button; being logged in hides the
        // guest prompt in the header.
        assertEquals(View.GONE, row.findViewById(R.id.trendsdelete).getVisibility());
        assertEquals(View.GONE, row(home, -1).findViewById(R.id.home_informtitle).getVisibility());
    }

    @Test
    public void pullToRefreshAndLoadMorePageTheFollowedFeed() throws Exception {
        JSONObject me = login("阿飞");
        String id = me.getString("myAuraId");
        // Eleven posts fill a first page of the ad row plus ten posts, 11 entries, and loading
        // more adds the last post, making 12.
        for (int i = 1; i <= 11; i++) {
            publish(id, "动态" + i);
        }
        HomeActivity home = start(HomeActivity.class);
        await(() -> home.dynamicList.size() > 2);
        assertEquals("兜捞小助手", text(row(home, 0), R.id.name));
        // The feed setting "friends only": no pinned posts, so the ad row comes first, where a
        // post was laid out.
        ACache.get(RuntimeEnvironment.getApplication()).put("SET_friendtype", "2");
        pullDown(home);
        // Entry 0 having an image URL shows that the ad row now comes first and that the reload is
        // done, not just that the size matches.
        await(() -> home.dynamicList.size() == 11 && home.dynamicList.get(0).getImgUrl() != null);
        assertNotNull(row(home, 0).findViewById(R.id.home_adver_img));
        assertEquals("动态11", text(row(home, 1), R.id.content));

        // Scrolling far past the end reaches the last row, which makes the feed ask for the next
        // page.
        list(home).scrollBy(0, 100000);
        await(() -> home.dynamicList.size() == 12);
        assertEquals("动态1", text(row(home, 11), R.id.content));

        publish(id, "新的动态");
        // Scrolls back to the header, because SwipeRefreshLayout starts a pull only when the list
        // is at its top.
        row(home, -1);
        pullDown(home);
        // A refresh replaces the 12 entries with the first page again, 11 entries, instead of
        // adding to them.
        await(() -> home.dynamicList.size() == 11);
        assertEquals("新的动态", text(row(home, 1), R.id.content));
    }

    @Test
    public void cachedFirstPageShowsAtOnce() throws Exception {
        JSONObject me = login("阿福");
        publish(me.getString("myAuraId"), "昨天的动态");
        HomeActivity first = start(HomeActivity.class);
        await(() -> first.dynamicList.size() > 2);

        final List<String> shown = new ArrayList<>();
        // The callback is registered only after the first screen has loaded its first page, so it
        // sees what the second screen's list holds before any answer arrives.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
                // Called at the end of onCreate, before any answer can arrive.
                for (com.allarex.doulao.model.HomePageDongtai d : ((HomeActivity) a).dynamicList) {
                    shown.add(d.getContent());
                }
            }
        });
        start(HomeActivity.class);
        assertTrue(shown.toString(), shown.contains("昨天的动态"));
    }

    // ---- helpers shared by the tests of this package ----

    /** Publishes a post for a user on the backend and returns its id. */
    static String publish(String user, String content, String... more) throws Exception {
        // kv holds keys and values in turn: six fixed entries for the user, the text and a
        // location, then any pairs from more; for example, publish(u, "x", "address", "A") builds
        // an array of 8.
        String[] kv = new String[6 + more.length];
        System.arraycopy(new String[]{"myAuraId", user, "content", content, "ll", "30.6,104.06"}, 0, kv, 0, 6);
        System.arraycopy(more, 0, kv, 6, more.length);
        backend("/AuraMesh_New/Adbooks/addDynamic", kv);
        // Reads back the user's newest post as a one-post first page to learn the id the backend
        // gave it; this assumes the new post is listed first.
        return new JSONObject(backend("/AuraMesh_New/Adbooks/showDynamic2", "myAuraId", user, "userId", user,
                "ll", "0,0", "pageNum", "0", "num", "1")).getJSONArray("data").getJSONObject(0).getString("myNamicId");
    }

    static RecyclerView list(HomeActivity home) {
        // The list is the RecyclerView among the children of the swipe layout, which is
        // home_listview's first child; if there is none, the test fails.
        ViewGroup swipe = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_listview)).getChildAt(0);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) swipe.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    /** The row of list entry index (-1 = the banner header), scrolled into view. */
    static View row(HomeActivity home, int index) {
        RecyclerView rv = list(home);
        // Positions are shifted by one for the header, so index -1 is position 0; the idle lets
        // layout run so that the holder exists.
        rv.scrollToPosition(index + 1);
        idle(50);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(index + 1);
        // A null holder means the position was not laid out.
        if (h == null) {
            throw new AssertionError("row " + index + " not shown");
        }
        return h.itemView;
    }

    /** A finger pulling the list down. */
    static void pullDown(HomeActivity home) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((ViewGroup) home.findViewById(R.id.home_listview)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down at y 50, moves every 20 px from 60 to 400 and an up at 400 make a 350 px drag,
        // which must be enough to leave the layout refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 400; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        // The spinner's move into place, a view animation the host never draws, ends and starts
        // the refresh.
        assertTrue(swipe.isRefreshing());
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            // The spinner is whichever child is not the RecyclerView; View.onAnimationEnd is
            // protected, so it is called through reflection.
            end.invoke(swipe.getChildAt(0) instanceof RecyclerView ? swipe.getChildAt(1) : swipe.getChildAt(0));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Leaves every callback except onActivityCreated empty, so a test only has to implement that
     * one.
     */
    abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity a) {
        }

        public void onActivityResumed(Activity a) {
        }

        public void onActivityPaused(Activity a) {
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }

        public void onActivityDestroyed(Activity a) {
        }
    }
}
