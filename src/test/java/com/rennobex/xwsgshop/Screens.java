package com.rennobex.xwsgshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import calvaren.risoo2018.com.common.utils.SPUtils;
import rx.Observable;
import shopserver.ShopServer;

/** What the screen tests share: waiting for the main looper, logging in, reading the screen. */
public final class Screens {

    private Screens() {
    }

    /** Records the codes of the BaseEvents posted while it is registered on the EventBus. */
    public static class EventCodes {
        public final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseEvent event) {
            codes.add(event.getCode());
        }
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on it), at most 10 s.
     * A condition that throws, e.g. on a view that the loading view still stands in for, does not hold yet.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        RuntimeException thrown = null;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
                thrown = null;
            } catch (RuntimeException e) {
                thrown = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.nanoTime() < end);
        throw new AssertionError("the screen did not get there in time", thrown);
    }

    /** Taps the view, then runs the main looper (where ButterKnife lets the next click through). */
    public static void tap(View view) {
        view.performClick();
        waitFor(() -> true);
    }

    public static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** The session that LoginActivity stores after a successful login, with a token from the server. */
    public static void login(ShopServer server, String mobile) {
        SPUtils.put("tel", mobile);
        SPUtils.put("token", server.tokenFor(mobile));
        SPUtils.put("IS_LOGIN", true);
    }

    /** The first ViewPager at or below view (the pager inside a Banner). */
    public static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /**
     * Calls an ApiClient endpoint as the logged-in app does (getSign, getUserKey, getGsonData of
     * BaseActivity, with the stored token) and gives the answer parsed as cls.
     */
    @SuppressWarnings("unchecked")
    public static <T> T call(String method, Class<T> cls, String... keysAndValues) {
        BaseActivity app = new BaseActivity();
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        try {
            Object answer = ApiClient.class.getMethod(method, String.class, String.class)
                    .invoke(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class), app.getSign(params), app.getUserKey());
            return app.getGsonData(((Observable<String>) answer).toBlocking().first(), cls);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible views below root, one per line. */
    public static String text(View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
