/*
 * Shows and edits the participant list of a calendar schedule, and keeps the owner as the first
 * entry of both the baseline list userBeans and the working list newUserBeans. The intent's isEdit
 * value picks the source: 1 and 3 seed both lists from the passed exitingMembers plus the
 * logged-in user, and any other value fetches the list from the server and fills both lists in
 * onDataSucess. Members are added through SelectPickContactsActivity, whose result
 * onActivityResult merges into newUserBeans, and they are removed through a delete mode that the
 * adapter carries out while flag is 1. The right button either hands the chosen users back to the
 * caller (isEdit 1 or 3) or compares newUserBeans with userBeans and sends the added ids, removed
 * ids and org changes to the server, whose reply updates the local calendar database and closes
 * the screen.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.SchLocalMemberAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.InviterBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.fensanix.vxia.util.CallbackHandler;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * When the caller passed isHaveEditLock, the schedule's edit lock is released on three exit paths
 * that don't save: the on-screen back button, the hardware back key, and a right-button tap with
 * no change.
 */
public class SchLocalMemberActivity extends BaseActivity {
    /**
     * Serves as both the confirm and the done button; its text switches between 确定 and 完成 as flag
     * changes.
     */
    @ViewInject(R.id.local_view_right_textView)
    Button rigth_btn;
    @ViewInject(R.id.local_view_list)
    ListView listView;
    @ViewInject(R.id.showcount_textView)
    TextView showcount_textView;
    /**
     * Hidden while in delete mode, so members can't be added during a deletion.
     */
    @ViewInject(R.id.sch_local_view_lay)
    LinearLayout local_view_lay;
    /**
     * Shown only while some listed participant has the logged-in user as inviter (see
     * setDelLayVisible).
     */
    @ViewInject(R.id.sch_local_view_del_lay)
    RelativeLayout del_lay;//删除按钮
    /**
     * Set in onCreate and cleared in onDestroy, so the static reference points at this screen only
     * while it exists.
     */
    public static SchLocalMemberActivity instant = null;
    /**
     * The owner's entry; it is put back at index 0 each time newUserBeans is rebuilt.
     */
    private InviterBean ownerInviter;
    private String userid, ownid;
    /**
     * userBeans is the baseline as loaded or last saved and newUserBeans is the edited copy; both
     * keep the owner at index 0, which is why the comparison loops start at 1.
     */
    private ArrayList<InviterBean> userBeans, newUserBeans;//存放参会人员信息的集合
    /**
     * Reused as the exitingMembers list sent to the picker and cleared before each use.
     */
    private ArrayList<User> Members;//存放参会人员信息的集合,选择返回的
    private User[] hx_members = null;
    private SchLocalMemberAdapter schMemberAdapter;
    /**
     * flag is 0 in normal mode and 1 in delete mode; isEdit comes from the intent, where 1 and 3
     * mean the list is seeded locally and 3 also skips loading the schedule record.
     */
    private int flag = 0, isEdit = 0;//标识删除功能位0
    /**
     * Size of the list from list_meet_log, owner included; the chg_sch_users reply compares
     * against it to decide whether to refresh the main calendar.
     */
    private int memberSize = 0;
    /**
     * isHaveEditLock decides whether leaving without saving releases the lock; isOver makes saving
     * ask for confirmation first.
     */
    private boolean isHaveEditLock = false, isOver = false;
    private String id;//主题ID,MONGOid 或者ref摸个有值的ID
    /**
     * Key of the schedule's local database record, read from the intent.
     */
    private String sch_id;
    private SchNewBean schNewBean;//日程bean
    private CalendarDao calendarDao;

    /**
     * 处理activity的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one with no data leaves both lists and the adapter untouched.
        if (data != null && resultCode == RESULT_OK) {
            Members.clear();
            String data_from = data.getStringExtra("data_from");
            Parcelable[] parcelableArrayListExtra = (Parcelable[]) data.getSerializableExtra("newmembers");//获取返回的新成员
            hx_members = null;
            if (parcelableArrayListExtra != null && parcelableArrayListExtra.length > 0) {
                hx_members = new User[parcelableArrayListExtra.length];
                for (int i = 0; i < parcelableArrayListExtra.length; i++) {
                    hx_members[i] = (User) parcelableArrayListExtra[i];
                }
            }
            // An empty array lets the loops below run with no members and no null checks; every
            // returned member is then treated as deselected.
            if (hx_members == null) hx_members = new User[0];
            // The owner is kept here before index 0 is removed on the next lines, and it is added
            // back at the end.
            if (ownerInviter == null && newUserBeans != null && newUserBeans.size() > 0)
                ownerInviter = newUserBeans.get(0);
            if (newUserBeans.size() > 0) {
                newUserBeans.remove(0);
                //先以新的环信群成员组为准组建最新的
                Map<String, InviterBean> user_maps = new HashMap<>();//环信群成员组中的所有成员
                Map<String, InviterBean> user_maps2 = new HashMap<>();//参与人员
                Map<String, InviterBean> users = new HashMap<>();//之前由自己邀请的非组织成员
                // Keys are the VX id taken from the chat username, so they can be matched against
                // the bean ids in newUserBeans.
                for (User hxuser : hx_members) {//按照新的环信group组成成员来排除冗余的部分
                    String vxId = StringUtil.getVXId(hxuser.getUsername());
                    InviterBean bean = new InviterBean();
                    bean.setOrg_name(hxuser.getOrg_name());
                    bean.setOrg_id(StringUtil.isNull(hxuser.getOrg_id()) ? "0" : hxuser.getOrg_id());
                    bean.setId(StringUtil.getVXId(hxuser.getUsername()));
                    bean.setName(hxuser.getNick());
                    user_maps.put(vxId, bean);
                }
                // users gets only participants that the logged-in user invited, that have an org
                // id that is empty or "0", and that are in the contact list; addOnclick uses the
                // same rule to pre-select, so users holds what the picker was shown as already
                // chosen.
                for (InviterBean bean : newUserBeans) {
                    user_maps2.put(bean.getId(), bean);
                    if (StringUtil.isNotNull(bean.getInviter())) {
                        Map<String, User> contactList = MyApp.getMyApp().getContactList();
                        JSONObject inviterObj = JSON.parseObject(bean.getInviter());
                        if (inviterObj != null && inviterObj.getString("id") != null && inviterObj.getString("id").equalsIgnoreCase(userid)) {
                            if ((StringUtil.isNull(bean.getOrg_id()) || StringUtil.equalsIgnoreCase(bean.getOrg_id(), "0")) && contactList != null && contactList.containsKey(StringUtil.getHXId(bean.getId())))
                                users.put(bean.getId(), bean);//群主邀请的群成员,并且不是组织成员
                        }
                    }
                }
                // For example, if the picker returns A and B and the working list holds A and C,
                // then A is kept and B gets a new bean; C is removed further down unless the
                // result came from the organization picker.
                for (String uid : user_maps.keySet()) {//同步组织架构变化的人员
                    InviterBean ub = null;
                    // Applies only to pre-selected contacts other than the owner: if the picker
                    // now reports a different org id, with empty mapped to "0", the old bean is
                    // dropped so that it is rebuilt below with the new org while keeping its flag.
                    if (users.get(uid) != null && !uid.equalsIgnoreCase(ownid) && !StringUtil.equals(StringUtil.isNull(user_maps.get(uid).getOrg_id()) ? "0" : user_maps.get(uid).getOrg_id(), StringUtil.isNull(users.get(uid).getOrg_id()) ? "0" : users.get(uid).getOrg_id())) {
                        ub = user_maps2.get(uid);//如果新的组织结构和老的不一致,
                        user_maps2.remove(uid);//如果不一致,删除老的
                    }
                    // Members that aren't in the working list get a bean whose inviter is the
                    // logged-in user with an empty name, and whose org is copied from the matching
                    // returned member.
                    if (user_maps2.get(uid) == null && !uid.equalsIgnoreCase(ownid)) {
                        InviterBean bean = new InviterBean();
                        if (ub != null)
                            bean.setFlag(ub.getFlag());
                        else
                            bean.setFlag("0");
                        bean.setId(uid);
                        JSONObject inviterObj2 = new JSONObject();
                        inviterObj2.put("id", userid);
                        inviterObj2.put("name", "");
                        bean.setInviter(inviterObj2.toString());
                        for (int i = 0; i < hx_members.length; i++) {
                            if (StringUtil.equals(StringUtil.getVXId(hx_members[i].getUsername()), StringUtil.getVXId(uid))) {
                                bean.setOrg_id(hx_members[i].getOrg_id());
                                bean.setOrg_name(hx_members[i].getOrg_name());
                                break;
                            }
                        }
                        user_maps2.put(uid, bean);
                    }
                }
                //排除选人器中又取消了的成员
                if (!StringUtil.equalsIgnoreCase(data_from, "organization")) {
                    for (String uid : users.keySet()) {
                        if (user_maps.get(uid) == null) user_maps2.remove(uid);
                    }
                }
                if (newUserBeans != null) newUserBeans.clear();
                // The list is rebuilt from a HashMap, so after the owner the order of members can
                // differ from before.
                for (String uid : user_maps2.keySet()) {
                    if (user_maps2.get(uid) != null) {
                        newUserBeans.add(user_maps2.get(uid));
                    }
                }

            } else {//原来没有参与人员时,直接按选择返回的成员组建
                if (newUserBeans != null) newUserBeans.clear();
                for (User hxuser : hx_members) {
                    String vxId = StringUtil.getVXId(hxuser.getUsername());
                    InviterBean bean = new InviterBean();
                    bean.setFlag("0");
                    bean.setId(vxId);
                    JSONObject inviterObj2 = new JSONObject();
                    inviterObj2.put("id", userid);
                    inviterObj2.put("name", "");
                    bean.setInviter(inviterObj2.toString());
                    newUserBeans.add(bean);
                }

            }
            // Putting the owner back at index 0 keeps the index-0 rules of rightOnclick and
            // doWidthUsers correct.
            if (ownerInviter != null)
                newUserBeans.add(0, ownerInviter);//加入群主参与人员集合中
            // The adapter is reset to normal mode and reloaded, since a result can arrive after
            // delete mode was used.
            schMemberAdapter.clear();
            schMemberAdapter.updateFlag(0);
            schMemberAdapter.addBeans(newUserBeans);
            schMemberAdapter.notifyDataSetChanged();
            setShowCountTextView("" + schMemberAdapter.getCount());
            setDelLayVisible(newUserBeans);
        }
    }

    /**
     * 添加成员
     */
    @Event(value = R.id.local_view_add_lay)
    private void addOnclick(View view) {
        Members.clear();
        // More than one entry means someone besides the owner is listed; otherwise the picker gets
        // an empty pre-selection.
        if (newUserBeans.size() > 1) {
            Map<String, User> contactList = MyApp.getMyApp().getContactList();
            for (InviterBean bean : newUserBeans) {
                JSONObject inviterObj = JSON.parseObject(bean.getInviter());
                if (inviterObj != null && inviterObj.getString("id") != null && inviterObj.getString("id").equalsIgnoreCase(userid)) {
                    if ((StringUtil.isNull(bean.getOrg_id()) || StringUtil.equalsIgnoreCase(bean.getOrg_id(), "0")) && contactList != null && contactList.containsKey(StringUtil.getHXId(bean.getId()))) {
                        User user = new User(StringUtil.getHXId(bean.getId()));
                        Members.add(user);
                    }
                }
            }
        }
        Intent mIntent = new Intent(SchLocalMemberActivity.this, SelectPickContactsActivity.class);
        mIntent.putParcelableArrayListExtra("exitingMembers", Members);
        // The result comes back through onActivityResult, which doesn't check the request code.
        startActivityForResult(mIntent, 0);
    }

    /**
     * 删除成员
     */
    @Event(value = R.id.sch_local_view_del_lay)
    private void delOnclick(View view) {
        // Clearing the adapter's delete list keeps earlier marks out of this session; nothing is
        // removed from newUserBeans until delete mode is confirmed.
        flag = 1;
        local_view_lay.setVisibility(View.GONE);
        rigth_btn.setText("完成");
        schMemberAdapter.updateFlag(1);
        schMemberAdapter.clearDelList();
        schMemberAdapter.notifyDataSetChanged();
        setShowCountTextView("" + schMemberAdapter.getCount());
    }

    /**
     * 右边确定函数
     */
    @Event(value = R.id.local_view_right_textView)
    private void rightOnclick(View view) {
        if (flag == 0) {
            // For a new or edited schedule the list is handed back to the caller and no request is
            // sent.
            if (isEdit == 1 || isEdit == 3) {//新建日程
                doWidthUsers();
            } else {
                // Reset on each tap because the confirm dialog's callback reads these fields when
                // the user answers.
                addIds = "";
                delIds = "";
                JSONObject jsonObject = new JSONObject();
                if (newUserBeans != null && userBeans != null) {
                    Map<String, InviterBean> map = new HashMap<String, InviterBean>();
                    Map<String, InviterBean> map2 = new HashMap<String, InviterBean>();
                    // Both loops start at 1 to skip the owner at index 0.
                    for (int i = 1; i < userBeans.size(); i++) {
                        map.put(userBeans.get(i).getId(), userBeans.get(i));
                    }
                    for (int i = 1; i < newUserBeans.size(); i++) {
                        map2.put(newUserBeans.get(i).getId(), newUserBeans.get(i));
                    }
                    //查出是否有删除的用户
                    for (String id : map.keySet()) {
                        if (map2.get(id) == null) {
                            if ("".equalsIgnoreCase(delIds)) {
                                delIds += id;
                            } else {
                                delIds += "," + id;
                            }
                        }
                    }
                    // For example, with baseline [owner, A org 0, B org 5] and working list
                    // [owner, B org 7, C no org], delIds is "A", addIds is "C", and the JSON maps
                    // B's VX id to "7" and C's to "0".
                    for (String id : map2.keySet()) {
                        if (map.get(id) == null) {
                            InviterBean bean = map2.get(id);
                            jsonObject.put(StringUtil.getVXId(id), StringUtil.isNull(bean.getOrg_id()) ? "0" : bean.getOrg_id());
                            if ("".equalsIgnoreCase(addIds)) {
                                addIds += id;
                            } else {
                                addIds += "," + id;
                            }
                        } else {
                            InviterBean bean1 = map2.get(id);
                            InviterBean bean2 = map.get(id);
                            String org1 = StringUtil.isNull(bean1.getOrg_id()) ? "0" : bean1.getOrg_id();
                            String org2 = StringUtil.isNull(bean2.getOrg_id()) ? "0" : bean2.getOrg_id();
                            // A member present in both lists goes into the JSON only when the org
                            // id changed, with empty compared as "0".
                            if (!(StringUtil.equals(org1, org2))) {
                                jsonObject.put(StringUtil.getVXId(id), org1);
                            }
                        }
                    }
                }
                // If nothing was added, removed or moved to another org, the screen releases a
                // held edit lock and closes, and no save request is sent.
                if (!(addIds.equalsIgnoreCase("") && delIds.equalsIgnoreCase("") && jsonObject.size() <= 0)) {
                    String user_org_map_str = jsonObject.toJSONString();
                    // For an expired schedule, choosing cancel sends nothing and the screen stays
                    // open.
                    if (isOver) {
                        DialogUtil.showYesOrNoDialog(SchLocalMemberActivity.this, "日程已过期,保存并发给相关人员?", "取消", "确定", new CallbackHandler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.what == HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT) {
                                    showDialog(context);
                                    // The reply is handled in onDataSucess under chg_sch_users,
                                    // which saves locally and closes the screen.
                                    ServerUtil.chgSchUsers(getUniqueRequestClassName(), id, addIds, delIds, user_org_map_str);
                                }
                                return true;
                            }
                        }));
                    } else {
                        showDialog(context);
                        ServerUtil.chgSchUsers(getUniqueRequestClassName(), id, addIds, delIds, user_org_map_str);
                    }
                } else {
                    if (isHaveEditLock && schNewBean != null) {
                        ServerUtil.delMeetEditLock(getUniqueRequestClassName() + "del_meet_edit_lock", schNewBean.getMongo_id(), schNewBean.getRef());
                    }
                    finish();
                }
            }
        } else {
            // Leaving delete mode with the right button keeps the deletions: the adapter's
            // remaining list becomes the working list, but only if something was marked.
            flag = 0;
            local_view_lay.setVisibility(View.VISIBLE);
            rigth_btn.setText("确定");
            List<InviterBean> delList = schMemberAdapter.getDelList();
            if (delList != null && delList.size() > 0) {
                if (newUserBeans != null) newUserBeans.clear();
                newUserBeans.addAll(schMemberAdapter.getList());
                schMemberAdapter.updateFlag(0);
                schMemberAdapter.notifyDataSetChanged();
                setShowCountTextView("" + schMemberAdapter.getCount());
            } else {
                schMemberAdapter.updateFlag(0);
                schMemberAdapter.notifyDataSetChanged();
                setShowCountTextView("" + schMemberAdapter.getCount());
            }
            // Visibility is checked again, since removing the last member invited by the logged-in
            // user hides the delete button.
            setDelLayVisible(newUserBeans);
        }

    }

    private String addIds = "", delIds = "";

    /**
     * 将选择的成员返回给上一页
     */
    private void doWidthUsers() {
        // The DAO lookups run on a ThreadManager thread; the dialog, setResult and finish are
        // posted back with runOnUiThread.
        showDialog(SchLocalMemberActivity.this);
        ThreadManager.MyCommonThread thread1 = new ThreadManager.MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
                super.onMySynchronousTask();
                final UserDao dao = new UserDao();
                final StrangerDao sdao = new StrangerDao();
                final List<User> users = new ArrayList<>();
                // This removes the owner from newUserBeans itself; the screen finishes afterwards,
                // so the list isn't read again.
                if (newUserBeans.size() > 0)
                    newUserBeans.remove(0);//去掉群主自己

                for (InviterBean bean : newUserBeans) {
                    String chatId = bean.getId();
                    chatId = StringUtil.getHXId(chatId);
                    // The friend table is searched first, then the stranger table; an id found in
                    // neither is left out of the result.
                    User userOne = dao.getUserOne(chatId);
                    if (userOne == null) {
                        userOne = sdao.getStrangerOne(chatId);
                    }
                    if (userOne != null) {
                        users.add(userOne);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endDialog();
                        //将群成员返回
                        Intent intent = new Intent();
                        // The caller receives a User array under newmembers, the same key that
                        // onActivityResult reads, and an empty array when no user was found.
                        intent.putExtra("newmembers", (users != null && users.size() > 0) ? users.toArray(new User[users.size()]) : new User[0]);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

            }
        };
        thread1.start();
    }

    /**
     * 返回
     */
    @Event(value = R.id.local_view_back_btn)
    private void leftOnclick(View view) {
        // The on-screen back button in delete mode drops the marks by reloading the adapter from
        // userBeans; newUserBeans is left as it was.
        if (flag == 1) {
            flag = 0;
            local_view_lay.setVisibility(View.VISIBLE);
            rigth_btn.setText("确定");
            schMemberAdapter.clear();
            schMemberAdapter.addBeans(userBeans);
            schMemberAdapter.updateFlag(0);
            schMemberAdapter.notifyDataSetChanged();
            setShowCountTextView("" + schMemberAdapter.getCount());
        } else {
            if (isHaveEditLock && schNewBean != null) {
                ServerUtil.delMeetEditLock(getUniqueRequestClassName() + "del_meet_edit_lock", schNewBean.getMongo_id(), schNewBean.getRef());
            }
            finish();
        }
    }

    /**
     * 显示总人数
     */
    private void setShowCountTextView(String text) {
        // The view may be null when called before injection, so the count is skipped then; 人 is
        // appended to the number.
        if (showcount_textView != null) showcount_textView.setText(text + "人");
    }

    @Override
    public void onDataSucess(String requestClassName, String requestType, JSONObject jsonobj) {
        super.onDataSucess(requestClassName, requestType, jsonobj);
        // Only replies tagged with this screen's own request name are handled; the lock release
        // uses a suffixed name, so its reply isn't processed here.
        if (requestClassName.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            if (requestType.equalsIgnoreCase("load_userinfo")) {
                // isfri "0" opens the profile in add-friend mode; otherwise it opens a plain
                // profile, with flag "3" added when isEdit isn't 0.
                String isfri = jsonobj.getString("isfri");
                SerializableMap map = new SerializableMap();
                map.setMap(jsonobj);
                if (isfri.equalsIgnoreCase("0")) {
                    //添加好友
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("map", map);
                    bundle2.putString("toAddFriend", "toAddFriend");
                    startActivity(FriendinfoActivity.class, bundle2);
                } else {
                    if (isEdit == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", map);
                        startActivity(FriendinfoActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", map);
                        bundle.putString("flag", "3");
                        startActivity(FriendinfoActivity.class, bundle);
                    }
                }
            } else if (requestType.equalsIgnoreCase("list_meet_log")) {
                userBeans.clear();
                List<InviterBean> list = JSON.parseObject(jsonobj.getString("list"), new TypeReference<ArrayList<InviterBean>>() {
                });
                // The list is replaced by the server's, and the owner is built from the separate
                // owner object and put in front.
                userBeans = (ArrayList<InviterBean>) list;
                if (ownerInviter == null) ownerInviter = new InviterBean();
                JSONObject jsonObject1 = JSON.parseObject(jsonobj.getString("owner"));
                ownerInviter.setId(jsonObject1.getString("id"));
                ownerInviter.setName(jsonObject1.getString("name"));
                ownerInviter.setImg(jsonObject1.getString("img"));
                userBeans.add(0, ownerInviter);
                memberSize = userBeans.size();
                schMemberAdapter.addBeans(userBeans);
                schMemberAdapter.notifyDataSetChanged();
                setShowCountTextView("" + schMemberAdapter.getCount());
                rigth_btn.setText("确定");
                // The working list starts with the same bean objects as the baseline, not with
                // copies.
                newUserBeans.addAll(userBeans);
                if (userBeans.size() > 1) {
                    //判断是否有自己邀请的成员
                    String userId = MyPreference.getInstance().getLoginUserId();
                    boolean isfirst = false;
                    for (InviterBean bean : userBeans) {
                        if (StringUtil.isNotNull(bean.getInviter())) {
                            // Finding even one participant invited by the logged-in user is enough
                            // to show the delete button.
                            if (JSON.parseObject(bean.getInviter()).getString("id").equalsIgnoreCase(userId)) {
                                isfirst = true;
                                break;
                            }
                        }
                    }
                    if (isfirst) del_lay.setVisibility(View.VISIBLE);
                    // The local database gets the participants without the owner.
                    ArrayList<InviterBean> beans = new ArrayList<>();
                    beans.addAll(userBeans);
                    beans.remove(0);
                    updateCalendarUsers(beans);
                } else {
                    // When only the owner is listed, the local record is updated through
                    // updateSchUserlist and the main calendar is refreshed.
                    calendarDao.updateSchUserlist(schNewBean.getId(), 1, 0, null, "");
                    if (MainActivity.instance != null)
                        MainActivity.instance.RefreshCalendar(null);
                }
            } else if (requestType.equalsIgnoreCase("chg_sch_users")) {
                if (userBeans != null) userBeans.clear();
                List<InviterBean> users = JSON.parseObject(jsonobj.getString("list"), new TypeReference<ArrayList<InviterBean>>() {
                });
                // The saved list becomes the new baseline; unlike list_meet_log, no owner entry is
                // put in front.
                userBeans = (ArrayList<InviterBean>) users;
                if (users.size() > 0) {
                    //判断是否有自己邀请的成员
                    String userId = MyPreference.getInstance().getLoginUserId();
                    boolean isfirst = false;
                    for (InviterBean bean : users) {
                        if (StringUtil.isNotNull(bean.getInviter())) {
                            if (JSON.parseObject(bean.getInviter()).getString("id").equalsIgnoreCase(userId)) {
                                isfirst = true;
                                break;
                            }
                        }
                    }
                    if (isfirst) {
                        del_lay.setVisibility(View.VISIBLE);
                    } else {
                        del_lay.setVisibility(View.GONE);
                    }
                    updateCalendarUsers((ArrayList<InviterBean>) users);
                    // The main calendar is refreshed only when the saved count differs from
                    // memberSize.
                    if (memberSize != userBeans.size()) {
                        if (MainActivity.instance != null)
                            MainActivity.instance.RefreshCalendar(null);
                    }
                } else {
                    calendarDao.updateSchUserlist(schNewBean.getId(), 1, 0, null, "");
                    if (MainActivity.instance != null)
                        MainActivity.instance.RefreshCalendar(null);
                }
                //给直接创建了日程的用户发消息
                String direct_create_sch_list_str = jsonobj.getString("direct_create_sch_list");
                if (StringUtil.isNotNull(direct_create_sch_list_str)) {
                    List<User> list1 = JSON.parseObject(direct_create_sch_list_str, new TypeReference<ArrayList<User>>() {
                    });
                    if (list1 != null && list1.size() > 0) {
                        for (User buser : (ArrayList<User>) list1) {
                            String chatUser = StringUtil.getHXId(buser.getId());
                            JSONObject jsobj = new JSONObject();
                            jsobj.put("wd_message_type", "wd_message_type_schedule");
                            jsobj.put("wd_schedule_title", schNewBean.getTitle());
                            jsobj.put("txt_msgType", "");
                            jsobj.put("wd_schedule_mongoid", StringUtil.isNotNull(schNewBean.getRef()) ? schNewBean.getRef() : schNewBean.getMongo_id());
                            ChatUtils.sendTextChatMsg(chatUser, "我给你创建了日程，请及时查看！", jsobj.toJSONString());
                        }
                    }
                }
                // Closes after every successful save, whether the list came back empty or not.
                finish();
            }
        }
    }

    private void updateCalendarUsers(ArrayList<InviterBean> users) {
        // calendarDao is created again only if it is missing.
        if (calendarDao == null) calendarDao = new CalendarDao(context);
        calendarDao.updateDB(schNewBean, users);//更新user map 和list
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_localview);
        instant = this;
        org.xutils.x.view().inject(this);
        isHaveEditLock = getIntent().getBooleanExtra("isHaveEditLock", false);
        sch_id = getIntent().getStringExtra("sch_id");
        ownid = getIntent().getStringExtra("ownid");
        // Any isEdit other than 1 or 3 loads the list from the server below.
        isEdit = getIntent().getIntExtra("isEdit", 0);//编辑状态就不从群中取群组了
        isOver = getIntent().getBooleanExtra("isOver", false);
        calendarDao = new CalendarDao(context);//数据库
        // isEdit 3 has no local record, so schNewBean stays null and id stays unset.
        if (isEdit != 3) {//不是新建
            schNewBean = calendarDao.getSchOne(sch_id);
            if (schNewBean == null) {
                // An unknown sch_id closes the screen before any list is set up.
                finish();
                return;
            }
            // The server id is ref when present, else mongo id; chgSchUsers and getMeetLogList
            // both use it.
            if (StringUtil.isNotNull(schNewBean.getRef())) {
                id = schNewBean.getRef();
            } else {
                id = schNewBean.getMongo_id();
            }
        }
        userid = MyPreference.getInstance().getLoginUserId();
        Members = new ArrayList<>();
        userBeans = new ArrayList<>();
        newUserBeans = new ArrayList<>();
        schMemberAdapter = new SchLocalMemberAdapter(SchLocalMemberActivity.this, ownid);
        listView.setAdapter(schMemberAdapter);
        setShowCountTextView("" + schMemberAdapter.getCount());
        // Seeded beans have flag "0" and the logged-in user as inviter but no name or org, and the
        // same bean objects go into both lists.
        if (isEdit == 1 || isEdit == 3) {//新建或者编辑
            ArrayList<User> List1 = getIntent().getParcelableArrayListExtra("exitingMembers");//获取编辑日程时 已经存在的成员
            if (List1 == null) List1 = new ArrayList<>();
            for (int i = 0; i < List1.size(); i++) {
                User user = List1.get(i);
                InviterBean bean = new InviterBean();
                bean.setFlag("0");
                bean.setId(StringUtil.getVXId(user.getUsername()));
                JSONObject inviterObj = new JSONObject();
                inviterObj.put("id", userid);
                bean.setInviter(inviterObj.toString());
                userBeans.add(bean);
                newUserBeans.add(bean);
            }
            if (ownerInviter == null) ownerInviter = new InviterBean();
            ownerInviter.setId(userid);
            ownerInviter.setName(MyPreference.getInstance().getName());
            ownerInviter.setImg(MyPreference.getInstance().getUserImg());
            userBeans.add(0, ownerInviter);
            newUserBeans.add(0, ownerInviter);
            schMemberAdapter.addBeans(userBeans);
            schMemberAdapter.notifyDataSetChanged();
            setShowCountTextView("" + schMemberAdapter.getCount());
            rigth_btn.setText("确定");
            // In these modes the delete button is always shown, since every seeded member was
            // invited by the logged-in user.
            del_lay.setVisibility(View.VISIBLE);
        } else {
            showDialog(context);
            ServerUtil.getMeetLogList(getUniqueRequestClassName(), id, "rel");
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                InviterBean inviterBean = (InviterBean) arg0.getAdapter().getItem(arg2);
                String currentUser = MyPreference.getInstance().getLoginUserId();
                // Tapping one's own entry only shows a toast; any other entry loads that user's
                // profile and continues in onDataSucess under load_userinfo.
                if (!currentUser.equalsIgnoreCase(inviterBean.getId())) {
                    showDialog(context);
                    ServerUtil.loadUserinfo(getUniqueRequestClassName(), inviterBean.getId(), "addfri");
                } else {
                    ToastUtil.show(context, "不能添加自己为好友", Toast.LENGTH_SHORT);
                }
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key in delete mode keeps the marked deletions, like the right
            // button, while the on-screen back button drops them.
            if (flag == 1) {
                flag = 0;
                local_view_lay.setVisibility(View.VISIBLE);
                rigth_btn.setText("确定");
                List<InviterBean> delList = schMemberAdapter.getDelList();
                if (delList != null && delList.size() > 0) {
                    if (newUserBeans != null) newUserBeans.clear();
                    newUserBeans.addAll(schMemberAdapter.getList());
                    schMemberAdapter.updateFlag(0);
                    schMemberAdapter.notifyDataSetChanged();
                    setShowCountTextView("" + schMemberAdapter.getCount());
                } else {
                    schMemberAdapter.updateFlag(0);
                    schMemberAdapter.notifyDataSetChanged();
                    setShowCountTextView("" + schMemberAdapter.getCount());
                }
            } else {
                // Outside delete mode the key leaves the screen, releasing a held edit lock first.
                if (isHaveEditLock && schNewBean != null) {
                    ServerUtil.delMeetEditLock(getUniqueRequestClassName() + "del_meet_edit_lock", schNewBean.getMongo_id(), schNewBean.getRef());
                }
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置删除按钮是否可见,有自己邀请的成员时可见
     */
    private void setDelLayVisible(List<InviterBean> newUserBeans) {
        // Both ids go through getVXId before comparing; a bean with no inviter yields null from
        // parseObject and is skipped.
        if (newUserBeans != null) {
            boolean b = false;
            for (int i = 0; i < newUserBeans.size(); i++) {
                InviterBean bean = newUserBeans.get(i);
                JSONObject inviterObj = JSON.parseObject(bean.getInviter());
                if (inviterObj != null) {
                    if (StringUtil.equals(StringUtil.getVXId(inviterObj.getString("id")), StringUtil.getVXId(MyPreference.getInstance().getLoginUserId()))) {
                        b = true;
                        break;
                    }
                }
            }
            del_lay.setVisibility(b ? View.VISIBLE : View.GONE);
        } else del_lay.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onDestroy() {
        // Cleared before the parent's teardown so the static reference doesn't outlive the screen.
        instant = null;
        super.onDestroy();
    }
}
