/*
 * Displays one locally stored schedule and lets the user edit or delete it. onCreate reads the
 * extras once and falls back to the stored SELECT_TIME preference when no day was passed. onResume
 * reloads the record through CalendarDao and closes the screen with a notice if the record is
 * gone. The loaded schNewBean gates both buttons. After a delete, the main screen is told to
 * refresh its day detail dialog and its calendar if that screen is alive.
 */
package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.SaveServerAndDb;
import cn.com.fensanix.vxia.util.AlarmUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows one schedule stored locally, read by its local id (extra "sch_id"). "selectTime" is the
 * day the schedule was opened on and is handed to the edit screen; "from" tells who opened it.
 * Edit opens NewSchTodoAnndaysActivity on the same id; delete goes through SaveServerAndDb.
 */
public class SchLocalViewActivity extends AbstractWhiteActivity {

    /**
     * The live instance from onCreate to onDestroy. The edit screen finishes it after a save.
     */
    public static SchLocalViewActivity instants = null;

    /**
     * from is read from the intent and kept, but nothing in this class reads it.
     */
    private String sch_id, selectTime, from;
    private CalendarDao calendarDao;
    private SchNewBean schNewBean;

    @ViewInject(R.id.schlocalview_title)
    TextView title_text;
    @ViewInject(R.id.schlocalview_time)
    TextView time_text;
    @ViewInject(R.id.schlocalview_repeat)
    TextView repeat_text;
    @ViewInject(R.id.schlocalview_alarm)
    TextView alarm_text;
    @ViewInject(R.id.schlocalview_addr)
    TextView addr_text;
    @ViewInject(R.id.schlocalview_desc)
    TextView desc_text;
    @ViewInject(R.id.schlocalview_member)
    TextView member_text;
    @ViewInject(R.id.schlocalview_edit)
    Button edit_button;
    @ViewInject(R.id.schlocalview_delete)
    Button delete_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any other step so the edit screen can finish this screen after a save.
        instants = this;
        absSetContentView(R.layout.sch_local_view_screen);
        x.view().inject(this);
        AbsGetTitleTextView().setText("日程详情");
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
        sch_id = getIntent().getStringExtra("sch_id");
        selectTime = getIntent().getStringExtra("selectTime");
        // When opened without a day, the day last stored under SELECT_TIME is used, so the editor
        // still gets one.
        if (StringUtil.isNull(selectTime)) {
            selectTime = MyPreference.getInstance().getStringValue("SELECT_TIME");
        }
        from = getIntent().getStringExtra("from");
        calendarDao = new CalendarDao(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a change made elsewhere is shown.
        showSch();
    }

    private void showSch() {
        // A null or empty id skips the lookup and is handled like a deleted record.
        schNewBean = StringUtil.isNull(sch_id) ? null : calendarDao.getSchOne(sch_id);
        if (schNewBean == null) {
            ToastUtil.showLengthLong("原日程已被删除");
            finish();
            return;
        }
        title_text.setText(StringUtil.getFormateNullStr(schNewBean.getTitle()));
        String st = schNewBean.getSt();
        String et = schNewBean.getEt();
        // The time takes one of three forms. An isday of "1", compared ignoring case, shows the
        // date followed by 全天. Otherwise a non-empty end shows "start - end" with hours and
        // minutes, and a missing end shows only the start.
        if (StringUtil.equalsIgnoreCase("1", schNewBean.getIsday())) {
            time_text.setText(DateUtil.longToString(st, "yyyy-MM-dd") + " 全天");
        } else if (StringUtil.isNotNull(et)) {
            time_text.setText(DateUtil.longToString(st, "yyyy-MM-dd HH:mm") + " - " + DateUtil.longToString(et, "yyyy-MM-dd HH:mm"));
        } else {
            time_text.setText(DateUtil.longToString(st, "yyyy-MM-dd HH:mm"));
        }
        // An empty repeat description is shown as 不重复.
        repeat_text.setText("重复：" + (StringUtil.isNull(schNewBean.getRedesc()) ? "不重复" : schNewBean.getRedesc()));
        alarm_text.setText("提醒：" + AlarmUtils.getAlarmStr(schNewBean.getAlm_lst()));
        addr_text.setText("地点：" + StringUtil.getFormateNullStr(schNewBean.getAddr()));
        desc_text.setText("备注：" + StringUtil.getFormateNullStr(schNewBean.getDesc()));
        member_text.setText("参与人：" + getMemberNames(schNewBean.getUserlst()));
    }

    /**
     * Member ids are shown by the contact's nick when the contact is known, otherwise by the id.
     */
    private String getMemberNames(String userlst) {
        // An empty member string gives an empty name list.
        if (StringUtil.isNull(userlst)) {
            return "";
        }
        // Example: for ids [u1, u2], where only u1 is a known contact with a nick, the result is
        // that nick followed by "，u2".
        List<String> ids = StringUtil.strToList(userlst);
        StringBuilder names = new StringBuilder();
        for (String id : ids) {
            // Blank ids are skipped before the separator step, so they never produce a doubled
            // comma.
            if (StringUtil.isNull(id)) {
                continue;
            }
            // The contact list is keyed by the id after StringUtil.getHXId converts it, not by the
            // raw id.
            User user = MyApp.getMyApp().getContactList().get(StringUtil.getHXId(id));
            // A separator goes before every name except the first, so there is no leading or
            // trailing comma.
            if (names.length() > 0) {
                names.append("，");
            }
            names.append(user != null && StringUtil.isNotNull(user.getNick()) ? user.getNick() : id);
        }
        return names.toString();
    }

    @Event(value = R.id.schlocalview_edit, type = View.OnClickListener.class)
    private void editOnclick(View view) {
        if (schNewBean == null) {
            return;
        }
        // The editor gets the same local id and the day, an empty desc, and fixed onlyIndex 1 and
        // editType 0.
        Bundle bundle = new Bundle();
        bundle.putString("sch_id", sch_id);
        bundle.putString("selectTime", selectTime);
        bundle.putString("desc", "");
        bundle.putInt("onlyIndex", 1);
        bundle.putInt("editType", 0);
        startActivity(NewSchTodoAnndaysActivity.class, bundle);
    }

    @Event(value = R.id.schlocalview_delete, type = View.OnClickListener.class)
    private void deleteOnclick(View view) {
        if (schNewBean == null) {
            return;
        }
        // Deletion runs only after the user confirms. Cancel just closes the dialog.
        new AlertDialog.Builder(this).setMessage("确定删除此日程?")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSch();
                    }
                }).show();
    }

    private void deleteSch() {
        // A schedule already on the server is flagged locally and a delete is sent; one that never
        // reached the server is removed locally.
        int ret = SaveServerAndDb.delSchToServer(context, sch_id, true);
        // A return of 0 counts as failure: the screen stays open with a notice, so the user can
        // try again.
        if (ret == 0) {
            ToastUtil.showLengthLong("删除失败");
            return;
        }
        // MainActivity may not be running. When it is, its detail dialog is refreshed for the
        // deleted id first, and then the calendar is redrawn.
        if (MainActivity.instance != null) {
            MainActivity.instance.RefreshShowDetailCalendarSelectedDialogData(sch_id);
            MainActivity.instance.RefreshCalendar(null);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field is cleared only if it still points to this instance, so a newer
        // instance created before this one is destroyed keeps its reference.
        if (instants == this) {
            instants = null;
        }
    }
}
