/*
 * Tests the user's own profile screen and the editors it opens; most tests begin with open, which
 * logs in as 小明 and reaches the page from the me tab's avatar. Editors are reached with edit. Once
 * an editor finishes, back returns to the page, and the page's fields are checked together with
 * held(), the profile the backend stores. The avatar tests deliver activity results by hand with
 * receiveResult. The album path reads a file path from Gallery, registered under the "media"
 * authority. The camera path recreates the screen before its result arrives.
 */
package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.back;
import static com.allarex.doulao.TestSupport.camera;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.picture;
import static com.allarex.doulao.TestSupport.popup;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.titleButton;
import static com.allarex.doulao.me.Me.drag;
import static com.allarex.doulao.me.Me.opened;
import static com.allarex.doulao.me.Me.openMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.DynamicParticularsActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyLabelActivity;
import com.allarex.doulao.ui.MyTradeActivity;
import com.allarex.doulao.ui.MyWebViewActivity;
import com.allarex.doulao.ui.UpdBirthdayActivity;
import com.allarex.doulao.ui.UpdMobilePhoneByPwdActivity;
import com.allarex.doulao.ui.UpdNickNameActivity;
import com.allarex.doulao.ui.UpdSignatureActivity;
import com.allarex.doulao.ui.UpdatePersonaActivity;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My own profile (UpdatePersonaActivity, opened from the me tab's avatar) and its editors. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /**
     * TestSupport.fresh runs before each test.
     */
    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    /**
     * Set only by open and read by held, so held works only in tests that call open first.
     */
    private JSONObject user;

    private UpdatePersonaActivity open() throws Exception {
        user = login("小明");
        MyActivity me = openMe();
        tap(me, R.id.head_portrait);
        final UpdatePersonaActivity page = opened(UpdatePersonaActivity.class);
        // Waits for the name given to login, so the page has its data before a test taps anything.
        await(() -> text(page, R.id.per_nick_name_tv).equals("小明"));
        return page;
    }

    /** The profile the backend now holds for the user. */
    private JSONObject held() throws Exception {
        return Me.held(user.getString("myAuraId"));
    }

    /** Taps a row of the profile and opens the editor it starts. */
    private static <T extends Activity> T edit(Activity page, int row, Class<T> editor) {
        tap(page, row);
        return opened(editor);
    }

    @Test
    public void showsMyProfile() throws Exception {
        UpdatePersonaActivity page = open();
        assertEquals(user.getString("account"), text(page, R.id.per_phone_tv));
        assertEquals(user.getString("doulaoId"), text(page, R.id.per_doulao_num_tv));
        // A new login shows gender 男, 未认证 for real name, and the placeholders for empty industry
        // and labels.
        assertEquals("男", text(page, R.id.per_gender_tv));
        assertEquals("未认证", text(page, R.id.per_real_name_tv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.upd_not_trade_tv).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.udp_not_label_tv).getVisibility());
        tap(page, R.id.per_my_dynamic);
        // Here started returns a single Intent.
        Intent posts = started();
        assertEquals(DynamicParticularsActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(user.getString("myAuraId"), posts.getStringExtra("MyAuraId"));
        tap(page, R.id.upd_mobile_phone);
        Intent phone = started();
        assertEquals(UpdMobilePhoneByPwdActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals(user.getString("account"), phone.getStringExtra("mobile"));
        tap(page, R.id.per_real_name_layout);
        Intent web = started();
        // The real-name page address is smrzUrl followed by the account.
        assertEquals(MyWebViewActivity.smrzUrl + user.getString("account"), web.getStringExtra("webRrl"));
        assertEquals("实名认证", web.getStringExtra("title"));
    }

    /** The phone's picture gallery (MediaStore), which the album answers from: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the path before
         * registering it.
         */
        static String picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picture});
            return c;
        }

        // Not asked for by the app:
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        UpdatePersonaActivity page = open();
        // A picture file in the app's cache dir; its path is what Gallery reports.
        File picture = picture(new File(page.getCacheDir(), "IMG_0001.jpg"), 600, 400);
        Gallery.picture = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        tap(page, R.id.per_head_portrait);
        popup().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent album = started();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album answers with a content URI, which the app resolves through Gallery to a file
        // path.
        shadowOf(page).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = started();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture.getPath(), crop.getData().getPath());
        // The crop result is a 300×300 bitmap in the "data" extra.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The upload has landed once the backend's avatar points under /doulao/img.
        await(() -> held().getString("avatar").contains("/doulao/img"));
    }

    @Test
    public void cameraShotIsCroppedAfterTheScreenIsRecreated() throws Exception {
        login("小明");
        camera();
        // Built with an ActivityController instead of start, so the same screen can be recreated.
        ActivityController<UpdatePersonaActivity> screen = Robolectric.buildActivity(UpdatePersonaActivity.class).setup();
        tap(screen.get(), R.id.per_head_portrait);
        popup().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output URI the app chose for the shot.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The system recreates the screen (a rotation) while the camera app is in front.
        screen.recreate();
        // The result reaches the recreated instance with no data, so the crop can only use the
        // path if the app kept the output URI across recreation.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), started().getData().getPath());
    }

    @Test
    public void genderFromTheWheel() throws Exception {
        final UpdatePersonaActivity page = open();
        tap(page, R.id.per_gender_layout);
        // The popup's child 1 is the wheel and child 0 the confirm; one step moves from 男 to 女,
        // stored as gender 2.
        ViewGroup wheel = (ViewGroup) popup();
        drag(wheel.getChildAt(1), 1);
        wheel.getChildAt(0).performClick();
        await(() -> text(page, R.id.per_gender_tv).equals("女"));
        assertEquals(2, held().getInt("gender"));
    }

    @Test
    public void birthdayFromTheWheels() throws Exception {
        final UpdatePersonaActivity page = open();
        final UpdBirthdayActivity editor = edit(page, R.id.per_age_layout, UpdBirthdayActivity.class);
        // Moves the year wheel 20 steps back.
        drag(editor.findViewById(R.id.birthday_year), -20);
        Calendar c = Calendar.getInstance();
        // Expected text: this year minus 20 and today's month and day, zero-padded; Calendar
        // months start at 0, so March (2) prints as "03".
        String date = String.format("%d-%02d-%02d", c.get(Calendar.YEAR) - 20, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(date, text(editor, R.id.birthday_tv));
        titleButton(editor);
        await(() -> editor.isFinishing());
        // back hands the finished editor's result to the page.
        back(page, editor);
        // The age shown is 20, followed by a space and a full-width parenthesis.
        assertTrue(text(page, R.id.per_age_tv).startsWith("20 （"));
        Calendar held = Calendar.getInstance();
        // The backend stores the birthday as epoch milliseconds.
        held.setTimeInMillis(held().getLong("birthday"));
        assertEquals(c.get(Calendar.YEAR) - 20, held.get(Calendar.YEAR));
    }

    @Test
    public void nicknameIsCheckedThenSaved() throws Exception {
        final UpdatePersonaActivity page = open();
        final UpdNickNameActivity editor = edit(page, R.id.per_nick_name_layout, UpdNickNameActivity.class);
        assertEquals("小明", text(editor, R.id.upd_old_nick_name));
        EditText name = (EditText) editor.findViewById(R.id.upd_new_nick_name);
        // Paired with says: blank gives the empty message; one character and seventeen characters
        // both fall outside 2~16.
        String[] typed = {"  ", "明", "一二三四五六七八九十一二三四五六七"};
        String[] says = {"请输出昵称!", "昵称为2~16个字母或者汉字", "昵称为2~16个字母或者汉字"};
        for (int k = 0; k < typed.length; k++) {
            name.setText(typed[k]);
            titleButton(editor);
            assertEquals(says[k], ShadowToast.getTextOfLatestToast());
        }
        // The surrounding spaces are dropped before saving, as the three checks below show.
        name.setText(" 小明明 ");
        titleButton(editor);
        await(() -> editor.isFinishing());
        back(page, editor);
        assertEquals("小明明", text(page, R.id.per_nick_name_tv));
        // The page's header name follows the change too.
        assertEquals("小明明", text(page, R.id.head_name));
        assertEquals("小明明", held().getString("screenName"));
    }

    @Test
    public void signatureCountsAndIsSaved() throws Exception {
        final UpdatePersonaActivity page = open();
        final UpdSignatureActivity editor = edit(page, R.id.per_signature_layout, UpdSignatureActivity.class);
        EditText sign = (EditText) editor.findViewById(R.id.signature_edit_describe);
        titleButton(editor);
        assertEquals("请输出个性签名", ShadowToast.getTextOfLatestToast());
        sign.setText("天天开心 ");
        // The counter counts the trailing space (5 of 30), while the saved text is trimmed.
        assertEquals("5/30", text(editor, R.id.signature_count_describe));
        titleButton(editor);
        await(() -> editor.isFinishing());
        back(page, editor);
        assertEquals("天天开心", text(page, R.id.per_signature_tv));
        assertEquals("天天开心", held().getString("sigunature"));
    }

    @Test
    public void industryIsPicked() throws Exception {
        final UpdatePersonaActivity page = open();
        final MyTradeActivity editor = edit(page, R.id.per_trade_layout, MyTradeActivity.class);
        ListView rows = (ListView) editor.findViewById(R.id.ListView);
        // Position 4 is the 商业 row; its head and detail are stored joined by underscores around a
        // 2.
        rows.performItemClick(null, 4, 0);
        titleButton(editor);
        await(() -> editor.isFinishing());
        back(page, editor);
        assertEquals("商业", text(page, R.id.udp_trade_head));
        assertEquals("商业/服务员/个体经营", text(page, R.id.udp_trade_tv));
        assertEquals("商业_2_商业/服务员/个体经营", held().getString("industry"));
    }

    @Test
    public void labelsAreLimitedThenSaved() throws Exception {
        final UpdatePersonaActivity page = open();
        final MyLabelActivity editor = edit(page, R.id.per_my_label_layout, MyLabelActivity.class);
        GridView preset = (GridView) editor.findViewById(R.id.select_GridView);
        // The first preset label is 小鲜肉.
        assertEquals("小鲜肉", text(preset.getAdapter().getView(0, null, preset), R.id.label));
        EditText custom = (EditText) editor.findViewById(R.id.add_et);
        tap(editor, R.id.add);                       // nothing typed: nothing added
        GridView mine = (GridView) editor.findViewById(R.id.add_GridView);
        assertEquals(0, mine.getAdapter().getCount());
        // Seven custom labels fill the custom grid, and an eighth is refused.
        for (int k = 1; k <= 7; k++) {
            custom.setText("爱好" + k);
            tap(editor, R.id.add);
        }
        assertEquals(7, mine.getAdapter().getCount());
        custom.setText("爱好8");
        tap(editor, R.id.add);
        assertEquals("无法添加更多", ShadowToast.getTextOfLatestToast());
        assertEquals(7, mine.getAdapter().getCount());
        // Selection across both grids stops at five: presets 0–4 fill it, so preset 5 and custom 0
        // are refused; unselecting preset 0 frees the place custom 0 then takes.
        for (int k = 0; k < 6; k++) {                // the sixth is not taken
            preset.performItemClick(null, k, 0);
        }
        mine.performItemClick(null, 0, 0);          // nor is this one
        preset.performItemClick(null, 0, 0);        // a second tap unselects
        mine.performItemClick(null, 0, 0);
        titleButton(editor);
        await(() -> editor.isFinishing());
        back(page, editor);
        assertEquals(5, ((GridView) page.findViewById(R.id.upd_label_grid)).getAdapter().getCount());
        // The saved tags keep the order shown: the presets first, then the custom label.
        assertEquals("[\"帅哥\",\"潮男\",\"大叔\",\"男神\",\"爱好1\"]", held().getJSONArray("tags").toString());
    }
}
