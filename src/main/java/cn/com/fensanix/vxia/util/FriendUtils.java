/*
 * Removes a friend from local data and can then return to the main screen. It deletes the contact
 * row and the in-memory contact entry. It removes the user from every group they belong to,
 * shrinking each group's member count or deleting the group. It then deletes their invite
 * messages, optionally stores a tab index, and optionally starts MainActivity. The enum holds a
 * single shared instance.
 */
package cn.com.fensanix.vxia.util;

import android.content.Context;
import android.content.Intent;

import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.TeamBean;
import cn.com.fensanix.vxia.bean.TeamUsersBean;
import cn.com.fensanix.vxia.db.InviteMessgeDao;
import cn.com.fensanix.vxia.db.TeamDao;
import cn.com.fensanix.vxia.db.TeamUsersDao;
import cn.com.fensanix.vxia.db.UserDao;

import java.util.ArrayList;

public enum FriendUtils {
    INSTANCE;

    /**
     * 删除好友
     */
    public void deleteFriend(Context context, String vxid, int tabIndex, boolean isjumpMain) {
        if (context == null || StringUtil.isNull(vxid)) {
            return;
        }
        // The incoming id is turned into a VX id and then into an HX id. That one openfireid keys
        // the contact row, the contact-list entry and the invite messages.
        String openfireid = StringUtil.getHXId(StringUtil.getVXId(vxid));
        //删除好友
        UserDao dao = new UserDao();
        dao.deleteContact(openfireid);
        MyApp.getMyApp().getContactList().remove(openfireid);
        //删除此好友在群组中的信息
        String userid = StringUtil.getVXId(openfireid);
        if (StringUtil.isNotNull(userid)) {
            TeamUsersDao dao1 = new TeamUsersDao();
            // The memberships are read before deleteUsersByUserid runs, because the loop needs the
            // team ids that the delete removes.
            ArrayList<TeamUsersBean> teamlist = dao1.getAllTeamListByUserId(userid);
            dao1.deleteUsersByUserid(userid);
            if (teamlist != null && teamlist.size() > 0) {
                for (TeamUsersBean teamUsersBean : teamlist) {
                    TeamDao dao2 = new TeamDao();
                    TeamBean teamBeanById = dao2.getTeamBeanById(teamUsersBean.getTeam_id());
                    if (teamBeanById != null) {
                        int num = teamBeanById.getNum();
                        // A team with a count of 3 is updated to 2. A team with a count of 1 or
                        // less is deleted outright instead of being left at 0.
                        if (num > 1) {
                            dao2.updateNum(teamUsersBean.getTeam_id(), num - 1);
                        } else {
                            dao2.deleteTeamByTeamid(teamUsersBean.getTeam_id());
                        }
                    }

                }
            }
        }
        //删除此人的邀请消息
        InviteMessgeDao dao3 = new InviteMessgeDao();
        dao3.deleteMessage(openfireid);
        //修改currentTab
        if (tabIndex >= 0 && tabIndex < 3) {
            MyApp.getMyApp().setMycurrentTabIndex(tabIndex);
        }
        if (isjumpMain) {
            context.startActivity(new Intent(context, MainActivity.class));
        }
    }
}
