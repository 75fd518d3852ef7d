package calvaren.risoo2018.com.common.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activities that host app-wide dialogs push themselves here; getTopActivity gives the last
 * pushed one that is still open, or null.
 */
public class ActivityStack {

    private static ActivityStack instance;
    private final List<WeakReference<Activity>> stack = new ArrayList<>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        stack.add(new WeakReference<>(activity));
    }

    public Activity getTopActivity() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity == null || activity.isFinishing()) {
                stack.remove(i);
            } else {
                return activity;
            }
        }
        return null;
    }
}
