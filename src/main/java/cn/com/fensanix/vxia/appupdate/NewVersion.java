/*
 * Caches the server's update-check response in MyPreference under one key, and answers every later
 * question about the new version by parsing that cached JSON again. checkUpdateVersion posts the
 * installed version code to the server. A response whose status is "200" is stored, and when its
 * versionCode is higher than the installed one, the class either shows an update dialog or, on
 * Wi-Fi during an automatic check, starts DownloadService. Two private handlers receive the dialog
 * button messages. mHandler_new decides between a browser install, installing a package already on
 * disk, starting a download, or asking for confirmation when not on Wi-Fi, and then forwards to
 * mHandler. mHandler starts the download or launches the install. The package path is always
 * VXIA_PATH plus getNewVersionName plus NEW_APKNAME_SUFFIX, so the download target and the install
 * lookup match only while the cached versionName stays the same.
 */
package cn.com.fensanix.vxia.appupdate;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.service.DownloadService;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.FileUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSONArray;

import cn.com.fensanix.vxia.util.CallbackHandler;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewVersion {

	/**
	 * Used for toasts, dialogs, network checks and starting DownloadService; when it is null,
	 * GoToServiceForDownLoad returns without doing anything.
	 */
	private Context context;
	/**
	 * Passed to UrlUtil.getMysessUrl to build the address of the version check.
	 */
	private String appVersion;
	// handler对象
	private CallbackHandler mainactivity_handler;

	/**
	 * Set by canInstallNewApk, by setApkPath or by mHandler_new, and read through getApkPath when
	 * mHandler installs the package; it stays null until one of these runs.
	 */
	private String apkPath;

	/**
	 * The handler receives HANDLER_CHECKUPDATEBYHAND_WHAT when a manual check ends, on every
	 * outcome except a newer version during an automatic check.
	 */
	public NewVersion(Context context, String version, CallbackHandler handler) {
		this.mainactivity_handler = handler;
		this.context = context;
		this.appVersion = version;
	}

	// 检查新版本APK是否能安装
	private boolean canInstallNewApk() {
		// Besides returning true, a found file sets apkPath and opens the dialog wired to
		// mHandler, so callers that get true have already shown the install prompt.
		boolean canInstallNewApk = false;
		// 检查新版本APK文件是否存在，如果存在验证是否可以安装
		String newApkUrl = Constants.VXIA_PATH + NewVersion.getNewVersionName() + Constants.NEW_APKNAME_SUFFIX;
		if (StringUtil.isNotNull(newApkUrl)) {
			File file = new File(newApkUrl);
			if (file.exists()) {
				canInstallNewApk = true;
				apkPath = newApkUrl;
				showUpdateDialog();
			}
		}
		return canInstallNewApk;
	}

	/**
	 * @Method: checkHasNewVersion
	 * @Description:检查是否有新版本
	 */
	public static boolean checkHasNewVersion() {
		// True only when the cache is non-empty and its versionCode is strictly greater than the
		// installed code. For example, cached 15 against installed 14 gives true, and 14 against
		// 14 gives false; a bad status or a parse error makes getNewVersionCode return 0, which
		// gives false.
		boolean hasNewVersion = false;
		if (StringUtil.isNull(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON")))
			return false;
		int newVersionCode = NewVersion.getNewVersionCode();
		int currentVersion = AppUtils.getVersionCode(MyApp.getMyApplicationContext());
		if (newVersionCode > currentVersion)
			hasNewVersion = true;
		return hasNewVersion;
	}

	/**
	 * @Title: getAPKMustUpdate
	 * @Description: 获取是否必须更新版本标识
	 */
	public static boolean getAPKMustUpdate() {
		try {
			// A must_update of 1 or more means the update is required. 0, or an absent field
			// (getIntValue yields 0), means optional; any exception is reported through
			// BuglyManager and yields false.
			boolean mustUpdate = false;
			if (!NewVersion.checkHasNewVersion())
				return false;
			com.alibaba.fastjson.JSONObject jSON = com.alibaba.fastjson.JSON.parseObject(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON"));
			if (jSON.getString("status").equals("200")) {
				int must_update = jSON.getIntValue("must_update");
				if (must_update > 0) {
					mustUpdate = true;
				} else {
					mustUpdate = false;
				}
			}
			return mustUpdate;
		} catch (Exception e) {
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
		return false;
	}

	/**
	 * @Method: getDownLoadUrl
	 * @Description:获取下载url
	 */
	public static List<String> getDownLoadUrl() {
		// Entries from dl_urls come first in their order, with nulls skipped, and the "url" field
		// is appended last after StringUtil.getImageUrl. For example, dl_urls ["a","b"] and url
		// "c" give [a, b, processed c], and callers take index 0. The result is null when there is
		// no newer version or the status is not "200".
		try {
			if (!NewVersion.checkHasNewVersion())
				return null;
			com.alibaba.fastjson.JSONObject jSON = com.alibaba.fastjson.JSON.parseObject(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON"));
			if (jSON.getString("status").equals("200")) {
				List<String> list = new ArrayList<String>();
				JSONArray jSONArray = jSON.getJSONArray("dl_urls");
				if (jSONArray != null && jSONArray.size() > 0) {
					for (int i = 0; i < jSONArray.size(); i++) {
						Object o = jSONArray.get(i);
						if (o != null) {
							list.add(o.toString());
						}
					}
				}
				String url = jSON.getString("url");
				if (StringUtil.isNotNull(url)) {
					url = StringUtil.getImageUrl(url, 0, 0);
					list.add(url);
				}
				return list;
			}
		} catch (Exception e) {
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
		return null;
	}

	/**
	 * @Title: getNewApkDesc
	 * @Description: 获取新版本APK文件描述
	 */
	public static String getNewApkDesc() {
		// Same pattern as the other getters: it checks for a newer version, parses the cache, and
		// reads one field only when the status is "200"; otherwise, or on an exception, it returns
		// "".
		try {
			if (!NewVersion.checkHasNewVersion())
				return "";
			com.alibaba.fastjson.JSONObject jSON = com.alibaba.fastjson.JSON.parseObject(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON"));
			if (jSON.getString("status").equals("200")) {
				return jSON.getString("apkdesc");
			}
		} catch (Exception e) {
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
		return "";
	}

	/**
	 * @Title: getNewApkInfo
	 * @Description: 获取新版本APK文件简短描述
	 */
	public static String getNewApkInfo() {
		// Follows the same guard-and-parse pattern as getNewApkDesc, reading the short "apkinfo"
		// text instead.
		try {
			if (!NewVersion.checkHasNewVersion())
				return "";
			com.alibaba.fastjson.JSONObject jSON = com.alibaba.fastjson.JSON.parseObject(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON"));
			if (jSON.getString("status").equals("200")) {
				return jSON.getString("apkinfo");
			}
		} catch (Exception e) {
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
		return "";
	}

	/**
	 * @Title: getNewApkName
	 * @Description: 获取新版本APK文件名称
	 */
	public static String getNewApkName() {
		// The "apkname" field is read here, but the download target and install path are built
		// from getNewVersionName, not from this value.
		try {
			if (!NewVersion.checkHasNewVersion()) {
				return "";
			}
			com.alibaba.fastjson.JSONObject jSON = com.alibaba.fastjson.JSON.parseObject(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON"));
			if (jSON.getString("status").equals("200")) {
				return jSON.getString("apkname");
			}
		} catch (Exception e) {
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
		return "";
	}

	/**
	 * @Title: getNewApkSize
	 * @Description: 获取新版本APK文件大小
	 */
	public static int getNewApkSize() {
		// apksize is read with getIntValue, so an absent field returns 0, the same as having no
		// newer version.
		try {
			if (!NewVersion.checkHasNewVersion()) {
				return 0;
			}
			com.alibaba.fastjson.JSONObject jSON = com.alibaba.fastjson.JSON.parseObject(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON"));
			if (jSON.getString("status").equals("200")) {
				return jSON.getIntValue("apksize");
			}
		} catch (Exception e) {
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
		return 0;
	}

	/**
	 * @Title: getNewVersionCode
	 * @Description:获取新版本versionCode
	 * @return int
	 */
	public static int getNewVersionCode() {
		// Unlike the other getters, this one checks only for an empty cache and not
		// checkHasNewVersion, because checkHasNewVersion calls this method and calling it back
		// would recurse without end.
		try {
			if (StringUtil.isNull(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON")))
				return 0;
			com.alibaba.fastjson.JSONObject jSON = com.alibaba.fastjson.JSON.parseObject(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON"));
			if (jSON.getString("status").equals("200")) {
				return jSON.getIntValue("versionCode");
			}
		} catch (Exception e) {
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
		return 0;
	}

	/**
	 * @Title: getNewVersionName
	 * @Description: 获取新版本APK文件版本名称
	 */
	public static String getNewVersionName() {
		try {
			if (!NewVersion.checkHasNewVersion()) {
				return "";
			}
			com.alibaba.fastjson.JSONObject jSON = com.alibaba.fastjson.JSON.parseObject(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON"));
			if (jSON.getString("status").equals("200")) {
				String versionName = jSON.getString("versionName");
				// versionName is appended to VXIA_PATH for both the download target and the
				// install path, so a name that would not be a bare file name together with the
				// suffix yields "" instead. A null versionName is returned as null.
				if (versionName != null && !isSingleFileName(versionName + Constants.NEW_APKNAME_SUFFIX)) {
					return "";
				}
				return versionName;
			}
		} catch (Exception e) {
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
		return "";
	}

	private static boolean isSingleFileName(String name) {
		// File.getName keeps only the last path segment, so "a/b.apk" becomes "b.apk" and fails
		// the comparison; "." and ".." are rejected explicitly.
		return new File(name).getName().equals(name) && !name.equals(".") && !name.equals("..");
	}

	/**
	 * @Title: getServerVersion
	 * @Description: 解析从服务器获得JSON数据
	 */
	private boolean getServerVersion(String result) {
		try {
			// Only a "200" status overwrites the cache; any other status leaves the previous cache
			// in place but still returns true. False comes only from an exception, for example a
			// body that is not JSON, or a missing status, where getString returns null and the
			// equals call throws.
			com.alibaba.fastjson.JSONObject jSON = com.alibaba.fastjson.JSON.parseObject(result);
			if (jSON.getString("status").equals("200")) {
				MyPreference.getInstance().setStringValue("HAS_NEW_VERSION_APP_JSON", result);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * @Title: is_brower_install
	 * @Description: 是否浏览器安装 1 浏览器安装
	 */
	public static boolean is_brower_install() {
		boolean is_brower_install = false;

		try {
			// Reads the flag from any non-empty cache without checking the status or whether the
			// version is newer; only the value 1 counts.
			if (!StringUtil.isNotNull(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON"))) {
				return false;
			}
			com.alibaba.fastjson.JSONObject jSON = com.alibaba.fastjson.JSON.parseObject(MyPreference.getInstance().getStringValue("HAS_NEW_VERSION_APP_JSON"));
			int brower_install = jSON.getIntValue("brower_install");
			if (brower_install == 1) {
				is_brower_install = true;
			}
		} catch (Exception e) {
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}

		return is_brower_install;
	}

	/**
	 * @Title: setNoHasNewVersion
	 * @Description: 删除新版本
	 */
	public static void setNoHasNewVersion() {
		// Clearing the cache first makes every getter report no new version. Then each .apk file
		// directly inside VXIA_PATH is deleted and subdirectories are skipped; listFiles returns
		// null when the directory does not exist.
		MyPreference.getInstance().setStringValue("HAS_NEW_VERSION_APP_JSON", "");
		File[] files = new File(Constants.VXIA_PATH).listFiles();
		if (files != null)
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					continue;
				if (files[i].getName().endsWith(".apk")) {
					files[i].delete();
				}
			}

	}

	/**
	 * When a package for the new version is already on disk, canInstallNewApk shows the install
	 * dialog and no download starts. Otherwise DownloadService gets the first URL from
	 * getDownLoadUrl, the same file name formula used for the install lookup, and the enable4G
	 * flag. An f_code above 0 also shows a toast saying the download is in progress.
	 */
	@SuppressWarnings("deprecation")
	public void GoToServiceForDownLoad(int f_code,boolean enable4G) {
		if (context == null)
			return;
		boolean canInstallNew = this.canInstallNewApk();
		if (!canInstallNew) {
			List<String> url = getDownLoadUrl();
			if (url != null && url.size() > 0) {
				String strUrl = url.get(0);
				if (StringUtil.isNull(strUrl))
					return;
				if (f_code > 0) {
					ToastUtil.show(context, "更新包已在下载中，稍后可安装!", Toast.LENGTH_LONG);
				}
				String targetFileName = NewVersion.getNewVersionName() + Constants.NEW_APKNAME_SUFFIX;
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("apkurl", strUrl);
				intent.putExtra("targetFilePath", "weiyue");
				intent.putExtra("enable4G", enable4G);
				intent.putExtra("targetFileName", targetFileName);
				context.startService(intent);
			}
		}
	}

	/**
	 * @Title: checkUpdateVersion
	 * @Description: 检查更新
	 * @param f_code 1 手动 0 自动
	 * @throws Exception
	 */
	public void checkUpdateVersion(final int f_code) throws Exception {
		// On every path except a newer version found during an automatic check, a manual check
		// (f_code above 0) ends by sending HANDLER_CHECKUPDATEBYHAND_WHAT to mainactivity_handler,
		// and an automatic check ends by calling doWithWxBindAction.
		if (NetWorkUtil.netState(context)) {
			try {

				// The installed version code goes to the server as the v_code parameter, with
				// 10000 passed as the timeout value.
				final String url = UrlUtil.getMysessUrl(appVersion);
				ContentValues params = new ContentValues();
				int versionCode = CurrentVersion.getVersionCode(context);
				params.put("v_code", String.valueOf(versionCode));
				ConnServer.getAsyncMySess(url, 10000, params, new HttpCallBack() {
					@Override
					public void onMyFailure(String error) {
						super.onMyFailure(error);

						if (f_code > 0) {
							ToastUtil.show(getContext(NewVersion.this), "网络异常", Toast.LENGTH_SHORT);
							if (f_code > 0) {
								if (getMainactivityHandler(NewVersion.this) != null) {
									getMainactivityHandler(NewVersion.this).sendEmptyMessage(HandlerWhatsManage.HANDLER_CHECKUPDATEBYHAND_WHAT);
								}
							}
						} else {
							doWithWxBindAction();
						}

					}

					@Override
					public void onMySuccess(String jsonString) {
						super.onMySuccess(jsonString);
						// The version code is read back from the cache after storing it. A
						// non-"200" response therefore compares the previously cached value, or 0,
						// against the installed one.
						boolean b = NewVersion.this.getServerVersion(jsonString);
						if (b) {
							int version = NewVersion.getNewVersionCode();
							int currentVersion = CurrentVersion.getVersionCode(getContext(NewVersion.this));
							if (version > currentVersion) {
								if (MainActivity.instance != null) {
									MainActivity.instance.checkVersionNew();
								}
								if (f_code > 0) {
									if (getMainactivityHandler(NewVersion.this) != null) {
										getMainactivityHandler(NewVersion.this).sendEmptyMessage(HandlerWhatsManage.HANDLER_CHECKUPDATEBYHAND_WHAT);
									}
								}

								// A manual check always shows the dialog. An automatic check shows
								// it for browser installs or when not on Wi-Fi, and on Wi-Fi it
								// downloads silently with enable4G false.
								if (f_code > 0) {
									// 弹出更新窗口
									showUpdateDialogNew();
								} else {
									if (is_brower_install()) {
										showUpdateDialogNew();
									} else if (NetWorkUtil.isWifiConnected(getContext(NewVersion.this))) {
										GoToServiceForDownLoad(f_code,false);
									} else {
										showUpdateDialogNew();
									}
								}

							} else {

								// No newer version: a manual check also clears the cache. Both
								// kinds of check then delete the cached .apk files through
								// FileUtil.deleteAllFileByExt.
								if (f_code > 0) {
									NewVersion.setNoHasNewVersion();
									ToastUtil.show(getContext(NewVersion.this), "已是最新版本", Toast.LENGTH_SHORT);
									if (getMainactivityHandler(NewVersion.this) != null) {
										getMainactivityHandler(NewVersion.this).sendEmptyMessage(HandlerWhatsManage.HANDLER_CHECKUPDATEBYHAND_WHAT);
									}
								}
								FileUtil.deleteAllFileByExt(Constants.VXIA_PATH, ".apk");
								if (f_code <= 0) {
									doWithWxBindAction();
								}
							}
						} else {
							// Reached only when the response could not be parsed; the cache is
							// left unchanged.
							if (f_code > 0) {
								if (getMainactivityHandler(NewVersion.this) != null) {
									getMainactivityHandler(NewVersion.this).sendEmptyMessage(HandlerWhatsManage.HANDLER_CHECKUPDATEBYHAND_WHAT);
								}
							}
							if (f_code <= 0) {
								doWithWxBindAction();
							}
						}
					}


				});
			} catch (Exception e) {
				// Catches exceptions thrown while building or sending the request inside this
				// method, and ends the check the same way as the failure paths.
				if (f_code > 0) {
					if (mainactivity_handler != null) {
						mainactivity_handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_CHECKUPDATEBYHAND_WHAT);
					}
				} else {
					doWithWxBindAction();
				}
			}
		} else {
			if (f_code > 0) {
				if (mainactivity_handler != null) {
					mainactivity_handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_CHECKUPDATEBYHAND_WHAT);
				}
			} else {
				doWithWxBindAction();
			}
			// Shown for both manual and automatic checks when there is no network.
			Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @Title: setApkPath
	 * @Description: 设置路径
	 */
	public void setApkPath(String path) {
		this.apkPath = path;
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that constructs NewVersion. RIGHT_WHAT starts a download with f_code 1 and mobile data
	 * allowed, so the progress toast appears. SURE_WHAT installs through the browser with the
	 * first URL when brower_install is 1 and a URL exists; otherwise it installs the file at
	 * apkPath.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT:
					GoToServiceForDownLoad(1,true);
					break;
				case HandlerWhatsManage.HANDLER_SURE_WHAT:
					if (getContext(NewVersion.this) != null) {

						List<String> url = getDownLoadUrl();
						if (is_brower_install() && url != null && url.size() > 0) {
							AppUtils.installNewApkInBrower(getContext(NewVersion.this), url.get(0));
						} else {
							AppUtils.installNewApk(getContext(NewVersion.this), getApkPath(NewVersion.this));
						}
					}
					break;
			}
		}

		;
	};

	/**
	 * Handles the confirm button of the dialog opened by showUpdateDialogNew, then forwards a
	 * message to mHandler so that the downloading and installing steps stay in one place.
	 */
	private Handler mHandler_new = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HandlerWhatsManage.HANDLER_SURE_WHAT:
					// 浏览器更新，直接通知
					if (is_brower_install()) {
						if (getHandler(NewVersion.this) != null) {
							getHandler(NewVersion.this).sendEmptyMessage(HandlerWhatsManage.HANDLER_SURE_WHAT);
						}
					} else {
						// 如果存在更新包，直接通知安装
						String newApkUrl = Constants.VXIA_PATH + NewVersion.getNewVersionName() + Constants.NEW_APKNAME_SUFFIX;
						File file = new File(newApkUrl);
						if (file.exists()) {
							setApkPath(file.getPath());
							if (getHandler(NewVersion.this) != null) {
								getHandler(NewVersion.this).sendEmptyMessage(HandlerWhatsManage.HANDLER_SURE_WHAT);
							}
						} else {

							// 是否是Wi-Fi环境,如果是，直接去服务器端下载，如果不是，弹窗显示
							if (NetWorkUtil.isWifiConnected(getContext(NewVersion.this))) {
								if (getHandler(NewVersion.this) != null) {
									getHandler(NewVersion.this).sendEmptyMessage(HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT);
								}
							} else {
								// The answers from the yes/no dialog go to mHandler, whose
								// RIGHT_WHAT case starts the download with mobile data allowed.
								DialogUtil.showYesOrNoDialog(getContext(NewVersion.this), "非WIFI环境,确定升级?", "取消", "确定", getHandler(NewVersion.this));
							}
						}
					}


					break;
			}
		}

		;
	};

	/**
	 * Wired to mHandler, so confirming installs directly; it is called after canInstallNewApk has
	 * found the package on disk. The must-update flag is passed as 1 or 0.
	 */
	public void showUpdateDialog() {

		DialogUtil.showUpdateAppDialog(context, NewVersion.getNewApkInfo(), NewVersion.getNewApkDesc(), NewVersion.getAPKMustUpdate() ? 1 : 0, NewVersion.is_brower_install(), mHandler);
	}

	/**
	 * Wired to mHandler_new, which works out on confirm whether to install, download, or ask about
	 * mobile data first.
	 */
	public void showUpdateDialogNew() {

		DialogUtil.showUpdateAppDialog(context, NewVersion.getNewApkInfo(), NewVersion.getNewApkDesc(), NewVersion.getAPKMustUpdate() ? 1 : 0, NewVersion.is_brower_install(), mHandler_new);
	}

	private void doWithWxBindAction() {
	}

	/**
	 * These static accessors let the anonymous callback and the handlers reach instance state
	 * through an explicit NewVersion reference.
	 */
	private static Context getContext(NewVersion newVersion) {
		return newVersion.context;
	}

	private static Handler getHandler(NewVersion newVersion) {
		return newVersion.mHandler;
	}

	private static CallbackHandler getMainactivityHandler(NewVersion newVersion) {
		return newVersion.mainactivity_handler;
	}

	private static String getApkPath(NewVersion newVersion) {
		return newVersion.apkPath;
	}
}
