/*
 * Drives LoginActivity through its SMS-code login against the stub server and checks what a
 * successful login leaves behind: the user singleton's id and the "UserName", "Yajin" and
 * "isLogin" preferences. The other tests press the code and login buttons with bad input, step the
 * main looper's clock through the code button's countdown, and follow the agreement icon to the
 * web page it starts.
 */
package com.app.djx.gxqc;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.bean.UserBean;

import http.Urls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import preference.CommonPreference;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestCase {

    @Test
    public void logsInWithTheSmsCode() {
        login(NEW_USER);
        // The logged-in user's id has to equal the one in the stub server's record for that phone
        // number.
        assertEquals(StubServer.userByTel(NEW_USER).getString("id"), UserBean.getUserBean().getId());
        assertEquals(NEW_USER, CommonPreference.getStringValue("UserName", ""));
        assertEquals("299", CommonPreference.getStringValue("Yajin", ""));
        assertTrue(CommonPreference.getBooleanValue("isLogin", false));
    }

    @Test
    public void codeButtonCountsDownAndComesBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button sms = (Button) login.findViewById(R.id.btn_sms);
        ((TextView) login.findViewById(R.id.ed_name)).setText(NEW_USER);
        sms.performClick();
        // One idle runs the work the click posted, so the first tick already shows 59s and the
        // button is disabled.
        ShadowLooper.idleMainLooper();
        assertFalse(sms.isEnabled());
        assertEquals("59s", sms.getText().toString());
        // Advancing 59 more seconds of looper time runs the countdown out, and both the label and
        // the enabled state come back.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals("获取验证码", sms.getText().toString());
        assertTrue(sms.isEnabled());
    }

    @Test
    public void refusesAnEmptyPhoneAMissingCodeAndACodeSentToAnotherPhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the phone field empty, the login button and the code button both stop at the same
        // phone prompt toast.
        login.findViewById(R.id.btn_login).performClick();
        waitToast("请输入手机号");
        login.findViewById(R.id.btn_sms).performClick();
        waitToast("请输入手机号");
        ((TextView) login.findViewById(R.id.ed_name)).setText(USER);
        login.findViewById(R.id.btn_login).performClick();
        waitToast("请输入验证码");
        ((TextView) login.findViewById(R.id.ed_name)).setText(NEW_USER);
        login.findViewById(R.id.btn_sms).performClick();
        // A code is issued for NEW_USER and then the phone is switched to USER, so the stub must
        // tie each code to the number it was sent to and refuse it for any other.
        waitFor("the SMS code", () -> StubServer.smsCode(NEW_USER) != null);
        ((TextView) login.findViewById(R.id.ed_name)).setText(USER);
        ((TextView) login.findViewById(R.id.ed_password)).setText(StubServer.smsCode(NEW_USER));
        login.findViewById(R.id.btn_login).performClick();
        waitToast("验证码错误");
        // A refused code leaves the login screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_xieyi).performClick();
        // The url and title extras of the started intent decide what the web page shows.
        Intent page = nextStarted(WebActivity.class);
        assertEquals(Urls.userXieyi, page.getStringExtra("url"));
        assertEquals("用户协议", page.getStringExtra("title"));
    }
}
