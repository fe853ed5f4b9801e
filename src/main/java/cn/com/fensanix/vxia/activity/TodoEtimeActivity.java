/*
 * Lets the user pick a completion time for a to-do and hands it back to the calling screen. It
 * returns the time under the "etime" extra as a string of epoch milliseconds and then finishes.
 * Each preset row sends the same DateUtil value that initData prints in its label, and these rows
 * return result code 1. The wheel-picker dialog returns code 7, and the "wait" row returns an
 * empty "etime" with code 1. Views are injected by xUtils in onCreate, so every handler and
 * initData depend on that injection having run first.
 */
package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.wheel.ScreenInfo;
import cn.com.fensanix.vxia.wheel.WheelMain;

import java.util.Calendar;
import java.util.Date;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 待办事项完成时间
 */
public class TodoEtimeActivity extends AbstractActivity {
    /**
     * These fields are null until org.xutils.x.view().inject(this) runs in onCreate, so nothing
     * may read them before that call.
     */
    @ViewInject(value = R.id.todo_etm_by)
    TextView by_text;
    @ViewInject(value = R.id.todo_etm_bz_layout)
    RelativeLayout bz_layout;
    @ViewInject(value = R.id.todo_etm_bz)
    TextView bz_text;
    @ViewInject(value = R.id.todo_etm_ht)
    TextView ht_text;
    @ViewInject(value = R.id.todo_etm_today)
    TextView today_text;
    @ViewInject(value = R.id.todo_etm_tomorrow)
    TextView tomorrow_text;
    @ViewInject(value = R.id.todo_etm_xz)
    TextView xz_text;

    /**
     * The handler is bound by xUtils to the view whose id equals this literal. It returns the same
     * value that initData shows in by_text.
     */
    @Event(type = View.OnClickListener.class, value = 2131364610)
    private void byOnclick(View v) {
        saveMessage(DateUtil.getTimesMonthnight());
    }

    @Event(type = View.OnClickListener.class, value = 2131364612)
    private void bzOnclick(View v) {
        saveMessage(DateUtil.getTimesWeekmorning());
    }

    @Event(type = View.OnClickListener.class, value = 2131364614)
    private void htOclick(View v) {
        saveMessage(DateUtil.getTimehou());
    }

    @Event(type = View.OnClickListener.class, value = 2131364608)
    private void newTimeOnclick(View v) {
        setDate();
    }

    //保存完成时间
    private void saveMessage(Date date) {
        Intent intent = new Intent();
        intent.putExtra("etime", String.valueOf(date.getTime()));
        setResult(1, intent);
        finish();
    }

    //弹出时间选择框
    private void setDate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(TodoEtimeActivity.this);
        final WheelMain wheelMain = new WheelMain(timepickerview);
        // The screen height is set on the wheel before initDateTimePicker, so the wheel has it
        // available while it initialises.
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is passed as 0; the value goes to the wheel
        // unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        wheelMain.initDateTimePicker(year, month, day);
        builder.setTitle("选择时间");
        builder.setView(timepickerview);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On an empty picker string the code shows a toast and returns without a result.
                // AlertDialog buttons dismiss the dialog anyway, so the user stays on this screen
                // with the dialog closed.
                if (StringUtil.isNull(wheelMain.getTime())) {
                    ToastUtil.showLengthShort("请选择合适的时间");
                    return;
                }
                // The picker text is parsed to milliseconds and sent with result code 7 rather
                // than the 1 used by the presets, so a caller can tell the two paths apart by
                // code.
                long selectTime = DateUtil.StringToLong(wheelMain.getTime());
                Intent intent = new Intent();
                intent.putExtra("etime", String.valueOf(selectTime));
                setResult(7, intent);
                finish();
            }
        });
        // Cancel has an empty handler; the button's default dismissal closes the dialog and leaves
        // the activity open.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create();
        builder.show();
    }

    /**
     * The back button finishes without calling setResult, so the caller receives RESULT_CANCELED
     * and no "etime" extra.
     */
    private void setTitleBar() {
        absSetBarTitleText("完成时间");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        absHideButtonRight(true);
    }

    @Event(type = View.OnClickListener.class, value = 2131364616)
    private void todayOnclick(View v) {
        saveMessage(DateUtil.getTimesmorning());
    }

    @Event(type = View.OnClickListener.class, value = 2131364617)
    private void tomorrowOnclick(View v) {
        saveMessage(DateUtil.getTimetomorrow());
    }

    /**
     * Sends an empty string instead of a time, still with result code 1, so a receiver of code 1
     * must accept an empty "etime".
     */
    @Event(type = View.OnClickListener.class, value = 2131364620)
    private void waitOnclick(View v) {
        Intent intent = new Intent();
        intent.putExtra("etime", "");
        setResult(1, intent);
        finish();
    }


    @Event(type = View.OnClickListener.class, value = 2131364622)
    private void xzOnclick(View v) {
        saveMessage(DateUtil.getTimesWeeknext());
    }

    /**
     * Fills each preset label with its date in the "(yyyy-MM-dd E)" form, where E is the short
     * weekday name in the default locale.
     */
    @Override
    public void initData() {
        super.initData();
        today_text.setText("(" + DateUtil.formatToString(DateUtil.getTimesmorning(), "yyyy-MM-dd E") + ")");
        tomorrow_text.setText("(" + DateUtil.formatToString(DateUtil.getTimetomorrow(), "yyyy-MM-dd E") + ")");
        ht_text.setText("(" + DateUtil.formatToString(DateUtil.getTimehou(), "yyyy-MM-dd E") + ")");
        xz_text.setText("(" + DateUtil.formatToString(DateUtil.getTimesWeeknext(), "yyyy-MM-dd E") + ")");
        by_text.setText("(" + DateUtil.formatToString(DateUtil.getTimesMonthnight(), "yyyy-MM-dd E") + ")");
        // In java.util.Calendar, DAY_OF_WEEK 7 is Saturday and 1 is Sunday. On those days the bz
        // row is hidden and its label is never computed.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (weekday == 7 || weekday == 1) {
            bz_layout.setVisibility(View.GONE);
        } else {
            bz_layout.setVisibility(View.VISIBLE);
            bz_text.setText("(" + DateUtil.formatToString(DateUtil.getTimesWeekmorning(), "yyyy-MM-dd E") + ")");
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The content view must exist before injection can find the views. setTitleBar and
        // initData come after inject because they use the injected fields.
        absSetContentView(R.layout.activity_todo_etime);
        org.xutils.x.view().inject(this);
        setTitleBar();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        } else {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        } else {
        }
    }
}
