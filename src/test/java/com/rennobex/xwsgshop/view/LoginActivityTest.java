/*
 * Exercises LoginActivity through its phone and password fields. A successful login stores phone,
 * token and login flag, leaves one token on the server, posts one event of code 2, finishes with
 * RESULT_OK and prefills the phone the next time. Bad input is refused in a fixed order of checks,
 * the server's refusals appear as toasts, and the forgot-password and register links start their
 * screens. The static helpers toast, type and logIn drive the fields the same way for each case.
 */
package com.rennobex.xwsgshop.view;

import static com.rennobex.xwsgshop.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.SPUtils;
import calvaren.risoo2018.com.common.view.widget.CommonEditText;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /**
     * Collects the codes of bus events posted while it is registered; only the successful-login
     * test registers it.
     */
    private final Screens.EventCodes events = new Screens.EventCodes();

    /** Taps the view, waits for a toast (the server's answer may bring it) and gives the latest. */
    public static String toast(View view) {
        // Reset first so the wait below sees the toast this tap brings; a leftover toast would
        // otherwise end the wait at once.
        ShadowToast.reset();
        tap(view);
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(Activity screen, int id, String text) {
        ((CommonEditText) screen.findViewById(id)).setEditTextValues(text);
    }

    /** Types phone and password, taps 登录 and gives the toast. */
    static String logIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.etTelPhone, mobile);
        type(login, R.id.etPwd, password);
        // Gives whichever toast the tap brings, from local validation or from the server's answer.
        return toast(login.findViewById(R.id.tv_commit));
    }

    @Test
    public void logsInStoresTheSessionAndPrefillsThePhoneNextTime() {
        // Registered before the screen is built and unregistered once it finishes, so the list
        // holds just this login's events.
        EventBusUtil.register(events);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录成功", logIn(login, ShopServer.DEMO_MOBILE, ShopServer.DEMO_PASSWORD));
        Screens.waitFor(login::isFinishing);
        EventBusUtil.unregister(events);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Exactly one event of code 2; a second post would fail this.
        assertEquals(List.of(2), events.codes);
        assertEquals(ShopServer.DEMO_MOBILE, SPUtils.get("tel", ""));
        assertEquals(true, SPUtils.get("IS_LOGIN", false));
        assertTrue(((String) SPUtils.get("token", "")).length() > 8);
        // The server's record for the demo user must show one token.
        assertEquals(1, server.server().user(ShopServer.DEMO_MOBILE).get("tokens").getAsInt());

        // A fresh LoginActivity must fill the phone field from the stored tel.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ShopServer.DEMO_MOBILE, ((CommonEditText) again.findViewById(R.id.etTelPhone)).getEditTextValues());
    }

    @Test
    public void checksInOrderShowsTheServersRefusalAndOpensResetAndRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Check order: empty phone, phone format (ten digits here), empty password, password
        // length (6 characters, under 8), then the server's answers for a wrong password and for
        // an unknown number.
        assertEquals("请输入手机号码", logIn(login, "", ""));
        assertEquals("手机号码格式不正确", logIn(login, "1380013800", ShopServer.DEMO_PASSWORD));
        assertEquals("请输入登录密码", logIn(login, ShopServer.DEMO_MOBILE, ""));
        assertEquals("请输入8-16位字母或数字密码", logIn(login, ShopServer.DEMO_MOBILE, "abc123"));
        assertEquals("密码错误", logIn(login, ShopServer.DEMO_MOBILE, "abc123456"));
        assertEquals("该手机号未注册", logIn(login, "13900139000", ShopServer.DEMO_PASSWORD));
        // None of the refusals finishes the screen or sets the login flag.
        assertFalse(login.isFinishing());
        assertEquals(false, SPUtils.get("IS_LOGIN", false));

        tap(login.findViewById(R.id.tv_forgetpwd));
        assertEquals(ResetPwdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        tap(login.findViewById(R.id.tv_regist));
        ShadowActivity.IntentForResult regist = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegistActivity.class.getName(), regist.intent.getComponent().getClassName());
        // Register is started for a result with this request code.
        assertEquals(1102, regist.requestCode);
    }

    @Test
    public void aFailedLoginClosesTheDialogAndSaysSo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Stopped after the screen is built, so only the login request fails.
        server.server().stop();
        assertEquals(login.getString(R.string.error_service), logIn(login, ShopServer.DEMO_MOBILE, ShopServer.DEMO_PASSWORD));
        // The dialog shown during the request is dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }
}
