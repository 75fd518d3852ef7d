/*
 * Drives MainActivity under Robolectric against the ShopServer started by ShopServerRule. Tabs are
 * the children of tab_layout, and each page fragment is tagged with its position's string. The
 * tests switch pages in three ways: by tapping tabs, by sending event codes through EventBusUtil,
 * and by returning from the login screen. The cart badge is checked against cart contents changed
 * through Screens.call. The last test checks that the first back press toasts and a second one
 * finishes the activity.
 */
package com.rennobex.xwsgshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.ShopCarModel;
import com.rennobex.xwsgshop.fragment.HomeFragment;
import com.rennobex.xwsgshop.fragment.ShopFragment;
import com.rennobex.xwsgshop.fragment.TypesFragment;
import com.rennobex.xwsgshop.view.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives each test a server; login and cart calls reach it through server.server().
     */
    @Rule
    public ShopServerRule server = new ShopServerRule();

    private MainActivity start() {
        // Each test starts from a freshly set-up activity and waits until the home page at tag "0"
        // is visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor(() -> shown(main, 0) instanceof HomeFragment);
        return main;
    }

    private static Fragment shown(MainActivity main, int position) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(position));
        // A fragment that is absent or hidden gives null, so "not shown" covers both cases.
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    private static void tapTab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(position).performClick();
        Screens.waitFor(() -> true);
    }

    /**
     * The icon is the first child of the tab's first child; its source resource tells a selected
     * icon from an unselected one.
     */
    private static int icon(MainActivity main, int position) {
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(position);
        ImageView icon = (ImageView) ((ViewGroup) tab.getChildAt(0)).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static TextView cartBadge(MainActivity main) {
        // The badge is the second child of the fourth tab, index 3.
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(3)).getChildAt(1);
    }

    private static void event(int code) {
        // An event carries only its code, which MainActivity acts on.
        BaseEvent event = new BaseEvent();
        event.setCode(code);
        EventBusUtil.sendEvent(event);
        Screens.waitFor(() -> true);
    }

    @Test
    public void fiveTabsSwitchTheirFragments() {
        MainActivity main = start();
        String tabs = Screens.text(main.findViewById(R.id.tab_layout));
        // The expected string lists the five tab labels, each followed by a newline.
        assertEquals("首页\n资讯\n分类\n购物车\n我的\n", tabs);

        // At start, tab 0 shows its selected icon and tab 2 its unselected one; after tapping tab
        // 2, the two swap.
        assertEquals(R.mipmap.ic_home_sel, icon(main, 0));
        assertEquals(R.mipmap.ic_type_unsel, icon(main, 2));

        tapTab(main, 2);
        assertTrue(shown(main, 2) instanceof TypesFragment);
        assertEquals(null, shown(main, 0));
        assertEquals(R.mipmap.ic_home_unsel, icon(main, 0));
        assertEquals(R.mipmap.ic_type_sel, icon(main, 2));

        // This code returns to the home page and hides page 2 without a tap.
        event(C.EVENTBUS_CODE.HOME_SKIPHOME);
        assertTrue(shown(main, 0) instanceof HomeFragment);
        assertEquals(null, shown(main, 2));
        event(C.EVENTBUS_CODE.HOME_SKIPTOTYPE);
        assertTrue(shown(main, 2) instanceof TypesFragment);
    }

    @Test
    public void cartTabAsksForLoginAndShowsTheCartOnReturn() {
        MainActivity main = start();
        // Without a login, tapping the cart starts LoginActivity for a result instead of switching
        // tabs.
        tapTab(main, 3);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(C.REQUESTCODE.REQUSET_SHOPCAR_LOGIN, login.requestCode);
        // RESULT_OK with nobody logged in leaves the home page showing.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        Screens.waitFor(() -> shown(main, 0) instanceof HomeFragment);

        tapTab(main, 3);
        login = shadowOf(main).getNextStartedActivityForResult();
        // After logging in on the server, the same kind of result shows the cart page at tag "3".
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        Screens.waitFor(() -> shown(main, 3) instanceof ShopFragment);

        event(C.EVENTBUS_CODE.HOME_SKIPHOME);
        assertTrue(shown(main, 0) instanceof HomeFragment);
        // This code switches to the cart page.
        event(C.EVENTBUS_CODE.HOME_SKIP_REFRESH_CARTNUM);
        assertTrue(shown(main, 3) instanceof ShopFragment);
    }

    @Test
    public void cartBadgeFollowsTheServersCartAndEvents() {
        // The login and cart change happen before launch, so the badge is filled from the server
        // at start.
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        Screens.call("addShopCart", Object.class, "goods_id", "1", "goods_num", "2");
        MainActivity main = start();
        Screens.waitFor(() -> cartBadge(main).getVisibility() == View.VISIBLE);
        // One goods line with a quantity of 2 gives "1", so the badge counts cart lines and not
        // quantity.
        assertEquals("1", cartBadge(main).getText().toString());

        // This code hides the badge without asking the server.
        event(C.EVENTBUS_CODE.HOME_HID_CARTNUM);
        assertEquals(View.GONE, cartBadge(main).getVisibility());

        Screens.call("addShopCart", Object.class, "goods_id", "2", "goods_num", "1");
        // A second distinct goods line plus the refresh code brings the badge to "2" and shows it
        // again.
        event(C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM);
        Screens.waitFor(() -> "2".contentEquals(cartBadge(main).getText()) && cartBadge(main).getVisibility() == View.VISIBLE);

        ShopCarModel cart = Screens.call("getShopCarList", ShopCarModel.class, "page", "0", "pageSize", "100");
        // Both line ids are joined with a comma and removed in one call; after the refresh, the
        // empty cart hides the badge.
        String ids = cart.getData().getList().get(0).getId() + "," + cart.getData().getList().get(1).getId();
        Screens.call("delCarItem", Object.class, "id", ids);
        event(C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM);
        Screens.waitFor(() -> cartBadge(main).getVisibility() == View.GONE);
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = start();
        // The first press only toasts; the activity finishes on the second press.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
