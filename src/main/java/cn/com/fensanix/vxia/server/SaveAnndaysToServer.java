/*
 * Queues save or delete requests to the background sync service for one anniversary record,
 * identified by the id given at construction. Each method reloads the record from AnndaysDao and
 * quietly does nothing if it is no longer there.
 */
package cn.com.fensanix.vxia.server;

import android.content.Context;

import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;

/**
 * 保存anndays到服务器
 */
public class SaveAnndaysToServer {

    /**
     * Holds the record loaded by the most recent call and is overwritten on every call.
     */
    private AnndayBean anndayBean;
    private AnndaysDao anndaysDao;
    private Context context;
    private String id;

    /**
     * 构造器：保存纪念日到服务器
     *
     * @param context 上下文
     * @param id      被保存的纪念日ID
     */
    public SaveAnndaysToServer(Context context, String id) {
        this.context = context;
        this.id = id;
        anndaysDao = new AnndaysDao();
    }

    /**
     * 删除纪念日
     */
    public void deleteAnnday() {
        anndayBean = anndaysDao.getAnndaysOne(id);
        if (anndayBean == null) return;
        SyncDataFromLocalToServerByQueunBean syncDataToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
        syncDataToServerByQueunBean.setMethod("del_anndays");
        syncDataToServerByQueunBean.setBean(anndayBean);
        syncDataToServerByQueunBean.setClassName(AnndayBean.class.getCanonicalName());
        SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataToServerByQueunBean);
    }

    /**
     * 保存纪念日
     */
    public void saveAnndays() {
        anndayBean = anndaysDao.getAnndaysOne(id);
        if (anndayBean == null) return;
        SyncDataFromLocalToServerByQueunBean syncDataToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
        syncDataToServerByQueunBean.setMethod("save_anndays");
        syncDataToServerByQueunBean.setBean(anndayBean);
        syncDataToServerByQueunBean.setClassName(AnndayBean.class.getCanonicalName());
        SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataToServerByQueunBean);
    }
}
