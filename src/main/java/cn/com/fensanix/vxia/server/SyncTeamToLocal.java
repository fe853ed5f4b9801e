/*
 * Replaces the locally stored teams and memberships with the server's current list, then releases
 * a caller's CountDownLatch. sync checks network state and, when online, starts a thread that
 * sends a GET to sync_team; the response is parsed on a common thread. On status 200 both team
 * tables are wiped first. Each list entry then becomes one TeamBean plus one TeamUsersBean per
 * user id in its comma-separated users field. Being offline, having no logged-in user, a failed
 * request, a non-200 status or an exception each end in finishLoaded, and success also sets
 * STSTUS_HAS_SYSN_TEAM in preferences.
 */
package cn.com.fensanix.vxia.server;

import android.content.ContentValues;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.TeamBean;
import cn.com.fensanix.vxia.bean.TeamUsersBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.TeamDao;
import cn.com.fensanix.vxia.db.TeamUsersDao;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.CountDownLatch;

/**
 * @brief : 同步team和用户的关系到本地
 */
public class SyncTeamToLocal {
    /**
     * Latch from the latest sync call; the background thread and callbacks read this field rather
     * than the parameter.
     */
    private CountDownLatch countDownLatch;
    private TeamDao teamDao;
    private TeamUsersDao teamUsersDao;

    public void sync(final CountDownLatch downLatch) {
        countDownLatch = downLatch;
        // With no network no request is made and the latch is released at once.
        if (NetWorkUtil.netState(MyApp.getMyApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post();
                }
            }).start();
        } else {
            finishLoaded(downLatch);
        }
    }

    private void finishLoaded(CountDownLatch countDownLatch) {
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }

    private void post() {
        if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) {
            finishLoaded(countDownLatch);
            return;
        }
        try {
            String url = UrlUtil.getMysessGetUrl("sync_team");
            ContentValues contentValues = new ContentValues();
            // The ContentValues stays empty, so no parameters are added here.
            ConnServer.getAsyncMySess(url, 10000, contentValues, new HttpCallBack() {

                @Override
                public void onMySuccess(final String responseInfo) {

                    super.onMySuccess(responseInfo);
                    new ThreadManager.MyCommonThread() {

                        @Override
                        public void onMySynchronousTask() {
                            super.onMySynchronousTask();
                            try {
                                JSONObject resultObj = JSON.parseObject(responseInfo);
                                if (resultObj.getString("status").equalsIgnoreCase("200")) {
                                    // Memberships are cleared before teams, and both go before the
                                    // list is read, so a 200 response with a missing or empty list
                                    // leaves no teams stored; an exception partway through leaves
                                    // the tables partly filled.
                                    getTeamUsersDao().deleteAllData();
                                    getTeamDao().deleteAllData();
                                    JSONArray jsonArray = resultObj.getJSONArray("list");
                                    if (jsonArray != null && jsonArray.size() > 0) {
                                        int len = jsonArray.size();
                                        for (int i = 0; i < len; i++) {
                                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                                            if (jsonObj != null) {
                                                String group_id = jsonObj.getString("id");
                                                String group_name = jsonObj.getString("name");
                                                String group_img = jsonObj.getString("img");
                                                // An entry without a users field is skipped
                                                // entirely, so no team row is saved for it.
                                                String users = jsonObj.getString("users");
                                                // getLongValue yields 0 when C or M is absent.
                                                long create_time = jsonObj.getLongValue("C");
                                                long modify_time = jsonObj.getLongValue("M");

                                                if (users != null) {
                                                    // Example: users "u1,u2,u3" gives num 3 and three
                                                    // membership rows with ids group_id_u1, group_id_u2
                                                    // and group_id_u3; an empty users string splits into
                                                    // one empty element, giving num 1 and one row with
                                                    // an empty user id.
                                                    String[] userIds = users.split(",");
                                                    if (userIds != null && userIds.length > 0) {
                                                        int num = userIds.length;//群成员的个数

                                                        //保存群组
                                                        TeamBean teamBean = new TeamBean();
                                                        teamBean.setC(create_time);
                                                        teamBean.setId(group_id);
                                                        teamBean.setM(modify_time);
                                                        // The owner is set to the logged-in user, not taken
                                                        // from the response.
                                                        teamBean.setOwner_id(MyPreference.getInstance().getLoginUserId());//owner_id 默认为当前用户
                                                        teamBean.setNum(num);
                                                        teamBean.setImg(group_img);
                                                        teamBean.setTeam_name(group_name);
                                                        getTeamDao().saveTeam(teamBean);

                                                        for (int j = 0; j < userIds.length; j++) {

                                                            //保存群组成员
                                                            TeamUsersBean teamUsersBean = new TeamUsersBean();
                                                            teamUsersBean.setC(create_time);
                                                            // The id joins team id and user id with an
                                                            // underscore, so one user in two teams gets two
                                                            // distinct rows.
                                                            teamUsersBean.setId(group_id + "_" + userIds[j]);
                                                            teamUsersBean.setM(modify_time);
                                                            teamUsersBean.setTeam_id(group_id);
                                                            teamUsersBean.setUser_id(userIds[j]);
                                                            getTeamUsersDao().saveTeamUsers(teamUsersBean);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Set only on status 200, after all rows have been written.
                                    MyPreference.getInstance().setBooleanValue("STSTUS_HAS_SYSN_TEAM", true);
                                    finishLoaded(countDownLatch);
                                } else {
                                    finishLoaded(countDownLatch);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                finishLoaded(countDownLatch);
                            }
                        }
                    }.start();
                }

                @Override
                public void onMyFailure(String error) {
                    super.onMyFailure(error);
                    finishLoaded(countDownLatch);
                }
            });
        } catch (Exception e) {
            finishLoaded(countDownLatch);
            e.printStackTrace();
        }
    }

    /**
     * Creates the DAO on first use; both getters run on the parsing thread.
     */
    private TeamDao getTeamDao() {
        if (teamDao == null) {
            teamDao = new TeamDao();
        }
        return teamDao;
    }

    private TeamUsersDao getTeamUsersDao() {
        if (teamUsersDao == null) {
            teamUsersDao = new TeamUsersDao();
        }
        return teamUsersDao;
    }
}
