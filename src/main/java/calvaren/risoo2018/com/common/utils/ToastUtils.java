package calvaren.risoo2018.com.common.utils;

import android.widget.Toast;

public class ToastUtils {

    /**
     * A short toast through the application, so it needs no Context and outlives the screen.
     */
    public static void showCustomMessage(String message) {
        Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
