/*
 * Robolectric tests for the goods-detail screen, opened with a "goodId" extra. The detail and the
 * four-item "guess you like" grid load from ShopServerRule's server before any check runs. The
 * tests check price, sell-type and off-sale display for two goods. They cover the login redirect
 * for a guest, and how the quantity stepper feeds add-to-cart, buy-now and go-to-cart. They also
 * cover a stopped server, which closes the loading dialog, shows a toast and leaves the buy button
 * inert.
 */
package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.bean.SureOrderModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /**
     * The wait needs both a filled title and exactly four recommendation cells, so both the detail
     * request and the recommendation request have finished before the screen is returned.
     */
    private static ShopDetailActivity open(String goodId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("goodId", goodId);
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.tvGoodsTitle)).length() > 0
                && ((GridView) detail.findViewById(R.id.gv_like)).getCount() == 4);
        return detail;
    }

    private static String text(ShopDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGoodsByItsSellTypeAndWhetherItIsOnSale() {
        ShopDetailActivity nuts = open("7");
        assertEquals("商品详情", text(nuts, R.id.tv_title));
        assertEquals("坚果礼盒", text(nuts, R.id.tvGoodsTitle));
        // Goods 7 costs cash plus points, and that is when the sell-type label shows.
        assertEquals("￥88.00 + 积分1000", text(nuts, R.id.tvPrice));
        assertEquals(View.VISIBLE, nuts.findViewById(R.id.tvSellType).getVisibility());
        assertTrue(text(nuts, R.id.tvSpec).contains("750g/盒") && text(nuts, R.id.tvSold).contains("52"));
        assertEquals(View.GONE, nuts.findViewById(R.id.tvXiajia).getVisibility());
        assertEquals(View.GONE, nuts.findViewById(R.id.tvCircleNum).getVisibility());
        // Goods 1 comes first among the recommendations.
        assertTrue(Screens.text(nuts.findViewById(R.id.gv_like)).startsWith("东北大米 5kg\n￥59.00"));

        // Goods 9 is priced in cash only and is shown as off sale, with no sold count.
        ShopDetailActivity chips = open("9");
        assertEquals("￥8.50", text(chips, R.id.tvPrice));
        assertEquals(View.GONE, chips.findViewById(R.id.tvSellType).getVisibility());
        assertEquals(View.VISIBLE, chips.findViewById(R.id.tvXiajia).getVisibility());
        assertEquals(View.GONE, chips.findViewById(R.id.layoutSold).getVisibility());
    }

    @Test
    public void addToCartBuyNowAndGoToCartWithTheChosenQuantity() {
        ShopDetailActivity guest = open("3");
        guest.findViewById(R.id.tvAddShop).performClick();
        // A guest's add-to-cart opens login and sends nothing.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        ShopDetailActivity detail = open("3");
        // Starting from 1, the quantity goes plus, plus, minus: 1 to 2 to 3 to 2, which the
        // assertion confirms.
        detail.findViewById(R.id.iv_add).performClick();
        Screens.waitFor(() -> true); // ButterKnife takes one click per frame
        detail.findViewById(R.id.iv_add).performClick();
        Screens.waitFor(() -> true);
        detail.findViewById(R.id.iv_del).performClick();
        assertEquals("2", text(detail, R.id.tv_count));
        Screens.waitFor(() -> true);
        detail.findViewById(R.id.tvAddShop).performClick();
        Screens.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast())
                && detail.findViewById(R.id.tvCircleNum).getVisibility() == View.VISIBLE);
        // The badge counts cart lines, not units, so two units of one goods give 1.
        assertEquals("1", text(detail, R.id.tvCircleNum));
        // The server's cart line carries the chosen quantity of 2.
        JsonObject line = server.server().cart(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject();
        assertEquals("3", line.get("goods_id").getAsString());
        assertEquals(2, line.get("goods_num").getAsInt());

        Screens.waitFor(() -> true);
        detail.findViewById(R.id.tvBuy).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(SureOrderActivity.class.getName(), buy.getComponent().getClassName());
        SureOrderModel order = (SureOrderModel) buy.getSerializableExtra("data");
        // Goods 3 is sold for points only: price "0" and 2400 points for two units, which is 1200
        // points each.
        assertEquals("0", order.getPrice());
        assertEquals(2400f, Float.parseFloat(order.getScore()), 0f);
        assertEquals("3", order.getData().get(0).getGoods_id());
        assertEquals(2, order.getData().get(0).getGoods_num());

        Screens.waitFor(() -> true);
        // Go-to-cart returns to MainActivity.
        detail.findViewById(R.id.layoutGoShop).performClick();
        Screens.waitFor(() -> true); // lets the next click through
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestClosesTheDialogSaysSoAndLeavesNothingToBuy() {
        String error = "服务器异常，请稍后再试";
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        ShopDetailActivity detail = open("3");
        // The server stops after the screen has loaded, so only the add-to-cart request fails.
        server.server().stop();
        Screens.tap(detail, R.id.tvAddShop);
        Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("goodId", "3");
        // With the server still stopped, a fresh screen fails its own detail load.
        ShopDetailActivity failed = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no goods loaded, buy-now starts nothing.
        Screens.tap(failed, R.id.tvBuy);
        assertNull(shadowOf(failed).getNextStartedActivity());
    }
}
