/*
 * Uploads locally stored page-view records to the es_log_pv endpoint one at a time and removes
 * each record once it is handled. syncPageView reads all pending rows from PageViewDao and waits
 * 500 ms before each row. A row is posted unless its lowercased page name is a key in
 * Constants.pageViewMap, in which case it is deleted without being sent. The sync time is stored
 * in preferences whether or not any upload succeeded.
 */
package cn.com.fensanix.vxia.server;

import android.content.ContentValues;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.PageViewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.PageViewDao;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * @brief 同步pageview到服务器
 */
public class SyncPageViewToServer {
    /**
     * Static DAO reassigned at the start of each sync and also used by postToServer; the
     * synchronized entry point keeps a second sync from replacing it while a loop is still
     * running.
     */
    private static PageViewDao pageViewDao;

    public static synchronized void syncPageView() {
        pageViewDao = new PageViewDao(MyApp.applicationContext);
        List<PageViewBean> pageViewBeans = pageViewDao.getPageViewList();
        if (pageViewBeans.size() > 0) {
            for (PageViewBean pageViewBean : pageViewBeans) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Page names found in the map are dropped locally instead of being uploaded.
                Object bean = Constants.pageViewMap.get(pageViewBean.getPage_name().toLowerCase());
                if (bean == null) {
                    postToServer(pageViewBean);
                } else {
                    pageViewDao.delOneById(pageViewBean.getPkid());
                }
            }
        }
        MyPreference.getInstance().storeSyncPageviewTime(System.currentTimeMillis());
    }

    private static void postToServer(PageViewBean pageViewBean) {
        try {
            String url = UrlUtil.getMysessUrl("es_log_pv");
            ContentValues contentValues = new ContentValues();
            contentValues.put("page_name", pageViewBean.getPage_name());
            contentValues.put("pb_ms", String.valueOf(pageViewBean.getPb_ms()));
            contentValues.put("pe_ms", String.valueOf(pageViewBean.getPe_ms()));
            contentValues.put("page_log", pageViewBean.getPage_log());
            // Blocking post; a null response or a status other than 200 leaves the row in place,
            // so a later sync sends it again.
            JSONObject jsonObject = ConnServer.postSyncMySess(url, 10000, contentValues);
            if (jsonObject == null) {
                return;
            }
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("200")) {
                pageViewDao.delOneById(pageViewBean.getPkid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
