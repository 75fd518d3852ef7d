package calvaren.risoo2018.com.common.view.widget.cardviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Card transition: the centred card at full size, its neighbours scaled down to 85% and pulled a
 * little towards the centre as they move out.
 */
public class CustPagerTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private final float maxOffsetX;

    public CustPagerTransformer(Context context) {
        maxOffsetX = 12 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setTranslationX(-Math.signum(position) * maxOffsetX * distance);
    }
}
