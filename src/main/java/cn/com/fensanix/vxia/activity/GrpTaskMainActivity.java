/*
 * Lists a group chat's tasks in pages of ten and switches between ongoing and closed tasks with
 * two radio buttons. initData sends listTask with the current begin/end window, the task type and
 * the optional vx_grpid. onDataSucess appends the returned tasks and enables load-more only while
 * end is below the server's total. refilterTasks resets to the first page, clears the adapter and
 * fetches again; it runs on every resume, on every radio change and after a delete succeeds.
 * Long-pressing an ongoing task owned by the logged-in user asks for confirmation through
 * AlertDialog and deletes the task on RESULT_OK.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.TaskAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.TaskBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.list.XListView;
import cn.com.fensanix.vxia.server.ServerUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;

public class GrpTaskMainActivity extends AbstractActivity implements XListView.IXListViewListener {
	private static final int REQUEST_CODE_DEL_TASK = 0;
	private XListView xListView;
	private TaskAdapter taskAdapter;
	private String groupId;
	private Handler mhandler = null;
	/**
	 * The page window is sent as strings: the first page is 0 to 9, and each load-more moves it
	 * ten further, to 10 to 19, then 20 to 29.
	 */
	private int begin=0;
	private int end = 9;
	/**
	 * Holds the id of the task awaiting delete confirmation; it is set on long-press and read in
	 * onActivityResult.
	 */
	private String toBedelid = "";
	private String type = "going";
	private String vxgrpid;
	
	@Override
	public void initData() {
		super.initData();
		showDialog(this);
		// A null vx_grpid is sent as an empty string. groupId is not sent here; it is used only
		// when creating a new task.
		ServerUtil.listTask(this.getUniqueRequestClassName(), begin +"", end +"", "", type, "GroupChat", vxgrpid==null?"":vxgrpid);
	}
	
	 AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaskBean taskBean = (TaskBean) parent.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("id", taskBean.getId());
				startActivity(TaskDetailAcitivity.class,bundle);
				
			}
	 };
	 
	 AdapterView.OnItemLongClickListener  itemLongClickListener   =new  AdapterView.OnItemLongClickListener(){
	
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View view, int position, long id) {
			TaskBean taskBean = (TaskBean) parent.getAdapter().getItem(position);
			// Deletion is offered only on the "going" tab and only when the owner map's "id"
			// matches the logged-in user id, ignoring case. Returning true consumes the long
			// press, so no item click follows it.
			if(type.equalsIgnoreCase("going")&&((String)taskBean.getOwner().get("id")).equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())){
				toBedelid = taskBean.getId();
				startActivityForResult(new Intent(GrpTaskMainActivity.this, AlertDialog.class).putExtra("titleIsCancel", true).putExtra("msg", "确定删除该任务").putExtra("cancel", true), REQUEST_CODE_DEL_TASK);
			}

			return true;
		}
	    
	   };
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
        {
        case REQUEST_CODE_DEL_TASK:
        	// Only RESULT_OK triggers the delete. On cancel, toBedelid keeps its value until the
        	// next long-press overwrites it.
        	if(resultCode==RESULT_OK){
        		showDialog(this);
				ServerUtil.delTask(this.getUniqueRequestClassName(), toBedelid);
        	}
        	return;
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_grptask_main);
		setTitleBar();
		groupId = getIntent().getStringExtra("groupId");
		/**
		 * 当按照 vxgrpid查看某组任务时
		 */
		vxgrpid = getIntent().getStringExtra("vx_grpid");
		
		xListView = (XListView) findViewById(R.id.grptask_xListView);
		taskAdapter = new TaskAdapter(this);
		mhandler = new Handler();

		xListView.setAdapter(taskAdapter);
		// Both pull gestures start disabled; refilterTasks turns load-more on, and each list
		// response then decides whether it stays on.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(itemClickListener);
		xListView.setOnItemLongClickListener(itemLongClickListener);
		xListView.setXListViewListener(this);
		setIndictor();
	}

	private void setIndictor() {
		RadioGroup  indicatorRadioGroup = (RadioGroup) findViewById(R.id.grptask_main_group);
		indicatorRadioGroup.setOnCheckedChangeListener(new     RadioGroup.OnCheckedChangeListener()     {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.grptask_left_radioButton){
                	type = "going";
                	GrpTaskMainActivity.this.refilterTasks();
                }else if(checkedId==R.id.grptask_right_radioButton){
                	type = "close";
                	GrpTaskMainActivity.this.refilterTasks();
                }
			}
		});
	}
	
	private void refilterTasks(){
		// Going back to the first window, together with clearing the adapter, keeps results from
		// the previous tab from mixing with the new one.
		begin = 0;
		end = 9;
		taskAdapter.clear();
		taskAdapter.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		initData();
	}

	private void setTitleBar() {
		absSetBarTitleText("任务列表");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		absGetButtonRight().setText("新增");
		absGetButtonRight().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                
				Bundle bundle = new Bundle();
				bundle.putString("task_id", "new");
				bundle.putString("desc", "");
				bundle.putString("chattype", "GroupChat");
				bundle.putString("toChatUsername", groupId);
				startActivity(TaskNewActivity.class,bundle);
				
				
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// After a one-second delay this advances the window and sends the next request.
		// stopRefresh and stopLoadMore run right after sending, before the response arrives.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// With begin 0 and end 9, the next page becomes begin 10 and end 19.
				begin = end + 1;
				end = begin + 9;

				initData();
				
				xListView.stopRefresh();
				xListView.stopLoadMore();

			}
		}, 1000);

	}

    @Override
	public void onDataSucess(String uniquePerRequestClassName,
			String action, JSONObject jsonBject) {
		super.onDataSucess(uniquePerRequestClassName, action, jsonBject);
		if(uniquePerRequestClassName.equalsIgnoreCase(getUniqueRequestClassName())){
			endDialog();
			if(action.equalsIgnoreCase("list_task")){
				// Integer.parseInt throws NumberFormatException if "total" is missing or not
				// numeric.
				int total = Integer.parseInt(jsonBject.getString("total"));
				ArrayList<TaskBean> tasks = JSON.parseObject(jsonBject.getString("list"), new TypeReference<ArrayList<TaskBean>>() {
	            });
				
				
				taskAdapter.addNoticeBeans(tasks);
				taskAdapter.notifyDataSetChanged();

				
				// With a total of 15, the first page (end 9) leaves load-more on; after the next
				// page (end 19), 19 is not below 15, so load-more turns off.
				if(end<total){
					xListView.setPullLoadEnable(true);
				}else{
					xListView.setPullLoadEnable(false);
				}
			}else if(action.equalsIgnoreCase("del_task")){
				// After a successful delete, the list is reloaded from the first page of the
				// current tab.
				refilterTasks();
			}

		}
	}
    
    @Override
    protected void onResume() {
		super.onResume();
		boolean isActive=Constants.canUsePush;
		// refilterTasks runs on every resume, including the first one after onCreate, so tasks
		// added in TaskNewActivity appear on return.
		this.refilterTasks();
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		boolean isActive=Constants.canUsePush;
	}

}
