/*
 * Creates a new anniversary or edits an existing one. initData fills the screen either from an
 * "anndayBean" extra (edit) or from the SELECT_TIME preference or today's date (new). Tapping the
 * date row opens WheelMainActivity, and onActivityResult copies the picked date into the fields.
 * The save button (which needs a non-empty title) or "是" in the leave dialog calls doSave: it
 * writes through AnndaysDao, starts the server sync, refreshes MainActivity's calendar and
 * finishes. month is held zero-based and gets +1 whenever it is saved or compared.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.server.SaveAnndaysToServer;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import cn.com.fensanix.vxia.view.PressDisableButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnndaysNewActivity extends AbstractActivity {
    private TextView time_text;
    private TextView lunar_time_text;
    private EditText title_text;

    private CheckBox today_checkbox;
    private CheckBox one_day_checkbox;
    private CheckBox three_day_checkbox;
    private CheckBox one_week_checkbox;

    /**
     * "new" marks an entry not yet stored; checkHasEdit and doSave branch on it until initData
     * loads a key or an insert returns one.
     */
    private String id = "new";
    private String mogo_id = "new";

    /**
     * 0 means a solar date; any other value is treated as lunar in initData and onActivityResult.
     */
    private int isLunar = 0;
    private String lunarDesc = "";
    private int year = 1900;
    /**
     * Zero-based: a stored month of 3 is held here as 2, and doSave writes month + 1.
     */
    private int month = 0;//必须减1操作 不然是错的
    private int day = 1;
    /**
     * Leap-month flag, passed to LunarCalendar for descriptions and to DateUtil for offsets.
     */
    private int leap_month = 0;

    private void initView() {
        title_text = (EditText) findViewById(R.id.annday_new_title);
        time_text = (TextView) findViewById(R.id.annday_new_time_text);
        lunar_time_text = (TextView) findViewById(R.id.annday_new_lunar_time_text);
        findViewById(R.id.annday_new_time_lay).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker receives the current zero-based month and the calendar type;
                        // request code 1 matches the check in onActivityResult.
                        Intent data = new Intent(AnndaysNewActivity.this.context, WheelMainActivity.class);
                        data.putExtra("year", year);
                        data.putExtra("month", month);
                        data.putExtra("day", day);
                        data.putExtra("isLunar", isLunar);
                        AnndaysNewActivity.this.startActivityForResult(data, 1);

                    }
                });

        today_checkbox = (CheckBox) findViewById(R.id.annday_new_today_checkbox);
        one_day_checkbox = (CheckBox) findViewById(R.id.annday_new_oneday_checkbox);
        three_day_checkbox = (CheckBox) findViewById(R.id.annday_new_thrday_checkbox);
        one_week_checkbox = (CheckBox) findViewById(R.id.annday_new_oneweek_checkbox);
    }

    private void setTitleBar() {
        /*******************************************************************/
        this.absSetBarTitleText("纪念日");
        absGetButtonLeft()
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithCheck();
                    }
                });
        /*******************************************************************/
        this.absGetButtonRight().setBackgroundResource(R.drawable.new_save);
        this.absGetPressDisableButtonRight()
                .setOnPressDisableButtonClickListener(
                        new PressDisableButton.OnPressDisableButtonClickListener() {
                            @Override
                            public void onClick(View v) {
                                String title = title_text.getText().toString().trim();
                                // A blank title only shows a toast; nothing is written.
                                if (StringUtil.isNotNull(title)) {
                                    doSave();
                                } else {
                                    ToastUtil.show(AnndaysNewActivity.this.context,
                                            "请输入纪念事项", Toast.LENGTH_SHORT);
                                }
                            }
                        });
        /*******************************************************************/
    }

    private void finishWithCheck() {
        if (checkHasEdit()) {
            // When this activity is embedded in a parent, the parent serves as the dialog context.
            // The answer comes back through mHandler: "是" saves and "否" finishes without saving.
            DialogUtil
                    .showYesOrNoDialog(getParent() == null ? this : getParent(),
                            "是否保存此次编辑?", "否", "是",
                            mHandler);
        } else {
            finish();
        }
    }

    /**
     * Receives only the yes/no dialog results; any other what value is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 对话框选“是”
                case HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT:
                    doSave();
                    break;
                // 对话框选“否”
                case HandlerWhatsManage.HANDLER_YESORNO_LEFT_WHAT:
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.absSetContentView(R.layout.activity_annday_new);
        this.setTitleBar();
        this.initView();
        this.initData();
    }

    private boolean checkHasEdit() {
        // For an unsaved entry, only a non-empty title counts as an edit, so picking a date or
        // alarms alone does not trigger the prompt.
        if (id.equalsIgnoreCase("new")) {
            String title = title_text.getText().toString().trim();
            if (StringUtil.isNotNull(title)) {
                return true;
            } else {
                return false;
            }
        }

        Intent intent = getIntent();
        // The original bean is read again from the intent as the baseline; without it, nothing can
        // be compared and leaving is silent.
        AnndayBean Anndaysitem = (AnndayBean) intent.getSerializableExtra("anndayBean");
        if (Anndaysitem == null) {
            return false;
        }

        String titlecontent = title_text.getText().toString().trim();
        titlecontent = StringUtil.isNull(titlecontent) ? "" : titlecontent;

        String Title = Anndaysitem.getTitle() == null ? "" : Anndaysitem.getTitle();

        // The comparison ignores case, so changing only the letter case is not seen as an edit.
        // Only the title, year, month, day and alarm string are compared.
        if (!Title.equalsIgnoreCase(titlecontent)) {
            return true;
        }

        if (Anndaysitem.getYear() != year) {
            return true;
        }

        // month is zero-based, so 1 is added to match the stored 1-based month.
        if (Anndaysitem.getMonth() != month + 1) {
            return true;
        }

        if (Anndaysitem.getDay() != day) {
            return true;
        }

        // Codes are added in the fixed order 0, 1, 3, 7, so the same set of checked boxes always
        // builds the same list as doSave.
        List<String> anndayAlarms = new ArrayList<String>();
        if (today_checkbox.isChecked()) {
            anndayAlarms.add("0");
        }

        if (one_day_checkbox.isChecked()) {
            anndayAlarms.add("1");
        }

        if (three_day_checkbox.isChecked()) {
            anndayAlarms.add("3");
        }

        if (one_week_checkbox.isChecked()) {
            anndayAlarms.add("7");
        }

        String anndayAlarm = anndayAlarms.size() > 0 ? StringUtil.join(
                anndayAlarms, ",") : "";

        String Alarm = Anndaysitem.getAlarm() == null ? "" : Anndaysitem.getAlarm();

        // An exact string match is required, so a stored alarm with the same codes in a different
        // order counts as an edit.
        if (!anndayAlarm.equals(Alarm)) {
            return true;
        }

        return false;
    }

    private void doSave() {
        AnndayBean anndaysItem = new AnndayBean();
        anndaysItem.setPkid(this.id);
        anndaysItem.setMongo_id(this.mogo_id);
        // Creation and modification times are both set to now, on updates too, and sync_flag 0 is
        // written on every save.
        long currentUTC = System.currentTimeMillis();
        anndaysItem.setC(currentUTC);
        anndaysItem.setM(currentUTC);
        anndaysItem.setSync_flag(0);

        String titlecontent = title_text.getText().toString().trim();
        anndaysItem.setTitle(titlecontent);
        // Every saved entry gets star "R".
        anndaysItem.setStar("R");

        anndaysItem.setYear(year);
        // Converts the zero-based month back to the stored 1-based form.
        anndaysItem.setMonth(month + 1);
        anndaysItem.setDay(day);

        List<String> anndayAlarms = new ArrayList<String>();
        if (today_checkbox.isChecked()) {
            anndayAlarms.add("0");
        }

        if (one_day_checkbox.isChecked()) {
            anndayAlarms.add("1");
        }

        if (three_day_checkbox.isChecked()) {
            anndayAlarms.add("3");
        }

        if (one_week_checkbox.isChecked()) {
            anndayAlarms.add("7");
        }

        String anndayAlarm = anndayAlarms.size() > 0 ? StringUtil.join(
                anndayAlarms, ",") : "";

        anndaysItem.setAlarm(anndayAlarm);
        anndaysItem.setIslunar(isLunar);
        anndaysItem.setLeap_month(leap_month);
        anndaysItem.setLunardesc(lunarDesc);

        AnndaysDao dao = new AnndaysDao();
        // After an insert, id holds the key returned by the DAO, so it no longer equals "new" and
        // the result intent below is also set for new entries.
        if (id.equalsIgnoreCase("new")) {
            //新建
            this.id = String.valueOf(dao.saveAnndays(anndaysItem));
            anndaysItem.setPkid(this.id);
        } else {
            dao.updateAnndays(this.id, anndaysItem);
        }

        //同步服务器
        new SaveAnndaysToServer(this, id).saveAnndays();
        /*******************************************************************/
        /** 刷新纪念日界面 **/
        String activityFrom = getIntent().getStringExtra("activityFrom");
        // When opened from MainActivity, the tab index is set to 0 and the calendar jumps to the
        // saved date; otherwise the calendar is only refreshed, if MainActivity.instance exists.
        if (StringUtil.isNotNull(activityFrom)
                && activityFrom.equals(MainActivity.TAG) &&
                MainActivity.instance != null) {
            MyApp.getMyApp().setMycurrentTabIndex(0);
            MainActivity mainActivity = MainActivity.instance;
            if (mainActivity != null) {
                mainActivity.RefreshCalendarToDate("-1",
                        anndaysItem.getYear(),
                        anndaysItem.getMonth(),
                        anndaysItem.getDay());
            }
        } else {
            MainActivity mainActivity = MainActivity.instance;
            if (mainActivity != null) {
                mainActivity.RefreshCalendar("-1");
            }
        }
        /*******************************************************************/
        if (!id.equalsIgnoreCase("new")) {
            Intent data = new Intent();
            // The offset is recomputed so the caller receives the current distance for the edited
            // date.
            anndaysItem.setOffDays(getOffDays(anndaysItem));
            data.putExtra("anndayBean", anndaysItem);
            setResult(IntentCodeManager.Request_AnndaysNewActivity_CODE, data);
        }
        finish();
    }


    private int getOffDays(AnndayBean item) {
        return DateUtil.getOffDaysFromNow(item.getMonth(),
                item.getDay(), item.getIslunar(), item.getLeap_month());
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        AnndayBean anndaysItem = (AnndayBean) intent.getSerializableExtra("anndayBean");
        if (anndaysItem == null) {
            // A new entry defaults to the date stored under SELECT_TIME, or to today as yyyy-MM-dd
            // when none is stored.
            String appointdate = MyPreference.getInstance().getStringValue("SELECT_TIME");
            if (StringUtil.isNull(appointdate)) {
                appointdate = DateUtil.formatToString(new Date(), "yyyy-MM-dd");
            }
            String str = DateUtil.formatToString(appointdate, "yyyy年MM月dd日");
            time_text.setText(str);
            // Normalised to yyyy-MM-dd before splitting, so the parts are year, month and day; a
            // month part of 03 becomes 2 in the zero-based field.
            appointdate = DateUtil.formatToString(appointdate, "yyyy-MM-dd");
            lunarDesc = LunarCalendar.INSTANCE.getLunarDescBySolarDate(appointdate);
            lunar_time_text.setText(String.format("%s%s%s", "农历(", lunarDesc, ")"));
            String[] appoint = appointdate.split("-");
            year = Integer.valueOf(appoint[0]);
            month = Integer.valueOf(appoint[1]) - 1;
            day = Integer.valueOf(appoint[2]);
            // A new entry starts as a solar date with leap month 0; isLunar keeps its initial 0.
            leap_month = 0;

        } else {
            this.id = anndaysItem.getPkid();
            this.mogo_id = anndaysItem.getMongo_id();
            isLunar = anndaysItem.getIslunar();
            lunarDesc = anndaysItem.getLunardesc();
            year = anndaysItem.getYear();
            month = anndaysItem.getMonth() - 1;
            day = anndaysItem.getDay();
            leap_month = anndaysItem.getLeap_month();

            // For solar dates, the main text shows the date and the second line shows the lunar
            // description. For lunar dates, it is the reverse, with the solar date computed from
            // the 1-based month.
            if (isLunar == 0) {

                String str = DateUtil.formatToString(anndaysItem.getYear() + "-"
                                + anndaysItem.getMonth() + "-" + anndaysItem.getDay(),
                        "yyyy年MM月dd日");
                time_text.setText(str);

                lunar_time_text.setText(String.format("%s%s%s", "农历(", lunarDesc, ")"));
            } else {
                time_text.setText(lunarDesc);

                int[] solarDate = LunarCalendar.INSTANCE.getSolarDateByLunarDate(year, month + 1, day, leap_month);
                // %02d pads month and day to two digits, so 3 becomes "03".
                String solarShow = String.format("%d年%02d月%02d日", solarDate[0], solarDate[1], solarDate[2]);
                lunar_time_text.setText(String.format("%s%s%s", "公历(", solarShow, ")"));
            }
            String Title = anndaysItem.getTitle() == null ? "" : anndaysItem.getTitle();
            title_text.setText(Title);
            // All boxes are cleared first, so only codes present in the stored string end up
            // checked.
            today_checkbox.setChecked(false);
            one_day_checkbox.setChecked(false);
            three_day_checkbox.setChecked(false);
            one_week_checkbox.setChecked(false);

            String anndayAlarm = anndaysItem.getAlarm();
            if (StringUtil.isNotNull(anndayAlarm)) {
                // A substring test works because every code is a single digit.
                if (anndayAlarm.indexOf("0") >= 0) {
                    today_checkbox.setChecked(true);
                }
                if (anndayAlarm.indexOf("1") >= 0) {
                    one_day_checkbox.setChecked(true);
                }
                if (anndayAlarm.indexOf("3") >= 0) {
                    three_day_checkbox.setChecked(true);
                }
                if (anndayAlarm.indexOf("7") >= 0) {
                    one_week_checkbox.setChecked(true);
                }
            }
        }
    }


    /**
     * These package-level static accessors expose the date fields, the title view and the save and
     * leave paths to other code in the same package.
     */
    static int getYear(AnndaysNewActivity activity) {
        return activity.year;
    }

    static int getMonth(AnndaysNewActivity activity) {
        return activity.month;
    }

    static int getDay(AnndaysNewActivity activity) {
        return activity.day;
    }

    static int getIsLunar(AnndaysNewActivity activity) {
        return activity.isLunar;
    }

    static EditText getTitleText(AnndaysNewActivity activity) {
        return activity.title_text;
    }

    static void finishWithCheck(AnndaysNewActivity activity) {
        activity.finishWithCheck();
    }

    static void doSave(AnndaysNewActivity activity) {
        activity.doSave();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent (for example, when the picker is closed without a result) keeps the
        // previous date.
        if (data != null && requestCode == 1) {
            String time = data.getStringExtra("time");
            String lunartime = data.getStringExtra("lunartime");
            // Missing extras default to 0, meaning a solar date and no leap month.
            isLunar = data.getIntExtra("isLunar", 0);
            leap_month = data.getIntExtra("leap_month", 0);
            if (isLunar == 0) {
                lunarDesc = LunarCalendar.INSTANCE.getLunarDescByLunarDate(lunartime, leap_month);
                lunar_time_text.setText(String.format("%s%s%s", "农历(", lunarDesc, ")"));

                time_text.setText(DateUtil.formatToString(time, "yyyy年MM月dd日"));
                // For solar picks, the fields are parsed from "time"; for lunar picks, from
                // "lunartime". The fields therefore hold the date in the calendar that was chosen.
                String[] appoint = time.split("-");
                year = Integer.valueOf(appoint[0]);
                month = Integer.valueOf(appoint[1]) - 1;
                day = Integer.valueOf(appoint[2]);
            } else {
                //农历
                lunarDesc = LunarCalendar.INSTANCE.getLunarDescByLunarDate(lunartime, leap_month);
                time_text.setText(lunarDesc);

                String str = DateUtil.formatToString(time, "yyyy年MM月dd日");
                lunar_time_text.setText(String.format("%s%s%s", "公历(", str, ")"));

                String[] appoint = lunartime.split("-");
                year = Integer.valueOf(appoint[0]);
                // Same zero-based conversion as for solar picks.
                month = Integer.valueOf(appoint[1]) - 1;
                day = Integer.valueOf(appoint[2]);

            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back follows the same unsaved-changes check as the title bar's left button.
        finishWithCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!Constants.canUsePush) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!Constants.canUsePush) {
        }
    }
}
