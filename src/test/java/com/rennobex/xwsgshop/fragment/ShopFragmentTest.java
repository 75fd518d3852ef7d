/*
 * Checks the fourth main tab, the shopping cart, for a logged-in user against the ShopServerRule
 * server. Goods are put in the cart with the addShopCart request, the tab is opened by tapping
 * index 3 of the tab layout, and each test waits for a goods name to show in shopLv before it
 * touches the list. Rows are found by their text with row, inside the RecyclerView that
 * findRecycler digs out of shopLv, and totals are read from tvTotal after each tap.
 * HOME_REFRESH_CARTNUM and HOME_HID_CARTNUM events are posted on the EventBus to ask for a reload
 * or to act as a logout. offSale changes the server's goods through reflection.
 */
package com.rennobex.xwsgshop.fragment;

import static com.rennobex.xwsgshop.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.SureOrderModel;
import com.rennobex.xwsgshop.view.SureOrderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.SPUtils;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /**
     * Sends the addShopCart request with the goods id and the count as strings.
     */
    private static void addToCart(MainActivity main, String goodsId, String num) {
        Screens.call("addShopCart", Object.class, "goods_id", goodsId, "goods_num", num);
    }

    /** The cart row showing the goods name. */
    private static View row(RecyclerView list, String name) {
        // Only rows the RecyclerView has laid out are its children, so goods further down than the
        // screen shows are not found and the AssertionError below is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.text(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void cartListsTotalsDeletesAndChecksOut() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 东北大米 (goods 1) goes in twice at ￥59.0, goods 3 costs 1200 points and goods 2 costs ￥49.9
        // plus 500 points; these amounts give every total checked below.
        addToCart(main, "1", "2");
        addToCart(main, "3", "1");
        addToCart(main, "2", "1");
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(3).performClick();
        // shopLv exists only after the cart fragment has made its view, so it is checked for null
        // first; the text check then waits for the answer that fills the rows.
        Screens.waitFor(() -> main.findViewById(R.id.shopLv) != null
                && Screens.text(main.findViewById(R.id.shopLv)).contains("花生油"));
        RecyclerView list = findRecycler(main.findViewById(R.id.shopLv));
        TextView total = main.findViewById(R.id.tvTotal);
        String rows = Screens.text(list);
        assertTrue(rows, rows.contains("东北大米 5kg") && rows.contains("￥59.0") && rows.contains("积分1200")
                && rows.contains("￥49.9+积分500"));

        // With nothing ticked, the bottom button only shows a toast instead of starting checkout.
        tap(main.findViewById(R.id.tv_btn));
        assertEquals("您还没有选择商品哦~", ShadowToast.getTextOfLatestToast());
        tap(row(list, "东北大米").findViewById(R.id.cart_list_item_select));
        // Two 东北大米 at ￥59.0 give ￥118.0; the plus button raises the count to 3, so the total
        // becomes 3 × 59.0 = ￥177.0.
        assertEquals("合计：￥118.0", total.getText().toString());
        tap(row(list, "东北大米").findViewById(R.id.pro_add));
        assertEquals("3", ((TextView) row(list, "东北大米").findViewById(R.id.tv_count)).getText().toString());
        assertEquals("合计：￥177.0", total.getText().toString());
        // Ticking the points-only goods adds a points part to the line: ￥177.0 + 积分1200.0.
        tap(row(list, "高筋面粉").findViewById(R.id.cart_list_item_select));
        assertEquals("合计：￥177.0 + 积分1200.0", total.getText().toString());
        // Select all adds 花生油: 177.0 + 49.9 = 226.9 in money and 1200 + 500 = 1700 in points.
        tap(main.findViewById(R.id.ck_select_all));
        assertEquals("合计：￥226.9 + 积分1700.0", total.getText().toString());

        // delete one row through the dialog
        int rowCount = list.getAdapter().getItemCount();
        tap(row(list, "花生油").findViewById(R.id.ivDel));
        // tv_right confirms the dialog. The first wait sees the server drop the row and the second
        // sees the list catch up. Because the deleted 花生油 held the ￥49.9 and 500 points, the total
        // falls back to 177.0 + 1200.0.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        Screens.waitFor(() -> server.server().cart(ShopServer.DEMO_MOBILE).size() == 2);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == rowCount - 1);
        assertEquals("合计：￥177.0 + 积分1200.0", total.getText().toString());

        // check out the selected rows
        tap(row(list, "高筋面粉").findViewById(R.id.cart_list_item_select));
        // Unticking 高筋面粉 leaves only 东北大米 ticked, so the order in the "data" extra has one item
        // with a count of 3.
        tap(main.findViewById(R.id.tv_btn));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SureOrderActivity.class.getName(), started.getComponent().getClassName());
        SureOrderModel order = (SureOrderModel) started.getSerializableExtra("data");
        assertEquals(1, order.getData().size());
        assertEquals(3, order.getData().get(0).getGoods_num());

        // manage mode: delete the selected rows
        tap(main.findViewById(R.id.tvManager));
        // In manage mode the same bottom button reads delete. With every row ticked it empties the
        // cart on the server, and an empty cart hides the bottom bar.
        assertEquals("删除", ((TextView) main.findViewById(R.id.tv_btn)).getText().toString());
        tap(main.findViewById(R.id.ck_select_all));
        tap(main.findViewById(R.id.tv_btn));
        Screens.waitFor(() -> server.server().cart(ShopServer.DEMO_MOBILE).size() == 0);
        Screens.waitFor(() -> main.findViewById(R.id.layout_shop_bottom).getVisibility() == View.GONE);
    }

    /**
     * Depth-first search that returns the first RecyclerView at or below view, or null if there is
     * none; shopLv is a SwipeRefreshLayout, so the list sits inside it.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView r = findRecycler(((ViewGroup) view).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void loggingOutLeavesTheCartEmpty() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        addToCart(main, "1", "2");
        tap(((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(3));
        Screens.waitFor(() -> main.findViewById(R.id.shopLv) != null
                && Screens.text(main.findViewById(R.id.shopLv)).contains("东北大米"));
        // The tab's root view is kept before the event, because shopLv may be taken out of it
        // afterwards.
        View cartTab = main.getSupportFragmentManager().findFragmentByTag("3").getView();

        BaseEvent loggedOut = new BaseEvent();
        // After HOME_HID_CARTNUM the tab should swap its list for the empty-state text, and shopLv
        // is then either not found or has no parent.
        loggedOut.setCode(C.EVENTBUS_CODE.HOME_HID_CARTNUM);
        EventBusUtil.sendEvent(loggedOut);
        Screens.waitFor(() -> Screens.text(cartTab).contains("您还没有相关的订单"));
        assertTrue(main.findViewById(R.id.shopLv) == null || main.findViewById(R.id.shopLv).getParent() == null);
    }

    /** Takes goods off sale as the shop's back office does; the stand-in server has no call for it. */
    @SuppressWarnings("unchecked")
    private void offSale(String goodsId) throws Exception {
        // ShopServer holds an object in its private field shop, and that object keeps a goods map
        // by id; the goods' JSON gets is_on_sale set to 0, and an id missing from the map ends in
        // a NullPointerException.
        Field shop = ShopServer.class.getDeclaredField("shop");
        shop.setAccessible(true);
        Object s = shop.get(server.server());
        Field goods = s.getClass().getDeclaredField("goods");
        goods.setAccessible(true);
        ((Map<String, JsonObject>) goods.get(s)).get(goodsId).addProperty("is_on_sale", 0);
    }

    /**
     * Sets up the given controller, taps the cart tab and waits until name shows in shopLv; the
     * caller keeps the controller so it can recreate the activity later.
     */
    private static MainActivity openCart(ActivityController<MainActivity> controller, String name) {
        MainActivity main = controller.setup().get();
        tap(((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(3));
        Screens.waitFor(() -> Screens.text(main.findViewById(R.id.shopLv)).contains(name));
        return main;
    }

    /**
     * Posts HOME_REFRESH_CARTNUM on the EventBus, which the tests use to make the cart tab reload
     * from the server.
     */
    private static void refresh() {
        BaseEvent event = new BaseEvent();
        event.setCode(C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM);
        EventBusUtil.sendEvent(event);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void aTappedRowSelectsThatGoodsWhateverRowsComeBefore() throws Exception {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        // One of each of five goods goes in, and then 12 and 10 are taken off sale on the server
        // before the cart first loads.
        for (String goods : new String[]{"4", "1", "6", "12", "10"}) {
            Screens.call("addShopCart", Object.class, "goods_id", goods, "goods_num", "1");
        }
        offSale("12");
        offSale("10");
        MainActivity main = openCart(Robolectric.buildActivity(MainActivity.class), "红富士苹果");
        RecyclerView list = findRecycler(main.findViewById(R.id.shopLv));
        TextView total = main.findViewById(R.id.tvTotal);

        // two goods off sale come first: the last on-sale row is checked and unchecked again
        tap(row(list, "红富士苹果").findViewById(R.id.cart_list_item_select));
        // 红富士苹果 costs ￥29.9, so ticking it alone gives that total and unticking it gives ￥0.0,
        // whatever off-sale rows sit above it.
        assertEquals("合计：￥29.9", total.getText().toString());
        tap(row(list, "红富士苹果").findViewById(R.id.cart_list_item_select));
        assertEquals("合计：￥0.0", total.getText().toString());
        // The untick holds in manage mode. Delete with nothing ticked only shows a toast and
        // leaves all five goods on the server, and the second tvManager tap leaves manage mode.
        tap(main.findViewById(R.id.tvManager));
        assertTrue(!((CheckBox) row(list, "红富士苹果").findViewById(R.id.cart_list_item_select)).isChecked());
        tap(main.findViewById(R.id.tv_btn));
        assertEquals("您还没有选择商品哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(5, server.server().cart(ShopServer.DEMO_MOBILE).size());
        tap(main.findViewById(R.id.tvManager));

        // deleting a row above moves the rows up: each keeps its own selection
        tap(row(list, "东北大米").findViewById(R.id.cart_list_item_select));
        // Deleting 有机西兰花 moves the rows below it up. The ￥59.0 total is the one ticked 东北大米, and
        // each checkbox still matches its own goods.
        tap(row(list, "有机西兰花").findViewById(R.id.ivDel));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("合计：￥59.0", total.getText().toString());
        assertTrue(((CheckBox) row(list, "东北大米").findViewById(R.id.cart_list_item_select)).isChecked());
        assertTrue(!((CheckBox) row(list, "红富士苹果").findViewById(R.id.cart_list_item_select)).isChecked());
    }

    @Test
    public void aCartLeftWhileLoadingAndMadeAgainLoggedOutShowsTheGoodsOnLogin() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        addToCart(null, "1", "1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        openCart(controller, "东北大米");
        // a callback that throws reaches the main thread's handler, which on a device ends the app
        Thread.UncaughtExceptionHandler crash = Thread.currentThread().getUncaughtExceptionHandler();
        // The handler rethrows as AssertionError so that an exception reaching the main thread
        // fails this test; the finally block puts the earlier handler back.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError(e);
        });
        try {
            refresh();
            // SPUtils.clear runs while the refresh answer is still pending, so the activity
            // recreated below starts in the state the test treats as logged out.
            SPUtils.clear();
            // the cart tab is left before its answer comes, and is restored while logged out
            MainActivity main = controller.recreate().get();
            Screens.waitFor(() -> true);
            // After logging in again, a refresh must fill the restored tab with both the goods and
            // the 猜你喜欢 section.
            Screens.login(server.server(), ShopServer.DEMO_MOBILE);
            refresh();
            View cartTab = main.getSupportFragmentManager().findFragmentByTag("3").getView();
            Screens.waitFor(() -> Screens.text(cartTab).contains("东北大米") && Screens.text(cartTab).contains("猜你喜欢"));
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(crash);
        }
    }

    @Test
    public void failedRequestsEndTheLoadingAndSayWhy() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        addToCart(null, "1", "1");
        MainActivity main = openCart(Robolectric.buildActivity(MainActivity.class), "东北大米");
        View cartTab = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        SwipeRefreshLayout pull = main.findViewById(R.id.shopLv);
        // With the server stopped, every request after this point fails.
        server.server().stop();

        tap(row(findRecycler(pull), "东北大米").findViewById(R.id.ivDel));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        // The dialog closes once the delete request has ended, and the toast gives the server
        // error text.
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The spinner is turned on by hand so the test can see that a failed reload turns it off
        // and puts the network failure text in the tab.
        pull.setRefreshing(true);
        refresh();
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(!pull.isRefreshing() && Screens.text(cartTab).contains("网络连接失败"));
    }
}
