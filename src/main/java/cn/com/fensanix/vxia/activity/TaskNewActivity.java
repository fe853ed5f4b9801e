/*
 * A form for creating a task in a chat or group chat, taken from the intent extras. The title and
 * description come from the edit fields, and the deadline is chosen with a date picker. save
 * checks the title and sends everything through ServerUtil.saveTask. The screen closes only once a
 * "save_task" success arrives for its own request class.
 */
package cn.com.fensanix.vxia.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.Calendar;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

/**
 * 新建任务
 *
 */
public class TaskNewActivity extends AbstractActivity {

    @ViewInject(R.id.task_new_title)
    EditText title;     // 任务标题

    @ViewInject(R.id.task_new_desc)
    EditText desc;      // 任务描述

    @ViewInject(R.id.task_new_etm)
    TextView etmText;   // 截止日期

    /**
     * Extras: task_id ("new" for a new task), desc (prefilled), chattype ("Chat" or "GroupChat") and
     * toChatUsername (the chat partner or group the task is given to).
     */
    private String taskId, chattype, to;
    /** 截止时间：所选日期的 23:59:59，默认今天 */
    private Calendar etm = DateUtil.getCalendarEndForADay(Calendar.getInstance());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_task_new);
        x.view().inject(this);
        taskId = getIntent().getStringExtra("task_id");
        chattype = getIntent().getStringExtra("chattype");
        to = getIntent().getStringExtra("toChatUsername");
        desc.setText(getIntent().getStringExtra("desc"));
        // Shows the default deadline, today, before the user picks a date.
        showEtm();
        absSetBarTitleText("新建任务");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button is turned into the save action.
        absGetButtonRight().setText("保存");
        absGetButtonRight().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
    }

    private void showEtm() {
        // Only the date part is shown, although etm also holds the time 23:59:59.
        etmText.setText("截止日期：" + DateUtil.formatToString(etm.getTime(), "yyyy-MM-dd"));
    }

    @Event(value = R.id.task_new_etm, type = View.OnClickListener.class)
    private void etmOnclick(View v) {
        // The picker opens on the current deadline.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // set(year, month, day) leaves the time of day untouched, so it stays 23:59:59;
                // month is zero-based, as the picker gives it and Calendar expects.
                etm.set(year, month, day);
                showEtm();
            }
        }, etm.get(Calendar.YEAR), etm.get(Calendar.MONTH), etm.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** An empty title is refused; otherwise the task is sent with start now (ms) and the chosen deadline as "yyyy-MM-dd", as the task lists show it. */
    private void save() {
        String t = title.getText().toString().trim();
        if (!StringUtil.isNotNull(t)) {
            // A title made only of spaces is trimmed to empty and refused here.
            ToastUtil.show(context, "请输入任务标题", 0);
            return;
        }
        showDialog(this);
        ServerUtil.saveTask(getUniqueRequestClassName(), taskId, chattype, to, t, desc.getText().toString().trim(),
                String.valueOf(System.currentTimeMillis()), DateUtil.formatToString(etm.getTime(), "yyyy-MM-dd"));
    }

    @Override
    public void onDataSucess(String requestClass, String method, JSONObject json) {
        super.onDataSucess(requestClass, method, json);
        // Only a save response for this screen's own request ends the dialog and closes it; other
        // responses keep the screen open.
        if (requestClass.equalsIgnoreCase(getUniqueRequestClassName()) && method.equalsIgnoreCase("save_task")) {
            endDialog();
            ToastUtil.show(context, "任务已保存", 0);
            finish();
        }
    }
}
