package calvaren.risoo2018.com.common.view.widget.cardviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of cards: the pages are drawn into its padding too, so with a side padding in the
 * layout the neighbouring cards peek in at both edges.
 */
public class CardViewPager extends ViewPager {

    public CardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }
}
