/*
 * Tests changing the bound phone number across three screens, each submitted with its title
 * button: the password screen opens the new-number screen, which opens the SMS-code screen. The
 * first test follows the whole path from the profile screen. It then checks the new number in the
 * backend's personal data and in the login user stored by spUser. The second test opens each
 * screen directly with the extra the previous screen would pass, and checks how it refuses bad
 * input. It ends on a wrong code, which must leave the stored account unchanged.
 */
package com.allarex.doulao.account;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.awaitNext;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.newPhone;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.requestUrls;
import static com.allarex.doulao.TestSupport.smsCode;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.titleButton;
import static com.allarex.doulao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.UpdMobilePhoneByCheckActivity;
import com.allarex.doulao.ui.UpdMobilePhoneByNewActivity;
import com.allarex.doulao.ui.UpdMobilePhoneByPwdActivity;
import com.allarex.doulao.ui.UpdatePersonaActivity;
import com.allarex.doulao.utils.spUser;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the bound phone number: the password, the new number, the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /**
     * Checks the result in three places: the success toast, the backend's personal data and the
     * stored login user.
     */
    @Test
    public void boundPhoneIsChanged() throws Exception {
        JSONObject user = login("换号码");
        // The "account" field of the logged-in user is the number bound now; newPhone gives the
        // one to switch to, which must differ from it, since the second test shows the bound
        // number being refused.
        String id = user.getString("myAuraId"), old = user.getString("account"), phone = newPhone();
        UpdatePersonaActivity persona = start(UpdatePersonaActivity.class, new Intent().putExtra("Code", 1));
        // The profile's phone field is checked with await, so the tap below comes only after it
        // shows the old number.
        await(() -> old.equals(text(persona, R.id.per_phone_tv)));
        tap(persona, R.id.upd_mobile_phone);
        // The password screen gets the old number from the profile and shows it read-only.
        UpdMobilePhoneByPwdActivity byPwd = next(UpdMobilePhoneByPwdActivity.class);
        assertEquals(old, text(byPwd, R.id.old_phone_num));
        // The list is taken before the password is sent and read after the next screen appears, so
        // the check below relies on it showing requests made after this call.
        List<String> urls = requestUrls();
        // The login user's password; the second test shows that a wrong one of valid length is
        // refused only after a reply, through await.
        type(byPwd, R.id.phone_pwd_edt, "123456");
        titleButton(byPwd);
        UpdMobilePhoneByNewActivity byNew = awaitNext(UpdMobilePhoneByNewActivity.class);
        // The password goes in the request's body, not in its address.
        assertTrue(urls.toString(), urls.toString().contains("/aboutUser/validatePwd") && !urls.toString().contains("password="));
        type(byNew, R.id.new_phone_tv, phone);
        titleButton(byNew);
        UpdMobilePhoneByCheckActivity check = awaitNext(UpdMobilePhoneByCheckActivity.class);
        // The code screen echoes the new number in its hint.
        assertEquals("验证码已发送至 " + phone, text(check, R.id.check_phone_hint));
        // smsCode reads the code issued for the new number, so the entry here is the right one.
        type(check, R.id.check_code_edt, smsCode(phone));
        titleButton(check);
        // A correct code finishes the code screen; the toast is read only after that.
        await(check::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        next(UpdatePersonaActivity.class);
        // Asks the backend directly for the user's personal data, so the check does not depend on
        // what the app shows.
        JSONObject data = new JSONObject(backend("/AuraMesh_New/AuraUser/personalData", "myAuraId", id, "uId", id));
        assertEquals(phone, data.getJSONObject("data").getJSONObject("userDetail").getString("mobile"));
        // The check screen serves as the Context for spUser here.
        assertEquals("the stored user follows", phone, new spUser(check).getLoginUser().getAccount());
    }

    /**
     * Each screen reports its own input errors: the password screen in its hint view, the other
     * two by toast.
     */
    @Test
    public void eachStepChecksItsInput() throws Exception {
        JSONObject user = login("换号检查");
        String old = user.getString("account"), phone = newPhone();
        // Started directly with the "mobile" extra the profile would pass.
        UpdMobilePhoneByPwdActivity byPwd = start(UpdMobilePhoneByPwdActivity.class,
                new Intent().putExtra("mobile", old));
        titleButton(byPwd);
        // An empty password is refused at once, without await.
        assertEquals("密码不能为空", text(byPwd, R.id.phone_upd_hint));
        type(byPwd, R.id.phone_pwd_edt, "12345");
        titleButton(byPwd);
        // Five characters is below the 6~18 range and is refused on the spot.
        assertEquals("密码为6~18位任意字符", text(byPwd, R.id.phone_upd_hint));
        type(byPwd, R.id.phone_pwd_edt, "1234567");
        titleButton(byPwd);
        // Seven characters pass the length rule, but it is not the account's password, so the
        // refusal comes from a reply and needs await.
        await(() -> "密码错误".equals(text(byPwd, R.id.phone_upd_hint)));

        // The new-number screen takes the current number as "oldPhoneNum".
        UpdMobilePhoneByNewActivity byNew = start(UpdMobilePhoneByNewActivity.class,
                new Intent().putExtra("oldPhoneNum", old));
        titleButton(byNew);
        assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
        type(byNew, R.id.new_phone_tv, "1380013800");
        titleButton(byNew);
        // Ten digits, one short of an eleven-digit mobile number, fail the format check without a
        // request.
        assertEquals("请输出正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(byNew, R.id.new_phone_tv, old);
        titleButton(byNew);
        // The current number passes the format check, and the "already bound" toast arrives only
        // after the backend answers.
        await(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));

        type(byNew, R.id.new_phone_tv, phone);
        titleButton(byNew);
        UpdMobilePhoneByCheckActivity check = awaitNext(UpdMobilePhoneByCheckActivity.class);
        // An empty code is refused at once by toast.
        titleButton(check);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = smsCode(phone);
        // The typed code is "000000", or "111111" when the real code happens to be "000000", so it
        // is wrong in every case.
        type(check, R.id.check_code_edt, code.equals("000000") ? "111111" : "000000");
        titleButton(check);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the code screen open for another try.
        assertTrue(!check.isFinishing());
        // The stored login user still holds the old account, so nothing changed locally.
        assertEquals(old, new spUser(check).getLoginUser().getAccount());
    }
}
