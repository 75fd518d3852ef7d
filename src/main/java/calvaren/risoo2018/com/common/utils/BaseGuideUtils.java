/*
 * Holds a comma-separated list of lowercase screen names, an empty startUtils hook that subclasses
 * may override, and an abstract getMipmap that maps a screen name to an int.
 */
package calvaren.risoo2018.com.common.utils;

import android.content.Context;

public abstract class BaseGuideUtils {

    public String KEY_GUIDE ="csendprojectactivity,csplitorderactivity,choicecarriageactivity,cwaitorderfragment,borderdetailactivity,gdriverdetailactivity," +
            "minefragment,gusermanagerdriveractivity";

    public  void startUtils(Context context, String activity) {
    }

    protected abstract int getMipmap(String activity);
}
