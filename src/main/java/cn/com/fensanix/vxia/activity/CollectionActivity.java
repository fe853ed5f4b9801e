/*
 * Lists the user's favorites page by page in an XListView, filtered by search text and by a type
 * picked from a popup. Each reload resets the window to items 0–9, clears the adapter and calls
 * initData, which sends ServerUtil.listFavorite; load-more moves the window ten items forward. A
 * reset can happen while list requests are still unanswered, so pendingList and staleList count
 * them and drop replies that belong to a replaced list. Long-pressing an item offers deletion,
 * confirmed in a separate activity, and a successful delete reloads from the start.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.CollectionAdapter;
import cn.com.fensanix.vxia.adapter.GroupPopAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.CollectionBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.list.XListView;
import cn.com.fensanix.vxia.list.XListView.IXListViewListener;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DensityUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class CollectionActivity extends AbstractActivity implements
		IXListViewListener {
	@ViewInject(R.id.xListView)
	XListView xListView;
	/**
	 * begin and end bound the requested window and are sent as strings; each page spans ten items,
	 * for example 0–9, then 10–19.
	 */
	private int begin = 0;
	private int end = 9;
	// List requests sent but not yet answered, and how many of those belong to an earlier list.
	private int pendingList = 0;
	private int staleList = 0;
	private CollectionAdapter collectionAdapter;
	@ViewInject(R.id.listview_btnSearch)
	Button btnSearch;
	@ViewInject(R.id.listview_query)
	EditText query_text;
	@ViewInject(R.id.listview_search_clear)
	ImageButton clear_btn;
	private InputMethodManager inputMethodManager;
	private Handler mhandler;
	private String type = "";
	private PopupWindow pop;
	private ListView poplist;
	/**
	 * Id of the favorite chosen from the context menu, kept until the confirmation screen returns
	 * a result.
	 */
	private String toBedelid = "";
	private static final int REQUEST_CODE_DEL_COLLECTION = 0;
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			// The item opens WebviewActivity with its type. The body comes from the message for
			// TXT, from riak_pngs for FILE and from riak_img for IMAGE; any other type is sent
			// without a body.
			CollectionBean colleBean = (CollectionBean) arg0.getAdapter()
					.getItem(arg2);
			String type = colleBean.getType();

			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			if (type.equalsIgnoreCase("TXT")) {
				bundle.putString("body", colleBean.getMsg());
			} else if (type.equalsIgnoreCase("FILE")) {
				bundle.putString("body", colleBean.getRiak_pngs());
			} else if (type.equalsIgnoreCase("IMAGE")) {
				bundle.putString("body", colleBean.getRiak_img());
			}
			startActivity(WebviewActivity.class, bundle);
		}
	};

	@Event(value = R.id.listview_btnSearch, type = View.OnClickListener.class)
	private void searchOnclick(View v) {
		begin = 0;
		end = 9;
		collectionAdapter.clear();
		collectionAdapter.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		initData();
	}

	@Event(value = R.id.listview_search_clear, type = View.OnClickListener.class)
	private void clearOnclick(View v) {
		// Clearing the text fires the TextWatcher with an empty string, and that handler reloads
		// the unfiltered list.
		query_text.getText().clear();
		hideSoftKeyboard();
	}

	private void setTitleBar() {
		absSetBarTitleText("我的收藏");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CollectionActivity.this.finish();
			}
		});
		
		absGetButtonRight().setText("筛选");
		absGetButtonRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(v);
			}
		});
		
	}
	
	// 弹出筛选按钮
	private void showWindow(View v) {
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		// The popup and its list are built only on first use and reused after that; the list order
		// must match the positions handled in the click listener below.
		if (pop == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(R.layout.activity_pouplist, null);
			poplist = (ListView) view.findViewById(R.id.pop_listView);

			List<String> list = new ArrayList<String>();
			list.add("全部");
			list.add("FILE");
			list.add("TXT");
			list.add("IMAGE");
			GroupPopAdapter groupPopAdapter = new GroupPopAdapter(this, list);

			poplist.setAdapter(groupPopAdapter);

			pop = new PopupWindow(view, DensityUtil.dip2px(this, 130),
					WindowManager.LayoutParams.WRAP_CONTENT, true);
		}

		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// The background drawable lets a touch outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.showAsDropDown(v, 0, 0);

		poplist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first row maps to an empty type, which sends no type filter.
				if (position == 0) {
					type = "";
					fifter();
				} else if (position == 1) {
					type = "FILE";
					fifter();
				} else if (position == 2) {
					type = "TXT";
					fifter();
				} else if (position == 3) {
					type = "IMAGE";
					fifter();
				}
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
	}

	private void fifter() {
		begin = 0;
		end = 9;
		collectionAdapter.clear();
		collectionAdapter.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		initData();
	}

	void hideSoftKeyboard() {
		// The keyboard is hidden only when some view has focus, because that view's window token
		// is needed.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void initData() {
		super.initData();
		showDialog(this);
		// A first-page request starts a new list, so every request still pending at this point is
		// marked stale before this one is counted. Example: with two requests unanswered, a new
		// filter sets staleList to 2 and pendingList to 3; the next two replies are dropped and
		// the third is shown.
		if (begin == 0) {
			staleList = pendingList;
		}
		pendingList++;
		ServerUtil.listFavorite(getUniqueRequestClassName(), begin + "", end + "", query_text
				.getText().toString(), type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_search_xlistview);
		org.xutils.x.view().inject(this);
		this.setTitleBar();
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		mhandler = new Handler();

		collectionAdapter = new CollectionAdapter(this);
		xListView.setAdapter(collectionAdapter);
		// Pull-to-refresh stays off, and load-more stays off until a reply reports more items than
		// end.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(itemClickListener);
		xListView.setXListViewListener(this);
		this.registerForContextMenu(xListView);
        initData();

		query_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text only shows the search and clear buttons; the query is sent when
				// search is tapped. Emptying the field resets paging and reloads without a query
				// right away.
				if (s.length() > 0) {
					clear_btn.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
				} else {
					clear_btn.setVisibility(View.INVISIBLE);
					btnSearch.setVisibility(View.GONE);
					begin = 0;
					end = 9;
					collectionAdapter.clear();
					collectionAdapter.notifyDataSetChanged();
					xListView.setPullLoadEnable(true);
					initData();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// After one second the window moves ten items on, for example from 0–9 to 10–19. The load
		// indicators stop as soon as the request is sent, not when its reply arrives.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				begin = end + 1;
				end = begin + 9;
				initData();
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		}, 1000);
	}

	@Override
	public void onDataSucess(String uniqueID,String messageType, JSONObject data) {
		super.onDataSucess(uniqueID,messageType, data);

		if (uniqueID.equalsIgnoreCase(getUniqueRequestClassName())) {
			endDialog();
			if (messageType.equalsIgnoreCase("list_favorite")) {
				// Stale replies are dropped before parsing, so they neither add rows nor change
				// the load-more state.
				if (listReplyIsStale()) {
					return;
				}
				// total arrives as a string; a missing or non-numeric value makes parseInt throw
				// here.
				int total = Integer.parseInt(data.getString("total"));
				ArrayList<CollectionBean> list = JSON.parseObject(
						data.getString("list"),
						new TypeReference<ArrayList<CollectionBean>>() {
						});
				collectionAdapter.addNoticeBeans(list);
				collectionAdapter.notifyDataSetChanged();

				// Load-more stays on while end is below total: with total 25, end 9 and end 19
				// keep it on, and end 29 turns it off.
				if (end < total) {
					xListView.setPullLoadEnable(true);
				} else {
					xListView.setPullLoadEnable(false);
				}
			}else if (messageType.equalsIgnoreCase("del_favorite")) {
				// A successful delete reloads from the first page with the current query and type.
				fifter();
			}
		}
	}

	@Override
	public void onDataError(String uniqueID, String messageType, JSONObject data) {
		super.onDataError(uniqueID, messageType, data);
		// A failed list request is still counted as answered, so the pending and stale counts stay
		// in step with the requests sent.
		if (uniqueID.equalsIgnoreCase(getUniqueRequestClassName()) && messageType.equalsIgnoreCase("list_favorite")) {
			listReplyIsStale();
		}
	}

	/** Counts one list reply as answered; true when it answers an earlier list and is to be dropped. */
	private boolean listReplyIsStale() {
		// Replies are counted off in arrival order. While staleList is positive, each reply uses
		// up one stale slot and is dropped, and pendingList is kept from going below zero.
		if (pendingList > 0) {
			pendingList--;
		}
		if (staleList > 0) {
			staleList--;
			return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		this.getMenuInflater().inflate(R.menu.collection_delete, menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the deletion prompt sends delFavorite, using the id saved
		// when the menu item was chosen.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_DEL_COLLECTION) {
			showDialog(this);
			ServerUtil.delFavorite(getUniqueRequestClassName(), toBedelid);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.collection_del) {
			AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
			final int position = menuInfo.position;
			CollectionBean tbean = (CollectionBean) collectionAdapter
					.getItem(position - 1);
			toBedelid = tbean.getId();
			
			// Deletion is confirmed in a separate activity started for a result; the request
			// itself goes out in onActivityResult.
			Intent intent = new Intent(this,AlertDialog.class);
			intent.putExtra("titleIsCancel", true);
			intent.putExtra("msg", "确定取消收藏");
			intent.putExtra("cancel", true);
			startActivityForResult(intent, REQUEST_CODE_DEL_COLLECTION);
		}
		
		return super.onContextItemSelected(item);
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
