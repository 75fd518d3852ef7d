/*
 * Robolectric tests for the order-confirm screen, which receives a SureOrderModel under the "data"
 * extra. Helpers log the demo user in, add addresses and cart lines through Screens.call, and
 * build the model from the cart the server returns. The tests follow the address flow: none, then
 * added and announced through EventBus, or chosen from the address list. They cover choosing a
 * distributor in a popup, the 60-character remark limit, and submission, which clears the cart,
 * finishes the screen and opens PayActivity. They also cover an empty order and requests made
 * while the server is stopped.
 */
package com.rennobex.xwsgshop.view;

import static com.rennobex.xwsgshop.Screens.tap;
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
import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.bean.AddressListBean;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.ShopCarModel;
import com.rennobex.xwsgshop.bean.SureOrderModel;
import com.rennobex.xwsgshop.view.addresses.AddAddressActivity;
import com.rennobex.xwsgshop.view.addresses.ChoiceAddressActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SureOrderActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    static void addAddress(BaseActivity app, String street, String isDefault) throws Exception {
        // The area id is the first six digits of the street id, so "440103001" gives "440103".
        Screens.call("addAddress", Object.class, "name", "张三", "mobile", "13800000000", "provence_id", "440000",
                "city_id", "440100", "arear_id", street.substring(0, 6), "street_id", street, "address", "中山路1号",
                "is_default", isDefault);
    }

    /** The cart of goods 1 (x2) and 4, checked out as ShopFragment does it. */
    static SureOrderModel checkout(BaseActivity app) throws Exception {
        Screens.call("addShopCart", Object.class, "goods_id", "1", "goods_num", "2");
        Screens.call("addShopCart", Object.class, "goods_id", "4", "goods_num", "1");
        // The page size of 10000 brings the whole cart back in one page.
        ShopCarModel cart = Screens.call("getShopCarList", ShopCarModel.class, "page", "0", "pageSize", "10000");
        SureOrderModel model = new SureOrderModel();
        model.setData(cart.getData().getList());
        model.setPrice("147.9");
        model.setScore("0.0");
        return model;
    }

    /**
     * The AboutActivity is only created, never started, and serves as the BaseActivity the helpers
     * take.
     */
    static BaseActivity loggedIn(ShopServer server) {
        Screens.login(server, ShopServer.DEMO_MOBILE);
        return Robolectric.buildActivity(AboutActivity.class).create().get();
    }

    private static SureOrderActivity open(SureOrderModel model) {
        Intent intent = new Intent().putExtra("data", model);
        SureOrderActivity screen = Robolectric.buildActivity(SureOrderActivity.class, intent).setup().get();
        Screens.waitFor(() -> true);
        return screen;
    }

    @Test
    public void submitsTheOrderToTheDefaultAddressAndOpensTheCashier() throws Exception {
        BaseActivity app = loggedIn(server.server());
        SureOrderActivity screen = open(checkout(app));
        assertTrue(Screens.text(screen.findViewById(R.id.lv_goods)).contains("东北大米 5kg"));
        assertEquals("￥147.9", ((TextView) screen.findViewById(R.id.tv_total_all)).getText().toString());
        // With no saved address the screen shows its no-address view, and submit is refused next.
        Screens.waitFor(() -> screen.findViewById(R.id.noAddressTv).getVisibility() == View.VISIBLE);
        tap(screen, R.id.tv_submit);
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        // Without an address, the address row opens AddAddressActivity for a result.
        tap(screen, R.id.layout_address);
        assertEquals(AddAddressActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        addAddress(app, "440103001", "1");
        // Posting REFRESH_ADDRESS makes the open screen fetch the new default address and its
        // distributor.
        BaseEvent added = new BaseEvent();
        added.setCode(C.EVENTBUS_CODE.REFRESH_ADDRESS);
        EventBusUtil.sendEvent(added);
        TextView distributor = screen.findViewById(R.id.tv_distributor);
        Screens.waitFor(() -> distributor.getText().toString().equals("广东省广州市配送中心"));
        assertEquals("广东省广州市荔湾区沙面街道中山路1号", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());

        ((TextView) screen.findViewById(R.id.et_remark)).setText(new String(new char[61]).replace('\0', '字'));
        tap(screen, R.id.tv_submit);
        assertEquals("字数大于60", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_remark)).setText("请尽快发货");
        tap(screen, R.id.tv_submit);
        Screens.waitFor(() -> screen.isFinishing());

        JsonObject order = server.server().orders(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject();
        // The new order is stored with status 10, and it carries the remark and the street id.
        assertEquals(10, order.get("status").getAsInt());
        assertTrue(order.toString(), order.toString().contains("请尽快发货") && order.toString().contains("440103001"));
        // Submitting empties the server cart.
        assertEquals(0, server.server().cart(ShopServer.DEMO_MOBILE).size());
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("id").getAsString(), pay.getStringExtra("orderId"));
        assertEquals(order.get("order_no").getAsString(), pay.getStringExtra("orderNo"));
        // The price reaching the cashier is the model's price string as given.
        assertEquals("147.9", pay.getStringExtra("price"));
    }

    @Test
    public void anotherAddressWithTwoDistributorsLetsTheUserChooseOne() throws Exception {
        BaseActivity app = loggedIn(server.server());
        addAddress(app, "440103001", "1");
        // A second, non-default address in another street has two distributors.
        addAddress(app, "440104002", "0");
        SureOrderActivity screen = open(checkout(app));
        TextView distributor = screen.findViewById(R.id.tv_distributor);
        Screens.waitFor(() -> distributor.getText().length() > 0);

        // Once an address exists, the row opens ChoiceAddressActivity in order-choice mode.
        tap(screen, R.id.layout_address);
        ShadowActivity.IntentForResult choice = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChoiceAddressActivity.class.getName(), choice.intent.getComponent().getClassName());
        assertEquals(ChoiceAddressActivity.TYPE_ORDER_CHIOCE, choice.intent.getIntExtra("type", 0));
        AddressListBean.DataBean.ListBean yuexiu = null;
        // The address object handed back is found by its street id in the server's full list.
        for (AddressListBean.DataBean.ListBean a : Screens.call("getAddressList", AddressListBean.class, "page", "0",
                "pageSize", "10000").getData().getList()) {
            if (a.getStreet_id().equals("440104002")) {
                yuexiu = a;
            }
        }
        // Returning it as an OK result switches the screen to that address.
        shadowOf(screen).receiveResult(choice.intent, Activity.RESULT_OK, new Intent().putExtra("data", yuexiu));
        Screens.waitFor(() -> ((TextView) screen.findViewById(R.id.tv_address)).getText().toString().contains("越秀区人民街道"));

        // The new address's distributors arrive from the server; until then the row opens nothing.
        Screens.waitFor(() -> {
            tap(screen, R.id.layout_distributor);
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing();
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv);
        // The popup's list fills when the distributors arrive.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 1 is built straight from the adapter, so its views can be clicked without a layout
        // pass.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("广州市越秀区人民路配送站", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        // The second distributor is checked, then confirmed with tv_sure.
        second.findViewById(R.id.ck_iv).performClick();
        popup.getContentView().findViewById(R.id.tv_sure).performClick();
        assertEquals("广州市越秀区人民路配送站", distributor.getText().toString());

        tap(screen, R.id.tv_submit);
        Screens.waitFor(() -> screen.isFinishing());
        // The order goes out with the chosen address's street id.
        assertTrue(server.server().orders(ShopServer.DEMO_MOBILE).toString().contains("440104002"));
    }

    @Test
    public void anOrderWithoutGoodsIsNotSentAndFailedRequestsEndTheLoadingAndSayWhy() throws Exception {
        BaseActivity app = loggedIn(server.server());
        addAddress(app, "440103001", "1");
        // With no "data" extra there are no goods, though the default address and its distributor
        // still load.
        SureOrderActivity empty = Robolectric.buildActivity(SureOrderActivity.class).setup().get();
        Screens.waitFor(() -> ((TextView) empty.findViewById(R.id.tv_distributor)).getText().length() > 0);
        tap(empty, R.id.tv_submit);
        assertEquals("您还没有选择商品哦~", ShadowToast.getTextOfLatestToast());

        SureOrderModel model = checkout(app);
        SureOrderActivity screen = open(model);
        Screens.waitFor(() -> ((TextView) screen.findViewById(R.id.tv_distributor)).getText().length() > 0);
        // The server stops after the distributor has loaded, so only the submit request fails.
        server.server().stop();
        tap(screen, R.id.tv_submit);
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A new screen fails its own load the same way.
        open(model);
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Neither attempt created an order.
        assertEquals(0, server.server().orders(ShopServer.DEMO_MOBILE).size());
    }
}
