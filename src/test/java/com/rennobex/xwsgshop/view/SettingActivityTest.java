/*
 * Robolectric tests for the settings screen. One test checks what each entry opens and that a
 * guest gets a toast instead of a logout prompt. Another runs the logout confirm dialog both ways,
 * watching the saved login flag, the token, the EventBus code sent and the screen started next.
 * The last one serves a newer version from ShopServerRule's server and reads the upgrade dialog's
 * text.
 */
package com.rennobex.xwsgshop.view;

import static com.rennobex.xwsgshop.Screens.tap;
import static com.rennobex.xwsgshop.view.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.SPUtils;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /**
     * Collects the EventBus codes posted while it is registered.
     */
    private final Screens.EventCodes events = new Screens.EventCodes();

    /**
     * Taps the entry and returns the class name of the activity it started.
     */
    private static String opened(SettingActivity setting, int id) {
        tap(setting.findViewById(id));
        return shadowOf(setting).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirScreensAndAGuestCannotLogOut() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // As a guest, tapping logout shows only a toast; the next line proves no dialog opened.
        assertEquals("您还未登陆，无法退出登录！", toast(setting.findViewById(R.id.tv_exit)));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ResetPwdActivity.class.getName(), opened(setting, R.id.itemPwd));
        assertEquals(AboutActivity.class.getName(), opened(setting, R.id.itemAbout));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The trailing newline makes the check match "关于" as a whole line rather than inside other
        // text.
        assertTrue(Screens.text(about.getWindow().getDecorView()).contains("关于\n"));
        assertTrue(Screens.text(about.getWindow().getDecorView()).contains("版本 V1.0"));
    }

    @Test
    public void logOutAsksThenClearsTheSessionAndGoesHome() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.tv_exit));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screens.text(ask.getWindow().getDecorView()).contains("确定退出当前帐号吗？"));
        // tv_left dismisses the prompt and keeps the session, so IS_LOGIN stays true.
        tap(ask.findViewById(R.id.tv_left));
        assertFalse(ask.isShowing());
        assertEquals(true, SPUtils.get("IS_LOGIN", false));

        // Registering only around the confirm tap means the code list holds just what logout
        // posts, which is the single code 3.
        EventBusUtil.register(events);
        tap(setting.findViewById(R.id.tv_exit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        EventBusUtil.unregister(events);
        assertEquals(List.of(3), events.codes);
        assertEquals(false, SPUtils.get("IS_LOGIN", false));
        assertEquals("", SPUtils.get("token", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offersANewerVersion() {
        // The notes hold a literal backslash-n, and the dialog text checked below holds a real
        // line break, so the screen turns the one into the other.
        server.server().setVersion("2", "", "1.新的商品分类\\n2.修复已知问题", new byte[] {1});
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.itemUpgrade));
        // The version check is asynchronous, so the test waits for its dialog to appear.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        String text = Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(text, text.contains("1.新的商品分类\n2.修复已知问题"));
    }
}
