/*
 * Lets the group admin pick another member and hand over admin rights. onCreate reads groupId,
 * admin and vx_grpid from the intent and starts updateGroup, which loads member ids off the main
 * thread and then calls initView on the UI thread. initView requests profiles in one batch for
 * non-admin members that are neither contacts nor saved strangers. The reply stores them through
 * StrangerDao, and rushListview then builds the adapter from contacts and strangers. Tapping a row
 * opens a confirmation dialog that sends a chg_admin request, and its success closes the page.
 */
package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupMembChgAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//转交群组管理员权限页
public class GroupAdminChgActivity extends AbstractActivity {

    //listview
    private ListView list;

    /**
     * Member ids are written by the background thread in updateGroup and read on the UI thread
     * only after runOnUiThread hands control to initView.
     */
    private List<String> hx_group_members;

    private StrangerDao strangerDao;

    //dialog,listview的item点击提示
    private AlertDialog.Builder dialog;
    //转交管理员用户id
    private String chg_admin_id = "";
    //转交管理员用户名
    private String name = "";

    /**
     * Rows shown in the list. It is created in onCreate before updateGroup can fill it, and
     * rushListview appends to it.
     */
    private List<User> newlist;

    private String admin;

    private String groupid;

    private String group_vxid;

    /**
     * If getGroupMembers throws, the exception is dropped and initView never runs, so the list
     * stays empty.
     */
    protected void updateGroup() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    hx_group_members = MyApp.hxSDKHelper.getGroupMembers(groupid);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            initView();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }).start();
    }

    private void initView() {
        List<String> keys_arr = new ArrayList<String>();
        //获取好友列表
        Map<String, User> tmp_contactlist = MyApp.getMyApp().getContactList();
        Map<String, User> tmp_strangerlist = strangerDao.getContactList();

        // Example: with members A (admin), B (a contact) and C (unknown), only C's VX id is
        // requested, while B is later shown from the contact list.
        for (String hx_id : hx_group_members) {
            //不是管理员且不在好友列表、陌生人列表的成员需要获取信息
            if (!hx_id.equalsIgnoreCase(StringUtil.getHXId(admin))) {
                if (tmp_contactlist.get(hx_id) == null) {
                    if (tmp_strangerlist.get(hx_id) == null) {
                        keys_arr.add(StringUtil.getVXId(hx_id));
                    }
                }
            }
        }
        // When every non-admin member is already known locally, no request is made and the list is
        // built at once.
        if (keys_arr.size() > 0) {
            //批量刷新获取用户信息
            String keys = StringUtil.join(keys_arr, ",");
            showDialog(GroupAdminChgActivity.this);
            ServerUtil.batchUserinfo(getUniqueRequestClassName(), keys);
        } else {
            rushListview();
        }

    }

    private void rushListview() {


        Map<String, User> tmp_contactlist = MyApp.getMyApp().getContactList();
        //strangerDao
        Map<String, User> tmp_strangerlist = strangerDao.getContactList();

        // A contact entry wins over a stranger entry for the same id. A member found in neither
        // map after the batch reply is left out of the list.
        for (String hx_id : hx_group_members) {
            //管理员不加入列表
            if (!hx_id.equalsIgnoreCase(StringUtil.getHXId(admin))) {
                if (tmp_contactlist.get(hx_id) == null) {
                    if (tmp_strangerlist.get(hx_id) != null) {
                        newlist.add(tmp_strangerlist.get(hx_id));

                    }
                } else {
                    newlist.add(tmp_contactlist.get(hx_id));
                }
            }
        }

        GroupMembChgAdapter adapter = new GroupMembChgAdapter(this, R.layout.row_contact, newlist);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setTitleBar() {
        absSetBarTitleText("选择组员");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        absHideButtonRight(true);

    }

    /**
     * The one Builder is reused, so each call replaces the title, message and both button
     * listeners before showing.
     */
    private void showdialog(final User user) {
        name = user.getNick();

        dialog.setTitle("提示");
        dialog.setMessage("确定将组长转交给" + name);

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                showDialog(GroupAdminChgActivity.this);

                // The request carries the tapped member's username converted with getVXId, not the
                // raw username.
                chg_admin_id = StringUtil.getVXId(user.getUsername());

                ServerUtil.groupChgUsers(getUniqueRequestClassName(), group_vxid, "chg_admin", chg_admin_id);

            }
        });
        dialog.create();
        dialog.show();

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        absSetContentView(R.layout.activity_listview);
        setTitleBar();

        groupid = getIntent().getStringExtra("groupId");
        admin = getIntent().getStringExtra("admin");
        group_vxid = getIntent().getStringExtra("vx_grpid");

        newlist = new ArrayList<User>();
        list = (ListView) findViewById(R.id.list);
        dialog = new AlertDialog.Builder(context);

        //初始化strangerdao
        strangerDao = new StrangerDao(this);

        //更新群组成员
        updateGroup();

        // Rows are read back from the adapter, so the position maps straight to an entry of
        // newlist.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //点击转交管理员提示弹框
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                User user = (User) arg0.getAdapter().getItem(position);
                showdialog(user);

            }
        });
    }

    @Override
    public void onDataSucess(String url, String tag, JSONObject jsonObj) {
        super.onDataSucess(url, tag, jsonObj);
        if (url.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();

            // Both requests share the same url, so the tag tells the batch profile reply apart
            // from the admin transfer reply.
            if (tag.equalsIgnoreCase("batch_userinfo")) {
                JSONArray userinfo_arr = jsonObj.getJSONArray("list");
                for (int i = 0; i < userinfo_arr.size(); i++) {
                    JSONObject user_obj = userinfo_arr.getJSONObject(i);
                    //user对象，并设置用户名,为环信id
                    String hx_id = StringUtil.getHXId(user_obj.getString("id"));
                    // Missing name or img fields fall back to an empty nick or avatar.
                    User user = new User(hx_id);
                    user.setNick(StringUtil.getDefaultValueFromMap(user_obj, "name", "").toString());
                    user.setAvatar(StringUtil.getDefaultValueFromMap(user_obj, "img", "").toString());
                    //保存陌生人进入数据库
                    strangerDao.saveContact(user);
                }
                rushListview();
            } else if (tag.equalsIgnoreCase("group_chg_users")) {
                //转交权限成功
                ToastUtil.show(this, "成功转交组长权限", 1);
                finish();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        } else {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        } else {
        }
    }
}
