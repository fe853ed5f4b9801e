/*
 * Shows one task loaded from the server by its id and lets the user toggle whether it is done.
 * initData requests "view_task", and onDataSucess fills the fields from the response and shows the
 * mark button. After "mark_task" it loads the task again, so the button label follows the new
 * state. Responses for other request classes are ignored.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.TaskBean;
import cn.com.fensanix.vxia.server.ServerUtil;

/**
 * 任务 详细
 *
 */
public class TaskDetailAcitivity extends AbstractActivity {

    @ViewInject(R.id.task_detail_title)
    TextView title;

    @ViewInject(R.id.task_detail_desc)
    TextView desc;

    @ViewInject(R.id.task_detail_etm)
    TextView etm;

    @ViewInject(R.id.task_detail_from)
    TextView from;

    @ViewInject(R.id.task_detail_mark)
    Button mark;        // 标记完成 / 标记未完成

    /** Extra "id": the task's server id, as the task lists and today's alarms pass it. */
    private String taskId;
    private TaskBean task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_task_detail);
        x.view().inject(this);
        taskId = getIntent().getStringExtra("id");
        absSetBarTitleText("任务详情");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        absHideButtonRight(true);
        // Stays hidden until a task has loaded, because markOnclick reads task.
        mark.setVisibility(View.GONE);
        initData();
    }

    @Override
    public void initData() {
        super.initData();
        showDialog(this);
        // Each load opens a progress dialog that onDataSucess closes.
        ServerUtil.viewTask(getUniqueRequestClassName(), taskId);
    }

    /** A task not yet done is marked done ("end"); a done one is opened again ("undo"). */
    @Event(value = R.id.task_detail_mark, type = View.OnClickListener.class)
    private void markOnclick(View v) {
        showDialog(this);
        ServerUtil.markTask(getUniqueRequestClassName(), taskId, "YES".equalsIgnoreCase(task.getIsend()) ? "undo" : "end");
    }

    @Override
    public void onDataSucess(String requestClass, String method, JSONObject json) {
        super.onDataSucess(requestClass, method, json);
        // Responses to other screens' requests are skipped before the dialog is closed.
        if (!requestClass.equalsIgnoreCase(getUniqueRequestClassName())) return;
        endDialog();
        if (method.equalsIgnoreCase("view_task")) {
            // The whole response is parsed into TaskBean, while the description is read from the
            // raw JSON.
            task = JSON.parseObject(json.toJSONString(), TaskBean.class);
            title.setText(task.getTitle());
            desc.setText(json.getString("desc"));
            etm.setText("截止日期：" + task.getEtm());
            // Shown as "owner → recipient", using the name entry of each map.
            from.setText(task.getOwner().get("name") + " → " + task.getTo().get("name"));
            mark.setText("YES".equalsIgnoreCase(task.getIsend()) ? "标记未完成" : "标记完成");
            mark.setVisibility(View.VISIBLE);
        } else if (method.equalsIgnoreCase("mark_task")) {
            // 标记后重新读取任务
            initData();
        }
    }
}
