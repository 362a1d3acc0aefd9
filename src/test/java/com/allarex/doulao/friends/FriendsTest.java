/*
 * Robolectric tests that seed a backend with users and follow links, open the friend-related
 * screens and check list rows, counts, started intents and toasts. A follow in both directions
 * makes a friend, while a one-way follow towards me makes a fan or new friend. Lists are read
 * through adapter getView calls, so rows are checked without scrolling or drawing. Contacts is a
 * fake contacts provider fed through its static book field, which each phone test sets before
 * registering the provider under the contacts authority. GroupsTest reuses follow and row by
 * static import.
 */
package com.allarex.doulao.friends;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.id;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.more;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.pull;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.tapRow;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.AddLaoYouActivity;
import com.allarex.doulao.ui.BlacklistActivity;
import com.allarex.doulao.ui.CommunicationRecordActivity;
import com.allarex.doulao.ui.FriendActivity;
import com.allarex.doulao.ui.FriendAttentionActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyGroupActivity;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.PhoneCommunicationActivity;
import com.allarex.doulao.ui.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Friends, follows and fans, the address book, phone contacts and the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Posts an add-attention request that makes a follow b; the tests call it in both directions
     * to set up a friendship.
     */
    static void follow(JSONObject a, JSONObject b) throws Exception {
        backend("/AuraMesh_New/AuraUser/addAttention", "myAuraId", id(a), "attentionId", id(b));
    }

    /** The row view a list shows at a position (headers included). */
    static View row(ListView list, int position) {
        // Passing no recycled view builds a fresh row, so the result reflects the adapter's data
        // even if the list was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The sorted texts of a view in rows from..to of a list. */
    static String names(ListView list, int from, int to, int id) {
        // A TreeSet sorts the texts and drops duplicates, so the result ignores row order; for
        // example, rows holding Bob and 安妮 give "[Bob, 安妮]", because ASCII sorts before CJK.
        java.util.TreeSet<String> set = new java.util.TreeSet<>();
        for (int i = from; i <= to; i++) {
            set.add(text(row(list, i), id));
        }
        return set.toString();
    }

    /** Touches a letter of a side bar and returns the list's first row shown then. */
    static int letter(View bar, ListView list, char letter) {
        // The bar is laid out 270 pixels tall and the touch y is (letter - 'A') * 10 + 5, the
        // middle of a 10-pixel band per letter; 'Z' is touched at 255 and 'F' at 55.
        bar.layout(0, 0, 20, 270);
        // The list first takes in the rows that came last, or its next layout would start from its old top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10);
        // The arguments are down time 0, event time 0, a press at x 5 and meta state 0; only the y
        // value picks the letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, (letter - 'A') * 10 + 5, 0));
        // The second measure and layout apply the selection the touch asked for, so
        // getFirstVisiblePosition then reports the new top row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10);
        return list.getFirstVisiblePosition();
    }

    @Test
    public void friendListShowsRemarksAndOpensProfile() throws Exception {
        JSONObject ann = login("Ann");
        JSONObject bob = login("Bob");
        JSONObject me = login("Me");
        follow(me, ann);
        follow(ann, me);
        follow(bob, me);
        backend("/AuraMesh_New/Login/addModifyRemarks", "myAuraId", id(me), "friendId", id(ann), "remarks", "安妮");

        // Code 0 selects the friend list. With one friend the adapter counts 3 and Ann sits at
        // position 1, so the list carries two extra rows around its single entry.
        FriendActivity friends = start(FriendActivity.class, new Intent().putExtra("Code", 0));
        final ListView list = (ListView) friends.findViewById(R.id.ListView);
        await(() -> list.getAdapter().getCount() > 2);
        assertEquals(3, list.getAdapter().getCount());
        View r = row(list, 1);
        assertEquals("安妮", text(r, R.id.name));
        assertEquals("这家伙很懒，什么也没留下！", text(r, R.id.label));

        tapRow(list, 1);
        Intent i = started();
        assertEquals(PersonalInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id(ann), i.getStringExtra("MyAuraId"));

        // Code 2 with toId lists that user's fans and titles the page 粉丝. Both Ann and Bob follow
        // me, so both appear, and Ann shows under her remark.
        FriendActivity fans = start(FriendActivity.class, new Intent().putExtra("Code", 2).putExtra("toId", id(me)));
        final ListView fanList = (ListView) fans.findViewById(R.id.ListView);
        // Four rows here are the two fans plus the same two extra rows as the friend list.
        await(() -> fanList.getAdapter().getCount() > 3);
        assertEquals("粉丝", ((TextView) fans.findViewById(R.id.title_txt_center)).getText().toString());
        assertEquals("[Bob, 安妮]", names(fanList, 1, 2, R.id.name));
    }

    @Test
    public void addressBookListsFriendsWithCountsFilterAndIndex() throws Exception {
        JSONObject zhang = login("张三");
        JSONObject li = login("李四");
        JSONObject fan = login("Fan");
        JSONObject amy = login("Amy");
        JSONObject me = login("Me");
        for (JSONObject f : new JSONObject[]{zhang, li}) {
            follow(me, f);
            follow(f, me);
        }
        follow(fan, me);
        follow(amy, me);

        MyActivity my = start(MyActivity.class);
        tap(my, R.id.my_addressbook_lin);
        final CommunicationRecordActivity book = next(CommunicationRecordActivity.class);
        final ListView list = (ListView) book.findViewById(R.id.country_lvcountry);
        await(() -> list.getAdapter().getCount() == 5);
        assertEquals("新捞友(2)", text(book.getWindow().getDecorView(), R.id.new_friends_num));
        assertEquals("我关注的(2)", text(book.getWindow().getDecorView(), R.id.my_attention_num));
        // Rows are ordered by the letter shown in catalog, so 李四 under L comes before 张三 under Z,
        // at positions 2 and 3 after the two header rows.
        assertEquals("李四", text(row(list, 2), R.id.name));
        assertEquals("L", text(row(list, 2), R.id.catalog));
        assertEquals("张三", text(row(list, 3), R.id.name));

        // The letter index scrolls to the first name under Z, below the two header rows.
        assertEquals(3, letter(book.findViewById(R.id.sidrbar), list, 'Z'));
        // The dialog view echoes the letter the bar reported as touched.
        assertEquals("Z", ((TextView) book.findViewById(R.id.dialog)).getText().toString());

        // Searching "zh" leaves 张三, and tapping that row opens 张三.
        ((TextView) book.findViewById(R.id.filter_edit)).setText("zh");
        // The count falls from 5 to 4 because only 李四 is filtered out, so the three non-friend
        // rows stay and 张三 is still at position 2.
        assertEquals(4, list.getAdapter().getCount());
        tapRow(list, 2);
        assertEquals(id(zhang), started().getStringExtra("MyAuraId"));

        tap(book, R.id.title_ibtn_right_0);
        assertEquals(AddLaoYouActivity.class.getName(), started().getComponent().getClassName());
        // The group entry opens my groups, and the fans entry below opens the new-friends page.
        book.findViewById(R.id.comm_group_lin).performClick();
        assertEquals(MyGroupActivity.class.getName(), started().getComponent().getClassName());
        book.findViewById(R.id.comm_fans_lin).performClick();
        final FriendAttentionActivity fans = next(FriendAttentionActivity.class);
        assertEquals("新捞友", ((TextView) fans.findViewById(R.id.title_txt_center)).getText().toString());
        final ListView fanList = (ListView) fans.findViewById(R.id.friend_country_lvcountry);
        await(() -> fanList.getAdapter().getCount() == 4);
        // Amy sorts before Fan, so with one header row Fan is at position 2, and the 'F' index
        // scrolls there.
        assertEquals("Fan", text(row(fanList, 2), R.id.name));
        assertEquals(2, letter(fans.findViewById(R.id.friend_sidrbar), fanList, 'F'));
    }

    /** The phone's address book: {name, numbers...} per contact, as the contacts provider holds it. */
    public static class Contacts extends ContentProvider {
        /**
         * Each entry holds a display name followed by zero or more numbers, and an entry of length
         * 1 has no phone. The field is static so that a test can fill it before Robolectric
         * creates the provider.
         */
        static String[][] book = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The contacts URI returns one row per entry, using the array index as _ID and setting
            // HAS_PHONE_NUMBER to 1 only when numbers follow the name.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (int i = 0; i < book.length; i++) {
                    c.addRow(new Object[]{i, book[i][0], book[i].length > 1 ? 1 : 0});
                }
                return c;
            }
            // Any other URI is answered as the phone query. All non-digits are stripped from the
            // selection and the remaining digits are read as the index, so a selection whose only
            // digits are 3 reads book[3]; then each number after the name becomes a row.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            String[] contact = book[Integer.parseInt(selection.replaceAll("\\D", ""))];
            for (int k = 1; k < contact.length; k++) {
                c.addRow(new Object[]{contact[k]});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContactsAreMatchedWithUsers() throws Exception {
        JSONObject wang = login("王五");
        JSONObject me = login("Me");
        // Wang's account is split after 3 and 7 digits with a space and a dash, and 老王's other
        // number is formatted too; the test expects the app to match 老王 to 王五 despite the
        // separators.
        String phone = wang.getString("account");
        Contacts.book = new String[][]{
                {"老王", "139-0000 0000", phone.substring(0, 3) + " " + phone.substring(3, 7) + "-" + phone.substring(7)},
                {"Amy", "13900000001"},
                {"No number"},
                {"我", me.getString("account")}};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        AddLaoYouActivity add = start(AddLaoYouActivity.class);
        tap(add, R.id.addphone);
        PhoneCommunicationActivity contacts = next(PhoneCommunicationActivity.class);
        final ListView list = (ListView) contacts.findViewById(R.id.country_lvcountry);
        // The count is read before any await, so the contacts are expected at once, while the user
        // match shown by row 2's 兜捞 prefix arrives later.
        assertEquals(5, list.getAdapter().getCount());
        await(() -> text(row(list, 2), R.id.phone).startsWith("兜捞"));
        assertEquals("老王", text(row(list, 2), R.id.name));
        assertEquals("兜捞：王五", text(row(list, 2), R.id.phone));
        // Amy's number belongs to no user, so her row keeps the raw number.
        assertEquals("13900000001", text(row(list, 1), R.id.phone));
        // My own number is matched with me too.
        assertEquals("兜捞：Me", text(row(list, 3), R.id.phone));
        // Rows run Amy, 老王 and then 我 after one header row, so 'W' scrolls to position 3, the row
        // for 我.
        assertEquals(3, letter(contacts.findViewById(R.id.sidrbar), list, 'W'));

        // Tapping the unmatched Amy starts nothing. After the "lao" filter, row 1 is 老王, and
        // tapping it opens 王五's profile.
        tapRow(list, 1);
        assertEquals(null, started());
        ((TextView) contacts.findViewById(R.id.filter_edit)).setText("lao");
        tapRow(list, 1);
        assertEquals(id(wang), started().getStringExtra("MyAuraId"));
    }

    @Test
    public void noPhoneContactsSaysSo() throws Exception {
        login("Me");
        // The only contact has no number, which should be reported by toast rather than shown as
        // an empty list.
        Contacts.book = new String[][]{{"No number"}};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        start(PhoneCommunicationActivity.class);
        assertEquals("无手机联系人", toast());
    }

    @Test
    public void addressBookRefreshStartsAgainFromTheFirstPage() throws Exception {
        // With 21 friends, the first load shows 23 rows, that is 20 friends plus three fixed rows.
        // more() then brings in the 21st friend, for 24 rows.
        JSONObject[] friends = new JSONObject[21];
        for (int i = 0; i < friends.length; i++) {
            friends[i] = login("Friend" + i);
        }
        JSONObject me = login("Me");
        for (JSONObject f : friends) {
            follow(me, f);
            follow(f, me);
        }
        CommunicationRecordActivity book = start(CommunicationRecordActivity.class);
        final ListView list = (ListView) book.findViewById(R.id.country_lvcountry);
        await(() -> list.getAdapter().getCount() == 23);
        more(list);
        await(() -> list.getAdapter().getCount() == 24);

        // Pulling the list down reloads it.
        pull(list);
        // The pull resets the list to its 3 fixed rows at once. The reload then shows only the
        // first page of 23 rows, not all 24.
        assertEquals(3, list.getAdapter().getCount());
        await(() -> list.getAdapter().getCount() > 3);
        assertEquals(23, list.getAdapter().getCount());
    }

    @Test
    public void blacklistEditUnblocksTheMarkedUser() throws Exception {
        JSONObject ann = login("Ann");
        JSONObject bob = login("Bob");
        JSONObject me = login("Me");
        for (JSONObject u : new JSONObject[]{ann, bob}) {
            // Both Ann and Bob are put on my blacklist on the backend before the page opens, so it
            // should load two rows.
            backend("/AuraMesh_New/Login/pushBlack", "myAuraId", id(me), "blackId", id(u));
        }
        SettingActivity settings = start(SettingActivity.class);
        tap(settings, R.id.blacklist);
        BlacklistActivity black = next(BlacklistActivity.class);
        final ListView list = (ListView) black.findViewById(R.id.ListView);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Ann", text(row(list, 0), R.id.title));
        TextView edit = (TextView) black.findViewById(R.id.button1);
        assertEquals("编辑", edit.getText().toString());

        // Edit then delete with no mark just leaves edit mode.
        edit.performClick();
        assertEquals("删除", edit.getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.checkbox).getVisibility());
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkbox).getVisibility());

        // The sequence is edit, tick Ann's box, then press the same button again, now labelled 删除.
        // This removes the ticked user from the list and from the backend.
        edit.performClick();
        row(list, 0).findViewById(R.id.checkbox).performClick();
        edit.performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("已移出黑名单", toast());
        assertEquals("Bob", text(row(list, 0), R.id.title));
        // The backend's blacklist still holds Bob and no longer holds Ann.
        assertTrue(backend("/AuraMesh_New/Login/blackList", "myAuraId", id(me)).contains(id(bob)));
        assertTrue(!backend("/AuraMesh_New/Login/blackList", "myAuraId", id(me)).contains(id(ann)));
    }
}
