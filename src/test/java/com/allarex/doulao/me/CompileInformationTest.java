/*
 * Exercises the whole-profile form. open logs a user in, optionally stores a profile through the
 * backend, starts the user's details screen and presses its title button until an activity start
 * is recorded, then returns the form. editEverythingAndSave changes every field, including the sex
 * and birthday wheels and the label and trade pickers, whose results back delivers to the form. It
 * then saves and compares both the form's result intent and the profile the backend holds.
 * nameIsChecked covers the nickname rules.
 */
package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.back;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.titleButton;
import static com.allarex.doulao.me.Me.drag;
import static com.allarex.doulao.me.Me.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.model.Personal;
import com.allarex.doulao.ui.CompileInformationActivity;
import com.allarex.doulao.ui.MyLabelActivity;
import com.allarex.doulao.ui.MyTradeActivity;
import com.allarex.doulao.ui.PersonalDetailsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

/** The whole-profile form (CompileInformationActivity), opened by 编辑 on my PersonalDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class CompileInformationTest {

    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    private JSONObject user;
    private PersonalDetailsActivity details;

    /** Opens the form for a new user, or for one with a profile filled in. */
    private CompileInformationActivity open(boolean filled) throws Exception {
        user = login("小明");
        if (filled) {
            // Industry is stored as head_index_name; birthday is the milliseconds of the calendar
            // date built here in the default time zone, which the form later shows as 1988-01-11.
            backend("/AuraMesh_New/Personal/setMyProfile_new", "myAuraId", user.getString("myAuraId"),
                    "industry", "IT_1_计算机/互联网/通信", "sigunature", "你好",
                    "birthday", "" + new GregorianCalendar(1988, 0, 11).getTimeInMillis());
        }
        details = start(PersonalDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalDetailsActivity.class).putExtra("Code", 1));
        // Clears the starts recorded so far, so the await ends only on a start caused by the title
        // button.
        Me.clearStarted();
        // The button is pressed on every poll, not just once, so an early press that starts
        // nothing cannot leave the await stuck.
        await(() -> {
            titleButton(details);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return opened(CompileInformationActivity.class);
    }

    private JSONObject held() throws Exception {
        return Me.held(user.getString("myAuraId"));
    }

    @Test
    public void editEverythingAndSave() throws Exception {
        final CompileInformationActivity form = open(true);
        assertEquals("小明", text(form, R.id.name));
        assertEquals("你好", text(form, R.id.label));
        ((EditText) form.findViewById(R.id.name)).setText("明明");
        ((EditText) form.findViewById(R.id.label)).setText("天天向上");
        tap(form, R.id.sex);
        // drag moves a wheel by a number of items; one step on the sex wheel gives 女.
        drag(form.findViewById(R.id.sexWheelView), 1);
        assertEquals("女", text(form, R.id.sex_tv));
        tap(form, R.id.birthday);
        // The wheels start at the birthday shown.
        assertEquals("1988-01-11", text(form, R.id.birthday_tv));
        // Year +2 from 1988 gives 1990, and day +20 from 11 gives 31.
        drag(form.findViewById(R.id.year), 2);
        drag(form.findViewById(R.id.day), 20);
        assertEquals("1990-01-31", text(form, R.id.birthday_tv));
        drag(form.findViewById(R.id.month), 1);   // February has no 31st: the day wheel follows
        // February 1990 has 28 days, so the 31st carries over 31 − 28 = 3 days into the next
        // month.
        assertEquals("1990-02-03", text(form, R.id.birthday_tv));
        tap(form, R.id.LinearOk);

        tap(form, R.id.MyLabel);
        final MyLabelActivity labels = next(MyLabelActivity.class);
        // Sex 2 now: the label screen offers the female set, whose fifth is 女神.
        ((GridView) labels.findViewById(R.id.select_GridView)).performItemClick(null, 4, 0);
        titleButton(labels);
        await(() -> labels.isFinishing());
        // back hands the label screen's result to the form; one chosen label fills the grid and
        // hides the empty-label text.
        back(form, labels);
        assertEquals(1, ((GridView) form.findViewById(R.id.labelGridView)).getAdapter().getCount());
        assertEquals(View.GONE, form.findViewById(R.id.label_tv).getVisibility());

        tap(form, R.id.MyTrade);
        final MyTradeActivity trade = next(MyTradeActivity.class);
        ((ListView) trade.findViewById(R.id.ListView)).performItemClick(null, 9, 0);
        titleButton(trade);
        await(() -> trade.isFinishing());
        back(form, trade);
        assertEquals("法律", text(form, R.id.trade_head));
        assertEquals("律师/法务", text(form, R.id.trade_tv));

        tap(form, R.id.ok);
        await(() -> form.isFinishing());
        // Result code 20 carries the edited Personal as "data" inside a bundle that is itself
        // stored under "data".
        assertEquals(20, shadowOf(form).getResultCode());
        Personal edited = (Personal) shadowOf(form).getResultIntent().getBundleExtra("data").getSerializable("data");
        assertEquals("明明", edited.getScreenName());
        JSONObject held = held();
        assertEquals("明明", held.getString("screenName"));
        assertEquals("天天向上", held.getString("sigunature"));
        // 女 is stored as gender 2.
        assertEquals(2, held.getInt("gender"));
        assertEquals("法律_4_律师/法务", held.getString("industry"));
        assertEquals("[\"女神\"]", held.getJSONArray("tags").toString());
        // The stored birthday equals the form's, and the details screen's age line then ends with
        // the sign for that month and day.
        assertEquals(edited.getBirthday(), held.getLong("birthday"));
        back(details, form);
        assertTrue(text(details, R.id.age), text(details, R.id.age).endsWith("（水瓶座）"));
    }

    @Test
    public void nameIsChecked() throws Exception {
        CompileInformationActivity form = open(false);
        EditText name = (EditText) form.findViewById(R.id.name);
        // A name of spaces alone is treated as no name.
        name.setText("  ");
        tap(form, R.id.ok);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        name.setText("一二三四五六七八");            // 16 by the display count (a CJK character counts 2)
        tap(form, R.id.ok);
        assertEquals("昵称格式错误", ShadowToast.getTextOfLatestToast());
        name.setText("一二三四五六七");              // 14 passes
        tap(form, R.id.ok);
        // A valid name alone is enough to save on a new user's form.
        await(() -> form.isFinishing());
    }
}
