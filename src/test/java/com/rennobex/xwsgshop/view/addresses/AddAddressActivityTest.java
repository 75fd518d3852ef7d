/*
 * Drives the add-address form in Robolectric against the server held by ShopServerRule. It checks
 * that each commit reports the first missing or malformed field as a toast, and that a complete
 * form stores the address and posts event code 5. Fields are filled through the type helper, the
 * phone book result and PopupAddressUtilTest.pick. Each attempt goes through commit, which returns
 * the toast it caused. The events collector is registered only after the seed address is stored,
 * so events.codes holds only what the form posts, and it is unregistered after each test. The
 * second form stops the server only after it is fully filled, so validation passes and the request
 * itself fails.
 */
package com.rennobex.xwsgshop.view.addresses;

import static com.rennobex.xwsgshop.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.view.TelBookActivity;
import com.rennobex.xwsgshop.widget.PopupAddressUtilTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    private final Screens.EventCodes events = new Screens.EventCodes();

    @After
    public void unregister() {
        EventBusUtil.unregister(events);
    }

    /**
     * Taps the commit control and returns the newest toast text. Each failed check shows one
     * toast, so the returned string names the check that stopped the submit.
     */
    private static String commit(AddAddressActivity form) {
        tap(form, R.id.tv_commit);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(AddAddressActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void validatesInOrderThenStoresTheAddressAndPostsEvent5() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // Seeds one address first, so the server already holds one entry; the form's address is
        // then expected at index 1.
        ChoiceAddressActivityTest.add(form, "王五", "1");
        EventBusUtil.register(events);

        // On an empty form the name is checked before anything else.
        assertEquals("请输入收货人姓名", commit(form));
        type(form, R.id.et_name, "某人");
        assertEquals("请输入手机号码", commit(form));

        // The phone-book icon starts TelBookActivity for a result. Here it answers with result
        // code 1101, name " 张三 " and the 10-digit tel "1390000111". The name lands trimmed as 张三,
        // and the short number then fails the format check.
        tap(form, R.id.iv_telbook);
        ShadowActivity.IntentForResult book = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(TelBookActivity.class.getName(), book.intent.getComponent().getClassName());
        shadowOf(form).receiveResult(book.intent, 1101, new Intent().putExtra("name", " 张三 ").putExtra("tel", "1390000111"));
        assertEquals("张三", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
        assertEquals("手机格式不正确", commit(form));
        type(form, R.id.et_tel, "13900001111");
        // Once the number has 11 digits, the next check is the region.
        assertEquals("请选择所在地区", commit(form));

        PopupAddressUtilTest.pick(form, "浙江省", "杭州市", "西湖区", "北山街道");
        assertEquals("请输入详细地址", commit(form));
        // "  12号楼 " trims to four characters, under the five-character minimum; " 北山路12号 " trims
        // to six and passes, stored as 北山路12号.
        type(form, R.id.et_address, "  12号楼 ");
        assertEquals("详细地址不少于5个字", commit(form));
        type(form, R.id.et_address, " 北山路12号 ");
        // After this tap the stored is_default is "0".
        tap(form, R.id.cb_default_address);
        // Nothing has been sent yet: only the seed entry exists.
        assertEquals(1, server.server().addresses(ShopServer.DEMO_MOBILE).size());

        commit(form);
        // The save is asynchronous, so the test waits for the activity to finish before reading
        // the toast or the server.
        Screens.waitFor(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Exactly one code 5 is posted and no result intent is set, so the list learns of the new
        // entry through the event bus.
        assertEquals(List.of(5), events.codes);
        assertEquals(null, shadowOf(form).getResultIntent());
        JsonObject saved = server.server().addresses(ShopServer.DEMO_MOBILE).get(1).getAsJsonObject();
        assertEquals("张三 13900001111 北山路12号 0", saved.get("name").getAsString() + " " + saved.get("mobile").getAsString()
                + " " + saved.get("address").getAsString() + " " + saved.get("is_default").getAsString());
        // Region ids and names are stored beside the address under the server's field names
        // provence_*, city_*, arear_* and street_*.
        assertEquals("330000 330100 330106 330106001 浙江省杭州市西湖区北山街道", saved.get("provence_id").getAsString() + " "
                + saved.get("city_id").getAsString() + " " + saved.get("arear_id").getAsString() + " " + saved.get("street_id").getAsString()
                + " " + saved.get("provence_name").getAsString() + saved.get("city_name").getAsString()
                + saved.get("arear_name").getAsString() + saved.get("street_name").getAsString());
        assertTrue(events.codes.size() == 1);

        // a request that fails closes the loading dialog, says so and keeps the form
        AddAddressActivity again = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        type(again, R.id.et_name, "李四");
        type(again, R.id.et_tel, "13900001111");
        PopupAddressUtilTest.pick(again, "浙江省", "杭州市", "西湖区", "北山街道");
        type(again, R.id.et_address, "北山路12号");
        server.server().stop();
        commit(again);
        // Waits until the loading dialog that the failed request opened is hidden.
        ChoiceAddressActivityTest.answered();
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The form stays open after the failure, so the typed values survive for another try.
        assertTrue(!again.isFinishing());
    }
}
