package calvaren.risoo2018.com.common.view.widget.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Dark or light status bar icons. Only the platform way (Android 6.0 and later) is supported;
 * setStatusBarMode reports which way applies and setLightMode uses it.
 */
public class StatusBarFontHelper {

    /** No way to change the icon colour. */
    public static final int TYPE_NONE = 0;
    /** Android 6.0+: View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. */
    public static final int TYPE_ANDROID_M = 3;

    /**
     * Sets dark icons (dark true) or light icons, and returns the way that was used.
     */
    public static int setStatusBarMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarFlag(activity, dark);
            return TYPE_ANDROID_M;
        }
        return TYPE_NONE;
    }

    /**
     * Dark icons for a light status bar, the way setStatusBarMode returned.
     */
    public static void setLightMode(Activity activity, int type) {
        if (type == TYPE_ANDROID_M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarFlag(activity, true);
        }
    }

    private static void setLightStatusBarFlag(Activity activity, boolean on) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (on) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
