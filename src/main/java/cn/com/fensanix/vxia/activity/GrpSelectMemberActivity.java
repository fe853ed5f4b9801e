/*
 * Lets the user pick one member of a group and returns that member to the calling screen. onCreate
 * reads the group id, and updateGroup then fetches the member ids on a background thread and posts
 * initView to the UI thread. initView looks for members found neither in the contacts nor among
 * the cached strangers, skipping the user's own id. If there are any, it requests all of them from
 * the server in one batch; onDataSucess saves the replies to StrangerDao and then builds the list.
 * Otherwise it builds the list at once. rushListview builds that list from contacts and strangers
 * and sorts it by header, and a tap returns result code 13 with the chosen member's id and name.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupMembChgAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.Sidebar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import cn.com.fensanix.vxia.util.PingYinUtil;

/**
 * 选择群聊组员
 */
public class GrpSelectMemberActivity extends AbstractActivity {
	private ListView list;
	private List<User> newlist;
	/**
	 * The user's own id, in the same id form as the group members, so the comparisons below can
	 * leave the user out of the list.
	 */
	private String my_hx_userid="";
	private StrangerDao strangerDao;
    private String groupid ;
    /**
     * Filled by the background thread in updateGroup before initView is posted, so initView and
     * rushListview can read it.
     */
    private List<String> hx_group_members;
    
    private void initView(){
    
	
				/**
				 * 判断群聊成员是否存在于list中，不存在则通过API获取
				 */
				List<String> notExistsUserVxIds = new ArrayList<String>();
				Map<String, User> hx_members = MyApp.getMyApp().getContactList();
				Map<String, User> hx_strangers = strangerDao.getContactList();
				// Each member id other than the user's own, compared case-insensitively, that is
				// missing from both maps is converted by StringUtil.getVXId and queued for lookup.
				for(String hx_grpId:hx_group_members){
					if(!hx_grpId.equalsIgnoreCase(my_hx_userid)){
						if(hx_members.get(hx_grpId)==null&&hx_strangers.get(hx_grpId)==null){
							notExistsUserVxIds.add(StringUtil.getVXId(hx_grpId));
						}
					}
				}
				if(notExistsUserVxIds.size()>0){
					// All missing ids go in one request joined by commas, so two missing members
					// produce two ids separated by a single comma.
					String allVxIds = StringUtil.join(notExistsUserVxIds, ",");
					// The progress dialog stays open until onDataSucess calls endDialog for this
					// activity's response.
					showDialog(this);
					ServerUtil.batchUserinfo(this.getUniqueRequestClassName(), allVxIds);
				}else {
					rushListview();
				}
    
    }
	private void rushListview(){
		Map<String, User> hx_members = MyApp.getMyApp().getContactList();
		Map<String, User> hx_strangers = strangerDao.getContactList();
				for(String hx_grpId:hx_group_members){
					if(!hx_grpId.equalsIgnoreCase(my_hx_userid)){
						// A contact entry is added as it is. A stranger entry is copied into a new
						// User with its avatar, its nick and a computed header. A member found in
						// neither map is left out.
						if(hx_members.get(hx_grpId)==null){
							
							if(hx_strangers.get(hx_grpId)!=null){
							User user = new User(hx_grpId);
							user.setAvatar(hx_strangers.get(hx_grpId).getAvatar());
							user.setNick(hx_strangers.get(hx_grpId).getNick());
							// The header comes only from the nick's first character: the loop runs
							// once, and it keeps the uppercased first letter of that character's
							// pinyin. If toPinyin returned "zhang", the header would be "Z"; an
							// empty pinyin leaves the header empty.
							String groupmemberinitial=hx_strangers.get(hx_grpId).getNick().substring(0,1);
							String groupmembersex="";
							for(int i=0;i<groupmemberinitial.length();i++){
							    String cn =PingYinUtil.toPinyin(groupmemberinitial.charAt(i));
							    if (!TextUtils.isEmpty(cn)) {
							    	groupmembersex += cn.toUpperCase().substring(0, 1);
							    }
							}
							user.setHeader(groupmembersex);
							// newlist is never cleared, so each call to this method appends to it.
							newlist.add(user);
							}
						}else{
							newlist.add(hx_members.get(hx_grpId));
						}
					}
				}
				

				// Orders members by header with StringUtil.userCompareTo, which is what lets the
				// sidebar jump to sections by letter.
				Collections.sort(newlist, new Comparator<User>(){
					@Override
					public int compare(User lhs, User rhs) {
						return StringUtil.userCompareTo(lhs.getHeader(), rhs.getHeader());
					}
				});
				
				GroupMembChgAdapter adapter = new GroupMembChgAdapter(this, R.layout.row_contact, newlist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
    }
    
    @Override
	public void onDataSucess(String uniquePerRequestClassName,
			String action, JSONObject jsonBject) {
		super.onDataSucess(uniquePerRequestClassName, action, jsonBject);
		// Handles only responses tagged with this activity's unique request name; responses to
		// other screens' requests pass through untouched.
		if(uniquePerRequestClassName.equalsIgnoreCase(getUniqueRequestClassName())){
			endDialog();
		   JSONArray datas = jsonBject.getJSONArray("list");
		   int len = datas.size();
		   // Each returned item becomes a stranger whose id is derived from "id", with name and
		   // image defaulting to empty strings. rushListview then reads these back through
		   // strangerDao.getContactList.
		   for(int i=0;i<len;i++){
			   JSONObject item = datas.getJSONObject(i);
			   String vx_id = item.getString("id");
			   String hx_id = StringUtil.getHXId(vx_id);
			   User u = new User(hx_id);
			   u.setNick(StringUtil.getDefaultValueFromMap(item, "name", "").toString());
			   u.setAvatar(StringUtil.getDefaultValueFromMap(item, "img", "").toString());
			   strangerDao.saveContact(u);
		   }
		   
		   rushListview();
		}
	}
	
	private void setTitleBar() {
		absSetBarTitleText("选择组员");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		absHideButtonRight(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_listview_and);
		setTitleBar();
		Intent intent = getIntent();
		groupid = intent.getStringExtra("groupId");
		newlist = new ArrayList<User>();
		list = (ListView) findViewById(R.id.and_list);
		
		Sidebar sidebar = (Sidebar) findViewById(R.id.and_sidebar);
		sidebar.setListView(list, 1);
		my_hx_userid = StringUtil.getHXId(MyPreference.getInstance().getLoginUserId());
		strangerDao = new StrangerDao(this);
		updateGroup();	
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = (User)parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra("user_id", user.getUsername());
				// Spaces are stripped from the nickname before it is returned to the caller.
				intent.putExtra("user_name", user.getNick().replaceAll(" ", ""));
				// The result code is 13, not RESULT_OK, so the caller has to check for 13 to
				// recognise a selection.
				setResult(13, intent);
				finish();
			}
			
		});
		
		}
	
	protected void updateGroup() {
		// The thread reads the group's members, then posts initView to the UI thread, so all of
		// initView runs on the main thread after onCreate returns.
		new Thread(new Runnable() {
			public void run() {
				try {
					// If getGroupMembers throws, the empty catch below swallows the exception,
					// initView never runs, and the list stays empty.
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
	
	@Override
	protected void onPause() {
		super.onPause();
		boolean isActive=Constants.canUsePush;
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean isActive=Constants.canUsePush;
	}
	
	
}
