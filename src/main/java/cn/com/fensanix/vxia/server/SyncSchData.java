/*
 * Pushes pending local schedule changes to the server, choosing the action by each row's sync
 * flag. syncDataBySyncFlag starts a new thread, and the work runs under a static lock so
 * overlapping calls are processed one after another. Rows with flag 0 are uploaded through
 * ServerUtil.saveSchedule when their St value parses to a positive number, and are otherwise
 * deleted locally. Rows with flag 2 are deleted on the server and then removed locally once the
 * server answers 200.
 */
package cn.com.fensanix.vxia.server;

import android.content.ContentValues;
import android.content.Context;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SyncSchData {

    /**
     * Guards the whole sync pass; the synchronized method covers only starting the thread, not the
     * work itself.
     */
    private static Object lock = new Object();

    /**
     * 同步数据-放在子线程进行
     *
     * @param context
     */
    public static synchronized void syncDataBySyncFlag(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSyncDataBySyncFlag(context);
            }
        }).start();
    }

    /**
     * Package-private entry point that runs the same sync on the caller's own thread.
     */
    static void runSyncDataBySyncFlag(Context context) {
        syncDataBySyncFlagAction(context);
    }

    /**
     * 同步本地数据
     *
     * @param context
     */
    private static void syncDataBySyncFlagAction(Context context) {
        synchronized (lock) {
            if (context == null) {
                return;
            }
            CalendarDao calendarDao = new CalendarDao(context);
            List<SchNewBean> schList = calendarDao.getSchBySyncFlag();

            if (schList != null && schList.size() > 0) {
                for (SchNewBean schNewBean : schList) {
                    try {
                        // 500 ms pause before each row.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (schNewBean.getSync_flag() == 0) {
                        if (StringUtil.isNull(schNewBean.getSt())) {
                            calendarDao.delSchById(schNewBean.getId());
                        } else {
                            // Example: an St of "0" parses to 0, so the row is deleted locally
                            // instead of being uploaded; any positive value sends it to the
                            // server.
                            long str_start = LongUtil.parseLong(schNewBean.getSt(), 0);
                            if (str_start > 0) {
                                saveSchAndServer(schNewBean);
                            } else {
                                calendarDao.delSchById(schNewBean.getId());
                            }
                        }
                    } else if (schNewBean.getSync_flag() == 2) {
                        // Rows whose flag is neither 0 nor 2 are skipped.
                        delSchAndServer(schNewBean.getId(), schNewBean.getMongo_id(), schNewBean.getNo_type());
                    }
                }
            }
        }
    }

    private static void saveSchAndServer(final SchNewBean schedule) {
        // Delegates the upload to ServerUtil.saveSchedule with the application context; this class
        // does not change the row afterwards.
        ServerUtil.saveSchedule(MyApp.getMyApplicationContext(), "", schedule, null, "saveSchAndServer");

    }

    private static void delSchAndServer(final String id, String _id, String no_type) {
        try {
            String url = UrlUtil.getMysessUrl("del_schedule");
            ContentValues contentValues = new ContentValues();
            // The server is addressed by the mongo id passed as _id, while the local row is
            // deleted by its local id below; method all is sent on every delete, no_type only when
            // it is non-empty.
            contentValues.put("id", _id);
            contentValues.put("method", "all");
            if (StringUtil.isNotNull(no_type)) {
                contentValues.put("no_type", no_type);
            }
            JSONObject jsonObject = ConnServer.postSyncMySess(url, 10000, contentValues);
            // A null response or a non-200 status keeps the local row with flag 2, so the next
            // pass tries the delete again.
            if (jsonObject == null) {
                return;
            }
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("200")) {
                CalendarDao calendarDao = new CalendarDao(MyApp.getMyApplicationContext());
                calendarDao.delSchById(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
