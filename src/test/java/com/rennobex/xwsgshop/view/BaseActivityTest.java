package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calvaren.risoo2018.com.common.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    @Test
    public void anUnknownTokenEndsTheSessionAndOpensLogin() {
        SPUtils.put("tel", "13800138000");
        SPUtils.put("token", "0123456789abcdef0123456789abcdef");
        SPUtils.put("IS_LOGIN", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && LoginActivity.class.getName().equals(started[0].getComponent().getClassName()));
        assertEquals("", SPUtils.get("token", ""));
        assertFalse((Boolean) SPUtils.get("IS_LOGIN", false));
        assertEquals("13800138000", SPUtils.get("tel", ""));
    }
}
