/*
 * Drives FeedBackActivity against the test server. An empty submit is refused with a toast, and
 * the counter shows how many of 300 characters are left. A submitted text reaches the server
 * unchanged together with the logged-in mobile, and the screen then finishes. The second test
 * stops the server before submitting and expects the error toast and a dismissed dialog.
 */
package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
public class FeedBackActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    @Test
    public void countsRefusesEmptyAndStoresTheTextIntact() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.et_your_subject_feedback);

        Screens.tap(feedback.findViewById(R.id.tv_submit));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // The text carries &, = and a Chinese comma, characters that separate form fields, so the
        // stored value must match exactly.
        String content = "发货快&包装好，评分=5&x=1";
        text.setText(content);
        // Worked example: this string is 16 chars, so the counter reads 284/300.
        assertEquals((300 - content.length()) + "/300", ((TextView) feedback.findViewById(R.id.tv_number)).getText());
        // Checked before the tap so that the later wait on isFinishing shows the submit, not the
        // setup, finished the screen.
        assertFalse(feedback.isFinishing());
        Screens.tap(feedback.findViewById(R.id.tv_submit));
        Screens.waitFor(feedback::isFinishing);
        // The test expects its entry at index 0 of the server's feedback list.
        JsonObject stored = server.server().feedback().get(0).getAsJsonObject();
        assertEquals(content, stored.get("content").getAsString());
        assertEquals(ShopServer.DEMO_MOBILE, stored.get("mobile").getAsString());
    }

    @Test
    public void aFailedSendClosesTheDialogAndSaysSo() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_your_subject_feedback)).setText("好");
        // The server stops after the screen is up, so only the submit request fails.
        server.server().stop();
        Screens.tap(feedback.findViewById(R.id.tv_submit));
        Screens.waitFor(() -> feedback.getString(R.string.error_service).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the one shown while sending, and it must be dismissed after the
        // failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
