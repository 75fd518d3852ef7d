/*
 * Robolectric tests of RegistActivity against the local shop server. The type and toast helpers
 * from LoginActivityTest fill fields and read the toast a tapped view produces. The first test
 * sends an SMS code, follows the resend countdown on the main looper, reads the real code from the
 * server and registers, then logs in with the new account. The second test runs through the form's
 * checks one at a time and opens the user agreement page.
 */
package com.rennobex.xwsgshop.view;

import static com.rennobex.xwsgshop.Screens.tap;
import static com.rennobex.xwsgshop.view.LoginActivityTest.toast;
import static com.rennobex.xwsgshop.view.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import calvaren.risoo2018.com.common.utils.SPUtils;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /**
     * MOBILE is expected not to be registered yet; PASSWORD has 10 letters and digits, inside the
     * 8 to 16 rule checked below.
     */
    private static final String MOBILE = "13900139000", PASSWORD = "newuser123";

    @Rule
    public ShopServerRule server = new ShopServerRule();

    @Test
    public void registersWithTheSmsCodeAndTheNewAccountLogsIn() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        TextView send = regist.findViewById(R.id.tv_code);
        type(regist, R.id.etTelPhone, MOBILE);
        // A sent code starts a 60-second countdown on the button and disables it.
        assertEquals("验证码已发送", toast(send));
        assertEquals("60s后可重发", send.getText().toString());
        assertFalse(send.isEnabled());
        // Idling the main looper one second moves the label to 59s. The next 59 seconds bring back
        // the original label and re-enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s后可重发", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        // The code issued for MOBILE is read from the server, so the test can type both a wrong
        // and the right code.
        String code = server.server().smsCode(MOBILE);
        // A wrong code is made by changing only the first digit: if the code starts with '1' it
        // becomes '2', otherwise '1'. For example "123456" becomes "223456".
        type(regist, R.id.etTelCode, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(regist, R.id.etPwd, PASSWORD);
        // A wrong code shows its toast and the screen stays open.
        assertEquals("验证码错误", toast(regist.findViewById(R.id.tv_commit)));
        assertFalse(regist.isFinishing());
        type(regist, R.id.etTelCode, code);
        assertEquals("注册成功", toast(regist.findViewById(R.id.tv_commit)));
        Screens.waitFor(regist::isFinishing);
        // Success finishes the screen with result code 1101 and the phone number in "tel".
        // IS_LOGIN stays false, so registering does not log the user in.
        assertEquals(1101, shadowOf(regist).getResultCode());
        assertEquals(MOBILE, shadowOf(regist).getResultIntent().getStringExtra("tel"));
        assertEquals(false, SPUtils.get("IS_LOGIN", false));

        // A separate login screen with the new mobile and password must succeed, proving the
        // account exists on the server.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录成功", LoginActivityTest.logIn(login, MOBILE, PASSWORD));
    }

    @Test
    public void checksInOrderResetsAFailedRequestAndNeedsTheAgreement() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        TextView send = regist.findViewById(R.id.tv_code);
        // The send button's checks, in order: empty number, a 10-digit number, then an already
        // registered number. The last one leaves the label and enabled state unchanged.
        assertEquals("请输入手机号码", toast(send));
        type(regist, R.id.etTelPhone, "1390013900");
        assertEquals("手机号码格式不正确", toast(send));
        type(regist, R.id.etTelPhone, ShopServer.DEMO_MOBILE);
        assertEquals("该手机号已注册", toast(send));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        // Commit repeats the number check, then needs a code, rejects a 4-digit code and accepts 6
        // digits before checking the password.
        type(regist, R.id.etTelPhone, "1390013900");
        assertEquals("手机号码格式不正确", toast(regist.findViewById(R.id.tv_commit)));
        type(regist, R.id.etTelPhone, MOBILE);
        assertEquals("请输入验证码", toast(regist.findViewById(R.id.tv_commit)));
        type(regist, R.id.etTelCode, "1234");
        assertEquals("验证码不正确，请重新输入", toast(regist.findViewById(R.id.tv_commit)));
        type(regist, R.id.etTelCode, "123456");
        assertEquals("请输入8-16位字母或数字密码", toast(regist.findViewById(R.id.tv_commit)));
        // An underscore is rejected even though the length is 8, so only letters and digits pass.
        type(regist, R.id.etPwd, "abc_1234");
        assertEquals("请输入8-16位字母或数字密码", toast(regist.findViewById(R.id.tv_commit)));
        // The agreement box starts ticked, since earlier commits reached the password check.
        // Unticking it shows the agreement message even though the password is still invalid.
        tap(regist.findViewById(R.id.cb_remember));
        assertEquals("请同意《用户服务协议》", toast(regist.findViewById(R.id.tv_commit)));

        // The service link opens WebViewActivity titled as the user agreement and loading baseUrl
        // + "/v1/h5/agreement" from the same server.
        tap(regist.findViewById(R.id.tv_service));
        Intent agreement = shadowOf(regist).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(server.server().baseUrl() + "/v1/h5/agreement",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
