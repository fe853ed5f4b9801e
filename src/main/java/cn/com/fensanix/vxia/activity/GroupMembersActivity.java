/*
 * Shows the members of a chat group, opens a member's profile on tap, invites contacts, and lets
 * the group admin remove members. onCreate reads the group ids and admin from the intent, then
 * updateGroup fetches member ids on a background thread and passes them to initView on the UI
 * thread. initView requests profiles for members who are neither contacts nor stored strangers,
 * and the batch_userinfo reply saves them through StrangerDao before rushListview builds the list.
 * A group_chg_users reply clears the list, reruns updateGroup and sets hasModify, so back then
 * returns result code 1.
 */
package cn.com.fensanix.vxia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupMemberAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.cache.MyPreference;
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

public class GroupMembersActivity extends AbstractActivity {
	private ListView list;
	private ProgressDialog progressDialog;
	private String groupid;
	private String vx_groupid;
	private List<User> newlist;
	private List<String> hx_group_members;
	private String admin;
	/**
	 * Assigned in initView, so before the first member load finishes it is null and the admin
	 * check in the long-click handler fails.
	 */
	private String currenuser;
	/**
	 * Set after a successful join or exit reply; back then calls setResult(1) so the caller can
	 * tell the group changed.
	 */
	private boolean hasModify = false;
	/**
	 * Holds the username of the member being removed while the exit request is pending; cleared
	 * when the reply arrives.
	 */
	private String tobeDelet = "";

	private android.app.AlertDialog.Builder dialog;

	public static GroupMembersActivity instant;
	private StrangerDao strangerDao;
	private static final int REQUEST_CODE_ADD_USER = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		absSetContentView(R.layout.activity_listview);

		setTitleBar();
		instant = this;
		groupid = getIntent().getStringExtra("groupId");
		admin = getIntent().getStringExtra("admin");
		vx_groupid = getIntent().getStringExtra("vx_grpid");
		newlist = new ArrayList<>();
		list = ((ListView) findViewById(R.id.list));

		dialog = new android.app.AlertDialog.Builder(this);
		strangerDao = new StrangerDao(this);
		updateGroup();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				User tobeLook = ((User) parent.getAdapter().getItem(position));
				// Ids are compared in VX form, so tapping your own row shows a toast instead of
				// requesting a profile; the load_userinfo reply opens FriendinfoActivity.
				if (!StringUtil.getVXId(tobeLook.getUsername())
						.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
					showDialog(context);
					ServerUtil.loadUserinfo(getUniqueRequestClassName(),
							StringUtil.getVXId(tobeLook.getUsername()),
							"addfri");
				} else {
					ToastUtil.show(context, "不能添加自己为好友", Toast.LENGTH_SHORT);
				}

			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				final User tobeDeleteUser = ((User) arg0.getAdapter().getItem(
						arg2));
				// Row 0 is skipped because rushListview inserts the admin there, and the delete
				// menu appears only when the logged-in user equals admin.
				if (arg2 > 0 && StringUtil.isNotNull(admin)) {

					if (admin.equalsIgnoreCase(currenuser)) {

						final String[] items = { "删除成员" };

						// The same builder is reused, and setItems replaces the previous listener
						// on each long press.
						dialog.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									deleteContact(tobeDeleteUser);

								}
							}
						});
						dialog.create();
						dialog.show();
					}
				}
				return true;
			}

		});


	}

	private void initView() {
		List<String> listVxIds = new ArrayList<>();
		Map<String, User> users = MyApp.getMyApp().getContactList();
		Map<String, User> strangers = strangerDao.getContactList();
		currenuser = MyPreference.getInstance().getLoginUserId();
		// Collects VX ids of members other than the current user that are in neither map; e.g.
		// members [a, b, me] with a a contact gives [vx(b)] and one batch request.
		for (String group_mem : hx_group_members) {
			if (!group_mem.equalsIgnoreCase(StringUtil.getHXId(currenuser))) {
				if (users.get(group_mem) == null
						&& strangers.get(group_mem) == null) {
					listVxIds.add(StringUtil.getVXId(group_mem));
				}
			}

		}
		// When every member is already known the list is built at once; otherwise it waits for the
		// batch_userinfo reply.
		if (listVxIds.size() > 0) {
			String ids = StringUtil.join(listVxIds, ",");
			showDialog(this);
			ServerUtil.batchUserinfo(getUniqueRequestClassName(), ids);
		} else {
			rushListview();
		}
	}

	/**
	 * Appends to newlist without clearing it, so callers must clear it first, as the
	 * group_chg_users branch does. Members missing from both maps are left out, the admin goes to
	 * index 0, and the current user is built from the stored name and avatar.
	 */
	private void rushListview() {
		Map<String, User> users = MyApp.getMyApp().getContactList();
		Map<String, User> strangers = strangerDao.getContactList();
		String hx_adminID = StringUtil.getHXId(admin);
		for (String group_mem : hx_group_members) {
			if (!group_mem.equalsIgnoreCase(StringUtil.getHXId(currenuser))) {
				if (users.get(group_mem) == null) {
					if (strangers.get(group_mem) != null) {
						if (group_mem.equalsIgnoreCase(hx_adminID)) {
							newlist.add(0, strangers.get(group_mem));
						} else {
							newlist.add(strangers.get(group_mem));
						}
					}
				} else {
					if (group_mem.equalsIgnoreCase(hx_adminID)) {
						newlist.add(0, users.get(group_mem));
					} else {
						newlist.add(users.get(group_mem));
					}
				}

			} else {
				String userName = MyPreference.getInstance().getName();
				String userImg = MyPreference.getInstance().getUserImg();
				User user = new User(StringUtil.getHXId(currenuser));
				user.setAvatar(userImg);
				user.setNick(userName);
				if (group_mem.equalsIgnoreCase(hx_adminID)) {
					newlist.add(0, user);
				} else {
					newlist.add(user);
				}
			}

		}
		// A new adapter is created on every rebuild rather than updating the old one.
		BaseAdapter adapter = new GroupMemberAdapter(GroupMembersActivity.this,
				R.layout.row_contact, newlist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void setTitleBar() {
		absSetBarTitleText("组员");

		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		absGetButtonRight().setText("邀请");
		absGetButtonRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(
						(new Intent(GroupMembersActivity.this, GroupPickContactsActivity.class)
								.putExtra("groupId", groupid)),
						REQUEST_CODE_ADD_USER);

			}
		});
	}

	@Override
	public void back(View view) {

		if (hasModify) {
			setResult(1);
		}
		finish();
	}

	/**
	 * 增加群成员
	 *
	 */
	private void addMembersToGroup(String[] newmembers) {
		showDialog(this);
		// Picked usernames are converted to VX form and sent with the "join" action.
		String userStr = StringUtil.getVXUsers(newmembers);
		ServerUtil.groupChgUsers(getUniqueRequestClassName(), vx_groupid, "join", userStr);

	}

	/**
	 * 记录待删除的成员
	 *
	 * @param tobeDeleteUser
	 */
	private void deleteContact(final User tobeDeleteUser) {
		showDialog(GroupMembersActivity.this);
		tobeDelet = tobeDeleteUser.getUsername();
		// Removal sends only the one member's VX id with the "exit" action.
		ServerUtil.groupChgUsers(getUniqueRequestClassName(), vx_groupid, "exit", StringUtil.getVXId(tobeDelet));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's data is read only when it returns RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_ADD_USER:// 添加群成员
					addMembersToGroup(data.getStringArrayExtra("newmembers"));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressedSupport() {
		back(null);
	}

	@Override
	public void onDataSucess(String tag, String url, JSONObject obj) {
		super.onDataSucess(tag, url, obj);
		// Only replies tagged with this activity's request name are handled, and the progress
		// dialog is closed before branching on the url.
		if (tag.equalsIgnoreCase(getUniqueRequestClassName())) {
			endDialog();
			if (url.equalsIgnoreCase("batch_userinfo")) {
					JSONArray data = obj.getJSONArray("list");
					for (int j = 0; j < data.size(); j++) {
						JSONObject info = data.getJSONObject(j);
						// Each returned profile is stored as a stranger under the HX form of its
						// id, with empty name or image when missing, so the next rushListview
						// finds it.
						User user = new User(StringUtil.getHXId(info.getString("id")));
						user.setNick(StringUtil.getDefaultValueFromMap(info, "name", "").toString());
						user.setAvatar(StringUtil.getDefaultValueFromMap(info, "img", "").toString());
						strangerDao.saveContact(user);

					}
					rushListview();

			} else if (url.equalsIgnoreCase("group_chg_users")) {
				hasModify = true;
				try {
					newlist.clear();
					tobeDelet = "";
					// Membership is reloaded from the SDK instead of editing newlist locally,
					// which keeps the admin ordering and stranger lookup the same as on first
					// load.
					updateGroup();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (url.equalsIgnoreCase("load_userinfo")) {
				String isfri = obj.getString("isfri");
				SerializableMap map = new SerializableMap();
				map.setMap(obj);
				// When isfri is "0" the bundle also carries the toAddFriend flag; otherwise only
				// the profile map is passed.
				if (isfri.equalsIgnoreCase("0")) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("map", map);
					bundle.putString("toAddFriend", "toAddFriend");
					startActivity(FriendinfoActivity.class, bundle);
				}else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("map", map);
					startActivity(FriendinfoActivity.class, bundle);
				}

			}
		}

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

	/**
	 * Any exception from the SDK call is swallowed, so on failure initView never runs and the list
	 * keeps its previous contents.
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
}
