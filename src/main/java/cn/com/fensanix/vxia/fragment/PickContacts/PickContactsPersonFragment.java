/*
 * Lets the user check contacts and saved teams in a searchable list, shows the checked ones as
 * removable tags, and hands them back either as an activity result or as a new server-side group.
 * initData loads contacts on the calling thread and, on a worker thread, builds one pseudo-row per
 * saved team whose member list reuses the same User objects as the contact rows, then posts
 * message 0 so mHandler snapshots the full list and attaches the adapter. Checkbox and tag events
 * all go through doWithData, which keeps User.isSeleted, the tag map and the tag cloud in step.
 * Team rows sit at the front of both lists, and several loops stop at the first non-team row, so
 * that ordering must be kept. Server replies arrive in onDataSucess and are matched by this
 * fragment's request class name.
 */
package cn.com.fensanix.vxia.fragment.PickContacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.GroupsActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.SelectPickContactsActivity;
import cn.com.fensanix.vxia.adapter.MemberAdapter;
import cn.com.fensanix.vxia.base.BaseFragment;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.TagBean;
import cn.com.fensanix.vxia.bean.TeamBean;
import cn.com.fensanix.vxia.bean.TeamUsersBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.TeamDao;
import cn.com.fensanix.vxia.db.TeamUsersDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.PingYinUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.view.Sidebar;
import cn.com.fensanix.vxia.view.TagCloudView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.fensanix.vxia.util.CallbackHandler;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;


import com.github.stuxuhai.jpinyin.PinyinHelper;

/**
 * @description: 选择联系人主界面
 **/

public class PickContactsPersonFragment extends BaseFragment {

    private ListView listView;
    /**
     * Null until message 0 has been handled; every method that may run earlier checks it before
     * calling notifyDataSetChanged.
     */
    private PickContactAdapter contactAdapter;
    /**
     * The list the adapter is built on: team rows first, then contacts. filter removes rows from
     * it in place, and refreshList refills it from alluserList_backup.
     */
    private List<User> alluserList;//保存当前的联系人列表
    /**
     * Full snapshot copied from alluserList on message 0; it is never filtered, so lookups, team
     * checks and the final result read from it even while a search hides rows.
     */
    private List<User> alluserList_backup;//保存当前的联系人列表(备份，搜索时保持不变)
    /**
     * Selection shown as tags, keyed by username or team id. When every member of a team is
     * checked, the team entry replaces its members' entries, so a whole team yields one tag.
     */
    private Map<String, User> selectShowInTagMap;//选中的标签map集合

    private InputMethodManager inputMethodManager;
    private View search_bar_view;
    private View search_input_lay;
    private EditText search_edittext;
    private TextView input_cancel;
    private LinearLayout contact_default_lay;
    private TeamDao teamDao;
    private TeamUsersDao teamUsersDao;
    private TagCloudView tagcloudview;
    /**
     * Rebuilt from selectShowInTagMap by viewTag; positions from tag clicks index into it.
     */
    private List<TagBean> tagList;
    private RelativeLayout tag_lay;
    /**
     * Timestamp of the latest org tree request; a reply carrying any other seqnum is ignored.
     */
    private long load_org_tree_seqnum;
    /**
     * Read from the launching intent in initView; when true, saving asks for confirmation first.
     */
    private boolean isOver = false;
    /**
     * Set by createGroup and read in onDataSucess, because the save_group reply carries neither
     * the chosen name nor the member count.
     */
    private String groupName = "";
    private int groupMemberCount = 0;

    private TextView hint_text;

    /**
     * Stores the launching intent as an argument so its extras (exitingMembers, isOver,
     * activityFrom) remain readable through getIntent.
     */
    public static PickContactsPersonFragment newInstance(Intent data) {
        PickContactsPersonFragment fragment = new PickContactsPersonFragment();
        Bundle args = new Bundle();
        args.putParcelable("data_intent", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Precondition: the fragment was built by newInstance, since this reads the arguments bundle
     * directly.
     */
    private Intent getIntent() {
        return getArguments().getParcelable("data_intent");
    }

    /**
     * Created on first use; the first call comes from initData's worker thread.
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
     * A Handler built without a looper is bound to the looper of the thread that constructs the
     * fragment; initData's worker and doDataFor_load_org_tree post message 0 here to finish setup
     * on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The snapshot is replaced wholesale each time message 0 arrives, so it always
                    // matches the rebuilt list, including teams and org users.
                    alluserList_backup.clear();
                    alluserList_backup.addAll(alluserList);
                    // Only the leading team rows are visited; the loop breaks at the first
                    // contact. Each team whose members are all preselected is checked by the
                    // initialization branch of doWithData, collapsing their tags into one team
                    // tag.
                    for (int i = 0; i < alluserList_backup.size(); i++) {
                        User user = alluserList_backup.get(i);
                        if (user.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                            doWithData("初始化",user);
                            continue;
                        }
                        break;
                    }
                    // Tags are rebuilt before the adapter is attached so the cloud matches the
                    // initial checkbox states.
                    viewTag();
                    contactAdapter = new PickContactAdapter(getActivity(), R.layout.row_contact_with_checkbox, alluserList);
                    listView.setAdapter(contactAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing until initView has fetched the InputMethodManager.
     */
    public void hideInputMode(View view) {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    /**
     * Runs after a contact is unchecked. Each checked team containing that contact is unchecked,
     * its tag removed and its remaining members tagged individually instead. Example: team T with
     * A, B, C all checked shows tag T; unchecking B drops T and adds tags A and C. A second pass
     * re-checks the members of teams still checked and removes their own tags, so a contact shared
     * with another full team stays covered by that team's tag.
     */
    private void removeTeamBecauseOfPersion(User user) {
        if (alluserList_backup == null || user == null) {
            return;
        }
        for (User curUser : alluserList_backup) {
            // Team rows lead alluserList_backup, so breaking at the first contact limits this scan
            // to teams.
            if (!curUser.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                break;
            }
            if(curUser.isSeleted()){
                // Membership is a case-insensitive username match within the team's member list.
                if(getUserByUserName(user.getUsername(),curUser.getZss_UserList())!=null){
                    selectShowInTagMap.remove(curUser.getUsername());
                    curUser.setSeleted(false);
                    ArrayList<User> zss_UserList = curUser.getZss_UserList();
                    if (zss_UserList != null && zss_UserList.size() > 0) {
                        for (User curUser2 : zss_UserList) {
                            if(!curUser2.getUsername().equalsIgnoreCase(user.getUsername()))
                                selectShowInTagMap.put(curUser2.getUsername(), curUser2);
                        }
                    }
                }
            }
        }
        for (User user3 : alluserList_backup) {
            if (!user3.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                break;
            }
            if(user3.isSeleted()){
                ArrayList<User> zss_UserList = user3.getZss_UserList();
                if (zss_UserList != null && zss_UserList.size() > 0) {
                    for (User curUser2 : zss_UserList) {
                        curUser2.setSeleted(true);
                        selectShowInTagMap.remove(curUser2.getUsername());
                    }
                }
            }
        }
    }

    /**
     * Runs after a contact is checked. Every team row is tested, not only teams holding this
     * contact; any whose members are now all checked becomes checked, gets a team tag and has its
     * members' tags removed. Example: team T has A and B with A already checked; checking B makes
     * T checked and replaces tags A and B with T. The argument is only tested for null.
     */
    private void addTeamBecauseOfPersion(User user) {
        if (alluserList_backup == null || user == null) {
            return;
        }
        for (User curUser : alluserList_backup) {
            if (!curUser.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                break;
            }
            boolean isAllUserSeletedForTeam = false;
            // hasAllUsersSelectedForTeam rescans the backup list by id for each team visited here.
            if (hasAllUsersSelectedForTeam(curUser.getUsername())) {
                isAllUserSeletedForTeam = true;
            }
            if(isAllUserSeletedForTeam){
                curUser.setSeleted(true);
                selectShowInTagMap.put(curUser.getUsername(), curUser);
                ArrayList<User> zss_UserList = curUser.getZss_UserList();
                if (zss_UserList != null && zss_UserList.size() > 0) {
                    for (User curUser2 : zss_UserList) {
                        selectShowInTagMap.remove(curUser2.getUsername());
                    }
                }
            }

        }
    }

    /**
     * Checks each member of a team that was just checked and drops their individual tags, since
     * the team tag covers them. The members are the contact rows themselves, so their checkboxes
     * follow on the next notify.
     */
    private void addUserBecauseOfTeam(User user) {
        if (alluserList_backup == null || user == null) {
            return;
        }
        ArrayList<User> zss_UserList = user.getZss_UserList();
        if (zss_UserList != null && zss_UserList.size() > 0) {
            for (User curUser : zss_UserList) {
                curUser.setSeleted(true);
                selectShowInTagMap.remove(curUser.getUsername());
            }
        }
    }

    /**
     * Unchecks and untags every member of a team that was just unchecked, then re-checks members
     * of teams still checked. Example: A belongs to checked teams T1 and T2; unchecking T1
     * unchecks A, the second loop checks A again through T2, and A gets no tag of its own because
     * T2's tag covers it.
     */
    private void removeUserBecauseOfTeam(User user) {
        if (alluserList_backup == null || user == null) {
            return;
        }
        ArrayList<User> zss_UserList = user.getZss_UserList();
        if (zss_UserList != null && zss_UserList.size() > 0) {
            for (User curUser : zss_UserList) {
                curUser.setSeleted(false);
                selectShowInTagMap.remove(curUser.getUsername());
            }
        }
        //仍被选中的分组，其成员保持选中
        for (User user3 : alluserList_backup) {
            if (!user3.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                break;
            }
            if(user3.isSeleted()){

                if (user3.getZss_UserList() != null && user3.getZss_UserList().size() > 0) {
                    for (User curUser2 : user3.getZss_UserList()) {
                        curUser2.setSeleted(true);
                    }
                }
            }
        }
    }

    /**
     * Collects checked ordinary contacts from alluserList_backup, the full list, so rows hidden by
     * an active search filter are still returned. Team rows are skipped because
     * their members are rows of their own.
     */
    private List<User> getToBeAddUsers() {
        List<User> list = new ArrayList<>();
        if (alluserList_backup != null) {
            for (User user2 : alluserList_backup) {
                // The comparison starts from the constant, so a row with a null header counts as
                // an ordinary contact instead of failing.
                if (!"item_create_discussiongroups".equalsIgnoreCase(user2.getHeader())) {
                    if (user2.isSeleted()) {
                        list.add(user2);
                    }
                }
            }
        }
        return list;
    }

    /**
     * True only for a team row whose id matches case-insensitively and whose member list is
     * non-empty with every member checked; an empty or missing team gives false. The scan stops at
     * the first contact row, so only teams at the front of the list are found.
     */
    private boolean hasAllUsersSelectedForTeam(String team_id) {
        boolean isAllUserSeletedForTeam = false;
        if (alluserList_backup != null) {
            for (User user : alluserList_backup) {
                if (user.getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                    if (user.getUsername().equalsIgnoreCase(team_id)) {
                        ArrayList<User> zss_UserList = user.getZss_UserList();
                        if (zss_UserList != null && zss_UserList.size() > 0) {
                            isAllUserSeletedForTeam = true;
                            for (User curUser : zss_UserList) {
                                if (!curUser.isSeleted()) {
                                    isAllUserSeletedForTeam = false;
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
        return isAllUserSeletedForTeam;
    }


    /**
     * Single entry point for selection changes; the type string picks the branch. Each interactive
     * branch updates the tag map and the row's flag, spreads the change to members or teams,
     * rebuilds the tags and refreshes the list. The initialization branch runs only from message 0
     * and does not redraw, because the handler calls viewTag afterwards. An unknown type does
     * nothing beyond creating the map.
     */
    private void doWithData(String type,User curUser) {
        if (selectShowInTagMap == null) {
            selectShowInTagMap = new HashMap<>();
        }
        if ("初始化".equalsIgnoreCase(type)) {
            boolean isAllUserSeletedForTeam = false;
            // Teams whose members could not be resolved are never auto-checked, since
            // hasAllUsersSelectedForTeam is false for an empty list.
            if (curUser != null&&curUser.getZss_UserList()!=null&&curUser.getZss_UserList().size()>0) {
                //如果当前创建分组里面的成员列表全部被选中了，则将该分组id放到selectShowInTagMap中
                //设置为true
                isAllUserSeletedForTeam = hasAllUsersSelectedForTeam(curUser.getUsername());
                if(isAllUserSeletedForTeam){
                    if (StringUtil.isNotNull(curUser.getUsername())) {
                        curUser.setSeleted(true);
                        selectShowInTagMap.put(curUser.getUsername(), curUser);
                        //将分组成员移除掉
                        ArrayList<User> zss_UserList = curUser.getZss_UserList();
                        if (zss_UserList != null && zss_UserList.size() > 0) {
                            for (User curUser2 : zss_UserList) {
                                selectShowInTagMap.remove(StringUtil.getHXId(curUser2.getUsername()));
                            }
                        }
                    }
                }
            }
        } else if ("分组从原来选中变成不选中".equalsIgnoreCase(type)) {
            selectShowInTagMap.remove(curUser.getUsername());
            // The flag must be cleared before removeUserBecauseOfTeam, whose second loop re-checks
            // members of every team still flagged as checked.
            curUser.setSeleted(false);
            removeUserBecauseOfTeam(curUser);
            viewTag();
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
        } else if ("分组从原来不选中变成选中".equalsIgnoreCase(type)) {
            // Team checked: the team is tagged and addUserBecauseOfTeam checks its members and
            // removes their tags, leaving one team tag.
            selectShowInTagMap.put(curUser.getUsername(), curUser);
            curUser.setSeleted(true);
            addUserBecauseOfTeam(curUser);
            viewTag();
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
        } else if ("单个从原来不选中变成选中".equalsIgnoreCase(type)) {
            // Contact checked: tagged individually first; addTeamBecauseOfPersion may then swap
            // the tag for a team tag when this completes a team.
            selectShowInTagMap.put(curUser.getUsername(), curUser);
            curUser.setSeleted(true);
            addTeamBecauseOfPersion(curUser);
            viewTag();
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
        } else if ("单个从原来选中变成不选中".equalsIgnoreCase(type)){
            // Contact unchecked: removeTeamBecauseOfPersion splits any checked team holding it
            // back into individual tags for the other members.
            selectShowInTagMap.remove(curUser.getUsername());
            curUser.setSeleted(false);
            removeTeamBecauseOfPersion(curUser);
            viewTag();
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the contact rows on the calling thread and the team rows on a worker thread, then
     * leaves the snapshot and adapter to message 0. Called from initView after the views and
     * listeners exist, because it sets hint_text.
     */
    public void initData() {
        List<User> exitingMembers=getIntent().getParcelableArrayListExtra("exitingMembers");
        if(exitingMembers==null){
            exitingMembers=new ArrayList<>();
        }
        if(selectShowInTagMap==null){
            selectShowInTagMap=new HashMap<>();
        }
        alluserList = new ArrayList<User>();
        alluserList_backup = new ArrayList<User>();
        // The two special entries are skipped, and each kept contact starts unchecked before
        // preselection is applied.
        for (User curUser0 : MyApp.getMyApp().getContactList().values()) {
            if(!curUser0.getUsername().equals("item_new_friends")&!curUser0.getUsername().equals("item_groups")) {
                curUser0.setSeleted(false);
                alluserList.add(curUser0);
            }
        }

        // With two or fewer contacts the floating hint stays visible; team rows are not counted
        // yet.
        if (alluserList.size() > 2) {
            hint_text.setVisibility(View.INVISIBLE);
        } else {
            hint_text.setVisibility(View.VISIBLE);
        }
        // 按照首字母进行排序
        Collections.sort(alluserList, new Comparator<User>() {

            @Override
            public int compare(User arg0, User arg1) {
                // Contacts are ordered by header through StringUtil.userCompareTo; team rows are
                // inserted at the front afterwards, outside this ordering.
                return StringUtil.userCompareTo(arg0.getHeader(), arg1.getHeader());
            }

        });

        //对传过来的exitingMembers进行遍历
        if(exitingMembers.size()>0){
            // Contacts whose username exactly matches an exitingMembers entry start checked and
            // tagged; this match is case-sensitive, unlike the lookups elsewhere in this class.
            List<String> usernameList=new ArrayList<>();
            for(User user2:exitingMembers){
                usernameList.add(user2.getUsername());
            }
            for(int i=0;i<alluserList.size();i++){
                if(usernameList.contains(alluserList.get(i).getUsername())){
                    alluserList.get(i).setSeleted(true);
                    selectShowInTagMap.put(alluserList.get(i).getUsername(), alluserList.get(i));
                }else{
                    alluserList.get(i).setSeleted(false);
                }
            }
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<TeamBean> allTeamBeanList = getTeamDao().getAllTeamBeanList();
                if (allTeamBeanList != null && allTeamBeanList.size() > 0) {
                    // Walking the DAO list backwards while inserting at index 0 keeps the DAO
                    // order: for [T1, T2, T3], T3 then T2 then T1 go to the front, giving [T1, T2,
                    // T3, contacts...].
                    for (int i = allTeamBeanList.size() - 1; i >= 0; i--) {
                        TeamBean curTeamBean = allTeamBeanList.get(i);
                        ArrayList<TeamUsersBean> allTeamUsersList = getTeamUsersDao().getAllTeamUsersListByTeamId(curTeamBean.getId());
                        ArrayList<User> users = new ArrayList<User>();
                        if (allTeamUsersList != null) {
                            for (TeamUsersBean curTeamUsersBean : allTeamUsersList) {
                                // Members are resolved to the existing contact rows, so checking a
                                // team member also checks its contact row; team members who are
                                // not contacts are dropped.
                                User curUser = getUserByUserName(StringUtil.getHXId(curTeamUsersBean.getUser_id()),alluserList);
                                if (curUser != null) {
                                    users.add(curUser);
                                }
                            }
                        }
                        // Team pseudo-row: the username holds the team id, and the header sentinel
                        // marks it as a team for every check in this class.
                        User curUser2 = new User(curTeamBean.getId());
                        curUser2.setHeader("item_create_discussiongroups");
                        curUser2.setAvatar(curTeamBean.getImg());
                        curUser2.setNick(curTeamBean.getTeam_name());
                        curUser2.setNickname(curTeamBean.getTeam_name());
                        // Pinyin failures are only logged and leave py or pyall unset; filter
                        // removes rows whose py and pyall are both null.
                        try {
                            curUser2.setPy(PinyinHelper.getShortPinyin(curTeamBean.getTeam_name()));
                        } catch (PinyinException e) {
                            e.printStackTrace();
                        }
                        try {
                            curUser2.setPyall(PinyinHelper.convertToPinyinString(curTeamBean.getTeam_name(), "", PinyinFormat.WITHOUT_TONE));
                        } catch (PinyinException e) {
                            e.printStackTrace();
                        }
                        curUser2.setUnreadMsgCount(curTeamBean.getNum());
                        curUser2.setZss_UserList(users);
                        alluserList.add(0, curUser2);
                    }
                }
                // The adapter is created only when this message is handled on the handler's
                // thread.
                mHandler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Rebuilds tagList from the tag map. HashMap iteration order is unspecified, so tag order need
     * not follow the order of selection.
     */
    private void viewTag() {
        tagList.clear();
        for (String team_no : selectShowInTagMap.keySet()) {
            TagBean tag = new TagBean();
            tag.setId(team_no);
            tag.setHead(selectShowInTagMap.get(team_no).getHeader());
            tag.setTagName(selectShowInTagMap.get(team_no).getNick());
            tagList.add(tag);
        }
        setSaveBtnText();
    }

    /**
     * Only inflates the layout; the views are looked up through the hosting activity in initView
     * once lazy initialization runs.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_select_pick_contacts, container, false);
    }

    /**
     * View binding and data loading start here rather than in onCreateView.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        initView(savedInstanceState);
    }


    /**
     * Finds the views through the activity's view tree, wires the search, list and tag listeners,
     * and calls initData last so tagList, hint_text and the listeners are ready before data
     * arrives.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initView(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        tag_lay = getActivity().findViewById(R.id.select_pick_tag_lay);
        tagcloudview = getActivity().findViewById(R.id.select_pick_tagcloudview);

        hint_text = getActivity().findViewById(R.id.floating_hint);

        // Must exist before message 0 calls viewTag.
        tagList = new ArrayList<TagBean>();
        isOver = getIntent().getBooleanExtra("isOver", false);

        listView = getActivity().findViewById(R.id.list);
        search_bar_view = getActivity().findViewById(R.id.search_bar_view);
        search_edittext = getActivity().findViewById(R.id.search_query);
        search_input_lay = getActivity().findViewById(R.id.search_input_lay);
        input_cancel = getActivity().findViewById(R.id.search_cancel);
        contact_default_lay = getActivity().findViewById(R.id.contact_default_lay);
        // The search icon is scaled to a 12dp square; setCompoundDrawables uses these bounds as
        // given.
        int drawWh = AppUtils.dip2px(getActivity(), 12.0F);
        Drawable drawable_edit_hint = getResources().getDrawable(R.drawable.input_search);
        drawable_edit_hint.setBounds(0, 0, drawWh, drawWh);

        search_edittext.setCompoundDrawables(drawable_edit_hint, null, null, null);
        final ImageView del = getActivity().findViewById(R.id.search_bar_del);
        search_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Filters on every change. For empty text filter returns at once, so refreshList
                // restores the full list instead.
                filter(s);
                if (s.length() > 0) {
                    del.setVisibility(View.VISIBLE);
                } else {
                    del.setVisibility(View.INVISIBLE);

                    refreshList();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with empty text, which restores the full
                // list.
                search_edittext.getText().clear();
                hideInputMode(search_edittext);
            }
        });
        search_bar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_bar_view.setVisibility(View.GONE);
                search_input_lay.setVisibility(View.VISIBLE);
                search_edittext.requestFocus();
                showInputMode(search_edittext);
            }
        });
        input_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search_bar_view.setVisibility(View.VISIBLE);
                search_input_lay.setVisibility(View.GONE);
                // Same effect as the delete button: the empty text restores the full list before
                // the search bar is shown again.
                search_edittext.setText("");
                hideInputMode(search_edittext);

            }
        });
        Sidebar sidebar = getActivity().findViewById(R.id.sidebar);
        sidebar.setListView(listView, 4);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                CheckBox checkBox = arg1.findViewById(R.id.checkbox);
                checkBox.toggle();
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still scroll and handle clicks after the keyboard
                // is hidden.
                hideInputMode(search_edittext);
                return false;
            }
        });
        tagcloudview.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // Tag ids are usernames or team ids; lookup goes through the full backup list, so
                // a tag still resolves while its row is filtered out of view.
                TagBean tagBean = tagList.get(position);
                if ("item_create_discussiongroups".equalsIgnoreCase(tagBean.getHead())) {
                    doWithData("分组从原来选中变成不选中",getUserByUserName(tagBean.getId()));
                } else {
                    doWithData("单个从原来选中变成不选中",getUserByUserName(tagBean.getId()));
                }
                // Clearing the search also restores the full list through the text watcher.
                search_edittext.getText().clear();
                hideInputMode(search_edittext);

            }

        });
        initData();
    }

    /**
     * 通过name获取用户信息
     */
    private User getUserByUserName(String username) {
        // Case-insensitive, first match in alluserList_backup; returns null before the snapshot
        // exists or when nothing matches.
        if (alluserList_backup != null) {
            for (User user : alluserList_backup) {
                if (user.getUsername().equalsIgnoreCase(username)) {
                    return user;
                }
            }
        }
        return null;
    }
    /**
     * 通过name在给定列表中获取用户信息
     */
    private User getUserByUserName(String username,List<User> alluserList) {
        // Same lookup over a given list; initData's worker uses it on alluserList before any
        // snapshot exists.
        if (alluserList != null) {
            for (User user : alluserList) {
                if (user.getUsername().equalsIgnoreCase(username)) {
                    return user;
                }
            }
        }
        return null;
    }
    /**
     * Shows the tag strip with the current tagList while anything is selected and hides it
     * otherwise.
     */
    private void setSaveBtnText() {
        if (selectShowInTagMap.size() > 0) {
            tag_lay.setVisibility(View.VISIBLE);
            tagcloudview.setTags(tagList);
        } else {
            tag_lay.setVisibility(View.GONE);
        }
    }


    /**
     * 刷新列表
     */
    private void refreshList() {
        // Refills in place, so the list object the adapter was built on stays the same.
        alluserList.clear();
        alluserList.addAll(alluserList_backup);
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts the query character by character to lowercase pinyin and keeps rows whose py or
     * pyall contains it. If no character yields pinyin, the list is left alone. Once the adapter
     * exists, the full list is restored through refreshList before removal, so shorter text widens
     * the list again.
     */
    private void filter(CharSequence qc) {
        // Null or empty text returns before any change, which is why the text watcher calls
        // refreshList for empty text.
        if (qc == null || !StringUtil.isNotNull(qc.toString())) {
            return;
        }
        String query_name = qc.toString();
        String query_pinyin = "";
        for (int i = 0; i < query_name.length(); i++) {
            String pinyin = PingYinUtil.toPinyin(query_name.charAt(i));
            if (!TextUtils.isEmpty(pinyin)) {
                query_pinyin += pinyin.toLowerCase();
            }
        }
        if (query_pinyin.equalsIgnoreCase("")) {
            return;
        }
        if (alluserList != null) {
            if (contactAdapter != null) {
                refreshList();
            }
            // Walks backwards so removing index k does not shift rows not yet visited.
            for (int k = alluserList.size() - 1; k >= 0; k--) {
                User user = alluserList.get(k);
                // Rows with neither py nor pyall can never match and are removed.
                if (user.getPy() == null && user.getPyall() == null) {
                    alluserList.remove(k);
                } else if (user.getPy() != null && user.getPy().contains(query_pinyin)) {

                } else if (user.getPyall() != null && user.getPyall().contains(query_pinyin)) {

                } else {
                    alluserList.remove(k);
                }
            }
        }
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The View argument is not used; this only delegates to saveResult.
     */
    public void save(View v) {
        saveResult();
    }

    /**
     * Returns the checked contacts under newmembers as a User array, an empty one when nothing is
     * checked, then closes the activity. Team rows are left out; their checked members are
     * included as contacts.
     */
    private void setResultForActivity() {
        List<User> toBeAddUsers = getToBeAddUsers();
        getActivity().setResult(
                Activity.RESULT_OK,
                new Intent()
                        .putExtra(
                                "newmembers",
                                (toBeAddUsers != null && toBeAddUsers.size() > 0) ? toBeAddUsers.toArray(new User[toBeAddUsers.size()])
                                        : new User[0]));
        getActivity().finish();
    }

    /**
     * When launched from MainActivity the selection becomes a new group on the server; otherwise
     * it is returned as an activity result. With isOver set, the result is returned only when the
     * dialog sends HANDLER_YESORNO_RIGHT_WHAT; any other message is ignored.
     */
    private void saveResult() {
        String fromViewTag = getIntent().getStringExtra("activityFrom");
        if (!TextUtils.isEmpty(fromViewTag) && fromViewTag.equals(MainActivity.TAG)) {
            List<User> toBeAddUsers = getToBeAddUsers();
            // An empty selection only shows a toast and creates nothing.
            if (toBeAddUsers != null && toBeAddUsers.size() > 0) {
                createGroup(toBeAddUsers);
            } else {
                ToastUtil.show(getActivity(), "请至少选择一位好友", Toast.LENGTH_SHORT);
            }
        } else {
            if (isOver) {
                CallbackHandler mHandler = new CallbackHandler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT:
                                setResultForActivity();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                DialogUtil.showYesOrNoDialog(getActivity(), "日程已过期,保存并发给相关人员?", "取消", "确定", mHandler);
            } else {
                setResultForActivity();
            }
        }
    }

    /**
     * Builds a group name from the user's own name and the members' nicknames, shows a progress
     * dialog and asks the server to save the group; the reply is handled in onDataSucess.
     */
    private void createGroup(List<User> clicked_confirm_list) {
        // Only a null list reaches this toast; saveResult already rejects an empty one.
        if (clicked_confirm_list == null) {
            ToastUtil.show(getActivity(), "请至少选择一位好友", Toast.LENGTH_SHORT);
            return;
        }
        String my_name = MyPreference.getInstance().getName();
        String tmp_name = "";
        tmp_name = TextUtils.isEmpty(my_name) ? "" : my_name + "、";

        // Members that are null or have no nickname are skipped and do not appear in the name.
        for (int i = 0; i < clicked_confirm_list.size(); i++) {
            User curUser = clicked_confirm_list.get(i);
            if (curUser == null || TextUtils.isEmpty(curUser.getNick())) {
                continue;
            }
            String tmp = tmp_name + curUser.getNick();
            // Example: own name Li gives the prefix Li、 (3 chars); nick Wang makes Li、Wang (7)
            // and, not being last, Li、Wang、. A following nick Zhaoqian would give 16 chars, so the
            // trailing separator becomes ... and the name is Li、Wang... .
            if (tmp.length() > 12) {
                if (!TextUtils.isEmpty(tmp_name)) {
                    if (tmp_name.endsWith("、")) {
                        tmp_name = tmp_name.substring(0, tmp_name.length() - 1) + "...";
                    }
                    break;
                } else {
                    tmp_name = curUser.getNick();
                    break;
                }
            } else {
                // The last member gets no trailing separator.
                if (i == clicked_confirm_list.size() - 1) {
                    tmp_name = tmp + "";
                } else {
                    tmp_name = tmp + "、";
                }
            }

        }
        ((SelectPickContactsActivity) getActivity()).showDialog(getActivity());
        String vxdown = "";
        if (clicked_confirm_list.size() > 0) {
            vxdown = StringUtil.getVXUsers(clicked_confirm_list);
        }
        // Kept for onDataSucess, which builds the local Group from these once the server answers.
        groupMemberCount = clicked_confirm_list.size();
        groupName = tmp_name;
        // The request is tagged with this fragment's unique class name so onDataSucess can
        // recognise the reply.
        ServerUtil.saveGroup(getUniqueRequestClassName(), "new", "", tmp_name, "", vxdown, "", "");
    }

    /**
     * Adds checkbox binding to MemberAdapter rows and routes each toggle into doWithData.
     */
    private class PickContactAdapter extends MemberAdapter {
        /**
         * True only while getView runs for a row.
         */
        private boolean loading = false;

        public PickContactAdapter(Context context, int res, List<User> objects) {
            super(context, res, objects);
        }

        public List<User> getAllUserList() {
            return userList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            loading = true;
            convertView = super.getView(position, convertView, parent);
            final User curUser = getItem(position);
            // A null item is returned as a hidden row with no listener attached.
            if (curUser == null) {
                loading = false;
                convertView.setVisibility(View.GONE);
                return convertView;
            }
            TextView tv = convertView.findViewById(R.id.name);
            if (tv != null) {
                tv.setMaxWidth(ScreenUtil.getScreenWidth());
            }
            convertView.setVisibility(View.VISIBLE);
            final CheckBox checkBox = convertView.findViewById(R.id.checkbox);
            checkBox.setBackgroundResource(R.drawable.checkbox_bg_selector);
            // A recycled view still carries the previous row's listener; detaching it first stops
            // setChecked from firing doWithData for that other row.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(curUser.isSeleted());
            // The new state picks the branch: the team header sentinel means a team row, anything
            // else a single contact.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (getItem(position) == null) {
                        return;
                    }
                    if (isChecked) {
                        if (getItem(position).getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                            doWithData("分组从原来不选中变成选中",getItem(position));
                        } else {
                            doWithData("单个从原来不选中变成选中",getItem(position));
                        }

                    } else {
                        if (getItem(position).getHeader().equalsIgnoreCase("item_create_discussiongroups")) {
                            doWithData("分组从原来选中变成不选中",getItem(position));
                        } else {
                            doWithData("单个从原来选中变成不选中",getItem(position));
                        }
                    }
                    // After a real toggle the search text is cleared, which restores the full
                    // list, and the keyboard is hidden.
                    if(!loading) {
                        search_edittext.getText().clear();
                        hideInputMode(search_edittext);
                    }
                }
            });
            loading = false;
            return convertView;
        }
    }


    /**
     * endDialog runs for every reply, even ones for other request types, which are otherwise
     * ignored. save_group stores the new group locally from the reply's hx_grpid and id, plus
     * groupName and groupMemberCount saved by createGroup, with the logged-in user as admin, then
     * finishes GroupsActivity if one is open. load_org_tree replies go to doDataFor_load_org_tree.
     */
    @Override
    public void onDataSucess(String requestType, String requestMethod, JSONObject jsonObject) {
        endDialog();
        if (StringUtil.equalsIgnoreCase(requestType, getUniqueRequestClassName())) {
            if (StringUtil.equalsIgnoreCase("save_group", requestMethod)) {
                String hxgrpid = jsonObject.getString("hx_grpid");
                String userid = MyPreference.getInstance().getLoginUserId();
                GroupDao dao = new GroupDao(getActivity());
                Group group = new Group(hxgrpid);
                String vx_groupId = jsonObject.getString("id");
                group.setVxgroupId(vx_groupId);
                group.setNick(groupName);
                // Uses an empty avatar when the reply has no img.
                group.setAvatar(StringUtil.getDefaultValueFromMap(jsonObject, "img", "").toString());
                group.setAdminId(userid);
                group.setNum(groupMemberCount);

                group.setPyAll(PingYinUtil.INSTANCE.convertToPinyinString_Tone(group.getNick(), ","));
                group.setPy(PingYinUtil.getShortPinyin(group.getNick()));
                dao.saveGroup(group);
                Activity activity = GroupsActivity.instance;
                if (activity != null) {
                    activity.finish();
                }
            } else if (StringUtil.equalsIgnoreCase(requestMethod, "load_org_tree")) {
                doDataFor_load_org_tree(jsonObject);
            }
        }
    }

    /**
     * SHOW_FORCED opens the keyboard right after the search field takes focus.
     */
    public void showInputMode(View view) {
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 请求部门成员树
     */
    private void load_org_tree(String orgId) {
        // The current time serves as a sequence number sent with the request and echoed back, so
        // only the latest reply is applied.
        load_org_tree_seqnum = System.currentTimeMillis();
        ((SelectPickContactsActivity) getActivity()).showCustomProgressDialog(getActivity(), "", true, true);
        ServerUtil.load_org_tree(getUniqueRequestClassName(), orgId, "all", load_org_tree_seqnum);
    }

    /**
     * 保存部门成员
     */
    private void doDataFor_load_org_tree(JSONObject jsonObject) {
        // Turns the org tree reply into contact rows, merges those that are not already friends
        // into the list, re-sorts it, reapplies preselection and rebuilds the adapter through
        // message 0.
        if (jsonObject != null) {
            long seqnum = jsonObject.getLongValue("seqnum");
            // Replies to earlier requests are dropped.
            if (load_org_tree_seqnum == seqnum) {
                final List<User> organizationUserList = new ArrayList<User>();
                String root_id = jsonObject.getString("root_id");
                String root_name = "";
                // The root's name is looked up by root_id in root_list and stamped on every user
                // as org_name; it stays empty when no entry matches.
                JSONArray root_list = jsonObject.getJSONArray("root_list");
                if (root_list != null) {
                    for (int m = 0; m < root_list.size(); m++) {
                        JSONObject root_obj = (JSONObject) root_list.get(m);
                        if (root_obj != null) {
                            String id = root_obj.getString("id");
                            if (StringUtil.equalsIgnoreCase(id, root_id)) {
                                root_name = root_obj.getString("name");
                                break;
                            }
                        }
                    }
                }
                JSONArray users_array = jsonObject.getJSONArray("tree_list");
                if (users_array != null && users_array.size() > 0) {
                    for (int j = 0; j < users_array.size(); j++) {
                        JSONObject member = users_array.getJSONObject(j);
                        int is_org = member.getIntValue("is_org");
                        // Only entries with is_org 0 are people; org nodes are skipped.
                        if (is_org == 0) {
                            int pow = member.getIntValue("pow");
                            String userid = member.getString("userid");
                            boolean find = false;
                            // A user id already collected is skipped, so a person under several
                            // nodes appears once.
                            for (int k = organizationUserList.size() - 1; k >= 0; k--) {
                                User temp_user = organizationUserList.get(k);
                                if (StringUtil.equalsIgnoreCase(StringUtil.getHXId(userid), temp_user.getUsername())) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find) {

                            } else {
                                if (LoginManager.INSTANCE.isCurrentUser(StringUtil.getVXId(userid))) {
                                    //当前登录用户不显示
                                } else {
                                    String username = member.getString("text");
                                    String avatar = member.getString("img");
                                    String spell = member.getString("py");

                                    User user = new User(StringUtil.getHXId(userid));
                                    user.setAvatar(avatar);
                                    user.setPy(spell);
                                    user.setOrg_name(root_name);
                                    // Header is the uppercased first letter of py passed through
                                    // StringUtil.getUserHeader, or * when py is empty.
                                    if (StringUtil.isNotNull(spell) && spell.length() > 0) {
                                        String header = spell.substring(0, 1).toUpperCase();
                                        user.setHeader(StringUtil.getUserHeader(header));
                                    } else {
                                        user.setHeader("*");
                                    }
                                    user.setNick(username);
                                    // pow is stored as its decimal string in sch_op.
                                    user.setSch_op(pow + "");
                                    organizationUserList.add(user);
                                }
                            }
                        }
                    }
                }
                if (organizationUserList.size() > 0) {
                    //要对部门跟friends里面相同的部分进行剔除
                    for (int s = organizationUserList.size() - 1; s >= 0; s--) {
                        // Org users already present in alluserList are dropped so nobody is listed
                        // twice; both loops run backwards so removals keep the indexes valid.
                        User org_user = organizationUserList.get(s);
                        for (int k = alluserList.size() - 1; k >= 0; k--) {
                            User friend = alluserList.get(k);
                            if (StringUtil.equalsIgnoreCase(org_user.getUsername(), friend.getUsername())) {
                                organizationUserList.remove(s);
                                break;
                            }
                        }
                    }
                    // Only the new org users are saved, on a worker thread; the list update below
                    // does not wait for it.
                    new Thread(new Runnable() {
                        public void run() {
                            StrangerDao strangerDao = new StrangerDao();
                            strangerDao.saveContactList(organizationUserList);
                        }
                    }).start();
                    alluserList.addAll(organizationUserList);
                    // 按照首字母进行排序
                    Collections.sort(alluserList, new Comparator<User>() {

                        @Override
                        public int compare(User arg0, User arg1) {
                            // Team rows sort before every contact and compare equal to each other;
                            // Collections.sort is stable, so the teams keep their order.
                            if (StringUtil.equalsIgnoreCase(arg0.getHeader(), "item_create_discussiongroups")
                                    && StringUtil.equalsIgnoreCase(arg1.getHeader(), "item_create_discussiongroups")) {
                                return 0;
                            } else if (StringUtil.equalsIgnoreCase(arg0.getHeader(), "item_create_discussiongroups")) {
                                return -1;
                            } else if (StringUtil.equalsIgnoreCase(arg1.getHeader(), "item_create_discussiongroups")) {
                                return 1;
                            }
                            return StringUtil.userCompareTo(arg0.getHeader(), arg1.getHeader());
                        }

                    });

                    // Preselection is reapplied: only exitingMembers stay checked and every other
                    // row, teams included, is unchecked, while selectShowInTagMap is only added to
                    // here.
                    List<User> exitingMembers=getIntent().getParcelableArrayListExtra("exitingMembers");
                    //对传过来的exitingMembers进行遍历
                    if(exitingMembers!=null&&exitingMembers.size()>0){
                        List<String> usernameList=new ArrayList<>();
                        for(User user2:exitingMembers){
                            usernameList.add(user2.getUsername());
                        }
                        for(int i=0;i<alluserList.size();i++){
                            if(usernameList.contains(alluserList.get(i).getUsername())){
                                alluserList.get(i).setSeleted(true);
                                selectShowInTagMap.put(alluserList.get(i).getUsername(), alluserList.get(i));
                            }else{
                                alluserList.get(i).setSeleted(false);
                            }
                        }
                    }

                    if (alluserList.size() > 2) {
                        hint_text.setVisibility(View.INVISIBLE);
                    } else {
                        hint_text.setVisibility(View.VISIBLE);
                    }
                    // Message 0 rebuilds the snapshot and creates a fresh adapter; the handler
                    // does not read arg1.
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = 101;
                    mHandler.sendMessage(message);
                }
            }
        }
    }


}
