package com.rennobex.xwsgshop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennobex.xwsgshop.network.UrlHelper;

import org.junit.rules.ExternalResource;

import shopserver.ShopServer;

/**
 * Starts the replacement shop server (stubs/server) on a free 127.0.0.1 port, points
 * UrlHelper.HTTP_URL at it, and stops it afterwards. Under Robolectric use it as a @Rule (one fresh
 * server per test, inside the sandbox that the app's UrlHelper lives in); elsewhere also as a @ClassRule.
 */
public class ShopServerRule extends ExternalResource {
    private ShopServer server;
    private String previousUrl;

    @Override
    protected void before() throws Throwable {
        server = new ShopServer().start(0);
        previousUrl = UrlHelper.HTTP_URL;
        UrlHelper.HTTP_URL = server.baseUrl();
    }

    @Override
    protected void after() {
        // Lets what the test left posted on the main looper run (ButterKnife re-enables clicks there).
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        UrlHelper.HTTP_URL = previousUrl;
    }

    public ShopServer server() {
        return server;
    }
}
