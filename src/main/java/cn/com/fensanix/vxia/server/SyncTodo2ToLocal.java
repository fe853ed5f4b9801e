package cn.com.fensanix.vxia.server;

import android.content.ContentValues;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.db.VersionControlDao;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * @类 名：SyncTodo2ToLocal
 * @功能描述：本地双待数据同步类
 */
public class SyncTodo2ToLocal {
  //-------------------------------------域

  private Todo2Dao todo2Dao;
  private AttDao attDao;
  /**
   * Overwritten from the "total" field of every page, so the end test always compares against the
   * latest server figure.
   */
  private int total;
  /**
   * Sum of the "count" fields of all pages fetched so far. sync does not reset it, so a reused
   * instance starts from the previous run's count.
   */
  private int todo2Count;
  /**
   * Scratch buffer for one record's attachments, cleared before each record.
   */
  private List<AttBean> attBeanList;
  private VersionControlDao versionControlDao;
  /**
   * Set by sync and shared by every page of the chain. Each path in this class that ends the chain
   * counts it down once; the recursive call to post does not.
   */
  private CountDownLatch countDownLatch;

  //-------------------------------------域

  {
    total = 0;
    todo2Count = 0;
    versionControlDao = new VersionControlDao(MyApp.applicationContext);
    todo2Dao = new Todo2Dao();
    attDao = new AttDao(MyApp.applicationContext);
    attBeanList = new ArrayList<>();
  }

  /**
   * Null-tolerant, so a caller may pass no latch.
   */
  private void finishLoaded(CountDownLatch countDownLatch) {
    if (countDownLatch != null) {
      countDownLatch.countDown();
    }
  }

  private void post(final String last_ms) {
    // Without a logged-in user no request is made, but the latch is still released so that waiters
    // are not blocked.
    if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) {
      finishLoaded(countDownLatch);
      return;
    }
    try {
      String url = UrlUtil.getMysessUrl("sync_data");
      ContentValues cv = new ContentValues();
      cv.put("type", "todo2");
      cv.put("last_ms", last_ms);
      ConnServer.postAsyncMySess(url, 10000, cv, new HttpCallBack() {
        @Override
        public void onMyFailure(String strMsg) {
          super.onMyFailure(strMsg);
          finishLoaded(countDownLatch);
        }

        @Override
        public void onMySuccess(final String responseInfo) {
          super.onMySuccess(responseInfo);
          // The JSON and database work runs on a separate MyCommonThread, not inside the HTTP
          // callback.
          ThreadManager.MyCommonThread commonThread = new ThreadManager
              .MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
              super.onMySynchronousTask();
              try {
                JSONObject jsonObject = JSON.parseObject(responseInfo);
                if (jsonObject.getString("status")
                    .equalsIgnoreCase("200")) {
                  // Integer.valueOf throws if "total" or "count" is missing. The catch below then
                  // releases the latch without touching the version row.
                  total = Integer
                      .valueOf(jsonObject.getString("total"));
                  // 本次更新数量
                  int count = Integer
                      .valueOf(jsonObject.getString("count"));

                  // An empty server set resets the stamp to 0 with flag 1. A page with zero items
                  // but a non-zero total saves the returned last_ms with flag 1. Both end the
                  // chain.
                  if (total == 0) {
                    // 没有数据就更新到最新
                    versionControlDao
                        .updateTable("todo2", 0L, 1);
                    finishLoaded(countDownLatch);
                    return;
                  } else if (count == 0) {
                    // 保存标记
                    versionControlDao.updateTable("todo2",
                        StringUtil.parseLong(
                            jsonObject.getString("last_ms")), 1);
                    finishLoaded(countDownLatch);
                    return;
                  }
                  JSONArray timeJsonArray = jsonObject
                      .getJSONArray("list");

                  for (int i = 0; i < timeJsonArray.size(); i++) {
                    JSONObject timeJsonObject = timeJsonArray
                        .getJSONObject(i);
                    // Only records whose server id is not found locally are built and stored.
                    // Records already present are left untouched by this pass.
                    if (todo2Dao.getPkidByMongoid(timeJsonObject.getString("id")) == -1) {
                      // 本地数据库没有这条数据，就插入
                      Todo2Bean todo2Bean = new Todo2Bean();
                      todo2Bean
                          .setMongo_id(timeJsonObject.getString("id"));
                      todo2Bean.setC(timeJsonObject
                          .getLongValue("c"));
                      todo2Bean.setM(timeJsonObject
                          .getLongValue("m"));
                      todo2Bean
                          .setTitle(timeJsonObject.getString("title"));
                      todo2Bean
                          .setIsend(timeJsonObject.getString("isend"));
                      todo2Bean.setEtm(timeJsonObject.getString("etm"));
                      todo2Bean.setStar(timeJsonObject.getString("star"));
                      todo2Bean.setDesc(timeJsonObject.getString("desc"));
                      // An empty or missing alarm list is stored as "-1".
                      if (StringUtil.isNotNull(timeJsonObject.getString("alm_lst"))) {
                        todo2Bean.setAlm_lst(timeJsonObject.getString("alm_lst"));
                      } else {
                        todo2Bean.setAlm_lst("-1");
                      }
                      // Flag 1 marks the row as in step with the server, so it is not picked up
                      // again by the upload pass, which acts only on flags 0 and 2.
                      todo2Bean.setSync_flag(1);
                      int pkid = todo2Dao.getPkidByMongoid(todo2Bean.getMongo_id());
                      if (pkid > -1) {
                        todo2Dao.updateTodo(pkid, todo2Bean);
                        attDao.delAttByTablePkid_TableName(pkid, "vx_todo2");
                      } else {
                        pkid = (int) todo2Dao.saveTodoOne(todo2Bean);
                      }
                      todo2Bean.setPkid(pkid);
                      // Clearing per record keeps the previous record's images from being saved
                      // again under this pkid.
                      if (attBeanList != null) {
                        attBeanList.clear();
                      } else {
                        attBeanList = new ArrayList<>();
                      }
                      if (StringUtil.isNotNull(timeJsonObject.getString("imglst"))) {
                        // Each path in imglst becomes one attachment row for table "vx_todo2",
                        // type "table_img", flag 11, linked by pkid in saveAttList.
                        List<String> list = StringUtil.strToList(timeJsonObject.getString("imglst"));
                        for (int j = 0; j < list.size(); j++) {
                          String imgPath = list.get(j);
                          AttBean attBean = new AttBean();
                          attBean.setFlag(11);
                          attBean.setHttp_path(imgPath);
                          attBean.setTbl_name("vx_todo2");
                          attBean.setFile_type("table_img");
                          attBeanList.add(attBean);
                        }
                      }
                      if (attBeanList.size() > 0) {
                        attDao.saveAttList(attBeanList, pkid);
                      }
                      // The stored bean, with its pkid now set, is passed to both DoTodo2 helpers
                      // in this order.
                      DoTodo2.doWidthToDo2ForVersionChangeItem(todo2Bean, null);
                      //单条数据删除
                      DoTodo2.delTodo(MyApp.getMyApplicationContext(), todo2Bean);
                    }
                  }

                  todo2Count += count;

                  // Example: total 250, served in pages of 100. After pages one and two the count
                  // is 100 and then 200, so last_ms is saved with flag 0 and post is called again.
                  // After page three it is 250, so flag 1 is saved and the latch is released.
                  if (todo2Count >= total) {
                    // 保存标记
                    versionControlDao.updateTable("todo2", StringUtil.parseLong(jsonObject.getString("last_ms")), 1);
                    finishLoaded(countDownLatch);
                  } else {
                    // 保存标记
                    versionControlDao.updateTable("todo2", StringUtil.parseLong(jsonObject.getString("last_ms")), 0);
                    post(jsonObject.getString("last_ms"));
                  }
                } else {
                  finishLoaded(countDownLatch);
                }

              } catch (Exception e) {
                finishLoaded(countDownLatch);
                e.printStackTrace();
              }
            }
          };
          commonThread.start();
        }
      });
    } catch (Exception e) {
      finishLoaded(countDownLatch);
      e.printStackTrace();
    }
  }

  /**
   * The latch must be stored before the thread starts, because post reads the field rather than
   * the argument.
   */
  public void sync(final String last_ms, CountDownLatch latch) {
    this.countDownLatch = latch;
    boolean netState = NetWorkUtil.netState(MyApp.getMyApplicationContext());
    if (netState) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          post(last_ms);
        }
      }).start();
    } else {
      finishLoaded(latch);
    }
  }

}
