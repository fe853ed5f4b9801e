/*
 * Lets the user tick contacts and saved teams, then either returns the picks as new group members
 * or creates a discussion group from them. initData builds alluserList from the app's contact map.
 * A background thread then prepends one row per team (header "item_create_discussiongroups"),
 * whose member list holds the same User objects as the contact rows, and a Handler message shows
 * the list. Checkbox changes in PickContactAdapter go through doWithData, which keeps team and
 * member isSeleted flags consistent. save either returns usernames as a result or calls
 * createGroup, whose server reply is stored locally in onDataSucess before the chat opens.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.MemberAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.TeamBean;
import cn.com.fensanix.vxia.bean.TeamUsersBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.TeamDao;
import cn.com.fensanix.vxia.db.TeamUsersDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.PingYinUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.view.Sidebar;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GroupPickContactsActivity extends BaseActivity {
    private ListView listView;
    private PickContactAdapter contactAdapter;

    /**
     * Friend ID read from "friId" when no groupId is given, with an empty string meaning none;
     * onDataSucess uses its emptiness to decide whether to also finish GroupsActivity.
     */
    private String firId = "";

    /**
     * Contact and team rows shown by the adapter; every team row sits before every contact row,
     * which the loops that stop at the first non-team row rely on.
     */
    private List<User> alluserList;
    private TeamDao teamDao;
    private TeamUsersDao teamUsersDao;

    /**
     * Only ever holds firId, and only when it is non-empty; these users start ticked and cannot be
     * unticked one by one.
     */
    private List<String> exitingMembers;// 已有成员ID
    protected boolean isCreatingNewGroup;

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void initData() {
        // A missing groupId means a new group is being made, so the friend the picker was opened
        // from is preset as an existing member.
        String groupId = getIntent().getStringExtra("groupId");
        if (groupId == null) {
            isCreatingNewGroup = true;
            firId = getIntent().getStringExtra("friId");
            if (!TextUtils.isEmpty(firId)) {
                exitingMembers = new ArrayList<String>();
                exitingMembers.add(firId);
            }
        }
        // Keeps exitingMembers non-null for the contains checks below and in getToBeAddMembers.
        if (exitingMembers == null) {
            exitingMembers = new ArrayList<String>();
        }
        alluserList = new ArrayList<User>();
        Collection<User> userlist = MyApp.getMyApp().getContactList().values();
        for (User user : userlist) {
            // Skips the two placeholder entries of the contact map, matched by username.
            if (!(user.getUsername().equals("item_new_friends") | user.getUsername().equals(
                    "item_groups"))) {
                // Selection lives on the User objects taken from the app's contact map, so it is
                // reset here so that only existing members start ticked.
                if (exitingMembers.contains(user.getUsername())) {
                    user.setSeleted(true);
                } else {
                    user.setSeleted(false);
                }
                alluserList.add(user);
            }
        }
        // Sorts contacts by header through StringUtil.userCompareTo before any team rows are
        // added, so teams take no part in the sort.
        Collections.sort(alluserList, new Comparator<User>() {
            @Override
            public int compare(User lVal, User rVal) {
                return StringUtil.userCompareTo(lVal.getHeader(), rVal.getHeader());
            }
        });
        // Team data is read off the main thread; the list reaches an adapter only after this
        // thread sends message 0, so nothing displays it while rows are being inserted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TeamBean> all = getTeamDao().getAllTeamBeanList();
                if (all != null && all.size() > 0) {
                    // Walking teams from last to first while inserting each at index 0 keeps their
                    // original order at the top: teams [A, B] insert B then A, giving A, B, then
                    // the contacts.
                    for (int i = all.size() - 1; i >= 0; i--) {
                        TeamBean bean = all.get(i);
                        ArrayList<TeamUsersBean> users = getTeamUsersDao().getAllTeamUsersListByTeamId(bean.getId());
                        ArrayList<User> userList = new ArrayList<User>();
                        if (users != null) {
                            for (TeamUsersBean temp : users) {
                                // Resolves each member to the contact row already in alluserList,
                                // so ticking a team ticks the very rows shown; members who are not
                                // among the contacts are left out.
                                User thisUser = getUserByUserName(StringUtil.getHXId(temp.getUser_id()));
                                if (thisUser != null) {
                                    userList.add(thisUser);
                                }
                            }
                        }
                        // A team row is a User keyed by the team ID, marked by the special header
                        // and carrying its members in Zss_UserList.
                        User user = new User(bean.getId());
                        user.setHeader("item_create_discussiongroups");
                        user.setAvatar(bean.getImg());
                        user.setNick(bean.getTeam_name());
                        user.setNickname(bean.getTeam_name());
                        user.setUnreadMsgCount(bean.getNum());
                        user.setZss_UserList(userList);

                        alluserList.add(0, user);
                    }

                    // Teams whose members are all ticked at the start are shown ticked; the scan
                    // stops at the first contact row.
                    for (int i = 0; i < alluserList.size(); i++) {
                        User user = alluserList.get(i);
                        if (user.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                            doWithData("初始化", user);
                        } else {
                            break;
                        }
                    }
                }
                // Sent even when there are no teams, so the list is shown in every case.
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Both DAOs are created lazily on first use, here from the loader thread.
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

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * listView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 显示
                    contactAdapter = new PickContactAdapter(GroupPickContactsActivity.this,
                            R.layout.row_contact_with_checkbox, alluserList);
                    listView.setAdapter(contactAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        listView = findViewById(R.id.list);
        Sidebar sidebar = findViewById(R.id.sidebar);
        sidebar.setListView(listView, 4);
        // Tapping anywhere on a row toggles its checkbox, which fires the adapter's listener and
        // so runs the same selection logic as a direct tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 切换checkbox状态
                ((CheckBox) view.findViewById(R.id.checkbox)).toggle();
            }

        });
    }

    /**
     * 确认选择的members
     */
    public void save(View view) {
        // Selection is read from the isSeleted flags rather than from the views, so rows scrolled
        // off screen count too.
        List<User> toBeAddUsers = getToBeAddMembers();
        if (toBeAddUsers != null && toBeAddUsers.size() > 0) {
            String activityFrom = getIntent().getStringExtra("activityFrom");
            // Callers other than MainActivity get the chosen usernames back as a "newmembers"
            // string array; when opened from MainActivity, the group is created here instead.
            if (TextUtils.isEmpty(activityFrom) || !activityFrom.equals(MainActivity.TAG)) {
                String[] newmembers = new String[toBeAddUsers.size()];
                List<String> userids = new ArrayList<String>();
                for (int i = 0; i < toBeAddUsers.size(); i++) {
                    userids.add(toBeAddUsers.get(i).getUsername());
                }
                if (userids.size() > 0) {
                    setResult(RESULT_OK, new Intent().putExtra("newmembers", userids.toArray(newmembers)));
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("newmembers", new String[]{}));
                }

                finish();
            } else {
                // 創建群組
                createGroup(toBeAddUsers);

            }
        } else {
            ToastUtil.show(GroupPickContactsActivity.this, "请至少选择一位好友", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 进行创建
     */
    private void createGroup(List<User> toBeAddUsers) {
        if (toBeAddUsers == null) {
            ToastUtil.show(GroupPickContactsActivity.this, "请至少选择一位好友", Toast.LENGTH_SHORT);
        } else {
            String defaultGroupName = "";

            String myName = MyPreference.getInstance().getName();
            if (!TextUtils.isEmpty(myName)) {
                defaultGroupName = myName + "、";
            }
            // Builds a default name from the user's own name and the member nicks joined by "、",
            // kept to 12 characters: own name "Ann" with nicks Bob and Carol gives "Ann、Bob、" (8),
            // then "Ann、Bob、Carol" would be 13, so the trailing "、" is cut and "..." added, giving
            // "Ann、Bob...". Users without a nick are skipped.
            for (int i = 0; i < toBeAddUsers.size(); i++) {

                if (toBeAddUsers.get(i) == null || TextUtils.isEmpty(toBeAddUsers.get(i).getNick())) {
                    continue;
                }
                String tempName = toBeAddUsers.get(i).getNick();
                if ((defaultGroupName + tempName).length() <= 12) {
                    // The last member gets no trailing separator.
                    if (i == toBeAddUsers.size() - 1) {
                        defaultGroupName += tempName;
                    } else {
                        defaultGroupName += (tempName + "、");
                    }
                } else {
                    // With a name already built, a trailing "、" is swapped for "..." to show that
                    // more members follow.
                    if (!TextUtils.isEmpty(defaultGroupName)) {
                        if (defaultGroupName.endsWith("、")) {
                            defaultGroupName = defaultGroupName.substring(0, defaultGroupName.length() - 1);
                            defaultGroupName += "...";
                        }
                    } else {
                        // 名称为空时直接使用这个超长的昵称
                        defaultGroupName = tempName;
                    }

                    // Stops at the first nick that overflows, so later, shorter nicks are never
                    // tried.
                    break;
                }
            }

            // The dialog opened here is closed by endDialog in onDataSucess.
            showDialog(GroupPickContactsActivity.this);
            String mUsers = StringUtil.getVXUsers(toBeAddUsers);
            // groupName and groupMemberCount are kept in fields because the server reply in
            // onDataSucess needs them to build the local Group.
            groupName = defaultGroupName;
            if (mUsers == null) {
                groupMemberCount = 0;
            } else {
                // The member count is the number of "、"-separated parts in the string sent to the
                // server.
                String[] a = mUsers.split("、");
                if (a != null) {
                    groupMemberCount = a.length;
                } else {
                    groupMemberCount = 0;
                }
            }
            // The request is tagged with getUniqueRequestClassName(), which onDataSucess matches
            // to recognise this reply.
            ServerUtil.saveGroup(getUniqueRequestClassName(), "new", "", defaultGroupName, "", mUsers, "", "");
        }
    }

    private String groupName = "";
    private int groupMemberCount = 0;

    @Override
    public void onDataSucess(String method, String success, JSONObject json) {
        super.onDataSucess(method, success, json);
        // Only the reply to the saveGroup request made in createGroup is handled here.
        if (method.equalsIgnoreCase(getUniqueRequestClassName())) {
            ToastUtil.show(GroupPickContactsActivity.this, "讨论组创建成功", Toast.LENGTH_SHORT);
            endDialog();
            // hx_grpid keys the local Group and the chat, while id is stored as vxgroupId.
            String tempHxid = json.getString("hx_grpid");
            String username = MyPreference.getInstance().getLoginUserId();
            GroupDao dao = new GroupDao(GroupPickContactsActivity.this);
            Group tempGroup = new Group(tempHxid);
            tempGroup.setVxgroupId(json.getString("id"));
            tempGroup.setNick(groupName);
            tempGroup.setAvatar(StringUtil.getDefaultValueFromMap(json, "img", "").toString());
            // The logged-in user is recorded as admin of the new group.
            tempGroup.setAdminId(username);
            tempGroup.setNum(groupMemberCount);
            // Full and short pinyin of the name are saved with it.
            tempGroup.setPyAll(PingYinUtil.convertToPinyinString_Tone(tempGroup.getNick(), ","));
            tempGroup.setPy(PingYinUtil.getShortPinyin(tempGroup.getNick()));
            dao.saveGroup(tempGroup);
            // Opens the new group's chat by its hx_grpid, then closes this picker.
            Intent intent = new Intent(GroupPickContactsActivity.this, ChatActivity.class);
            intent.putExtra("chatType", 2);
            intent.putExtra("groupId", tempHxid);
            startActivity(intent);
            finish();
            // When no friend ID was passed, the GroupsActivity instance, if any, is finished as
            // well.
            if (TextUtils.isEmpty(firId)) {
                if (GroupsActivity.instance != null) {
                    GroupsActivity.instance.finish();
                }
            }
        }
    }

    /**
     * 获取待添加成员
     */
    private List<User> getToBeAddMembers() {
        // Team rows are never returned; only contact rows with isSeleted set are.
        List<User> members = new ArrayList<User>();
        if (alluserList != null) {
            for (User user : alluserList) {
                if ("item_create_discussiongroups".equalsIgnoreCase(user.getHeader())) {
                    continue;
                }
                if (user.isSeleted()) {
                    // Since exitingMembers only ever holds firId, a ticked existing member also
                    // passes the inner check, so the preset friend is returned with the others.
                    if (!exitingMembers.contains(StringUtil.getHXId(user.getUsername()))) {
                        members.add(user);
                    } else {
                        if (exitingMembers.contains(firId)) {
                            members.add(user);
                        }
                    }

                }
            }
        }
        return members;
    }

    /**
     * Adds checkbox binding to MemberAdapter rows: each checkbox mirrors its User's isSeleted flag
     * and reports changes to doWithData.
     */
    private class PickContactAdapter extends MemberAdapter {

        public PickContactAdapter(Context context, int resource, List<User> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final User user = getItem(position);
            // A null item hides the row instead of binding it.
            if (user == null) {
                view.setVisibility(View.GONE);
                return view;
            }
            view.setVisibility(View.VISIBLE);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            checkBox.setBackgroundResource(R.drawable.checkbox_bg_selector);

            // The listener is cleared before setChecked because a recycled view still carries the
            // listener of the row it showed before, and setChecked would report a false change for
            // that old row.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(user.isSeleted());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new state and whether the row is a team choose one of the four
                    // doWithData cases.
                    if (isChecked) {
                        if (getItem(position).getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                            doWithData("分组从原来不选中变成选中", getItem(position));
                        } else {
                            doWithData("单个从原来不选中变成选中", getItem(position));
                        }
                    } else {

                        if (getItem(position).getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                            doWithData("分组从原来选中变成不选中", getItem(position));
                        } else {
                            doWithData("单个从原来选中变成不选中", getItem(position));
                        }
                    }
                }
            });

            return view;
        }

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_group_pick_contacts);
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        }
    }

    /**
     * 是否有该组中所有人被选中
     */
    private boolean hasAllUsersSelectedForTeam(String groupid) {
        // A team counts as fully ticked only if it has at least one member and every member is
        // ticked; an empty team, or an ID not found among the leading team rows, gives false.
        boolean result = false;
        if (alluserList != null) {
            for (Iterator<User> it = alluserList.iterator(); it.hasNext(); ) {
                User thisUser = it.next();
                if (thisUser.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                    if (thisUser.getUsername().equalsIgnoreCase(groupid)) {
                        ArrayList<User> thisTeamUsers = thisUser.getZss_UserList();
                        if (thisTeamUsers != null && thisTeamUsers.size() > 0) {
                            result = true;
                            for (Iterator<User> it2 = thisTeamUsers.iterator(); it2.hasNext(); ) {
                                User temp = it2.next();
                                if (!temp.isSeleted()) {
                                    result = false;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns exitingMembers, creating an empty list first if needed.
     */
    private List<String> getExitingMembers() {
        if (exitingMembers == null) {
            exitingMembers = new ArrayList<String>();
        }
        return exitingMembers;
    }

    /**
     * 单个用户取消选中，将包含该用户且已选中的群组变为不选中状态
     */
    private void removeTeamBecauseOfPersion(User user) {
        // Unticks every ticked team that lists this user, matched by case-insensitive username;
        // only the team's flag changes, and its other members keep theirs.
        if (alluserList != null && user != null) {
            for (Iterator<User> it = alluserList.iterator(); it.hasNext(); ) {
                User tempUser = it.next();
                if (tempUser.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                    if (tempUser.isSeleted()) {
                        // 该组包含此用户则变为不选中
                        ArrayList<User> teamUser = tempUser.getZss_UserList();
                        User temp = getUserByUserName(user.getUsername(), teamUser);
                        if (temp != null) {
                            tempUser.setSeleted(false);
                        }
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 群组因为一个以被选中的用户，刷新该用户所在群组选中状态
     */
    private void addTeamBecauseOfPersion(User user) {
        // Rechecks every team, not only those containing this user, and ticks any whose members
        // are now all ticked; it never unticks a team.
        if (alluserList != null && user != null) {
            for (Iterator<User> it = alluserList.iterator(); it.hasNext(); ) {
                User tempUser = it.next();
                if (tempUser.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                    if (hasAllUsersSelectedForTeam(tempUser.getUsername())) {
                        tempUser.setSeleted(true);
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 群因被变为选定缘故 导致选中其组所有人
     */
    private void addUserBecauseOfTeam(User user) {
        // Ticks each member of the team; these are the same objects as the contact rows, so the
        // rows show it after notifyDataSetChanged.
        if (alluserList != null && user != null) {
            ArrayList<User> tempUserList = user.getZss_UserList();
            if (tempUserList != null && tempUserList.size() > 0) {
                for (Iterator<User> it = tempUserList.iterator(); it.hasNext(); ) {
                    User tempUser = it.next();
                    tempUser.setSeleted(true);
                }
            }
        }
    }

    /**
     * 群因被变为不选定缘故 导致不选中其组所有人
     */
    private void removeUserBecauseOfTeam(User user) {
        // If X belongs to ticked teams A and B, unticking A first clears X and then ticks X again
        // because B is still ticked, so members shared with another ticked team stay chosen.
        if (alluserList != null && user != null) {
            // 没有选择则将其群组所有人员全部不选中
            ArrayList<User> tempUserList = user.getZss_UserList();
            if (tempUserList != null && tempUserList.size() > 0) {
                for (Iterator<User> it2 = tempUserList.iterator(); it2.hasNext(); ) {
                    User tempUser = it2.next();
                    tempUser.setSeleted(false);
                }
            }
            // 仍被选中的群组，其成员重新设为选中

            for (Iterator<User> it = alluserList.iterator(); it.hasNext(); ) {
                User thisUser = it.next();
                if (thisUser.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                    if (thisUser.isSeleted()) {
                        ArrayList<User> listOfThisTeam = thisUser.getZss_UserList();
                        if (listOfThisTeam != null && listOfThisTeam.size() > 0) {
                            for (Iterator<User> it3 = listOfThisTeam.iterator(); it3.hasNext(); ) {
                                User temp = it3.next();
                                temp.setSeleted(true);
                            }
                        }
                    }

                } else {
                    break;
                }
            }
        }
    }

    /**
     * 根据名字在给定列表中取值
     */
    private User getUserByUserName(String name, List<User> list) {
        // Case-insensitive username lookup that returns the first match, or null when the list is
        // null or has no match.
        if (list != null) {
            for (Iterator<User> it = list.iterator(); it.hasNext(); ) {
                User tempUser = it.next();
                if (tempUser.getUsername().equalsIgnoreCase(name)) {
                    return tempUser;
                }
            }
        }
        return null;
    }

    /**
     * 根据名字取值
     */
    private User getUserByUserName(String name) {
        // Same lookup over alluserList, which also holds team rows keyed by team ID.
        if (alluserList != null) {
            for (Iterator<User> it = alluserList.iterator(); it.hasNext(); ) {
                User tempUser = it.next();
                if (tempUser.getUsername().equalsIgnoreCase(name)) {
                    return tempUser;
                }
            }
        }
        return null;
    }

    /**
     * Dispatches on fixed type strings sent by the loader thread and the adapter listener; an
     * unknown type does nothing, and every other case refreshes the adapter so checkboxes are
     * redrawn from the flags.
     */
    private void doWithData(String type, User user) {
        // Initialisation runs on the loader thread before any adapter exists, so it only sets the
        // flag and does not refresh.
        if ("初始化".equalsIgnoreCase(type)) {
            if (user != null) {
                ArrayList<User> temp = user.getZss_UserList();
                if (temp != null && temp.size() > 0) {
                    if (hasAllUsersSelectedForTeam(user.getUsername())) {
                        if (StringUtil.isNotNull(user.getUsername())) {
                            user.setSeleted(true);
                        }
                    }
                }
            }
        } else if ("分组从原来选中变成不选中".equalsIgnoreCase(type)) {

            // The team flag is cleared before removeUserBecauseOfTeam, so its re-tick pass does
            // not tick this team's members again.
            user.setSeleted(false);
            removeUserBecauseOfTeam(user);
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }

        } else if ("分组从原来不选中变成选中".equalsIgnoreCase(type)) {
            user.setSeleted(true);
            addUserBecauseOfTeam(user);
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }

        } else if ("单个从原来不选中变成选中".equalsIgnoreCase(type)) {
            // After a user is ticked, any team that this completes becomes ticked.
            user.setSeleted(true);
            addTeamBecauseOfPersion(user);
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }

        } else if ("单个从原来选中变成不选中".equalsIgnoreCase(type)) {
            // 已有成员不能取消选中
            List<String> existingMembers = getExitingMembers();
            // An existing member stays ticked; the refresh below still runs, so the checkbox the
            // user just cleared is redrawn as checked.
            if (!existingMembers.contains(StringUtil.getHXId(user.getUsername()))) {
                user.setSeleted(false);
                removeTeamBecauseOfPersion(user);
            }
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }

        }
    }
}
