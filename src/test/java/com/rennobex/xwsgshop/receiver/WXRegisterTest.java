/*
 * Checks that the app answers WeChat's refresh broadcast by sending the register broadcast for its
 * app id. The test installs a package named com.tencent.mm signed with the signature constant that
 * the WeChat open SDK checks, sends the refresh action, and runs the main looper so the receiver
 * handles it. It then searches every broadcast the application sent.
 */
package com.rennobex.xwsgshop.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WXRegisterTest {

    @Test
    public void weChatsRefreshBroadcastRegistersTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat installed, signed as the SDK expects
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);

        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Broadcasts are delivered on the main looper, and idling it runs the receiver before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();

        boolean registered = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The |= keeps the flag true once any sent intent carries both the register action and
            // the expected content extra.
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())
                    && "weixin://registerapp?appid=YOUR_WECHAT_APP_ID".equals(sent.getStringExtra("_mmessage_content"));
        }
        assertTrue(registered);
    }
}
