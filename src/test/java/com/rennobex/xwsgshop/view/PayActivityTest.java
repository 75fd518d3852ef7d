/*
 * Robolectric tests of PayActivity against the local shop server. order() creates an unpaid
 * one-line order through the createOrder API call. open() starts PayActivity with the order's id
 * and number plus price and score strings, and waits for the available-points label. Tests pick
 * points or Alipay by tapping layouts. For a points payment, enterPassword runs
 * InputJiFenPwdActivity from the intent PayActivity started and hands its result back. WeChat
 * outcomes are simulated by calling onResp on a WXPayEntryActivity. Assertions cover toasts,
 * whether the submit button is enabled, the order status stored on the server and the user's
 * points.
 */
package com.rennobex.xwsgshop.view;

import static com.rennobex.xwsgshop.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.bean.SubmitOrderBean;
import com.rennobex.xwsgshop.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * A fresh ShopServerRule is made for each test instance, so each test starts from the server's
     * initial data.
     */
    @Rule
    public ShopServerRule server = new ShopServerRule();

    /** An unpaid order of one goods line, placed as SureOrderActivity places it. */
    static SubmitOrderBean.DataBean order(BaseActivity app, String goodsId, int sellType, String price, String score)
            throws Exception {
        // The orderinfo JSON holds one goods object with goods_num 1 and an empty goods_name.
        // Price and score go to the server unchanged as strings, and getData() returns the created
        // order, whose id and order number the tests pass on.
        return Screens.call("createOrder", SubmitOrderBean.class, "remark", "", "address", "中山路1号",
                "province_id", "440000", "city_id", "440100", "area_id", "440104", "street_id", "440104001",
                "receive_name", "张三", "receive_mobile", "13800000000", "total_price", price, "total_score", score,
                "orderinfo", "[{\"goods_id\":\"" + goodsId + "\",\"goods_name\":\"\",\"goods_num\":1,\"sell_type\":"
                        + sellType + "}]").getData();
    }

    /**
     * The price and score strings are the same ones given to order(), because the screen shows
     * them as they arrive.
     */
    private static PayActivity open(SubmitOrderBean.DataBean order, String price, String score) {
        Intent intent = new Intent().putExtra("orderId", order.getId()).putExtra("orderNo", order.getOrder_no())
                .putExtra("price", price).putExtra("score", score);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // Waiting for the label to end with 可用 ensures the user's points have loaded before any
        // tap.
        Screens.waitFor(() -> ((TextView) pay.findViewById(R.id.tv_jifen_num)).getText().toString().endsWith("可用"));
        return pay;
    }

    /** Types the pay password into InputJiFenPwdActivity as PayActivity opens it, and hands its result back. */
    private static boolean enterPassword(PayActivity pay, String password) {
        // Takes the activity PayActivity started for a result and checks it is the password screen
        // before driving it.
        ShadowActivity.IntentForResult asked = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(InputJiFenPwdActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The password screen is built from PayActivity's own intent, so it runs with whatever
        // that intent carries.
        InputJiFenPwdActivity input = Robolectric.buildActivity(InputJiFenPwdActivity.class, asked.intent).setup().get();
        ((TextView) input.findViewById(R.id.pwdInputView)).setText(password);
        // Only text is set on pwdInputView, and the wait expects the input screen to finish after
        // that.
        Screens.waitFor(input::isFinishing);
        // The input screen's result code and intent are handed back to PayActivity as if Android
        // returned them.
        shadowOf(pay).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // Reads the "success" extra, which defaults to false when it is missing.
        return shadowOf(input).getResultIntent().getBooleanExtra("success", false);
    }

    @Test
    public void paysAPointsOrderAfterThePayPassword() throws Exception {
        BaseActivity app = SureOrderActivityTest.loggedIn(server.server());
        SubmitOrderBean.DataBean order = order(app, "3", 1, "0.0", "1200.0");
        // The label reads 1000 after taking away 9000, so the demo user starts at 10000 points;
        // 1000 is below the 1200 the order needs.
        server.server().grantPoints(ShopServer.DEMO_MOBILE, -9000);
        PayActivity poor = open(order, "0.0", "1200.0");
        assertEquals("1000可用", ((TextView) poor.findViewById(R.id.tv_jifen_num)).getText().toString());
        // With too few points, tapping the points option shows the not-enough-points toast.
        tap(poor, R.id.layout_pay_jifen);
        assertEquals("积分金额不足", ShadowToast.getTextOfLatestToast());

        server.server().grantPoints(ShopServer.DEMO_MOBILE, 9000);
        // A new screen is opened after the points are restored to 10000, so it loads the new
        // balance.
        PayActivity pay = open(order, "0.0", "1200.0");
        assertEquals(" 积分 1200.0", ((TextView) pay.findViewById(R.id.tv_order_price)).getText().toString());
        assertTrue(((TextView) pay.findViewById(R.id.limitTv)).getText().toString().startsWith("剩余支付时间"));
        // Submit stays disabled until a pay password has been checked.
        assertFalse(pay.findViewById(R.id.tv_submit).isEnabled());
        tap(pay, R.id.layout_pay_jifen);
        // A wrong password returns false, shows its toast and leaves submit disabled.
        assertFalse(enterPassword(pay, "654321"));
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.findViewById(R.id.tv_submit).isEnabled());
        tap(pay, R.id.layout_pay_jifen);
        assertTrue(enterPassword(pay, ShopServer.DEMO_PAY_PASSWORD));
        assertTrue(pay.findViewById(R.id.tv_submit).isEnabled());

        tap(pay, R.id.tv_submit);
        Screens.waitFor(pay::isFinishing);
        // Status 20 is stored after the points payment, against 10 for an unpaid order. The
        // balance drops from 10000 to 8800, which is 10000 − 1200.
        assertEquals(20, server.server().orders(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(8800, server.server().user(ShopServer.DEMO_MOBILE).get("score").getAsInt());
        // After paying, PayActivity starts OrderDetailActivity for the same order id.
        Intent detail = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(order.getId(), detail.getStringExtra("orderId"));
    }

    @Test
    public void onlinePaymentStaysUnpaidUntilWeChatReportsSuccess() throws Exception {
        BaseActivity app = SureOrderActivityTest.loggedIn(server.server());
        // A cash order for goods "1" at 59.0, with no points.
        SubmitOrderBean.DataBean order = order(app, "1", 2, "59.0", "0.0");
        PayActivity pay = open(order, "59.0", "0.0");
        assertEquals("￥59.0", ((TextView) pay.findViewById(R.id.tv_order_price)).getText().toString());
        // Submitting with the default method shows a toast because the WeChat client is not
        // installed under Robolectric.
        tap(pay, R.id.tv_submit);
        Screens.waitFor(() -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        // Alipay then fails with its toast, the screen stays open and the order stays at status
        // 10.
        tap(pay, R.id.layout_alipay);
        tap(pay, R.id.tv_submit);
        Screens.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(10, server.server().orders(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject().get("status").getAsInt());

        // WeChat's answer, as its app would deliver it to the pay-result screen
        PayResp cancelled = new PayResp();
        // A user-cancel response is delivered first. waitFor(() -> true) lets pending main-looper
        // work run before the screen is checked, and it must still be open.
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancelled);
        Screens.waitFor(() -> true);
        assertFalse(pay.isFinishing());
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // An ERR_OK response closes both the result screen and PayActivity, and the order detail
        // screen starts.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        result.onResp(paid);
        Screens.waitFor(pay::isFinishing);
        assertTrue(result.isFinishing());
        assertEquals(OrderDetailActivity.class.getName(),
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Waits for the loading dialog to close and checks the server-error toast. Resetting
     * ShadowToast keeps the next call from passing on this toast.
     */
    private static void assertFailureShown() {
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void failedRequestsEndTheLoadingAndSayWhy() throws Exception {
        BaseActivity app = SureOrderActivityTest.loggedIn(server.server());
        // Both screens are set up while the server runs: the points order already has a checked
        // password and the cash order is loaded.
        SubmitOrderBean.DataBean points = order(app, "3", 1, "0.0", "1200.0");
        PayActivity byPoints = open(points, "0.0", "1200.0");
        tap(byPoints, R.id.layout_pay_jifen);
        assertTrue(enterPassword(byPoints, ShopServer.DEMO_PAY_PASSWORD));
        PayActivity byCash = open(order(app, "1", 2, "59.0", "0.0"), "59.0", "0.0");
        // With the server stopped, each request below must end its loading dialog and show the
        // server-error toast.
        server.server().stop();

        tap(byPoints, R.id.tv_submit);
        assertFailureShown();
        tap(byCash, R.id.layout_alipay);
        tap(byCash, R.id.tv_submit);
        assertFailureShown();
        // The password screen is built with no intent, and entering the demo password on it must
        // also report the failure.
        InputJiFenPwdActivity input = Robolectric.buildActivity(InputJiFenPwdActivity.class).setup().get();
        ((TextView) input.findViewById(R.id.pwdInputView)).setText(ShopServer.DEMO_PAY_PASSWORD);
        assertFailureShown();
        // Opening PayActivity for the points order while the server is down must show the same
        // failure.
        Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("orderId", points.getId())
                .putExtra("price", "0.0").putExtra("score", "1200.0")).setup();
        assertFailureShown();
        // The points order was created first and sits at index 1. It still has status 10 because
        // its payment request never reached the server.
        assertEquals(10, server.server().orders(ShopServer.DEMO_MOBILE).get(1).getAsJsonObject().get("status").getAsInt());
    }
}
