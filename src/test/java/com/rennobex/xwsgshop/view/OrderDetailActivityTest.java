/*
 * Robolectric tests that drive OrderDetailActivity against the local shop server held by
 * ShopServerRule. Each test logs the demo user in, creates orders through helpers shared with
 * MyOrderListActivityTest, and opens the detail screen with open(). It then taps the bottom
 * buttons, confirms dialogs and checks toasts, the clipboard, started activities and the order
 * data stored on the server. The server clock is moved forward or the server is stopped only after
 * the screens are open, because open() needs a loaded status.
 */
package com.rennobex.xwsgshop.view;

import static com.rennobex.xwsgshop.Screens.tap;
import static com.rennobex.xwsgshop.view.MyOrderListActivityTest.confirmDialog;
import static com.rennobex.xwsgshop.view.MyOrderListActivityTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.bean.BaseModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shopserver.ShopServer;

/**
 * Every test runs on a screen configuration 1600dp high, set by the qualifier string.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderDetailActivityTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own ShopServerRule
     * and reaches the server through server.server().
     */
    @Rule
    public ShopServerRule server = new ShopServerRule();

    /**
     * Builds the detail screen through the full create-start-resume cycle. Tests read and tap
     * views on the returned activity right away, so it must already show the order.
     */
    private static OrderDetailActivity open(String orderId) {
        // The order id travels as the "orderId" extra, with "pos" fixed at 0; the not-loaded
        // screen in the last test is built without "pos".
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("pos", 0);
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Returns only once tvStatus holds text, which is taken as the sign that the order has
        // been shown.
        Screens.waitFor(() -> !status(screen).isEmpty());
        return screen;
    }

    /**
     * Reads the status line as plain text so tests can compare it with exact strings.
     */
    private static String status(OrderDetailActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString();
    }

    @Test
    public void showsAnUnpaidOrderCopiesItsNumberAndClosesAfterPayment() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        // The order number is not returned by the helper, so it is read from the first order the
        // server stores for the demo user; the copy and text checks compare against it.
        String id = order("2", 2);
        String orderNo = server.server().orders(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject().get("order_no").getAsString();
        OrderDetailActivity screen = open(id);
        String text = Screens.text(screen.getWindow().getDecorView());
        // Each string is looked for as a substring of all text under the decor view, so layout
        // order does not matter. The failure message carries the whole text.
        for (String shown : new String[] {"待付款", "小时之前完成支付", "张三  13900000000", "广东省广州市荔湾区沙面街道沿江路1号",
                "花生油 5L", "运费：￥0.00", "实付款：￥99.80 + 积分1000", "订单编号：" + orderNo, "取消订单", "立即支付"}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }

        // Copying must both show the success toast and put the order number in the clipboard's
        // first item.
        tap(screen.findViewById(R.id.tvCopy));
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        assertEquals(orderNo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // On an unpaid order bottomTv3 opens PayActivity for a result, with the price passed as
        // the string "99.80".
        tap(screen.findViewById(R.id.bottomTv3));
        ShadowActivity.IntentForResult pay = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("99.80", pay.intent.getStringExtra("price"));
        // Handing RESULT_OK back to the detail screen is what makes it finish.
        shadowOf(screen).receiveResult(pay.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aShippedOrderIsConfirmedThenDeleted() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        String id = order("3", 1);
        // The order is paid with points and then shipped on the server before the screen opens, so
        // it loads as a shipped order whose payment method is points.
        MyOrderListActivityTest.payWithPoints(id);
        server.server().shipOrder(id, "顺丰速运", "SF1");
        OrderDetailActivity screen = open(id);
        String text = Screens.text(screen.getWindow().getDecorView());
        assertTrue(text, status(screen).equals("待收货") && text.contains("自动确认") && text.contains("支付方式：积分"));

        // On a shipped order bottomTv3 asks to confirm receipt; after confirming, the status
        // reaches the completed text and a success toast shows.
        tap(screen.findViewById(R.id.bottomTv3));
        confirmDialog("是否确认收货?");
        Screens.waitFor(() -> status(screen).equals("已完成"));
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        // Once the order is completed, bottomTv2 asks to delete it, and the screen finishes after
        // the server answers.
        tap(screen.findViewById(R.id.bottomTv2));
        confirmDialog("确定删除该订单?");
        Screens.waitFor(screen::isFinishing);
        assertEquals(200, MyOrderListActivityTest.status(server.server(), id));
    }

    @Test
    public void theEndOfThePayCountdownCancelsTheOrderHereAndInTheOpenList() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        String id = order("1", 1);
        // The list is opened and loaded first, so it is still open when the countdown ends and
        // must refresh itself.
        MyOrderListActivity list = MyOrderListActivityTest.open(1);
        Screens.waitFor(() -> Screens.text(MyOrderListActivityTest.page(list, 10)).contains("东北大米 5kg"));
        // 24 × 3600 − 60 = 86340 seconds leaves 60 seconds before the 24-hour mark, so the screen
        // still shows the unpaid status.
        server.server().passTime(24 * 3600 - 60);
        OrderDetailActivity screen = open(id);
        assertEquals("待付款", status(screen));

        // Both clocks move 60 seconds: the server's, and the main looper's that runs the screen's
        // countdown. After that the screen reads the cancelled status and the open list later
        // shows its no-orders text.
        server.server().passTime(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("已取消", status(screen));
        Screens.waitFor(() -> Screens.text(MyOrderListActivityTest.page(list, 10)).contains("您还没有订单"));
    }

    @Test
    public void failedRequestsCloseTheDialogsAndCopyWaitsForTheOrder() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        String unpaid = order("1", 1);
        String shipped = order("3", 1);
        MyOrderListActivityTest.payWithPoints(shipped);
        server.server().shipOrder(shipped, "顺丰速运", "SF1");
        String cancelled = order("4", 1);
        // The third order is cancelled through the API, so its screen offers delete on bottomTv1.
        Screens.call("cancelOrder", BaseModel.class, "id", cancelled);
        // All three screens load before the server stops, because open() waits for a status.
        OrderDetailActivity[] screens = {open(unpaid), open(shipped), open(cancelled)};
        // The three arrays line up by index: screen i, the button tapped on it, and the question
        // its dialog must show.
        int[] buttons = {R.id.bottomTv2, R.id.bottomTv3, R.id.bottomTv1};
        String[] questions = {"是否取消该订单?", "是否确认收货?", "确定删除该订单?"};
        server.server().stop();
        String error = screens[0].getString(R.string.error_service);
        for (int i = 0; i < screens.length; i++) {
            tap(screens[i].findViewById(buttons[i]));
            // The question dialog is captured before confirming. The wait can then check that it
            // closed and that any dialog shown later also closed.
            Dialog ask = ShadowDialog.getLatestDialog();
            confirmDialog(questions[i]);
            Screens.waitFor(() -> !ask.isShowing() && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(error, ShadowToast.getTextOfLatestToast());
        }

        // This screen gets no "pos" extra and is built while the server is down, so its order
        // never loads. Copying must then show the service error instead of copying.
        Intent intent = new Intent().putExtra("orderId", unpaid);
        OrderDetailActivity notLoaded = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        tap(notLoaded.findViewById(R.id.tvCopy));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
