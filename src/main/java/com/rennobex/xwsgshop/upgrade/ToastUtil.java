/*
 * Shows a message as a short system toast for the given context; no state is kept.
 */
package com.rennobex.xwsgshop.upgrade;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showCustomShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
