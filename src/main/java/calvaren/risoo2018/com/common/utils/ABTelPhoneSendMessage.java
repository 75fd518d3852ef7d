/*
 * Opens the system messaging screen addressed to the given number through an ACTION_SENDTO intent
 * with an smsto: URI.
 */
package calvaren.risoo2018.com.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class ABTelPhoneSendMessage {
    /**
     * 调用系统短信编辑界面
     *
     * @param context
     */
    public static void send(Context context, String telPhoneNum) {
        // A null context or empty number returns silently, so no intent is built or started.
        if (context == null || TextUtils.isEmpty(telPhoneNum)) {
            return;
        }
        Intent myIntent = new Intent(Intent.ACTION_SENDTO,  Uri.parse("smsto:"  + telPhoneNum));
        context.startActivity(myIntent);
    }
}
