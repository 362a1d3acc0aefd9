/*
 * Covers the post detail screen against the test backend, which is set up through TestSupport
 * calls before the UI is started. Users come from login, posts from HomeFeedTest.publish, and
 * likes and comments from raw backend requests, so each test starts from known server data. The
 * home feed is opened after the last login, and its rows are read with HomeFeedTest.row; a tap on
 * a row or its comment area opens TrendsParticularsActivity, which next picks up as the next
 * started screen. The comment test also opens the detail by post id over a live feed and checks
 * the new count in both places and the stored order of comments and replies on the server.
 */
package com.allarex.doulao.home;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.home.HomeFeedTest.publish;
import static com.allarex.doulao.home.HomeFeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.HomeActivity;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.ui.NoviceGuideActivity;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.TrendsParticularsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A post's detail: opened from the feed or by id, its likers and comments, commenting and replying. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    @Test
    public void rowOpensLikersTabAndCommentAreaOpensCommentsTab() throws Exception {
        // Users are created in order; the last login is the one who browses the feed.
        JSONObject fan = login("小红");
        String fanId = fan.getString("myAuraId");
        JSONObject author = login("阿紫");
        String post = publish(author.getString("myAuraId"), "晒晒我的猫");
        backend("/AuraMesh_New/Adbooks/clickALike", "myAuraId", fanId, "dynamicId", post);
        backend("/AuraMesh_New/Adbooks/comments", "myAuraId", fanId, "dynamicId", post, "note", "好可爱");
        login("小明");
        HomeActivity home = start(HomeActivity.class);
        // The feed must hold more than two entries before row 2, the freshly published post, can
        // be read.
        await(() -> home.dynamicList.size() > 2);
        // Opening the feed first starts the novice guide with guide type 2, and that intent is
        // taken here so that next returns the detail screen.
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoviceGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(2, guide.getIntExtra("guide", 0));

        View row = row(home, 2);
        // A tap on the row body opens the detail on the likers tab: the grid shows and the comment
        // list is hidden.
        row.performClick();
        TrendsParticularsActivity likes = next(TrendsParticularsActivity.class);
        AdapterView<?> likers = likes.findViewById(R.id.thumbup_gridview);
        // The single like was sent by the fan before the feed opened, so the grid settles at one
        // entry.
        await(() -> likers.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, likers.getVisibility());
        assertEquals(View.GONE, likes.findViewById(R.id.comment_listview).getVisibility());
        assertEquals("阿紫", text(likes.getWindow().getDecorView(), R.id.name));
        assertEquals("小红", text(likers.getAdapter().getView(0, null, likers), R.id.name));
        // Clicking a liker opens that user's profile, keyed by the liker's id under "MyAuraId".
        likers.performItemClick(likers.getAdapter().getView(0, null, likers), 0, 0);
        Intent profile = shadowOf(likes).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fanId, profile.getStringExtra("MyAuraId"));

        // The same row's comment area opens a second detail, this time on the comments tab with
        // the reply bar shown.
        row.findViewById(R.id.comment).performClick();
        TrendsParticularsActivity comments = next(TrendsParticularsActivity.class);
        ListView list = comments.findViewById(R.id.comment_listview);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, comments.findViewById(R.id.linear_reply).getVisibility());
        assertEquals("好可爱", text(list.getAdapter().getView(0, null, list), R.id.note));
    }

    @Test
    public void guestTappingAPostIsSentToLogIn() {
        // No login happens, so the feed is viewed as a guest.
        HomeActivity home = start(HomeActivity.class);
        await(() -> !home.dynamicList.isEmpty());
        row(home, 0).performClick();
        // A guest's tap sends them to the login screen, not to the detail.
        next(LoginActivity.class);
    }

    @Test
    public void postOpenedByIdIsLoadedFromTheServer() throws Exception {
        JSONObject author = login("阿紫");
        String post = publish(author.getString("myAuraId"), "只带id打开", "address", "宽窄巷子");
        login("小明");
        // Only the post id is passed, so the detail must fetch content, author and place from the
        // server.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), TrendsParticularsActivity.class);
        byId.putExtra("dynamicId", post);
        TrendsParticularsActivity detail = start(TrendsParticularsActivity.class, byId);
        await(() -> text(detail.getWindow().getDecorView(), R.id.content).equals("只带id打开"));
        assertEquals("阿紫", text(detail.getWindow().getDecorView(), R.id.name));
        // The address shows with a leading space before the place name.
        assertEquals(" 宽窄巷子", text(detail.getWindow().getDecorView(), R.id.addres));
    }

    @Test
    public void commentAndReplyReachTheServerAndTheFeedRowOfThatPost() throws Exception {
        JSONObject fan = login("小红");
        JSONObject author = login("阿紫");
        String post = publish(author.getString("myAuraId"), "周末去哪玩");
        backend("/AuraMesh_New/Adbooks/comments", "myAuraId", fan.getString("myAuraId"), "dynamicId", post, "note", "青城山");
        JSONObject me = login("小明");
        HomeActivity home = start(HomeActivity.class);
        await(() -> home.dynamicList.size() > 2);
        // Row 0's comment count is saved so the test can show later that commenting on another
        // post leaves it alone.
        String pinnedCount = text(row(home, 0), R.id.comment_tv);

        // Opened by id, as from a system message, while the feed stays below.
        Intent byId = new Intent(home, TrendsParticularsActivity.class);
        byId.putExtra("dynamicId", post);
        // Passing "index" lets the detail update that entry of the feed beneath it when a comment
        // is added.
        byId.putExtra("index", 1);
        TrendsParticularsActivity detail = start(TrendsParticularsActivity.class, byId);
        ListView list = detail.findViewById(R.id.comment_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        EditText input = detail.findViewById(R.id.conmment_input);
        // Sending with an empty input only shows a toast and posts nothing.
        tap(detail, R.id.commentBtn);
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());

        input.setText("我也想去");
        tap(detail, R.id.commentBtn);
        // The new comment is appended after the fan's earlier one, so the list grows from 1 to 2.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("我也想去", text(list.getAdapter().getView(1, null, list), R.id.note));
        assertEquals("2", text(detail.getWindow().getDecorView(), R.id.comment_num));
        // Feed row 2, the post just commented on, shows the new count 2, while row 0 keeps its
        // saved count.
        View feedRow = row(home, 2);
        assertEquals("2", text(feedRow, R.id.comment_tv));
        assertEquals(pinnedCount, text(row(home, 0), R.id.comment_tv));

        // Tapping one's own comment refuses a reply; tapping the fan's comment puts a reply prompt
        // naming the fan into the input hint.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals("不能回复自己", ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("回复小红:", input.getHint().toString());
        input.setText("一起吧");
        tap(detail, R.id.commentBtn);
        await(() -> list.getAdapter().getCount() == 3);
        // The reply appears right under the comment it answers, at list position 1, which pushes
        // the viewer's own comment to position 2.
        assertEquals("小明 回复 小红", text(list.getAdapter().getView(1, null, list), R.id.name));

        // The server copy confirms the same shape: the reply sits in the first comment's "reply"
        // array and the plain comment stays second.
        JSONObject held = new JSONObject(backend("/AuraMesh_New/Adbooks/dynamicInfo", "dynamicId", post,
                "myAuraId", me.getString("myAuraId"), "ll", "0,0")).getJSONArray("data").getJSONObject(0);
        JSONObject first = held.getJSONArray("comments").getJSONObject(0);
        assertEquals("一起吧", first.getJSONArray("reply").getJSONObject(0).getString("note"));
        assertEquals("我也想去", held.getJSONArray("comments").getJSONObject(1).getString("note"));
    }
}
