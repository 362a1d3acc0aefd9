/*
 * Tests the shop screens: the collected-shops list from the me tab with its edit and delete mode,
 * the nearby-shops list from the find tab, and the industry picker. Lists are read through
 * Me.rows, which unwraps the header/footer adapter. row() builds a new row view for a position on
 * each call, so rows are fetched again after the list state changes. button() reads the title
 * bar's right button, and titleButton presses it.
 */
package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.titleButton;
import static com.allarex.doulao.me.Me.opened;
import static com.allarex.doulao.me.Me.openMe;
import static com.allarex.doulao.me.Me.openTab;
import static com.allarex.doulao.me.Me.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.model.Collect;
import com.allarex.doulao.ui.FindFjshActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyCollectActivity;
import com.allarex.doulao.ui.MyWebViewActivity;
import com.allarex.doulao.ui.SelectTradeActivity;
import com.pelridex.hotpot.code.JNICode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Shops: my collected shops (from the me tab), a nearby shop's page, and the industry picker. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    private static View row(Activity a, int list, int position) {
        // With null convertView and parent, the adapter builds a new row that reflects the current
        // state, such as edit mode or ticks.
        return rows(a, list).getView(position, null, null);
    }

    private static String button(Activity a) {
        return text(a.findViewById(R.id.title_ll_right), R.id.button1);
    }

    @Test
    public void editAndDeleteMyCollectedShops() throws Exception {
        JSONObject user = login("小明");
        MyActivity me = openMe();
        tap(me, R.id.my_collect_lin);
        final MyCollectActivity shops = opened(MyCollectActivity.class);
        // A new user's collection holds 3 shops on the backend, and the test waits for all of them
        // to load.
        await(() -> rows(shops, R.id.ListView).getCount() == 3);
        View first = row(shops, R.id.ListView, 0);
        String name = text(first, R.id.title);
        // The distance is a number followed by 米 or 公里, and the content is one of the category
        // characters 衣食住行其它.
        assertTrue(text(first, R.id.dis).matches("[0-9.]+ (米|公里)"));
        assertTrue("衣食住行其它".contains(text(first, R.id.content)));
        assertEquals(View.GONE, first.findViewById(R.id.checkbox).getVisibility());

        // Nothing ticked: 完成 sends nothing.
        titleButton(shops);
        // The title button toggles between 完成 and 编辑, and doing so with nothing ticked raises no
        // toast.
        assertEquals("完成", button(shops));
        titleButton(shops);
        assertEquals("编辑", button(shops));
        assertNull(ShadowToast.getTextOfLatestToast());

        titleButton(shops);
        // The row is fetched again after entering edit mode, because the earlier view was built
        // with its checkbox hidden.
        first = row(shops, R.id.ListView, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.checkbox).getVisibility());
        first.findViewById(R.id.checkbox).performClick();
        // Ticking row 0 shows its delete background on a newly built row.
        assertEquals(View.VISIBLE, row(shops, R.id.ListView, 0).findViewById(R.id.delete_bg).getVisibility());
        titleButton(shops);
        await(() -> "已删除1个收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("编辑", button(shops));
        assertEquals(2, rows(shops, R.id.ListView).getCount());
        // The server read uses a fixed location; splitting on shopId gives 3 parts, which means
        // two shops remain, and the deleted shop's name is gone.
        String held = backend("/AuraMesh_New/Shop/shopItem", "myAuraId", user.getString("myAuraId"), "ll", "30.552147,104.07338");
        assertTrue(!held.contains(name) && held.split("shopId").length == 3);
    }

    @Test
    public void nearbyShopOpensItsPage() throws Exception {
        login("小明");
        // The find tab's tag is "2".
        Activity find = openTab(R.id.rdbt_tab_find_view, "2");
        tap(find, R.id.find_merchant_layout);
        final FindFjshActivity nearby = opened(FindFjshActivity.class);
        await(() -> rows(nearby, R.id.find_fjsh_list).getCount() > 0);
        View shop = row(nearby, R.id.find_fjsh_list, 0);
        String name = text(shop, R.id.title);
        // The shop id comes from the row's Collect item, and the page address is weiwangUrl
        // followed by JNICode's code of that id.
        String shopId = ((Collect) rows(nearby, R.id.find_fjsh_list).getItem(0)).getShopId();
        shop.performClick();
        Intent web = started();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(name, web.getStringExtra("title"));
        assertEquals(MyWebViewActivity.weiwangUrl + JNICode.getJniCode().getCode(shopId), web.getStringExtra("webRrl"));
        // Starting the page with the same Intent shows the title extra in its title bar.
        MyWebViewActivity page = start(MyWebViewActivity.class, web);
        assertEquals(name, text(page, R.id.title_txt_center));
    }

    @Test
    public void industryPickerOpensEmpty() throws Exception {
        login("小明");
        SelectTradeActivity picker = start(SelectTradeActivity.class);
        assertEquals("选择行业", text(picker, R.id.title_txt_center));
        assertEquals("确定", button(picker));
        // With nothing chosen, 确定 starts no screen and leaves the picker open.
        titleButton(picker);
        assertNull(started());
        assertTrue(!picker.isFinishing());
    }
}
