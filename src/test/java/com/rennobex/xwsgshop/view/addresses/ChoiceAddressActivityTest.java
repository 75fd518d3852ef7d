/*
 * Exercises the address list screen against the server's per-mobile address store. It covers the
 * empty state, reloading after the add screen returns, setting a default through a row's checkbox,
 * opening the edit screen, deleting through a long-press dialog, picking an address for an order,
 * and failed requests. It also holds helpers reused by the other address tests: add stores an
 * address directly through Screens.call, start opens the list with a type extra and waits for its
 * first load, answered waits for the latest dialog to hide, and row builds a row view from the
 * adapter. Every test logs in first because addresses are read back per mobile number.
 */
package com.rennobex.xwsgshop.view.addresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.bean.AddressListBean;
import com.rennobex.xwsgshop.view.BaseActivity;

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
public class ChoiceAddressActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /** Stores an address on the server the way AddAddressActivity sends it. */
    static void add(BaseActivity screen, String name, String isDefault) {
        // Every stored address shares the mobile and the Guangzhou Liwan region codes; only name
        // and is_default vary, so rows are told apart by name.
        Screens.call("addAddress", Object.class, "name", name, "mobile", "13900001111", "provence_id", "440000",
                "city_id", "440100", "arear_id", "440103", "street_id", "440103001", "address", "沙面大街1号",
                "is_default", isDefault);
    }

    /**
     * Type 0 is the plain list; TYPE_ORDER_CHIOCE makes a checked row come back as the activity
     * result.
     */
    static ChoiceAddressActivity start(int type) {
        ChoiceAddressActivity choice = Robolectric.buildActivity(ChoiceAddressActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        // The first load shows a loading dialog; waiting for it to hide means the list already
        // reflects the server.
        answered();
        return choice;
    }

    /** Waits until the loading dialog of the request just sent is gone. */
    static void answered() {
        // Passes as soon as the most recent dialog is hidden, so it must follow the action that
        // opens the loading dialog; otherwise an older hidden dialog would end the wait at once.
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static ListView list(ChoiceAddressActivity screen) {
        return screen.lvAddress;
    }

    /**
     * Asks the adapter for a fresh view with no convertView, so the row's controls carry the
     * adapter's listeners and can be clicked directly.
     */
    static View row(ChoiceAddressActivity screen, int position) {
        ListView lv = list(screen);
        return lv.getAdapter().getView(position, null, lv);
    }

    private JsonArray saved() {
        return server.server().addresses(ShopServer.DEMO_MOBILE);
    }

    @Test
    public void listsSetsDefaultEditsDeletesAndReloadsAfterAdding() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        ChoiceAddressActivity choice = start(0);
        // With no addresses the list is hidden and the empty message shows instead.
        assertTrue(!list(choice).isShown());
        assertTrue(Screens.text(choice.getWindow().getDecorView()).contains("您还没有添加地址"));

        // The add control starts AddAddressActivity with request code 1. The test stores two
        // addresses behind its back and returns RESULT_CANCELED; the reload to two rows shows the
        // list refreshes even on a cancelled result.
        Screens.tap(choice, R.id.tv_menuAdd);
        ShadowActivity.IntentForResult add = shadowOf(choice).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(1, add.requestCode);
        add(choice, "张三", "0");
        add(choice, "李四", "0");
        shadowOf(choice).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        Screens.waitFor(() -> list(choice).getCount() == 2);
        assertTrue(list(choice).isShown());
        // The first load shows name and number with no space between them, and the address as
        // province, city, area and street names followed by the detail.
        assertEquals("张三13900001111", choice.tvNameTel.getText().toString());
        assertEquals("广东省广州市荔湾区沙面街道沙面大街1号",
                choice.tvAddress.getText().toString());

        // In plain-list mode, checking row 1 makes 李四 the default: the server moves it to index 0
        // with is_default "1", the other entry drops to "0", and the header shows name and number
        // separated by a space. The screen stays open.
        row(choice, 1).findViewById(R.id.ck_address).performClick();
        answered();
        assertEquals("李四 13900001111", choice.tvNameTel.getText().toString());
        assertEquals("李四", saved().get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("1", saved().get(0).getAsJsonObject().get("is_default").getAsString());
        assertEquals("0", saved().get(1).getAsJsonObject().get("is_default").getAsString());
        assertTrue(!choice.isFinishing());

        // The edit control starts EditAddressActivity with request code 2, passing the row's
        // fields as extras, including the street code and street name.
        row(choice, 0).findViewById(R.id.layout_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(choice).getNextStartedActivityForResult();
        assertEquals(EditAddressActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2, edit.requestCode);
        assertEquals("张三", edit.intent.getStringExtra("name"));
        assertEquals("0", edit.intent.getStringExtra("isDefault"));
        assertEquals("440103001", edit.intent.getStringExtra("streetCode"));
        assertEquals("沙面街道", edit.intent.getStringExtra("street"));

        // Calls the long-click listener directly. The dialog's first text line is the question,
        // and tv_right confirms the delete.
        list(choice).getOnItemLongClickListener().onItemLongClick(list(choice), row(choice, 0), 0, 0);
        assertEquals("确定删除该地址？", Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Screens.waitFor(() -> list(choice).getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, saved().size());
        assertEquals("李四", saved().get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void choosingForAnOrderMakesItDefaultAndReturnsIt() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        // The activities from start(0) serve only as the add helper's screen argument; 张三 is
        // stored as default and 李四 is not.
        add(start(0), "张三", "1");
        add(start(0), "李四", "0");
        ChoiceAddressActivity choice = start(ChoiceAddressActivity.TYPE_ORDER_CHIOCE);

        // In order mode, checking row 1 makes 李四 the default on the server and finishes with
        // RESULT_OK, the chosen ListBean travelling as the Serializable extra "data".
        row(choice, 1).findViewById(R.id.ck_address).performClick();
        Screens.waitFor(choice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        AddressListBean.DataBean.ListBean picked = (AddressListBean.DataBean.ListBean)
                shadowOf(choice).getResultIntent().getSerializableExtra("data");
        assertEquals("李四", picked.getName());
        assertEquals("1", saved().get(0).getAsJsonObject().get("is_default").getAsString());
        assertEquals("李四", saved().get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndSaySo() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        add(start(0), "张三", "1");
        ChoiceAddressActivity choice = start(0);
        // The list is loaded before the stop, so only the later actions fail.
        server.server().stop();

        row(choice, 0).findViewById(R.id.ck_address).performClick();
        answered();
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());

        list(choice).getOnItemLongClickListener().onItemLongClick(list(choice), row(choice, 0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_right).performClick();
        answered();
        assertTrue(!confirm.isShowing());
        // Two toasts so far, one per failed request: the default change and the delete. The row
        // stays in the list.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, list(choice).getCount());

        start(0);
        // A fresh list whose load fails adds a third toast with the same server-error text.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
