package cn.com.fensanix.vxia.server;

import android.content.ContentValues;

import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * @类 名：SyncTodo2ToServer
 * @功能描述：在本地存在同步标记的数据进行向服务器同步
 */
public class SyncTodo2ToServer {

  //-------------------------------------域
  private static Todo2Dao todo2Dao;

  /**
   * @功能:同步函数
   **/
  public synchronized static void checkData() {
    // The DAO is created lazily on first use and shared across calls; the synchronized modifier
    // keeps two calls from running at once.
    if (todo2Dao == null) {
      todo2Dao = new Todo2Dao();
    }
    List<Todo2Bean> todo2List = todo2Dao.getTodoBySyncflag();
    if (todo2List.size() > 0) {
      for (Todo2Bean todo2Bean : todo2List) {
        try {
          // A 500 ms pause before each row, so checkData blocks its caller for at least 500 ms
          // times the number of rows returned.
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Rows with any flag other than 0 or 2 are skipped.
        if (todo2Bean.getSync_flag() == 0) {
          saveTodo2(todo2Bean);
        } else if (todo2Bean.getSync_flag() == 2) {
          delTodo2(todo2Bean);
        }
      }
    }
  }

  private static void delTodo2(final Todo2Bean todo2Bean) {
    try {
      String url = UrlUtil.getMysessPostUrl("del_todo2");
      ContentValues cv = new ContentValues();
      cv.put("id", todo2Bean.getMongo_id());
      JSONObject jsonResult =
          ConnServer.postSyncMySess(url, 10000, cv);
      if (jsonResult != null) {
        // The local row is removed only on status "200". On a failure or exception the flag stays
        // 2, so the next checkData retries the delete.
        if (jsonResult.getString("status").equalsIgnoreCase("200")) {
          //服务器端删除成功后删除本地记录
          todo2Dao.delTodoById(todo2Bean.getPkid());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void saveTodo2(final Todo2Bean todo2Bean) {
    try {
      String url = UrlUtil.getMysessPostUrl("save_todo2");
      ContentValues cv = new ContentValues();
      cv.put("id", todo2Bean.getMongo_id());
      cv.put("title", todo2Bean.getTitle());
      cv.put("star", todo2Bean.getStar());
      cv.put("etm", todo2Bean.getEtm());
      cv.put("isend", todo2Bean.getIsend());
      cv.put("alm_lst", todo2Bean.getAlm_lst());
      // The local pkid is sent as cli_id next to the server id, which may still be empty for a row
      // never uploaded.
      cv.put("cli_id", String.valueOf(todo2Bean.getPkid()));
      cv.put("desc", todo2Bean.getDesc());
      JSONObject jsonResult =
          ConnServer.postSyncMySess(url, 10000, cv);

      if (jsonResult != null) {
        // On success the row is marked synced (1) and stores the id the server returns. Otherwise
        // it keeps flag 0 for the next run.
        if (jsonResult.getString("status").equalsIgnoreCase("200")) {
          //记录返回的mongoID
          todo2Dao.updateSycnAndMid(todo2Bean.getPkid(), 1, jsonResult.getString("id"));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
