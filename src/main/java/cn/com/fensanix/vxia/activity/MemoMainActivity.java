package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupMemoAdapter;
import cn.com.fensanix.vxia.adapter.TodoSelectAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.TodoNum;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.list.ListViewForScrollview;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ListviewUtil;

import java.util.ArrayList;
import java.util.List;

public class MemoMainActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set in onCreate to the most recently created activity; nothing in this class clears it.
	 */
	public static MemoMainActivity instance;
	
	private TextView title;
	private ImageView title_iamgeview;
	private PopupWindow pop;
	private ListView poplist;
	private ScrollView scrollView;
	// 新建分组布局
	private RelativeLayout edit_lay;
	/**
	 * Rows for the type popup; showWindow replaces this list on every call and puts the "all" row
	 * at index 0.
	 */
	private List<TodoNum> groups;
	
	private TodoSelectAdapter memolistAdapter;
	private GroupMemoAdapter groupAdapter;
	private InputMethodManager inputMethodManager;

	@Override
	public void initData() {
	}

	private ImageButton clearSearch;
	private EditText query;
	private List<TodoBean> todoBeans;
	private TodoDao todoDao;
	/**
	 * Type id 0 loads items of every type. The popup selection and onActivityResult change it, and
	 * refreshList and filter read it.
	 */
	private int type = 0;
	/**
	 * Created the first time the popup opens and reused after that.
	 */
	private TodoTypeDao todoTypeDao = null;

	/**
	 * 按关键字过滤待办列表
	 * @param filter 搜索关键字
	 */
	private void filter(CharSequence filter) {
		// Uses the same type branching as refreshList but also passes the search text. clear()
		// empties the previous list object, and then the field is pointed at the DAO's new list.
		// The adapter is emptied before the new rows are added, so rows from the last query do not
		// stay.
		if (type == 0) {
			todoBeans.clear();
			todoBeans = todoDao.getTodoListFilter(filter.toString());
		} else {
			todoBeans.clear();
			todoBeans = todoDao.getTodoListFilterWithTypeid(type, filter.toString());
		}
		memolistAdapter.clear();
		memolistAdapter.addBeans(todoBeans);
		memolistAdapter.notifyDataSetChanged();
	}
	/**
	 * 设置标题栏
	 */
	private void setTitleBar() {

		findViewById(R.id.memo_main_new).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Opens the create screen with currIndex set to "1" and the saved
						// SELECT_TIME preference passed as selectTime.
						Bundle bundle = new Bundle();
						bundle.putString("currIndex", "1");
						bundle.putString("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
						startActivity(ToDoCreateActivity.class, bundle);
					}
				});
		findViewById(R.id.memo_more_type).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						showWindow(view);
					}
				});
		query = (EditText) findViewById(R.id.query);
		String strSearchHint = getResources().getString(R.string.search);
		query.setHint(strSearchHint);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change queries the DAO again with the whole current text. When the text
				// becomes empty, the filter runs with "" and then refreshList reloads the list
				// with no text condition.
				applySearchFilter(MemoMainActivity.this, s);
				if (s.length() > 0) {
					getClearSearch(MemoMainActivity.this).setVisibility(View.VISIBLE);
				} else {
					getClearSearch(MemoMainActivity.this).setVisibility(View.INVISIBLE);
					refreshList();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Clearing the text fires onTextChanged with an empty string, which hides this button and
		// reloads the full list.
		clearSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getQuery(MemoMainActivity.this).getText().clear();
				// 隐藏软键盘
				hideSoftKeyboard();
			}
		});
	}

	/**
	 * 软键盘隐藏
	 */
	void hideSoftKeyboard() {
		// Skips the hide when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN.
		// Otherwise it hides the keyboard using the focused view's window token, and does nothing
		// when no view has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			View localView = getCurrentFocus();
			if (localView != null) {
				inputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 调整窗口背景透明度
	 * 
	 * @param bgAlpha 透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// An alpha below 1 makes the activity window see-through. showWindow passes 0.6 when the
		// popup opens, and the dismiss listener passes 1 to restore it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 matches the edit button in the popup. The "type" extra must be a decimal
		// integer string, because Integer.parseInt throws NumberFormatException for anything else,
		// including a missing extra.
		if (data != null && requestCode == 8) {
			String typeStr = data.getStringExtra("type");
			type = Integer.parseInt(typeStr);
			title.setText(data.getStringExtra("typename"));
			refreshList();
		}
	}
	/**
	 * on click 事件列表
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.todo_back_layout:
				finish();
				break;
		}
	}
	/**
	 * 初始化界面和列表
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memo_main);
		instance = this;
		// 用于隐藏软键盘
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		setTitleBar();
		
		title = (TextView) findViewById(R.id.top_titleTextView);
		title_iamgeview = (ImageView) findViewById(R.id.top_progressImageView);
		findViewById(R.id.todo_back_layout).setOnClickListener(this);
		findViewById(R.id.top_right_layout).setOnClickListener(this);
		
		ListView listView = (ListView) findViewById(R.id.memo_main_listview);
		// The adapter starts with no data, and refreshList fills it at the end of onCreate.
		memolistAdapter = new TodoSelectAdapter(this, null);
		listView.setAdapter(memolistAdapter);
		listView.setOnItemClickListener(itemClickListener);
		groups = new ArrayList<TodoNum>();
		todoBeans = new ArrayList<TodoBean>();
		todoDao = new TodoDao(context);
		// Must run last, after the DAO, the list and the adapter all exist.
		refreshList();
	}
	
	/**
	 * item click listener
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
			// Reads the item from the adapter, so a filtered list gives the filtered row. Its pkid
			// is sent as a string under "id".
			TodoBean star = (TodoBean) parent.getAdapter().getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("id", String.valueOf(star.getPkid()));
			startActivity(ToDoDetailActivity.class, bundle);
		}
	};

	/**
	 * on pause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		boolean back2IconActivity = Constants.canUsePush;
	}
	/**
	 * on resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean back2IconActivity = Constants.canUsePush;
	}

	/**
	 * 刷新列表
	 */
	public void refreshList() {
		// Type 0 loads every item; any other value loads only items with that type id.
		if (type == 0) {
			todoBeans.clear();
			todoBeans = todoDao.getTodoAllList();

		} else {
			todoBeans.clear();
			todoBeans = todoDao.getTodoListByType(type);
		}
		memolistAdapter.clear();
		memolistAdapter.addBeans(todoBeans);
		memolistAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击popupWindow
	 */
	@SuppressWarnings("deprecation")
	public void showWindow(View parent) {
		// 1 切换为向上箭头
		title_iamgeview.setImageResource(R.drawable.top_arrow_shang);
		// 2 屏幕属性
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 4 获得类型列表
		if (todoTypeDao == null) {
			todoTypeDao = new TodoTypeDao(context);
		}
		// The DAO list replaces groups each time. A row with type id 0 and the total count from
		// getTodoTypeCount is then inserted at index 0, so position 0 always means "all".
		groups.clear();
		groups = todoTypeDao.getTodoTypeWithCount();
		// 查询数据库分类
		int totalnum = todoTypeDao.getTodoTypeCount();
		TodoNum webNum = new TodoNum();
		webNum.setTypeid(0);
		webNum.setTypename("全部");
		webNum.setNum(totalnum);
		groups.add(0, webNum);
		// The popup view and GroupMemoAdapter are built once and reused; later openings only swap
		// the adapter's rows. The edit button starts the folder list for result code 8 and closes
		// the popup.
		if (pop == null) {
			LayoutInflater mLinInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLinInflater.inflate(R.layout.activity_memo_type, null);
			poplist = (ListViewForScrollview) view.findViewById(R.id.memo_type_listView);
			scrollView = (ScrollView) view.findViewById(R.id.memo_scrollView);
			edit_lay = (RelativeLayout) view.findViewById(R.id.memo_type_edit_lay);
			view.findViewById(R.id.memo_type_edit_button).setOnClickListener(
					view1 -> {
						startActivityForResult(new Intent(context, ToDoFolderListActivity.class), 8);
						pop.dismiss();
					});
			groupAdapter = new GroupMemoAdapter(this);
			poplist.setAdapter(groupAdapter);
			groupAdapter.addBeans(groups);
			pop = new PopupWindow(view);
		} else {
			groupAdapter.clear();
			groupAdapter.addBeans(groups);
			groupAdapter.notifyDataSetChanged();;
		}
		// Scrolls back to the top each time the popup opens.
		scrollView.smoothScrollTo(0, 0);
		// 7 设置弹窗高度和宽度
		pop.setWidth(mWm.getDefaultDisplay().getWidth());// 宽度
		// 获取高度

		int lvh = ListviewUtil.getListViewHeight(poplist) + AppUtils.getViewHeight(edit_lay);
		if (lvh > mWm.getDefaultDisplay().getHeight() / 2) {
			pop.setHeight(mWm.getDefaultDisplay().getHeight() / 2);// 高度
		} else {
			pop.setHeight(lvh);// 高度
		}

		// 8 防止虚拟软键盘被弹出菜单遮住解决方法
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 9 设置弹窗属性
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// 为了点击 back 收起窗体窗口的显示
		pop.setBackgroundDrawable(new BitmapDrawable());

		// 背景调暗的本质实际就是操作背景透明度
		backgroundAlpha(0.6f);
		// 3 弹窗位置
		pop.showAsDropDown(parent, 0, 0);
		// 10 改变箭头的图标
		class poponDismissListener implements OnDismissListener {
			@Override
			public void onDismiss() {
				// Runs on every dismissal: picking an item, touching outside, pressing back or
				// using the edit button. It undoes the dimming and the up arrow set at the start
				// of showWindow.
				backgroundAlpha(1);
				title_iamgeview.setImageResource(R.drawable.top_arrow_xia);
			}
		}
		// 设置popupwindow关闭监听，当popupwindow关闭后，恢复默认透明度
		pop.setOnDismissListener(new poponDismissListener());

		// 弹窗listview item项setOnItemClickListener
		poplist.setOnItemClickListener((parent1, view, position, id) -> {
			// The "all" row (type id 0) sets the default title, and any other row shows its type
			// name. refreshList then loads the full list for the new type without the search text.
			TodoNum group = (TodoNum) parent1.getAdapter().getItem(position);
			type = group.getTypeid();
			if (type == 0) {
				title.setText("记事");
			} else {
				title.setText(group.getTypename());
			}
			// 刷新列表数据
			refreshList();

			if (pop != null) {
				pop.dismiss();
			}
		});
	}
	/**
	 * 返回清除搜索按钮
	 */
	static ImageButton getClearSearch(MemoMainActivity memoMainActivity) {
		// This and the static helpers below let the anonymous listeners in setTitleBar reach the
		// activity's private views and its filter method.
		return memoMainActivity.clearSearch;
	}
	/**
	 * 返回搜索输入框
	 */
	static EditText getQuery(MemoMainActivity memoMainActivity) {
		return memoMainActivity.query;
	}
	/**
	 * 返回标题箭头图标
	 */
	static ImageView getTitleImageView(MemoMainActivity memoMainActivity) {
		return memoMainActivity.title_iamgeview;
	}
	/**
	 * 调用过滤函数
	 */
	static void applySearchFilter(MemoMainActivity memoMainActivity, CharSequence s) {
		memoMainActivity.filter(s);

	}

}
