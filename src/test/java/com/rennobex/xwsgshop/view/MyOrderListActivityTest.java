/*
 * Drives MyOrderListActivity's status tabs against the test server, with orders placed and paid
 * through the app's own API. Tabs 0 to 3 hold OrderTypeFragment pages for status 0, 10, 20 and 30,
 * found by their status argument. The tests cover each tab's rows and buttons and a cancel made in
 * OrderDetailActivity. They also check that failed or offline requests close their dialogs and
 * keep the page, and that list answers arriving after the screen is destroyed raise nothing. order
 * and payWithPoints are package-visible and also serve LogisticsActivityTest.
 */
package com.rennobex.xwsgshop.view;

import static com.rennobex.xwsgshop.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.SubmitOrderBean;
import com.rennobex.xwsgshop.fragment.OrderTypeFragment;
import com.rennobex.xwsgshop.network.ApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshRecyclerView;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyOrderListActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /** Places an order of one goods line as checkout does, through the app's ApiClient; gives its id. */
    static String order(String goodsId, int num) {
        // Fields go as key/value pairs with totals of 0, and orderinfo is a JSON array of one
        // goods line; order("3", 1) sends [{"goods_id":"3","goods_num":1,"sell_type":1}].
        return Screens.call("createOrder", SubmitOrderBean.class, "remark", "", "address", "沿江路1号",
                "province_id", "440000", "city_id", "440100", "area_id", "440103", "street_id", "440103001",
                "receive_name", "张三", "receive_mobile", "13900000000", "total_score", "0", "total_price", "0",
                "orderinfo", "[{\"goods_id\":\"" + goodsId + "\",\"goods_num\":" + num + ",\"sell_type\":1}]")
                .getData().getId();
    }

    /** Pays a points-only order as PayActivity does after the pay password. */
    static void payWithPoints(String orderId) {
        // The call must answer with status 1.
        assertEquals(1, Screens.call("payScore", BaseModel.class, "id", orderId, "payway", "3", "is_score_pay", "1")
                .getStatus());
    }

    /**
     * Scans the demo user's orders for the id and returns its status; 200 comes back when no order
     * matches, so a deleted order reads as 200.
     */
    static int status(ShopServer shop, String orderId) {
        for (int i = 0; i < shop.orders(ShopServer.DEMO_MOBILE).size(); i++) {
            JsonObject o = shop.orders(ShopServer.DEMO_MOBILE).get(i).getAsJsonObject();
            if (o.get("id").getAsString().equals(orderId)) {
                return o.get("status").getAsInt();
            }
        }
        return 200;
    }

    /** Taps the right (confirm) button of the dialog on top. */
    static void confirmDialog(String question) {
        // The question is checked before confirming, so confirming the wrong dialog fails here.
        assertTrue(Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(question));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
    }

    /** A row of the order list (orderLv) or of the search results (recycler_view) below root. */
    static View row(View root, int position) {
        // Order pages hold orderLv and search results hold recycler_view; whichever exists below
        // root is used.
        View list = root.findViewById(R.id.orderLv) != null ? root.findViewById(R.id.orderLv) : root.findViewById(R.id.recycler_view);
        RecyclerView rows = ((PullToRefreshRecyclerView) list).getRecyclerView();
        // findViewHolderForAdapterPosition gives null for a row not laid out, so the row must be
        // on screen or this throws.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static View page(MyOrderListActivity screen, int status) {
        return tab(screen, status).getView();
    }

    static OrderTypeFragment tab(MyOrderListActivity screen, int status) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Tabs are matched by their status argument, not their position; no match fails the
            // test.
            if (f instanceof OrderTypeFragment && f.getArguments().getInt("status") == status) {
                return (OrderTypeFragment) f;
            }
        }
        throw new AssertionError("no tab of status " + status);
    }

    /**
     * Keeps the network that online(false) removes so online(true) can put it back; online(false)
     * must come first, or null is restored.
     */
    private static NetworkInfo network;

    /** Takes the device's network away (false) or gives it back (true). */
    static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    static int rows(View list) {
        return ((PullToRefreshRecyclerView) list).getRecyclerView().getAdapter().getItemCount();
    }

    static MyOrderListActivity open(int pos) {
        Intent intent = new Intent().putExtra("pos", pos);
        return Robolectric.buildActivity(MyOrderListActivity.class, intent).setup().get();
    }

    /**
     * Consumes the next started intent, checks its screen and orderId extra, and returns it for
     * further extras.
     */
    private static Intent started(MyOrderListActivity screen, Class<?> screenClass, String orderId) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        assertEquals(orderId, intent.getStringExtra("orderId"));
        return intent;
    }

    @Test
    public void tabsListMyOrdersByStatusAndTheRowButtonsAct() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        // Goods 1 ×2 stays unpaid, goods 5 is paid with points, and goods 3 is paid and shipped,
        // landing in the status 10, 20 and 30 tabs.
        String unpaid = order("1", 2);
        String paid = order("5", 1);
        payWithPoints(paid);
        String shipped = order("3", 1);
        payWithPoints(shipped);
        server.server().shipOrder(shipped, "顺丰速运", "SF1");

        // pos 3 selects tab 3, the status 30 tab.
        MyOrderListActivity screen = open(3);
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getSelectedTabPosition());
        Screens.waitFor(() -> Screens.text(page(screen, 30)).contains("高筋面粉 2.5kg"));
        String text = Screens.text(page(screen, 30));
        assertTrue(text.contains("待收货") && text.contains("共1件商品 合计：积分1200"));
        assertFalse(text.contains("东北大米"));
        // On the shipped row bottomTv3 asks to confirm receipt.
        row(page(screen, 30), 0).findViewById(R.id.bottomTv3).performClick();
        confirmDialog("是否确认收货?");
        Screens.waitFor(() -> Screens.text(page(screen, 30)).contains("您还没有订单"));
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        // After confirming receipt the order's status is 40 and it leaves the tab.
        assertEquals(40, status(server.server(), shipped));

        tabs.getTabAt(2).select();
        Screens.waitFor(() -> Screens.text(page(screen, 20)).contains("土鸡蛋 30枚"));
        // On the paid row bottomTv2 opens logistics and bottomTv3 a repeat order, both for the
        // paid order.
        row(page(screen, 20), 0).findViewById(R.id.bottomTv2).performClick();
        started(screen, LogisticsActivity.class, paid);
        row(page(screen, 20), 0).findViewById(R.id.bottomTv3).performClick();
        started(screen, RepeatBuyOrderActivity.class, paid);

        tabs.getTabAt(1).select();
        Screens.waitFor(() -> Screens.text(page(screen, 10)).contains("共1件商品 合计：￥118.00"));
        row(page(screen, 10), 0).findViewById(R.id.bottomTv3).performClick();
        // Two units of goods 1 total ￥118.00, passed to PayActivity as the price string.
        assertEquals("118.00", started(screen, PayActivity.class, unpaid).getStringExtra("price"));
        row(page(screen, 10), 0).findViewById(R.id.bottomTv2).performClick();
        confirmDialog("是否取消该订单?");
        Screens.waitFor(() -> Screens.text(page(screen, 10)).contains("您还没有订单"));
        // After the cancel the unpaid order's status is 100 and the tab is empty.
        assertEquals(100, status(server.server(), unpaid));

        tabs.getTabAt(0).select();
        // In the status 0 tab the newest comes first: shipped is row 0, paid row 1, and the
        // cancelled order row 2.
        Screens.waitFor(() -> Screens.text(row(page(screen, 0), 2)).contains("已取消"));
        View cancelled = row(page(screen, 0), 2);
        assertTrue(Screens.text(cancelled).contains("东北大米 5kg"));
        ListView goods = row(page(screen, 0), 1).findViewById(R.id.shopLv);
        // Tapping a goods line inside row 1 opens the paid order's detail with pos 1.
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        assertEquals(1, started(screen, OrderDetailActivity.class, paid).getIntExtra("pos", -1));
        cancelled.findViewById(R.id.bottomTv1).performClick();
        confirmDialog("确定删除该订单?");
        Screens.waitFor(() -> !Screens.text(page(screen, 0)).contains("东北大米"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The deleted order is gone from the server's list, so status gives 200.
        assertEquals(200, status(server.server(), unpaid));
    }

    @Test
    public void anOrderChangedInItsDetailChangesOnlyTheTabItWasOpenedFrom() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        String unpaid = order("1", 1);
        payWithPoints(order("5", 1));
        MyOrderListActivity screen = open(1);
        // All three tabs must have loaded before the detail screen acts.
        Screens.waitFor(() -> Screens.text(page(screen, 10)).contains("东北大米 5kg")
                && Screens.text(page(screen, 20)).contains("土鸡蛋 30枚") && Screens.text(page(screen, 0)).contains("东北大米 5kg"));
        // The detail screen is built on its own with pos 0 while the list screen stays open.
        Intent intent = new Intent().putExtra("orderId", unpaid).putExtra("pos", 0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        Screens.waitFor(() -> Screens.text(detail.getWindow().getDecorView()).contains("取消订单"));
        tap(detail.findViewById(R.id.bottomTv2));
        confirmDialog("是否取消该订单?");
        Screens.waitFor(() -> Screens.text(page(screen, 10)).contains("您还没有订单"));
        // The unpaid tab empties while the paid tab keeps its order, and the first row of the
        // status 0 tab does not show the cancelled state.
        assertTrue(Screens.text(page(screen, 20)).contains("土鸡蛋 30枚"));
        assertFalse(Screens.text(row(page(screen, 0), 0)).contains("已取消"));
    }

    @Test
    public void failedOrOfflineRequestsEndTheirDialogsAndKeepThePage() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        // Eleven unpaid orders: ten fill the first page and the eleventh needs a load-more.
        for (int i = 0; i < 11; i++) {
            order("1", 1);
        }
        MyOrderListActivity screen = open(1);
        View list = page(screen, 10).findViewById(R.id.orderLv);
        Screens.waitFor(() -> rows(list) == 10);
        // The first load-more runs with no network; after that the page must still take the second
        // call and reach 11 rows.
        online(false);
        tab(screen, 10).onLoadMoreItems();
        online(true);
        tab(screen, 10).onLoadMoreItems();
        Screens.waitFor(() -> rows(list) == 11);

        row(page(screen, 10), 0).findViewById(R.id.bottomTv2).performClick();
        // The question dialog is kept here because, after confirming, the latest dialog is the
        // progress one.
        Dialog ask = ShadowDialog.getLatestDialog();
        // The server stops after the question opens, so only the cancel request fails.
        server.server().stop();
        confirmDialog("是否取消该订单?");
        // The question and the progress dialog must both be closed.
        Screens.waitFor(() -> !ask.isShowing() && !ShadowDialog.getLatestDialog().isShowing());
        String error = screen.getString(R.string.error_service);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(2).select();
        // Selecting the status 20 tab loads it from the stopped server: it shows the error view
        // and ends its dialog.
        Screens.waitFor(() -> Screens.text(page(screen, 20)).contains("网络连接失败") && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listAnswersAfterTheScreenIsGoneAreDropped() throws InterruptedException {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        List<Throwable> crashes = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        // Exceptions reaching the main thread's handler are collected here; the previous handler
        // is restored in finally.
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<MyOrderListActivity> controller = Robolectric.buildActivity(MyOrderListActivity.class).setup();
            // A refresh is started, and the activity is then taken through pause, stop and destroy
            // before the answer can arrive.
            tab(controller.get(), 0).onRefresh();
            controller.pause().stop().destroy();
            // The sleep gives the server's answer time to come back after destroy, and the wait
            // gives it a chance to be delivered.
            Thread.sleep(500);
            Screens.waitFor(() -> true);
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
        // Nothing may have been caught.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}
