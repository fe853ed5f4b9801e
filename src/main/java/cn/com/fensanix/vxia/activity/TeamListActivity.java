/*
 * Shows the locally stored teams in a list, opens TeamCreateModifyActivity on a tap or on the
 * new-team row, and deletes a team after a long-press and confirmation. setData reloads every team
 * from TeamDao into one shared list that the adapter reads directly; it runs on each resume, on a
 * local broadcast carrying "reLoad", and after a confirmed delete. A delete goes long-press
 * (stores deleteteamid), then the yes/no dialog reporting back through mHandler, then the server
 * request, then onDataSucess, which removes the team and its users locally. The broadcast receiver
 * is registered from initData and unregistered in onDestroy.
 */
package cn.com.fensanix.vxia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.TeamBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.TeamDao;
import cn.com.fensanix.vxia.db.TeamUsersDao;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 功能描述：通讯录-分组
 */
public class TeamListActivity extends AbstractWhiteActivity implements
		View.OnClickListener {
	private View createTeamView;
	private ListView listView;
	private TeamListAdapter teamListAdapter;

	private TeamDao teamDao;
	/**
	 * The adapter is given this same list instance, so setData must clear and refill it in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<TeamBean> teamBeanArrayList;

	/**
	 * Set by the last long-press and read both when the request is sent and when the success
	 * callback arrives, so it must keep the same id until that response is handled.
	 */
	private String deleteteamid = "";

	/**
	 * Action for the local broadcast; to trigger a reload a sender must also put the extra
	 * "reLoad" with the value "reLoad" (compared ignoring case).
	 */
	public static final String broadcast_tag = "cn.com.fensanix.vxia.activity.TeamListActivity";
	private MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Passed to the yes/no dialog from the long-click listener; only the
	 * HANDLER_YESORNO_RIGHT_WHAT message starts the delete, and any other message is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// 确认删除
			if (message.what == HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT) {
				deleteTeamAction();
			}
		}
	};

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// equalsIgnoreCase returns false for a null action, so such intents are dropped here
			// as well.
			if (broadcast_tag.equalsIgnoreCase(intent.getAction())) {

				String str;
				str = intent.getStringExtra("reLoad");
				if (StringUtil.isNotNull(str)
						&& "reLoad".equalsIgnoreCase(str)) {
					setData();
				}
			}
		}
	}

	// 取消广播
	private void MyUnregisterReceiver() {
		if (myBroadcastReceiver != null) {
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcastReceiver);
			// Clearing the field lets a later initRegisterReceiver build a fresh receiver, and
			// makes a second call here do nothing.
			myBroadcastReceiver = null;
		}
	}

	// 发送删除请求
	private void deleteTeamAction() {
		if (StringUtil.isNotNull(deleteteamid)) {
			// The progress dialog is closed by endDialog in onDataSucess or onDataError for
			// "del_team".
			showCustomProgressDialog(this, "", false, false);
			// The unique request name tags the call so the callbacks below can ignore responses
			// that belong to other screens.
			ServerUtil.deleteTeam(getUniqueRequestClassName(), deleteteamid);
		}
	}

	// 注册广播监听
	private void initRegisterReceiver() {
		if (myBroadcastReceiver == null) {
			myBroadcastReceiver = new MyBroadcastReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(broadcast_tag);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
				.registerReceiver(myBroadcastReceiver, filter);
	}

	private void initView() {
		AbsGetTitleTextView().setText("分组");
		AbsGetRightImageview().setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.activity_teamlist_listview);
		View emptyView = findViewById(R.id.activity_teamlist_listview_emptyLinearLayout);
		// The list view shows this empty layout whenever the adapter count is 0.
		listView.setEmptyView(emptyView);

		createTeamView = findViewById(R.id.activity_teamlist_createteam_LinearLayout);
		createTeamView.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (teamBeanArrayList == null || position < 0
						|| position >= teamBeanArrayList.size()) {
					return;
				}
				Intent intent = new Intent(TeamListActivity.this,
						TeamCreateModifyActivity.class);
				// A tap passes the team's id and name, while the new-team row in onClick starts
				// the same activity with no extras.
				intent.putExtra("teamId", teamBeanArrayList.get(position)
						.getId());
				intent.putExtra("teamName", teamBeanArrayList.get(position)
						.getTeam_name());
				startActivity(intent);
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (teamBeanArrayList == null || position < 0
						|| position >= teamBeanArrayList.size()) {
					return false;
				}
				deleteteamid = teamBeanArrayList.get(position).getId();
				DialogUtil.showYesOrNoDialog(TeamListActivity.this, "确定删除?",
						"取消", "确定", mHandler);
				// Returning true consumes the long press, so onItemClick does not also fire and
				// open the edit screen.
				return true;
			}

		});

	}

	// 刷新
	private void setData() {
		if (teamDao == null) {
			teamDao = new TeamDao(this);
		}

		if (teamBeanArrayList == null) {
			teamBeanArrayList = new ArrayList<TeamBean>();
		}
		// Clearing first means a null result from the DAO leaves an empty list rather than stale
		// rows.
		teamBeanArrayList.clear();
		ArrayList<TeamBean> arrayList = teamDao.getAllTeamBeanList();
		if (arrayList != null) {
			teamBeanArrayList.addAll(arrayList);
		}

		// The first call creates and attaches the adapter; later calls only notify it, because it
		// already holds the refilled list.
		if (teamListAdapter != null) {
			teamListAdapter.notifyDataSetChanged();
		} else {
			teamListAdapter = new TeamListAdapter(this, teamBeanArrayList);
			listView.setAdapter(teamListAdapter);
		}
	}

	@Override
	public void initData() {
		super.initData();
		// No load here; onResume, which runs after onCreate, performs the first setData.
		initRegisterReceiver();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.activity_teamlist_createteam_LinearLayout) {
			startActivity(new Intent(TeamListActivity.this,
					TeamCreateModifyActivity.class));
			MtaManager.getInstance(context).trackCustomEvent(context,"event38","分组—新建分组");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_teamlist);
		MtaManager.getInstance(context).trackCustomEvent(context,"event37","通讯录—分组");
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyUnregisterReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.canUsePush) {}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.canUsePush) {}
		setData();
	}

	@Override
	public void onDataSucess(String requestClassName, String requestType,
			JSONObject result) {
		super.onDataSucess(requestClassName, requestType, result);
		if (getUniqueRequestClassName().equalsIgnoreCase(requestClassName)) {
			if (requestType.equalsIgnoreCase("del_team")) {
				if (teamDao == null) {
					teamDao = new TeamDao(this);
				}
				// Local rows are removed only after the server confirms, and the team's member
				// rows in TeamUsersDao are removed with it.
				teamDao.deleteTeamByTeamid(deleteteamid);
				TeamUsersDao teamUsersDao = new TeamUsersDao(this);
				teamUsersDao.deleteUsersByTeamid(deleteteamid);
				setData();// 刷新
				endDialog();
			}
		}
	}

	@Override
	public void onDataError(String requestClassName, String requestType,
			JSONObject result) {
		super.onDataError(requestClassName, requestType, result);
		if (getUniqueRequestClassName().equalsIgnoreCase(requestClassName)) {
			if (requestType.equalsIgnoreCase("del_team")) {
				endDialog();
			}
		}
	}

	/**
	 * 适配器
	 */
	class TeamListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<TeamBean> teamBeanArrayList;
		private LayoutInflater inflater;

		public TeamListAdapter(Context context,
				ArrayList<TeamBean> teamBeanArrayList) {
			this.mContext = context;
			this.teamBeanArrayList = teamBeanArrayList;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list, so a list view with no data shows the empty view.
			if (teamBeanArrayList == null) {
				return 0;
			}
			return teamBeanArrayList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_teamlist_adapter_item, null);
			}
			// A recycled row keeps its holder as its tag, so the findViewById lookups happen only
			// once for each inflated row.
			viewHolder = (ViewHolder) convertView.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				convertView.setTag(viewHolder);
			}

			TeamBean temp = teamBeanArrayList.get(position);
			// Shows the name with the member count, for example a team "Family" with num 3 appears
			// as "Family(3)".
			viewHolder.name.setText(temp.getTeam_name() + "(" + temp.getNum()
					+ ")");

			if (StringUtil.isNotNull(temp.getImg())) {
				// Requests a 100 by 100 image; group_icon is used both while loading and on
				// failure, and directly when there is no image.
				String url = StringUtil.getImageUrl(temp.getImg(), 100, 100);
				GlideManager.Companion.getInstance().loadImage(url,viewHolder.avatar,R.drawable.group_icon,R.drawable.group_icon);
			} else {
				viewHolder.avatar.setImageResource(R.drawable.group_icon);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView avatar;
			TextView name;
		}
	}
}
