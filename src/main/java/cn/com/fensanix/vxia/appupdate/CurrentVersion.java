package cn.com.fensanix.vxia.appupdate;

import android.content.Context;

import cn.com.fensanix.vxia.BuildConfig;

/**
 * 当前版本: the installed version code and name, as built into BuildConfig.
 */
public class CurrentVersion {

	public static int getVersionCode(Context context) {
		return BuildConfig.VERSION_CODE;
	}

	/**
	 * The version name as built (e.g. "6.0.17-1"); every caller passes false for the flag.
	 */
	public static String getVersinName(Context context, boolean flag) {
		return BuildConfig.VERSION_NAME;
	}
}
