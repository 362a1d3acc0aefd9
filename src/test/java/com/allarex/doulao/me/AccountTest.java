/*
 * Checks the account screen reached from the me tab, using balances built through the backend.
 * open logs in two friends and a user and gives each 20 experience with earn. Each friend then
 * gives the user 20, and open waits for the me tab to show 60 before opening the account screen.
 * item opens one balance's record list, and rows flattens its rows into comparable strings. The
 * tests cover the balances, the record lists, the cash views and the experience-to-flow-stone
 * conversion, which the open records screen must pick up by reloading.
 */
package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.me.Me.opened;
import static com.allarex.doulao.me.Me.openMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.ConversionFlowActivity;
import com.allarex.doulao.ui.MyAccountActivity;
import com.allarex.doulao.ui.MyAccountItemActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My account (MyAccountActivity from the me tab's balances), its records, withdrawal and conversion. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    /**
     * The logged-in user from open; balancesAndRecords reads its account field to build the
     * withdrawal address.
     */
    private JSONObject user;

    /** 20 experience: the sign-in task claimed, then signed in; the chat task claimed, then three chats. */
    private static void earn(String id) throws Exception {
        // Claiming task 1 and then signing in gives 5 plus 5 (the rows 完成任务：每日签到 5 and 每日签到 5).
        // Claiming task 2 and then chatting three times gives 10 (完成任务：聊天达人 10), for 20 in all.
        backend("/AuraMesh_New/TastFlow/receiveTask", "myAuraId", id, "taskNum", "1");
        backend("/AuraMesh_New/TastFlow/signin", "myAuraId", id);
        backend("/AuraMesh_New/TastFlow/receiveTask", "myAuraId", id, "taskNum", "2");
        for (int k = 0; k < 3; k++) {
            backend("/AuraMesh_New/Experience/upActive", "myAuraId", id);
        }
    }

    /** A user with 60 experience: 20 earned, 40 given by two friends. */
    private MyAccountActivity open() throws Exception {
        // The friends log in first, so the user's login comes last and is the one the me tab
        // shows.
        String[] friends = {login("小红").getString("myAuraId"), login("小刚").getString("myAuraId")};
        user = login("小明");
        String id = user.getString("myAuraId");
        earn(id);
        for (String f : friends) {
            earn(f);
            // Each friend gives the user 20: 20 + 2 × 20 = 60. These gifts don't appear in the
            // user's experience records, which list only the three task rows.
            backend("/AuraMesh_New/Adbooks/exceptional", "myAuraId", f, "otherId", id, "dynamicId", "", "exp", "20");
        }
        final MyActivity me = openMe();
        // Waits for 60 before tapping, so the account screen opens with the final figures.
        await(() -> text(me, R.id.my_experience).equals("60"));
        tap(me, R.id.my_acivity_jy);
        return opened(MyAccountActivity.class);
    }

    private static MyAccountItemActivity item(MyAccountActivity account, int row) {
        // row is the id of a balance's row on the account screen; tapping it opens that balance's
        // records.
        tap(account, row);
        return opened(MyAccountItemActivity.class);
    }

    /** The record rows shown: "message countent". */
    private static List<String> rows(Activity a) {
        List<String> out = new ArrayList<>();
        for (String row : TestSupport.rows((ListView) a.findViewById(R.id.ListView))) {
            // Fields are joined by '|'. A time field of digits, colons, spaces and dashes between
            // bars becomes one space, and the remaining bars are dropped, so message|time|amount
            // becomes "message amount".
            out.add(row.replaceAll("\\|[0-9: -]+\\|", " ").replace("|", ""));
        }
        return out;
    }

    @Test
    public void balancesAndRecords() throws Exception {
        MyAccountActivity account = open();
        assertEquals("60", text(account, R.id.myaccount_experience_num));
        assertEquals("0.00", text(account, R.id.myaccount_cash_num));
        assertEquals("0", text(account, R.id.myaccount_flow_num));
        final MyAccountItemActivity exp = item(account, R.id.myaccount_experience_lin);
        // Three rows, newest first: the chat task, the sign-in task, then the sign-in itself.
        await(() -> rows(exp).size() == 3);
        assertEquals("当前经验值", text(exp, R.id.title));
        assertEquals("60", text(exp, R.id.value));
        assertEquals("[完成任务：聊天达人 10, 完成任务：每日签到 5, 每日签到 5]", rows(exp).toString());
        final MyAccountItemActivity cash = item(account, R.id.myaccount_cash_lin);
        await(() -> text(cash, R.id.value).equals("0.00"));
        assertEquals("当前现金", text(cash, R.id.title));
        // atm switches the cash screen in place to the piggy-bank view (存钱罐). cash switches back
        // before conversion opens the withdrawal page, whose address is MyWebViewActivity.txUrl
        // plus the user's account.
        tap(cash, R.id.atm);
        assertEquals("存钱罐", text(cash, R.id.title));
        await(() -> text(cash, R.id.value).equals("0.00"));
        tap(cash, R.id.cash);
        tap(cash, R.id.conversion);
        Intent web = started();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MyWebViewActivity.txUrl + user.getString("account"), web.getStringExtra("webRrl"));
        assertEquals("提现", web.getStringExtra("title"));
    }

    @Test
    public void experienceIsConvertedToFlowStones() throws Exception {
        MyAccountActivity account = open();
        final MyAccountItemActivity records = item(account, R.id.myaccount_experience_lin);
        await(() -> rows(records).size() == 3);
        // The converter opens from the experience records screen, which stays open behind it to
        // receive the update.
        tap(records, R.id.conversion);
        final ConversionFlowActivity convert = opened(ConversionFlowActivity.class);
        await(() -> text(convert, R.id.kjy).equals("60"));
        // At 50 experience per stone, 2 stones need 100 against 60 and are refused with a toast. 1
        // stone costs 50 (sjy) and leaves 10 (yjy).
        assertEquals("50经验值 = 1 流量石", text(convert, R.id.yige));
        EditText amount = (EditText) convert.findViewById(R.id.ed);
        amount.setText("0");
        tap(convert, R.id.ok);                       // 0 (or nothing) sends nothing
        assertNull(ShadowToast.getTextOfLatestToast());
        amount.setText("2");
        tap(convert, R.id.ok);
        await(() -> "经验值不足，兑换2个流量石需要100经验值".equals(ShadowToast.getTextOfLatestToast()));
        amount.setText("1");
        assertEquals("50", text(convert, R.id.sjy));
        assertEquals("10", text(convert, R.id.yjy));  // still reckoned from the balance
        tap(convert, R.id.ok);
        // A successful conversion finishes the converter before its toast is checked.
        await(() -> convert.isFinishing());
        assertEquals("兑换成功，获得1个流量石", ShadowToast.getTextOfLatestToast());
        // The records screen hears of it and reloads its first page.
        await(() -> rows(records).size() == 4 && text(records, R.id.value).equals("10"));
        // The conversion is the newest row, listed first at -50, and the balance reads 60 - 50 =
        // 10.
        assertEquals("兑换1个流量石 -50", rows(records).get(0));
        final MyAccountItemActivity flow = item(account, R.id.myaccount_flow_lin);
        await(() -> rows(flow).size() == 1);
        assertEquals("当前流量石", text(flow, R.id.title));
        assertEquals("1", text(flow, R.id.value));
        // The flow balance is 1, with one record for the conversion.
        assertEquals("经验值兑换 1", rows(flow).get(0));
    }
}
