/*
 * Downloads an APK through the system DownloadManager from the URL in the "apkurl" extra.
 * onHandleIntent drops a URL equal to the last one this instance handled, and skips work when a
 * file with the target name already exists under Constants.VXIA_PATH. downloadApk then deletes
 * .apk files in that folder and removes an earlier download whose id was saved in MyPreference. It
 * enqueues the new request into the external cache directory and saves its id, with intents
 * handled one at a time on the IntentService worker thread.
 */
package cn.com.fensanix.vxia.service;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import java.io.File;

public class DownloadService extends IntentService {

    private DownloadManager downloadManager;
    /**
     * Holds the last accepted URL only for the life of this service instance, so a repeat intent
     * is dropped only while the service is still running.
     */
    private String apkurl;
    private String targetFilePath;
    private String targetFileName;
    private boolean enable4G = false;

    public DownloadService() {
        super("DownloadService");
    }

    public DownloadService(String name) {
        super(name);
    }

    private void downloadApk(String url, String path, String saveFileName, boolean enable4G) {
        // Only plain files ending in .apk are deleted; subdirectories stay, and listFiles returns
        // null when the folder is missing or unreadable.
        File dir = new File(Constants.VXIA_PATH);
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    if (files[i].getName().endsWith(".apk")) {
                        files[i].delete();
                    }
                }
            }
        }

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // -1 marks no saved id; the stored id is reset only when remove reports exactly one entry
        // removed.
        long mOldDownLoad = MyPreference.getInstance().getLongValue("DownloadManager_downloadId", -1);
        if (mOldDownLoad != -1) {
            int mSize = downloadManager.remove(mOldDownLoad);
            if (mSize == 1) {//卸载下载任务成功
                MyPreference.getInstance().setLongValue("DownloadManager_downloadId", -1);

            }
        }
        Request request = new Request(Uri.parse(url));
        // With enable4G the download may use mobile data as well as Wi-Fi; otherwise it waits for
        // Wi-Fi.
        if (enable4G) {
            request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
        } else {
            request.setAllowedNetworkTypes(Request.NETWORK_WIFI);
        }
        //显示下载界面
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
        request.setTitle("微约日历下载");
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true);
        // Saved as temp_ plus saveFileName under path in the external cache dir, e.g. path "apk"
        // and name "a.apk" give <cache>/apk/temp_a.apk.
        File targetfile = new File(MyApp.getMyApplicationContext().getExternalCacheDir(), path + "/temp_" + saveFileName);

        try {
            // If the destination cannot be set, a toast is shown, the exception goes to
            // BuglyManager and nothing is enqueued.
            request.setDestinationUri(Uri.fromFile(targetfile));
        } catch (Exception e) {
            ToastUtil.showLengthLong("下载安装包失败,请联系微约日历");
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return;
        }
        if (!hasAlreadyExist(saveFileName)) {
            try {
                long downloadId = downloadManager.enqueue(request);
                // Saving the id lets the next call remove this download before starting another.
                MyPreference.getInstance().setLongValue("DownloadManager_downloadId", downloadId);
            } catch (Exception e) {
                ToastUtil.showLengthLong("下载安装包失败,请联系微约日历");
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
    }


    /**
     * 判断指定Apk文件是否已存在
     */
    private boolean hasAlreadyExist(String apkname) {

        // The path is a plain concatenation with no separator added, so any separator has to come
        // from the constant itself.
        File file = new File(Constants.VXIA_PATH + apkname);
        if (file.exists()) {
            return file.exists();
        } else {
            return false;
        }

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        String tempUrl = intent.getStringExtra("apkurl");
        // A URL that StringUtil.isNotNull rejects, or one equal to the last handled URL ignoring
        // case, ends handling.
        if (!StringUtil.isNotNull(tempUrl) || tempUrl.equalsIgnoreCase(apkurl)) {
            return;
        }
        apkurl = tempUrl;
        targetFilePath = intent.getStringExtra("targetFilePath");
        targetFileName = intent.getStringExtra("targetFileName");
        enable4G = intent.getBooleanExtra("enable4G", false);
        if (!hasAlreadyExist(targetFileName)) {
            downloadApk(apkurl, targetFilePath, targetFileName, enable4G);
        }
    }
}
