/*
 * Tests RegisterActivity against the live backend. Each test types a phone, asks for the SMS code,
 * reads that code back from the backend's log with smsCode, fills in the fields and taps register.
 * It then checks the toasts, whether the screen finishes, and what the backend or the device
 * stored. The askCode helper asks for a code and waits until the countdown has started. The avatar
 * test feeds picture results to onActivityResult by hand, under the same request codes the app
 * uses for the album (2) and the camera (100).
 */
package com.allarex.doulao.account;

import com.allarex.doulao.TestSupport;
import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.newPhone;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.picture;
import static com.allarex.doulao.TestSupport.register;
import static com.allarex.doulao.TestSupport.smsCode;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.LoginUser;
import com.allarex.doulao.picture_selected.MultiImageSelectorActivity;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.ui.RegisterActivity;
import com.allarex.doulao.ui.Web;
import com.allarex.doulao.utils.spUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** Registering: the SMS code and its countdown, the avatar, the field checks, the agreement, the log-in after. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Walks the route from the login screen: its register button opens the form, and the form
     * finishes once the backend accepts the account.
     */
    @Test
    public void registeringLogsTheNewUserIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.register);
        RegisterActivity reg = next(RegisterActivity.class);
        String phone = newPhone();
        askCode(reg, phone);
        type(reg, R.id.code, smsCode(phone));
        type(reg, R.id.name, "新朋友");
        type(reg, R.id.pwd, "abcdef");
        tap(reg, R.id.register);
        await(reg::isFinishing);
        assertEquals("注册完成", ShadowToast.getTextOfLatestToast());
        // The form's result code and intent reach the login screen under request code 100, as the
        // platform would deliver them on return; the login screen then finishes and opens the main
        // tabs.
        shadowOf(login).callOnActivityResult(100, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        await(login::isFinishing);
        next(MainTabActivity.class);
        LoginUser user = new spUser(login).getLoginUser();
        assertEquals(phone, user.getAccount());
        assertEquals("新朋友", user.getScreenName());
        // No avatar was picked, yet the stored small picture is an http address, which shows that
        // a built-in picture was uploaded.
        assertTrue("a built-in avatar was uploaded", user.getSmall().startsWith("http"));
    }

    /**
     * Traces the checks in the order they fire: a phone of 10 digits, a phone already registered,
     * a missing code, a missing nickname, an 8-character nickname (refused) against a 7-character
     * one (passes), a 5-character password, the phone checked again at register, and finally a
     * code the backend rejects.
     */
    @Test
    public void registerChecksTheFieldsAndTheCode() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.phone, "1380013800");
        tap(reg, R.id.codetime);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // register returns the phone of an account the backend already holds, so the code request
        // is refused and the button stays clickable.
        type(reg, R.id.phone, register("已注册", "1"));
        tap(reg, R.id.codetime);
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reg.findViewById(R.id.codetime).isClickable());
        tap(reg, R.id.register);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        askCode(reg, phone);
        tap(reg, R.id.register);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.name, "一二三四五六七八");
        tap(reg, R.id.register);
        assertEquals("昵称格式错误", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.name, "一二三四五六七");
        type(reg, R.id.pwd, "12345");
        tap(reg, R.id.register);
        assertEquals("请输入不小于6位的密码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.pwd, "123456");
        type(reg, R.id.phone, "1380013800");
        tap(reg, R.id.register);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.phone, phone);
        String code = smsCode(phone);
        // Picks a code that differs from the one sent: if the real code is 000000 it types 111111,
        // otherwise it types 000000.
        type(reg, R.id.code, code.equals("000000") ? "111111" : "000000");
        tap(reg, R.id.register);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the form open so the user can correct it.
        assertFalse(reg.isFinishing());

        // Sixty seconds of the app's clock let the countdown run out, after which the button's
        // label and clickability come back.
        idle(60000);
        assertEquals("重新获取验证码", text(reg, R.id.codetime));
        assertTrue(reg.findViewById(R.id.codetime).isClickable());
    }

    /**
     * A camera attempt before any camera app is installed only shows a toast. The album then opens
     * the single-choice picker, and its select_result list comes back under request code 2. The
     * camera, once installed, writes to the EXTRA_OUTPUT file and returns no data under request
     * code 100. Each step checks the width of the head picture.
     */
    @Test
    public void avatarFromTheCameraOrTheAlbumIsUploaded() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        ImageView head = reg.findViewById(R.id.head);
        tap(reg, R.id.login_logo);
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        assertEquals("没有系统相机", ShadowToast.getTextOfLatestToast());

        tap(reg, R.id.login_logo);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(MultiImageSelectorActivity.MODE_SINGLE, pick.getIntExtra("select_count_mode", -1));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(new File(reg.getCacheDir(), "album.jpg"), 200, 100).getPath());
        shadowOf(reg).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // A width of 200 shows that the picked album file, and not an earlier picture, is
        // displayed.
        assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

        TestSupport.camera();
        tap(reg, R.id.login_logo);
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        Intent shot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 120x240 photo at the path the app handed to the camera; the result carries no
        // intent, so the app has to read its own output file.
        picture(new File(out.getPath()), 120, 240);
        shadowOf(reg).callOnActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(120, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

        String phone = newPhone();
        askCode(reg, phone);
        type(reg, R.id.code, smsCode(phone));
        type(reg, R.id.name, "拍照的");
        type(reg, R.id.pwd, "123456");
        tap(reg, R.id.register);
        await(reg::isFinishing);
        // Logs in on the backend directly with a throwaway uuid to read the stored record's small
        // picture, without changing the user stored on the device.
        JSONObject user = new JSONObject(backend("/AuraMesh_New/Login/UserLogin_New", "mobile", phone,
                "password", "123456", "uuid", "check", "mei", "", "ll", ""));
        try (InputStream in = new URL(user.getString("small")).openStream()) {
            // Width 120 means the last avatar chosen, the camera photo, is the one uploaded, not
            // the 200-wide album picture.
            assertEquals("the camera's photo was uploaded", 120, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void agreementOpensInAWebPage() {
        RegisterActivity reg = start(RegisterActivity.class);
        tap(reg, R.id.usermanual);
        Web web = next(Web.class);
        assertEquals("兜捞用户协议", text(web, R.id.title_txt_center));
        assertEquals("http://share.agreement.example/tk.htm",
                shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    /**
     * The label turning into digits followed by s means the backend accepted the request and the
     * countdown is running; the button must stay unclickable for as long as it runs.
     */
    private static void askCode(RegisterActivity reg, String phone) {
        type(reg, R.id.phone, phone);
        tap(reg, R.id.codetime);
        await(() -> text(reg, R.id.codetime).matches("\\d+s"));
        assertFalse(reg.findViewById(R.id.codetime).isClickable());
    }
}
