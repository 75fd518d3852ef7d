/*
 * Robolectric tests of ResetPwdActivity against the local shop server. The first test sends an SMS
 * code to a registered number, resets the password with a wrong and then the right code, and
 * checks that the local session and the server tokens are gone. It then checks that only the new
 * password logs in. The second test stops the server and checks that each failed request shows the
 * service error without closing the form.
 */
package com.rennobex.xwsgshop.view;

import static com.rennobex.xwsgshop.view.LoginActivityTest.logIn;
import static com.rennobex.xwsgshop.view.LoginActivityTest.toast;
import static com.rennobex.xwsgshop.view.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import calvaren.risoo2018.com.common.utils.SPUtils;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    @Test
    public void newPasswordReplacesTheOldAndEndsTheSession() {
        String mobile = ShopServer.DEMO_MOBILE, password = "newpass123";
        // Logging in first gives the reset a session to end, which the checks on token and server
        // tokens rely on.
        Screens.login(server.server(), mobile);
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        TextView send = reset.findViewById(R.id.tv_code);
        // An unregistered number is refused, and the send button keeps its label.
        type(reset, R.id.etTelPhone, "13900139000");
        assertEquals("该手机号未注册", toast(send));
        assertEquals("获取验证码", send.getText().toString());
        type(reset, R.id.etTelPhone, mobile);
        assertEquals("验证码已发送", toast(send));
        assertEquals("60s后可重发", send.getText().toString());

        String code = server.server().smsCode(mobile);
        // The first digit of the real code is swapped ('1' becomes '2', any other digit becomes
        // '1') to get a code the server rejects.
        type(reset, R.id.etTelCode, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(reset, R.id.etPwd, password);
        assertEquals("验证码错误", toast(reset.findViewById(R.id.tv_commit)));
        assertFalse(reset.isFinishing());
        type(reset, R.id.etTelCode, code);
        assertEquals("密码修改成功", toast(reset.findViewById(R.id.tv_commit)));
        Screens.waitFor(reset::isFinishing);
        // After the reset IS_LOGIN is false and the token is empty, but "tel" keeps the mobile.
        // The server reports zero tokens for the user.
        assertEquals(false, SPUtils.get("IS_LOGIN", false));
        assertEquals("", SPUtils.get("token", ""));
        assertEquals(mobile, SPUtils.get("tel", ""));
        assertEquals(0, server.server().user(mobile).get("tokens").getAsInt());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The demo password is now refused and the new one accepted.
        assertEquals("密码错误", logIn(login, mobile, ShopServer.DEMO_PASSWORD));
        assertEquals("登录成功", logIn(login, mobile, password));
    }

    @Test
    public void failedRequestsAreReportedAndLeaveTheFormUsable() {
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        String failed = reset.getString(R.string.error_service);
        // Stopped before any request, so both the code request and the commit fail.
        server.server().stop();
        TextView send = reset.findViewById(R.id.tv_code);
        type(reset, R.id.etTelPhone, ShopServer.DEMO_MOBILE);
        assertEquals(failed, toast(send));
        assertEquals("获取验证码", send.getText().toString());

        type(reset, R.id.etTelCode, "123456");
        type(reset, R.id.etPwd, "newpass123");
        assertEquals(failed, toast(reset.findViewById(R.id.tv_commit)));
        // The loading dialog is closed and the screen stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(reset.isFinishing());
    }
}
