/*
 * Checks the forgotten-password flow, with its chain login → forget → code → change, the checks on
 * the password fields, and changing the password from the settings. Results are confirmed outside
 * the app: logInState logs in against the backend directly and reads the state it answers. The
 * tests expect 0 for the accepted password and 1 for a refused one. Codes are read from the
 * backend's log once the code screen's countdown shows.
 */
package com.allarex.doulao.account;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.awaitNext;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.register;
import static com.allarex.doulao.TestSupport.requestUrls;
import static com.allarex.doulao.TestSupport.smsCode;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.ChangepwdActivity;
import com.allarex.doulao.ui.CodeActivity;
import com.allarex.doulao.ui.ForgetpwdActivity;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.ui.SettingActivity;
import com.allarex.doulao.utils.UUID;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password (code, then a new one) and changing the password from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = register("忘密码", "1");
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.forget_pwd);
        ForgetpwdActivity forget = next(ForgetpwdActivity.class);
        type(forget, R.id.phone, phone);
        tap(forget, R.id.getcode);
        CodeActivity code = next(CodeActivity.class);
        assertEquals("找回密码", text(code, R.id.title_txt_center));
        await(() -> code.findViewById(R.id.time).getVisibility() == View.VISIBLE);
        type(code, R.id.code, smsCode(phone));
        tap(code, R.id.ok);
        ChangepwdActivity change = awaitNext(ChangepwdActivity.class);
        // The & has a meaning in a query string. The check below asserts that the change request
        // carries no pwd= in its address at all.
        type(change, R.id.pwd, "new&pass");
        type(change, R.id.okpwd, "new&pass");
        // Set up after typing and before the tap, so it holds only the change request and what
        // follows.
        List<String> urls = requestUrls();
        tap(change, R.id.ok);
        await(change::isFinishing);
        assertTrue(urls.toString(), urls.toString().contains("/modifyPwd") && !urls.toString().contains("pwd="));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change also finishes the code and forget screens behind it.
        assertTrue(code.isFinishing());
        assertTrue(forget.isFinishing());
        // The new password now logs in (0) and the old one is refused (1).
        assertEquals(0, logInState(phone, "new&pass"));
        assertEquals(1, logInState(phone, "123456"));
    }

    @Test
    public void passwordScreensCheckTheirFields() throws Exception {
        ForgetpwdActivity forget = start(ForgetpwdActivity.class);
        // With no number typed, the forget screen only toasts; assertNull shows that no screen was
        // started.
        tap(forget, R.id.getcode);
        assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A real account id is needed; it goes in under the same myAuraId extra that the settings
        // screen sends.
        String id = login("改密码").getString("myAuraId");
        ChangepwdActivity change = start(ChangepwdActivity.class,
                new Intent().putExtra("myAuraId", id));
        Button ok = change.findViewById(R.id.ok);
        type(change, R.id.pwd, "abcdef");
        tap(change, R.id.ok);
        // With only one field filled, a toast asks for the password. A mismatch instead shows on
        // the OK button and disables it until the second field matches again.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.okpwd, "abcdeg");
        tap(change, R.id.ok);
        assertEquals("两次密码不一致", ok.getText().toString());
        assertFalse(ok.isClickable());
        type(change, R.id.okpwd, "abcdef");
        assertEquals("确定", ok.getText().toString());
        assertTrue(ok.isClickable());
        // No valid pair was ever submitted, so the screen stays open.
        assertFalse(change.isFinishing());
    }

    @Test
    public void settingsChangeThePassword() throws Exception {
        JSONObject user = login("设置改密");
        SettingActivity settings = start(SettingActivity.class);
        tap(settings, R.id.changepassword);
        ChangepwdActivity change = next(ChangepwdActivity.class);
        assertEquals(user.getString("myAuraId"), change.getIntent().getStringExtra("myAuraId"));
        type(change, R.id.pwd, "654321");
        type(change, R.id.okpwd, "654321");
        tap(change, R.id.ok);
        await(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Only the change screen finishes; settings stays under it.
        assertFalse(settings.isFinishing());
        // The stored login record's account is the phone number used to log in.
        assertEquals(0, logInState(user.getString("account"), "654321"));
    }

    /**
     * An unsigned direct login with this device's UUID. It returns only the answer's state field.
     */
    private static int logInState(String phone, String pwd) throws Exception {
        return new JSONObject(backend("/AuraMesh_New/Login/UserLogin_New", "mobile", phone, "password", pwd,
                "uuid", UUID.getMyUUID(RuntimeEnvironment.getApplication()), "mei", "", "ll", "")).getInt("state");
    }
}
