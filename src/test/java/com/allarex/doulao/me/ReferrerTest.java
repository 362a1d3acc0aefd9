/*
 * Tests the referrer screens reached from the me tab's referrer entry. item() opens the me tab,
 * taps a row of ReferrerActivity and returns the ReferrerItemActivity it starts. The row tapped
 * decides what that screen shows: the bound referrer, the bind form, or the list of referred
 * users. type() fills the phone and its repeat and presses ok. Validation toasts are read at once,
 * while bind results are awaited because they come from the server.
 */
package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.pull;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.texts;
import static com.allarex.doulao.TestSupport.use;
import static com.allarex.doulao.me.Me.opened;
import static com.allarex.doulao.me.Me.openMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.ReferrerActivity;
import com.allarex.doulao.ui.ReferrerItemActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 我的引荐 (ReferrerActivity from the me tab): bind my referrer, see it, see whom I referred. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    /**
     * Each call starts the main tabs afresh, so it still works after login() or use() has switched
     * the current user.
     */
    private static ReferrerItemActivity item(int row) {
        MyActivity me = openMe();
        tap(me, R.id.my_referrer_lin);
        ReferrerActivity referrer = opened(ReferrerActivity.class);
        // row is a view id inside ReferrerActivity, not a list position.
        tap(referrer, row);
        return opened(ReferrerItemActivity.class);
    }

    private static void type(ReferrerItemActivity screen, String phone, String again) {
        ((EditText) screen.findViewById(R.id.edphone)).setText(phone);
        ((EditText) screen.findViewById(R.id.edphoneok)).setText(again);
        tap(screen, R.id.ok);
    }

    @Test
    public void bindMyReferrerThenSeeIt() throws Exception {
        JSONObject boss = login("老王");
        login("小明");
        // Nothing bound yet: 我的引荐人 falls back to the form.
        final ReferrerItemActivity none = item(R.id.referrer_my_lin);
        // With no referrer bound, the form layout LinearLayout0 becomes visible once the lookup
        // returns.
        await(() -> none.findViewById(R.id.LinearLayout0).getVisibility() == View.VISIBLE);

        final ReferrerItemActivity bind = item(R.id.referrer_bind_lin);
        // An empty first field gives 请输入值 and mismatched fields give 请两次输入正确; both toasts are read
        // without waiting, so neither check needs a request.
        type(bind, "", boss.getString("account"));
        assertEquals("请输入值", ShadowToast.getTextOfLatestToast());
        type(bind, boss.getString("account"), "13900000000");
        assertEquals("请两次输入正确", ShadowToast.getTextOfLatestToast());
        type(bind, boss.getString("account"), boss.getString("account"));
        await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful bind switches the same screen to show the referrer's phone and hides the
        // form.
        assertEquals(boss.getString("account"), text(bind, R.id.phone));
        assertEquals(View.GONE, bind.findViewById(R.id.LinearLayout0).getVisibility());

        final ReferrerItemActivity mine = item(R.id.referrer_my_lin);
        await(() -> text(mine, R.id.phone).equals(boss.getString("account")));
        assertEquals(bind.getString(R.string.referrer_title0), text(mine, R.id.title));

        final ReferrerItemActivity again = item(R.id.referrer_bind_lin);
        // The server refuses a second bind for a user who already has a referrer, and its message
        // is shown as a toast.
        type(again, boss.getString("account"), boss.getString("account"));
        await(() -> "您已绑定过推荐人".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theReferrerSeesWhomTheyReferred() throws Exception {
        JSONObject boss = login("老王");
        String[] names = {"小明", "小红"};
        // Two users in turn bind the same referrer, and the toast is reset after each so the next
        // wait cannot match the previous 绑定成功.
        for (String name : names) {
            login(name);
            final ReferrerItemActivity bind = item(R.id.referrer_bind_lin);
            type(bind, boss.getString("account"), boss.getString("account"));
            await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        // use() switches back to the referrer's stored login.
        use(boss);
        final ReferrerItemActivity list = item(R.id.referrer_referred_lin);
        await(() -> text(list, R.id.title).equals("当前绑定您的人，一共2位"));
        final ListView rows = (ListView) list.findViewById(R.id.ListView);
        final ListAdapter people = Me.rows(list, R.id.ListView);
        // Both rows are built through getView and flattened to text; each name is followed by two
        // spaces and some text is masked with ****.
        String shown = texts(people.getView(0, null, rows)) + texts(people.getView(1, null, rows));
        assertTrue(shown, shown.contains("小明  ") && shown.contains("小红  ") && shown.contains("****"));
        // Pulling the list down reloads it from the first page.
        pull(rows);
        // Two rows after the pull shows the reload replaced the list; appending the first page
        // again would give four.
        await(() -> people.getCount() == 2);
        assertEquals("当前绑定您的人，一共2位", text(list, R.id.title));
    }
}
