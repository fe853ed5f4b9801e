/*
 * Shows the participants of one schedule as a list and lets the user open a participant's profile.
 * onCreate builds the rows from the "map" extra, puts the owner at the head of the list, and
 * derives one chat id per row into hx_members. Tapping someone other than the logged-in user shows
 * a progress dialog and asks the server for that user's info. onDataSucess handles only replies
 * tagged with this activity's request name, then branches on the reply type. It can reload the
 * schedule, replace the rows and chat ids, or open FriendinfoActivity with the returned profile.
 */
package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.SchMemberAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

public class ScheduleMemberActivity extends AbstractActivity {
    private String sch_id = "";
    private String userid = "";

    private SchMemberAdapter schMemberAdapter;
    private AlertDialog.Builder dialog;

    // 环信
    private String[] hx_members = null;
    /**
     * Holds the most recently created instance; it is assigned in onCreate.
     */
    public static ScheduleMemberActivity instant;

    private ArrayList<String> Members;

    /**
     * The left bar button closes the screen and the right button is hidden, so the title bar
     * offers only a way back.
     */
    private void setTitleBar() {
        absSetBarTitleText("参与者");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        absHideButtonRight(true);
    }

    /**
     * 创建对话框
     */
    private void showdialog(final SerializableMap mymap) {
        // The builder is created once and reused. Each call sets the title, message and both
        // buttons again before showing. The neutral button passes the given map plus the
        // "toAddFriend" marker to FriendinfoActivity.
        if (dialog == null)
            dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示");
        dialog.setMessage("TA还不是你的好友哦,加个好友吧");
        dialog.setNegativeButton("暂时不加", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setNeutralButton("果断去加", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", mymap);
                bundle.putString("toAddFriend", "toAddFriend");
                startActivity(FriendinfoActivity.class, bundle);
            }
        });

        dialog.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        absSetContentView(R.layout.activity_member_listview);
        instant = this;

        // Both values come from the launching intent. userid becomes the id of the owner row built
        // below.
        sch_id = getIntent().getStringExtra("sch_id");
        userid = getIntent().getStringExtra("userid");

        Members = new ArrayList<>();

        setTitleBar();

        ListView listview = (ListView) findViewById(R.id.list);
        schMemberAdapter = new SchMemberAdapter(this);
        listview.setAdapter(schMemberAdapter);
        // The "map" extra must hold a SerializableMap whose map is a fastjson JSONObject. It
        // carries a "userlst" JSON array string and an "owner" object.
        JSONObject jsObject = (JSONObject) ((SerializableMap) getIntent().getExtras().get("map")).getMap();
        ArrayList<UserBean> userlist = null;
        if (jsObject != null) {
            userlist = JSON.parseObject(jsObject.getString("userlst"),
                    new TypeReference<ArrayList<UserBean>>() {
                    });
        }
        // If parsing gives null, an empty list is used, so the owner row can still be added and
        // the loop below has a list to walk.
        if (userlist == null) {
            userlist = new ArrayList<UserBean>();
        }
        if (jsObject != null) {
            // The owner row takes its name and image from "owner" and its id from the intent. It
            // is inserted at index 0 so it always comes first. Example: a userlst of 2
            // participants gives 3 rows, with the owner at position 0.
            JSONObject object = jsObject.getJSONObject("owner");

            UserBean userBean = new UserBean();
            userBean.setId(userid);
            userBean.setName(object.getString("name"));
            userBean.setImg(object.getString("img"));
            userlist.add(0, userBean);
        }
        schMemberAdapter.addBeans(userlist);
        schMemberAdapter.notifyDataSetChanged();

        // One chat id per row, in row order. With the 3 rows above, hx_members gets 3 ids, the
        // owner's first.
        List<String> hx_members_list = new ArrayList<>();

        for (int i = 0; i < userlist.size(); i++) {
            String hx_id = StringUtil.getHXId(userlist.get(i).getId());
            hx_members_list.add(hx_id);
        }


        // An empty row list yields a zero-length array rather than null.
        if (hx_members_list.size() > 0) {
            hx_members = hx_members_list.toArray(new String[hx_members_list.size()]);
        } else {
            hx_members = new String[0];
        }

        //点击参与者触发事件

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean is read back from the adapter, so the position maps to the row that was
                // actually tapped.
                UserBean bean = (UserBean) parent.getAdapter().getItem(position);

                // The tapped id is compared with the logged-in user's id, ignoring case. For
                // anyone else a progress dialog is shown first, and endDialog in onDataSucess
                // closes it when a reply tagged with this activity's request name arrives.
                if (!MyPreference.getInstance().getLoginUserId().equalsIgnoreCase(bean.getId())) {

                    showDialog(context);
                    ServerUtil.loadUserinfo(getUniqueRequestClassName(), bean.getId(), "addfri");
                } else {
                    ToastUtil.show(context, "不能添加自己为好友", Toast.LENGTH_SHORT);
                }

            }

        });

    }

    @Override
    public void onDataSucess(String requestName, String type, JSONObject jsonObj) {
        super.onDataSucess(requestName, type, jsonObj);
        // Replies whose request name differs from this activity's unique name are ignored
        // entirely.
        if (requestName.equalsIgnoreCase(this.getUniqueRequestClassName())) {
            endDialog();
            // After the member list changes, the progress dialog is reopened and the schedule is
            // fetched again, so the rows come from the server.
            if (type.equalsIgnoreCase("chg_sch_users")) {
                showDialog(this);
                ServerUtil.viewSchedule(this.getUniqueRequestClassName(), sch_id);
            } else if (type.equalsIgnoreCase("view_schedule")) {
                // All rows are replaced by the server's userlst, and hx_members is rebuilt from
                // them. Unlike onCreate, no owner row is prepended here.
                ArrayList<UserBean> userlist = JSON.parseObject(jsonObj.getString("userlst"),
                        new TypeReference<ArrayList<UserBean>>() {
                        });
                schMemberAdapter.clear();
                schMemberAdapter.addBeans(userlist);
                schMemberAdapter.notifyDataSetChanged();

                List<String> hx_members_list = new ArrayList<>();

                for (int i = 0; i < userlist.size(); i++) {
                    String hx_id = StringUtil.getHXId(userlist.get(i).getId());
                    hx_members_list.add(hx_id);
                }

                if (hx_members_list.size() > 0) {
                    hx_members = hx_members_list.toArray(new String[hx_members_list.size()]);
                } else {
                    hx_members = new String[0];
                }
            } else if (type.equalsIgnoreCase("load_userinfo")) {

                String isfri = jsonObj.getString("isfri");

                SerializableMap myMap = new SerializableMap();
                myMap.setMap(jsonObj);


                // When isfri equals "0", the bundle also carries the "toAddFriend" marker.
                // Otherwise only the map is sent. Both paths pass the whole reply to
                // FriendinfoActivity as "map".
                if (isfri.equalsIgnoreCase("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", myMap);
                    bundle.putString("toAddFriend", "toAddFriend");
                    startActivity(FriendinfoActivity.class, bundle);
                } else {
                    SerializableMap map = new SerializableMap();
                    map.setMap(jsonObj);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", map);
                    Intent intent = new Intent();
                    intent.setClass(ScheduleMemberActivity.this, FriendinfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }


            }
        }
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

}
