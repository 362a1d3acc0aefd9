/*
 * Drives the daily sign-in screen through Robolectric against the test backend. A launch of the
 * main screen starts the screen, the me tab's sign row starts it again, and the next and last
 * buttons page its month calendar. The helpers at the bottom read the started-activity queue and
 * the calendar grid: open drains queued intents until it finds the wanted class, cells builds each
 * grid position's view, day picks the cell showing a number, and background maps a view's drawable
 * back to its resource. Because open consumes the queue, each test must open screens in the order
 * they were started.
 */
package com.allarex.doulao.home;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.HomeSignActivity;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.MyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.YearMonth;

/** Daily sign-in with its month calendar, opened at launch and from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    /** The device's clock shows today's date (the host's starts in 1970). */
    @Before
    public void setClock() {
        // Without this the month and day the screen shows would not match the LocalDate.now()
        // values that the assertions build.
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
    }

    @Test
    public void launchOffersSignInOnceADay() throws Exception {
        // Keeps the account so its myAuraId can query the sign record straight from the backend
        // below.
        JSONObject me = login("小明");
        start(MainTabActivity.class);
        HomeSignActivity sign = open(HomeSignActivity.class);
        LocalDate today = LocalDate.now();
        // The heading is the month number without padding, followed by the sign-in suffix, e.g.
        // 3月签到 for March.
        assertEquals(today.getMonthValue() + "月签到", text(sign, R.id.show));
        tap(sign, R.id.sing);
        await(() -> text(sign, R.id.sing).startsWith("签到成功"));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.skip).getVisibility());
        // The record is matched as year-month-day with no zero padding, because getMonthValue and
        // getDayOfMonth are plain ints: 7 March 2024 is looked for as 2024-3-7.
        assertTrue(backend("/AuraMesh_New/AuraUser/getSignRecord", "myAuraId", me.getString("myAuraId"),
                "year", "" + today.getYear(), "month", "" + today.getMonthValue())
                .contains(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth()));
        // Signing also repaints today's cell with the signed-in drawable.
        await(() -> background(day(sign, today.getDayOfMonth())) == R.mipmap.calendar_on);
        tap(sign, R.id.skip);
        assertTrue(sign.isFinishing());

        start(MainTabActivity.class);
        // A second launch on the same day still starts the screen, but it is finishing at once
        // because today is signed.
        assertTrue(open(HomeSignActivity.class).isFinishing());

        // Opened from the me tab, the screen stays up after signing, and its sign button then only
        // closes it.
        MyActivity mine = start(MyActivity.class);
        tap(mine, R.id.my_sign_lin);
        HomeSignActivity again = open(HomeSignActivity.class);
        assertFalse(again.isFinishing());
        assertEquals("已签到", text(again, R.id.sing));
        tap(again, R.id.sing);
        assertTrue(again.isFinishing());
    }

    @Test
    public void signingAfterBrowsingAnotherMonthStillSignsToday() throws Exception {
        login("小明");
        start(MainTabActivity.class);
        HomeSignActivity sign = open(HomeSignActivity.class);
        tap(sign, R.id.last);
        // From January this reads 12, since minusMonths wraps back into the previous year.
        assertEquals(LocalDate.now().minusMonths(1).getMonthValue() + "月签到", text(sign, R.id.show));
        tap(sign, R.id.sing);
        await(() -> text(sign, R.id.sing).startsWith("签到成功"));

        // The next launch finishing at once shows the tap signed today rather than a day of the
        // month being viewed.
        start(MainTabActivity.class);
        assertTrue(open(HomeSignActivity.class).isFinishing());
    }

    @Test
    public void calendarHasEachMonthsDaysAndMarksOnlyToday() throws Exception {
        login("小明");
        // The intent is built by hand with the MyActivity extra set to 1 and started directly,
        // without launching the main screen.
        Intent fromMe = new Intent(RuntimeEnvironment.getApplication(), HomeSignActivity.class);
        fromMe.putExtra("MyActivity", 1);
        HomeSignActivity sign = start(HomeSignActivity.class, fromMe);
        YearMonth shown = YearMonth.now();
        int today = LocalDate.now().getDayOfMonth();
        // Before signing, today's cell carries the today drawable, not the signed-in one.
        assertEquals(R.mipmap.calendar_today, background(day(sign, today)));
        // On through a leap February and past the same month next year.
        boolean leap = false;
        // Runs at least 12 times, then keeps going until a leap February has been shown; from
        // February of a leap year the next one is 48 steps away, the longest case.
        for (int i = 1; i <= 12 || !leap; i++) {
            tap(sign, R.id.next);
            shown = shown.plusMonths(1);
            leap |= shown.getMonthValue() == 2 && shown.isLeapYear();
            assertEquals(shown.getMonthValue() + "月签到", text(sign, R.id.show));
            int days = 0;
            for (TextView cell : cells(sign)) {
                // Blank cells have empty text, so only numbered cells count as days.
                days += cell.getText().length() > 0 ? 1 : 0;
                // No cell of a later month has any background, including the cell with today's
                // number, because background gives 0 for a view without one.
                assertEquals(shown + "-" + cell.getText(), 0, background(cell));
            }
            // The count must equal the month's real length, e.g. 29 for February 2028 and 28 for
            // February 2027.
            assertEquals(shown.toString(), shown.lengthOfMonth(), days);
        }
    }

    /** Opens the screen of that class that was started, passing over the others. */
    static <T extends Activity> T open(Class<T> c) {
        Intent i;
        // Each intent is removed as it is read, so intents for other classes found before the
        // match are lost.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(c.getName())) {
                // Starts the activity with the queued intent itself, so its extras reach the
                // screen.
                return start(c, i);
            }
        }
        throw new AssertionError(c.getSimpleName() + " was not started");
    }

    /** The calendar's day cells, blanks included. */
    static java.util.List<TextView> cells(HomeSignActivity sign) {
        GridView grid = sign.findViewById(R.id.myDate);
        java.util.List<TextView> cells = new java.util.ArrayList<>();
        // getView is asked for every adapter position, blanks included, with no view to recycle.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.add((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textDayDateMB));
        }
        return cells;
    }

    /** The calendar cell showing that day. */
    static TextView day(HomeSignActivity sign, int day) {
        for (TextView cell : cells(sign)) {
            // Compares the whole text, so 1 does not match 10 or 11; the first cell with that
            // number wins.
            if (cell.getText().toString().equals("" + day)) {
                return cell;
            }
        }
        throw new AssertionError("no day " + day);
    }

    static int background(View v) {
        // getCreatedFromResId gives the drawable's source resource, matched against R.mipmap ids;
        // a view with no background gives 0.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }
}
