/*
 * Converts dp to pixels with the given resources' display metrics, truncating any fraction toward
 * zero.
 */
package calvaren.risoo2018.com.common.view.widget.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

}
