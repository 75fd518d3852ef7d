/*
 * Opens LogisticsActivity for an order that the test places, pays with points and ships, and to
 * which it adds one tracking entry. It checks the carrier and number fields and that the timeline
 * lists newer entries above older ones. The second test stops the server first and expects the
 * loading dialog to close, the error toast and a status label with no value.
 */
package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * h1600dp gives a 1600dp tall screen, so more list rows are laid out as views whose text can be
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LogisticsActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    @Test
    public void showsTheShipmentAndItsTimelineNewestFirst() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        // One unit of goods 3, placed and paid through the app's API; with the shipping below, the
        // timeline gets the submitted, paid and shipped entries the assertions look for.
        String id = MyOrderListActivityTest.order("3", 1);
        MyOrderListActivityTest.payWithPoints(id);
        server.server().shipOrder(id, "顺丰速运", "SF1234567890");
        server.server().addLogistics(id, "快件已到达广州转运中心");

        Intent intent = new Intent().putExtra("orderId", id);
        LogisticsActivity screen = Robolectric.buildActivity(LogisticsActivity.class, intent).setup().get();
        TextView status = screen.findViewById(R.id.tv_status);
        // The wait ends once the status reads 运输中; the carrier and number are then read without
        // waiting.
        Screens.waitFor(() -> status.getText().toString().equals("物流状态：运输中"));
        assertEquals("快递：顺丰速运", ((TextView) screen.findViewById(R.id.tv_business)).getText().toString());
        assertEquals("快递：SF1234567890", ((TextView) screen.findViewById(R.id.tv_num)).getText().toString());
        String timeline = Screens.text(screen.findViewById(R.id.logisticsLv));
        // Newest first: the added tracking entry sits above the ship entry, and the paid entry
        // above the submit entry.
        assertTrue(timeline, timeline.indexOf("快件已到达广州转运中心") < timeline.indexOf("卖家已发货"));
        assertTrue(timeline, timeline.indexOf("订单已支付，等待发货") < timeline.indexOf("订单已提交"));
    }

    @Test
    public void aFailedRequestClosesTheLoadingDialogAndSaysSo() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        server.server().stop();
        Intent intent = new Intent().putExtra("orderId", "1");
        LogisticsActivity screen = Robolectric.buildActivity(LogisticsActivity.class, intent).setup().get();
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.error_service), ShadowToast.getTextOfLatestToast());
        // With no answer, the label keeps only its prefix.
        assertEquals("物流状态：", ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
    }
}
