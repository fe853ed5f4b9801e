/*
 * Shows the locally stored groups as a searchable list and opens a group chat when a row is
 * tapped. onCreate wires up the list, the search box and the title bar. onResume reloads the
 * groups from GroupDao, sorts them and installs a fresh adapter each time, then shows the
 * empty-state layout only when there are no groups. Typed text goes to the adapter's filter, and
 * the clear button is visible only while the box has text. The static instance is set in onCreate
 * and reset to null in onDestroy.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.domain.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 群聊列表
 */
public class GroupsActivity extends AbstractActivity {
	private GroupAdapter groupAdapter;
	private ListView groupListView;
	private EditText query;
	private ImageButton clearSearch;
	private InputMethodManager inputMethodManager;
	private GroupDao groupDao;
	/**
	 * The same list object is handed to every new adapter, and onResume clears and refills it in
	 * place rather than replacing it.
	 */
	protected List<Group> grouplist;
	private LinearLayout groups_list_defualt_lay;
	/**
	 * Refers to the live activity from onCreate until onDestroy, and is null outside that span.
	 */
	public static GroupsActivity instance;

	@Override
	public void initData() {
		
	}


	/**
	 * 获取本地DB 群组信息
	 */
	private List<Group> loadGrouplist() {
		// Copies the map's values into a new list, so the list holds one entry per key GroupDao
		// returned.
		List<Group> grouplist = new ArrayList<Group>();
		Map<String, Group> groupmap = groupDao.getGroupList();
		for(Object key: groupmap.keySet()) {
			grouplist.add(groupmap.get(key.toString()));
		}
		// Sorts ascending with String.compareTo on the sort key, which is case-sensitive: for
		// example "B" sorts before "a" because uppercase letters have lower code points.
		Collections.sort(grouplist, new Comparator<Group>(){
			@Override
			public int compare(Group lhs,
					Group rhs) {
				return lhs.getSortKey().compareTo(rhs.getSortKey());
			}
		});
		return grouplist;
	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.fragment_groups_new);
		instance=this;
		groupDao=new GroupDao(this);
		setTitleBar();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		grouplist = new ArrayList<Group>();
		groupListView = (ListView) findViewById(R.id.groups_list);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps that arrive before onResume has created an adapter, or that land on
				// a position with no item.
				if(groupAdapter!=null&&groupAdapter.getItem(position)!=null){
						// 进入群聊
						Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
						// it is group chat
						intent.putExtra("chatType", 2);
						// The chat screen receives the group's username field as its group id.
						intent.putExtra("groupId", groupAdapter.getItem(position).getUsername());
						startActivityForResult(intent, 0);
				}
			}
		});
		query = (EditText) findViewById(R.id.query);
		Resources resource=this.getResources();
		String strSearch = resource.getString(R.string.search);
		query.setHint(strSearch);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		//绑定搜索监听
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (groupAdapter != null) {
					groupAdapter.getFilter().filter(s);
				}
				if (clearSearch != null) {
				    // INVISIBLE rather than GONE keeps the button's space in the layout, so the
				    // search box does not resize as text appears and disappears.
				    if (s.length() > 0) {
				    	clearSearch.setVisibility(View.VISIBLE);
				    } else {
				    	clearSearch.setVisibility(View.INVISIBLE);
				    }
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty sequence, which resets the
				// filter and hides this button again.
				query.getText().clear();
				hideSoftKeyboard();
			}
		});
		groups_list_defualt_lay = (LinearLayout) findViewById(R.id.groups_list_default_lay);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		boolean isActive=Constants.canUsePush;
		// Reloading on every resume lets groups created elsewhere, such as through the contact
		// picker opened from the title bar, appear when the user returns.
		grouplist.clear();
		grouplist.addAll(loadGrouplist());
		groupAdapter = new GroupAdapter(this, 1, grouplist);
		groupListView.setAdapter(groupAdapter);
		// The empty-state layout and the list swap visibility based on the unfiltered group count.
		if(grouplist.size()>0){
			groups_list_defualt_lay.setVisibility(View.GONE);
		}else{
			groups_list_defualt_lay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		boolean isActive=Constants.canUsePush;
	}
	
	
	
	void hideSoftKeyboard() {
		// The keyboard is hidden only when the window's soft input mode is not already hidden and
		// some view has focus, because hideSoftInputFromWindow needs that view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setTitleBar() {
		absSetBarTitleText("讨论组");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		absGetButtonRight().setBackgroundResource(R.drawable.add_new);
		absGetButtonRight().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// Opens the contact picker to create a group, tagged as coming from
				// MainActivity.TAG and with an empty list of existing members.
				Intent intent =new Intent(context,SelectPickContactsActivity.class);
				intent.putExtra("activityFrom", MainActivity.TAG);
				intent.putParcelableArrayListExtra("exitingMembers", new ArrayList<>());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void back(View view) {
		finish();
	}
	
}
