package cn.com.fensanix.vxia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.FolderListAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.server.DoFolder;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import java.util.List;

/**
 * 待办事宜分类
 *
 */
public class ToDoFolderListActivity extends AbstractWhiteActivity {
	private android.app.AlertDialog mydialog;
	private EditText editText;
	private RelativeLayout cancelLayout;
	private RelativeLayout okLayout;
	private TextView title_text;
	private FolderListAdapter folderListAdapter;
	private TodoTypeDao todoTypeDao;
	/**
	 * Builder for the delete confirmation. It is created lazily in delFolder and then reused, so
	 * the title, message and both buttons are set again on every call and no earlier deletion's
	 * listener or count is left behind.
	 */
	private android.app.AlertDialog.Builder dialog;

	/**
	 * 初始化TITLEBAR 标题
	 */
	private void setTitleBar() {
		AbsGetTitleTextView().setText("分类");
		AbsGetRightImageViewLayout().setVisibility(android.view.View.GONE);
		AbsGetRightTextView().setVisibility(android.view.View.VISIBLE);
		AbsGetRightTextView().setText("新建");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_listview);
		setTitleBar();
		ListView lv = (ListView) findViewById(R.id.list);

		// The adapter receives the handler so each row's delete and edit actions can post
		// FOLDER_DEL or FOLDER_EDIT messages back to this activity.
		folderListAdapter = new FolderListAdapter(context, handler);
		lv.setAdapter(folderListAdapter);
		lv.setOnItemClickListener(itemClickListener);
		todoTypeDao = new TodoTypeDao(context);
		initData();
	}

	@Override
	public void initData() {
		super.initData();
		List<TodoTypeBean> list = todoTypeDao.getTodoList();
		// The adapter is cleared before the fresh list is added, so repeated reloads after a save,
		// delete or return replace the rows instead of appending duplicates.
		folderListAdapter.clear();
		folderListAdapter.addBeans(list);
		folderListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRightTextClick(View v) {
		super.onRightTextClick(v);
		Intent intent = new Intent(this,NewFolderActivity.class);
		// A pid of 0 tells NewFolderActivity to create a category. The edit path in the handler
		// passes the category's pkid instead.
		intent.putExtra("pid",0);
		startActivityForResult(intent,IntentCodeManager.REQUEST_CODE_NEW_FOLDER);
	}

	// 列表项删除(9)、编辑(10)事件 Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.FOLDER_DEL:
				final TodoTypeBean bean = (TodoTypeBean) msg.obj;
				delFolder(bean.getPkid());
				break;
			case Constants.FOLDER_EDIT:
				final TodoTypeBean bean2 = (TodoTypeBean) msg.obj;
				// The edit screen is opened only when the message carries a bean.
				if (bean2 != null) {
					Intent intent = new Intent(context,NewFolderActivity.class);
					intent.putExtra("pid", bean2.getPkid());

					startActivityForResult(intent,IntentCodeManager.REQUEST_CODE_NEW_FOLDER);
				}
				break;
			}
		}
	};

	private void newFoler(final int flag, final TodoTypeBean todoTypeBean) {
		if (mydialog == null) {
			mydialog = new android.app.AlertDialog.Builder(this).create();
			mydialog.show();
			if (mydialog.getWindow() == null) {
				mydialog = null;
				return;
			}
			mydialog.getWindow().setContentView( R.layout.folder_new_layout);
			title_text = (TextView) mydialog.getWindow().findViewById(
					R.id.folder_new_title_text);
			editText = (EditText) mydialog.getWindow().findViewById(
					 R.id.folder_new_edit_text);
			cancelLayout = (RelativeLayout) mydialog.getWindow()
					.findViewById(
							R.id.folder_new_cancal_layout);
			okLayout = (RelativeLayout) mydialog.getWindow().findViewById(
					 R.id.folder_new_yes_layout);
		} else {
			mydialog.show();
		}
		if (flag == 0) {
			title_text.setText("新建文件夹");
			editText.setText("");
		} else {
			title_text.setText("编辑文件夹");
			editText.setText(todoTypeBean.getTypename());
			editText.setSelection(editText.length());
		}
		mydialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mydialog.dismiss();
			}
		});

		okLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isNotNull(editText.getText().toString().trim())) {
					if (flag == 0) {
						TodoTypeBean tt = new TodoTypeBean();
						tt.setMongo_id("new");
						tt.setTypename(editText.getText().toString().trim());
						tt.setC(System.currentTimeMillis());
						tt.setM(System.currentTimeMillis());
						tt.setSync_flag(0);
						tt.setPkid(0);
						DoFolder.saveTodoType(context, tt);
					} else {

						TodoTypeBean tb = todoTypeDao
								.getTodoTypeOne(todoTypeBean.getPkid());
						tb.setTypename(editText.getText().toString().trim());
						DoFolder.saveTodoType(context, tb);

					}
					mydialog.dismiss();
					initData();
				} else {
					ToastUtil.show(context, "请先输入文件名", Toast.LENGTH_LONG);
				}
			}
		});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TodoTypeBean listItem = (TodoTypeBean) parent.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.putExtra("type", String.valueOf(listItem.getTypeid()));
			intent.putExtra("typename", String.valueOf(listItem.getTypename()));
			// Both extras are sent as strings, so the type id is converted with String.valueOf.
			// The caller must check for the literal result code 8.
			setResult(8, intent);
			finish();

		}
	};

	private void delFolder(final int pkid) {
		final TodoTypeBean todoTypeBean = todoTypeDao.getTodoTypeOne(pkid);
		List<?> list=new TodoDao(context).getTodoListByType(todoTypeBean.getTypeid());
		if(dialog==null){
			dialog = new android.app.AlertDialog.Builder(context);
		}
		dialog.setTitle("删除提示");
		if(list.size()>0){
			dialog.setMessage("该分类中有"+list.size()+"条记事，仍要删除？");
		}else{
			dialog.setMessage("确认删除此分类？");
		}

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {

				// The delete runs only from the "确定" button, and the list is reloaded right after
				// so the removed category disappears.
				DoFolder.delTodoType(context, todoTypeBean);
				initData();

			}

		});
		dialog.create().show();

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when the result comes back with a data intent for this request. A
		// return without data leaves the list as it was, and the result code is not checked.
		if (data != null && requestCode == IntentCodeManager.REQUEST_CODE_NEW_FOLDER) {
			initData();
		}
	}
}
