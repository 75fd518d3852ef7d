/*
 * Checks the fifth main tab, the user centre, by driving a full MainActivity under Robolectric
 * against the shop server that ShopServerRule runs for each test. Each test starts the activity
 * with start, which keeps the controller so the @After method can destroy it, and then opens the
 * tab with showMine. Taps go through opened, which returns the next activity the MainActivity
 * launched. Order badges are read by drawing each DotView with badge. The logged-in state is set
 * with Screens.login before start, and orders are made and paid with Screens.call.
 */
package com.rennobex.xwsgshop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.view.FeedBackActivity;
import com.rennobex.xwsgshop.view.LoginActivity;
import com.rennobex.xwsgshop.view.MessageCenterActivity;
import com.rennobex.xwsgshop.view.MyOrderListActivity;
import com.rennobex.xwsgshop.view.SettingActivity;
import com.rennobex.xwsgshop.view.addresses.ChoiceAddressActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import calvaren.risoo2018.com.common.view.widget.DotView;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    private ActivityController<MainActivity> controller;

    /** Destroyed after each test, so that it leaves no MainActivity on the EventBus for later tests. */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    private static View showMine(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(4).performClick();
        Screens.waitFor(() -> true);
        // The fragment is looked up by the tag "4", which matches the index of the tab just
        // clicked; the assertion fails if it is missing, of another class, or not visible.
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("4");
        assertTrue(mine instanceof MineFragment && mine.isVisible());
        return mine.getView();
    }

    /**
     * Robolectric's getNextStartedActivity consumes the intent it returns, so consecutive calls
     * each see only their own launch; it gives null when the tap started nothing.
     */
    private static Intent opened(MainActivity main, View mine, int id) {
        Screens.tap(mine.findViewById(id));
        return shadowOf(main).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The number that the badge draws, "" for none. */
    private static String badge(View mine, int id) {
        // Measuring and laying out at a fixed 100 by 60 gives the view a size, so draw runs in
        // full onto a bitmap-backed canvas whose calls the ShadowCanvas records.
        DotView dot = mine.findViewById(id);
        dot.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        dot.layout(0, 0, 100, 60);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        dot.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // A badge with a count draws a circle and then its text, so the last recorded text is the
        // count; when no circle is drawn the badge counts as empty.
        return drawn.hasDrawnCircle() ? drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text : "";
    }

    @Test
    public void loggedOutOffersLoginAndTheOpenEntries() {
        MainActivity main = start();
        View mine = showMine(main);
        assertTrue(Screens.text(mine).contains("登录/注册"));
        // Logged out, the address entry is hidden and the wait-to-pay badge draws nothing.
        assertEquals(View.GONE, mine.findViewById(R.id.itemAddress).getVisibility());
        assertEquals("", badge(mine, R.id.dot_order_wait_pay));
        // Entries that need an account go to LoginActivity, while feedback, settings and the
        // message icon open their own screens without a login.
        assertEquals(LoginActivity.class.getName(), name(opened(main, mine, R.id.layout_user)));
        assertEquals(LoginActivity.class.getName(), name(opened(main, mine, R.id.layoutWaitPay)));
        assertEquals(FeedBackActivity.class.getName(), name(opened(main, mine, R.id.itemFeedBack)));
        assertEquals(SettingActivity.class.getName(), name(opened(main, mine, R.id.itemSetting)));
        assertEquals(MessageCenterActivity.class.getName(), name(opened(main, mine, R.id.iv_msg)));
    }

    @Test
    public void loggedInShowsThePhoneOrderCountsAndPointsAndOpensOrdersByTab() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        MainActivity main = start();
        // four orders of a 1200-point goods: three paid with points, one of them shipped
        for (int i = 0; i < 4; i++) {
            Screens.call("createOrder", Object.class, "receive_name", "张三", "receive_mobile", ShopServer.DEMO_MOBILE,
                    "address", "XX路1号", "orderinfo", "[{\"goods_id\":\"3\",\"goods_num\":\"1\"}]");
        }
        // The orders are taken in the order the server lists them: the first three are paid and
        // the first is shipped. That leaves one unpaid, two paid and waiting to ship, and one on
        // its way, which the badges below check as 1, 2 and 1.
        JsonArray orders = server.server().orders(ShopServer.DEMO_MOBILE);
        for (int i = 0; i < 3; i++) {
            Screens.call("payScore", Object.class, "id", orders.get(i).getAsJsonObject().get("id").getAsString(),
                    "payway", "3", "is_score_pay", "1");
        }
        server.server().shipOrder(orders.get(0).getAsJsonObject().get("id").getAsString(), "顺丰速运", "SF1");

        View mine = showMine(main);
        // The points figure 6400 shows only once the profile answer has filled the view, so the
        // assertions after this read loaded data.
        Screens.waitFor(() -> Screens.text(mine).contains("6400"));
        assertTrue(Screens.text(mine).contains(ShopServer.DEMO_MOBILE));
        assertEquals("1", badge(mine, R.id.dot_order_wait_pay));
        assertEquals("2", badge(mine, R.id.dot_order_wait_send));
        assertEquals("1", badge(mine, R.id.dot_order_take));

        int[] tabs = {R.id.layoutAll, R.id.layoutWaitPay, R.id.layoutWaitSend, R.id.layoutWaitReceived};
        // The tab's index in the array is also the expected "pos" extra, from 0 for all orders to
        // 3 for waiting to receive.
        for (int pos = 0; pos < tabs.length; pos++) {
            Intent list = opened(main, mine, tabs[pos]);
            assertEquals(MyOrderListActivity.class.getName(), name(list));
            assertEquals(pos, list.getIntExtra("pos", -1));
        }
        // The order header itself opens the list with no "pos" extra at all.
        assertFalse(opened(main, mine, R.id.layout_order).hasExtra("pos"));
        Screens.tap(mine.findViewById(R.id.itemAddress));
        // The address entry is started for a result with request code 1, so the chosen address
        // comes back to the activity.
        ShadowActivity.IntentForResult addresses = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChoiceAddressActivity.class.getName(), name(addresses.intent));
        assertEquals(1, addresses.requestCode);
    }

    @Test
    public void aProfileAnswerAfterTheViewIsGoneIsDropped() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        MainActivity main = start();
        // the server answers nothing while its lock is held, so the view goes before the profile comes
        synchronized (server.server()) {
            showMine(main);
            // commitNow detaches the tab at once, while the lock is still held, so its view is
            // gone before any answer can arrive.
            main.getSupportFragmentManager().beginTransaction()
                    .detach(main.getSupportFragmentManager().findFragmentByTag("4")).commitNow();
        }
        Screens.call("userprofile", Object.class); // answered after the screen's request
        Screens.waitFor(() -> true);
        // Passes only if no log under the tag "bm" starts with the user centre's onError text, so
        // the answer that came after the detach did not end in that error path.
        assertTrue(ShadowLog.getLogsForTag("bm").stream().noneMatch(log -> log.msg.startsWith("用户中心   onError")));
    }
}
