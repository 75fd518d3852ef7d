/*
 * Checks AppUpgradeUtil's upgrade flow against the ShopServerRule server. It covers the version
 * check from the settings screen and on MainActivity start, the dialog that check shows, the
 * detour for install permission, and DownloadService, which saves the APK and starts the
 * installer. upgradeDialog waits for a showing dialog newer than the one it is given, and shown
 * reads a text from it. The download runs by calling onHandleIntent directly on a service built
 * from the intent the dialog started.
 */
package com.rennobex.xwsgshop.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.view.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeUtilTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    private static Dialog upgradeDialog(Dialog before) {
        // Comparing against before lets a test wait for a second dialog while an earlier one is
        // still the latest.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsAskForTheNewestVersion() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.itemUpgrade).performClick();
        Screens.waitFor(() -> true);
        // With no newer version on the server, the check shows no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The notes hold a backslash followed by n rather than a newline, and the dialog shows a
        // real line break in their place.
        server.server().setVersion("2", "2", "1.新功能\\n2.修复", new byte[]{1});
        Screens.waitFor(() -> true);
        settings.findViewById(R.id.itemUpgrade).performClick();
        Dialog forced = upgradeDialog(null);
        assertEquals("1.新功能\n2.修复", shown(forced, R.id.iflytek_update_content));
        // With "2" as the second value the cancel button is invisible and pressing back leaves the
        // dialog open.
        assertEquals(View.INVISIBLE, forced.findViewById(R.id.btnCancel).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.dismiss();

        server.server().stop();
        Screens.waitFor(() -> true);
        settings.findViewById(R.id.itemUpgrade).performClick();
        // With the server stopped, the check ends in the update_error toast.
        Screens.waitFor(() -> settings.getString(R.string.update_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newVersionDownloadsAndGoesToTheInstaller() throws Exception {
        byte[] apk = "the new apk".getBytes("UTF-8");
        // An empty second value gives an offer whose cancel button is visible; MainActivity shows
        // it on start with no tap needed.
        server.server().setVersion("2", "", "1.新功能", apk);
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog offer = upgradeDialog(null);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btnCancel).getVisibility());

        // no leave to install other apps yet: the settings screen, and the check again on return
        offer.findViewById(R.id.ifltek_sure).performClick();
        assertEquals("请允许安装", ShadowToast.getTextOfLatestToast());
        // Without leave to install unknown apps, the button shows a toast and opens that system
        // setting for a result with request code 1105.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(1105, settings.requestCode);
        packages.setCanRequestPackageInstalls(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returning with RESULT_CANCELED after the grant still runs the check again, which shows
        // the second dialog.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Dialog again = upgradeDialog(offer);
        // the first offer's button works again as well
        offer.findViewById(R.id.ifltek_sure).performClick();
        // Each press starts the download service with the server's /apk/shop.apk URL in the "url"
        // extra.
        assertEquals(server.server().baseUrl() + "/apk/shop.apk", shadowOf(main).getNextStartedService().getStringExtra("url"));
        offer.dismiss();

        again.findViewById(R.id.ifltek_sure).performClick();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(server.server().baseUrl() + "/apk/shop.apk", start.getStringExtra("url"));

        // the downloaded file is this app, signed like it
        File saved = new File(FSUtil.getDownloadFileDir(app), "ymoney2.apk");
        // The saved archive and the installed app are given the same package name and the same
        // signer, so the service goes on to install the file.
        Signature signer = new Signature("0102");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signer};
        packages.setPackageArchiveInfo(saved.getAbsolutePath(), archive);
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signer};

        AppUpgradeUtil.DownloadService service = Robolectric.buildService(AppUpgradeUtil.DownloadService.class, start).create().get();
        shadowOf(app).clearNextStartedActivities();
        // Calling onHandleIntent directly runs the download on the test thread; clearing the
        // started activities first leaves the installer as the only one to expect.
        service.onHandleIntent(start);
        Screens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The second dialog ends at 100% with its buttons shown, and the saved file holds exactly
        // the bytes the server served.
        assertEquals("100%", shown(again, R.id.tv_progress));
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_btn).getVisibility());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider under update_download, not
        // a file path.
        assertEquals("content://com.rennobex.xwsgshop.fileprovider/update_download/ymoney2.apk", install.getData().toString());

        // a second run finds the saved file and installs it without the server
        server.server().stop();
        // With the server stopped, this run can only use the saved file, whose name is the last
        // segment of the install URI.
        service.onHandleIntent(start);
        Screens.waitFor(() -> true);
        assertEquals(saved.getName(), shadowOf(app).getNextStartedActivity().getData().getLastPathSegment());
    }
}
