/*
 * Exercises the me tab (MyActivity) under Robolectric against the test backend. Each test logs a
 * user in through TestSupport and may change server data or the stored login. It then opens the
 * tab with Me.openMe and waits for the asynchronous profile load before it checks views, toasts or
 * the Intent a tap started. Server data must be seeded before openMe, because the screen reads its
 * numbers when it loads. openTab clears the screens started earlier, so started() then reflects
 * only taps made inside the test.
 */
package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.menu;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.use;
import static com.allarex.doulao.me.Me.openMe;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.CommunicationRecordActivity;
import com.allarex.doulao.ui.HomeSignActivity;
import com.allarex.doulao.ui.MyAccountActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyCollectActivity;
import com.allarex.doulao.ui.MyMessageActivity;
import com.allarex.doulao.ui.MyTaskActivity;
import com.allarex.doulao.ui.MyVipActivity;
import com.allarex.doulao.ui.MyWebViewActivity;
import com.allarex.doulao.ui.ReferrerActivity;
import com.allarex.doulao.ui.SettingActivity;
import com.allarex.doulao.ui.ShareDoulao;
import com.allarex.doulao.ui.UpdatePersonaActivity;
import com.allarex.doulao.utils.URL;
import com.pelridex.hotpot.code.JNICode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The me tab: its dashboard, bars and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void fresh() {
        // Runs TestSupport.fresh before every test, so each test starts from that reset and logs
        // in its own users.
        TestSupport.fresh();
    }

    @Test
    public void dashboardShowsProfileBalancesAndSpeed() throws Exception {
        JSONObject user = login("小明");
        String id = user.getString("myAuraId");
        backend("/AuraMesh_New/TastFlow/signin", "myAuraId", id);          // 5 exp, activity 20
        backend("/AuraMesh_New/Experience/upActive", "myAuraId", id);      // a chat: activity 30
        backend("/AuraMesh_New/Experience/upActive", "myAuraId", id);      // activity 40
        // The three backend calls run before the tab opens, so its first profile load already sees
        // 5 exp and activity 40.
        final MyActivity me = openMe();
        // The wait covers both the name and the speed text, since both arrive with the profile
        // load; reading them straight after openMe could catch the layout's defaults.
        await(() -> text(me, R.id.nick_name).equals("小明") && text(me, R.id.my_acivity_active_text).equals("中速"));
        assertEquals("5", text(me, R.id.my_experience));
        // A new user has no cash and no flow, so both show zero in their own formats, with cash
        // carrying two decimals.
        assertEquals("0.00", text(me, R.id.my_cash));
        assertEquals("0", text(me, R.id.my_flow));
        assertEquals("马上升级", text(me, R.id.my_acivity_item_stime));
        // An ordinary user gets neither merchant part: the shop layout is GONE, and the V-net
        // entry is INVISIBLE, so it keeps its space.
        assertEquals(View.GONE, me.findViewById(R.id.is_commercial_layout).getVisibility());
        assertEquals(View.INVISIBLE, me.findViewById(R.id.my_v_new_lin).getVisibility());
    }

    @Test
    public void profileRefusedShowsTheServersWord() throws Exception {
        JSONObject user = login("小明");
        // Swapping the id in the stored login makes the server refuse the profile request, and
        // use() makes the app read the changed login.
        user.put("myAuraId", "999999999");            // an account the server no longer has
        use(user);
        openMe();
        // No view is checked here; the test passes once the server's own message appears as a
        // toast.
        await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void merchantSeesShopPartsAndOpensVNet() throws Exception {
        JSONObject user = Me.merchant(login("老板"));
        final MyActivity me = openMe();
        // The merchant parts show only after the profile loads, so the test waits for the V-net
        // entry to turn VISIBLE before checking the rest.
        await(() -> me.findViewById(R.id.my_v_new_lin).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, me.findViewById(R.id.is_commercial_layout).getVisibility());
        tap(me, R.id.my_v_new_lin);
        Intent web = started();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page address is weiwangUrl followed by JNICode's code of the merchant's account, and
        // the title extra is the nickname.
        assertEquals(MyWebViewActivity.weiwangUrl + JNICode.getJniCode().getCode(user.getString("account")),
                web.getStringExtra("webRrl"));
        assertEquals("老板", web.getStringExtra("title"));
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        login("小明");
        MyActivity me = openMe();
        // ids and screens are parallel arrays, so the k-th tap must start the k-th class; the last
        // three items all lead to MyAccountActivity.
        int[] ids = {R.id.head_portrait, R.id.my_share_lin, R.id.my_task_lin, R.id.my_sign_lin, R.id.my_msg_lin,
                R.id.my_addressbook_lin, R.id.my_vip_privilege, R.id.my_referrer_lin, R.id.my_collect_lin,
                R.id.my_acivity_xj, R.id.my_acivity_lls, R.id.my_acivity_jy};
        Class<?>[] screens = {UpdatePersonaActivity.class, ShareDoulao.class, MyTaskActivity.class,
                HomeSignActivity.class, MyMessageActivity.class, CommunicationRecordActivity.class,
                MyVipActivity.class, ReferrerActivity.class, MyCollectActivity.class, MyAccountActivity.class,
                MyAccountActivity.class, MyAccountActivity.class};
        for (int k = 0; k < ids.length; k++) {
            tap(me, ids[k]);
            assertEquals(screens[k].getName(), started().getComponent().getClassName());
        }
        // Title-menu item 0 opens the profile editor with Code 1, whereas a missing extra would
        // read as the default 0; item 2 opens the settings.
        menu(me, 0);
        Intent profile = started();
        assertEquals(UpdatePersonaActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("Code", 0));
        menu(me, 2);
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void ordersPageIsSignedWithTheFreshCardLevel() throws Exception {
        JSONObject user = login("小明");
        // The stored login still tells of a card that has since run out (the profile says -1).
        user.put("drLevel", "2");
        use(user);
        final MyActivity me = openMe();
        // The orders tap has to use the level from the freshly loaded profile (-1), not the stored
        // "2", so the test first waits for the name that comes with that load.
        await(() -> text(me, R.id.nick_name).equals("小明"));
        tap(me, R.id.my_collect_order);
        Intent web = started();
        String mobile = user.getString("account"), doulaoId = user.getString("doulaoId");
        // Expected address: OrderUsr, then the mobile, &doulaoId=id, &brickleave=-1 and &sign=
        // followed by URL.encryption over "mobile=…", "brickleave=-1" and "doulaoId=…" in that
        // order.
        assertEquals(MyWebViewActivity.OrderUsr + mobile + "&doulaoId=" + doulaoId + "&brickleave=-1&sign="
                + URL.encryption("mobile=" + mobile, "brickleave=-1", "doulaoId=" + doulaoId), web.getStringExtra("webRrl"));
        assertEquals("我的订单", web.getStringExtra("title"));
    }
}
