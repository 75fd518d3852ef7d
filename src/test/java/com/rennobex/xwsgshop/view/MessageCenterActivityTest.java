/*
 * Checks MessageCenterActivity's two summary rows. A guest sees the latest news summary and no
 * system row. A logged-in user with a message sees its title in the system row. Tapping each row
 * starts MessageListActivity with TYPE_SYSTEM or TYPE_NEWS under the TYPE extra.
 */
package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /**
     * Reads the TextView afresh on each call, so a waitFor condition built on it sees later
     * updates.
     */
    private static String summary(MessageCenterActivity center, int id) {
        return ((TextView) center.findViewById(id)).getText().toString();
    }

    @Test
    public void summariesShowAndEachRowOpensItsList() {
        MessageCenterActivity guest = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        Screens.waitFor(() -> summary(guest, R.id.tv_xinwen_content).equals("新鲜水果每日到店"));
        // Without a login the system row stays hidden.
        assertEquals(View.GONE, guest.findViewById(R.id.layout_xitong).getVisibility());

        // The message is added before login and before the screen opens, so the first load already
        // includes it.
        server.server().addMessage(ShopServer.DEMO_MOBILE, "订单发货通知", "您的订单已发货");
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        Screens.waitFor(() -> summary(center, R.id.tv_content).equals("订单发货通知"));
        assertTrue(Screens.text(center.findViewById(R.id.layout_xitong)).contains("订单发货通知"));

        center.findViewById(R.id.layout_xitong).performClick();
        Intent system = shadowOf(center).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), system.getComponent().getClassName());
        assertEquals(MessageListActivity.TYPE_SYSTEM, system.getIntExtra(MessageListActivity.TYPE, 0));
        // Without this pass the second performClick below would be ignored, for the reason noted
        // at the end.
        Screens.waitFor(() -> true);
        center.findViewById(R.id.layout_xiwen).performClick();
        assertEquals(MessageListActivity.TYPE_NEWS, shadowOf(center).getNextStartedActivity().getIntExtra(MessageListActivity.TYPE, 0));
        Screens.waitFor(() -> true); // lets ButterKnife take clicks again (its guard is static)
    }
}
