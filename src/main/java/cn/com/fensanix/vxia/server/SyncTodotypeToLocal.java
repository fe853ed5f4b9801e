package cn.com.fensanix.vxia.server;

import android.content.ContentValues;
import android.content.Context;

import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.db.VersionControlDao;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.CountDownLatch;

/**
 * 同步todotype 
 * 
 */
public class SyncTodotypeToLocal {
    private int total = 0;
    private TodoTypeDao todoTypeDao;
    private VersionControlDao versionControlDao;
    /**
     * Running sum of the per-page counts across the chained requests of a sync.
     */
    private int todoTypeCount=0;
    /**
     * Latch handed in by syncTodoType; finishLoad counts it down when the chain ends so a waiting
     * caller is released.
     */
    private CountDownLatch countDownLatch;

    public SyncTodotypeToLocal(Context context) {
        versionControlDao = new VersionControlDao(context);
        todoTypeDao=new TodoTypeDao(context);
    }



    /**
     * Tolerates a null latch, so a sync started without one still runs to completion.
     */
    private void finishLoad(CountDownLatch latch) {
        if (null != latch) {
            latch.countDown();
        }
    }

    /**
     * Sends one page request starting from last_ms; when the page does not reach the total, it
     * calls itself with the server's new last_ms from the worker thread.
     */
    private void postTodoTypeData(final String last_ms) {
        // Without a logged-in user there is nothing to fetch, so the latch is released at once and
        // no request is made.
        if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) {
            finishLoad(countDownLatch);
            return;
        }
        try {
            final String url = UrlUtil.getMysessUrl("sync_data");
            final ContentValues params = new ContentValues();
            params.put("type","todo_type");
            params.put("last_ms", last_ms);
            // Timeout is 1000 * 10 ms, i.e. 10 seconds.
            ConnServer.postAsyncMySess(url, 1000 * 10, params,
                    new HttpCallBack() {
                        @Override
                        public void onMyFailure(String eMsg) {
                            super.onMyFailure(eMsg);
                            finishLoad(countDownLatch);

                        }
                        @Override
                        public void onMySuccess(final String responseInfo) {
                            super.onMySuccess(responseInfo);
                            // Parsing and database writes run on their own thread instead of
                            // inside the HTTP callback.
                            new ThreadManager.MyCommonThread() {
                                @Override
                                public void onMySynchronousTask() {
                                    super.onMySynchronousTask();
                                    try {
                                        JSONObject jsonObject = JSON
                                                .parseObject(responseInfo);
                                        if (jsonObject.getString("status")
                                                .equalsIgnoreCase("200")) {
                                            // total and count arrive as strings; a non-numeric
                                            // value makes Integer.valueOf throw, which the catch
                                            // below turns into a latch release.
                                            total = Integer.valueOf(jsonObject.getString("total"));
                                            int onePageCount = Integer.valueOf(jsonObject.getString("count"));
                                            // An empty server set still marks the table as fully
                                            // synced, with last_ms 0 and flag 1.
                                            if(total==0){
                                                versionControlDao.updateTable("todo_type", 0L,	1);
                                                finishLoad(countDownLatch);
                                                return;
                                            }
                                            JSONArray jarray = jsonObject
                                                    .getJSONArray("list");
                                            JSONObject elemObj;
                                            TodoTypeBean todoTypeBean;
                                            for (int j = 0; j < jarray.size(); j++) {
                                                elemObj = jarray.getJSONObject(j);
                                                        todoTypeBean = new TodoTypeBean();
                                                        // Creation and modification times are the local time
                                                        // of the import, not values from the server.
                                                        long createTime = System.currentTimeMillis();
                                                        todoTypeBean.setC(createTime);
                                                        todoTypeBean.setM(createTime);
                                                        todoTypeBean.setTypeid(Integer.valueOf(elemObj.getString("typeid")));
                                                        todoTypeBean.setTypename(elemObj.getString("typename"));
                                                        todoTypeBean.setOrd_fld(Integer.valueOf(elemObj.getString("ord_fld")));
                                                        todoTypeBean.setMongo_id(elemObj.getString("id"));
                                                        todoTypeBean.setSync_flag(1);

                                                // Upsert keyed by the server id: unknown ids are
                                                // inserted and known ones updated, so receiving the
                                                // same page twice does not duplicate rows.
                                                if(todoTypeDao.getTodoTypeOneByMongoid(todoTypeBean.getMongo_id())
                                                        == null) {
                                                    //保存目标表
                                                    todoTypeDao.saveTodoTypeOne(todoTypeBean);
                                                    } else {
                                                    todoTypeDao.updateTodoTypeOneByMongoID(todoTypeBean);
                                                }
                                            }
                                                // Example: total 45 with pages of count 20, 20 and 5
                                                // gives sums of 20 and 40, which both request
                                                // another page, then 45, which finishes.
                                                todoTypeCount=todoTypeCount+onePageCount;
                                                if(todoTypeCount>=total){
                                                    //设置数据拉取标记
                                                    versionControlDao.updateTable("todo_type",
                                                            StringUtil.parseLong(jsonObject.getString("last_ms")),
                                                            1);
                                                    finishLoad(countDownLatch);
                                                }else{
                                                    // 还有未拉取的数据，继续拉取下一页
                                                    versionControlDao.updateTable("todo_type",
                                                            StringUtil.parseLong(jsonObject.getString("last_ms")),
                                                            0);
                                                    // The partial progress is stored with flag 0 before
                                                    // the next request is posted from the same worker
                                                    // thread.
                                                    postTodoTypeData(jsonObject.getString("last_ms"));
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
                    });
        } catch (Exception e) {
            // Errors while building or sending the request also release the latch, so the caller
            // is not left waiting.
            finishLoad(countDownLatch);
        }

    }

    /**
     * The latch must be stored before the thread starts, so that every finishLoad in the chain
     * sees it.
     */
    public void syncTodoType(final String last_ms, CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
        new Thread(new Runnable() {
            @Override
            public void run() {
                postTodoTypeData(last_ms);
            }
        }).start();
    }
}
