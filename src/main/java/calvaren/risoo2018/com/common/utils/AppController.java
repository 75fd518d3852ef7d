package calvaren.risoo2018.com.common.utils;

import android.app.Application;

/**
 * The application: holds the global Context that the static helpers use.
 */
public class AppController extends Application {

    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
