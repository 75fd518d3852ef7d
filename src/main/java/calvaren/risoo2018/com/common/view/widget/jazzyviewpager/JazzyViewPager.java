package calvaren.risoo2018.com.common.view.widget.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * ViewPager that changes pages with a chosen transition effect. Standard is the plain slide.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard
    }

    public JazzyViewPager(Context context) {
        super(context);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.Standard) {
            // The pages slide as they are, with no transformer.
            setPageTransformer(false, null);
        }
    }
}
