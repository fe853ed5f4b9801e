package cn.com.fensanix.vxia.server;

import android.content.ContentValues;
import android.content.Context;

import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.VersionControlDao;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * @类 名：SyncTodoToLocal
 * @功能描述：同步webapi获取的todo数据
 */
public class SyncTodoToLocal {
  private TodoDao todoDao;
  /**
   * Shared by all pages of one chain. The end-of-chain and error paths below release it once; a
   * recursive page request does not.
   */
  private CountDownLatch countDownLatch;

  //-------------------------------------域

  {
    // The instance initializer runs before the constructor body, so both counters start at 0 even
    // though they are declared further down.
    total = 0;
    todo_count = 0;
  }

  /**
   * All three DAOs use the given context and are created once per instance.
   */
  public SyncTodoToLocal(Context context) {
    versionControlDao = new VersionControlDao(context);
    todoDao = new TodoDao(context);
    attDao = new AttDao(context);
    attBeanList = new ArrayList<>();
  }

  private int total;
  private int todo_count;
  private List<AttBean> attBeanList;
  private VersionControlDao versionControlDao;
  private AttDao attDao;

  //-------------------------------------域

  private void finishLoad(CountDownLatch countDownLatch) {
    if (countDownLatch != null) {
      countDownLatch.countDown();
    }
  }

  private void postTodoData(final String last_ms) {
    // No logged-in user means no request; the latch is released immediately.
    if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) {
      finishLoad(countDownLatch);
      return;
    }

    try {
      String url = UrlUtil.getMysessUrl("sync_data");
      ContentValues cv = new ContentValues();
      cv.put("type", "todo");
      cv.put("last_ms", last_ms);
      ConnServer.postAsyncMySess(url, 10000, cv, new HttpCallBack() {
        @Override
        public void onMySuccess(final String responseInfo) {
          super.onMySuccess(responseInfo);
          ThreadManager.MyCommonThread commonThread = new ThreadManager
              .MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
              super.onMySynchronousTask();
              try {
                JSONObject jsonObject = JSON.parseObject(responseInfo);
                if (jsonObject.getString("status")
                    .equalsIgnoreCase("200")) {
                  total = Integer
                      .valueOf(jsonObject.getString("total"));
                  // 本次更新数量
                  int count = Integer
                      .valueOf(jsonObject.getString("count"));

                  if (total == 0) {
                    // 没有数据就更新到最新
                    versionControlDao
                        .updateTable("todo", 0L, 1);
                    finishLoad(countDownLatch);
                    return;
                  }
                  JSONArray timeJsonArray = jsonObject
                      .getJSONArray("list");
                  for (int i = 0; i < timeJsonArray.size(); i++) {
                    JSONObject timeJsonObject = timeJsonArray
                        .getJSONObject(i);

                    TodoBean todoBean = new TodoBean();
                    // The creation time is the local time of this sync, not a server value. The
                    // modified time comes from "m_ms", and StringUtil.parseLong converts it.
                    todoBean.setC(System.currentTimeMillis());
                    todoBean.setM(StringUtil
                        .parseLong(timeJsonObject
                            .getString("m_ms")));
                    todoBean
                        .setMongo_id(timeJsonObject.getString("id"));
                    // A missing or non-numeric "type" throws here. The rest of the page is
                    // abandoned, and the catch releases the latch without saving the stamp.
                    todoBean.setType(Integer.valueOf(timeJsonObject
                        .getString("type")));
                    todoBean.setTitle(timeJsonObject.getString("title"));
                    todoBean.setBiaoti(timeJsonObject.getString("biaoti"));
                    todoBean.setVer(timeJsonObject.getString("ver"));
                    todoBean.setSync_flag(1);

                    int pkid;
                    // This is an upsert keyed on the server id. A new row gets the pkid returned
                    // by saveTodoOne. An existing row is overwritten in place, and its old
                    // "vx_todo" attachments are deleted so that the ones built below replace them
                    // rather than add to them.
                    TodoBean todoBean1 = todoDao
                        .getTodoOneByMongid(todoBean.getMongo_id());
                    if (todoBean1 == null) {
                      pkid = todoDao.saveTodoOne(todoBean);
                    } else {
                      pkid = todoBean1.getPkid();
                      todoDao.updateTodo(pkid, todoBean);
                      attDao.delAttByTablePkid_TableName(pkid, "vx_todo");
                    }
                    if (attBeanList != null) {
                      attBeanList.clear();
                    } else {
                      attBeanList = new ArrayList<>();
                    }
                    // A voice path adds one "table_voice" attachment and each imglst entry adds
                    // one "table_img" attachment, all with flag 11. Nothing is saved when both are
                    // empty.
                    if (StringUtil.isNotNull(timeJsonObject
                        .getString("voice"))) {
                      String voice = timeJsonObject.getString("voice");
                      AttBean attBean = new AttBean();
                      attBean.setFlag(11);
                      attBean.setHttp_path(voice);
                      attBean.setTbl_name("vx_todo");
                      attBean.setFile_type("table_voice");
                      attBeanList.add(attBean);
                    }
                    if (StringUtil.isNotNull(timeJsonObject
                        .getString("imglst"))) {
                      List<String> list = StringUtil
                          .strToList(timeJsonObject
                              .getString("imglst"));
                      for (int j = 0; j < list.size(); j++) {
                        String imgPath = list.get(j);
                        AttBean attBean = new AttBean();
                        attBean.setFlag(11);
                        attBean.setHttp_path(imgPath);
                        attBean.setTbl_name("vx_todo");
                        attBean.setFile_type("table_img");
                        attBeanList.add(attBean);
                      }
                    }
                    if (attBeanList.size() > 0) {
                      attDao.saveAttList(attBeanList, pkid);
                    }
                  }
                  // Example: total 150, pages of 100 and 50. The first page leaves the count at
                  // 100, so the stamp is saved with flag 0 and the next page is requested. The
                  // second page reaches 150, so flag 1 is saved and the latch is released.
                  todo_count += count;
                  if (todo_count >= total) {
                    // 保存标记
                    versionControlDao.updateTable("todo", StringUtil.parseLong(
                        jsonObject.getString("last_ms")), 1);
                    finishLoad(countDownLatch);
                  } else {
                    // 保存标记
                    versionControlDao.updateTable("todo", StringUtil.parseLong(
                        jsonObject.getString("last_ms")), 0);
                    postTodoData(jsonObject.getString("last_ms"));
                  }
                } else {
                  finishLoad(countDownLatch);
                }
              } catch (Exception e) {
                // Errors are swallowed without logging; the only visible effect is the released
                // latch.
                finishLoad(countDownLatch);
              }
            }
          };
          commonThread.start();
        }
      });
    } catch (Exception e) {
      finishLoad(countDownLatch);
    }
  }

  /**
   * No network check is made here. The latch field is set before the thread starts because
   * postTodoData reads the field.
   */
  public void syncTodo(final String last_ms, CountDownLatch countDownLatch) {
    this.countDownLatch = countDownLatch;
    new Thread(new Runnable() {
      @Override
      public void run() {
        postTodoData(last_ms);
      }
    }).start();
  }
}
