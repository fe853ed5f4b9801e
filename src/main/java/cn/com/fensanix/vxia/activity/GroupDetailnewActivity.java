/*
 * Shows one group's detail screen and keeps it in step with the server and local storage. Each
 * resume requests the group info, and the reply in onDataSucess fills the name, description, count
 * and avatar, picks owner-only or member-only buttons and writes the values to the local group
 * row. The member grid is built in three steps: updateGroup fetches member ids on a background
 * thread, refeshFriendInfoData asks the server about members not known locally, and initGridView
 * renders them once that reply is stored. Exit and dismiss replies both delete local group data
 * and close this screen and any open chat screen.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupDetailMemberAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

public class GroupDetailnewActivity extends AbstractActivity {
    /**
     * Static handle to the live screen; set in onCreate and cleared in onDestroy.
     */
    public static GroupDetailnewActivity instance;
    @ViewInject(R.id.group_detail_new_avatar)
    ImageView avatar_img;
    @ViewInject(R.id.group_detail_new_change_grp)
    Button change_button;
    @ViewInject(R.id.group_detail_new_members_count)
    TextView count_text;
    @ViewInject(R.id.group_detail_new_exitdel_grp)
    Button del_button;
    @ViewInject(R.id.group_detail_new_desc)
    TextView desc_text;
    @ViewInject(R.id.group_detail_new_exit_grp)
    Button exit_button;
    @ViewInject(R.id.group_detail_new_members_showGridView)
    GridView members_showGridView;
    @ViewInject(R.id.group_detail_new_name)
    TextView name_text;
    /**
     * Owner id taken from the load_groupinfo reply; compared with the login user id to choose
     * buttons and to order the grid.
     */
    private String admin;
    private String currenuser;
    private String desc;
    private Builder dialog;
    private GroupDao groupDao;
    private String groupId;
    /**
     * Written by the background thread in updateGroup and read on the UI thread by
     * refeshFriendInfoData and initGridView.
     */
    private List<String> hx_group_members;
    private String imageUrl;
    /**
     * Looked up once in initView from the local group list; null when the group has no local row,
     * in which case the dismiss, top and exit actions do nothing.
     */
    private Group myGroup;
    private String name;
    private String vx_grpid;
    /**
     * Created on the first initGridView call and reused afterwards.
     */
    private GroupDetailMemberAdapter groupDetailMemberAdapter = null;
    private StrangerDao strangerDao;
    /**
     * Request code for the member list screen; any result carrying it reloads the members.
     */
    private int GroupMembersActivity_requst_code = 1;

    /**
     * Hands the group ids and owner to the admin change screen; vx_grpid is null until the first
     * group info reply arrives.
     */
    @Event(value = R.id.group_detail_new_change_grp, type = OnClickListener.class)
    private void changeOnclick(View view) {
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        b.putString("admin", admin);
        b.putString("vx_grpid", vx_grpid);
        startActivity(GroupAdminChgActivity.class, b);
    }

    @Event(value = R.id.group_detail_new_code, type = OnClickListener.class)
    private void codeOnclick(View view) {
        Bundle b = new Bundle();
        b.putString("type", "group");
        b.putString("name", name);
        b.putString("vx_grpid", vx_grpid);
        b.putString("imageUrl", imageUrl);
        b.putString("groupId", groupId);

        startActivity(QrcodeMyActivity.class, b);
    }

    /**
     * Asks the server to dismiss the group; local cleanup waits for the dismiss_group reply.
     */
    @Event(value = R.id.group_detail_new_exitdel_grp, type = OnClickListener.class)
    private void delOnclick(View view) {
        if (myGroup == null) {
            return;
        }
        showDialog(this);
        ServerUtil.dismissGroup(getUniqueRequestClassName(), myGroup.getVxgroupId());
    }

    @Event(value = R.id.group_detail_new_exit_grp, type = OnClickListener.class)
    private void exitOnclick(View view) {
        exitGrop();
    }

    /**
     * 初始化群组组员
     */
    private void initGridView() {

        // Each member is resolved from the app contact map first, then from the stranger store,
        // and is left out if neither has it. The owner is inserted at index 0 and others appended:
        // members [a, owner, b] give [owner, a] after two steps and [owner, a, b] at the end.
        Map<String, User> mp = MyApp.getMyApp().getContactList();
        Map<String, User> stranger_mp = strangerDao.getContactList();
        List<User> user_list = new ArrayList<User>();
        String clickHXId = StringUtil.getHXId(admin);
        for (String m : hx_group_members) {
            // currenuser is refreshed in refeshFriendInfoData, which runs before every path that
            // reaches here.
            if (!m.equalsIgnoreCase(StringUtil.getHXId(currenuser))) {
                if (mp.get(m) == null) {
                    if (stranger_mp.get(m) == null) {
                        //没有获取到的成员
                    } else {
                        if (m.equalsIgnoreCase(clickHXId)) {
                            user_list.add(0, stranger_mp.get(m));
                        } else {
                            user_list.add(stranger_mp.get(m));
                        }

                    }
                } else {
                    if (m.equalsIgnoreCase(clickHXId)) {
                        user_list.add(0, mp.get(m));
                    } else {
                        user_list.add(mp.get(m));
                    }
                }

            } else {
                // The current user's own entry is built from stored preferences instead of the
                // contact maps.
                String uName = MyPreference.getInstance().getName();
                String uImg = MyPreference.getInstance().getUserImg();
                User userInfo = new User(StringUtil.getHXId(currenuser));
                userInfo.setNick(uName);
                userInfo.setAvatar(uImg);
                if (m.equalsIgnoreCase(clickHXId)) {
                    user_list.add(0, userInfo);
                } else {
                    user_list.add(userInfo);
                }

            }

        }

        // Later calls pass the new list to the existing adapter rather than rebinding the grid.
        if (groupDetailMemberAdapter == null) {
            groupDetailMemberAdapter = new GroupDetailMemberAdapter(this, R.layout.groupdetailmemberadapter, user_list);
            members_showGridView.setAdapter(groupDetailMemberAdapter);
        } else {
            groupDetailMemberAdapter.notifyDataSetChanged(user_list);
        }


    }

    @Event(value = R.id.group_detailnew_members_layout, type = OnClickListener.class)
    private void memberOnclick(View view) {
        // Started for a result so that returning from the member list triggers onActivityResult.
        Intent it = new Intent(this, GroupMembersActivity.class);
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        b.putString("admin", admin);
        b.putString("vx_grpid", vx_grpid);

        it.putExtras(b);
        startActivityForResult(it, GroupMembersActivity_requst_code);
    }

    /**
     * 刷新朋友信息
     */
    private void refeshFriendInfoData() {
        // Collects the VX ids of members missing from both the contact map and the stranger store,
        // skipping the current user. Two such members give one batch_userinfo request with both
        // ids joined by a comma, and the grid is built after that reply; with none missing, the
        // grid is built at once.
        List<String> vxgroupMembers = new ArrayList<String>();
        Map<String, User> mp = MyApp.getMyApp().getContactList();
        Map<String, User> stranger_mp = strangerDao.getContactList();
        // Stored in the field because initGridView compares against it afterwards.
        currenuser = MyPreference.getInstance().getLoginUserId();

        for (String m : hx_group_members) {
            if (!m.equalsIgnoreCase(StringUtil.getHXId(currenuser))) {

                if (mp.get(m) == null) {
                    if (stranger_mp.get(m) == null) {
                        vxgroupMembers.add(StringUtil.getVXId(m));
                    }
                }
            }

        }

        if (vxgroupMembers.size() > 0) {
            String groupMembers = StringUtil.join(vxgroupMembers, ",");
            showDialog(this);
            ServerUtil.batchUserinfo(getUniqueRequestClassName(), groupMembers);
        } else {
            initGridView();
        }

    }

    private void setTitlebar() {
        absSetBarTitleText("讨论组信息");
        // The left title button closes the screen.
        absGetButtonLeft().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        absHideButtonRight(true);

    }

    /**
     * Opens the pin-to-top setting for this group; needs the locally stored group.
     */
    @Event(value = R.id.group_top_layout, type = OnClickListener.class)
    private void topOnclick(View view) {
        if (myGroup == null) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("grpid", myGroup.getVxgroupId());
        b.putString("admin", admin);
        startActivity(GrpTopActivity.class, b);

    }

    /**
     * Passes the current name, description and image to the edit screen; the next onResume reload
     * shows any saved change.
     */
    @Event(value = R.id.group_detail_new_user_layout, type = OnClickListener.class)
    private void userOnclick(View view) {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("desc", desc);
        b.putString("imgurl", imageUrl);
        b.putString("admin", admin);
        b.putString("vx_grpid", vx_grpid);
        b.putString("groupId", groupId);
        startActivity(GroupDetailEditActivity.class, b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The member list screen may have added or removed members, so members are refetched
        // whatever resultCode is.
        if (requestCode == GroupMembersActivity_requst_code) {
            updateGroup();
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        absSetContentView(R.layout.activity_group_detail_new);
        // Runs after the content view is set so the annotated fields and click handlers can bind
        // to its views.
        x.view().inject(this);
        setTitlebar();
        instance = this;
        initView();
    }

    @Override
    public void onDataSucess(String requestClassName, String requestMethodName, JSONObject js) {
        super.onDataSucess(requestClassName, requestMethodName, js);
        // Replies to other screens' requests are ignored; each handled reply closes the loading
        // dialog opened before its request.
        if (requestClassName.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            if (requestMethodName.equalsIgnoreCase("batch_userinfo")) {
                // Each returned user is stored in the stranger store so that initGridView can find
                // them by HX id, then the grid is rebuilt.
                JSONArray array = js.getJSONArray("list");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String hxUserName = StringUtil.getHXId(obj.getString("id"));
                    User userInfo = new User(hxUserName);
                    String uName = StringUtil.getDefaultValueFromMap(obj, "name", "").toString();
                    String uImg = StringUtil.getDefaultValueFromMap(obj, "img", "").toString();

                    userInfo.setNick(uName);
                    userInfo.setAvatar(uImg);
                    strangerDao.saveContact(userInfo);
                }
                initGridView();
            } else if (requestMethodName.equalsIgnoreCase("load_groupinfo")) {

                // Owner sees dismiss and change-owner buttons and no exit button; any other member
                // sees only exit.
                admin = StringUtil.getDefaultValueFromMap(js, "admin", "").toString();
                final String currenuser = MyPreference.getInstance().getLoginUserId();
                runOnUiThread(new Runnable() {
                    public void run() {
                        //判断是否为组长
                        if (admin.equalsIgnoreCase(currenuser)) {
                            exit_button.setVisibility(View.GONE);
                            del_button.setVisibility(View.VISIBLE);
                            change_button.setVisibility(View.VISIBLE);
                        } else {
                            exit_button.setVisibility(View.VISIBLE);
                            del_button.setVisibility(View.GONE);
                            change_button.setVisibility(View.GONE);
                        }
                    }
                });

                name = StringUtil.getDefaultValueFromMap(js, "name", "").toString();
                name_text.setText(name);

                desc = StringUtil.getDefaultValueFromMap(js, "desc", "").toString();
                desc_text.setText(desc);
                // A missing count shows as 0 and is parsed with 0 as its fallback when saved.
                String count = StringUtil.getDefaultValueFromMap(js, "num", "0").toString();
                count_text.setText("组员(" + count + ")");


                imageUrl = StringUtil.getDefaultValueFromMap(js, "img", "").toString();
                // An empty image value shows the default avatar; otherwise a 100 by 100 version is
                // loaded with the default as placeholder and error image.
                if (imageUrl.equalsIgnoreCase("")) {
                    avatar_img.setImageResource(R.drawable.default_avatar);
                } else {
                    GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(imageUrl, 100, 100), this.avatar_img, R.drawable.default_avatar, R.drawable.default_avatar);
                }
                // Later screens receive this id through vx_grpid.
                vx_grpid = js.getString("id");
                // Reply values are written to the local row keyed by groupId so the list screens
                // see the new name, avatar, owner and count.
                GroupDao groupDao = new GroupDao(this);
                Group grp = new Group(groupId);
                grp.setVxgroupId(vx_grpid);
                grp.setNick(name);
                grp.setAvatar(imageUrl);
                grp.setAdminId(admin);
                grp.setNum(IntegerUtil.parseInt(count, 0));
                groupDao.updateGroup(grp);

            } else if (requestMethodName.equalsIgnoreCase("group_chg_users")) {
                // After leaving, the local group row and the meeting link to this HX group are
                // cleared. This screen and any open chat screen are closed, since both refer to a
                // group the user no longer belongs to.
                groupDao.deleteContact(groupId);
                CalendarDao dao = new CalendarDao(context);
                dao.clearMeetHxGroupId(groupId);
                finish();
                Activity ca = ChatActivity.activityInstance;
                if (ca != null) {
                    ca.finish();
                }

            } else if (requestMethodName.equalsIgnoreCase("dismiss_group")) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                    }
                }).start();
                // Same cleanup as a confirmed exit: local group row, meeting link, this screen and
                // any open chat screen.
                groupDao.deleteContact(groupId);
                CalendarDao dao = new CalendarDao(context);
                dao.clearMeetHxGroupId(groupId);

                finish();
                Activity ca = ChatActivity.activityInstance;
                if (ca != null) {
                    ca.finish();
                }


            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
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
        // When the screen is hosted inside another activity, the loading dialog is shown on the
        // parent.
        if (getParent() != null) {
            showDialog(getParent());
        } else {
            showDialog(this);
        }

        // Runs on every resume so that edits made in other screens appear on return.
        ServerUtil.loadGroupinfo(getUniqueRequestClassName(), "", groupId, "simple");
    }

    private void initView() {
        groupDao = new GroupDao(this);
        // This id keys the local group list, the member fetch and the local cleanup after exit or
        // dismiss.
        groupId = getIntent().getStringExtra("groupId");

        Map<String, Group> groupList = groupDao.getGroupList();
        myGroup = groupList.get(groupId);

        dialog = new Builder(context);

        strangerDao = new StrangerDao(this);
        updateGroup();
    }

    /**
     * Fetches member ids on a new thread, then hands off to refeshFriendInfoData on the UI thread.
     * An exception is caught without any action, so the grid keeps its earlier contents.
     */
    protected void updateGroup() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    hx_group_members = MyApp.hxSDKHelper.getGroupMembers(groupId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refeshFriendInfoData();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();

    }

    /**
     * Shows the loading dialog before sending the exit request; the reply is handled in the
     * group_chg_users branch of onDataSucess.
     */
    private void exitGrop() {
        showDialog(this);
        final String userid = MyPreference.getInstance().getLoginUserId();

        if ("".equalsIgnoreCase(userid)) {
            if (myGroup == null) {
                return;
            }
            ServerUtil.groupChgUsers(getUniqueRequestClassName(), myGroup.getVxgroupId(), "exit", userid, "");
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {


                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The local group row is deleted only once the server confirms the
                                // exit (group_chg_users in onDataSucess).
                                if (myGroup == null) {
                                    return;
                                }
                                ServerUtil.groupChgUsers(getUniqueRequestClassName(), myGroup.getVxgroupId(), "exit", userid);
                            }
                        });
                    } catch (final Exception e) {
                        endDialog();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The toast text ends with the exception's message.
                                Toast.makeText(getApplicationContext(), "退出失败, 请稍后再试" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();

        }
    }
}
