/*
 * Runs a chain of start checks under a lock on the service instance: logged in, a non-null intent,
 * a network available, no Timer yet, more than 180000 ms since last_Time, and username and
 * password extras present. Only when all pass are loginTimes reset and a Timer created. Each path
 * returns START_REDELIVER_INTENT, so the system redelivers the last intent if the process is
 * killed.
 */
package cn.com.fensanix.vxia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.Timer;

public class HXLoginService extends Service {

    private static final int maxLoginTimes = 5;
    private long last_Time = 0;
    private Timer timer = null;
    private int loginTimes = 0;

    public HXLoginService() {

    }

    /**
     * Exceptions from cancel or stopSelf are ignored; the timer is nulled so a later start can
     * create a new one.
     */
    private void stopSelf_() {
        try {

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            stopSelf();

        } catch (Exception e) {
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        loginTimes = 0;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        try {
            synchronized (this) {
                if (!LoginManager.INSTANCE.isLogined(HXLoginService.this)) {
                    return Service.START_REDELIVER_INTENT;
                }
                if (intent == null) {
                    return Service.START_REDELIVER_INTENT;
                }
                if (!NetWorkUtil.netState(HXLoginService.this)) {
                    return Service.START_REDELIVER_INTENT;
                }
                // A non-null timer means a run is already set up, so further starts do nothing
                // until stopSelf_ clears it.
                if (timer != null) {
                    return Service.START_REDELIVER_INTENT;
                }
                // With last_Time at its initial 0 the difference is the full current time in ms,
                // far above 180000, so this passes; a start within 180000 ms of last_Time returns
                // early.
                if (System.currentTimeMillis() - last_Time <= 180000) {
                    return Service.START_REDELIVER_INTENT;
                }

                String currentUsername = intent.getStringExtra("currentUsername");
                String currentPassword = intent.getStringExtra("currentPassword");
                intent.getStringExtra("admin_grp_lst");
                if (StringUtil.isNull(currentUsername) || StringUtil.isNull(currentPassword)) {
                    return Service.START_REDELIVER_INTENT;
                }
                loginTimes = 0;
                if (timer == null) {
                    timer = new Timer();
                }
            }
            return Service.START_REDELIVER_INTENT;
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return Service.START_REDELIVER_INTENT;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only used through starts.
        return null;
    }
}
