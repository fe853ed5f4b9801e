/*
 * Checks the in-app update flow from the settings screen against the API stub. serverVersion
 * writes a version record and an apk file into the stub store, and checkFromSettings opens
 * SetMainActivity and taps the check-update row. One test sets the server's code one above the
 * installed code and follows the offer dialog through DownloadService to the DownloadManager
 * request. The other uses the installed code and expects the up-to-date toast.
 */
package cn.com.fensanix.vxia.services;

import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.SetMainActivity;
import cn.com.fensanix.vxia.appupdate.CurrentVersion;
import cn.com.fensanix.vxia.appupdate.NewVersion;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.service.DownloadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    static void serverVersion(int versionCode) {
        Store store = Stands.api.store;
        // All fields are written under a single lock, so a reader holding the store's monitor sees
        // the whole record. "url" names the file registered above, and the assertion at the end of
        // the first test shows the app resolving it to the base URL plus /view_image/ plus that
        // name.
        synchronized (store) {
            store.files.put("vxia_9.9.9.apk", new Store.FileEntry("vxia_9.9.9.apk", "application/vnd.android.package-archive",
                    "apk".getBytes(StandardCharsets.UTF_8)));
            store.version.put("versionCode", versionCode);
            store.version.put("versionName", "9.9.9");
            store.version.put("apkinfo", "新版本 9.9.9");
            store.version.put("apkdesc", "修复问题");
            store.version.put("url", "vxia_9.9.9.apk");
        }
    }

    /**
     * Builds a new SetMainActivity on each call. The check it triggers runs asynchronously, so
     * callers wait on its effects.
     */
    static SetMainActivity checkFromSettings() {
        SetMainActivity set = Robolectric.buildActivity(SetMainActivity.class, new Intent()).setup().get();
        set.findViewById(R.id.set_new_checkupdate_layout).performClick();
        return set;
    }

    /** A newer version on the server is offered; "update" on Wi-Fi hands its file on the server to DownloadManager. */
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        SignedIn.as("13800008501", "up8501", "更新");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Installed code + 1 is strictly newer. For example, an installed code of 5 puts 6 on the
        // server.
        serverVersion(CurrentVersion.getVersionCode(app) + 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_WIFI network is set as the active network before the check runs.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        checkFromSettings();
        Stands.waitFor(NewVersion::checkHasNewVersion);
        // The most recent dialog at this point is the update offer.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.showupdateappdialog_toupdateTextView).performClick();
        Stands.waitFor(() -> shadowOf(app).peekNextStartedService() != null);

        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The captured intent is replayed into a real DownloadService, with flags 0 and startId 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The worker thread stores the id just after it enqueues the request.
        Stands.waitFor(() -> dm.getRequestCount() == 1
                && MyPreference.getInstance().getLongValue("DownloadManager_downloadId", -1) != -1);
        // -1 is the default meaning "not stored yet", and the wait above has already ruled it out.
        long id = MyPreference.getInstance().getLongValue("DownloadManager_downloadId", -1);
        String uri = shadowOf(dm.getRequest(id)).getUri().toString();
        assertEquals(Stands.api.baseUrl() + "/view_image/vxia_9.9.9.apk", uri);
    }

    /** The same version as installed is not offered: the app says it is up to date. */
    @Test
    public void sameVersionIsNotOffered() throws Exception {
        SignedIn.as("13800008502", "up8502", "同版");
        serverVersion(CurrentVersion.getVersionCode(RuntimeEnvironment.getApplication()));
        checkFromSettings();
        Stands.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(NewVersion.checkHasNewVersion());
    }
}
