/*
 * Drives HomeActivity, TrendsParticularsActivity and ActivityShowImgs under Robolectric against
 * the backend reached through TestSupport, and checks each action on a post both on screen and by
 * asking the backend directly. Each test logs users in and publishes posts with
 * HomeFeedTest.publish before starting a screen. The user who logs in last is the viewer, which
 * decides whose post counts as their own. A test then uses await until the feed holds enough
 * entries and reads rows through HomeFeedTest.row. Entries 0 and 1 are the pinned post and the ad
 * row, so the newest post is entry 2.
 */
package com.allarex.doulao.home;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.home.HomeFeedTest.publish;
import static com.allarex.doulao.home.HomeFeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.HomePageDongtai;
import com.allarex.doulao.ui.ActivityShowImgs;
import com.allarex.doulao.ui.HomeActivity;
import com.allarex.doulao.ui.TrendsParticularsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does to a post in the feed: reward it, delete one's own, view its images, share it. */
@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest {

    @Test
    public void aPostIsRewardedOnceAndNotByItsAuthor() throws Exception {
        JSONObject author = login("阿紫");
        String post = publish(author.getString("myAuraId"), "求打赏");
        // Logging in as 小明 after the author makes him the viewer, so his own post becomes the
        // newest, entry 2, and the author's post moves to entry 3.
        JSONObject me = login("小明");
        publish(me.getString("myAuraId"), "我自己的");
        HomeActivity home = start(HomeActivity.class);
        // More than three entries means the pinned post, the ad row and both posts are in the
        // list.
        await(() -> home.dynamicList.size() > 3);

        // Entry 2 is the viewer's own post, so its reward button only raises a toast.
        View own = row(home, 2);
        own.findViewById(R.id.thumbup).performClick();
        await(() -> "不能打赏自己的动态".equals(ShadowToast.getTextOfLatestToast()));
        View row = row(home, 3);
        assertEquals("求打赏", text(row, R.id.content));
        row.findViewById(R.id.thumbup).performClick();
        // The count turning to 1 shows that the reward went through and the row was updated; after
        // that the button stops taking clicks.
        await(() -> text(row, R.id.thumbup_tv).equals("1"));
        assertFalse(row.findViewById(R.id.thumbup).isClickable());
        // dynamicInfo is asked with an empty viewer id; the first entry of the post's excep array
        // must carry the rewarding viewer's id.
        JSONObject held = new JSONObject(backend("/AuraMesh_New/Adbooks/dynamicInfo", "dynamicId", post,
                "myAuraId", "", "ll", "0,0")).getJSONArray("data").getJSONObject(0);
        assertEquals(me.getString("myAuraId"), held.getJSONArray("excep").getJSONObject(0).getString("exUserId"));

        // A fresh feed loads the post with the reward already recorded; the refusal toast is read
        // without await, so it must appear during the click itself.
        HomeActivity again = start(HomeActivity.class);
        await(() -> again.dynamicList.size() > 3);
        row(again, 3).findViewById(R.id.thumbup).performClick();
        assertEquals("请勿重复打赏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownPostIsDeletedFromTheFeedOnlyAfterConfirming() throws Exception {
        JSONObject me = login("小明");
        String post = publish(me.getString("myAuraId"), "发错了");
        HomeActivity home = start(HomeActivity.class);
        await(() -> home.dynamicList.size() > 2);
        View row = row(home, 2);
        // The delete button shows on the viewer's own post; HomeFeedTest checks that it is gone on
        // someone else's.
        assertEquals(View.VISIBLE, row.findViewById(R.id.trendsdelete).getVisibility());
        row.findViewById(R.id.trendsdelete).performClick();
        // The click only opens a confirm dialog; surn is its confirming button, and cancel, used
        // in the detail test, is the other one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("你确定要删除此条动态信息？", text(confirm.getWindow().getDecorView(), R.id.message));
        confirm.findViewById(R.id.surn).performClick();
        // The row leaves dynamicList only after the backend answers, hence await; the user's post
        // list on the backend is checked as well.
        await(() -> !ids(home).contains(post));
        assertFalse(backend("/AuraMesh_New/Adbooks/showDynamic2", "myAuraId", "", "userId",
                me.getString("myAuraId"), "ll", "0,0", "pageNum", "0", "num", "10").contains(post));
    }

    @Test
    public void deletingInTheDetailNeedsConfirmingAndRemovesTheFeedRow() throws Exception {
        JSONObject me = login("小明");
        String post = publish(me.getString("myAuraId"), "再删一次");
        HomeActivity home = start(HomeActivity.class);
        await(() -> home.dynamicList.size() > 2);
        // Opening a row starts the detail for a result; peeking rather than taking the intent
        // keeps it for receiveResult below.
        row(home, 2).performClick();
        Intent opened = shadowOf(home).peekNextStartedActivityForResult().intent;
        TrendsParticularsActivity detail = next(TrendsParticularsActivity.class);
        // The thumbup grid getting an adapter marks that the detail has loaded the post.
        await(() -> ((AdapterView<?>) detail.findViewById(R.id.thumbup_gridview)).getAdapter() != null);

        tap(detail, R.id.trendsdelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancel must leave the detail open; the sleep and idle give anything the click might have
        // started time to come back before the checks.
        Thread.sleep(300);
        idle(100);
        assertFalse(detail.isFinishing());
        assertTrue(backend("/AuraMesh_New/Adbooks/dynamicInfo", "dynamicId", post, "myAuraId", "", "ll", "0,0")
                .contains("再删一次"));

        tap(detail, R.id.trendsdelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.surn).performClick();
        await(detail::isFinishing);
        // After a confirmed delete the detail hands back result code 30; passing it with the saved
        // intent to the feed drops the row without any wait, inside the result handling.
        assertEquals(30, shadowOf(detail).getResultCode());
        shadowOf(home).receiveResult(opened, 30, null);
        assertFalse(ids(home).contains(post));
    }

    @Test
    public void tappingAPictureShowsAllPicturesFullScreen() throws Exception {
        JSONObject me = login("小明");
        // Three image URLs give the post three grid cells; only counts and positions are checked,
        // not the pictures.
        publish(me.getString("myAuraId"), "三张图", "imgs", "[\"http://127.0.0.1:1/a.jpg\",\"http://127.0.0.1:1/b.jpg\",\"http://127.0.0.1:1/c.jpg\"]");
        HomeActivity home = start(HomeActivity.class);
        await(() -> home.dynamicList.size() > 2);
        AdapterView<?> grid = row(home, 2).findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // Clicking cell 1 opens the viewer at the second picture: tv_1 shows the 1-based position
        // 2 and tv_3 shows the total 3.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        ActivityShowImgs images = next(ActivityShowImgs.class);
        assertEquals("2", ((TextView) images.findViewById(R.id.tv_1)).getText().toString());
        assertEquals("3", ((TextView) images.findViewById(R.id.tv_3)).getText().toString());
        // A single finger-up touch closes the viewer.
        images.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(images.isFinishing());
    }

    @Test
    public void someoneElsesPostIsSharedFromItsDetail() throws Exception {
        JSONObject author = login("阿紫");
        String theirs = publish(author.getString("myAuraId"), "分享给朋友");
        JSONObject me = login("小明");
        String mine = publish(me.getString("myAuraId"), "我的不用分享");
        // The detail is opened straight from an intent carrying the post id, without going through
        // the feed.
        TrendsParticularsActivity detail = start(TrendsParticularsActivity.class, byId(theirs));
        // Waiting for button1 to exist serves as the load signal for someone else's post.
        await(() -> detail.findViewById(R.id.button1) != null);
        assertEquals("分享", ((TextView) detail.findViewById(R.id.button1)).getText().toString());
        tap(detail, R.id.button1);
        ShadowDialog.getLatestDialog().findViewById(R.id.friendshare).performClick();
        assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());

        // On the viewer's own post the delete button shows instead and there is no share button at
        // all, so findViewById returns null.
        TrendsParticularsActivity own = start(TrendsParticularsActivity.class, byId(mine));
        await(() -> own.findViewById(R.id.trendsdelete).getVisibility() == View.VISIBLE);
        assertEquals(null, own.findViewById(R.id.button1));
    }

    /**
     * Builds the intent the detail screen reads, with the post id under the extra key dynamicId.
     */
    static Intent byId(String post) {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TrendsParticularsActivity.class);
        i.putExtra("dynamicId", post);
        return i;
    }

    /**
     * Collects the id of every entry of dynamicList in feed order, whatever kind of entry it is,
     * so a test can check that a post is gone.
     */
    static java.util.List<String> ids(HomeActivity home) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (HomePageDongtai d : home.dynamicList) {
            ids.add(d.getMyNamicId());
        }
        return ids;
    }
}
