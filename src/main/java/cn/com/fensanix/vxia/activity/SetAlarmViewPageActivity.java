package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.MyPageAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.wheel.ScreenInfo;
import cn.com.fensanix.vxia.wheel.WheelMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetAlarmViewPageActivity extends AbstractWhiteActivity implements View.OnClickListener {
    /**
     * Read once, when the activity object is built; from then on this field, not the preference,
     * holds the current schedule choice until the user picks another row.
     */
    private  String sch_alarm = MyPreference.getInstance().getDefaultSchAlarm();
    /**
     * Holds the to-do reminder as an "HH:mm" string; it is parsed back into a Calendar when the
     * picker opens.
     */
    private  String todo_alarm = MyPreference.getInstance().getDefaultTodoAlarm();
    private Button back;
    private TextView left_textview;
    private TextView right_textview;
    private View left_view;
    private View right_view;
    private ViewPager viewPager;

    private View schedule_view;
    private View todo_view;

    private ImageView sch_one_imageview, sch_two_imageview, sch_thr_imageview,
            sch_four_imageview, sch_five_imageview, sch_six_imageview;

    private View sch_one_lay, sch_two_lay, sch_thr_lay, sch_four_lay, sch_five_lay, sch_six_lay, todo_alarm_lay;

    private TextView alarm_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_set_alarm_time);
        AbsGetTitleTextView().setText("默认提醒时间");
        initview();
        initSchAlarm();
        initTodoAlarm();
        changeSchAlarm();
        changeTodoAlarm();
    }

    private void initview() {
        back = findViewById(R.id.set_alarm_left_textView);
        left_textview = findViewById(R.id.set_alrm_schedule_textview);
        right_textview = findViewById(R.id.set_alarm_todo_textview);
        left_view = findViewById(R.id.set_alarm_schedule_view);
        right_view = findViewById(R.id.set_alarm_todo_view);
        viewPager = findViewById(R.id.set_alarm_viewpager);
        back.setOnClickListener(this);

        // Page index follows list order: 0 is the schedule page and 1 is the to-do page, which is
        // what MyOnClickListener indices and onPageSelected rely on.
        List<View> viewList = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        schedule_view = inflater.inflate(R.layout.activity_set_alarm_layout, null);
        todo_view = inflater.inflate(R.layout.activity_set_todo_alarm_layout, null);
        viewList.add(schedule_view);
        viewList.add(todo_view);
        viewPager.setAdapter(new MyPageAdapter(viewList));
        // The page listener is only added on the next line, so this call does not run
        // onPageSelected; the first tab colours come from the layout.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // Tapping a tab header only moves the pager; the underline and colour change then happen
        // in onPageSelected, so swipes and taps share one code path.
        right_textview.setOnClickListener(new MyOnClickListener(1));
        left_textview.setOnClickListener(new MyOnClickListener(0));
    }

    private void initSchAlarm() {
        // 日程
        sch_one_lay = schedule_view.findViewById(R.id.set_alrm_one_lay);
        sch_two_lay = schedule_view.findViewById(R.id.set_alrm_two_lay);
        sch_thr_lay = schedule_view.findViewById(R.id.set_alrm_thr_lay);
        sch_four_lay = schedule_view.findViewById(R.id.set_alrm_four_lay);
        sch_five_lay = schedule_view.findViewById(R.id.set_alrm_five_lay);
        sch_six_lay = schedule_view.findViewById(R.id.set_alrm_six_lay);

        // The six image views sit in the same order as the six rows, and each row's click sets the
        // value that lights up its own image.
        sch_one_imageview = (ImageView) schedule_view
                .findViewById(R.id.set_alrm_one_select);
        sch_two_imageview = (ImageView) schedule_view
                .findViewById(R.id.set_alrm_two_select);
        sch_thr_imageview = (ImageView) schedule_view
                .findViewById(R.id.set_alrm_thr_select);
        sch_four_imageview = (ImageView) schedule_view
                .findViewById(R.id.set_alrm_four_select);
        sch_five_imageview = (ImageView) schedule_view
                .findViewById(R.id.set_alrm_five_select);
        sch_six_imageview = (ImageView) schedule_view
                .findViewById(R.id.set_alrm_six_select);

        // 日程
        sch_one_lay.setOnClickListener(this);
        sch_two_lay.setOnClickListener(this);
        sch_thr_lay.setOnClickListener(this);
        sch_four_lay.setOnClickListener(this);
        sch_five_lay.setOnClickListener(this);
        sch_six_lay.setOnClickListener(this);
    }


    private void initTodoAlarm(){
        todo_alarm_lay=todo_view.findViewById(R.id.set_todo_alrm_two_lay);
        alarm_textview=todo_view.findViewById(R.id.set_todo_alarm_textview);
        todo_alarm_lay.setOnClickListener(this);

    }
    /**
     * Clears all six stars first so that exactly one is lit afterwards. Values are matched as
     * strings: "0" lights the second row, "10", "30", "60" and "120" light rows three to six, and
     * anything else lights the first row. That includes the "-1" set by the first row and any
     * unexpected stored value.
     */
    private void changeSchAlarm() {
        sch_one_imageview.setImageResource(R.drawable.un_select_star);
        sch_two_imageview.setImageResource(R.drawable.un_select_star);
        sch_thr_imageview.setImageResource(R.drawable.un_select_star);
        sch_four_imageview.setImageResource(R.drawable.un_select_star);
        sch_five_imageview.setImageResource(R.drawable.un_select_star);
        sch_six_imageview.setImageResource(R.drawable.un_select_star);

        if (sch_alarm.equalsIgnoreCase("0")) {
            sch_two_imageview.setImageResource(R.drawable.select_star);
        } else if (sch_alarm.equalsIgnoreCase("10")) {
            sch_thr_imageview.setImageResource(R.drawable.select_star);
        } else if (sch_alarm.equalsIgnoreCase("30")) {
            sch_four_imageview.setImageResource(R.drawable.select_star);
        } else if (sch_alarm.equalsIgnoreCase("60")) {
            sch_five_imageview.setImageResource(R.drawable.select_star);
        } else if (sch_alarm.equalsIgnoreCase("120")) {
            sch_six_imageview.setImageResource(R.drawable.select_star);
        } else {
            sch_one_imageview.setImageResource(R.drawable.select_star);
        }

        // Runs on every call, including the one from onCreate, so the local preference always
        // matches what the page shows.
        MyPreference.getInstance().storeDefaultSchAlarm(sch_alarm);
    }

    private void changeTodoAlarm(){
        // The time string is put into the label's format string, e.g. "08:30" shows as 设定日08:30提醒.
        alarm_textview.setText(String.format("设定日%s提醒",todo_alarm));
        MyPreference.getInstance().storeDefaultTodoAlarm(todo_alarm);
    }

    /**
     * Sends only the schedule key; the map holds one entry per call.
     */
    private void saveSchAlarmToServer() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ps_sch_alarm", sch_alarm);
        ServerUtil.saveSchDefaultStar(context, map);
    }

    private void saveTodoAlarmToServer() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ps_todo2_alarm", todo_alarm);
        ServerUtil.saveSchDefaultStar(context, map);
    }

    /**
     * Each schedule row first sets sch_alarm, then redraws and stores it, and only then sends it
     * to the server, so the server gets the value that was just stored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.set_alarm_left_textView:
                finish();
                break;
            case R.id.set_alrm_one_lay:
                sch_alarm = "-1";
                changeSchAlarm();
                saveSchAlarmToServer();
                break;
            case R.id.set_alrm_two_lay:
                sch_alarm = "0";
                changeSchAlarm();
                saveSchAlarmToServer();
                break;
            case R.id.set_alrm_thr_lay:// 10分钟提醒
                sch_alarm = "10";
                changeSchAlarm();
                saveSchAlarmToServer();
                break;
            case R.id.set_alrm_four_lay:// 30分钟提醒
                sch_alarm = "30";
                changeSchAlarm();
                saveSchAlarmToServer();
                break;
            case R.id.set_alrm_five_lay:// 60分钟提醒
                sch_alarm = "60";
                changeSchAlarm();
                saveSchAlarmToServer();
                break;
            case R.id.set_alrm_six_lay:// 120分钟提醒
                sch_alarm = "120";
                changeSchAlarm();
                saveSchAlarmToServer();
                break;
            case R.id.set_todo_alrm_two_lay://待办提醒
                todoEtime();
                break;
            default:
                break;
        }
    }

    /**
     * Tab header click handler; index is fixed when it is built and is the page to jump to.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index;
        public MyOnClickListener(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        /**
         * Only pages 0 and 1 exist, and each case shows its own underline and puts the highlight
         * colour on its own header while greying the other.
         */
        @Override
        public void onPageSelected(int arg0) {

            switch (arg0) {
                case 0:
                    left_view.setVisibility(View.VISIBLE);
                    right_view.setVisibility(View.INVISIBLE);
                    left_textview.setTextColor(ContextCompat.getColor(context, R.color.sidebar_text_color));
                    right_textview.setTextColor(ContextCompat.getColor(context, R.color.textcolor_9));
                    break;
                case 1:
                    left_view.setVisibility(View.INVISIBLE);
                    right_view.setVisibility(View.VISIBLE);
                    left_textview.setTextColor(ContextCompat.getColor(context, R.color.textcolor_9));
                    right_textview.setTextColor(ContextCompat.getColor(context, R.color.sidebar_text_color));
                    break;
            }
        }
    }

    private void todoEtime() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                context);
        LayoutInflater calendarInflater = LayoutInflater.from(context);
        View DateTimeView = calendarInflater.inflate(
                R.layout.new_wheelmain_view, null);
        View timepickerview = calendarInflater.inflate(R.layout.timepicker,
                null);

        LinearLayout wheelMainDate = DateTimeView
                .findViewById(R.id.wheelmain_view_lay);

        TextView title = DateTimeView
                .findViewById(R.id.new_wheelmain_title);
        title.setText("选择时间");

        ScreenInfo screenInfo = new ScreenInfo(this);
        Calendar calendar = null;
        if (StringUtil.isNotNull(todo_alarm)) {
            calendar = DateUtil.StringToDate(todo_alarm, "HH:mm");
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        final WheelMain wheelMain = new WheelMain(timepickerview, true, false);
        wheelMain.screenheight = screenInfo.getHeight();
        int minute = 10;
        wheelMain.initDateTimePicker(year, month, day, hour, min, minute);
        // The picker view is placed inside the dialog's container, which is then set to 150 dp
        // wide and centred.
        wheelMainDate.addView(timepickerview);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = AppUtils.dip2px(context, 150);
        params.gravity = Gravity.CENTER;
        wheelMainDate.setLayoutParams(params);
        builder.setView(DateTimeView);

        // The dialog is shown before the button listeners are attached; both listeners close over
        // this dialog so that they can dismiss it.
        final android.app.AlertDialog dialog = builder.create();
        dialog.show();
        DateTimeView.findViewById(R.id.new_wheelmain_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the wheel gives no time, or it formats to an empty string, the dialog
                        // stays open and nothing is stored or sent.
                        if (StringUtil.isNull(wheelMain.getTime())) {
                            return;
                        }
                        String time = DateUtil.formatToString(
                                wheelMain.getTime(), "HH:mm");
                        if (StringUtil.isNotNull(time)) {
                            // Same order as the schedule rows: update the field, redraw and store
                            // it locally, send it to the server, then close the dialog.
                            todo_alarm=time;
                            changeTodoAlarm();
                            saveTodoAlarmToServer();
                            dialog.dismiss();
                        }
                    }
                });
        DateTimeView.findViewById(R.id.new_wheelmain_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }
}
