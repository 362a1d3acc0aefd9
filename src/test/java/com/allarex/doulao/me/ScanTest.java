/*
 * Tests how MyActivity handles text handed back by the QR scanner. scan() opens the scanner
 * through title-menu item 1 and checks that CaptureActivity was started. It then delivers the text
 * with callOnActivityResult under request code 0 and RESULT_OK. JSON codes are chosen by type:
 * shop_experience opens the give-experience page for merchants, and groupID joins a group. A share
 * link carrying an id asks to follow that user, and other text is refused with a toast.
 */
package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.menu;
import static com.allarex.doulao.TestSupport.popup;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.texts;
import static com.allarex.doulao.me.Me.openMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyWebViewActivity;
import com.allarex.doulao.view.CaptureActivity;
import com.pelridex.hotpot.code.JNICode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 扫一扫 on the me tab: the scanner's text handed back to MyActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    /** Opens the scanner from the title menu and hands its result back, as CaptureActivity does. */
    private static void scan(MyActivity me, String result) {
        menu(me, 1);
        // Reading the scanner Intent here means later started() calls see only what the result
        // itself caused.
        Intent scanner = started();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(me).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    /**
     * Builds a shop-experience code for a customer mobile, with sum 20 and an empty avatar.
     */
    private static String shopCode(String mobile) throws Exception {
        return new JSONObject().put("type", "shop_experience").put("value",
                new JSONObject().put("avatar", "").put("sum", "20").put("mobile", mobile)).toString();
    }

    @Test
    public void merchantCodeOpensTheGiveExperiencePage() throws Exception {
        JSONObject shop = Me.merchant(login("老板"));
        MyActivity me = openMe();
        // The scanned mobile is the customer's; the shop's own mobile comes from the logged-in
        // merchant's account.
        scan(me, shopCode("13800000001"));
        Intent web = started();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        String shopMobile = shop.getString("account");
        assertEquals(MyWebViewActivity.giveexperienceurl + JNICode.getJniCode().getCode(shopMobile), web.getStringExtra("webRrl"));
        // jscode wraps the JSON in showMsg('…'), and the regex strips that call so the inner
        // object can be parsed.
        JSONObject msg = new JSONObject(web.getStringExtra("jscode").replaceAll("^showMsg\\('|'\\)$", ""));
        assertEquals("13800000001", msg.getString("mobile"));
        assertEquals("20", msg.getString("money"));
        assertEquals(shopMobile, msg.getString("shop_mobile"));
        assertEquals(shop.getString("myAuraId"), msg.getString("userId"));
        // The code is the first 8 characters of JNICode's code over the customer mobile, the sum,
        // the shop mobile and a fixed suffix joined in that order.
        assertEquals(JNICode.getJniCode().getCode("13800000001" + "20" + shopMobile + "YOUR_SIGN_SALT").substring(0, 8),
                msg.getString("code"));
    }

    @Test
    public void groupCodeJoinsTheGroup() throws Exception {
        JSONObject owner = login("群主");
        // The group is created directly on the backend with the owner as its only member, and its
        // id is read from the reply.
        String groupId = new JSONObject(backend("/groupchat/createGroup", "groupMaster", owner.getString("myAuraId"),
                "groupMember", owner.getString("myAuraId"), "categoryCode", "1", "type", "1", "permission", "1",
                "declared", "", "groupName", "捞友群", "imgPath", "")).getString("groupId");
        JSONObject user = login("小明");
        MyActivity me = openMe();
        scan(me, new JSONObject().put("type", "groupID").put("value", groupId).toString());
        await(() -> "成功加入群<捞友群>".equals(ShadowToast.getTextOfLatestToast()));
        // After the join, groupInfo lists the scanning user's id.
        assertTrue(backend("/groupchat/groupInfo", "groupId", groupId).contains(user.getString("myAuraId")));
        // Scanning it again: the server refuses and the app says so.
        scan(me, new JSONObject().put("type", "groupID").put("value", groupId).toString());
        await(() -> "加群失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userLinkFollowsAfterConfirming() throws Exception {
        JSONObject other = login("小红");
        JSONObject user = login("小明");
        MyActivity me = openMe();
        // The id after "id=" picks the user, and a confirm dialog appears before any request is
        // sent.
        scan(me, "http://share.host.example/money.php?id=" + other.getString("myAuraId"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("是否添加关注他"));
        confirm.findViewById(R.id.surn).performClick();
        // The success message appears in a popup rather than a toast, so the wait checks popup().
        await(() -> popup() != null && texts(popup()).contains("关注成功，你们已成为好友"));
        // favorites 1 on the scanning user's counts confirms the follow.
        assertTrue(backend("/AuraMesh_New/AuraUser/getRelationNum", "myAuraId", user.getString("myAuraId"))
                .contains("\"favorites\":\"1\""));
    }

    @Test
    public void wrongCodesAreRefused() throws Exception {
        login("小明");
        MyActivity me = openMe();
        // A non-merchant scanning a shop code gets a toast, and no screen is started.
        scan(me, shopCode("13800000001"));
        assertEquals("只有商户才能打开商户二维码！", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // wrong and says are parallel: an unhandled JSON type, plain text, an https link, a
        // path-style link and another host are all refused, and only the last message lacks the
        // exclamation mark.
        String[] wrong = {"{\"type\":\"coupon\",\"value\":\"1\"}", "hello", "https://share.host.example/money.php?id=100001",
                "http://share.host.example/money.php/id/100001/and/more", "http://share.other.example/money.php?id=100001"};
        String[] says = {"获取二维码不符合！", "获取二维码不符合！", "获取二维码不符合！", "获取二维码不符合！", "获取二维码不符合"};
        for (int k = 0; k < wrong.length; k++) {
            ShadowToast.reset();
            scan(me, wrong[k]);
            // The scanned text serves as the assertion message, so a failure names the code that
            // broke.
            assertEquals(wrong[k], says[k], ShadowToast.getTextOfLatestToast());
        }
        // A group code without an id sends nothing and says nothing.
        ShadowToast.reset();
        scan(me, "{\"type\":\"groupID\"}");
        // With nothing to wait for, the test sleeps and then idles the main looper, so a late
        // toast would already be showing when none is asserted.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
