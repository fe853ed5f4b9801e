/*
 * Process-wide uncaught-exception handler, kept as a singleton. init stores the previously
 * installed handler and installs this one. On a crash it walks the exception's cause chain, and if
 * it finds an SQLiteFullException it sets the "CatchSQLiteFullException" preference. It then
 * passes the crash to the previous handler, or kills the process when there was none.
 */
package cn.com.fensanix.vxia.base;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.LogUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "cn.com.fensanix.vxia.base.CrashHandler";

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private static CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private CrashHandler() {
	}

	private  boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		Throwable _ex = ex;
		boolean bFoundData = false;
		boolean intoError = true;
		while (intoError){
			// The walk starts at the first cause, so the top-level exception is not itself tested;
			// it stops at the first SQLiteFullException or at the end of the chain.
			_ex = _ex.getCause();
			if (_ex == null) {
				intoError = false;
			}else {
				if (_ex instanceof SQLiteFullException) {
					bFoundData = true;
					intoError = false;
				}
			}
		}
		if (bFoundData) {
			LogUtils.debug_i("handleException1", "true");
			MyPreference.getInstance().setBooleanValue("CatchSQLiteFullException",true);
			return true;
		}
		return false;
	}

	private void doWidthAfterException(Thread thread, Throwable ex){
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}else{
			// Used only when no handler was installed before init; the process is killed and exit
			// status 10 is requested.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// Saved before replacing it, so crashes still reach whatever handler was installed
		// earlier.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("uncaughtException", "uncaughtException");
		// The result is ignored; every crash goes on to the saved handler or to process
		// termination.
		handleException(ex);
		doWidthAfterException(thread, ex);
	}

}
