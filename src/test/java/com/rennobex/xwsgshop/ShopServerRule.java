package com.rennobex.xwsgshop;

import com.rennobex.xwsgshop.network.UrlHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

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
        isolate();
        server = new ShopServer().start(0);
        previousUrl = UrlHelper.HTTP_URL;
        UrlHelper.HTTP_URL = server.baseUrl();
    }

    @Override
    protected void after() {
        server.stop();
        UrlHelper.HTTP_URL = previousUrl;
    }

    /**
     * Static state outlives a test in Robolectric's sandbox: activities of earlier tests stay
     * subscribed to the default EventBus, and ButterKnife's click guard is reopened only by a message
     * on the main looper, which is dropped at the end of a test. Each test starts with a new bus and
     * the guard open.
     */
    private static void isolate() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
    }

    public ShopServer server() {
        return server;
    }
}
