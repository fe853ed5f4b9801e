package cn.com.fensanix.vxia.server;

import android.content.ContentValues;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * @类 名：SyncTodoTypeToServer
 * @功能描述：标签数据同步到服务器
 */
public class SyncTodoTypeToServer {

  //-------------------------------------域
  private static TodoTypeDao todoTypeDao;

  public synchronized static void checkData() {
    // A new DAO replaces the static one on every call. The synchronized modifier keeps concurrent
    // calls from swapping it mid-loop.
    todoTypeDao = new TodoTypeDao(MyApp.applicationContext);
    List<TodoTypeBean> todoTypeBeans = todoTypeDao.getTodoTypeBySyncflag();
    if (todoTypeBeans.size() > 0) {
      for (TodoTypeBean todoTypeBean : todoTypeBeans) {
        try {
          java.lang.Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Only flags 0 and 2 cause a request; other rows are passed over after the pause.
        if (todoTypeBean.getSync_flag() == 0) {
          saveToServer(todoTypeBean);
        } else if (todoTypeBean.getSync_flag() == 2) {
          delToServer(todoTypeBean);
        }
      }
    }
  }

  private static void delToServer(final TodoTypeBean typeBean) {
    try {
      String delSessionTodoTypeURL =
          UrlUtil.getMysessUrl("del_todo_type");
      ContentValues cv = new ContentValues();
      cv.put("id", typeBean.getMongo_id());
      JSONObject jsonResult =
          ConnServer.postSyncMySess(delSessionTodoTypeURL, 10000, cv);
      if (jsonResult != null) {
        if (jsonResult.getString("status").equalsIgnoreCase("200")) {
          // Local deletion happens only on status "200". A failure keeps the row flagged 2 for the
          // next checkData.
          todoTypeDao.delTodoTypeById(typeBean.getPkid());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void saveToServer(final TodoTypeBean typeBean) {
    try {
      String saveSessionTodoTypeURL =
          UrlUtil.getMysessUrl("save_todo_type");

      ContentValues cv = new ContentValues();
      cv.put("id", typeBean.getMongo_id());
      cv.put("typeid", String.valueOf(typeBean.getTypeid()));
      cv.put("typename", typeBean.getTypename());
      cv.put("ord_fld", String.valueOf(typeBean.getOrd_fld()));
      JSONObject jsonResult = ConnServer.postSyncMySess(
          saveSessionTodoTypeURL, 10000, cv);
      if (jsonResult != null) {

        if (jsonResult.getString("status").equalsIgnoreCase("200")) {
          // The server's "last_ms" goes through StringUtil.parseLong and is stored with flag 1 and
          // the returned server id. Any other status leaves the row pending.
          todoTypeDao.updateSflagAndMongoid(typeBean.getPkid(), StringUtil.parseLong(
              jsonResult.getString("last_ms")), 1, jsonResult.getString("id"));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
