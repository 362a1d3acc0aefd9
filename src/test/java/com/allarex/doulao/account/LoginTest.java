/*
 * Drives the login screen, its list of remembered numbers, binding a new device and the code
 * screen's countdown and resend against the live backend. Each test first registers a fresh
 * account through the backend directly, with password 123456. It then types into fields and taps,
 * and waits with await, because answers arrive on worker threads. next and awaitNext open the
 * screen started last with a parcelled copy of its intent. Codes come from smsCode, which reads
 * the backend's log, so it works only after the code screen shows its countdown.
 */
package com.allarex.doulao.account;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.awaitNext;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.newPhone;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.LoginUser;
import com.allarex.doulao.ui.ChangepwdActivity;
import com.allarex.doulao.ui.CodeActivity;
import com.allarex.doulao.ui.ForgetpwdActivity;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.ui.MainTabActivity;
import com.allarex.doulao.utils.spUser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in (and its states), the remembered numbers, binding a new device and the code screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logInOpensTheTabsAndStoresTheUser() throws Exception {
        String phone = register("登录者", "1");
        MainTabActivity tabs = start(MainTabActivity.class);
        tap(tabs, R.id.rdbt_tab_me_view);
        // Registered after the tab tap and just before logging in, so it records only the login's
        // own requests; the check below wants the login address with no password= in any query
        // string.
        List<String> urls = requestUrls();
        // With no user stored, tapping the "me" tab starts LoginActivity, which next opens.
        LoginActivity login = logIn(next(LoginActivity.class), phone, "123456");
        await(login::isFinishing);
        assertTrue(urls.toString(), urls.toString().contains("/UserLogin_New") && !urls.toString().contains("password="));
        next(MainTabActivity.class);
        // A successful login opens a new MainTabActivity and also finishes the one that led to the
        // login.
        assertTrue("the old tab screen is closed", tabs.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        LoginUser user = new spUser(RuntimeEnvironment.getApplication()).getLoginUser();
        assertEquals(phone, user.getAccount());
        assertEquals("登录者", user.getScreenName());
        assertEquals("123456", user.getPwd());
    }

    @Test
    public void rememberedNumberFillsThePhone() throws Exception {
        String phone = register("记号码", "1");
        // The first login stores the number, so the second LoginActivity's list holds exactly that
        // one entry.
        LoginActivity login = logIn(start(LoginActivity.class), phone, "123456");
        await(login::isFinishing);
        login = start(LoginActivity.class);
        ListView list = login.findViewById(R.id.phoneList);
        ImageView arrow = login.findViewById(R.id.login_phoneListopen);
        tap(login, R.id.login_phoneListopen);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The arrow's image tracks the list: login_up while it is open, login_down once a number
        // is picked and the list hides.
        assertEquals(R.mipmap.login_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(phone, text(login, R.id.name));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(R.mipmap.login_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordIsMarked() throws Exception {
        String phone = register("错密码", "1");
        LoginActivity login = start(LoginActivity.class);
        Button button = login.findViewById(R.id.login);
        type(login, R.id.name, phone);
        tap(login, R.id.login);
        // A tap with an empty password sends nothing, so the button keeps its normal clickable
        // state.
        assertTrue("nothing sent without a password", button.isClickable());
        logIn(login, phone, "654321");
        // A wrong password puts the mismatch text and the login_usermistake background on the
        // button. The single toast counted below shows that the earlier empty-field tap raised
        // none.
        await(() -> "手机号与密码不匹配".equals(button.getText().toString()));
        assertEquals(R.mipmap.login_usermistake, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("手机号与密码不匹配", ShadowToast.getTextOfLatestToast());
        // Editing the password puts the button's normal text back.
        type(login, R.id.pwd, "123456");
        assertEquals("登录", button.getText().toString());
    }

    @Test
    public void newDeviceIsBoundWithTheSmsCode() throws Exception {
        String phone = register("换手机", "1");
        // Logs the account in from another device id first, so this device's login is sent to the
        // code screen to bind itself.
        backend("/AuraMesh_New/Login/UserLogin_New", "mobile", phone, "password", "123456",
                "uuid", "another-phone", "mei", "", "ll", "");
        LoginActivity login = logIn(start(LoginActivity.class), phone, "123456");
        CodeActivity code = awaitNext(CodeActivity.class);
        assertEquals("绑定新设备", text(code, R.id.title_txt_center));
        // The countdown shows once the backend has sent the code, so smsCode only finds it after
        // this.
        await(() -> code.findViewById(R.id.time).getVisibility() == View.VISIBLE);
        type(code, R.id.code, smsCode(phone));
        tap(code, R.id.ok);
        await(code::isFinishing);
        assertEquals("绑定设备成功", ShadowToast.getTextOfLatestToast());
        // The result is handed back by hand with request code 100 and no data; LoginActivity then
        // finishes and opens the tabs.
        shadowOf(login).callOnActivityResult(100, shadowOf(code).getResultCode(), null);
        await(login::isFinishing);
        next(MainTabActivity.class);
        assertEquals(phone, new spUser(login).getLoginUser().getAccount());
    }

    @Test
    public void codeScreenWaitsForTheCodeRefusesAWrongOneAndResends() throws Exception {
        // An unregistered number still opens the code screen, but the backend refuses it; the
        // title then offers a resend, and OK only toasts that a code is being sent.
        ForgetpwdActivity forget = start(ForgetpwdActivity.class);
        type(forget, R.id.phone, newPhone());
        tap(forget, R.id.getcode);
        CodeActivity code = next(CodeActivity.class);
        await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重新获取", text(code, R.id.title_state));
        tap(code, R.id.ok);
        assertEquals("发送验证码中", ShadowToast.getTextOfLatestToast());

        String phone = register("验证码", "1");
        type(forget, R.id.phone, phone);
        tap(forget, R.id.getcode);
        CodeActivity code2 = next(CodeActivity.class);
        TextView time = code2.findViewById(R.id.time);
        await(() -> time.getVisibility() == View.VISIBLE);
        String first = smsCode(phone);
        // Picks a code that surely differs from the real one: 111111 if the real one is 000000,
        // else 000000.
        type(code2, R.id.code, first.equals("000000") ? "111111" : "000000");
        tap(code2, R.id.ok);
        Button ok = code2.findViewById(R.id.ok);
        await(() -> "验证码错误".equals(ok.getText().toString()));
        // After a wrong code, OK stays disabled until the code field is edited again.
        assertFalse(ok.isClickable());
        type(code2, R.id.code, first);
        assertEquals("确定", ok.getText().toString());
        assertTrue(ok.isClickable());
        // After 60 s a new code can be asked for, and that one is accepted.
        idle(60000);
        // idle advances the app's clock past the countdown, so the timer hides without real
        // waiting.
        assertEquals(View.GONE, time.getVisibility());
        assertEquals("重新获取", text(code2, R.id.title_state));
        tap(code2, R.id.title_state);
        await(() -> time.getVisibility() == View.VISIBLE);
        // smsCode scans the log from its end, so it now returns the newer code, not first.
        type(code2, R.id.code, smsCode(phone));
        tap(code2, R.id.ok);
        awaitNext(ChangepwdActivity.class);
    }

    /**
     * Fills both fields and taps login; it returns the same screen so callers can chain it into
     * await.
     */
    private static LoginActivity logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.name, phone);
        type(login, R.id.pwd, pwd);
        tap(login, R.id.login);
        return login;
    }
}
