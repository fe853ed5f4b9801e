/*
 * Holds one process-wide instance, created on the first getInstance call with the application
 * context of the context passed at that time. Later calls return the same instance and ignore
 * their argument. Every other public method has an empty body, so calls from the rest of the app
 * return without effect.
 */
package cn.com.fensanix.vxia.manager;

import android.app.Activity;
import android.content.Context;

import java.util.Properties;

public class MtaManager {

	/**
	 * Because the field is volatile and the null check is repeated inside the synchronized block,
	 * getInstance creates exactly one instance even across threads.
	 */
	private volatile static MtaManager instance;

	private Context context=null;

	public static MtaManager getInstance(Context context) {
		if (instance == null) {
			synchronized (MtaManager.class) {
				if (instance == null) {
					instance = new MtaManager(context);
				}
			}
		}
		return instance;
	}

	private MtaManager(Context context) {
		// The application context is kept instead of the given one, so an Activity passed in is
		// not held by the singleton.
		this.context = context.getApplicationContext();
	}

	private void calledBeforeStat(){

	}
/**
 * 初始化MTA配置
 * 
 * @param context
 */
	public void initMtaConfig(Context context) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void trackCustomEvent(Context context, String eventName,
			String eventContent) {
	}

	public void trackCustomEvent(Context context, String prefixName,
			String eventName, String eventContent) {
	}

	public void trackBeginPage(String name) {
	}

	public void trackEndPage(String name) {
	}

	public void enableDebug(boolean flag) {
	}

	public void reportKVEvent(String eventId, Properties properties) {
	}

	public void reportTimeKVEvent(String eventId, Properties properties,
			int countTime) {
	}

	/**
	 * 设置拉取配置的uin
	 * 
	 * @param context
	 */
	public void setMTAUin(Context context) {
	}
}
