package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.ToDolistAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.Todo2Dao;

import java.util.ArrayList;

public class FinishedToDo2Activity extends AbstractActivity {

	/**
	 * 待办数据
	 */
	private ArrayList<Todo2Bean> todo2BeanList;
	/**
	 * 待办数据的本地数据库操作
	 */
	private Todo2Dao todo2Dao;
	/**
	 * 待办条目内容显示适配器
	 */
	private ToDolistAdapter toDolistAdapter;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					todo2BeanList = (ArrayList<Todo2Bean>) msg.obj;
					setData();
					break;
				}
			}
		}
	};

	/**
	 * 已完成待办的listview
	 */
	private ListView listView;

	/**
	 * 从数据库里，获得已完成待办的数据
	 */
	private void getData() {
		// The DAO is created once and reused by each later load.
		if (todo2Dao == null) {
			todo2Dao = new Todo2Dao(this);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The database read runs on a plain background thread, and the result reaches the
				// main thread only through the message.
				ArrayList<Todo2Bean> list = todo2Dao.getTodoAllListByisend("2");

				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private void initView() {

		listView = (ListView) findViewById(R.id.activity_finishedtodo2_ListView);

	}

	/**
	 * The adapter is cleared before adding, so repeated resumes replace rows instead of
	 * duplicating them.
	 */
	private void setData() {
		toDolistAdapter.setShowOffDay(true);
		toDolistAdapter.setSortBy("4");
		toDolistAdapter.clear();
		toDolistAdapter.addBeans(todo2BeanList);
		toDolistAdapter.notifyDataSetChanged();
	}

	private void setTitleBar() {
		absSetBarTitleText("已完成待办");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		absHideButtonRight(true);


	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_finishedtodo2);

		setTitleBar();

		initView();

		initData();
	}

	@Override
	public void initData() {
		super.initData();

		// The adapter is created once. initData must follow initView because it attaches the
		// adapter to listView.
		if (toDolistAdapter == null) {
			toDolistAdapter = new ToDolistAdapter(this, mHandler);
			toDolistAdapter.setSortBy("4");
		}
		listView.setAdapter(toDolistAdapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		boolean canUsePush = Constants.canUsePush;
	}

	@Override
	protected void onResume() {
		super.onResume();

		getData();

		boolean canUsePush = Constants.canUsePush;
	}




}
