/*
 * Robolectric test of the avatar-source popup on the persona page. Tapping the portrait shows a
 * popup window. Its cancel row closes the popup and starts nothing. Its camera row closes the
 * popup and starts an image-capture intent.
 */
package com.allarex.doulao.friends;

import com.allarex.doulao.TestSupport;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.UpdatePersonaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The avatar source menu. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void avatarMenuOffersCameraAndCancel() throws Exception {
        login("Me");
        TestSupport.camera();
        UpdatePersonaActivity page = start(UpdatePersonaActivity.class);
        tap(page, R.id.per_head_portrait);
        // The popup is fetched once and checked again after the second tap, so the page is
        // expected to show the same window object each time rather than build a new one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        assertFalse(menu.isShowing());
        assertEquals(null, started());

        tap(page, R.id.per_head_portrait);
        assertTrue(menu.isShowing());
        // Here the camera row, not cancel, both dismisses the popup and starts the capture intent
        // checked below.
        menu.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        assertFalse(menu.isShowing());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());
    }
}
