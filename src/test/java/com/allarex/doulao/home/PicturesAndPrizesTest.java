/*
 * Drives two screens that no other screen opens here, each started straight from its intent inside
 * Robolectric. The preview test writes three small JPEGs to the app cache, passes their paths
 * under "select_result", and checks the page counter on the done button, the choice icon and
 * finishing. The prize test reads rows of the prize RecyclerView through the row and icon helpers,
 * then switches on edit mode and toggles a row's check box by clicking the row.
 */
package com.allarex.doulao.home;

import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.picture;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.allarex.doulao.R;
import com.allarex.doulao.picture_selected.view.PicturePreview;
import com.allarex.doulao.ui.MyPrize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The picture preview and the rows of the prizes list (screens nothing opens, started with their extras). */
@RunWith(RobolectricTestRunner.class)
public class PicturesAndPrizesTest {

    @Test
    public void previewPagesThroughTheChosenPicturesAndTogglesTheChoice() throws Exception {
        // Each picture is written as a real 64x48 file, so the preview has actual images to page
        // through.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            paths.add(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".jpg"), 64, 48)
                    .getAbsolutePath());
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PicturePreview.class);
        i.putStringArrayListExtra("select_result", paths);
        PicturePreview preview = start(PicturePreview.class, i);
        // The counter is one-based over the passed list: page 0 of 3 paths shows "(1/3)".
        assertEquals("(1/3)完成", text(preview, R.id.preview_over));
        ((ViewPager) preview.findViewById(R.id.preview_pager)).setCurrentItem(1);
        // Setting the pager to index 1 relabels the same button "(2/3)", so the label follows the
        // pager and not a fixed value.
        assertEquals("(2/3)完成", text(preview, R.id.preview_over));

        ImageView choice = preview.findViewById(R.id.select_preview);
        // getCreatedFromResId names the resource the drawable was loaded from, so it tells which
        // state icon is showing.
        assertEquals(R.mipmap.report_on, shadowOf(choice.getDrawable()).getCreatedFromResId());
        tap(preview, R.id.select_preview);
        assertEquals(R.mipmap.report_off, shadowOf(choice.getDrawable()).getCreatedFromResId());
        // The counter button also ends the preview.
        tap(preview, R.id.preview_over);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void prizeRowsShowTheirKindAndToggleInEditMode() {
        MyPrize prizes = start(MyPrize.class);
        // Lets the list load and lay out before any row is looked up.
        idle(50);
        View first = row(prizes, 0);
        assertEquals("发", ((android.widget.TextView) first.findViewById(R.id.prize_title)).getText().toString());
        assertEquals("123", ((android.widget.TextView) first.findViewById(R.id.prize_time)).getText().toString());
        // Rows 0, 1 and 2 each carry a different icon resource, so one check per row covers three
        // kinds.
        assertEquals(R.mipmap.again_s, icon(first));
        assertEquals(R.mipmap.double_s, icon(row(prizes, 1)));
        assertEquals(R.mipmap.active_s, icon(row(prizes, 2)));
        CheckBox check = first.findViewById(R.id.check_log);
        assertEquals(View.GONE, check.getVisibility());

        // button1 turns on edit mode, and the row is looked up again afterwards so the assertions
        // read the view bound after the switch.
        tap(prizes, R.id.button1);
        first = row(prizes, 0);
        check = first.findViewById(R.id.check_log);
        assertEquals(View.VISIBLE, check.getVisibility());
        // In edit mode a click on the whole row flips its check box; two clicks bring it back to
        // unchecked.
        first.performClick();
        assertTrue(check.isChecked());
        first.performClick();
        assertFalse(check.isChecked());
    }

    /**
     * idle gives the RecyclerView a chance to lay out, since findViewHolderForAdapterPosition
     * finds only bound rows and a null holder would throw here.
     */
    static View row(MyPrize prizes, int i) {
        RecyclerView list = prizes.findViewById(R.id.prize_recyclerview);
        idle(50);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.prize_img)).getDrawable()).getCreatedFromResId();
    }
}
