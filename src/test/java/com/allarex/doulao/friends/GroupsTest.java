package com.allarex.doulao.friends;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.friends.FriendsTest.follow;
import static com.allarex.doulao.friends.FriendsTest.id;
import static com.allarex.doulao.friends.FriendsTest.row;
import static com.allarex.doulao.friends.FriendsTest.started;
import static com.allarex.doulao.friends.FriendsTest.tapRow;
import static com.allarex.doulao.friends.FriendsTest.text;
import static com.allarex.doulao.friends.FriendsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.CommunicationRecordActivity;
import com.allarex.doulao.ui.GroupChatActivity;
import com.allarex.doulao.ui.GroupData;
import com.allarex.doulao.ui.MyGroupActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** My groups, creating and editing a group, its members, category, QR code, calls and exits. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** Makes a group on the backend as another device would; returns its id. */
    static String group(String name, JSONObject master, JSONObject... members) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (JSONObject m : members) {
            ids.append(id(m)).append(',');
        }
        return new JSONObject(backend("/groupchat/createGroup", "groupMaster", id(master), "groupMember", ids.toString(),
                "groupName", name, "categoryCode", "0")).getString("groupId");
    }

    static JSONObject info(String groupId) throws Exception {
        return new JSONObject(backend("/groupchat/groupInfo", "groupId", groupId));
    }

    static String members(String groupId) throws Exception {
        JSONArray a = info(groupId).getJSONArray("members");
        java.util.TreeSet<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < a.length(); i++) {
            names.add(a.getJSONObject(i).getString("screenName"));
        }
        return names.toString();
    }

    /** Hands the result the child screen finished with back to the screen that opened it. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void tapCell(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static AdapterView<?> grid(Activity a) {
        return (AdapterView<?>) a.findViewById(R.id.group_gridview);
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_txt_center)).getText().toString();
    }

    /** Opens the contact picker from the grid's add cell, ticks the named friends and confirms. */
    static void pick(GroupData data, int addCell, String... names) {
        tapCell(grid(data), addCell);
        final CommunicationRecordActivity picker = next(CommunicationRecordActivity.class);
        final ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        await(() -> list.getAdapter().getCount() > 3);
        for (String name : names) {
            for (int i = 2; i < list.getAdapter().getCount() - 1; i++) {
                if (text(row(list, i), R.id.name).equals(name)) {
                    tapRow(list, i);
                }
            }
        }
        tap(picker, R.id.button1);
        back(data, picker);
    }

    /** A picture in the phone's gallery. */
    static String picture() throws Exception {
        File f = File.createTempFile("head", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    /** Picks the group's head from the gallery through the header's bottom sheet. */
    static void pickHead(GroupData data) throws Exception {
        tap(data, R.id.header_layout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.photo).performClick();
        Intent gallery = started();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture());
        shadowOf(data).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
    }

    /** Registers the named users, then logs in a new user "Me" who is friends with them all. */
    static JSONObject[] meAndFriends(String... names) throws Exception {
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
        String gid = group("周末爬山", ann, me);

        CommunicationRecordActivity book = start(CommunicationRecordActivity.class);
        book.findViewById(R.id.comm_group_lin).performClick();
        MyGroupActivity groups = next(MyGroupActivity.class);
        final ListView list = (ListView) groups.findViewById(R.id.my_group_layout_list);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("周末爬山", text(row(list, 1), R.id.my_group_list_item_text));

        tapRow(list, 1);
        Intent chat = started();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra(GroupChatActivity.GROUP_ID));
        row(list, 1).findViewById(R.id.my_group_list_item_avatar).performClick();
        assertEquals(gid, started().getStringExtra("group_id"));
    }

    @Test
    public void createGroupWithHeadNameAndMembers() throws Exception {
        JSONObject me = meAndFriends("Ann", "Bob", "Cat")[0];
        MyGroupActivity groups = start(MyGroupActivity.class);
        tap(groups, R.id.title_ibtn_right_0);
        final GroupData data = next(GroupData.class);

        tap(data, R.id.button1);
        assertEquals("必须要三人个人才能建群", toast());

        tap(data, R.id.group_layout);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.group_name_edit)).setText("读书会");
        named.findViewById(R.id.okmotify).performClick();
        assertEquals("读书会", ((TextView) data.findViewById(R.id.group_name_text)).getText().toString());

        pickHead(data);
        pick(data, 0, "Ann", "Bob");
        assertEquals(3, grid(data).getAdapter().getCount());
        pick(data, 2, "Bob", "Cat");
        assertEquals("Cat", text(grid(data).getAdapter().getView(1, null, grid(data)), R.id.name_text));

        tap(data, R.id.button1);
        await(() -> data.isFinishing());
        JSONArray mine = new JSONObject(backend("/groupchat/groupAboutMe", "userId", id(me))).getJSONArray("data");
        JSONObject g = mine.getJSONObject(mine.length() - 1);
        assertEquals("读书会", g.getString("groupName"));
        assertTrue(g.getString("imgPath").startsWith("http"));
        assertEquals("[Ann, Cat, Me]", members(g.getString("id")));
    }
}
