/*
 * Pushes locally changed anniversary rows to the server one at a time. checkData reads every row
 * the DAO reports as unsynced: flag 0 rows are posted with save_anndays, and flag 2 rows are
 * deleted either locally alone or through del_anndays first. Local state changes only after a 200
 * reply, so a failed request leaves the row as it was.
 */
package cn.com.fensanix.vxia.server;

import android.content.ContentValues;

import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SyncAnndaysToServer {

    private static AnndaysDao anndaysDao;

    /**
     * Static and synchronized so that only one pass runs at a time; the DAO is created lazily on
     * first use.
     */
    public synchronized static void checkData() {
        if (anndaysDao == null) {
            anndaysDao = new AnndaysDao();
        }
        //从数据库获取所有状态不统一的数据（本地添加或删除）
        List<AnndayBean> anndayBeans = anndaysDao.getAllNoSync();
        if (anndayBeans.size() > 0) {
            for (AnndayBean anndayBean : anndayBeans) {
                try {
                    // Pauses 500 ms before each row, so n rows take at least n half-seconds.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Rows with any other flag value are skipped.
                if (anndayBean.getSync_flag() == 0) {
                    saveAnndays(anndayBean);
                }
                else if (anndayBean.getSync_flag() == 2) {
                    //本地有此数据,先从服务器删除
                    if (StringUtil.isNull(anndayBean.getMongo_id()) || "new".equals(anndayBean.getMongo_id())) {
                        //如果在服务器还没有该条数据,直接本地删除
                        anndaysDao.delById(anndayBean.getPkid());
                    } else {
                        // The local row is removed only after the server confirms the delete with
                        // status 200.
                        delAnndays(anndayBean);
                    }
                }
            }
        }
    }

    private static void delAnndays(AnndayBean anndayBean) {
        try {
            String mySessDoCmd = UrlUtil.getMysessPostUrl("del_anndays");
            ContentValues params = new ContentValues();
            params.put("id", anndayBean.getMongo_id());
            JSONObject result = ConnServer.postSyncMySess(mySessDoCmd, 10000, params);
            // A null result or any status other than "200" leaves the local row untouched.
            if (result != null) {
                if (result.getString("status").equalsIgnoreCase("200")) {
                    anndaysDao.delById(anndayBean.getPkid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveAnndays(AnndayBean anndayBean) {
        try {
            String mySessDoCmd = UrlUtil.getMysessPostUrl("save_anndays");
            ContentValues params = new ContentValues();
            params.put("id", anndayBean.getMongo_id());
            params.put("title", anndayBean.getTitle());
            params.put("memo", anndayBean.getMemo());
            params.put("year", anndayBean.getYear() + "");
            params.put("month", anndayBean.getMonth() + "");
            params.put("day", anndayBean.getDay() + "");
            params.put("alarm", anndayBean.getAlarm());
            params.put("islunar", anndayBean.getIslunar() + "");
            params.put("desc", anndayBean.getLunardesc());
            // The local primary key is sent as cli_id alongside the server id, which may still be
            // empty or "new" for rows the server has not seen.
            params.put("cli_id", anndayBean.getPkid());
            JSONObject result = ConnServer.postSyncMySess(mySessDoCmd, 10000, params);
            if (result != null) {
                if (result.getString("status").equalsIgnoreCase("200")) {
                    // Stores the id returned by the server as the row's server id and marks the
                    // row synced with flag 1.
                    anndaysDao.updateSyncFlag(anndayBean.getPkid(), result.getString("id"), 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
