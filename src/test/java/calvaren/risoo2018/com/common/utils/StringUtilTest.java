/*
 * Tests two StringUtil helpers: one colours spans of a string and the other formats a decimal
 * string to a fixed number of places.
 */
package calvaren.risoo2018.com.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvaren.risoo2018.com.common.R;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    /**
     * Gives the colour of the first ForegroundColorSpan covering one character, or 0 when no span
     * covers it.
     */
    private static int colorAt(CharSequence text, int index) {
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(index, index + 1, ForegroundColorSpan.class);
        return spans.length == 0 ? 0 : spans[0].getForegroundColor();
    }

    @Test
    public void setColorMarksTheRequiredStarAndSplitsTwoColours() {
        Context context = RuntimeEnvironment.getApplication();
        // In "姓名 *", index 0 takes the given colour, the space at index 2 has no span, and the
        // star at index 3 takes C03.
        CharSequence required = StringUtil.setColor(context, "姓名 *", Color.BLACK);
        assertEquals(Color.BLACK, colorAt(required, 0));
        assertEquals(0, colorAt(required, 2));
        assertEquals(context.getResources().getColor(R.color.C03), colorAt(required, 3));

        // chars 0..start-2 in the first colour, start..end in the second, start-1 in none
        CharSequence link = StringUtil.setColor(context, "还没有账号？立即注册", 6, 10, R.color.C4, R.color.C1);
        assertEquals(context.getResources().getColor(R.color.C4), colorAt(link, 4));
        assertEquals(0, colorAt(link, 5));
        assertEquals(context.getResources().getColor(R.color.C1), colorAt(link, 6));
    }

    @Test
    public void keepStringNumGivesExactlyTheAskedDecimals() {
        // Rounds rather than truncates: 1.999 becomes "2.00", with the zeros padded out to two
        // places.
        assertEquals("2.00", StringUtil.keepStringNum("1.999", 2));
        // The carry runs into the units and the result is expected as plain digits with two
        // places.
        assertEquals("12345679.00", StringUtil.keepStringNum("12345678.999", 2));
    }
}
