/*
 * Checks that each of the home, map and me screens opens the novice guide on its first visit only.
 * A newly registered user is logged in, each screen is started, and next opens the guide screen
 * that it asked for; the guide's "guide" extra and its page count are then checked. Starting all
 * three screens again must ask for no guide at all. The home guide also shows that a drag on its
 * last page closes it.
 */
package com.allarex.doulao.account;

import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.allarex.doulao.R;
import com.allarex.doulao.map.MainMap;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.NoviceGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-use guides of the home, map and me screens. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    @Test
    public void guidesShowOnTheFirstVisitOnly() throws Exception {
        // login registers a phone no other test uses, so the user has not yet passed any of the
        // guides.
        login("新手");
        start(MainTabActivity.class);
        NoviceGuideActivity home = next(NoviceGuideActivity.class);
        assertEquals(NoviceGuideActivity.GUIDE_HOME, home.getIntent().getIntExtra("guide", 0));
        ViewPager pager = home.findViewById(R.id.novice_viewpage);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the 3 pages, and the jump has no animation; the guide stays open
        // until the 40-pixel leftward drag.
        pager.setCurrentItem(2, false);
        assertFalse(home.isFinishing());
        pager.beginFakeDrag();
        pager.fakeDragBy(-40);
        assertTrue("dragging on the last page closes the guide", home.isFinishing());

        start(MainMap.class);
        assertEquals(3, pages(next(NoviceGuideActivity.class), NoviceGuideActivity.GUIDE_MAP));
        start(MyActivity.class);
        assertEquals(5, pages(next(NoviceGuideActivity.class), NoviceGuideActivity.GUIDE_MY));

        start(MainTabActivity.class);
        start(MainMap.class);
        start(MyActivity.class);
        // started() takes the queued start intents one by one until none are left, so every screen
        // the three restarts asked for is checked, not only the last one.
        for (Intent i; (i = started()) != null; ) {
            assertFalse(NoviceGuideActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    /**
     * Asserts that the guide was opened for the expected screen (the extra reads 0 if it is
     * missing) and returns how many pages its pager holds.
     */
    private static int pages(NoviceGuideActivity guide, int kind) {
        assertEquals(kind, guide.getIntent().getIntExtra("guide", 0));
        return ((ViewPager) guide.findViewById(R.id.novice_viewpage)).getAdapter().getCount();
    }
}
