/*
 * Downloads anniversary records from the server into the local table, page by page, and signals a
 * caller-supplied latch when the download ends. sync stores the latch and starts a thread that
 * calls post; post sends an asynchronous request carrying the last-seen timestamp, and its success
 * callback parses the reply on another worker thread. Each record is inserted or updated by its
 * server id. The running count is compared with the server's total: when more remain, post is
 * called again with the reply's last_ms, otherwise the version table is marked complete. Every
 * ending path, whether not logged in, a failure, a non-200 status, an exception or completion,
 * counts the latch down once.
 */
package cn.com.fensanix.vxia.server;

import android.content.ContentValues;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.db.VersionControlDao;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.CountDownLatch;

public class SyncAnndaysToLocal {

    /**
     * Set by sync before the first request and read by every later page, so all pages of one run
     * signal the same latch.
     */
    private CountDownLatch countDownLatch;
    private int total = 0;
    /**
     * Records received so far, summed across pages and compared with the latest total.
     */
    private int anndaysCount = 0;
    private VersionControlDao versionControlDao = null;
    private AnndaysDao anndaysDao = null;

    public SyncAnndaysToLocal() {
        versionControlDao = new VersionControlDao(MyApp.applicationContext);
        anndaysDao = new AnndaysDao();
    }


    /**
     * A null latch is allowed, and the count-down is simply skipped.
     */
    private void finishLoaded(CountDownLatch countDownLatch) {
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }


    private void post(final String last_ms) {
        // Without a logged-in user no request is sent and the latch is released at once.
        if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) {
            finishLoaded(countDownLatch);
            return;
        }
        try {
            String mySessDoCmd = UrlUtil.getMysessUrl("sync_data");
            ContentValues params = new ContentValues();
            params.put("type", "anndays");
            params.put("last_ms", last_ms);
            // Ten-second timeout; a failure releases the latch without changing the version table.
            ConnServer.postAsyncMySess(mySessDoCmd, 10000, params, new HttpCallBack() {
                @Override
                public void onMyFailure(String err_info) {
                    super.onMyFailure(err_info);
                    finishLoaded(countDownLatch);
                }

                @Override
                public void onMySuccess(final String responseInfo) {
                    super.onMySuccess(responseInfo);
                    // Parsing and database writes run on a separate worker thread rather than
                    // inside the HTTP callback.
                    new ThreadManager.MyCommonThread() {
                        @Override
                        public void onMySynchronousTask() {
                            super.onMySynchronousTask();
                            try {
                                JSONObject result = JSON.parseObject(responseInfo);
                                if (result.getString("status").equalsIgnoreCase("200")) {
                                    total = Integer.valueOf(result.getString("total"));
                                    int count = Integer.valueOf(result.getString("count"));
                                    // An empty result records 0 as the timestamp with status 1 and
                                    // ends the run.
                                    if (total == 0 || count == 0) {
                                        versionControlDao.updateTable("anndays", 0L, 1);
                                        finishLoaded(countDownLatch);
                                        return;
                                    }
                                    JSONArray array = result.getJSONArray("list");
                                    //循环array获得里面一个个完整数据对象json
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject temp = array.getJSONObject(i);
                                        AnndayBean anndayBean = new AnndayBean();
                                        anndayBean.setMongo_id(temp.getString("id"));
                                        // Local created and modified times are set to the download
                                        // time, and each row is marked as synced with flag 1.
                                        anndayBean.setC(System.currentTimeMillis());
                                        anndayBean.setM(System.currentTimeMillis());
                                        anndayBean.setTitle(temp.getString("title"));
                                        anndayBean.setMemo(temp.getString("memo") == null ? "" : temp.getString("memo"));
                                        anndayBean.setAlarm(temp.getString("alarm"));
                                        anndayBean.setYear(temp.getIntValue("year"));
                                        anndayBean.setMonth(temp.getIntValue("month"));
                                        anndayBean.setDay(temp.getIntValue("day"));
                                        anndayBean.setLeap_month(temp.getIntValue("leap_month"));
                                        anndayBean.setIslunar(temp.getIntValue("islunar"));
                                        anndayBean.setLunardesc(temp.getString("desc"));
                                        anndayBean.setSync_flag(1);
                                        anndayBean.setStar("R");
                                        // Looking up by server id turns a repeated record into an
                                        // update of the existing local row instead of a second
                                        // copy.
                                        AnndayBean anndayByMongoID = anndaysDao.getAnndaysOneByMongoID(anndayBean.getMongo_id());
                                        if (anndayByMongoID == null) {//表中无此数据
                                            anndaysDao.saveAnndays(anndayBean);
                                        } else {//表中有此数据
                                            anndaysDao.updateAnndays(anndayByMongoID.getPkid(), anndayBean);
                                        }

                                    }
                                    anndaysCount = anndaysCount + count;
                                    // For example, with total 250 and pages of 100, the count goes
                                    // 100, 200, 250: the first two pages store last_ms with status
                                    // 0 and fetch again, and the third stores it with status 1 and
                                    // releases the latch.
                                    if (anndaysCount >= total) {
                                        //数据全部添加完毕
                                        versionControlDao.updateTable("anndays", StringUtil.parseLong(result.getString("last_ms")), 1);
                                        finishLoaded(countDownLatch);
                                        MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_ANNDAY", true);
                                    } else {
                                        //数据未全部添加完,递归调用并更新状态,更新数据,更新sync_time
                                        versionControlDao.updateTable("anndays", StringUtil.parseLong(result.getString("last_ms")), 0);
                                        // The next page starts from this reply's last_ms; the
                                        // latch is not counted down until the final page.
                                        post(result.getString("last_ms"));
                                        MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_ANNDAY", true);
                                    }
                                    return;
                                }
                                finishLoaded(countDownLatch);
                            } catch (Exception e) {
                                e.printStackTrace();
                                finishLoaded(countDownLatch);
                            }
                        }
                    }.start();
                }
            });
        } catch (Exception e) {
            finishLoaded(countDownLatch);
            e.printStackTrace();
        }
    }

    /**
     * The first request runs on a new thread, so this returns immediately and callers wait on the
     * latch instead.
     */
    public void sync(final String last_ms, CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(last_ms);
            }
        }).start();
    }
}
