package calvaren.risoo2018.com.common;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every activity registers here when it is created; AppExit finishes all that are still open.
 * Nothing unregisters, so the activities are held weakly and finished ones are skipped.
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getAppManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Finishes every registered activity, the caller included.
     */
    public void AppExit(Context context) {
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }
}
