/*
 * Shows the user's tasks as a paged list, ten rows per request, and switches between "going" and
 * "close" tasks with two radio buttons. Every reload goes through fifter, which clears the rows,
 * resets the page window to 0..9 and sends one list request through initData. Replies arrive later
 * in onDataSucess or onDataError and are matched by request class and method name. pendingList and
 * staleList are shared by these paths so that replies owed to a list that has since been cleared
 * are dropped instead of appended. Long-pressing a going task asks for confirmation in a separate
 * activity, sends a delete, and reloads the list once the delete succeeds.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.MyTaskAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.TaskBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.list.XListView;
import cn.com.fensanix.vxia.server.ServerUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;

public class MyTaskMainActivity extends AbstractActivity implements XListView.IXListViewListener{
    private Handler mhandler = null;
    private XListView xListView;
    private MyTaskAdapter myTaskAdapter;
    /**
     * begin and end are inclusive row indexes sent to the server as strings, and each page spans
     * ten rows: first 0..9, then 10..19.
     */
    private int begin = 0;
    private int end = 9;
    /**
     * Holds the id picked on long press until the confirmation activity returns to
     * onActivityResult.
     */
    private String toBedelid = "";
    private String type = "going";
    // List requests sent but not yet answered, and how many of those belong to an earlier list.
    private int pendingList = 0;
    private int staleList = 0;
    private static final int REQUEST_CODE_DEL_TASK = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_grptask_main);


        setTitleBar();
        xListView = (XListView) findViewById(R.id.grptask_xListView);
        myTaskAdapter = new MyTaskAdapter(this);

        mhandler = new Handler();
        xListView.setAdapter(myTaskAdapter);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(itemClickListener);
        xListView.setOnItemLongClickListener(itemLongClickListener);
        xListView.setXListViewListener(this);
        setIndictor();
    }
    private void setIndictor(){
        RadioGroup rdo_group = (RadioGroup) findViewById(R.id.grptask_main_group);
        rdo_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.grptask_left_radioButton) {
                    type = "going";
                    fifter();
                } else if (checkedId == R.id.grptask_right_radioButton) {
                    type = "close";
                    fifter();

                }
            }

        });

    }
    private void fifter() {
        begin = 0;
        end = 9;
        myTaskAdapter.clear();
        myTaskAdapter.notifyDataSetChanged();
        // Every request still unanswered now belongs to the cleared list, so that many of the next
        // list replies are discarded. For example, with one page request in flight, staleList
        // becomes 1, the next reply is dropped and the reply after it is kept.
        staleList = pendingList;
        xListView.setPullLoadEnable(true);
        initData();
    }
    private void setTitleBar(){
        absSetBarTitleText("我的任务");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        absHideButtonRight(true);
    }

    @Override
    public void initData() {

        super.initData();
        showDialog(this);
        // Counted before sending, so a reset that comes before the reply can mark this request
        // stale.
        pendingList++;
        ServerUtil.listTask(getUniqueRequestClassName(),"" + begin, "" + end, "", type, "", "");

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed dialog (RESULT_OK) sends the delete, and toBedelid must still hold the
        // id chosen on long press.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_DEL_TASK){
                showDialog(this);
                ServerUtil.delTask(getUniqueRequestClassName(),toBedelid);
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The item is read through the view's own adapter, so position is resolved by whatever
            // adapter the list view holds.
            TaskBean taskbean = (TaskBean) parent.getAdapter().getItem(position);
            Bundle b = new Bundle();
            b.putString("id", taskbean.getId());
            startActivity(TaskDetailAcitivity.class, b);
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            TaskBean taskbean = (TaskBean) parent.getAdapter().getItem(position);
            // Only going tasks can be deleted. On the close tab the long press is still consumed
            // by returning true.
            if(type.equalsIgnoreCase("going")) {
                toBedelid = taskbean.getId();
                startActivityForResult(new Intent(MyTaskMainActivity.this, AlertDialog.class).putExtra("titleIsCancel", true)
                        .putExtra("msg", "确定删除该任务")
                        .putExtra("cancel", true), REQUEST_CODE_DEL_TASK);
            }
            return true;
        }
    };

    @Override
    public void onDataSucess(String requestClass, String method, JSONObject json) {
        super.onDataSucess(requestClass, method, json);
        // This callback also receives replies for other requesters, so only replies tagged with
        // this activity's request class are handled.
        if (requestClass.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            if (method.equalsIgnoreCase("list_task")) {
                // Replies owed to a cleared list return here, before their rows can be appended to
                // the new one.
                if (listReplyIsStale()) {
                    return;
                }
                // total is the server's row count, and parseInt throws if it is missing or not
                // numeric.
                int total = Integer.parseInt(json.getString("total"));
                // The anonymous TypeReference subclass keeps the element type, so fastjson builds
                // TaskBean objects.
                ArrayList<TaskBean> listData = JSON.parseObject(json.getString("list"),new TypeReference<ArrayList<TaskBean>>() {
                });
                myTaskAdapter.addNoticeBeans(listData);
                myTaskAdapter.notifyDataSetChanged();
                // More pages exist while the last requested index is below total. With total 25,
                // end 9 and end 19 keep loading enabled, and end 29 turns it off.
                if (end < total) {
                    xListView.setPullLoadEnable(true);
                } else {
                    xListView.setPullLoadEnable(false);
                }
            }else if (method.equalsIgnoreCase("del_task")) {
                // A delete changes the rows, so the whole list is reloaded from the first page.
                fifter();
            }

        }

    }
    @Override
    public void onDataError(String requestClass, String method, JSONObject json) {
        super.onDataError(requestClass, method, json);
        if (requestClass.equalsIgnoreCase(getUniqueRequestClassName()) && method.equalsIgnoreCase("list_task")) {
            // Failed list replies are still counted so that pendingList and staleList stay in step
            // with the requests sent.
            listReplyIsStale();
        }
    }

    /** Counts one list reply as answered; true when it answers an earlier list and is to be dropped. */
    private boolean listReplyIsStale() {
        // The guard keeps pendingList from dropping below zero.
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
    public void onLoadMore() {
        // The next page is requested one second later through the main-thread handler.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves the window forward by ten rows, so 0..9 becomes 10..19.
                begin = end + 1;
                end = begin + 9;
                initData();

                // The footer's loading state ends as soon as the request is sent, and the rows
                // arrive later in onDataSucess.
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        }, 1000);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        }
        // onCreate sends no request. The list is loaded here from the first page on every resume,
        // including the first start and the return from a task detail or the confirmation
        // activity.
        fifter();
    }
}
