/*
 * Supplies a tab's title plus drawable resource ids for its selected and unselected icons.
 */
package calvaren.risoo2018.com.common.view.widget.commontablayout;

import android.support.annotation.DrawableRes;

public interface CustomTabEntity {
    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
