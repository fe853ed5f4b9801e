/*
 * Lets the user pick a date range and hands it back to the calling activity as "sd" and "ed"
 * extras in yyyy-MM-dd form with result code 4. The quick buttons return today paired with a date
 * one, two or six days ahead. Custom mode instead reveals start and end rows, preset to today and
 * tomorrow. Each row opens a wheel-picker dialog, and its confirm button checks the date before
 * storing it in stime or etime and showing it as MM-dd(E). Save returns the pair only when the end
 * date is not before the start date.
 */
package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.wheel.JudgeDate;
import cn.com.fensanix.vxia.wheel.ScreenInfo;
import cn.com.fensanix.vxia.wheel.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xutils.x;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择日期范围
 * 
 */
public class CalendarPartActivity extends AbstractActivity {

    /**
     * Set to the moment onCreate ran. Each quick-range handler shifts it forward and formats it,
     * and none resets it, because each one finishes the activity right after.
     */
    private Calendar                calendar;

    @ViewInject(R.id.calendar_part_custom_lay)
    RelativeLayout                  custom_lay;                                                                                        // 选择自定义按钮

    @ViewInject(R.id.calendar_part_time_lay)
    LinearLayout                    time_lay;                                                                                          // 选择开始、结束时间

    @ViewInject(R.id.calendar_part_stime_text)
    TextView                        stime_text;                                                                                        // 开始时间

    @ViewInject(R.id.calendar_part_etime_text)
    TextView                        etime_text;                                                                                        // 结束时间

    /**
     * Today's date in yyyy-MM-dd form. It is the start of every quick range and the earliest start
     * a custom range may have.
     */
    private String                  today;
    /**
     * Start of the custom range in yyyy-MM-dd form. It stays null until customOnclick fills it,
     * and after that only a picker choice that passes the checks replaces it.
     */
    private String                  stime;
    /**
     * End of the custom range in yyyy-MM-dd form, filled the same way as stime and checked against
     * it when chosen.
     */
    private String                  etime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_calendar_part);
        x.view().inject(this);
        setTitleBar();
        calendar = Calendar.getInstance();
        // Formatted once here, so every later comparison uses the day the screen was opened.
        today = DateUtil.formatToString(calendar.getTime(), "yyyy-MM-dd");
    }

    @Event(value = { R.id.calendar_part_stime_lay }, type = View.OnClickListener.class)
    private void stimeOnclick(View view) {
        // Type 0 marks the start row, and the dialog opens on the current start date.
        setDatetime(stime, 0);

    }

    @Event(value = { R.id.calendar_part_etime_lay }, type = View.OnClickListener.class)
    private void etimeOnclick(View view) {
        setDatetime(etime, 1);
    }

    @Event(value = { R.id.calendar_part_save }, type = View.OnClickListener.class)
    private void saveOnclcik(View view) {
        // Both strings are turned into numbers by DateUtil.StringToLong, and equal dates pass, so
        // a range of a single day is accepted.
        if (DateUtil.StringToLong(etime) >= DateUtil.StringToLong(stime)) {
            Intent intent = new Intent();
            intent.putExtra("sd", stime);
            intent.putExtra("ed", etime);
            // Uses the same extras and result code as saveResult, so the caller reads quick and
            // custom ranges the same way.
            setResult(4, intent);
            this.finish();
        } else {
            ToastUtil.show(context, "截止日期不能小于起始日期", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows a wheel picker preset to initialDate, and type decides which field a confirmed choice
     * updates: 0 for the start, any other value for the end. The choice is applied later in the
     * positive button listener, so this method returns before the user has picked anything.
     */
    private void setDatetime(final String initialDate, final int type) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater2 = LayoutInflater.from(this);
        View view2 = inflater2.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        final WheelMain wheelMain = new WheelMain(view2, false, true);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        // An initialDate that is not a valid yyyy-MM-dd string, such as a null one before custom
        // mode, leaves the picker on the current date. A parse failure is only logged and has the
        // same effect.
        if (JudgeDate.isDate(initialDate, "yyyy-MM-dd")) {
            try {
                calendar.setTime(format.parse(initialDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Calendar.MONTH is zero-based, so a date in March passes 2 here, and the picker is given
        // that value unchanged.
        wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        builder.setTitle("选择时间");
        builder.setView(view2);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty picker result is rejected with a toast and changes nothing.
                if (StringUtil.isNull(wheelMain.getTime())) {
                    ToastUtil.showLengthShort("请选择合适的时间");
                } else {
                    String detime = DateUtil.formatToString(wheelMain.getTime(), "yyyy-MM-dd");

                    if (type == 0) {
                        // 起始日期
                        if (DateUtil.StringToLong(detime) >= DateUtil.StringToLong(today)) {
                            stime = detime;
                            stime_text.setText(DateUtil.formatToString(stime, "MM-dd(E)"));
                        } else {
                            ToastUtil.show(context, "起始日期不能小于今天", Toast.LENGTH_SHORT);
                        }
                    } else {
                        // The end is checked against the stime held at this moment, and an equal
                        // date is allowed.
                        if (DateUtil.StringToLong(detime) >= DateUtil.StringToLong(stime)) {
                            etime = detime;
                            etime_text.setText(DateUtil.formatToString(etime, "MM-dd(E)"));
                        } else {
                            ToastUtil.show(context, "截止日期不能小于起始日期", Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // show() builds its own dialog from the builder, so the dialog made by create() here is
        // not the one shown.
        builder.create();
        builder.show();
    }

    // // 选择明天
    @Event(value = { R.id.calendar_part_two }, type = View.OnClickListener.class)
    private void twoOnclick(View view) {
        // Because calendar still holds the creation time, this gives tomorrow, and the range runs
        // from today to tomorrow.
        calendar.add(Calendar.DATE, 1);
        String detime = DateUtil.formatToString(calendar.getTime(), "yyyy-MM-dd");
        saveResult(today, detime);
    }

    // // 选择后天
    @Event(value = { R.id.calendar_part_three }, type = View.OnClickListener.class)
    private void threeOnclick(View view) {
        // Two days ahead, so the range covers today through the day after tomorrow.
        calendar.add(Calendar.DATE, 2);
        String detime = DateUtil.formatToString(calendar.getTime(), "yyyy-MM-dd");
        saveResult(today, detime);
    }

    // // 选择本周
    @Event(value = { R.id.calendar_part_week }, type = View.OnClickListener.class)
    private void weekOnclick(View view) {
        // Six days ahead gives seven calendar days, counting today.
        calendar.add(Calendar.DATE, 6);
        String detime = DateUtil.formatToString(calendar.getTime(), "yyyy-MM-dd");
        saveResult(today, detime);
    }

    // // 自定义
    @Event(value = { R.id.calendar_part_custom }, type = View.OnClickListener.class)
    private void customOnclick(View view) {
        // Swaps the custom button for the start and end rows, so the pickers become reachable.
        custom_lay.setVisibility(View.GONE);
        time_lay.setVisibility(View.VISIBLE);
        Calendar cal = Calendar.getInstance();
        stime = DateUtil.formatToString(cal.getTime(), "yyyy-MM-dd");
        // Adding to DAY_OF_MONTH rolls over into the next month or year at month's end.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        etime = DateUtil.formatToString(cal.getTime(), "yyyy-MM-dd");
        stime_text.setText(DateUtil.formatToString(stime, "MM-dd(E)"));
        etime_text.setText(DateUtil.formatToString(etime, "MM-dd(E)"));

    }

    /**
     * The parameters hide the fields of the same name, so the values passed in are returned, not
     * the custom range.
     */
    private void saveResult(String stime, String etime) {
        Intent intent = new Intent();
        intent.putExtra("sd", stime);
        intent.putExtra("ed", etime);
        setResult(4, intent);
        this.finish();
    }

    /**
     * The left button finishes without setting a result, so the caller receives the default
     * cancelled result.
     */
    private void setTitleBar() {
        absSetBarTitleText("日期范围");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarPartActivity.this.finish();
            }
        });
        // 隐藏右按钮
        absHideButtonRight(true);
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
    }
}
