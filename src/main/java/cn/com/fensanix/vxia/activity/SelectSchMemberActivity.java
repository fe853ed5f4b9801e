/*
 * Lets the user pick members from the app's cached contact list and hands the chosen usernames on.
 * Contacts come from MyApp's contact list, minus two placeholder entries, sorted by header and
 * bound to a checkbox list. The username-keyed selectMap is the shared state: row checkboxes, row
 * clicks and tag clicks all edit it, and the tag cloud and the save button label are rebuilt from
 * it. Search text is turned into pinyin and used to reload the adapter from UserDao; clearing the
 * text restores the full list. Saving returns the result to the caller when "exitingMembers" were
 * passed in, otherwise it opens PactSetActivity.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.adapter.MemberAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.TagBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.view.Sidebar;
import cn.com.fensanix.vxia.view.TagCloudView;

import cn.com.fensanix.vxia.util.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加约法成员
 */
public class SelectSchMemberActivity extends BaseActivity {
	private PickContactAdapter contactAdapter;
	/**
	 * Chosen users keyed by username; rows re-derive their checkbox state from it on every bind,
	 * so removing a key and refreshing the adapter unchecks that row.
	 */
	private Map<String, User> selectMap;
	private TagCloudView select_member_tagcloudview;
	private RelativeLayout tag_lay;
	/**
	 * Mirror of selectMap rebuilt by viewTag; its indexes match the tag cloud positions used in
	 * onTagClick.
	 */
	private List<TagBean> tagList;
	private Button saveBtn;
	private TextView textView;
	/**
	 * Usernames passed in by the caller; whether it is empty decides which branch save takes.
	 */
	private List<String> exitingMembers;
	private View search_bar_view;// 全局的搜索View
	private EditText search_edittext;
	private InputMethodManager inputMethodManager;
	private LinearLayout contact_default_lay;
	private View search_input_lay;
	private UserDao userDao;
	private TextView input_cancel;// 取消搜索

	@Override
	public void back(View v) {
		finish();
	}

	private class PickContactAdapter extends MemberAdapter {

		/**
		 * True while getView binds a row, so a checked-state change fired by binding does not
		 * clear the search box or hide the keyboard.
		 */
		private boolean loading = false;

		public PickContactAdapter(Context context, int resource,
				List<User> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			loading = true;
			View view = super.getView(position, convertView, parent);
			final User user = getItem(position);
			
			// Rows with no user are hidden and returned early, with loading reset first so later
			// user clicks still count as user actions.
			if(user==null){
				loading = false;
				view.setVisibility(View.GONE);
				return view;
			}else{
				view.setVisibility(View.VISIBLE);
			}
			
			final String username = getItem(position).getUsername();
			CheckBox checkBox = (CheckBox) view.findViewById(id.checkbox);
			// 选择框checkbox
			checkBox.setBackgroundResource(R.drawable.checkbox_bg_selector);

			// The listener is replaced on every bind because row views are recycled; it captures
			// this row's position and username.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (arg1) {
						selectMap.put(username, getItem(position));
					} else {
						selectMap.remove(username);
					}
					viewTag();
					if (!loading) {
						search_edittext.getText().clear();
						// 隐藏软键盘
						hideInputMode(search_edittext);
					}
				}
			});
			// Runs after the listener is attached, so a changed state fires it with loading true:
			// it re-puts or removes the same key and rebuilds the tags, but leaves the search text
			// alone.
			if (selectMap.get(username) != null)
				checkBox.setChecked(true);
			else
				checkBox.setChecked(false);
			loading = false;
			return view;
		}
	}

	/**
	 * Iteration follows HashMap key order, not the order of selection, so tag order can differ
	 * from click order.
	 */
	private void viewTag() {
		tagList.clear();
		for (String userId : selectMap.keySet()) {
			TagBean tagBean = new TagBean();
			tagBean.setId(userId);
			tagBean.setTagName(selectMap.get(userId).getNick());
			tagList.add(tagBean);
		}
		setSaveBtnText();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_memeber_contacts);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		selectMap = new HashMap<String, User>();
		tag_lay = (RelativeLayout) findViewById(id.tag_lay);
		select_member_tagcloudview = (TagCloudView) findViewById(id.select_member_tagcloudview);
		tagList = new ArrayList<TagBean>();
		saveBtn = (Button) findViewById(id.select_member_btn);
		textView = (TextView) findViewById(id.floating_hint);
		exitingMembers = getIntent().getStringArrayListExtra("exitingMembers");
		if (exitingMembers == null)
			exitingMembers = new ArrayList<String>();

		List<User> alluserList = new ArrayList<User>();
		// 过滤掉item_new_friends、item_groups等Tag
		for (User user : MyApp.getMyApp().getContactList().values()) {
			// Drops the "item_new_friends" and "item_groups" entries so only real contacts are
			// listed.
			if ((!user.getUsername().equals("item_new_friends") & !user
					.getUsername().equals("item_groups")))
				alluserList.add(user);
		}
		// 主界面,通讯录无联系人布局
		FrameLayout framelayout = (FrameLayout) findViewById(id.select_member_framelayout);
		LinearLayout emptyfriendlay = (LinearLayout) findViewById(id.select_member_add_fri_lay);
		if (alluserList.size() > 0) {
			framelayout.setVisibility(View.VISIBLE);// 展示主界面
			// The floating hint stays visible only when there are one or two contacts.
			if (alluserList.size() > 2) {
				textView.setVisibility(View.INVISIBLE);// 覆盖层暂时隐藏
			} else {
				textView.setVisibility(View.VISIBLE);// 显示覆盖层
			}
			// 对list进行排序
			Collections.sort(alluserList, new Comparator<User>() {
				@Override
				public int compare(User lhs, User rhs) {
					return StringUtil.userCompareTo(lhs.getHeader(), rhs.getHeader());
				}
			});
			ListView listView = (ListView) findViewById(id.list);
			contactAdapter = new PickContactAdapter(this, R.layout.row_contact_with_checkbox, alluserList);
			listView.setAdapter(contactAdapter);
			//填充已有的成员,变成已选中状态
			if(exitingMembers.size()>0){
				for(int i=0;i<alluserList.size();i++){
					if(exitingMembers.contains(alluserList.get(i).getUsername())){
						selectMap.put(alluserList.get(i).getUsername(),alluserList.get(i));
					}
				}
				viewTag();
			}
			// 搜索View
			search_bar_view = findViewById(id.search_bar_view);
			search_edittext = (EditText) findViewById(id.search_query);
			search_input_lay = findViewById(id.search_input_lay);
			input_cancel = (TextView) findViewById(id.search_cancel);
			contact_default_lay = (LinearLayout) findViewById(id.contact_default_lay);
			int padding = AppUtils.dip2px(context, 12);
			Drawable drawable = getResources().getDrawable(
					R.drawable.input_search);
			// setCompoundDrawables uses the drawable's existing bounds, so they are set first to a
			// 12dp square.
			drawable.setBounds(0, 0, padding, padding);// 第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
			search_edittext.setCompoundDrawables(drawable, null, null, null);// 只放左边
			final ImageView del = (ImageView) findViewById(id.search_bar_del);
			search_edittext.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// filter ignores blank input, so when the text becomes empty the full list is
					// restored by refreshList instead.
					filter(s);
					if (s.length() > 0) {
						del.setVisibility(View.VISIBLE);
					} else {
						del.setVisibility(View.INVISIBLE);
						refreshList();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Clearing the text fires onTextChanged with an empty string, which reloads
					// the full list.
					search_edittext.getText().clear();
					hideInputMode(search_edittext);
				}
			});
			// 输入框
			search_bar_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					search_bar_view.setVisibility(View.GONE);
					search_input_lay.setVisibility(View.VISIBLE);
					search_edittext.requestFocus();
					showInputMode(search_edittext);
				}
			});
			// 取消
			input_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					search_bar_view.setVisibility(View.VISIBLE);
					search_input_lay.setVisibility(View.GONE);
					search_edittext.setText("");
					hideInputMode(search_edittext);
				}
			});
		//联系人侧边单个字母搜索
		((Sidebar) findViewById(id.sidebar)).setListView(listView,4);
			// Toggling the checkbox goes through the row's listener with loading false, so a row
			// tap also clears the search and hides the keyboard.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long idl) {
							CheckBox checkBox = (CheckBox) view.findViewById(id.checkbox);
							checkBox.toggle();
						}
					});
			select_member_tagcloudview.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
						@Override
						public void onTagClick(int position) {
							// The tag at this position has its key removed from selectMap, and
							// tagList is edited in place rather than rebuilt; the adapter refresh
							// then unchecks the matching row.
							selectMap.remove(tagList.get(position).getId());
							tagList.remove(position);
							select_member_tagcloudview.setTags(tagList);
							contactAdapter.notifyDataSetChanged();
							setSaveBtnText();
						}
					});
			listView.setOnTouchListener(new ListView.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							// 点击屏幕,隐藏键盘
							hideInputMode(search_edittext);
							// Returning false leaves the touch to the list, so scrolling and item
							// clicks still work.
							return false;
						}
					});
		} else {
			emptyfriendlay.setVisibility(View.VISIBLE);//展示空通讯录布局
			// 进入手机通讯录界面
			findViewById(id.select_member_add_fri_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With no contacts, the screen sends the user to add one and closes itself.
					startActivity(new Intent(context,AddContactActivity.class));
					finish();
				}
			});
		}
	}

	/**
	 * 获取待添加到约法的联系人
	 */
	private List<String> getToBeAddMembers() {
		// Order follows selectMap's HashMap keys.
		List<String> names = new ArrayList<String>();
		for (String username : selectMap.keySet())
			names.add(username);
		return names;
	}

	/**
	 * 设置button
	 */
	private void setSaveBtnText() {
		if (selectMap.size() > 0) {
			// For example, three selected users give the label "约TA(3)" and show the tag area;
			// zero hides it.
			saveBtn.setText(String.format("约TA(%d)", selectMap.size()));
			tag_lay.setVisibility(View.VISIBLE);
			select_member_tagcloudview.setTags(tagList);
		} else {
			saveBtn.setText("约TA");
			tag_lay.setVisibility(View.GONE);
		}
	}
	@Override
	public void initData() {
	}

	/**
	 * 隐藏键盘
	 */
	public void hideInputMode(View editText) {
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 显示键盘
	 */
	public void showInputMode(View editText) {
		if (inputMethodManager != null) {
			inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * 需要时隐藏软键盘
	 */
	void hideSoftKeyboard() {
		// Hides only if the window is not already in the hidden soft-input state and some view has
		// focus.
		if (SelectSchMemberActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (SelectSchMemberActivity.this.getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(SelectSchMemberActivity.this.getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 搜索框过滤数据
	 */
	private void filter(CharSequence s) {
		// Empty input leaves the current list untouched.
		if (!StringUtil.isNotNull(s.toString()))
			return;
		String str = s.toString();
		String strPinyin = "";
		// Each character's full pinyin is lowercased and appended; characters with no pinyin
		// result add nothing.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String pinyinStr = PingYinUtil.toPinyin(c);// 将汉字转换为全拼
			if (!TextUtils.isEmpty(pinyinStr))
				strPinyin += pinyinStr.toLowerCase();
		}
		// If no character produced pinyin, no query is made and the list stays as it was.
		if (strPinyin.equalsIgnoreCase(""))
			return;
		if (userDao == null) {
			userDao = new UserDao(context);
		}
		// The query gets both the pinyin string and the raw input text.
		List<User> alluserList = userDao.getUserlistByFitler(strPinyin,s.toString());//根据过滤字段查询数据
		//根据header进行排序
		Collections.sort(alluserList, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				// Search results are sorted with plain String.compareTo on the header, while the
				// full list uses StringUtil.userCompareTo.
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
		});
		// The adapter's contents are replaced, not appended to; checkbox states still come from
		// selectMap, so earlier selections survive filtering.
		contactAdapter.clearList();
		contactAdapter.addNoticeBeans(alluserList);
		contactAdapter.notifyDataSetChanged();
	}

    /**
     * 刷新全局的List
     */
    private void refreshList() {
        // Rebuilds the list with the same exclusions and sort as onCreate.
        List<User> alluserList = new ArrayList<User>();
        for (User user : MyApp.getMyApp().getContactList().values()) {
            if ((!user.getUsername().equals("item_new_friends") & !user
                    .getUsername().equals("item_groups")))
                alluserList.add(user);
        }
        // 对list进行排序
        Collections.sort(alluserList, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {

                return StringUtil.userCompareTo(lhs.getHeader(),rhs.getHeader());
            }
        });
        contactAdapter.clearList();
        contactAdapter.addNoticeBeans(alluserList);
        contactAdapter.notifyDataSetChanged();
    }

	public void save(View v) {
		// Holds every selected username, including pre-checked existing members that were not
		// unchecked.
		List<String> toBeAddMembers = getToBeAddMembers();
		if (toBeAddMembers.size() > 0) {
			//变更请求
			if(exitingMembers.size()>0){
				Intent backIntent = new Intent();
				backIntent.putExtra("newmembers", toBeAddMembers.size() <= 0 ? new String[0] : toBeAddMembers.toArray(new String[toBeAddMembers.size()]));
				setResult(RESULT_OK,backIntent);
				finish();
			}else{
				//新增的请求
				Bundle bundle = new Bundle();
				// Otherwise the selection is put in a Bundle under the same "newmembers" key and
				// passed to PactSetActivity.
				bundle.putStringArray("newmembers", toBeAddMembers.size() <= 0 ? new String[0] : toBeAddMembers.toArray(new String[toBeAddMembers.size()]));
				startActivity(PactSetActivity.class, bundle);
				finish();
			}
		} else {
			// Nothing is selected, so the user is asked to pick at least one member and the screen
			// stays open.
			ToastUtil.show(context, "至少选择一位成员", 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean canUsePush = Constants.canUsePush;
	}

	@Override
	protected void onPause() {
		super.onPause();
		boolean canUsePush = Constants.canUsePush;
	}
}
