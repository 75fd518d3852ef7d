/*
 * Robolectric tests of RepeatBuyOrderActivity, which orders the goods of an earlier order again.
 * An order is created and paid with points through the API, an address is added, and the screen is
 * opened with the old order id. The test changes the distributor through a popup list, the
 * quantity through the goods row and the address through an activity result. It then submits and
 * checks the new order the server stores and the PayActivity intent that follows. The second test
 * stops the server once the goods have loaded, and then builds a screen that never loads.
 */
package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.bean.AddressListBean;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.SubmitOrderBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RepeatBuyOrderActivityTest {

    /**
     * Each test gets its own ShopServerRule and so its own server data.
     */
    @Rule
    public ShopServerRule server = new ShopServerRule();

    @Test
    public void buysAPaidOrderAgainWithOtherQuantityDistributorAndAddress() throws Exception {
        BaseActivity app = SureOrderActivityTest.loggedIn(server.server());
        // The old order is one goods line of "3" costing 1200 points, paid by points through
        // payScore, so it counts as a paid order.
        SubmitOrderBean.DataBean old = PayActivityTest.order(app, "3", 1, "0.0", "1200.0");
        Screens.call("payScore", BaseModel.class, "id", old.getId(), "payway", "3", "is_score_pay", "1");
        // Adds an address whose street is 440103001; the new order must end up with this street.
        SureOrderActivityTest.addAddress(app, "440103001", "1");

        RepeatBuyOrderActivity screen = Robolectric.buildActivity(RepeatBuyOrderActivity.class,
                new Intent().putExtra("orderId", old.getId())).setup().get();
        ListView goods = screen.findViewById(R.id.lv_goods);
        // The goods list must hold the old order's single line before the total and receiver are
        // read.
        Screens.waitFor(() -> goods.getAdapter().getCount() == 1);
        TextView total = screen.findViewById(R.id.tv_total_all);
        assertEquals("积分1200", total.getText().toString());
        assertEquals("张三  13800000000", ((TextView) screen.findViewById(R.id.tv_name_tel)).getText().toString());

        // the order's region has two distributors: the user picks one
        screen.findViewById(R.id.layout_distributor).performClick();
        // The distributor list opens as a PopupWindow, found as the latest popup the application
        // shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv);
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        // getView builds a fresh row for position 0, and clicking its check icon selects the first
        // distributor before tv_sure confirms it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ck_iv).performClick();
        popup.getContentView().findViewById(R.id.tv_sure).performClick();
        assertEquals("广州市越秀区北京路配送站", ((TextView) screen.findViewById(R.id.tv_distributor)).getText().toString());

        View row = goods.getAdapter().getView(0, null, goods);
        // Adding one to the quantity makes 2 × 1200; the total then reads 2400.0, with a decimal
        // part that the first total did not have.
        row.findViewById(R.id.pro_add).performClick();
        assertEquals("积分2400.0", total.getText().toString());

        Screens.waitFor(() -> true); // ButterKnife takes the next click after the main looper ran
        screen.findViewById(R.id.layout_address).performClick();
        ShadowActivity.IntentForResult choice = shadowOf(screen).getNextStartedActivityForResult();
        // The first address from the API, fetched with page 0 and a page size of 10000, is handed
        // back as the chosen address.
        AddressListBean.DataBean.ListBean address = Screens.call("getAddressList",
                AddressListBean.class, "page", "0", "pageSize", "10000").getData().getList().get(0);
        shadowOf(screen).receiveResult(choice.intent, Activity.RESULT_OK, new Intent().putExtra("data", address));
        // Lets the main looper run so the returned address is shown before its text is checked.
        Screens.waitFor(() -> true);
        assertTrue(((TextView) screen.findViewById(R.id.tv_address)).getText().toString().contains("荔湾区沙面街道"));

        screen.findViewById(R.id.tv_submit).performClick();
        Screens.waitFor(screen::isFinishing);
        // The newest order is at index 0: unpaid (status 10), with the chosen street and a
        // goods_num of "2".
        JsonObject again = server.server().orders(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject();
        assertEquals(10, again.get("status").getAsInt());
        assertEquals("440103001", again.get("street_id").getAsString());
        assertEquals("2", again.getAsJsonArray("orderinfo").get(0).getAsJsonObject().get("goods_num").getAsString());
        // Submitting finishes the screen and starts PayActivity with the new order id and the
        // score "2400.0".
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(again.get("id").getAsString(), pay.getStringExtra("orderId"));
        assertEquals("2400.0", pay.getStringExtra("score"));
    }

    @Test
    public void anOrderThatFailsToLoadOrToBeSubmittedSaysSo() throws Exception {
        BaseActivity app = SureOrderActivityTest.loggedIn(server.server());
        SubmitOrderBean.DataBean old = PayActivityTest.order(app, "3", 1, "0.0", "1200.0");
        Intent again = new Intent().putExtra("orderId", old.getId());
        RepeatBuyOrderActivity screen = Robolectric.buildActivity(RepeatBuyOrderActivity.class, again).setup().get();
        ListView goods = screen.findViewById(R.id.lv_goods);
        // Waits for the goods and for the loading dialog to close, so the stop below affects only
        // the submit.
        Screens.waitFor(() -> goods.getAdapter().getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        server.server().stop();
        // Submitting while the server is down closes the loading dialog and shows the server-error
        // toast.
        screen.findViewById(R.id.tv_submit).performClick();
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A screen opened while the server is down shows the same toast for its failed load.
        RepeatBuyOrderActivity failed = Robolectric.buildActivity(RepeatBuyOrderActivity.class, again).setup().get();
        Screens.waitFor(() -> "服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // With nothing loaded, submit reports the error at once, with no wait.
        Screens.tap(failed, R.id.tv_submit);
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        Screens.tap(failed, R.id.layout_address);
        // Choosing an empty address bean leaves the address text empty.
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", new AddressListBean.DataBean.ListBean()));
        assertEquals("", ((TextView) failed.findViewById(R.id.tv_address)).getText().toString());
    }
}
