/*
 * Lets the user build a new contact group or edit an existing one, then saves it to the server and
 * mirrors the server's answer into the local team and team-user tables. onCreate wires the views
 * first, then initData reads the teamId, teamName and type extras and fills teamUsersBeanArrayList
 * from TeamUsersDao when teamId is set. The adapter shares that same list, so every change to it
 * shows after notifyDataSetChanged. Members are added through SelectPickContactsActivity, whose
 * result replaces the list, and removed by long press plus a yes/no dialog answered through
 * mHandler. The right title text validates and calls ServerUtil.saveTeam, and onDataSucess stores
 * the returned id locally, broadcasts a reload to TeamListActivity and finishes.
 */
package cn.com.fensanix.vxia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.bean.TeamBean;
import cn.com.fensanix.vxia.bean.TeamUsersBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.TeamDao;
import cn.com.fensanix.vxia.db.TeamUsersDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import cn.com.melvalor.baselib.glide.GlideManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class TeamCreateModifyActivity extends AbstractWhiteActivity implements View.OnClickListener {
    /**
     * Index of the row chosen by a long press, held until the dialog answer reaches mHandler; -1
     * means no row chosen yet, and deleteTeamAction re-checks it against the current list size
     * before removing.
     */
    private int deletePosotion = -1;
    /**
     * Action string registered in initRegisterReceiver and matched again in
     * MyBroadcastReceiver.onReceive.
     */
    public final static String broadcast_tag = TeamCreateModifyActivity.class.getName();
    /**
     * Working member list. Once the adapter exists it holds a reference to this same object, so
     * the list must be changed in place (addAll, remove, clear) and never reassigned, or the list
     * view would keep showing the old list.
     */
    private ArrayList<TeamUsersBean> teamUsersBeanArrayList;
    private ListView listView;
    private View addUsersView;
    private EditText nameEditText;
    private TeamCreateModifySelectedUsersAdapter adapter;
    private TeamUsersDao teamUsersDao;
    private TeamDao teamDao;
    /**
     * Null or empty for a new group; when set, its stored members are loaded in initData and its
     * local rows are replaced after a successful save.
     */
    private String teamId;
    /**
     * Launch extra; the value chakan, case ignored, hides the editing controls and makes the row
     * listeners return early.
     */
    private String type;
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before initData, because initData writes into nameEditText and
        // setListViewData needs listView.
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_team_createmodify);
        initView();

        initData();
    }

    @Override
    public void initData() {
        super.initData();
        // Registered on each initData call; MyUnregisterReceiver in onDestroy releases it.
        initRegisterReceiver();
        teamId = getIntent().getStringExtra("teamId");
        String teamName = getIntent().getStringExtra("teamName");
        type = getIntent().getStringExtra("type");
        // A non-empty teamId means editing: the title and name field take teamName and the stored
        // members are loaded.
        if (StringUtil.isNotNull(teamId)) {

            AbsGetTitleTextView().setText(teamName);
            if (nameEditText != null) {
                nameEditText.setText(teamName);
            }
            ArrayList<TeamUsersBean> teamUsersBeanArrayList1 = getTeamUsersDao().getAllTeamUsersListByTeamId(teamId);
            if (teamUsersBeanArrayList1 != null) {
                // The field can still be null here; rows are appended rather than assigned so this
                // list object stays the one handed to the adapter.
                if (teamUsersBeanArrayList == null) {
                    teamUsersBeanArrayList = new ArrayList<>();
                }
                teamUsersBeanArrayList.addAll(teamUsersBeanArrayList1);
                setListViewData();
            }
        } else {
            AbsGetTitleTextView().setText("新建分组");
        }
        // Hides the name label and field, the add-members row and the save text, leaving only the
        // member list.
        if (StringUtil.isNotNull(type) && type.equalsIgnoreCase("chakan")) {
            findViewById(R.id.activity_createmodify_fenzumingchengTextView).setVisibility(View.GONE);
            findViewById(R.id.activity_createmodify_fenzumingchengEditText).setVisibility(View.GONE);
            findViewById(R.id.activity_createmodify_createteam_LinearLayout).setVisibility(View.GONE);
            AbsGetRightTextView().setVisibility(View.INVISIBLE);
        }
    }

    private void initView() {
        // The right icon is swapped for a text button; its clicks arrive in onRightTextClick.
        AbsGetRightImageview().setVisibility(View.GONE);
        AbsGetRightTextView().setVisibility(View.VISIBLE);
        AbsGetRightTextView().setText("保存");

        listView = (ListView) findViewById(R.id.activity_createmodify_listview);
        View emptyLinearLayout = (View) findViewById(R.id.activity_createmodify_listview_emptyLinearLayout);
        // With no members the empty layout is shown in place of the list.
        listView.setEmptyView(emptyLinearLayout);
        addUsersView = (View) findViewById(R.id.activity_createmodify_createteam_LinearLayout);
        nameEditText = (EditText) findViewById(R.id.activity_createmodify_fenzumingchengEditText);

        addUsersView.setOnClickListener(this);
    }

    /**
     * Builds the adapter on the first call with the shared list and type; later calls only notify,
     * which works because every caller has changed the list in place.
     */
    private void setListViewData() {
        if (teamUsersBeanArrayList == null) {
            teamUsersBeanArrayList = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new TeamCreateModifySelectedUsersAdapter(TeamCreateModifyActivity.this, teamUsersBeanArrayList, type);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders each TeamUsersBean by looking up its User in UserDao, turns the user's sch_pow value
     * into two icons, and attaches the permission, delete and calendar handlers to the row.
     */
    class TeamCreateModifySelectedUsersAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<TeamUsersBean> teamUsersBeanArrayList;
        private String type;
        private UserDao userDao;

        /**
         * Created on first use so the DAO is only built when a row is actually drawn.
         */
        private UserDao getUserDao() {
            if (userDao == null) {
                userDao = new UserDao(mContext);
            }
            return userDao;
        }

        public TeamCreateModifySelectedUsersAdapter(Context mContext, ArrayList<TeamUsersBean> teamUsersBeanArrayList, String type) {
            super();
            this.mContext = mContext;
            this.teamUsersBeanArrayList = teamUsersBeanArrayList;
            inflater = LayoutInflater.from(mContext);
            this.type = type;
        }

        @Override
        public int getCount() {
            // Before a context or list exists the list view simply shows nothing.
            if (mContext == null || teamUsersBeanArrayList == null) {
                return 0;
            }
            return teamUsersBeanArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled row view is reused; only a missing one is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_createmodify_adapter_item, null);
            }
            // The ViewHolder tag caches the child lookups so recycled rows skip findViewById.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder();
                vh.name = (TextView) convertView.findViewById(R.id.name);
                vh.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                vh.opImageView = (ImageView) convertView.findViewById(R.id.op);
                vh.op2ImageView = (ImageView) convertView.findViewById(R.id.op2);
                vh.opLinearLayout = (LinearLayout) convertView.findViewById(R.id.opLinearLayout);
                convertView.setTag(vh);
            }

            TeamUsersBean to = teamUsersBeanArrayList.get(position);
            // Members are held by VX id; getHXId turns it into the key UserDao looks up. When no
            // user is found the else branch blanks the row and clears the permission listener,
            // which matters because a recycled view could still carry a previous row's listener.
            final User user = getUserDao().getUserOne(StringUtil.getHXId(to.getUser_id()));
            if (user != null) {
                vh.name.setText(user.getNick());
                if (StringUtil.isNotNull(user.getAvatar())) {
                    // Requests a 100 by 100 image, with group_icon as both placeholder and error
                    // image.
                    GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(user.getAvatar(), 100, 100), vh.avatar, R.drawable.group_icon, R.drawable.group_icon);
                } else {
                    vh.avatar.setImageResource(R.drawable.person_def);
                }
                // For hx_9999 and hx_1111 the value comes from preferences keyed by the login user
                // id plus a suffix, with defaults 2 and 1; other users use their own sch_op. An
                // empty result falls back to 2, and parseInt also gets 2 as its second argument.
                String sch_pow = user.getSch_op();
                if (user.getUsername().equalsIgnoreCase("hx_9999")) {
                    sch_pow = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "DW_SEE_ME_PERMISSION", "2");
                } else if (user.getUsername().equalsIgnoreCase("hx_1111")) {
                    sch_pow = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "XW_SEE_ME_PERMISSION", "1");
                }
                if (StringUtil.isNull(sch_pow)) {
                    sch_pow = "2";
                }
                // Worked cases: 4 becomes 103, which is at least 100, so op2 shows the do icon and
                // 3 remains, picking quanxian_chakan; 303 shows the super icon and also leaves 3;
                // 102 shows the do icon and leaves 2; 1 hides op2 and shows quanxian_bukechakan;
                // any remaining value other than 1, 2 or 3 gets the same icon as 2.
                int sch_pow_int = IntegerUtil.parseInt(sch_pow, 2);
                if (sch_pow_int == 4) {
                    sch_pow_int = 103;
                }
                if (sch_pow_int == 303) {
                    vh.op2ImageView.setVisibility(View.VISIBLE);
                    vh.op2ImageView.setImageResource(R.drawable.schedule_all_right_super);
                    sch_pow_int = 3;
                } else if (sch_pow_int >= 100) {
                    vh.op2ImageView.setVisibility(View.VISIBLE);
                    vh.op2ImageView.setImageResource(R.drawable.schedule_all_right_do);
                    sch_pow_int = sch_pow_int - 100;
                } else {
                    vh.op2ImageView.setVisibility(View.GONE);
                }
                if (sch_pow_int == 1) {
                    vh.opImageView.setImageResource(R.drawable.quanxian_bukechakan);
                } else if (sch_pow_int == 2) {
                    vh.opImageView.setImageResource(R.drawable.quanxin_chakanyiban);
                } else if (sch_pow_int == 3) {
                    vh.opImageView.setImageResource(R.drawable.quanxian_chakan);
                } else {
                    vh.opImageView.setImageResource(R.drawable.quanxin_chakanyiban);
                }
                // Opens SchpowActivity with the raw sch_pow string rather than the decoded number,
                // plus the user's VX id. The value is read again at click time, so preference
                // changes since the row was bound are picked up.
                vh.opLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtil.isNotNull(type) && type.equalsIgnoreCase("chakan")) {
                            return;
                        }
                        if (user == null) {
                            return;
                        }
                        if (StringUtil.isNull(user.getUsername())) {
                            return;
                        }
                        String sch_pow = user.getSch_op();
                        if ("hx_9999".equals(user.getUsername())) {
                            sch_pow = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "DW_SEE_ME_PERMISSION", "2");
                        } else if ("hx_1111".equals(user.getUsername())) {
                            sch_pow = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "XW_SEE_ME_PERMISSION", "1");
                        }
                        if (StringUtil.isNull(sch_pow)) {
                            sch_pow = "2";
                        }
                        Intent intent = new Intent(context, SchpowActivity.class);
                        intent.putExtra("sch_pow", sch_pow);
                        intent.putExtra("fid", StringUtil.getVXId(user.getUsername()));
                        context.startActivity(intent);
                    }
                });
            } else {
                vh.name.setText("");
                vh.avatar.setImageResource(R.drawable.person_def);
                vh.opImageView.setImageDrawable(null);
                vh.op2ImageView.setVisibility(View.GONE);
                vh.opLinearLayout.setOnClickListener(null);
            }

            // position is captured at bind time, so the range check covers a list that has shrunk
            // since. The dialog answer comes back through mHandler, and returning true consumes
            // the press so no click follows it.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (StringUtil.isNotNull(type) && type.equalsIgnoreCase("chakan")) {
                        return true;
                    }
                    if (teamUsersBeanArrayList != null && position >= 0 && position < teamUsersBeanArrayList.size()) {
                        deletePosotion = position;
                        DialogUtil.showYesOrNoDialog(TeamCreateModifyActivity.this, "确定删除?", "取消", "确定", mHandler);
                    }
                    return true;
                }
            });
            // Opens the member's calendar in FriCalenderActivity, passing VX id, nick and sch_op
            // parsed with 2 as the second argument to parseInt.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtil.isNotNull(type) && type.equalsIgnoreCase("chakan")) {
                        return;
                    }
                    if (user == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("activityFrom", FriCalenderActivity.TAG);
                    bundle.putString("userid", StringUtil.getVXId(user.getUsername()));
                    bundle.putString("nick", user.getNick());
                    bundle.putInt("sch_pow", IntegerUtil.parseInt(user.getSch_op(), 2));
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(mContext, FriCalenderActivity.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holds the five child views found once per inflated row.
         */
        class ViewHolder {
            TextView name;
            ImageView avatar;
            ImageView opImageView;
            ImageView op2ImageView;
            LinearLayout opLinearLayout;
        }
    }

    /**
     * Created lazily with this activity as context; onDataSucess uses it to store the saved team.
     */
    private TeamDao getTeamDao() {
        if (teamDao == null) {
            teamDao = new TeamDao(this);
        }
        return teamDao;
    }

    /**
     * Created lazily; initData reads members through it and onDataSucess deletes and rewrites
     * them.
     */
    private TeamUsersDao getTeamUsersDao() {
        if (teamUsersDao == null) {
            teamUsersDao = new TeamUsersDao(this);
        }
        return teamUsersDao;
    }

    // Receives the result of the delete confirmation dialog
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only the right-hand button answer removes the row; any other what value is
                // ignored.
                case HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT:
                    deleteTeamAction();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes the row from the in-memory list only; stored team rows change only when the group is
     * saved and onDataSucess rewrites them.
     */
    private void deleteTeamAction() {
        if (teamUsersBeanArrayList != null && teamUsersBeanArrayList.size() > 0) {
            if (deletePosotion >= 0 && deletePosotion < teamUsersBeanArrayList.size()) {
                teamUsersBeanArrayList.remove(deletePosotion);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Without a result intent the current list stays as it is; resultCode is not checked.
        if (intent == null) {
            return;
        }
        if (requestCode == IntentCodeManager.REQUEST_CODE_TeamCreateModify_GETUSERS) {
            // The picker's selection replaces the whole list, so existing members survive only if
            // the picker returns them; onClick sends them as exitingMembers for that reason. Each
            // Parcelable is cast to User and only its username, turned into a VX id, is kept.
            Parcelable[] arrays = intent.getParcelableArrayExtra("newmembers");
            if (arrays != null) {
                if (teamUsersBeanArrayList == null) {
                    teamUsersBeanArrayList = new ArrayList<>();
                }
                teamUsersBeanArrayList.clear();
                for (Parcelable parcelable : arrays) {
                    User user = (User) parcelable;
                    TeamUsersBean to = new TeamUsersBean();
                    to.setUser_id(StringUtil.getVXId(user.getUsername()));
                    teamUsersBeanArrayList.add(to);
                }
            }
            // Runs even when no array came back, which also creates the adapter if none exists
            // yet.
            setListViewData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Converts each current member back to an HX-id User so the picker receives the existing
        // members under the key exitingMembers, spelled as shown.
        if (id == R.id.activity_createmodify_createteam_LinearLayout) {
            ArrayList<User> existMembers = new ArrayList<User>();
            if (teamUsersBeanArrayList != null) {
                for (TeamUsersBean to : teamUsersBeanArrayList) {
                    existMembers.add(new User(StringUtil.getHXId(to.getUser_id())));
                }
            }

            Intent intent = new Intent(TeamCreateModifyActivity.this, SelectPickContactsActivity.class);
            intent.putParcelableArrayListExtra("exitingMembers", existMembers);
            startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_TeamCreateModify_GETUSERS);

        }
    }

    @Override
    public void onRightTextClick(View right_textview) {
        // Checks run in order: a non-empty name, then at least one member, then a visitor login is
        // sent to the login dialog instead of saving.
        super.onRightTextClick(right_textview);
        String teamName = nameEditText.getText().toString();
        if (StringUtil.isNull(teamName)) {
            ToastUtil.show(this, "请输入一个新的分组名", 1);
            return;
        }
        if (teamUsersBeanArrayList == null || teamUsersBeanArrayList.size() <= 0) {
            ToastUtil.show(this, "请添加组员", 1);
            return;
        }
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            DialogUtil.goLoginDialog(context, 0, true);
        } else {
            saveTeamAction(teamName);
        }
    }


    /**
     * Sends the members' VX ids joined with commas, so two members become one string with a single
     * comma between them; teamId is null or empty for a new group. The progress dialog stays up
     * until onDataSucess or onDataError calls endDialog.
     */
    private void saveTeamAction(String teamName) {
        ArrayList<String> userids = new ArrayList<>();
        if (teamUsersBeanArrayList != null) {
            for (TeamUsersBean to : teamUsersBeanArrayList) {
                userids.add(StringUtil.getVXId(to.getUser_id()));
            }
        }
        showCustomProgressDialog(TeamCreateModifyActivity.this, "", false, false);
        ServerUtil.saveTeam(getUniqueRequestClassName(), teamId, teamName, StringUtil.join(userids, ","));
    }

    @Override
    public void onDataSucess(String requestClassName, String whatAction, JSONObject result) {
        super.onDataSucess(requestClassName, whatAction, result);
        // Replies are matched on getUniqueRequestClassName so responses to requests made by other
        // screens are ignored.
        if (getUniqueRequestClassName().equalsIgnoreCase(requestClassName)) {
            if (whatAction.equalsIgnoreCase("save_team")) {
                // The id comes from the server reply, so a new group gets its id only here; num is
                // the adapter count, or 0 when no adapter was ever built.
                String team_id = result.getString("id");
                String img = result.getString("img");
                long timestamp = System.currentTimeMillis();
                TeamBean teamBean = new TeamBean();
                teamBean.setImg(img);
                if (adapter != null) {
                    teamBean.setNum(adapter.getCount());
                } else {
                    teamBean.setNum(0);
                }
                teamBean.setTeam_name(nameEditText.getText().toString());
                teamBean.setOwner_id(MyPreference.getInstance().getLoginUserId());
                teamBean.setM(timestamp);
                teamBean.setC(timestamp);
                teamBean.setId(team_id);
                getTeamDao().saveTeam(teamBean);

                // Old member rows are deleted under the previous teamId before the current list is
                // written, so removed members also disappear locally.
                if (StringUtil.isNotNull(teamId)) {
                    getTeamUsersDao().deleteUsersByTeamid(teamId);
                }
                if (teamUsersBeanArrayList != null) {
                    for (int i = 0; i < teamUsersBeanArrayList.size(); i++) {
                        TeamUsersBean teamUsersBean = teamUsersBeanArrayList.get(i);
                        // Row id is the team id, an underscore and the member's VX id, e.g.
                        // team_id 7 and VX id 12 give 7_12.
                        teamUsersBean.setId(team_id + "_" + StringUtil.getVXId(teamUsersBean.getUser_id()));
                        teamUsersBean.setTeam_id(team_id);
                        teamUsersBean.setC(timestamp);
                        teamUsersBean.setM(timestamp);
                        getTeamUsersDao().saveTeamUsers(teamUsersBean);
                    }
                }
                // Tells TeamListActivity to reload before this screen closes.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TeamListActivity.broadcast_tag).putExtra("reLoad", "reLoad"));
                endDialog();
                finish();
            } else if (whatAction.equalsIgnoreCase("load_userinfo")) {
                String isfri = result.getString("isfri");
                SerializableMap m = new SerializableMap();
                m.setMap(result);
                if (isfri.equalsIgnoreCase("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", m);
                    bundle.putString("toAddFriend", "toAddFriend");
                    startActivity(FriendinfoActivity.class, bundle);
                } else {
                    SerializableMap map = new SerializableMap();
                    map.setMap(result);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("map", map);
                    Intent intent = new Intent();
                    intent.setClass(this, FriendinfoActivity.class);
                    intent.putExtras(bundle2);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onDataError(String requestClassName, String whatAction, JSONObject result) {
        super.onDataError(requestClassName, whatAction, result);
        if (getUniqueRequestClassName().equalsIgnoreCase(requestClassName)) {
            // Only the save request closes the progress dialog; the screen stays open with its
            // edits so saving can be tried again.
            if (whatAction.equalsIgnoreCase("save_team")) {
                endDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
        MyUnregisterReceiver();
        super.onDestroy();
    }

    /**
     * Reuses an existing receiver object, but each call registers it again with a filter for
     * broadcast_tag.
     */
    private void initRegisterReceiver() {
        if (myBroadcastReceiver == null) {
            myBroadcastReceiver = new MyBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(broadcast_tag);
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    private void MyUnregisterReceiver() {
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an intent with this activity's action and a reLoad extra of reLoad refreshes
            // the list, and the refresh redraws the current list without reading the DAO again.
            if (intent != null && broadcast_tag.equalsIgnoreCase(intent.getAction())) {
                String type = intent.getStringExtra("reLoad");
                if (StringUtil.isNotNull(type) && "reLoad".equalsIgnoreCase(type)) {
                    setListViewData();
                }
            }
        }
    }
}
