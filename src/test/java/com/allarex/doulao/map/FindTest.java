/*
 * Tests the discover tab, opened as tab 2, and the screens its rows start. Row taps are checked
 * through the intents they start. The tests call started() once to drop earlier launches, so that
 * get(0) of the next call is the screen the tap opened. Nearby users and shops are filtered
 * through a popup opened by the title button, and its confirm reloads the list. Friend search is
 * checked for empty input, paging with more, and a new search starting over.
 */
package com.allarex.doulao.map;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.more;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.onTop;
import static com.allarex.doulao.TestSupport.popup;
import static com.allarex.doulao.TestSupport.requestUrls;
import static com.allarex.doulao.TestSupport.rows;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.texts;
import static com.allarex.doulao.TestSupport.titleButton;
import static com.allarex.doulao.map.Maps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.ui.AddLaoYouActivity;
import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.FindFjlyActivity;
import com.allarex.doulao.ui.FindFjshActivity;
import com.allarex.doulao.ui.FriendAttentionActivity;
import com.allarex.doulao.ui.LaoYiLao;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.ui.MyWebViewActivity;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.TaskCentreActivity;
import com.allarex.doulao.ui.Web;


import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover tab and the screens its rows open: nearby users and shops; finding friends. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

    /**
     * Taps a row and returns the class of the first intent started() lists; callers drain
     * started() before the first use, and each call here drains it for the next.
     */
    private static String opened(Activity find, int row) {
        tap(find, row);
        return started().get(0).getComponent().getClassName();
    }

    @Test
    public void discoverTabAsksForLoginWhenLoggedOut() {
        final Activity find = openTab(2);
        // The activity row's text is awaited first, so the tab has loaded before anything is
        // tapped.
        await(() -> text(find, R.id.find_activity_tv).startsWith("地图寻宝：今天还有"));
        // Drops the intents started while the tab loaded.
        started();
        // Logged out, both the treasure and the friends rows lead to login.
        assertEquals(LoginActivity.class.getName(), opened(find, R.id.find_dulao_layout));
        assertEquals(LoginActivity.class.getName(), opened(find, R.id.find_friend_layout));
    }

    @Test
    public void discoverRowsOpenTheirScreens() throws Exception {
        JSONObject me = login("发现的人");
        final Activity find = openTab(2);
        await(() -> text(find, R.id.find_activity_tv).startsWith("地图寻宝：今天还有"));
        started();
        tap(find, R.id.find_activity_layout);
        // The activity row opens Web with its title and address in extras.
        Intent web = started().get(0);
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals("活动", web.getStringExtra("title"));
        assertEquals("http://share.host.example/mapbonus.htm", web.getStringExtra("url"));
        assertEquals(TaskCentreActivity.class.getName(), opened(find, R.id.find_task_layout));
        assertEquals(FindFjshActivity.class.getName(), opened(find, R.id.find_merchant_layout));
        assertEquals(FindFjlyActivity.class.getName(), opened(find, R.id.find_friend_layout));
        assertEquals(LaoYiLao.class.getName(), opened(find, R.id.find_dulao_layout));

        tap(find, R.id.find_lls_layout);
        Intent lls = started().get(0);
        assertEquals(MyWebViewActivity.class.getName(), lls.getComponent().getClassName());
        // The exchange address is llsjhUrl followed by the account, the avatar from the user's
        // "big" field, and the name given to login as nickname.
        assertEquals(MyWebViewActivity.llsjhUrl + me.getString("account") + "&avatar=" + me.getString("big")
                + "&nickname=发现的人", lls.getStringExtra("webRrl"));
        assertEquals("流量石交换", lls.getStringExtra("title"));
        assertTrue(lls.getBooleanExtra("isShare", false));
        assertFalse(lls.getBooleanExtra("isTitle", true));
        tap(find, R.id.find_laodian_layout);
        String shop = started().get(0).getStringExtra("webRrl");
        // Only the shape of the shop link is checked: the account as mobile, an integer brickleave
        // that may be negative, any doulaoId and a non-empty sign; dots and '?' are escaped
        // because matches takes a regular expression.
        assertTrue(shop, shop.matches("http://h5\\.app\\.example/laodian/index\\.php\\?mobile=" + me.getString("account")
                + "&brickleave=-?\\d+&doulaoId=.*&sign=.+"));
        tap(find, R.id.find_game_layout);
        Intent game = started().get(0);
        assertEquals(MyWebViewActivity.gameUrl, game.getStringExtra("webRrl"));
        assertEquals("兜捞游戏", game.getStringExtra("title"));
        // The game page asks for the title bar, while the exchange page asks for none.
        assertTrue(game.getBooleanExtra("isTitle", false));
    }

    /** The users the nearby list shows now (its page, replaced by each answer from the first page). */
    private static Object shown(FindFjlyActivity users) throws Exception {
        // Reads the private field by reflection; callers compare the returned object by identity,
        // not content.
        Field f = FindFjlyActivity.class.getDeclaredField("fjJsonArray");
        f.setAccessible(true);
        return f.get(users);
    }

    /**
     * Sets the filter's gender (a radio of seek_dialog) and distance, confirms, and waits for the
     * new list; returns the distance bar as it was left.
     */
    private static SeekBar filter(final FindFjlyActivity users, int gender, int progress) throws Exception {
        // Kept to compare by identity below, so any new array ends the wait, even one with the
        // same users.
        final Object before = shown(users);
        titleButton(users);
        // The gender is clicked before the distance is set, so an explicit progress is applied
        // after any change the gender click makes to the bar.
        popup().findViewById(gender).performClick();
        SeekBar distance = (SeekBar) popup().findViewById(R.id.find_fjly_dialog_jl);
        // A negative progress leaves the bar as the gender click left it.
        if (progress >= 0) {
            distance.setProgress(progress);
        }
        popup().findViewById(R.id.tx_sure).performClick();
        await(() -> shown(users) != before);
        return distance;
    }

    @Test
    public void nearbyUsersWithTheirFilter() throws Exception {
        // register returns the new user's id, checked later in the chat extras; "2" is the gender
        // that comes back as uGander.
        String near = register("附近的她", "2", LAT + "," + LNG);
        // 0.045 degrees of latitude is about 5 km (0.045 × 111 km ≈ 5.0), which puts this user
        // outside 3 km but inside 7 km.
        register("五公里外的她", "2", (LAT + 0.045) + "," + LNG);
        login("找捞友的人");
        Activity find = openTab(2);
        started();
        tap(find, R.id.find_friend_layout);
        final FindFjlyActivity users = next(FindFjlyActivity.class);
        onTop(FindFjlyActivity.class);
        assertEquals("附近捞友", text(users, R.id.title_txt_center));
        final MXListView list = (MXListView) users.findViewById(R.id.find_fjly_list);
        // The list fills after the screen opens; all is the unfiltered count that later filters
        // are measured against.
        await(() -> !rows(list).isEmpty());
        final int all = rows(list).size();

        // 女 within 3 km: the distance bar snaps to its marks 0 / 50 / 100.
        assertEquals(0, filter(users, R.id.find_fjly_dialog_n, 20).getProgress());
        // The user about 5 km away drops out at 3 km.
        assertNull(rowWith(list, "五公里外的她"));
        // A user with no signature shows the placeholder text.
        assertTrue(texts(rowWith(list, "附近的她")).contains("这家伙很懒,懒得连签名都木有写!"));
        assertTrue(rows(list).size() < all);
        started();
        // A row opens the chat with that user's id, name and gender.
        rowWith(list, "附近的她").performClick();
        Intent chat = started().get(0);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(near, chat.getStringExtra("uId"));
        assertEquals("附近的她", chat.getStringExtra("uName"));
        assertEquals("2", chat.getStringExtra("uGander"));

        // 女 within 7 km.
        assertEquals(50, filter(users, R.id.find_fjly_dialog_n, 60).getProgress());
        assertNotNull(rowWith(list, "五公里外的她"));

        // 不限 puts every choice back.
        assertEquals(100, filter(users, R.id.find_fjly_dialog_bx, -1).getProgress());
        assertEquals(all, rows(list).size());

        // 7天内 asks for the users active in the last seven days.
        List<String> urls = requestUrls();
        titleButton(users);
        Spinner time = (Spinner) popup().findViewById(R.id.find_fjly_dialog_sj);
        // Calls the spinner's listener directly with position 1 instead of making a UI selection.
        time.getOnItemSelectedListener().onItemSelected(time, null, 1, 1);
        popup().findViewById(R.id.tx_sure).performClick();
        await(() -> urls.toString().contains("findPeoples_user"));
        // The request must ask for the last 7 days.
        assertTrue(urls.toString(), urls.toString().contains("day=7"));
    }

    @Test
    public void nearbyShopsWithTheirFilter() throws Exception {
        login("找商户的人");
        Activity find = openTab(2);
        started();
        tap(find, R.id.find_merchant_layout);
        final FindFjshActivity shops = next(FindFjshActivity.class);
        onTop(FindFjshActivity.class);
        assertEquals("附近商户", text(shops, R.id.title_txt_center));
        final ListView list = (ListView) shops.findViewById(R.id.find_fjsh_list);
        // The first page holds 10 rows; the expected row text separates name, distance and
        // category with '|'.
        await(() -> rows(list).size() == 10);
        assertTrue(rows(list).get(0), rows(list).get(0).contains("KTV纯K(天府三街店)|236 米|"));

        titleButton(shops);
        // The food filter leaves 4 rows, each marked 食.
        popup().findViewById(R.id.find_fjsh_dialog_ms).performClick();
        popup().findViewById(R.id.tx_sure).performClick();
        await(() -> rows(list).size() == 4);
        for (String row : rows(list)) {
            assertTrue(row, row.contains("|食|"));
        }
        titleButton(shops);
        popup().findViewById(R.id.find_fjsh_dialog_jd).performClick();
        popup().findViewById(R.id.tx_sure).performClick();
        // The next category leaves 2 rows.
        await(() -> rows(list).size() == 2);
        titleButton(shops);
        popup().findViewById(R.id.find_fjsh_dialog_bx).performClick();
        popup().findViewById(R.id.tx_sure).performClick();
        // 不限 brings back all 10.
        await(() -> rows(list).size() == 10);
    }

    @Test
    public void findAndAddFriendsBySearch() throws Exception {
        // 21 matching users, one more than the 20-row first page, so paging has a second page to
        // load; a unique name serves the last search.
        for (int i = 0; i < 21; i++) {
            register("翻页捞友" + i, "1", LAT + "," + LNG);
        }
        String one = register("独一无二的捞友", "2", LAT + "," + LNG);
        login("加捞友的人");
        FriendAttentionActivity friends = start(FriendAttentionActivity.class);
        started();
        tap(friends, R.id.title_ibtn_right_0);
        final AddLaoYouActivity add = next(AddLaoYouActivity.class);
        final MXListView list = (MXListView) add.findViewById(R.id.ListView);

        // An empty field searches nothing.
        tap(add, R.id.search);
        // Nothing should happen, so there is nothing to await; the sleep and idle let any stray
        // reply land before the list is checked for emptiness.
        Thread.sleep(300);
        idle(0);
        assertTrue(rows(list).isEmpty());

        ((android.widget.EditText) add.findViewById(R.id.EditText)).setText("翻页捞友");
        tap(add, R.id.search);
        await(() -> rows(list).size() == 20);
        more(list);
        // At least 21 after more, so the second page was appended.
        await(() -> rows(list).size() >= 21);

        // A new search after paging starts from its first page.
        ((android.widget.EditText) add.findViewById(R.id.EditText)).setText("独一无二的捞友");
        tap(add, R.id.search);
        // Exactly one row proves the new search replaced the paged list rather than adding to it.
        await(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0), rows(list).get(0).contains("独一无二的捞友"));
        started();
        // Clicking the row opens the user's profile with their id in MyAuraId.
        list.performItemClick(rowWith(list, "独一无二的捞友"), 1, 0);
        Intent profile = started().get(0);
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(one, profile.getStringExtra("MyAuraId"));
    }
}
