/*
 * Covers IssuedynamicActivity, the post composer, from the feed's publish button through to the
 * stored post. The picture grid, the album picker and the place search are driven by catching each
 * started-for-result intent and handing back a chosen result with receiveResult. pickPictures
 * writes real image files and delivers them as the album's result, and newest reads the author's
 * latest post from the backend so each test can check what was stored. The first test then returns
 * the composer's result to the feed and waits for the new post to show there.
 */
package com.allarex.doulao.home;

import com.allarex.doulao.TestSupport;
import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.picture;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.home.HomeFeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.map.PoiSearchActivity;
import com.allarex.doulao.picture_selected.MultiImageSelectorActivity;
import com.allarex.doulao.ui.HomeActivity;
import com.allarex.doulao.ui.IssuedynamicActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Publishing a post: text, pictures from the album or camera, the place, a share. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Test
    public void postWithPicturesPlaceAndShareIsPublishedAndTheFeedReloads() throws Exception {
        JSONObject me = login("小明");
        HomeActivity home = start(HomeActivity.class);
        await(() -> home.dynamicList.size() > 1);
        // Clearing the queue drops the guide started by the feed, so next below returns the
        // composer.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(home, R.id.title_ibtn_right_0);
        // Peeking keeps the intent queued for next while saving it for the result sent back to the
        // feed later.
        Intent opened = shadowOf(home).peekNextStartedActivityForResult().intent;
        IssuedynamicActivity issue = next(IssuedynamicActivity.class);
        TextView place = issue.findViewById(R.id.location_tv);
        // The place line fills in from the current location before anything is picked.
        await(() -> place.getText().toString().equals("四川省成都市武侯区天府大道"));

        tap(issue, R.id.button1);
        // Publishing with neither text nor pictures only shows a toast.
        assertEquals("请选择图片或者输入内容", ShadowToast.getTextOfLatestToast());

        ((EditText) issue.findViewById(R.id.content)).setText("今天天气不错");
        pickPictures(issue, 2);
        // Two picked pictures plus the add tile make three grid entries.
        assertEquals(3, ((GridView) issue.findViewById(R.id.gridview)).getAdapter().getCount());
        tap(issue, R.id.location_linear);
        Intent poi = shadowOf(issue).getNextStartedActivityForResult().intent;
        assertEquals(PoiSearchActivity.class.getName(), poi.getComponent().getClassName());
        // The place search is opened with Code 1, and its result code 50 carries the chosen
        // address back.
        assertEquals(1, poi.getIntExtra("Code", 0));
        shadowOf(issue).receiveResult(poi, 50, new Intent().putExtra("address", "春熙路"));
        assertEquals("春熙路", place.getText().toString());
        tap(issue, R.id.share_wechat);

        tap(issue, R.id.button1);
        // While uploading, the publish button reads as in progress.
        assertEquals("发布中...", ((TextView) issue.findViewById(R.id.button1)).getText().toString());
        await(issue::isFinishing);
        // The composer closes with result code 20, which the feed is later given to trigger a
        // reload.
        assertEquals(20, shadowOf(issue).getResultCode());
        assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
        JSONObject post = newest(me.getString("myAuraId"));
        assertEquals("今天天气不错", post.getString("content"));
        assertEquals("春熙路", post.getString("address"));
        // The stored post keeps the text, the picked address and both pictures.
        assertEquals(2, post.getJSONArray("img").length());

        shadowOf(home).receiveResult(opened, 20, null);
        // After the result the feed reloads, and the new post shows at index 2.
        await(() -> home.dynamicList.size() > 2 && "今天天气不错".equals(home.dynamicList.get(2).getContent()));
        assertEquals("今天天气不错", text(row(home, 2), R.id.content));
    }

    @Test
    public void refusedPostIsRetriedWithEachPictureOnce() throws Exception {
        JSONObject me = login("小明");
        IssuedynamicActivity issue = start(IssuedynamicActivity.class);
        EditText content = issue.findViewById(R.id.content);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            longText.append("一二三四五六七八九十");
        }
        // Fifteen blocks of ten characters make 150, so the counter shows 140 minus 150, that is
        // -10.
        content.setText(longText);
        assertEquals("-10", ((TextView) issue.findViewById(R.id.maxLeng)).getText().toString());
        pickPictures(issue, 2);
        tap(issue, R.id.button1);
        // The over-long post is refused only after the tap, with the 140-character toast.
        await(() -> "动态内容不能超过140字".equals(ShadowToast.getTextOfLatestToast()));

        content.setText("短一点");
        // Clearing the place restores the placeholder text and sends an empty address.
        tap(issue, R.id.location_exit);
        assertEquals("点击显示地理位置定位", ((TextView) issue.findViewById(R.id.location_tv)).getText().toString());
        tap(issue, R.id.button1);
        await(issue::isFinishing);
        JSONObject post = newest(me.getString("myAuraId"));
        assertEquals("短一点", post.getString("content"));
        assertEquals("", post.getString("address"));
        // Even after the refusal and second try the post holds two pictures, so the pictures were
        // not added twice.
        assertEquals(2, post.getJSONArray("img").length());
    }

    @Test
    public void cameraAddsOnePictureUpToNine() throws Exception {
        login("小明");
        IssuedynamicActivity issue = start(IssuedynamicActivity.class);
        GridView grid = issue.findViewById(R.id.gridview);
        // Item 0 is the add tile while the grid is empty; before a camera is set up, the camera
        // option only shows a toast.
        grid.performItemClick(null, 0, 0);
        tap(ShadowDialog.getLatestDialog(), R.id.photograph);
        assertEquals("没有系统相机", ShadowToast.getTextOfLatestToast());

        TestSupport.camera();
        pickPictures(issue, 8);
        // After eight album pictures the add tile is at index 8; each pass takes one camera shot,
        // writing the file to the path the capture intent asks for.
        for (int n = 9; n <= 10; n++) {
            grid.performItemClick(null, 8, 0);
            tap(ShadowDialog.getLatestDialog(), R.id.photograph);
            Intent shot = shadowOf(issue).getNextStartedActivityForResult().intent;
            Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture(new File(out.getPath()), 64, 48);
            shadowOf(issue).receiveResult(shot, Activity.RESULT_OK, new Intent());
        }
        assertEquals("最多添加9张图片", ShadowToast.getTextOfLatestToast());
        // The second shot goes over the limit and shows the nine-picture toast; the grid then
        // holds ten entries.
        assertEquals(10, grid.getAdapter().getCount());
    }

    /** Taps the add tile, chooses the album, and hands back n photos the picker found. */
    static void pickPictures(IssuedynamicActivity issue, int n) throws Exception {
        GridView grid = issue.findViewById(R.id.gridview);
        // The add tile is always the last grid entry, so the count minus one finds it.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        tap(ShadowDialog.getLatestDialog(), R.id.photo);
        Intent pick = shadowOf(issue).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // The album picker is asked for at most nine pictures in multi mode.
        assertEquals(9, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        assertEquals(MultiImageSelectorActivity.MODE_MULTI, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, 0));
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            paths.add(picture(new File(issue.getCacheDir(), "photo" + i + ".jpg"), 64, 48).getAbsolutePath());
        }
        shadowOf(issue).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
    }

    /**
     * Asks for page 0 with one entry of the user's own posts, which come newest first, so the
     * first element is the latest post.
     */
    static JSONObject newest(String user) throws Exception {
        return new JSONObject(backend("/AuraMesh_New/Adbooks/showDynamic2", "myAuraId", user, "userId", user,
                "ll", "0,0", "pageNum", "0", "num", "1")).getJSONArray("data").getJSONObject(0);
    }
}
