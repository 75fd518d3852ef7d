/*
 * Measures, lays out and draws DotView onto a bitmap canvas, then reads what the ShadowCanvas
 * recorded. A positive number is drawn as text over a circle, and a count of 0 draws no circle.
 */
package calvaren.risoo2018.com.common.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DotViewTest {

    /**
     * A fixed 100 by 60 layout comes before draw so that the view has a non-zero size to paint
     * into.
     */
    private static ShadowCanvas draw(DotView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 60);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void drawsTheNumberInACircleOnlyAboveZero() {
        DotView view = new DotView(RuntimeEnvironment.getApplication());
        view.setNum(7);
        ShadowCanvas canvas = draw(view);
        assertTrue(canvas.hasDrawnCircle());
        // Only the latest text event is checked, so any earlier text draws do not matter.
        assertEquals("7", canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1).text);

        view.setNum(0);
        // A new canvas is used, so the circle from the first draw cannot satisfy this check.
        assertFalse(draw(view).hasDrawnCircle());
    }
}
