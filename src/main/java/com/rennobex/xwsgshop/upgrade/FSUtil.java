/*
 * Chooses storage directories, preferring app-specific external storage when it is mounted and
 * otherwise falling back to internal storage.
 */
package com.rennobex.xwsgshop.upgrade;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * File storage utils
 */
public class FSUtil {

    /**
     * 判断SD卡是否挂载
     */
    public static boolean isExternalStorageMounted() {
        // True only when external storage is mounted read-write; read-only media counts as not
        // mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获得SD卡根目录
     */
    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 获取应用的cache目录（注意，在应用被删除时此目录也会被删除）
     */
    public static String getDiskCacheDir(Context context, String uniqueName) throws NullPointerException {

        String cachePath;
        if (isExternalStorageMounted()) {
            // getExternalCacheDir can return null, which surfaces as the NullPointerException the
            // signature declares.
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // A null or empty uniqueName returns the cache root itself; "img", for example, gives
        // <cache>/img. The folder is not created here.
        if (!TextUtils.isEmpty(uniqueName)) {
            cachePath += File.separator + uniqueName;
        }
        return cachePath;
    }

    /**
     * 获取应用的cache目录（注意，在应用被删除时此目录也会被删除）
     */
    public static String getDiskCacheDir(Context context) throws NullPointerException {

        String cachePath;
        if (isExternalStorageMounted()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static String getDownloadFileDir(Context context) {
        // The update flow builds both the temp and the final apk paths from this directory at
        // different moments, so they agree only while the mount state stays the same.
        if (isExternalStorageMounted()) {
            // The "update_download" folder under the app's external files area; Android creates it
            // if needed.
            return context.getExternalFilesDir("update_download").getAbsolutePath();
        } else {
            return context.getFilesDir().getAbsolutePath();
        }
    }
}
