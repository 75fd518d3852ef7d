/*
 * Checks CodeDialog's buttons. Taps on the code image and on the sure button go to the listener
 * and leave the dialog open; cancel closes it without reaching the listener.
 */
package com.rennobex.xwsgshop.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.rennobex.xwsgshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodeDialogTest {

    @Test
    public void refreshAndSureGoToTheListenerAndCancelCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CodeDialog codeDialog = new CodeDialog(activity);
        List<Integer> taps = new ArrayList<>();
        codeDialog.setOnClickListener(v -> taps.add(v.getId()));
        codeDialog.show();
        // ShadowDialog gives the Dialog that show() put up, so its buttons can be found in it.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());

        shown.findViewById(R.id.iv_code).performClick();
        shown.findViewById(R.id.tv_sure).performClick();
        assertTrue(shown.isShowing());
        shown.findViewById(R.id.tv_cancel).performClick();
        assertFalse(shown.isShowing());
        // Exactly two ids, in tap order, so cancel never reached the listener.
        assertEquals(List.of(R.id.iv_code, R.id.tv_sure), taps);
    }
}
