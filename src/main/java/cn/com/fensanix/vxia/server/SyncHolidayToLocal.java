/*
 * Downloads holiday records from the server in pages, stores them in the local holiday table and
 * signals a caller's CountDownLatch when done. syncHoliday starts a background thread that posts a
 * sync_data request with type zh_holiday and a last_ms cursor. Each successful response is parsed
 * on a worker thread, saved through ZhHolidayDao, and its count is added to holidayCount. While
 * holidayCount is below the server's total, the returned cursor is recorded as incomplete in
 * VersionControlDao and the next page is requested; once it is reached, the table is marked
 * complete. The end of the chain and each failure path call finishLoad, which may clear the
 * holiday and date caches before counting the latch down.
 */
package cn.com.fensanix.vxia.server;

import android.content.ContentValues;
import android.content.Context;

import cn.com.fensanix.vxia.bean.HolidayBean;
import cn.com.fensanix.vxia.cache.DateBeanCache_ZSS;
import cn.com.fensanix.vxia.cache.HolidayCache;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AppCacheDateBeanDao;
import cn.com.fensanix.vxia.db.VersionControlDao;
import cn.com.fensanix.vxia.db.ZhHolidayDao;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * @brief :同步节假日到本地
 */
public class SyncHolidayToLocal {
    private ZhHolidayDao zhHolidayDao;
    private VersionControlDao versionControlDao;
    /**
     * Latest "total" reported by the server, rewritten on each page and compared against
     * holidayCount to decide whether more pages remain.
     */
    private int total = 0;
    /**
     * Running number of records received across all pages requested by this instance; nothing in
     * this class resets it.
     */
    private int holidayCount = 0;
    private CountDownLatch countDownLatch;

    public SyncHolidayToLocal(Context context) {
        versionControlDao = new VersionControlDao(context);
        zhHolidayDao = new ZhHolidayDao(context);
    }

    /**
     * Stores the latch and returns at once, because the request runs on a new thread, so a caller
     * waits on the latch rather than on this method; last_ms is the sync cursor sent to the
     * server.
     */
    public void syncHoliday(final String last_ms, CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
        new Thread(new Runnable() {
            @Override
            public void run() {
                postHolidayData(last_ms);
            }
        }).start();
    }

    private void postHolidayData(final String last_ms) {
        // Without a logged-in user id no request is made, but the latch is still released so a
        // waiting caller does not block.
        if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) {
            finishLoad(countDownLatch);
            return;
        }
        try {
            String url = "";
            // Visitor logins use the no-session URL, and the post call chosen further down must
            // make the same visitor check so URL and session style stay paired.
            if (LoginManager.INSTANCE.isVisitorsLogin()) {
                url = UrlUtil.getNosessPostUrl("sync_data");
            } else {
                url = UrlUtil.getMysessUrl("sync_data");
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("type", "zh_holiday");
            contentValues.put("last_ms", last_ms);

            HttpCallBack callBack = new HttpCallBack() {
                @Override
                public void onMySuccess(final String responseInfo) {
                    super.onMySuccess(responseInfo);
                    // Parsing and database writes run on a separate common thread instead of the
                    // callback's thread.
                    new ThreadManager.MyCommonThread() {
                        @Override
                        public void onMySynchronousTask() {
                            super.onMySynchronousTask();
                            try {
                                JSONObject obj = JSON.parseObject(responseInfo);
                                if (obj.getString("status").equalsIgnoreCase("200")) {
                                    // Integer.valueOf throws on a missing or non-numeric value;
                                    // the catch below turns that into finishLoad, ending the sync.
                                    total = Integer.valueOf(obj.getString("total"));
                                    int count = Integer.valueOf(obj.getString("count"));
                                    // An empty result marks zh_holiday with cursor 0 and flag 1
                                    // and finishes without touching the stored holidays.
                                    if (total == 0 || count == 0) {
                                        versionControlDao.updateTable("zh_holiday", 0l, 1);
                                        finishLoad(countDownLatch);
                                        return;
                                    }

                                    ArrayList<HolidayBean> holidayList = JSON.parseObject(obj.getString("list"), new TypeReference<ArrayList<HolidayBean>>() {
                                    });
                                    if (holidayList.size() > 0) {
                                        zhHolidayDao.saveHolidayList(holidayList);
                                    }
                                    // Example: total 250 with pages of 100 gives holidayCount 100,
                                    // then 200, then 300; the first two take the else branch and
                                    // request another page, the third marks the table complete
                                    // with flag 1.
                                    holidayCount += count;
                                    if (holidayCount >= total) {
                                        versionControlDao.updateTable("zh_holiday", StringUtil.parseLong(obj.getString("last_ms")), 1);
                                        MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_HOLIDAY", true);
                                        finishLoad(countDownLatch);
                                    } else {
                                        // The returned cursor is saved with flag 0 before the next
                                        // page is requested, so the recorded progress already
                                        // covers this page if the follow-up request fails.
                                        versionControlDao.updateTable("zh_holiday", StringUtil.parseLong(obj.getString("last_ms")), 0);
                                        // The recursive call only sends the next request and
                                        // returns; the latch is released later by whichever page
                                        // completes or fails.
                                        postHolidayData(obj.getString("last_ms"));
                                        MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_HOLIDAY", true);
                                    }
                                } else {
                                    finishLoad(countDownLatch);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                finishLoad(countDownLatch);
                            }


                        }
                    }.start();
                }

                @Override
                public void onMyFailure(String error) {
                    super.onMyFailure(error);
                    new ThreadManager.MyCommonThread() {
                        @Override
                        public void onMySynchronousTask() {
                            super.onMySynchronousTask();
                            finishLoad(countDownLatch);
                        }
                    }.start();
                }
            };

            if (LoginManager.INSTANCE.isVisitorsLogin()) {
                ConnServer.postAsyncNoSess(url, 10000, contentValues, callBack);
            } else {
                ConnServer.postAsyncMySess(url, 10000, contentValues, callBack);
            }
        } catch (Exception e) {
            finishLoad(countDownLatch);
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * The refresh flag defaults to true when never stored; when true, the in-memory holiday and
     * date-bean caches and the stored date-bean table are cleared. The flag is not reset here. The
     * latch, if one was given, is then counted down once.
     */
    private void finishLoad(CountDownLatch downLatch) {
        boolean SYNCAll_NEED_REFRESH_HOLIDAY = MyPreference.getInstance().getBooleanValue("SYNCAll_NEED_REFRESH_HOLIDAY", true);
        if (SYNCAll_NEED_REFRESH_HOLIDAY) {
            HolidayCache.INSTANCE.clearMap();
            DateBeanCache_ZSS.INSTANCE.clear();
            //清除所有的dateBean缓存
            AppCacheDateBeanDao dao = new AppCacheDateBeanDao();
            dao.delAll();
        }
        if (downLatch != null) {
            downLatch.countDown();
        }
    }
}
