/*
 * Exercises a user's post list, DynamicParticularsActivity, and the profile screen,
 * PersonalDetailsActivity, against the test backend. Posts are created with HomeFeedTest.publish
 * and read through the rows and row helpers, which go through the HeaderViewListAdapter wrapping
 * each list so that headers and footers are not counted. Confirmation dialogs are answered with
 * confirm, which also checks their message; the profile's overflow actions are reached by their
 * index through TestSupport.menu. Screens that return results are driven by receiving the result
 * by hand with receiveResult, so the tests check how each screen reacts to a given result code and
 * extras.
 */
package com.allarex.doulao.home;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.menu;
import static com.allarex.doulao.TestSupport.more;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.home.HomeFeedTest.publish;
import static com.allarex.doulao.home.SignTest.background;
import static com.allarex.doulao.home.SignTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.Personal;
import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.CompileInformationActivity;
import com.allarex.doulao.ui.DynamicParticularsActivity;
import com.allarex.doulao.ui.PersonalDetailsActivity;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.ReportActivity;
import com.allarex.doulao.ui.TrendsParticularsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One user's posts (DynamicParticularsActivity) and the profile screen PersonalDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void aUsersPostsShowTheirBadgesAndRewardsRollBackWhenRefused() throws Exception {
        JSONObject author = login("阿紫");
        publish(author.getString("myAuraId"), "阿紫的动态");
        JSONObject me = login("小明");
        String id = me.getString("myAuraId");
        // Eleven posts are one more than the first page of ten, so the last one only shows after
        // loading more.
        for (int i = 1; i <= 11; i++) {
            publish(id, "我的第" + i + "条");
        }
        Intent official = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class);
        // Opening the profile under this id and following its all-posts link yields a list with
        // exactly one row, checked for its nickname and badges.
        official.putExtra("MyAuraId", "100000");
        PersonalInfoActivity info = start(PersonalInfoActivity.class, official);
        tap(info, R.id.all_dynamic);
        DynamicParticularsActivity posts = open(DynamicParticularsActivity.class);
        ListView list = posts.findViewById(R.id.dynamic_listview);
        await(() -> rows(list) == 1);
        View welcome = row(list, 0);
        assertEquals("兜捞小助手", text(welcome, R.id.dyn_nick_name));
        // The vip level badge is checked by the resource its drawable was created from.
        assertEquals(R.mipmap.myvip_4, shadowOf(((android.widget.ImageView) welcome.findViewById(R.id.dyn_drlevel))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.dyn_real_name).getVisibility());

        Intent theirs = new Intent(RuntimeEnvironment.getApplication(), DynamicParticularsActivity.class);
        theirs.putExtra("MyAuraId", author.getString("myAuraId"));
        DynamicParticularsActivity hers = start(DynamicParticularsActivity.class, theirs);
        ListView herList = hers.findViewById(R.id.dynamic_listview);
        await(() -> rows(herList) == 1);
        View herRow = row(herList, 0);
        // Rewarding another user's post raises the count to 1 at once; after the server accepts,
        // the reward area is disabled and the count stays 1.
        herRow.findViewById(R.id.dyn_reward_layout).performClick();
        assertEquals("1", text(herRow, R.id.dyn_reward_num_tv));
        await(() -> !herRow.findViewById(R.id.dyn_reward_layout).isEnabled());
        assertEquals("1", text(herRow, R.id.dyn_reward_num_tv));

        // With no "MyAuraId" extra the list shows the logged-in user's own posts under its own
        // title.
        DynamicParticularsActivity mine = start(DynamicParticularsActivity.class);
        ListView myList = mine.findViewById(R.id.dynamic_listview);
        await(() -> rows(myList) == 10);
        assertEquals("我的动态", text(mine, R.id.title_txt_center));
        View first = row(myList, 0);
        // Posts come newest first, so the eleventh post heads the list.
        assertEquals("我的第11条", text(first, R.id.dyn_content));
        // Rewarding one's own post first shows 1, then the refusal toast comes and the count rolls
        // back to 0.
        first.findViewById(R.id.dyn_reward_layout).performClick();
        assertEquals("1", text(first, R.id.dyn_reward_num_tv));
        await(() -> "不能打赏自己的动态".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(first, R.id.dyn_reward_num_tv));

        // Loading more fetches the remaining post, and the oldest lands at index 10.
        more(myList);
        await(() -> rows(myList) == 11);
        assertEquals("我的第1条", text(row(myList, 10), R.id.dyn_content));
    }

    @Test
    public void postDeletedInItsDetailLeavesTheListOfTheOpenedRow() throws Exception {
        JSONObject me = login("小明");
        String id = me.getString("myAuraId");
        publish(id, "一");
        publish(id, "二");
        String three = publish(id, "三");
        DynamicParticularsActivity mine = start(DynamicParticularsActivity.class);
        ListView list = mine.findViewById(R.id.dynamic_listview);
        await(() -> rows(list) == 3);
        // Idling lets the list lay out children, which performItemClick and getPositionForView
        // need; the helper row would build a detached view instead.
        idle(50);
        View shown = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            if (c.findViewById(R.id.dyn_content) != null && text(c, R.id.dyn_content).equals("三")) {
                shown = c;
            }
        }
        // The post's position is found from the attached child, so the click reports the same
        // position the list uses.
        list.performItemClick(shown, list.getPositionForView(shown), 0);
        // The detail is started for a result, and the same intent is replayed so the later result
        // matches that request.
        Intent opened = shadowOf(mine).getNextStartedActivityForResult().intent;
        TrendsParticularsActivity detail = start(TrendsParticularsActivity.class, opened);
        assertEquals("三", text(detail, R.id.content));
        tap(detail, R.id.trendsdelete);
        // Deleting asks for confirmation; surn is the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.surn).performClick();
        await(detail::isFinishing);
        // Handing the detail's result code back to the list is what removes the opened row;
        // without it the list would still show three.
        shadowOf(mine).receiveResult(opened, shadowOf(detail).getResultCode(), null);
        assertEquals(2, rows(list));
        assertEquals("二", text(row(list, 0), R.id.dyn_content));
        assertEquals("一", text(row(list, 1), R.id.dyn_content));
        // The server no longer answers with "res":0 for the deleted post.
        assertFalse(backend("/AuraMesh_New/Adbooks/dynamicInfo", "dynamicId", three, "myAuraId", id, "ll", "0,0")
                .contains("\"res\":0"));
    }

    @Test
    public void anotherUsersProfileIsFollowedRewardedRemarkedBlockedReportedAndChattedWith() throws Exception {
        JSONObject other = login("阿紫");
        String otherId = other.getString("myAuraId");
        publish(otherId, "阿紫的日常");
        JSONObject me = login("小明");
        String id = me.getString("myAuraId");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonalDetailsActivity.class);
        // Code 0 with another user's id opens their profile as a visitor, titled differently from
        // one's own.
        i.putExtra("Code", 0);
        i.putExtra("MyAuraId", otherId);
        PersonalDetailsActivity profile = start(PersonalDetailsActivity.class, i);
        await(() -> text(profile, R.id.name).equals("阿紫"));
        assertEquals("资料详情", text(profile, R.id.title_txt_center));
        ListView posts = profile.findViewById(R.id.listview);
        await(() -> posts.getAdapter().getCount() == 1);
        assertEquals("阿紫的日常", text(posts.getAdapter().getView(0, null, posts), R.id.content));

        tap(profile, R.id.attention);
        confirm("是否添加关注他");
        await(() -> text(profile, R.id.attention).equals("已关注"));
        // After following, the viewer's relation counts on the server report one favorite.
        assertTrue(backend("/AuraMesh_New/AuraUser/getRelationNum", "myAuraId", id).contains("\"favorites\":\"1\""));
        tap(profile, R.id.attention);
        confirm("是否取消关注");
        await(() -> text(profile, R.id.attention).equals("关注"));

        menu(profile, 0);
        confirm("是否要打赏他/她？");
        // The first reward fails for lack of experience; one sign-in through the backend gives
        // enough for the second to succeed.
        await(() -> "经验值不足，无法打赏".equals(ShadowToast.getTextOfLatestToast()));
        backend("/AuraMesh_New/TastFlow/signin", "myAuraId", id);
        menu(profile, 0);
        confirm("是否要打赏他/她？");
        await(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));

        menu(profile, 1);
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.edit)).setText("老同学");
        remark.findViewById(R.id.surn).performClick();
        await(() -> text(profile, R.id.name).equals("老同学"));
        // A fresh profile screen shows the remark too, so it is kept beyond the first screen.
        PersonalDetailsActivity again = start(PersonalDetailsActivity.class, i);
        await(() -> text(again, R.id.name).equals("老同学"));
        menu(again, 1);
        // Confirming the remark dialog again without typing brings the original nickname back.
        ShadowDialog.getLatestDialog().findViewById(R.id.surn).performClick();
        await(() -> text(again, R.id.name).equals("阿紫"));

        menu(again, 2);
        confirm("拉黑后将不会收到对方发送来的消息，可在“系统设置 -> 黑名单”中解除.是否确定?");
        await(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        // The report action opens the report screen aimed at this user by "toId".
        menu(again, 3);
        Intent report = shadowOf(again).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(otherId, report.getStringExtra("toId"));

        tap(again, R.id.chat);
        Intent chat = shadowOf(again).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(otherId, chat.getStringExtra("uId"));
        assertEquals("阿紫", chat.getStringExtra("uName"));
        // The chat screen receives the user's id, nickname and gender value.
        assertEquals("1", chat.getStringExtra("uGander"));
    }

    @Test
    public void ownProfileOpensTheEditorAndShowsTheEditedDetails() throws Exception {
        login("小明");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonalDetailsActivity.class);
        // Code 1 opens the logged-in user's own profile, which hides the follow bar and the
        // industry tag until one is set.
        i.putExtra("Code", 1);
        PersonalDetailsActivity profile = start(PersonalDetailsActivity.class, i);
        await(() -> text(profile, R.id.name).equals("小明"));
        assertEquals("我的资料", text(profile, R.id.title_txt_center));
        assertEquals(View.GONE, profile.findViewById(R.id.linear).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.trade).getVisibility());
        tap(profile, R.id.button1);
        // The edit button passes the current Personal serialized inside a Bundle under "data",
        // both as the bundle key and the entry key.
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CompileInformationActivity.class.getName(), edit.getComponent().getClassName());
        Personal personal = (Personal) edit.getBundleExtra("data").getSerializable("data");
        assertEquals("小明", personal.getScreenName());

        personal.setScreenName("明明");
        personal.setIndustry("IT_2_程序员");
        Bundle b = new Bundle();
        b.putSerializable("data", personal);
        // Returning result code 20 with an edited Personal updates the screen without reloading.
        shadowOf(profile).receiveResult(edit, 20, new Intent().putExtra("data", b));
        assertEquals("明明", text(profile, R.id.name));
        // The industry text is split on underscores: the first part fills the tag and the last
        // part the text beside it.
        assertEquals("IT", text(profile, R.id.trade));
        assertEquals("程序员", text(profile, R.id.trade_tv));
        // The tag's background comes from the edited industry value.
        assertEquals(R.mipmap.mytrade_orange, background(profile.findViewById(R.id.trade)));
    }

    static int rows(ListView list) {
        // The list is wrapped in a HeaderViewListAdapter, so the wrapped adapter's count gives
        // posts only, without header or footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static View row(ListView list, int index) {
        // Builds a new view for that index with no view to reuse, so it need not be on screen but
        // is not attached to the list.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(index, null, list);
    }

    /**
     * Checks the text of the latest dialog and confirms it; the test stops if another dialog
     * opened last.
     */
    static void confirm(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, text(d.getWindow().getDecorView(), R.id.message));
        d.findViewById(R.id.surn).performClick();
    }
}
