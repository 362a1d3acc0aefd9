/*
 * Robolectric tests of group features: listing my groups, creating a group in GroupData, editing
 * its name, head and category, adding and removing members, the QR code, reports, group calls, the
 * online-members popup, clearing chat history, and leaving or dissolving. meAndFriends builds the
 * users, with Me at index 0 befriending every other user, and group returns the id of a group
 * built from the users it is given. openGroup reaches GroupData through the avatar tap in my
 * groups, so the page starts from a real intent. pick and pickHead feed the contact picker's and
 * the gallery's answers back into GroupData. info and members read the backend's view of a group
 * to check what was saved.
 */
package com.allarex.doulao.friends;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.awaitNext;
import static com.allarex.doulao.TestSupport.back;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.fresh;
import static com.allarex.doulao.TestSupport.group;
import static com.allarex.doulao.TestSupport.groupChat;
import static com.allarex.doulao.TestSupport.id;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.onTop;
import static com.allarex.doulao.TestSupport.parcel;
import static com.allarex.doulao.TestSupport.picture;
import static com.allarex.doulao.TestSupport.popup;
import static com.allarex.doulao.TestSupport.serverLog;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.stored;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.tapRow;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.toast;
import static com.allarex.doulao.friends.FriendsTest.follow;
import static com.allarex.doulao.friends.FriendsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.CommunicationRecordActivity;
import com.allarex.doulao.ui.GroupChatActivity;
import com.allarex.doulao.ui.AppealActivity;
import com.allarex.doulao.ui.AppealDailogActivity;
import com.allarex.doulao.ui.FriendAttentionActivity;
import com.allarex.doulao.ui.GroupClassify;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.GroupData;
import com.allarex.doulao.ui.GroupMenberDelete;
import com.allarex.doulao.ui.GroupQRcode;
import com.allarex.doulao.ui.ReportActivity;
import com.allarex.doulao.ui.MyGroupActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** My groups, creating and editing a group, its members, category, QR code, calls and exits. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    static JSONObject info(String groupId) throws Exception {
        // Returns the backend's JSON for one group; the tests read its members, groupName,
        // categoryName, imgPath and result fields.
        return new JSONObject(backend("/groupchat/groupInfo", "groupId", groupId));
    }

    static String members(String groupId) throws Exception {
        JSONArray a = info(groupId).getJSONArray("members");
        // Sorting through a TreeSet makes the string independent of member order, for example
        // "[Ann, Cat, Me]".
        java.util.TreeSet<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < a.length(); i++) {
            names.add(a.getJSONObject(i).getString("screenName"));
        }
        return names.toString();
    }

    static AdapterView<?> grid(Activity a) {
        // The member grid, read through its adapter; cell positions hold members first, then the
        // add and, for the master, remove cells.
        return (AdapterView<?>) a.findViewById(R.id.group_gridview);
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_txt_center)).getText().toString();
    }

    /** Opens the contact picker from the grid's add cell, ticks the named friends and confirms. */
    static void pick(GroupData data, int addCell, String... names) {
        // The add cell's position depends on how many members the grid already shows: 0 on an
        // empty new group, 2 after two picks, and 3 on a three-member group.
        tapRow(grid(data), addCell);
        final CommunicationRecordActivity picker = next(CommunicationRecordActivity.class);
        final ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        await(() -> list.getAdapter().getCount() > 3);
        for (String name : names) {
            // Rows from 2 up to the one before last are friend rows, so the first two and the last
            // are skipped. Every row whose name matches is tapped, which toggles its tick; a name
            // that is already ticked therefore gets unticked.
            for (int i = 2; i < list.getAdapter().getCount() - 1; i++) {
                if (text(row(list, i), R.id.name).equals(name)) {
                    tapRow(list, i);
                }
            }
        }
        // The picker's confirm button ends the pick, and back then returns to data so the picked
        // members show in its grid.
        tap(picker, R.id.button1);
        back(data, picker);
    }

    /** Picks the group's head from the gallery through the header's bottom sheet. */
    static void pickHead(GroupData data) throws Exception {
        // The header opens a bottom sheet, and its photo entry starts the gallery intent that is
        // answered below.
        tap(data, R.id.header_layout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.photo).performClick();
        Intent gallery = started();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture());
        // receiveResult delivers a RESULT_OK answer to GroupData for the gallery intent, carrying
        // one picture() path under select_result.
        shadowOf(data).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
    }

    /** Registers the named users, then logs in a new user "Me" who is friends with them all. */
    static JSONObject[] meAndFriends(String... names) throws Exception {
        // Me logs in after the others. Index 0 holds Me and indexes 1 onward hold the given names
        // in order, each made a friend of Me by the loop below.
        JSONObject[] users = new JSONObject[names.length + 1];
        for (int i = 0; i < names.length; i++) {
            users[i + 1] = login(names[i]);
        }
        users[0] = login("Me");
        for (int i = 1; i < users.length; i++) {
            follow(users[0], users[i]);
            follow(users[i], users[0]);
        }
        return users;
    }

    @Test
    public void myGroupsListOpensChatAndGroupInfo() throws Exception {
        JSONObject ann = login("Ann");
        JSONObject me = login("Me");
        // The group holds Ann and me, and my groups should show it in 3 rows with the group at
        // position 1.
        String gid = group("周末爬山", ann, me);

        CommunicationRecordActivity book = start(CommunicationRecordActivity.class);
        book.findViewById(R.id.comm_group_lin).performClick();
        MyGroupActivity groups = next(MyGroupActivity.class);
        final ListView list = (ListView) groups.findViewById(R.id.my_group_layout_list);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("周末爬山", text(row(list, 1), R.id.my_group_list_item_text));

        // Tapping the row opens the chat with GROUP_ID, while tapping the row's avatar starts an
        // intent carrying group_id for the group's page.
        tapRow(list, 1);
        Intent chat = started();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra(GroupChatActivity.GROUP_ID));
        row(list, 1).findViewById(R.id.my_group_list_item_avatar).performClick();
        assertEquals(gid, started().getStringExtra("group_id"));
    }

    @Test
    public void createGroupWithHeadNameCategoryAndMembers() throws Exception {
        JSONObject me = meAndFriends("Ann", "Bob", "Cat")[0];
        MyGroupActivity groups = start(MyGroupActivity.class);
        tap(groups, R.id.title_ibtn_right_0);
        final GroupData data = next(GroupData.class);

        // The name dialog's confirm copies the typed name straight into the page; nothing is saved
        // until the group is created.
        tap(data, R.id.group_layout);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.group_name_edit)).setText("读书会");
        named.findViewById(R.id.okmotify).performClick();
        assertEquals("读书会", ((TextView) data.findViewById(R.id.group_name_text)).getText().toString());

        tap(data, R.id.group_categories_layout);
        GroupClassify classify = next(GroupClassify.class);
        // rows() lays out the RecyclerView first so the child exists; the category at child 5 is
        // expected to be 汽车.
        rows(classify, R.id.group_recyclerview).getChildAt(5).findViewById(R.id.RadioButton).performClick();
        tap(classify, R.id.button1);
        // Confirming a category closes the category page, and the choice shows on GroupData after
        // back.
        assertTrue(classify.isFinishing());
        back(data, classify);
        assertEquals("汽车", ((TextView) data.findViewById(R.id.group_classify_text)).getText().toString());

        pickHead(data);
        pick(data, 0, "Ann", "Bob");
        // Two picked friends plus the add cell make 3 cells, so the add cell is now at 2.
        assertEquals(3, grid(data).getAdapter().getCount());
        // Picking again from cell 2 unticks Bob and ticks Cat, so Cat takes cell 1 and the saved
        // members become Ann, Cat and Me.
        pick(data, 2, "Bob", "Cat");
        assertEquals("Cat", text(grid(data).getAdapter().getView(1, null, grid(data)), R.id.name_text));

        tap(data, R.id.button1);
        await(() -> data.isFinishing());
        JSONArray mine = new JSONObject(backend("/groupchat/groupAboutMe", "userId", id(me))).getJSONArray("data");
        // The last entry of groupAboutMe is taken as the group just created.
        JSONObject g = info(mine.getJSONObject(mine.length() - 1).getString("id"));
        assertEquals("读书会", g.getString("groupName"));
        assertEquals("汽车", g.getString("categoryName"));
        // An http imgPath shows the head chosen from the gallery was uploaded, not kept as a local
        // path.
        assertTrue(g.getString("imgPath").startsWith("http"));
        assertEquals("[Ann, Cat, Me]", members(g.getString("groupId")));
    }

    @Test
    public void newGroupNeedsTwoOthersAndIsNamedAfterMe() throws Exception {
        JSONObject me = meAndFriends("Ann", "Bob")[0];
        MyGroupActivity groups = start(MyGroupActivity.class);
        tap(groups, R.id.title_ibtn_right_0);
        final GroupData data = next(GroupData.class);
        // Before the group exists there is no exit button, the QR entry only toasts, and the
        // report and clear-chat entries start nothing.
        assertEquals(View.GONE, data.findViewById(R.id.group_exit).getVisibility());
        tap(data, R.id.group_erwei_layout);
        assertEquals("未创建群，无法分享二维码", toast());
        tap(data, R.id.group_infrom_layout);
        tap(data, R.id.group_clean_chat_layout);
        assertEquals(null, started());

        // With only Me and Ann, confirming breaks the three-person rule. Adding Bob from cell 1,
        // right after Ann's cell, lets it save, and with no name typed the group is named Me的群.
        pick(data, 0, "Ann");
        tap(data, R.id.button1);
        assertEquals("必须要三人个人才能建群", toast());
        pick(data, 1, "Bob");
        tap(data, R.id.button1);
        await(() -> data.isFinishing());
        JSONArray mine = new JSONObject(backend("/groupchat/groupAboutMe", "userId", id(me))).getJSONArray("data");
        assertEquals("Me的群", mine.getJSONObject(0).getString("groupName"));
    }

    /** Opens an existing group's page from my groups, as a user taps its avatar. */
    static GroupData openGroup(String gid, int people) throws Exception {
        MyGroupActivity groups = start(MyGroupActivity.class);
        final ListView list = (ListView) groups.findViewById(R.id.my_group_layout_list);
        await(() -> list.getAdapter().getCount() > 2);
        Intent opened = null;
        // Rows 1 to count - 2 are group rows. Each avatar is tapped in turn until a started intent
        // carries the wanted group_id.
        for (int i = 1; opened == null && i < list.getAdapter().getCount() - 1; i++) {
            row(list, i).findViewById(R.id.my_group_list_item_avatar).performClick();
            Intent tapped = started();
            opened = gid.equals(tapped.getStringExtra("group_id")) ? tapped : null;
        }
        assertNotNull("the group is listed", opened);
        final GroupData data = start(GroupData.class, parcel(opened));
        // The title carries the member count, for example 群资料（3人） for three people, so waiting for
        // it waits until the group's data has loaded.
        final String title = "群资料（" + people + "人）";
        await(() -> title(data).equals(title));
        return data;
    }

    @Test
    public void masterEditsNameAndHead() throws Exception {
        JSONObject[] u = meAndFriends("Ann", "Bob");
        String gid = group("旧名", u[0], u[1], u[2]);
        final GroupData data = openGroup(gid, 3);
        assertEquals("旧名", ((TextView) data.findViewById(R.id.group_name_text)).getText().toString());
        assertEquals("删除并退出", ((TextView) data.findViewById(R.id.group_exit)).getText().toString());
        // For the master, three members plus the add and remove cells make 5 cells. Cell 2 is Bob,
        // the third member, and tapping it opens his profile.
        assertEquals(5, grid(data).getAdapter().getCount());
        tapRow(grid(data), 2);
        assertEquals(id(u[2]), started().getStringExtra("MyAuraId"));

        tap(data, R.id.group_layout);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.group_name_edit)).setText("新名");
        named.findViewById(R.id.okmotify).performClick();
        // On an existing group a rename is saved straight away and confirmed by the 修改成功 toast.
        // The QR page then shows the new name in brackets.
        await(() -> "修改成功".equals(toast()));
        assertEquals("新名", info(gid).getString("groupName"));
        tap(data, R.id.group_erwei_layout);
        assertEquals("（新名）", ((TextView) next(GroupQRcode.class).findViewById(R.id.group_name_text)).getText().toString());

        pickHead(data);
        // Clearing the toasts makes the await below wait for the head's own 修改成功 rather than match
        // the earlier rename toast.
        ShadowToast.reset();
        tap(data, R.id.button1);
        await(() -> "修改成功".equals(toast()));
        assertTrue(info(gid).getString("imgPath").startsWith("http"));
    }

    @Test
    public void memberCannotEditButOpensEveryMemberAndClosesChatOnReturn() throws Exception {
        JSONObject[] u = meAndFriends("Ann", "Bob");
        // Ann is passed first and Me sees 退出 rather than 删除并退出. In these tests the first user
        // given to group is the master.
        String gid = group("Ann的群", u[1], u[0], u[2]);
        GroupChatActivity chat = groupChat(gid, "Ann的群");
        tap(chat, R.id.title_ibtn_right_1);
        final GroupData data = next(GroupData.class);
        await(() -> title(data).equals("群资料（3人）"));
        assertEquals("退出", ((TextView) data.findViewById(R.id.group_exit)).getText().toString());
        // Three members plus the add cell make 4 cells; a member gets no remove cell.
        assertEquals(4, grid(data).getAdapter().getCount());
        tapRow(grid(data), 2);
        assertEquals(id(u[2]), started().getStringExtra("MyAuraId"));

        // Comparing dialog identity before and after the three taps shows none of them opened a
        // dialog, and started() shows none started an activity, so a member cannot edit.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(data, R.id.group_layout);
        tap(data, R.id.header_layout);
        tap(data, R.id.group_categories_layout);
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertEquals(null, started());

        // Finishing the group page and returning to the chat that opened it also finishes the
        // chat.
        data.finish();
        back(chat, data);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void addMembersOnlyWhenConfirmed() throws Exception {
        JSONObject[] u = meAndFriends("Ann", "Bob", "Cat");
        String gid = group("Ann的群", u[1], u[0], u[2]);
        final GroupData data = openGroup(gid, 3);

        tapRow(grid(data), 3);
        final CommunicationRecordActivity picker = next(CommunicationRecordActivity.class);
        final ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        // The 6 rows are two header rows, Ann, Bob, Cat and one trailing row, and the group's
        // current members come in already ticked.
        await(() -> list.getAdapter().getCount() == 6);
        // The members are ticked, the first one too.
        assertTrue(checked(row(list, 2)) && checked(row(list, 3)));
        // Cat is ticked but the picker is left by the title's back button. It then returns
        // COMMUNICATION_RETURN_CODE, and both the grid and the backend stay unchanged.
        tapRow(list, 4);
        assertEquals("Cat", text(row(list, 4), R.id.name));
        tap(picker, R.id.title_ibtn_left);
        assertEquals(CommunicationRecordActivity.COMMUNICATION_RETURN_CODE, shadowOf(picker).getResultCode());
        back(data, picker);
        assertEquals(4, grid(data).getAdapter().getCount());
        assertEquals("[Ann, Bob, Me]", members(gid));

        // Confirming the picker adds Cat at once. The grid grows to 5 cells and the title to 4
        // people.
        pick(data, 3, "Cat");
        assertEquals(5, grid(data).getAdapter().getCount());
        await(() -> title(data).equals("群资料（4人）"));
        assertEquals("[Ann, Bob, Cat, Me]", members(gid));
    }

    /** Whether a picker's row shows ticked. */
    static boolean checked(View row) {
        // The picker rows' tick box, read directly without any click.
        return ((android.widget.CheckBox) row.findViewById(R.id.checked)).isChecked();
    }

    /** Lays out a RecyclerView so that its rows exist. */
    static RecyclerView rows(Activity a, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        // A RecyclerView creates child views only during layout. A 480 by 2000 layout is tall
        // enough for the tests to reach child 5.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    @Test
    public void masterRemovesTickedMembers() throws Exception {
        JSONObject[] u = meAndFriends("Ann", "Bob");
        String gid = group("我的群", u[0], u[1], u[2]);
        final GroupData data = openGroup(gid, 3);
        // Cell 4 is the master's remove cell, after three members and the add cell.
        tapRow(grid(data), 4);
        final GroupMenberDelete del = next(GroupMenberDelete.class);
        RecyclerView rv = rows(del, R.id.menber_recyclerview);
        // The list shows only Ann and Bob, since the master is not offered for removal; confirming
        // with nothing ticked only toasts.
        assertEquals(2, rv.getChildCount());
        tap(del, R.id.button1);
        assertEquals("没有可以删除的群成员", toast());

        // Ticking Ann and confirming removes her on the backend. The toast counts 1 removed, and
        // the list shrinks to Bob.
        rv.getChildAt(0).performClick();
        tap(del, R.id.button1);
        await(() -> "已删除1位群成员".equals(toast()));
        assertEquals(1, rows(del, R.id.menber_recyclerview).getChildCount());
        assertEquals("[Bob, Me]", members(gid));
        del.finish();
        back(data, del);
        // After returning, GroupData reloads and shows 2 people.
        await(() -> title(data).equals("群资料（2人）"));
    }

    @Test
    public void groupCategoryIsChangedByTheMaster() throws Exception {
        JSONObject[] u = meAndFriends("Ann");
        String gid = group("我的群", u[0], u[1]);
        final GroupData data = openGroup(gid, 2);
        tap(data, R.id.group_categories_layout);
        final GroupClassify classify = next(GroupClassify.class);
        RecyclerView rv = rows(classify, R.id.group_recyclerview);
        // There are 12 categories, and child 3 is expected to be 旅游. The master's confirm saves it
        // on the backend, but the page stays open until the left button is tapped.
        assertEquals(12, rv.getAdapter().getItemCount());
        rv.getChildAt(3).findViewById(R.id.RadioButton).performClick();
        tap(classify, R.id.button1);
        await(() -> "修改成功".equals(toast()));
        assertEquals("旅游", info(gid).getString("categoryName"));
        tap(classify, R.id.title_ibtn_left);
        back(data, classify);
        assertEquals("旅游", ((TextView) data.findViewById(R.id.group_classify_text)).getText().toString());
    }

    @Test
    public void groupQrCodeShowsTheGroup() throws Exception {
        JSONObject[] u = meAndFriends("Ann");
        String gid = group("二维码群", u[1], u[0]);
        GroupData data = openGroup(gid, 2);
        tap(data, R.id.group_erwei_layout);
        GroupQRcode qr = next(GroupQRcode.class);
        assertEquals("（二维码群）", ((TextView) qr.findViewById(R.id.group_name_text)).getText().toString());
        // A drawable on the QR image view shows the code was rendered.
        assertTrue(((ImageView) qr.findViewById(R.id.group_qr_img)).getDrawable() != null);
    }

    @Test
    public void memberLeavesAndMasterDissolves() throws Exception {
        JSONObject[] u = meAndFriends("Ann");
        String left = group("Ann的群", u[1], u[0]);
        String mine = group("我的群", u[0], u[1]);

        GroupData data = openGroup(left, 2);
        tap(data, R.id.group_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.surn).performClick();
        // The exit goes through the backend first, so the test waits until an activity has been
        // started.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent back = started();
        assertEquals(MyGroupActivity.class.getName(), back.getComponent().getClassName());
        // Leaving returns to my groups with CLEAR_TOP set, and the backend then lists only Ann.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("[Ann]", members(left));

        data = openGroup(mine, 2);
        tap(data, R.id.group_exit);
        // The master also gets the 是否退出群 confirmation. Afterwards the backend's groupInfo answers
        // result "0" for the group.
        assertEquals("是否退出群", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.surn).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MyGroupActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("0", info(mine).getString("result"));
    }

    @Test
    public void reportAGroup() throws Exception {
        JSONObject[] u = meAndFriends("Ann");
        String gid = group("Ann的群", u[1], u[0]);
        GroupData data = openGroup(gid, 2);
        tap(data, R.id.group_infrom_layout);
        final ReportActivity report = next(ReportActivity.class);
        final ListView list = (ListView) report.findViewById(R.id.ListView);
        // The 6 report reasons start with 色情低俗. Ticking position 2 sends reportType 3, so the type
        // is the position plus one.
        await(() -> list.getAdapter().getCount() == 6);
        assertEquals("色情低俗", text(row(list, 0), R.id.title));
        row(list, 2).findViewById(R.id.RadioButton).performClick();
        tap(report, R.id.button1);
        await(() -> report.isFinishing());
        assertEquals("举报成功，我们会尽快处理", toast());
        String log = serverLog();
        // Only the last report entry in the server log is checked, so an earlier report cannot
        // satisfy the assertion.
        String last = log.substring(log.lastIndexOf("report {"));
        assertTrue(last, last.contains("\"toId\":\"" + gid + "\",\"reportType\":3"));
    }

    @Test
    public void groupCallIsPostedAndShownInTheChat() throws Exception {
        JSONObject[] u = meAndFriends("Ann");
        String gid = group("号召群", u[1], u[0]);
        GroupChatActivity chat = groupChat(gid, "号召群");
        chat.findViewById(R.id.group_chat_activity_more_hz).performClick();
        final AppealActivity appeal = next(AppealActivity.class);
        // With empty text the send button leaves the page open.
        tap(appeal, R.id.button1);
        assertFalse(appeal.isFinishing());

        ((EditText) appeal.findViewById(R.id.appeal_activity_text)).setText("今晚一起吃饭");
        tap(appeal, R.id.button1);
        await(() -> appeal.isFinishing());
        // Once text is typed, the page finishes with APPEAL_CODE, and the chat stores the call as
        // a message prefixed [群号召].
        assertEquals(AppealActivity.APPEAL_CODE, shadowOf(appeal).getResultCode());
        back(chat, appeal);
        assertTrue(stored(gid).toString().contains("[群号召]</font> 今晚一起吃饭"));
    }

    @Test
    public void groupCallFromAnotherMemberPopsUpAndOpensTheChat() throws Exception {
        JSONObject[] u = meAndFriends("Ann");
        String gid = group("号召群", u[1], u[0]);
        fresh();
        start(MainTabActivity.class);
        // After the main tab has idled, a call posted by Ann on the backend should raise the popup
        // for the current user.
        idle(2000);
        backend("/groupfunc/groupCall", "groupId", gid, "userId", id(u[1]), "content", "明早跑步");
        AppealDailogActivity popup = awaitNext(AppealDailogActivity.class);
        assertEquals(gid, popup.getIntent().getStringExtra(AppealDailogActivity.GROUP_ID));
        assertEquals("来自号召群的群号召", text(popup.getWindow().getDecorView(), R.id.appeal_dailoga_ctivity_groupname));
        assertEquals("明早跑步", text(popup.getWindow().getDecorView(), R.id.appeal_dailoga_ctivity_content));
        // The sure button starts the chat with GROUP_APPEAL set, and cancel finishes the popup.
        popup.findViewById(R.id.appeal_dailoga_ctivity_sure).performClick();
        Intent chat = started();
        assertEquals(gid, chat.getStringExtra(GroupChatActivity.GROUP_ID));
        assertTrue(chat.getBooleanExtra(GroupChatActivity.GROUP_APPEAL, false));
        popup.findViewById(R.id.appeal_dailoga_ctivity_cancel).performClick();
        assertTrue(popup.isFinishing());
        // The messaging SDK device is uninitialised at the end so its state does not carry into
        // other tests.
        com.yuntongxun.ecsdk.ECDevice.unInitial();
    }

    /** The online members' popup of a group chat of that many members, opened from the title's online icon. */
    static View online(int members) throws Exception {
        // Creates members - 1 other users, U0 upward. Me logs in last and is passed first to
        // group, so the chat is opened as the master.
        JSONObject[] others = new JSONObject[members - 1];
        for (int i = 0; i < others.length; i++) {
            others[i] = login("U" + i);
        }
        JSONObject me = login("Me");
        final GroupChatActivity chat = groupChat(group("大群", me, others), "大群");
        idle(500);
        return TestSupport.online(chat);
    }

    @Test
    public void onlineMembersArePagedTwelveToAPage() throws Exception {
        // With 13 members the popup shows 2 pages and 2 dots, 12 on the first page and 1 on the
        // second. With 12 members it shows one page, so pages are members / 12 rounded up.
        View content = online(13);
        assertEquals("当前在线人数(13)人", text(content, R.id.on_line_sum));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) content.findViewById(R.id.vPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) content.findViewById(R.id.ll_channel_dots)).getChildCount());
        AdapterView<?> page = (AdapterView<?>) pager.getChildAt(0);
        assertEquals(12, page.getAdapter().getCount());
        // Tapping a member on a page opens that member's profile.
        tapRow(page, 0);
        Intent profile = started();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());

        pager = (android.support.v4.view.ViewPager) online(12).findViewById(R.id.vPager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void clearingTheChatHistoryEmptiesIt() throws Exception {
        JSONObject[] u = meAndFriends("Ann");
        String gid = group("聊天群", u[1], u[0]);
        GroupChatActivity chat = groupChat(gid, "聊天群");
        ((EditText) chat.findViewById(R.id.group_chat_activity_edittext)).setText("你好");
        chat.findViewById(R.id.group_chat_activity_rightview).performClick();
        // The message is sent through the chat's input and waited for in storage, so the clear
        // below has history to remove.
        await(() -> stored(gid).toString().contains("你好"));

        GroupData data = openGroup(gid, 2);
        onTop(GroupData.class);
        tap(data, R.id.group_clean_chat_layout);
        View sheet = popup();
        // The confirmation text is the first child of the sheet's dialog_view; tapping tx_sure
        // empties the group's stored messages after a short idle.
        assertEquals("是否要删除当前群聊天记录", ((TextView) ((android.view.ViewGroup) sheet.findViewById(R.id.dialog_view)).getChildAt(0)).getText().toString());
        sheet.findViewById(R.id.tx_sure).performClick();
        idle(100);
        assertEquals(0, stored(gid).size());
    }

    @Test
    public void pickingFromPeopleIFollowTicksAndUnticks() throws Exception {
        meAndFriends("Ann", "Bob");
        MyGroupActivity groups = start(MyGroupActivity.class);
        tap(groups, R.id.title_ibtn_right_0);
        GroupData data = next(GroupData.class);
        tapRow(grid(data), 0);
        final CommunicationRecordActivity picker = next(CommunicationRecordActivity.class);
        final ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        // Two friends make 5 rows, and the group entry is hidden while the picker selects members.
        await(() -> list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, picker.findViewById(R.id.comm_group_lin).getVisibility());
        tapRow(list, 2);
        assertTrue(checked(row(list, 2)));

        // The follows page shares the picker's ticks. Ann, ticked at row 2 in the picker, shows
        // ticked at row 1 there.
        picker.findViewById(R.id.comm_concern_lin).performClick();
        final FriendAttentionActivity follows = next(FriendAttentionActivity.class);
        final ListView fl = (ListView) follows.findViewById(R.id.friend_country_lvcountry);
        await(() -> fl.getAdapter().getCount() == 4);
        assertTrue(checked(row(fl, 1)));
        tapRow(fl, 1);
        tapRow(fl, 2);
        assertFalse(checked(row(fl, 1)));
        assertTrue(checked(row(fl, 2)));
        // After unticking Ann and ticking Bob there, returning carries the change back: Bob at row
        // 3 is ticked and Ann at row 2 is not.
        tap(follows, R.id.title_ibtn_left);
        back(picker, follows);
        assertTrue(checked(row(list, 3)));
        assertFalse(checked(row(list, 2)));

        tap(picker, R.id.button1);
        back(data, picker);
        // Confirming leaves one member plus the add cell, with Bob in cell 0.
        assertEquals(2, grid(data).getAdapter().getCount());
        assertEquals("Bob", text(grid(data).getAdapter().getView(0, null, grid(data)), R.id.name_text));
    }
}
