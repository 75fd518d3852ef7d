/*
 * Drives the four-level region popup of the address form: province, city, area and street. It
 * exposes open and pick so the address form tests can choose a region by name. Each level's
 * ListView is waited for until it is visible, since areas and streets load on a worker thread.
 * Each tap writes the joined names into the form's tv_name and shows the next level, and the
 * street tap closes the popup. The test also checks that returning to the province tab clears the
 * lower levels, and that no loader thread outlives its load.
 */
package com.rennobex.xwsgshop.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.view.addresses.AddAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import addressutil.bean.StreetModel;

@RunWith(RobolectricTestRunner.class)
public class PopupAddressUtilTest {

    /**
     * Indexed by level 0 to 3, in the same order pick takes its names.
     */
    private static final int[] LISTS = {R.id.lv_province, R.id.lv_city, R.id.lv_area, R.id.lv_street};

    /** Opens the region popup of an address form. */
    public static View open(Activity form) {
        form.findViewById(R.id.layout_choice).performClick();
        Screens.waitFor(() -> true);
        // The popup is taken from the application's shadow as the most recently shown PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** The list of the level once it shows (areas and streets load on a worker thread). */
    private static ListView level(View popup, int level) {
        ListView list = popup.findViewById(LISTS[level]);
        Screens.waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Every level's items are StreetModel, so one name reader serves all four lists.
            names.append(i == 0 ? "" : " ").append(((StreetModel) list.getItemAtPosition(i)).getName());
        }
        return names.toString();
    }

    /**
     * Linear search by name, so the name must be in the list. The click passes the position as
     * both position and id.
     */
    private static void tap(ListView list, String name) {
        int position = 0;
        while (!((StreetModel) list.getItemAtPosition(position)).getName().equals(name)) {
            position++;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String tab(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    /** Picks province, city, area and street by name on the form's popup, as a user taps them. */
    public static void pick(Activity form, String... names) {
        View popup = open(form);
        for (int level = 0; level < names.length; level++) {
            tap(level(popup, level), names[level]);
        }
        Screens.waitFor(() -> true);
    }

    @Test
    public void eachChoiceNarrowsTheNextListAndWritesTheJoinedName() {
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        TextView region = form.findViewById(R.id.tv_name);
        View popup = open(form);
        // Province order as the bundled region data gives it.
        assertEquals("广东省 浙江省 江苏省", names(level(popup, 0)));

        tap(level(popup, 0), "浙江省");
        assertEquals("浙江省", region.getText().toString());
        // Choosing a province hides the province list in favour of the city list.
        assertEquals(View.GONE, popup.findViewById(R.id.lv_province).getVisibility());
        assertEquals("杭州市 宁波市", names(level(popup, 1)));
        tap(level(popup, 1), "宁波市");
        assertEquals("海曙区 鄞州区", names(level(popup, 2)));
        assertEquals("浙江省宁波市", region.getText().toString());
        tap(level(popup, 2), "鄞州区");
        assertEquals("钟公庙街道 下应街道", names(level(popup, 3)));
        // The level tabs show the names chosen so far.
        assertEquals("浙江省 宁波市 鄞州区", tab(popup, R.id.tv_province) + " " + tab(popup, R.id.tv_city) + " " + tab(popup, R.id.tv_area));
        tap(level(popup, 3), "下应街道");
        assertEquals("浙江省宁波市鄞州区下应街道", region.getText().toString());
        // Choosing a street completes the region and closes the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // back on the province tab, the lower levels are cleared and another province narrows anew
        popup = open(form);
        // Tapping the province tab trims the form text back to the province and resets the city
        // tab to 请选择.
        popup.findViewById(R.id.tv_province).performClick();
        assertEquals("浙江省", region.getText().toString());
        assertEquals("请选择", tab(popup, R.id.tv_city));
        tap(level(popup, 0), "江苏省");
        assertEquals("江苏省", region.getText().toString());
        assertFalse(names(level(popup, 1)).contains("杭州市"));

        // each area or street load ends its loader thread once its list is back
        Screens.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().endsWith("PopupAddressUtil$MyRunnable")));
    }
}
