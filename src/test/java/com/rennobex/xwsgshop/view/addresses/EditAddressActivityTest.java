/*
 * Checks the edit screen opened with the intent that the list's edit control builds. The screen
 * shows the stored fields, asks before discarding on back, saves edits into the same server entry,
 * and keeps the form open when a save fails. That intent is captured once and reused for each
 * open, so every form starts from the extras taken before any save, not from what the server holds
 * later.
 */
package com.rennobex.xwsgshop.view.addresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class EditAddressActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /**
     * EditText is a TextView, so this reads both editable fields and the region label.
     */
    private static String text(EditAddressActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** The edit screen as the list's edit control opens it, its street list loaded. */
    private static EditAddressActivity open(Intent intent) {
        // Creating the screen loads the street list behind a loading dialog; waiting for it to
        // hide leaves the form ready.
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
        ChoiceAddressActivityTest.answered();
        return form;
    }

    /**
     * Presses back and reads the dialog text before clicking a button, because the click may
     * dismiss it. tv_right keeps editing and tv_left discards and finishes.
     */
    private static String back(EditAddressActivity form, int button) {
        form.onBackPressed();
        String question = Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return question;
    }

    @Test
    public void showsTheAddressSavesChangesAndBackAsksFirst() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        ChoiceAddressActivityTest.add(ChoiceAddressActivityTest.start(0), "张三", "1");
        ChoiceAddressActivity choice = ChoiceAddressActivityTest.start(0);
        ChoiceAddressActivityTest.row(choice, 0).findViewById(R.id.layout_edit).performClick();
        Intent intent = shadowOf(choice).getNextStartedActivityForResult().intent;

        EditAddressActivity form = open(intent);
        // tv_name shows the stored region as joined province, city, area and street names.
        assertEquals("张三 13900001111 广东省广州市荔湾区沙面街道 沙面大街1号", text(form, R.id.et_name) + " " + text(form, R.id.et_tel)
                + " " + text(form, R.id.tv_name) + " " + text(form, R.id.et_address));
        assertTrue(((CheckBox) form.findViewById(R.id.cb_default_address)).isChecked());
        ((EditText) form.findViewById(R.id.et_name)).setText("张三丰");
        assertTrue(back(form, R.id.tv_right).startsWith("确定放弃本次编辑吗？"));
        assertFalse(form.isFinishing());
        back(form, R.id.tv_left);
        assertTrue(form.isFinishing());
        // The discarded edit never reached the server.
        assertEquals("张三", server.server().addresses(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject().get("name").getAsString());

        form = open(intent);
        ((EditText) form.findViewById(R.id.et_name)).setText("张三丰");
        ((EditText) form.findViewById(R.id.et_address)).setText("沙面大街2号");
        // Clearing the default box stores is_default "0". The street id and region names are sent
        // unchanged from the intent extras.
        form.findViewById(R.id.cb_default_address).performClick();
        Screens.tap(form, R.id.tv_commit);
        EditAddressActivity saving = form;
        Screens.waitFor(saving::isFinishing);
        JsonObject saved = server.server().addresses(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject();
        assertEquals("张三丰 沙面大街2号 0 440103001 广东省广州市荔湾区沙面街道", saved.get("name").getAsString() + " "
                + saved.get("address").getAsString() + " " + saved.get("is_default").getAsString() + " "
                + saved.get("street_id").getAsString() + " " + saved.get("provence_name").getAsString()
                + saved.get("city_name").getAsString() + saved.get("arear_name").getAsString() + saved.get("street_name").getAsString());

        // a request that fails closes the loading dialog, says so and keeps the form
        EditAddressActivity again = open(intent);
        // Stopped after open, so the street list has loaded and only the commit request fails.
        server.server().stop();
        Screens.tap(again, R.id.tv_commit);
        ChoiceAddressActivityTest.answered();
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }
}
