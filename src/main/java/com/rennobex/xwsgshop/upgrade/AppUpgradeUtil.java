/*
 * Checks a version endpoint for a newer build, shows an update dialog, downloads the apk in a
 * background service and starts the system installer once the file passes a package and signature
 * check. checkUpdate sends a signed request, decodes the reply into an UpdateAppModel and passes
 * it to processModel, which compares version codes and may show the dialog. Tapping update runs
 * checkPermission, which starts DownloadService. The service posts DownloadModel events over
 * EventBus, and onEvent, registered just before the dialog shows and unregistered when it is
 * dismissed, redraws the dialog and clears isDownloading. The dialog, model, activity and version
 * fields are shared by all these callbacks, so checkUpdate must run first on an instance.
 */
package com.rennobex.xwsgshop.upgrade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.UpdateAppModel;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.ActivityStack;
import calvaren.risoo2018.com.common.utils.Des4;
import calvaren.risoo2018.com.common.utils.PackageUtils;
import calvaren.risoo2018.com.common.utils.SPUtils;

/**
 * 版本更新
 *
 */
public class AppUpgradeUtil {
    private File outputFile;//更新的apk文件
    private Dialog dialog;
    private boolean isDownloading = false;
    private UpdateAppModel updateModel;
    /**
     * Version codes compared in processModel: an update is offered when the current code is below
     * newVersionCode, and forced when it is below forceVersionCode.
     */
    private int newVersionCode;
    private int forceVersionCode;
    private int currentVersionCode;
    /**
     * When true, showUpdateDialog hides the cancel button and turns off back-key dismissal.
     */
    private boolean isForceUpdate = false;
    /**
     * Activity from checkUpdate, used for toasts, for starting DownloadService and as the
     * FileProvider context; the dialogs use ActivityStack's top activity instead.
     */
    private Activity activity;

    /**
     * Created on each checkUpdate and bound to that activity; both permission branches request
     * through it.
     */
    private RxPermissions rxPermissions;
    private updateListener listener;

    /**
     * 版本更新
     */
    public void checkUpdate(final Activity activity, final updateListener listener) {
        Log.e("bm", "版本更新checkUpdate");
        // Kept in fields because the network callbacks and later dialog clicks use them.
        this.listener = listener;
        this.activity = activity;
        // Code of the installed build, compared against the server's version strings once they are
        // parsed.
        currentVersionCode = PackageUtils.getVersionCode(activity);
        rxPermissions = new RxPermissions(activity);
        try {
            Map<String, String> map = new HashMap<>();
            // Only type=2 is sent; getSign turns this map into "type=2" before encoding it.
            map.put("type", "2");
            // The encoded parameter string goes in the form field data, and C.DEFAULT_USERKEY goes
            // in user_key.
            RetrofitHelper.create(UrlHelper.HTTP_URL, DownloadStore.class).getAppVersion(getSign(map), C.DEFAULT_USERKEY)
                    .subscribeOn(Schedulers.io())// 指定 subscribe() 发生在 IO 线程
                    .observeOn(AndroidSchedulers.mainThread())// 指定 Subscriber 的回调发生在主线程
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e("bm", "版本更新联网请求onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("bm", "版本更新联网请求onError" + e.getMessage());
                            // A network failure reports with a null model.
                            listener.onCheckUpdateFailed(null);
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            Log.e("bm", "版本更新联网请求onNext");
                            if (!TextUtils.isEmpty(jsonStr)) {
                                // getGsonData returns null when decoding or parsing throws.
                                updateModel = getGsonData(jsonStr, UpdateAppModel.class);
                                processModel(updateModel);
                            } else {
                                // An empty body reports with whatever updateModel held before,
                                // which is null on the first check.
                                listener.onCheckUpdateFailed(updateModel);
                            }
                        }
                    });
        } catch (Exception e) {
            // Only exceptions thrown while building the request land here; request failures go to
            // onError.
            e.printStackTrace();
        }
    }

    public <T> T getGsonData(String dataDes, Class cls) {
        String dataStr;
        T t = null;
        // The reply is decoded with Des4 first and then parsed as JSON into cls. Any exception in
        // either step is printed, and null is returned.
        Des4 des4 = new Des4();
        des4.secretKey = "YOUR_KEY";
        try {
            dataStr = des4.decode(dataDes);
            Log.e("bm", "dataStr>>>>>>>>>>" + dataStr);
            Gson gson = new Gson();
            t = (T) gson.fromJson(dataStr, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    private void processModel(UpdateAppModel model) {
        // Only a non-null data block with status C.SUCCESS counts; anything else reports failure
        // with the stored model.
        if (model.getData() != null && model.getStatus() == C.SUCCESS) {
            // An empty need_update_version leaves newVersionCode as it was (0 on a fresh
            // instance), so no update is offered.
            if (!TextUtils.isEmpty(model.getData().getNeed_update_version())) {
                newVersionCode = Integer.valueOf(model.getData().getNeed_update_version());
            }
            if (!TextUtils.isEmpty(model.getData().getForce_update_version())) {
                forceVersionCode = Integer.valueOf(model.getData().getForce_update_version());
            } else {
                // With no force version the code is reset to 0, so an update is forced only when
                // the server names a force version.
                forceVersionCode = 0;
            }
            Log.e("bm", "currentVersionCode======" + currentVersionCode);
            Log.e("bm", "newVersionCode======" + newVersionCode);
            Log.e("bm", "forceVersionCode======" + forceVersionCode);
            Log.e("bm", "版本更新下载连接======" + model.getData().getPath());
            // Example: current 5, force 6, new 7 gives a forced update to 7; with force 5 the same
            // offer stays optional.
            if (currentVersionCode < forceVersionCode) {//强制更新
                isForceUpdate = true;
            } else {
                isForceUpdate = false;
            }
            if (currentVersionCode < newVersionCode) {
                Log.e("bm", "有更新:  " + newVersionCode);
                // The dialog needs a live top activity. If there is none, neither the dialog nor
                // any listener callback follows.
                if (ActivityStack.getInstance().getTopActivity() != null) {
                    // Registered before the dialog shows so that download events reach onEvent;
                    // onDismiss unregisters it.
                    EventBus.getDefault().register(this);
                    Log.e("bm", "有更新提示框 " + newVersionCode);
                    String note = "";
                    if (!TextUtils.isEmpty(model.getData().getNote())) {
                        // The server sends line breaks as a backslash followed by n. The regex
                        // matches that two-character pair and turns it into a real newline.
                        note = model.getData().getNote().replaceAll("\\\\n", "\n");
                    }
                    showUpdateDialog(ActivityStack.getInstance().getTopActivity(), note);
                }
            } else {

                listener.onNoUpdate();
            }
        } else {
            listener.onCheckUpdateFailed(updateModel);
        }
    }

    /**
     * 是否更新的提示框
     */
    private void showUpdateDialog(Context context, String content) {
        // The dialog field is later searched by updateProgress for the button and progress views.
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_app, null);
        TextView tvContent = layout.findViewById(R.id.iflytek_update_content);
        tvContent.setText(content);
        TextView tvUpdate = layout.findViewById(R.id.ifltek_sure);
        TextView btnCancel = layout.findViewById(R.id.btnCancel);
        //强制更新时隐藏取消按钮
        if (isForceUpdate) {
            btnCancel.setVisibility(View.INVISIBLE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the onDismiss listener below, so onCancel and the EventBus
                // unregister happen here too.
                dialog.dismiss();
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("bm", "立即更新");
                // isDownloading keeps repeated taps from starting several downloads. It is cleared
                // on permission denial, when the user is sent to allow installs, and when onEvent
                // sees a complete or failed event.
                if (!isDownloading) {
                    isDownloading = true;
                    checkPermission();
                }
            }
        });
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        // A forced update cannot be closed with the back key, and with cancel hidden the dialog
        // offers no way out.
        dialog.setCancelable(!isForceUpdate);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismiss, so onCancel fires whichever way the dialog closes.
                listener.onCancel();
                // After this, DownloadModel events no longer reach the dialog, although nothing
                // here stops the service.
                EventBus.getDefault().unregister(AppUpgradeUtil.this);
            }
        });
        // This later call wins, so touches outside do not dismiss. The back key still dismisses an
        // update that is not forced, which fires onDismiss just like the cancel button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 检查存储相关权限
     */
    private void checkPermission() {
        Log.e("bm", "安卓6.0权限要动态获取");
        // From Android 8.0 an app needs the install-unknown-apps permission before installing an
        // apk, so that is checked before storage. Below 8.0 only storage is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断是否是8.0系统
            Log.e("bm", "安卓6.0权限要动态获取");
            // Asked through the top activity's PackageManager.
            boolean canInstall = ActivityStack.getInstance().getTopActivity().getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // Granting storage starts the download with the path from the last
                            // fetched model.
                            downloadApk(updateModel.getData().getPath());
                        } else {
                            isDownloading = false;
                            ToastUtil.showCustomShort(activity, "写入文件权限被拒绝");
                        }
                    }
                });
            } else {
                // Reset so the update button works again after the user returns from settings. The
                // result arrives at the top activity under
                // C.REQUESTCODE.INSTALL_UNKNOWN_APP_SOURCES.
                isDownloading = false;
                ToastUtil.showCustomShort(activity, "请允许安装");
                //请求安装未知应用权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                ActivityStack.getInstance().getTopActivity().startActivityForResult(intent, C.REQUESTCODE.INSTALL_UNKNOWN_APP_SOURCES);
            }
        } else {
            // Same storage request as the 8.0 branch, without the install-permission check.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (granted) {
                        downloadApk(updateModel.getData().getPath());
                    } else {
                        isDownloading = false;
                        ToastUtil.showCustomShort(activity, "写入文件权限被拒绝");
                    }
                }
            });
        }
    }


    public void downloadApk(String downloadUrl) {
        // Set here as well, because the retry paths in updateProgress reach this method through
        // checkPermission without the click handler's guard.
        isDownloading = true;
        Intent intent = new Intent(activity, DownloadService.class);
        Log.e("bm", "downloadUrl=" + downloadUrl);
        // The keys url and version must match what DownloadService.onHandleIntent reads; version
        // becomes part of both file names.
        intent.putExtra("url", downloadUrl);
        intent.putExtra("version", newVersionCode);
        // IntentService queues each start and handles the intents one at a time on its worker
        // thread.
        activity.startService(intent);
    }


    /**
     * Delivered on the main thread because it touches views. Type 0 is progress, 1 is finished and
     * 2 is failed; any type other than 0 ends the download so the button can start another.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadModel model) {
        updateProgress(model.getProgress(), model.getType());
        if (model.getType() != 0) {
            isDownloading = false;
        }
    }

    /**
     * 更新对话框进度
     */
    private void updateProgress(int progress, int downloadType) {
        // Does nothing when no dialog has been built.
        if (dialog != null) {
            LinearLayout layout_btn = dialog.findViewById(R.id.layout_btn);
            LinearLayout download_layout = dialog.findViewById(R.id.download_layout);
            TextView tvUpdate = dialog.findViewById(R.id.ifltek_sure);
            if (downloadType == 1) {
                //下载完成
                layout_btn.setVisibility(View.VISIBLE);
                download_layout.setVisibility(View.GONE);
                // Must match the name the service writes. The service uses the version extra,
                // which is newVersionCode parsed from this same string, so "7" yields ymoney7.apk
                // in both places.
                outputFile = new File(FSUtil.getDownloadFileDir(activity), "ymoney" + updateModel.getData().getNeed_update_version() + ".apk");
                // Replaces the click handler from showUpdateDialog: the button now installs the
                // apk, or downloads it again if the file is gone.
                tvUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (outputFile.exists()) {
                            installApk(outputFile);
                        } else {
                            checkPermission();
                        }
                    }
                });
            } else if (downloadType == 0) {
                //正在下载
                layout_btn.setVisibility(View.GONE);
                download_layout.setVisibility(View.VISIBLE);
                ProgressBar progressBar = dialog.findViewById(R.id.progressbar);
                // progress is the 0 to 100 percentage computed in the service.
                progressBar.setProgress(progress);
                TextView tvProgress = dialog.findViewById(R.id.tv_progress);
                tvProgress.setText(progress + "%");
            } else if (downloadType == 2) {
                //下载失败
                layout_btn.setVisibility(View.VISIBLE);
                download_layout.setVisibility(View.GONE);
                // After a failure, the button retries by running checkPermission again.
                tvUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPermission();
                    }
                });
            }
        }
    }

    /**
     * 安装apk
     */
    private void installApk(File file) {
        // A file whose package name or signature set differs from the running app is deleted, and
        // a fresh download starts through checkPermission.
        if (!isSignedLikeInstalledApp(activity, file)) {
            file.delete();
            checkPermission();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(activity, "com.rennobex.xwsgshop.fileprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    /**
     * 校验apk的包名与签名是否与当前应用一致
     */
    private static boolean isSignedLikeInstalledApp(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the archive's package name and signatures without installing it.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // False when the file cannot be parsed, carries no signatures or names a different
            // package.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order does not matter, but both sides must hold exactly the
            // same signatures.
            return new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a missing file, counts as a mismatch.
            return false;
        }
    }


    /**
     * IntentService: each startService intent is handled in turn on a single worker thread.
     */
    public static class DownloadService extends IntentService {
        /**
         * Set by download and read by downloadCompleted to name the final file.
         */
        private int version;

        public DownloadService() {
            super("DownloadService");
        }

        public DownloadService(String name) {
            super(name);
        }


        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            Log.e("bm", "DownloadService--onBind");
            // Used only as a started service; returning null means binding is not supported.
            return null;
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            Log.e("bm", "DownloadService--onHandleIntent");
            String apkUrl = intent.getStringExtra("url");
            // Defaults to 1 when the extra is missing.
            int version = intent.getIntExtra("version", 1);
            Log.e("bm", "apkUrl=" + apkUrl);
            Log.e("bm", "version=" + version);
            download(apkUrl, version);
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
            Log.e("bm", "DownloadService--onTaskRemoved");
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Log.e("bm", "DownloadService--onCreate");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.e("bm", "DownloadService--onDestroy");
        }

        private void download(String apkUrl, int version) {
            this.version = version;
            File outputFile = new File(FSUtil.getDownloadFileDir(getApplicationContext()), "ymoney" + version + ".apk");
            // A final file left over from an earlier run is kept only if it still matches the
            // running app's package and signatures.
            if (outputFile.exists() && !isSignedLikeInstalledApp(getApplicationContext(), outputFile)) {
                outputFile.delete();
            }
            if (outputFile.exists()) {
                Log.e("bm", "downloading exists");
                // A valid file already on disk is installed at once, and a type-1 event tells the
                // dialog the download is complete.
                installApk(outputFile);
                DownloadModel model = new DownloadModel();
                model.setType(1);
                EventBus.getDefault().post(model);
            } else {
                // Bytes go to a temp name first, so a half-written file is never mistaken for a
                // finished ymoney apk.
                File tempFile = new File(FSUtil.getDownloadFileDir(getApplicationContext()), "xwsg" + version + ".apk.temp");
                Log.e("bm", "downloading update");
                DownloadProgressListener listener = new DownloadProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {
                        // 计算当前下载百分比并发出消息
                        int progress = (int) (bytesRead * 100 / contentLength);
                        // Example: 3,000,000 of 12,000,000 bytes gives 25. The multiplication is
                        // done in long arithmetic before the cast.
                        DownloadModel model = new DownloadModel();
                        model.setProgress(progress);
                        // 更新ui
                        if (done) {
                            // done marks the event as type 1, which switches the dialog to its
                            // finished state.
                            model.setType(1);
                        }
                        EventBus.getDefault().post(model);
                    }
                };
                // DownloadAPI is built on the host part of the full URL, and then it fetches the
                // full URL itself.
                String baseUrl = StrUtil.getHostName(apkUrl);
                DownloadAPI downloadAPI = new DownloadAPI(baseUrl, listener);
                downloadAPI.downloadAPK(apkUrl, tempFile, new Subscriber() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "onCompleted");
                        // Renames, verifies and installs the finished file.
                        downloadCompleted(tempFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 下载失败
                        Log.e("bm", "onError" + e.getMessage());
                        // Deletes the partial temp file and shows the failure dialog.
                        downloadFailed(tempFile);
                    }

                    @Override
                    public void onNext(Object o) {
                        Log.e("bm", "onNext");
                    }
                });
            }
        }

        private void downloadCompleted(File outputFile) {
            // If the temp file is missing, nothing happens and no event is posted.
            if (outputFile.exists()) {
                File newFile = new File(FSUtil.getDownloadFileDir(getApplicationContext()), "ymoney" + version + ".apk");
                //修改文件名字
                outputFile.renameTo(newFile);
                // A file that fails the package and signature check goes to downloadFailed, which
                // deletes it.
                if (isSignedLikeInstalledApp(getApplicationContext(), newFile)) {
                    installApk(newFile);
                } else {
                    downloadFailed(newFile);
                }
            }
        }


        private void downloadFailed(File outputFile) {
            // 删除临时文件
            if (outputFile.exists()) {
                outputFile.delete();
            }
            // Shown on the top activity because a service has no window. The dialog cannot be
            // cancelled, so the user must press the button.
            Context ctx = ActivityStack.getInstance().getTopActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage("下载失败，请重新进行下载");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Posts type 2, which turns the update dialog's button into a retry and clears
                    // isDownloading.
                    DownloadModel model = new DownloadModel();
                    model.setType(2);
                    EventBus.getDefault().post(model);
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        /**
         * 安装apk
         */
        private void installApk(File file) {
            // Both callers verify the file first; this method only builds the install intent, with
            // FLAG_ACTIVITY_NEW_TASK because it starts from a service.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(this, "com.rennobex.xwsgshop.fileprovider", file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        }
    }

    public String getSign(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        String str = "";
        // Keys are sorted so the same parameters always produce the same string to encode.
        // An empty map encodes the empty string.
        Map<String, String> resultMap = sortMapByKey(map);    //按Key进行排序;
        // Each pair is written as key=value&, and the final & is cut off, so {page=1, type=2}
        // becomes "page=1&type=2".
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            builder.append(entry.getKey() + "=" + entry.getValue() + "&");

        }
        str = builder.toString().substring(0, Math.max(builder.toString().length() - 1, 0));
        Log.e("bm", "请求参数拼接:  " + str);
        Des4 des4 = new Des4();
        // Encoded with C.DEFAULT_USERKEY as the key; an encoding failure returns the empty string.
        des4.secretKey = C.DEFAULT_USERKEY;
        try {
            Log.e("bm", "加密后的参数:  " + des4.encode(str));
            return des4.encode(str);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 按key排序，map为null时返回null
     */
    public Map<String, String> sortMapByKey(Map<String, String> oriMap) {
        if (oriMap == null) {
            return null;
        }
        // TreeMap keeps its entries in comparator order, so the loop in getSign follows sorted
        // keys.
        Map<String, String> sortedMap = new TreeMap<String, String>(new MapKeyComparator());
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    public class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {
            // Plain String.compareTo orders by UTF-16 code unit, so upper-case keys sort before
            // lower-case ones, e.g. "Type" before "page".
            return str1.compareTo(str2);
        }
    }

    /**
     * 更新监听
     */
    public interface updateListener {
        /**
         * Called whenever the update dialog is dismissed.
         */
        void onCancel();

        /**
         * Receives null after a network error; otherwise it receives the last decoded model, which
         * may itself be null.
         */
        void onCheckUpdateFailed(UpdateAppModel modelError);

        /**
         * Called when the installed version code is not below the offered one.
         */
        void onNoUpdate();
    }

    /**
     * 获取Token
     */
    public String getToken() {
        // Returns the saved token, or "" if none is stored.
        return (String) SPUtils.get(C.User.SP_TOKEN, "");
    }
}
