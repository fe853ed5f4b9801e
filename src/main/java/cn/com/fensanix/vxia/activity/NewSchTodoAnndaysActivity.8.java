package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import picker.ImagePicker;

public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {

    private int schpow_friend_for_me;
    private String org_id;//组织id

    private CalendarDao calendarDao;
    private boolean isEdit = true;
    private boolean sch_isday = false;
    private String stime = "";
    private String etime = "";
    private String sch_id = "new";
    private String mongo_id = "new";
    private int editType = 0;//编辑类型：1仅编辑此日程，2编辑此日程和以后的

    private boolean sch_stime_select = true;
    private boolean sch_etime_select = false;

    private int currIndex;
    private int todoMaxNum;

    private int onlyIndex;//单功能下标
    private ImageView sch_stime_select_imageview;
    private EditText anndays_edit;
    private TextView stime_date_textview;
    private TextView stime_time_textview;

    private ImageView star_imageview;


    private String refun;
    private String rrule;

    private List<AttBean> wait_attBeanList;
    private String sch_select_time;
    private long old_st;
    private long old_et;
    private SchNewBean wait_schNewBean;
    private SchNewBean waitOldSchNewBean;


    private void refreshStar() {
        // star comes from preferences. Only "a" to "d" change the image, and any other value
        // leaves it as it was.
        if (star.equalsIgnoreCase("a")) {
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_a);
        } else if (star.equalsIgnoreCase("b")) {
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_b);
        } else if (star.equalsIgnoreCase("c")) {
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_c);
        } else if (star.equalsIgnoreCase("d")) {
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_d);
        }
    }

    private String star = MyPreference.getInstance().getScheduleStar();//自定义星级


    /**
     * 刷新开始结束时间
     */
    private void refreshStimeView() {
        String tipTimeStr = stime;

        //选择开始时间，结束时间，并且有填写的开始和结束时间时，若开始时间晚于结束时间，将开始时间改到结束时间的1小时前。
        if (sch_stime_select && sch_etime_select && StringUtil.isNotNull(stime) && StringUtil
                .isNotNull(etime)) {
            long st = DateUtil.StringToLong(stime, sch_isday ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
            long et = DateUtil.StringToLong(etime, sch_isday ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");

            // A zero from either parse skips the adjustment. Example: start 10:00 and end 09:30
            // gives start 08:30. For all-day, one hour before midnight of end day D moves the
            // start to D-1.
            if (st != 0 && et != 0 && st > et) {
                Calendar d = Calendar.getInstance();
                d.setTimeInMillis(et);
                d.add(Calendar.HOUR_OF_DAY, -1);
                int year = d.get(Calendar.YEAR);
                int mon = d.get(Calendar.MONTH) + 1;
                int day = d.get(Calendar.DAY_OF_MONTH);
                if (sch_isday) {
                    tipTimeStr = String.format("%d-%02d-%02d", year, mon, day);
                } else {
                    int hour = d.get(Calendar.HOUR_OF_DAY);
                    int min = d.get(Calendar.MINUTE);
                    tipTimeStr = String.format("%d-%02d-%02d %02d:%02d", year, mon, day, hour, min);
                }
            }
        }
        // stime changes only when the adjustment above ran; otherwise it is reassigned its own
        // value.
        stime = tipTimeStr;

        //开始时间
        if (sch_stime_select) {
            sch_stime_select_imageview.setImageResource(R.drawable.melvalor_sch_new_select);

            if (sch_isday) {

                stime_date_textview.setText(DateUtil.formatToString(stime, "yyyy"));
                stime_time_textview.setText(DateUtil.formatToString(stime, "MM/dd E"));

            } else {

                stime_date_textview.setText(DateUtil.formatToString(stime, "yyyy/MM/dd"));
                stime_time_textview.setText(DateUtil.formatToString(stime, "HH:mm"));
            }
        } else {
            sch_stime_select_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);

            stime_date_textview.setText(getResources().getString(R.string.new_sch_date_nu));
            stime_time_textview.setText(getResources().getString(R.string.new_sch_time_nu));
        }

        refreshAlarmView();
        refreshRepeatView();

    }

    /**
     * 重复日程->点击重复
     */
    private void repeatClick() {
        // Editing is blocked when the screen is not editable or schpow_friend_for_me is 303.
        if (!isEdit || schpow_friend_for_me == 303) {
            ToastUtil.showLengthLong(getResources().getString(R.string
                    .member_edit_sch_notice));
            return;
        }

        //开始时间&结束时间都不存在
        if (!sch_stime_select && !sch_etime_select) {
            ToastUtil.showLengthLong("没有开始时间或结束时间不可重复");
            return;
        }

        //开始时间和结束时间都设置时，须在同一天，否则提示：跨天日程不可重复
        boolean check = true;
        if (sch_stime_select && sch_etime_select) {
            long susi = 0;
            long eusi = 0;
            if (!sch_isday) {
                //时间
                susi = DateUtil.getUtcMs(stime, "yyyy-MM-dd HH:mm");
                eusi = DateUtil.getUtcMs(etime, "yyyy-MM-dd HH:mm");
            } else {
                //全天
                susi = DateUtil.getUtcMs(stime, "yyyy-MM-dd");
                eusi = DateUtil.getUtcMs(etime, "yyyy-MM-dd");

            }

            Calendar eCal = Calendar.getInstance();
            eCal.setTimeInMillis(eusi);
            Calendar sCal = Calendar.getInstance();
            sCal.setTimeInMillis(susi);

            // Both ends are compared as calendar days in the device time zone. Only a same-day
            // schedule may repeat.
            if (!StringUtil.equalsIgnoreCase(DateUtil.formatToYYMMDD(eCal), DateUtil
                    .formatToYYMMDD(sCal))) {
                ToastUtil.showLengthLong("跨天日程不可重复");
                check = false;
            }
        }
        if (check) {
            Intent repeatIntent = new Intent(context, RepeatActivity.class);
            // When no start time is selected, the end time becomes the anchor for the repeat
            // screen.
            repeatIntent.putExtra("stime", sch_stime_select ? stime : etime);
            repeatIntent.putExtra("rrule", rrule);
            repeatIntent.putExtra("refun", refun);

            startActivityForResult(repeatIntent, IntentCodeManager.REQUEST_CODE_SCH_Repeat);
        }
        // The event is tracked even when the cross-day check blocks the repeat screen, but not
        // after the early returns above.
        MtaManager.getInstance(context).trackCustomEvent(context, "event28", "建日程里的重复设置");
    }


    private void save() {
        // onlyIndex 0 lets currIndex pick the tab, while 1 to 3 fix one function. Any other value
        // saves nothing.
        if (onlyIndex == 0) {
            if (currIndex == 0) {
                saveSchedule();
            } else if (currIndex == 1) {
                checkTodoSave();
            } else if (currIndex == 2) {

                String anndays_text = anndays_edit.getText().toString().trim();
                if (StringUtil.isNotNull(anndays_text)) {
                    // The empty-text check runs here on the UI thread, before the save moves to a
                    // new thread.
                    new Thread(() -> anndaySave()).start();

                } else {
                    ToastUtil.show(context, "请输入纪念事项", 0);
                }
            }
        } else if (onlyIndex == 1) {
            saveSchedule();

        } else if (onlyIndex == 2) {
            checkTodoSave();

        } else if (onlyIndex == 3) {

            String anndays_text = anndays_edit.getText().toString().trim();
            if (StringUtil.isNotNull(anndays_text)) {
                new Thread(() -> anndaySave()).start();

            } else {
                ToastUtil.show(context, "请输入纪念事项", 0);
            }

        }
    }

    /**
     * 日程会议保存提交
     *
     * @param schNewBean
     * @param attBeans
     */
    private void saveMeetCommit(SchNewBean schNewBean, List<AttBean> attBeans,
                                SchNewBean waitOldSchNewBean) {
        if (NetWorkUtil.netState(context)) {

            String changeJson = "";

            if (editType == 1 || editType == 2) {

                if (waitOldSchNewBean != null) {

                    // An original still marked "new" has no server id to put in origin_monid, so
                    // the edit is refused.
                    if (waitOldSchNewBean.getMongo_id().equalsIgnoreCase("new")) {
                        ToastUtil.showLengthLong("原日程未同步");
                        return;
                    }

                    // Without a selected occurrence day the split edit cannot be described, so the
                    // dialog is closed and nothing is sent.
                    if (StringUtil.isNull(sch_select_time)) {

                        endDialog();
                        return;
                    }

                    JSONObject rruleJSONObject = new JSONObject();
                    rruleJSONObject.put("type", "new");
                    if (editType == 1) {
                        rruleJSONObject.put("style", "one");
                    } else if (editType == 2) {
                        rruleJSONObject.put("style", "after");
                    }
                    rruleJSONObject.put("origin_monid", waitOldSchNewBean.getMongo_id());
                    rruleJSONObject.put("origin_rrule", waitOldSchNewBean.getRrule());
                    rruleJSONObject.put("day", sch_select_time);

                    List<String> listChange = new ArrayList<>();

                    if (!waitOldSchNewBean.getTitle().equals(schNewBean.getTitle())) {
                        listChange.add("title");
                    }
                    if (!waitOldSchNewBean.getAddr().equals(schNewBean.getAddr())) {
                        listChange.add("addr");
                    }

                    // Zero original times mean the change list cannot be computed, so the save
                    // aborts before sending.
                    if (old_st == 0 || old_et == 0) {
                        ToastUtil.showLengthLong("出错了");
                        return;
                    }

                    if (LongUtil.parseLong(schNewBean.getSt(), 0) != old_st) {
                        listChange.add("st");
                    }
                    if (LongUtil.parseLong(schNewBean.getEt(), 0) != old_et) {
                        listChange.add("et");
                    }

                    // Changed fields are joined with commas, e.g. "title,st". The value is empty
                    // when nothing changed.
                    String changeStr = "";
                    for (String changeStrItem : listChange) {
                        if (changeStr.equalsIgnoreCase("")) {
                            changeStr = changeStr + changeStrItem;
                        } else {
                            changeStr = changeStr + "," + changeStrItem;
                        }
                    }

                    rruleJSONObject.put("change", changeStr);

                    changeJson = rruleJSONObject.toJSONString();
                }
            }

            /**后台同步专用参数*/
            if (wait_attBeanList != null) {
                wait_attBeanList.clear();
                wait_attBeanList.addAll(attBeans);
            } else {
                wait_attBeanList = new ArrayList<>();
                wait_attBeanList.addAll(attBeans);
            }

            if (wait_schNewBean != null) {
                wait_schNewBean = (SchNewBean) schNewBean.clone();
            } else {
                wait_schNewBean = new SchNewBean();
                wait_schNewBean = (SchNewBean) schNewBean.clone();
            }

            if (waitOldSchNewBean != null) {
                this.waitOldSchNewBean = waitOldSchNewBean;
            } else {
                this.waitOldSchNewBean = null;
            }

            ServerUtil.saveSchedule(context, "newSchTodoAnndays_meet_save",
                    schNewBean, changeJson, null, org_id);
        } else {
            // Offline: nothing is sent, the dialog is closed and the error item is shown.
            endDialog();

            /**没有网络，保存失败*/
            showErrorItem();

        }
    }


    /**
     * 此日程及以后：原重复日程的UNTIL设为所选日期前一天的23:59:59，
     * 有UNTIL则替换，没有则追加；有EXDATE时保留EXDATE行
     */
    private void saveRepeatFuture() {
        if (StringUtil.isNull(sch_select_time)) {
            return;
        }

        // sch_select_time must be "yyyy-MM-dd". Fewer than three parts or a non-numeric part
        // throws. The month is 1-based here, so 1 is subtracted for Calendar.
        String[] nowTimes = sch_select_time.split("-");
        Calendar nowCal = Calendar.getInstance();

        if (calendarDao == null) {
            calendarDao = new CalendarDao(context);
        }
        SchNewBean schNewBean = calendarDao.getSchOne(sch_id);
        String untilStr = "";

        if (schNewBean.getIsday().equalsIgnoreCase("0")) {

            //结束于前一天
            nowCal.set(Calendar.YEAR, Integer.valueOf(nowTimes[0]));
            nowCal.set(Calendar.MONTH, Integer.valueOf(nowTimes[1]) - 1);
            nowCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(nowTimes[2]));

            // The series is cut at the end of the day before the selected occurrence, in local
            // time, then printed in UTC. The pattern prints "00" as literal seconds. Under UTC+8,
            // 23:59:59 local gives a time part of "155900Z".
            nowCal.add(Calendar.DATE, -1);
            nowCal.set(Calendar.HOUR_OF_DAY, 23);
            nowCal.set(Calendar.MINUTE, 59);
            nowCal.set(Calendar.SECOND, 59);
            untilStr = DateUtil.getCalFromUtcMsTzid(nowCal.getTimeInMillis(), "UTC",
                    "yyyyMMdd'T'HHmm00'Z'");

        } else {

            //结束于前一天
            nowCal.set(Calendar.YEAR, Integer.valueOf(nowTimes[0]));
            nowCal.set(Calendar.MONTH, Integer.valueOf(nowTimes[1]) - 1);
            nowCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(nowTimes[2]));

            nowCal.add(Calendar.DATE, -1);
            nowCal.set(Calendar.HOUR_OF_DAY, 23);
            nowCal.set(Calendar.MINUTE, 59);
            nowCal.set(Calendar.SECOND, 59);
            untilStr = DateUtil.getCalFromUtcMsTzid(nowCal.getTimeInMillis(), "UTC",
                    "yyyyMMdd'T'HHmm00'Z'");
        }


        String until2Str = "";
        //rrule
        if (schNewBean.getRrule().toUpperCase().contains("EXDATE")) {
            // When the rule has an EXDATE part, it is expected as a second CRLF-separated line
            // after the recurrence line. The UNTIL change is made on the first line only, and
            // split[1] is reattached unchanged.
            String[] split = schNewBean.getRrule().split("\\r\\n");
            if (split[0].toUpperCase().contains("UNTIL")) {

                String[] part = schNewBean.getRrule().split("UNTIL");
                // Everything before "UNTIL" is kept and a new UNTIL value is written in its place.
                // For "FREQ=DAILY;UNTIL=…", part[0] is "FREQ=DAILY;", so "UNTIL=" follows directly
                // with no extra separator.
                until2Str = part[0] + "UNTIL=" + untilStr + "\r\n" + split[1];

            } else {

                // With no UNTIL yet, one is appended to the recurrence line with a ';' separator,
                // ahead of the EXDATE line.
                until2Str = split[0] + ";UNTIL=" + untilStr + "\r\n" + split[1];
            }

        } else {
            if (schNewBean.getRrule().toUpperCase().contains("UNTIL")) {

                String[] part = schNewBean.getRrule().split("UNTIL");
                until2Str = part[0] + "UNTIL=" + untilStr;

            } else {
                until2Str = schNewBean.getRrule() + ";UNTIL=" + untilStr;
            }
        }

        schNewBean.setRrule(until2Str);
        // The original is loaded by sch_id before the ids are reset to "new". Swapping this order
        // would lose the reference to the original schedule.
        sch_id = "new";
        mongo_id = "new";
        saveSchBean(schNewBean);
    }


    /**
     * 仅此日程：把所选日期加入原重复日程的EXDATE
     */
    private void saveRepeatOne() {
        if (StringUtil.isNull(sch_select_time)) {
            return;
        }

        String[] nowTimes = sch_select_time.split("-");
        Calendar nowCal = Calendar.getInstance();

        if (calendarDao == null) {
            calendarDao = new CalendarDao(context);
        }
        SchNewBean schNewBean = calendarDao.getSchOne(sch_id);
        String exdatStr = "";

        if (schNewBean.getIsday().equalsIgnoreCase("0")) {

            //所选日期，保留原开始时刻
            nowCal.setTimeInMillis(StringUtil.parseLong(schNewBean.getSt()));
            nowCal.set(Calendar.YEAR, Integer.valueOf(nowTimes[0]));
            nowCal.set(Calendar.MONTH, Integer.valueOf(nowTimes[1]) - 1);
            nowCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(nowTimes[2]));
            exdatStr = DateUtil.getCalFromUtcMsTzid(nowCal.getTimeInMillis(), "UTC",
                    "yyyyMMdd'T'HHmm00'Z'");

        } else {
            nowCal.set(Calendar.YEAR, Integer.valueOf(nowTimes[0]));
            nowCal.set(Calendar.MONTH, Integer.valueOf(nowTimes[1]) - 1);
            nowCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(nowTimes[2]));
            // All-day occurrences are excluded at local midnight of the selected day, printed in
            // UTC.
            nowCal.set(Calendar.HOUR_OF_DAY, 0);
            nowCal.set(Calendar.MINUTE, 0);
            nowCal.set(Calendar.MILLISECOND, 0);
            exdatStr = DateUtil.getCalFromUtcMsTzid(nowCal.getTimeInMillis(), "UTC",
                    "yyyyMMdd'T'HHmm00'Z'");
        }

        if (schNewBean.getRrule().toUpperCase().contains("EXDATE")) {
            // An existing EXDATE list is extended with a comma, which assumes EXDATE is the last
            // part of the rule text. Otherwise a new "\r\nEXDATE:" line is added.
            exdatStr = schNewBean.getRrule() + "," + exdatStr;
        } else {
            exdatStr = schNewBean.getRrule() + "\r\nEXDATE:" + exdatStr;
        }

        schNewBean.setRrule(exdatStr);
        sch_id = "new";
        mongo_id = "new";
        saveSchBean(schNewBean);

    }
}
