/*
 * Shared base for the app's screens. On create it registers the activity with ActivityManager and
 * tints the status bar, and it offers loading-dialog, toast and navigation helpers. For the
 * network layer, getSign sorts request parameters by key, joins them as key=value pairs and
 * encodes the result with Des4. getGsonData decodes a response with the same key, reacts to a
 * login-expired status, then parses it with Gson. Both calls take their key from getUserKey, which
 * is derived from the stored token, so clearing stored values switches later calls to the default
 * key.
 */
package com.rennobex.xwsgshop.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.dialog.TipDialog;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import calvaren.risoo2018.com.common.ActivityManager;
import calvaren.risoo2018.com.common.utils.DateUtils;
import calvaren.risoo2018.com.common.utils.Des4;
import calvaren.risoo2018.com.common.utils.SPUtils;
import calvaren.risoo2018.com.common.utils.SystemUtils;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.utils.ToolbarUtil;

public class BaseActivity extends AppCompatActivity {


    /**
     * Holds only the most recent loading dialog. Each showLoadingDialog call overwrites it, so
     * dismissLoadingDialog can close only the last one shown.
     */
    private TipDialog tipDialog;
    /**
     * The accepted character set for setKeyDigitListener: upper- and lower-case Latin letters and
     * digits, with no spaces or symbols.
     */
    private String dataID = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";


    /**
     * Builds a dialog from a theme and a layout resource. setCancelable(false) stops the back key
     * from closing it, and the flag only controls whether touching outside closes it.
     */
    public static Dialog getCustomeDialog(Context context, int style, int customView, boolean canceledOnTouchOutside) {

        Dialog dialog = new Dialog(context, style);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setContentView(customView);
        return dialog;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getAppManager().addActivity(this);
        ToolbarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
    }

    public void showLoadingDialog(String txt) {
        // A fresh TipDialog is created on every call, so each call should be paired with
        // dismissLoadingDialog.
        tipDialog = new TipDialog(this);
        tipDialog.setLoadingText(txt);
        tipDialog.show();
    }

    public void dismissLoadingDialog() {
        // The null check covers a dismiss that arrives before any dialog has been shown.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Puts the same filtering listener on every given field, so each one accepts only the
     * characters in dataID.
     */
    public void setKeyDigitListener(EditText... editTexts) {
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].setKeyListener(new DigitsKeyListener() {
                @Override
                public int getInputType() {
                    // The soft keyboard is asked for the email-address text variation, which
                    // offers a layout with letters and digits.
                    return android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                }

                @Override
                protected char[] getAcceptedChars() {
                    return dataID.toCharArray();
                }
            });
        }

    }

    /**
     * 获取手机MAC地址
     */
    public String getPhoneMac() {
        // SystemUtils.getDeviceMac is called once for the log line and once more for the return
        // value.
        Log.e("bm", "getPhoneMac==" + SystemUtils.getDeviceMac());
        return SystemUtils.getDeviceMac();
    }

    public String getUserId_2() {
        // Returns an empty string when no user id has been stored.
        return (String) SPUtils.get(C.User.SP_USERID, "");
    }

    /**
     * 返回当前时间
     */
    public String getCurrentTime() {
        return DateUtils.getCurTime();
    }

    /**
     * 获取用户token
     */
    public String getToken() {
        // Returns an empty string when no token is stored; getUserKey then falls back to the
        // default key.
        return (String) SPUtils.get(C.User.SP_TOKEN, "");
    }


    /**
     * 是否已登录
     */
    public boolean isLogin() {
        return (Boolean) SPUtils.get("IS_LOGIN", false);
    }

    /**
     * 是否设置支付密码
     */
    public int isSetPayPwd() {
        // Returns 0 when the "isSePayPwd" key has never been stored.
        return (int) SPUtils.get("isSePayPwd", 0);
    }

    public boolean isNetworkConnected(Context context) {
        // A null context, or no active network (getActiveNetworkInfo returning null), both give
        // false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 服务器异常提示
     */
    public void showServiceErrorToast() {
        // Passing 0 selects the short toast duration.
        showToast(getResources().getString(R.string.error_service), 0);
    }

    /**
     * 网络异常提示
     */
    public void showNoNetworkToast() {
        ToastUtils.showCustomMessage(getResources().getString(R.string.error_network));
    }

    /**
     * 显示Toast，isLong为1显示长提示 否则短提示
     *
     * @param text
     * @param isLong
     */
    public void showToast(String text, int isLong) {
        // Any value other than 1, including 0 and negative numbers, gives a short toast.
        if (isLong == 1) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * This is the only navigation helper that catches exceptions from startActivity; it prints
     * them and stays on the current screen.
     */
    protected final void readyGo(Class<?> clazz) {
        try {
            Intent intent = new Intent(this, clazz);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Starts the target and then finishes this screen, so the back key does not return here.
     */
    public final void readyGoThenKill(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        finish();
    }

    public final void readyGoThenKill(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The started screen's result comes back through onActivityResult with this requestCode.
     */
    public final void readyGoForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    public final void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Example: {token=abc, content=hi} is sorted into "content=hi&token=abc", which is then
     * encoded with the user key. An empty map encodes an empty string. A null map makes
     * sortMapByKey return null, and the loop then throws a NullPointerException.
     */
    public String getSign(Map<String, String> map) {

        String canshu = "";

        StringBuilder builder = new StringBuilder();

        Map<String, String> resultMap = sortMapByKey(map);    //按Key进行排序

        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            // Keys and values are appended without escaping, so a value containing & or = changes
            // the pairing, and a null value appears as the text "null".
            builder.append(entry.getKey() + "=" + entry.getValue()+"&");
        }

        // Cuts the trailing &. Math.max keeps substring(0, 0) valid when the builder is empty.
        canshu = builder.toString().substring(0, Math.max(builder.toString().length()-1, 0));

        Des4 des4 = new Des4();

        des4.secretKey = getUserKey();
        String s = "";
        try {
            // encode runs once for the log and again for the result. If it throws, an empty string
            // is returned.
            Log.e("bm", "加密后的参数:  " + des4.encode(canshu));
            s = des4.encode(canshu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 解密后台返回的数据并解析，status为C.LOGIN时清除登录信息并跳转登录页
     * @param dataDes
     * @param cls
     * @param <T>
     * @return 解析失败时为null
     */
    public <T> T getGsonData(String dataDes, Class cls) {
        T object = null;
        Des4 des4 = new Des4();
        des4.secretKey = getUserKey();
        try {
            // The key must match the one used when signing, which comes from the same token.
            String dataStr = des4.decode(dataDes);
            Log.e("bm", "后台返回的数据解密后jsonStr:   " + dataStr);
            JSONObject jsonObject = new JSONObject(dataStr);
            if (jsonObject != null) {
                // getInt throws when "status" is missing or not numeric. The catch then returns
                // null without running the Gson parse.
                int status = jsonObject.getInt("status");
                Log.e("bm", "后台返回的数据==" + status);
                // On the login-expired status the server's info is shown and every stored value is
                // cleared except "tel", which is read first and written back. LoginActivity is
                // then opened, but parsing still continues and the object is returned to the
                // caller.
                if (status == C.LOGIN) {
                    String info = jsonObject.getString("info");
                    showToast(""+info,1);
                    String telPhone = (String) SPUtils.get("tel","");
                    SPUtils.clear();
                    SPUtils.put("tel",telPhone);
                    readyGo(LoginActivity.class);
                }
            }
            Gson gson = new Gson();
            // The cast is unchecked, so a class that does not match T fails only where the caller
            // uses the result.
            object = (T) gson.fromJson(dataStr, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Orders keys by String.compareTo, the same natural order a plain TreeMap would use; a null
     * key throws.
     */
    public class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {

            return str1.compareTo(str2);
        }
    }

    /**
     * Example: the token "abcdefghij" gives "abcdefgh". A token of exactly 8 characters or fewer,
     * or an empty token, gives C.DEFAULT_USERKEY instead.
     */
    public String getUserKey() {
        String token = getToken();
        String user_key = "";
        if (!TextUtils.isEmpty(token)) {
            if (token.length() > 8) {
                user_key = getToken().substring(0, 8);
            } else {
                user_key = C.DEFAULT_USERKEY;
            }
        } else {
            user_key = C.DEFAULT_USERKEY;
        }
        return user_key;
    }

    /**
     * 使用 Map按key进行排序
     *
     * @param map
     * @return
     */
    public Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null) {
            return null;
        }

        // A new sorted map is filled, so the caller's map is left unchanged and in its own order.
        Map<String, String> sortMap = new TreeMap<String, String>(new MapKeyComparator());

        sortMap.putAll(map);

        return sortMap;
    }
}
