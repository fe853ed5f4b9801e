/*
 * Builds and saves a to-do item or a schedule entry, with pictures, voice notes, repeat rules,
 * reminders, privacy and invited members. onCreate injects the views and reads currIndex.
 * initViewpage then inflates both form layouts and wires them through initScheudle and initTodo,
 * and initData fills times, titles and voice data from the launching intent. Child screens for
 * pickers, the album, the camera and recording are started with request codes, and
 * onActivityResult writes their answers into shared fields such as stime, etime, stemp, refun,
 * sch_pictures and memo_pics. The save button and the save choice of the leave dialog call
 * saveTodo, while saveSchedule, checkSchedule and saveComit validate, conflict-check and store a
 * schedule entry with its attachments.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupMemoAdapter;
import cn.com.fensanix.vxia.adapter.MyPageAdapter;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.TodoNum;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.controller.MediaManager;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.list.ListViewForScrollview;
import cn.com.fensanix.vxia.list.MyGridView;
import cn.com.fensanix.vxia.server.DoTodo;
import cn.com.fensanix.vxia.server.SaveServerAndDb;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.CommonUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.ListviewUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UriUtils;
import cn.com.fensanix.vxia.util.VoiceUtils;
import cn.com.fensanix.vxia.wheel.JudgeDate;
import cn.com.fensanix.vxia.wheel.ScreenInfo;
import cn.com.fensanix.vxia.wheel.WheelMain;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mylhyl.acp.Acp;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.fortuna.ical4j.model.Recur;

import org.quartz.CronExpression;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

/**
 * 日程待办编辑
 */
public class ToDoCreateActivity extends BaseActivity
{

    /**
     * Tab labels and their underline views are filled by the xUtils injection in onCreate;
     * MyOnPageChangeListener and initData decide which underline is visible.
     */
    @ViewInject(R.id.viewpage_schedule)
    TextView viewpgae_schedule;
    @ViewInject(R.id.viewpage_todo)
    TextView viewpage_todo;
    @ViewInject(R.id.viewpage_schedule_view)
    View viewpgae_schedule_view;
    @ViewInject(R.id.viewpage_todo_view)
    View viewpage_todo_view;
    @ViewInject(R.id.viewpager)
    ViewPager viewPager;//页卡内容
    /**
     * Root of the inflated schedule form; initScheudle looks up every schedule widget inside it,
     * so it must be inflated before initScheudle runs.
     */
    private View calendarView;
    /**
     * Root of the inflated to-do form; initTodo, saveTodo and the leave check all read widgets
     * found inside it.
     */
    private View todoVeiw;
    private EditText title_text;
    private EditText desc_text;
    private TextView stime_text;
    private TextView etime_text;
    private ImageView star_imageview;
    private TextView repeat_text;
    private TextView addr_text;
    private TextView member_text;
    private TextView alarm_text;

    /**
     * Exactly one of these two images is shown. switch_open visible is the all-day state, paired
     * with isday "1" and stemp -1. changeRepeate and the start-time row test this visibility
     * rather than isday.
     */
    private ImageView switch_open;
    private ImageView switch_close;

    private RelativeLayout repeat_lay;
    private RelativeLayout addr_lay;
    private RelativeLayout member_lay;
    private RelativeLayout edit_lay;
    private PopupWindow pop;

    private MyGridView myGridView;
    /**
     * Pre-selection list for the member picker; filled from hx_members just before the picker
     * opens and emptied when a RESULT_OK result with data arrives.
     */
    private ArrayList<String> Members;

    private RelativeLayout schedule_desc;

    /**
     * Member ids chosen in the picker: null until a picker result arrives, and an empty array when
     * the result carries no "newmembers". A non-empty array makes saveComit mark the entry as a
     * meeting and require an address.
     */
    private String[] hx_members = null;
    /**
     * "0" means timed, with stime and etime in "yyyy-MM-dd HH:mm"; "1" means all-day, with both in
     * "yyyy-MM-dd". saveSchedule, checkSchedule and saveComit choose their parse pattern from this
     * flag.
     */
    private String isday = "0";
    /**
     * Privacy flag toggled by the lock row: "1" private, "0" public; stored as-is in the schedule
     * bean.
     */
    private String ispriv = "0";
    /**
     * Written into both the id and the mongo id of the saved bean, and passed to
     * SchUtils.checkTimeConflict together with the time range.
     */
    private String sch_id = "new";
    /**
     * Length of a timed entry in minutes, used by changeEndtime to derive etime from stime. It is
     * 60 by default, -1 while all-day (which switches changeEndtime off), and replaced by the
     * "stmp" answer of the end-time screen. Example: start 09:00 with 90 gives end 10:30.
     */
    private int stemp = 60;
    /**
     * Start and end as text; the format follows isday. They are updated by the pickers, the
     * all-day toggle, voice input and initData before the matching text views are set.
     */
    private String stime = "";
    private String etime = "";
    /**
     * Copied into the bean's flaglst field on save.
     */
    private String flag = "other";

    /**
     * Importance level "A" to "D" returned by the star screen; changeStar picks the matching icon.
     */
    private String star = "B";
    /**
     * Key into Constants.alarmMap. The all-day toggle resets it to "10" for timed entries and "-1"
     * for all-day ones; the alarm screen may replace it.
     */
    private String alarm = "10";

    private SchGridViewAdapter schGridViewAdapter;
    private LinearLayout pic_lay;

    /**
     * Set once in onCreate from the intent. It selects the visible underline, the half of the
     * voice payload that initData fills, and which title field receives keyboard focus.
     */
    private int currIndex = 0;

    private ScrollView scrollView;

    private ListView poplist;
    private List<TodoNum> groups;

    private GroupMemoAdapter groupAdapter;

    /**
     * Anchor view under which the category popup is dropped down.
     */
    @ViewInject(R.id.viewpage_right_textView)
    Button right_btn;

    /**
     * Same leave path as the hardware back key in onKeyDown.
     */
    @Event(value = R.id.viewgroup_back, type = View.OnClickListener.class)
    private void backOnclick(View view)
    {
        isSave();
    }

    /**
     * Saves the to-do directly, without the confirmation dialog.
     */
    @Event(value = R.id.viewgroup_save, type = View.OnClickListener.class)
    private void saveOnclick(View view)
    {
        saveTodo();
    }

    /**
     * Mirrors the selected pager position onto the two underline views: 0 shows the schedule
     * underline, 1 the to-do underline. Any other position leaves them unchanged.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {

                case 0:
                    viewpgae_schedule_view.setVisibility(View.VISIBLE);
                    viewpage_todo_view.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    viewpgae_schedule_view.setVisibility(View.INVISIBLE);
                    viewpage_todo_view.setVisibility(View.VISIBLE);
                    break;
            }
        }


        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }


        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Each tab label holds a fixed pager index and jumps to it when tapped.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        public MyOnClickListener(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }
    private void initViewpage()
    {
        List<View> listViews = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        calendarView = inflater.inflate(R.layout.activity_schedule_new, null);
        todoVeiw = inflater.inflate(R.layout.activity_memo_new, null);
        // 只添加待办页面
        listViews.add(todoVeiw);// 添加view
        // 给ViewPager设置适配器
        viewPager.setAdapter(new MyPageAdapter(listViews));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
        viewpgae_schedule.setOnClickListener(new ToDoCreateActivity.MyOnClickListener(0));
        viewpage_todo.setOnClickListener(new ToDoCreateActivity.MyOnClickListener(1));

        initScheudle();
        initTodo();
    }

    private void isSave()
    {

        if (viewPager.getCurrentItem() == 0)
        {
            if (StringUtil.isNotNull(todo_title_text.getText().toString().trim()))
            {
                isSaveEdit();
            }
            else
            {
                finish();
            }
        }
        else
        {
            if (StringUtil.isNotNull(todo_title_text.getText().toString().trim()))
            {
                isSaveEdit();
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * Reuses the single dialog builder made in onCreate. "不保存" (don't save) closes the screen and
     * drops the input. Both page branches of "保存" (save) call saveTodo, which closes on success or
     * shows a toast when the title is empty.
     */
    private void isSaveEdit()
    {
        dialog.setTitle("提示");
        dialog.setMessage("是否保存此次修改？");
        dialog.setNegativeButton("不保存", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int paramAnonymousInt)
            {

                finish();
            }
        });
        dialog.setNeutralButton("保存", new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialogInterface, final int paramAnonymousInt)
            {
                if (viewPager.getCurrentItem() == 0)
                {
                    saveTodo();
                }
                else
                {
                    saveTodo();
                }

            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Final schedule write, reached from checkSchedule. It builds a SchNewBean from the form
     * fields, stops early without saving when a meeting has no address or a time fails to convert,
     * and otherwise saves the bean with its attachments, refreshes the main calendar and closes.
     */
    private void saveComit()
    {
        // stime is read here with the date-only pattern; the result only feeds the year, month and
        // day fields set further down.
        long ts1 = DateUtil.StringToLong(stime, "yyyy-MM-dd");
        SchNewBean newBean = new SchNewBean();
        newBean.setId(sch_id);
        newBean.setMongo_id(sch_id);
        newBean.setTitle(title_text.getText().toString().trim());
        newBean.setFlaglst(flag);
        newBean.setStar(star);
        newBean.setIspriv(ispriv);
        // A meeting is any entry with at least one invited member. Both null and an empty array
        // give "0".
        if (hx_members == null)
        {
            newBean.setIsmeet("0");
        }
        else
        {
            if (hx_members.length > 0)
            {
                newBean.setIsmeet("1");
            }
            else
            {
                newBean.setIsmeet("0");
            }
        }
        // A meeting without an address returns before anything is stored. The alert opens the
        // address screen with request 5, and the user has to save again afterwards.
        if (newBean.getIsmeet().equalsIgnoreCase("1"))
        {
            if (StringUtil.isNull(addr_text.getText().toString().trim()))
            {
                showAddrAlart();
                return;
            }
        }
        newBean.setIsday(isday);
        // Timed entries convert with minutes and all-day entries with the date only. A conversion
        // result of 0 counts as failure, shows "保存失败" (save failed) and aborts the save.
        if (isday.equalsIgnoreCase("0"))
        {
            long sttmp = DateUtil.getUtcMs(stime, "yyyy-MM-dd HH:mm");
            if (sttmp == 0)
            {
                ToastUtil.show(ToDoCreateActivity.this, "保存失败", 1);
                return;
            }
            long sttp2 = DateUtil.getUtcMs(etime, "yyyy-MM-dd HH:mm");
            if (sttp2 == 0)
            {
                ToastUtil.show(ToDoCreateActivity.this, "保存失败", 1);
                return;
            }
            newBean.setSt(String.valueOf(sttmp));
            newBean.setEt(String.valueOf(sttp2));
        }
        else
        {
            long sttmp = DateUtil.getUtcMs(stime, "yyyy-MM-dd");
            if (sttmp == 0)
            {
                ToastUtil.show(ToDoCreateActivity.this, "保存失败", 1);
                return;
            }
            long sttp2 = DateUtil.getUtcMs(etime, "yyyy-MM-dd");
            if (sttp2 == 0)
            {
                ToastUtil.show(ToDoCreateActivity.this, "保存失败", 1);
                return;
            }
            newBean.setSt(String.valueOf(sttmp));
            newBean.setEt(String.valueOf(sttp2));
        }
        // refun, repeat, redesc and rrule are the values last computed by changeRepeate or
        // returned by the repeat screen.
        newBean.setRefun(refun);
        newBean.setRepeat(repeat);
        newBean.setRedesc(redesc);
        newBean.setAlarm(alarm);
        newBean.setAddr(addr_text.getText().toString());
        newBean.setDesc(desc_text.getText().toString().trim());
        // Member ids are converted by StringUtil.getVXUsers; no members gives an empty user list.
        if (hx_members == null)
        {
            newBean.setUserlst("");
        }
        else
        {
            if (hx_members.length > 0)
            {
                newBean.setUserlst(StringUtil.getVXUsers(hx_members));
            }
            else
            {
                newBean.setUserlst("");
            }
        }

        // The bean records the device's default time-zone ID; the same Calendar is reused below
        // for the date fields.
        Calendar cal = Calendar.getInstance();
        newBean.setTzid(cal.getTimeZone().getID());

        newBean.setRrule(rrule);

        // Creation and modification time are the same instant. sync_flag 0 and isend 0 are fixed
        // for a new entry.
        long createtimestamp = System.currentTimeMillis();

        newBean.setC(createtimestamp);
        newBean.setM(createtimestamp);
        newBean.setSync_flag(0);
        // parseInt throws NumberFormatException if the stored login id is not a decimal integer.
        newBean.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
        newBean.setIsend(0);
        // Calendar.MONTH is zero-based, hence the +1: a start in March gives MONTH 2, stored as 3.
        cal.setTimeInMillis(ts1);
        newBean.setYear(cal.get(Calendar.YEAR));
        newBean.setMonth(cal.get(Calendar.MONTH) + 1);
        newBean.setDay(cal.get(Calendar.DAY_OF_MONTH));

        // isre is 0 only for refun "0"; every other repeat code gives 1.
        if (refun.equalsIgnoreCase("0"))
        {
            newBean.setIsre(0);
        }
        else
        {
            newBean.setIsre(1);
        }

        // Attachments are listed voice first, then pictures in grid order. All are tagged with
        // table "schedule" and flag 0. Picture paths are the LocalFile original URIs.
        List<AttBean> listatt = new ArrayList<>();

        if(StringUtil.isNotNull(sch_voice_path))
        {
            AttBean att = new AttBean();
            att.setTbl_name("schedule");
            att.setFile_type("table_voice");
            att.setFlag(0);
            att.setL_path(sch_voice_path);
            listatt.add(att);
        }

        if (sch_pictures != null)
        {
            for (int i = 0; i < sch_pictures.size(); i++)
            {
                AttBean att = new AttBean();
                att.setTbl_name("schedule");
                att.setFile_type("table_img");
                att.setFlag(0);
                att.setL_path(sch_pictures.get(i).getOriginalUri());
                listatt.add(att);
            }
        }

        //跨天判断，跨天就把重复洗掉
        if (SchUtils.isSpanSch(StringUtil.parseLong(newBean.getEt()),
                StringUtil.parseLong(newBean.getSt())))
        {
            // SchUtils.isSpanSch is called with the end first and the start second. An entry that
            // crosses days keeps no repeat: all repeat fields are reset to "no repeat", and the
            // user is told that the repeat setting has no effect.
            if (!repeat.equalsIgnoreCase(""))
            {
                newBean.setRefun("0");
                newBean.setIsre(0);
                newBean.setRepeat("");
                newBean.setRedesc("不重复");
                newBean.setRrule("");
                ToastUtil.show(ToDoCreateActivity.this, "跨天日程，重复设置无效", 1);
            }
        }

        // Saves first, then refreshes MainActivity if it is alive, and then closes.
        SaveServerAndDb.saveSchToServerAndDb(context, newBean, listatt);
        String st = newBean.getSt();

        // With a start value, the calendar jumps to that start's year, month and day. With an
        // empty start, or one that fails to parse, it falls back to a plain refresh.
        if (TextUtils.isEmpty(st))
        {
            if (MainActivity.instance != null)
            {
                MainActivity.instance.RefreshCalendar(null);
            }
        }
        else
        {
            try
            {
                Calendar dateCal = Calendar.getInstance();
                dateCal.setTimeInMillis(Long.parseLong(st));
                int Year = dateCal.get(Calendar.YEAR);
                int Month = dateCal.get(Calendar.MONTH) + 1;
                int Day = dateCal.get(Calendar.DAY_OF_MONTH);
                if (MainActivity.instance != null)
                {
                    MainActivity.instance.RefreshCalendarToDate(null, Year, Month, Day);
                }
            }
            catch (Exception e)
            {
                if (MainActivity.instance != null)
                {
                    MainActivity.instance.RefreshCalendar(null);
                }
            }
        }

        finish();
    }

    /**
     * Schedule pictures only, without the add tile; the grid adapter receives them plus an add
     * tile while under the limit.
     */
    private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<>();


    /**
     * Looks up every schedule widget in calendarView and attaches the listeners. Request codes
     * used: 0 member picker, 2 star, 3 end time, 4 repeat, 5 address, 6 alarm, 10 camera, 12
     * voice, plus the album and preview codes from IntentCodeManager.
     */
    private void initScheudle()
    {
        title_text = (EditText) calendarView.findViewById(R.id.schedule_new_title);
        desc_text = (EditText) calendarView.findViewById(R.id.schedule_new_desc);
        stime_text = (TextView) calendarView.findViewById(R.id.schedule_new_stime_textview);
        etime_text = (TextView) calendarView.findViewById(R.id.schedule_new_etime_textview);
        star_imageview = (ImageView) calendarView.findViewById(R.id.schedule_new_star);
        repeat_text = (TextView) calendarView.findViewById(R.id.schedule_new_repeat_textview);
        addr_text = (TextView) calendarView.findViewById(R.id.schedule_new_addr_textview);
        member_text = (TextView) calendarView.findViewById(R.id.schedule_new_member_textview);
        alarm_text = (TextView) calendarView.findViewById(R.id.schedule_new_alarm_textview);
        myGridView = (MyGridView) calendarView.findViewById(R.id.schedule_new_mygridview);
        schGridViewAdapter = new SchGridViewAdapter(context);
        myGridView.setAdapter(schGridViewAdapter);
        myGridView.setSelector(R.color.white);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The add tile is the item whose original URI is Constants.SCH_ADD_PICTURE. It is
                // always last, so a real picture's position equals its index in sch_pictures, and
                // that index is passed to the preview.
                Object o = parent.getAdapter().getItem(position);
                LocalImageHelper.LocalFile item = (LocalImageHelper.LocalFile) o;

                if (StringUtil.isNotNull(item.getOriginalUri()))
                {
                    if (item.getOriginalUri().equalsIgnoreCase(Constants.SCH_ADD_PICTURE))
                    {
                        // The shared LocalImageHelper gets the current picture count before the
                        // album opens; the album's allowed count comes from the
                        // "sch_max_image_num" preference, with 3 as default.
                        LocalImageHelper.getInstance().setCount(sch_pictures.size());
                        final Intent intent = new Intent(context, LocalAlbumDetail.class);
                        //获取系统设置当前可选数量
                        int ChoosePictureCount = MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3);
                        intent.putExtra("ChoosePictureCount", ChoosePictureCount);
                        intent.putExtra("local_folder_name", "");
                        startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_GETIMAGE_BYCROP);
                    }
                    else
                    {
                        // The preview screen works on the shared selected-files list, so it is
                        // reloaded with all schedule pictures. What remains there after deletions
                        // comes back under REQUEST_CODE_GETIMAGE_DEL.
                        LocalImageHelper.getInstance().getSelectedFiles().clear();
                        LocalImageHelper.getInstance().getSelectedFiles().addAll(sch_pictures);
                        Intent intent_local_pic_detail = new Intent(context, ShowPicActivity.class);
                        intent_local_pic_detail.putExtra("index", position);
                        intent_local_pic_detail.putExtra("isShow", 1);
                        startActivityForResult(intent_local_pic_detail, IntentCodeManager.REQUEST_CODE_GETIMAGE_DEL);
                    }
                }
            }
        });
        // From here on, every text change of the start view re-runs the repeat and end-time
        // recomputation in textWatcher.
        stime_text.addTextChangedListener(textWatcher);

        switch_open = (ImageView) calendarView.findViewById(R.id.schedule_switch_open_vibrate);
        switch_close = (ImageView) calendarView.findViewById(R.id.schedule_switch_close_vibrate);
        calendarView.findViewById(R.id.schedule_all_day_lay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaving all-day mode: stemp goes back to 60, the start keeps its date and takes
                // the current time of day rounded up to a five-minute mark, the end is one hour
                // later, and the alarm resets to "10".
                if (switch_open.getVisibility() == View.VISIBLE)
                {
                    stemp = 60;
                    isday = "0";
                    switch_open.setVisibility(View.INVISIBLE);
                    switch_close.setVisibility(View.VISIBLE);
                    String nowdate = DateUtil.formatToString(new Date(), "HH:mm");
                    try
                    {
                        // Quartz cron with seconds "*" and minutes "0/5" makes
                        // getNextValidTimeAfter return the next five-minute mark. A parsed 10:03
                        // becomes 10:05:00; exactly 10:05 becomes 10:05:01, which still shows as
                        // 10:05.
                        CronExpression ce = new CronExpression("* 0/5 * * * ?");
                        Date newDate = DateUtil.parseStringToDate(stime + " " + nowdate);
                        Date newDate2 = ce.getNextValidTimeAfter(newDate);
                        // The watcher is detached while the text is set, so the update does not
                        // re-run changeRepeate or changeEndtime; it is reattached right after.
                        stime_text.removeTextChangedListener(textWatcher);
                        stime_text.setText(DateUtil.formatToString(newDate2, "MM-dd(E) HH:mm"));
                        etime_text.setText(DateUtil.formatToString(new Date(newDate2.getTime() + 1000 * 60 * stemp), "MM-dd(E) HH:mm"));
                        stime = DateUtil.formatToString(newDate2, "yyyy-MM-dd HH:mm");
                        etime = DateUtil.formatToString(new Date(newDate2.getTime() + 1000 * 60 * stemp), "yyyy-MM-dd HH:mm");
                        stime_text.addTextChangedListener(textWatcher);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }

                    alarm = "10";
                    alarm_text.setText(Constants.alarmMap.get(alarm));
                }
                else
                {
                    // Entering all-day mode: stime is cut to its date, etime becomes the same day,
                    // both views show "MM-dd(E)", and the alarm becomes "-1".
                    stemp = -1;
                    isday = "1";
                    switch_open.setVisibility(View.VISIBLE);
                    switch_close.setVisibility(View.INVISIBLE);
                    String nowdate = DateUtil.formatToString(stime, "MM-dd(E)");
                    stime = DateUtil.formatToString(stime, "yyyy-MM-dd");
                    etime = stime;
                    stime_text.removeTextChangedListener(textWatcher);
                    stime_text.setText(nowdate);
                    etime_text.setText(nowdate);
                    stime_text.addTextChangedListener(textWatcher);
                    alarm = "-1";
                    alarm_text.setText(Constants.alarmMap.get(alarm));
                }
            }
        });
        calendarView.findViewById(R.id.schedule_new_stime_lay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In all-day mode the start gets a date-only wheel; otherwise it gets a
                // date-and-time wheel that writes stime.
                if (switch_open.getVisibility() == View.VISIBLE)
                {
                    setDate(stime_text, stime, "0");
                }
                else
                {
                    setFullDate(stime_text, stime);
                }
            }
        });
        calendarView.findViewById(R.id.schedule_new_etime_lay).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Timed entries pick the end on ScheduleEtimeActivity. It receives the start as
                // "btm" and returns a time and a duration (request 3). All-day entries pick an end
                // date on the wheel, which writes etime.
                if (isday.equalsIgnoreCase("0"))
                {
                    Intent intent = new Intent(context, ScheduleEtimeActivity.class);
                    intent.putExtra("btm", stime);
                    startActivityForResult(intent, 3);
                }
                else
                {
                    setDate(etime_text, etime, "1");
                }
            }
        });

        final RelativeLayout schedule_pri = (RelativeLayout) calendarView.findViewById(R.id.schedule_ispriv_lay);
        final TextView pri_text = (TextView) calendarView.findViewById(R.id.schedule_new_pri_text);
        final ImageView pri_imageview = (ImageView) calendarView.findViewById(R.id.schedule_new_pri_imageview);
        schedule_pri.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles ispriv and restyles the row: blue with a lock for private, white with an
                // open lock for public.
                if (ispriv.equalsIgnoreCase("0"))
                {
                    ispriv = "1";
                    pri_text.setTextColor(getResources().getColor(R.color.white));
                    schedule_pri.setBackgroundResource(R.color.textcolor_blue);
                    pri_imageview.setImageResource(R.drawable.schedule_new_lock);

                }
                else
                {
                    ispriv = "0";
                    pri_text.setTextColor(getResources().getColor(R.color.textcolor_3));
                    schedule_pri.setBackgroundResource(R.color.white);
                    pri_imageview.setImageResource(R.drawable.schedule_new_unlock);

                }
            }
        });


        repeat_lay = (RelativeLayout) calendarView.findViewById(R.id.schedule_new_repeat_lay);
        // The repeat screen returns a code in "refun" (request 4); onActivityResult hides this row
        // for "0" and rebuilds the rule text with changeRepeate.
        repeat_lay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, ScheduleRepeatActivity.class);
                startActivityForResult(intent, 4);
            }
        });

        addr_lay = (RelativeLayout) calendarView.findViewById(R.id.schedule_new_addr_lay);
        addr_lay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Current address text goes to the address screen, and the edited value returns as
                // "addr" (request 5).
                Intent intent = new Intent(context, ScheduleAddr.class);
                intent.putExtra("addr", addr_text.getText().toString());
                startActivityForResult(intent, 5);
            }
        });

        member_lay = (RelativeLayout) calendarView.findViewById(R.id.schedule_new_member_lay);
        member_lay.setOnClickListener(new View.OnClickListener()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v)
            {
                // Current members are copied into Members, and each becomes a User through
                // StringUtil.getHXId. The picker receives them as "exitingMembers" (request 0).
                if (hx_members != null)
                {
                    Collections.addAll(Members, hx_members);
                }
                // 调用选人页面
                Intent intent = new Intent(context, SelectPickContactsActivity.class);
                List<User> exitingUsers = new ArrayList<User>();
                for (int i = 0; i < (Members == null ? 0 : Members.size()); i++)
                {
                    User user = new User(StringUtil.getHXId(Members.get(i)));
                    exitingUsers.add(user);
                }
                intent.putParcelableArrayListExtra("exitingMembers", (ArrayList<? extends Parcelable>) exitingUsers);
                startActivityForResult(intent, 0);
            }
        });

        calendarView.findViewById(R.id.schedule_new_alarm_lay).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, ScheduleAlarmActivity.class);
                startActivityForResult(intent, 6);
            }
        });

        //日程重复的另一个入口
        calendarView.findViewById(R.id.schedule_new_repeat_lay2).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, ScheduleRepeatActivity.class);
                startActivityForResult(intent, 4);
            }
        });


        schedule_desc = (RelativeLayout) calendarView.findViewById(R.id.schedule_new_desc_lay);
        calendarView.findViewById(R.id.schedule_new_desc_lay2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reveals the description block if hidden, then puts the cursor at the end of the
                // description.
                if (schedule_desc.getVisibility() == View.GONE)
                {
                    schedule_desc.setVisibility(View.VISIBLE);
                }
                desc_text.requestFocus();
                desc_text.setSelection(desc_text.length());
            }
        });
        pic_lay = (LinearLayout) calendarView.findViewById(R.id.schedule_new_piclist_lay);
        calendarView.findViewById(R.id.schedule_new_picture_lay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The album button caps at a fixed 3 pictures, while the grid's add tile uses the
                // "sch_max_image_num" preference.
                if (sch_pictures != null && sch_pictures.size() < 3)
                {
                    LocalImageHelper.getInstance().setCount(sch_pictures.size());
                    final Intent intent = new Intent(context, LocalAlbumDetail.class);
                    intent.putExtra("local_folder_name", "");
                    intent.putExtra("ChoosePictureCount", 3);
                    startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_GETIMAGE_BYCROP);
                }
                else
                {
                    ToastUtil.show(context, "最多可添加三张图片", 1);
                }
            }
        });
        calendarView.findViewById(R.id.schedule_new_camera_lay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (sch_pictures != null && sch_pictures.size() < 3)
                {
                    LocalImageHelper.getInstance().setCount(sch_pictures.size());
                    try
                    {
                        if (CommonUtils.isExitsSdcard())
                        {
                            // The photo goes to a new file named user name plus current
                            // milliseconds under Constants.IMGAGE_PATH. cameraRequestCode 10
                            // routes the result back to the schedule picture list.
                            cameraFile = new File(Constants.IMGAGE_PATH, MyApp.getMyApp().getUserName() + "_" + System.currentTimeMillis() + ".jpg");
                            cameraFile.getParentFile().mkdirs();
                            cameraRequestCode = 10;
                            goToCameraActivity();
                        }
                        else
                        {
                            String stBussinessFail = getResources().getString(R.string.sd_card_does_not_exist);
                            Toast.makeText(getApplicationContext(), stBussinessFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    ToastUtil.show(context, "最多可添加三张图片", 1);
                }
            }

        });
        star_imageview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The star screen returns a level in "star" (request 2).
                Intent intent = new Intent(context, ScheduleStarActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        voice_imageview =(ImageView)calendarView.findViewById(R.id.schedule_voice);
        voice_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder is told it was opened from a schedule; its result (request 12)
                // brings a file path and recognized text for saveSchVoice.
                Intent intent = new Intent(context, VoiceMainActivity.class);
                intent.putExtra("from", "schedule");
                startActivityForResult(intent, 12);
            }
        });
    }

    /**
     * Watches only stime_text. The text before a change is saved, and the recomputation runs only
     * when the text really differs. Callers assign stime before setting the text, so changeRepeate
     * and changeEndtime already see the new start.
     */
    TextWatcher textWatcher = new TextWatcher()
    {
        String mytext = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            mytext = stime_text.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (!stime_text.getText().toString().equalsIgnoreCase(mytext))
            {
                changeRepeate();
                if (isday.equalsIgnoreCase("0"))
                {
                    changeEndtime();
                }
            }
        }
    };

    /**
     * Derives the end as start plus stemp minutes, in both stored and display form. Example: start
     * 10:05 with stemp 60 gives end 11:05. It is skipped while stemp is -1 (all-day).
     */
    private void changeEndtime()
    {
        if (stemp != -1)
        {
            long sttpm = DateUtil.StringToLong(stime, "yyyy-MM-dd HH:mm");
            etime_text.setText(DateUtil.formatToString(new Date(sttpm + 1000 * 60 * stemp), "MM-dd(E) HH:mm"));
            etime = DateUtil.formatToString(new Date(sttpm + 1000 * 60 * stemp), "yyyy-MM-dd HH:mm");
        }
    }

    //重复类型 ,0 不重复 ,1 每天 ,2 每周 ,3 每月 ,4 每年"
    //refun里面的内容
    private String rrule = "";
    private String refun = "0";
    /**
     * Five-field schedule text "minute hour day month weekday" built by changeRepeate, or empty
     * for no repeat.
     */
    private String repeat = "";
    /**
     * Human-readable repeat label shown in repeat_text.
     */
    private String redesc = "不重复";


    /**
     * Rebuilds redesc, repeat and rrule from refun and the current stime. The all-day variant uses
     * midnight and labels without a time; the timed variant uses the start's hour and minute. If
     * stime does not parse, it returns and leaves the previous values.
     */
    private void changeRepeate()
    {

        if (switch_open.getVisibility() == View.VISIBLE)
        {
            Calendar dateCal = DateUtil.StringToDate(stime, "yyyy-MM-dd");
            if (dateCal == null)
            {
                return;
            }
            int month = dateCal.get(Calendar.MONTH) + 1;
            int day = dateCal.get(Calendar.DATE);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so week runs from 0 to 6; week + 1 restores
            // the Calendar value for calendarDayToDay. A Wednesday gives 4, week 3, and weekly
            // all-day repeat "0 0 * * 3".
            int week = dateCal.get(Calendar.DAY_OF_WEEK) - 1;
            if (refun.equalsIgnoreCase("0"))
            {
                redesc = "不重复";
                repeat = "";
                rrule = "";
            }
            else if (refun.equalsIgnoreCase("1"))
            {
                redesc = DateUtil.getNewString(dateCal, "每日");
                repeat = "0 0 * * *";

                // ical4j Recur built with the frequency and a count of -1; weekly, monthly and
                // yearly rules add the start's weekday, month day and month.
                Recur recur = new Recur(Recur.DAILY, -1);
                rrule = recur.toString();

            }
            else if (refun.equalsIgnoreCase("2"))
            {
                redesc = DateUtil.getNewString(dateCal, "每周，E");
                repeat = "0 0 * * " + week;

                Recur recur = new Recur(Recur.WEEKLY, -1);
                recur.getDayList().add(DateUtil.calendarDayToDay(week + 1));
                rrule = recur.toString();

            }
            else if (refun.equalsIgnoreCase("3"))
            {
                redesc = DateUtil.getNewString(dateCal, "每月，d日");
                repeat = "0 0 " + day + " * *";

                Recur recur = new Recur(Recur.MONTHLY, -1);
                recur.getMonthDayList().add(day);
                rrule = recur.toString();
            }
            else if (refun.equalsIgnoreCase("4"))
            {
                redesc = DateUtil.getNewString(dateCal, "每年，M月d日");
                repeat = "0 0 " + day + " " + month + " *";

                Recur recur = new Recur(Recur.YEARLY, -1);
                recur.getMonthList().add(month);
                recur.getMonthDayList().add(day);
                rrule = recur.toString();

            }
            repeat_text.setText(redesc);
        }
        else
        {
            // Timed example: a Wednesday 09:30 start gives daily "30 9 * * *", weekly "30 9 * * 3"
            // and monthly on the 15th "30 9 15 * *".
            Calendar dateCal = DateUtil.StringToDate(stime, "yyyy-MM-dd HH:mm");
            if (dateCal == null)
            {
                return;
            }
            int month = dateCal.get(Calendar.MONTH) + 1;
            int day = dateCal.get(Calendar.DATE);
            int hour = dateCal.get(Calendar.HOUR_OF_DAY);
            int minute = dateCal.get(Calendar.MINUTE);
            int week = dateCal.get(Calendar.DAY_OF_WEEK) - 1;
            if (refun.equalsIgnoreCase("0"))
            {
                redesc = "不重复";
                repeat = "";
                rrule = "";
            }
            else if (refun.equalsIgnoreCase("1"))
            {
                redesc = DateUtil.getNewString(dateCal, "每日，H:mm");
                repeat = minute + " " + hour + " * * *";

                Recur recur = new Recur(Recur.DAILY, -1);
                rrule = recur.toString();

            }
            else if (refun.equalsIgnoreCase("2"))
            {
                redesc = DateUtil.getNewString(dateCal, "每周，E H:mm");
                repeat = minute + " " + hour + " * * " + week;

                Recur recur = new Recur(Recur.WEEKLY, -1);
                recur.getDayList().add(DateUtil.calendarDayToDay(week + 1));
                rrule = recur.toString();

            }
            else if (refun.equalsIgnoreCase("3"))
            {
                redesc = DateUtil.getNewString(dateCal, "每月，d日 H:mm");
                repeat = minute + " " + hour + " " + day + " * *";

                Recur recur = new Recur(Recur.MONTHLY, -1);
                recur.getMonthDayList().add(day);
                rrule = recur.toString();

            }
            else if (refun.equalsIgnoreCase("4"))
            {
                redesc = DateUtil.getNewString(dateCal, "每年，M月d日 H:mm");
                repeat = minute + " " + hour + " " + day + " " + month + " *";

                Recur recur = new Recur(Recur.YEARLY, -1);
                recur.getMonthList().add(month);
                recur.getMonthDayList().add(day);
                rrule = recur.toString();

            }
            repeat_text.setText(redesc);
        }
    }

    /**
     * Maps levels A to D to their edit icons; any other value leaves the icon unchanged.
     */
    private void changeStar(String sta)
    {
        if (sta.equalsIgnoreCase("A"))
        {
            star_imageview.setImageResource(R.drawable.schedule_a_edit);
        }
        else if (sta.equalsIgnoreCase("B"))
        {
            star_imageview.setImageResource(R.drawable.schedule_b_edit);
        }
        else if (sta.equalsIgnoreCase("C"))
        {
            star_imageview.setImageResource(R.drawable.schedule_c_edit);
        }
        else if (sta.equalsIgnoreCase("D"))
        {
            star_imageview.setImageResource(R.drawable.schedule_d_edit);
        }
    }

    /**
     * Two independent chains. The first runs only with data and handles the picker answers. The
     * second checks only the request code and handles camera, album and preview results, so it
     * runs even when data is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
        {
            // This branch tests only the result code. Any RESULT_OK answer with data is read as a
            // member-picker result, and the request-code branches below run only for other result
            // codes.
            if (resultCode==RESULT_OK)
            {
                Members.clear();
                // 获取选人页面返回来的成员
                hx_members = data.getStringArrayExtra("newmembers");
                // 显示成员
                Map<String, User> users = MyApp.getMyApp().getContactList();
                if (hx_members == null)
                {
                    hx_members = new String[0];
                }
                // Nicknames come from the contact map and are joined with commas: members a and b
                // with nicks Ann and Bo show "Ann,Bo"; no members show empty text.
                String showname = "";
                for (String hx_member : hx_members)
                {
                    if (showname.equalsIgnoreCase(""))
                    {
                        showname = showname + users.get(hx_member).getNick();
                    }
                    else
                    {
                        showname = showname + "," + users.get(hx_member).getNick();
                    }
                }
                member_text.setText(showname);
            }
            else if (requestCode == 2)
            {
                String sta = data.getStringExtra("star");
                star = sta;
                changeStar(sta);
            }
            else if (requestCode == 3)
            {
                String selecedTime = data.getStringExtra("time");
                // "stmp" becomes the new duration in minutes, which later start changes use in
                // changeEndtime.
                stemp = Integer.parseInt(data.getStringExtra("stmp"));
                etime = selecedTime;
                etime_text.setText(DateUtil.formatToString(selecedTime, "MM-dd(E) HH:mm"));
            }
            else if (requestCode == 4)
            {
                refun = data.getStringExtra("refun");
                // Code "0" hides the repeat row; repeat_lay2 remains as the other entry to the
                // repeat screen.
                if (refun.equalsIgnoreCase("0"))
                {
                    repeat_lay.setVisibility(View.GONE);
                }
                else
                {
                    repeat_lay.setVisibility(View.VISIBLE);
                }
                changeRepeate();
            }
            else if (requestCode == 5)
            {
                String addr = data.getStringExtra("addr");
                addr_text.setText(addr);
            }
            else if (requestCode == 6)
            {
                String ala = data.getStringExtra("alarm");
                alarm = ala;
                alarm_text.setText(Constants.alarmMap.get(ala));
            }
            else if(requestCode == 8) {
                // The category chosen on the folder list (request 8) replaces the id and the
                // label.
                type = Integer.parseInt(data.getStringExtra("type"));
                todo_type.setText(data.getStringExtra("typename"));
            }
            else if (requestCode == 12) {

                String voice_path = data.getStringExtra("voice_path");
                // The schedule voice path is kept for saveComit's attachments before the
                // recognized text is parsed.
                sch_voice_path = voice_path;
                saveSchVoice(data.getStringExtra("text"));
            }else  if (requestCode == 13) {

                String voice_path = data.getStringExtra("voice_path");
                // The to-do voice path must be set before saveTodoVoice, which opens it to read
                // the duration.
                todo_voice_path = voice_path;
                saveTodoVoice(data.getStringExtra("text"));
            }
        }


        if (requestCode == 10)
        {
            // Only a capture that left a file at cameraFile is added; the file URI serves as both
            // original and thumbnail.
            if (cameraFile != null && cameraFile.exists())
            {
                if (pic_lay.getVisibility() == View.GONE)
                {
                    pic_lay.setVisibility(View.VISIBLE);
                }

                Uri uri = UriUtils.fromFile(this, cameraFile);
                LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
                lf.setOriginalUri(uri.toString());
                lf.setThumbnailUri(uri.toString());
                sch_pictures.add(lf);


                // Grid rule used throughout: at or above the preference limit (default 3), only
                // pictures are shown; below it, an add tile is appended. Example: 2 pictures with
                // limit 3 give 3 cells, the last being the add tile.
                if (sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3))
                {
                    schGridViewAdapter.clear();
                    schGridViewAdapter.addBeas(sch_pictures);
                }
                else
                {
                    List<LocalImageHelper.LocalFile> temp_lis = new ArrayList<>();
                    temp_lis.addAll(sch_pictures);
                    LocalImageHelper.LocalFile lf2 = new LocalImageHelper.LocalFile();
                    lf2.setOriginalUri(Constants.SCH_ADD_PICTURE);
                    temp_lis.add(lf2);
                    schGridViewAdapter.clear();
                    schGridViewAdapter.addBeas(temp_lis);
                }
            }
        }
        else if (requestCode == 15)
        {
            if (cameraFile != null && cameraFile.exists())
            {
                if (memo_new_piclist_lay.getVisibility() == View.GONE)
                {
                    memo_new_piclist_lay.setVisibility(View.VISIBLE);
                }

                Uri uri = UriUtils.fromFile(this, cameraFile);
                LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
                lf.setOriginalUri(uri.toString());
                lf.setThumbnailUri(uri.toString());
                memo_pics.add(lf);

               if ( memo_pics.size()>= MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3))
               {
                   memoGridViewAdapter.clear();
                   memoGridViewAdapter.addBeas(memo_pics);
               }
                else
                {
                    List<LocalImageHelper.LocalFile> temp_lis = new ArrayList<>();
                    temp_lis.addAll(memo_pics);
                    LocalImageHelper.LocalFile lf2 = new LocalImageHelper.LocalFile();
                    lf2.setOriginalUri(Constants.SCH_ADD_PICTURE);
                    temp_lis.add(lf2);
                    memoGridViewAdapter.clear();
                    memoGridViewAdapter.addBeas(temp_lis);
                }
            }
        }
        else if (requestCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_BYCROP)
        {
            // The album can return a photo it took itself as a "cameraFile" extra; otherwise the
            // files picked during a scan are appended.
            if (resultCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_CAMERA)
            {
                if (pic_lay.getVisibility() == View.GONE)
                {
                    pic_lay.setVisibility(View.VISIBLE);
                }
                LocalImageHelper.LocalFile lf = (LocalImageHelper.LocalFile) data.getSerializableExtra("cameraFile");
                if (lf != null)
                {
                    sch_pictures.add(lf);
                    if (sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3))
                    {
                        schGridViewAdapter.clear();
                        schGridViewAdapter.addBeas(sch_pictures);
                    }
                    else
                    {
                        List<LocalImageHelper.LocalFile> temp_lis = new ArrayList<>();
                        temp_lis.addAll(sch_pictures);
                        LocalImageHelper.LocalFile lf2 = new LocalImageHelper.LocalFile();
                        lf2.setOriginalUri(Constants.SCH_ADD_PICTURE);
                        temp_lis.add(lf2);
                        schGridViewAdapter.clear();
                        schGridViewAdapter.addBeas(temp_lis);
                    }
                }
            }
            else if (LocalImageHelper.getInstance().isScanning())
            {
                if (pic_lay.getVisibility() == View.GONE)
                {
                    pic_lay.setVisibility(View.VISIBLE);

                }
                // The scan flag is reset and the picked files are appended to the schedule list
                // before the shared list is emptied.
                LocalImageHelper.getInstance().setScanning(false);
                List<LocalImageHelper.LocalFile> lis = LocalImageHelper.getInstance().getSelectedFiles();
                sch_pictures.addAll(lis);
                if (sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3))
                {
                    schGridViewAdapter.clear();
                    schGridViewAdapter.addBeas(sch_pictures);
                }
                else
                {
                    List<LocalImageHelper.LocalFile> temp_lis = new ArrayList<>();
                    temp_lis.addAll(sch_pictures);
                    LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
                    lf.setOriginalUri(Constants.SCH_ADD_PICTURE);
                    temp_lis.add(lf);
                    schGridViewAdapter.clear();
                    schGridViewAdapter.addBeas(temp_lis);
                }
                lis.clear();
            }
            // The shared selection is emptied after every album result so that it does not leak
            // into the next album or preview.
            LocalImageHelper.getInstance().getSelectedFiles().clear();
        }
        else if (requestCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_DEL)
        {
            // The preview leaves the surviving pictures in the shared list, and that list replaces
            // sch_pictures completely; an empty list leaves only the add tile.
            List<LocalImageHelper.LocalFile> lis = LocalImageHelper.getInstance().getSelectedFiles();
            sch_pictures.clear();
            sch_pictures.addAll(lis);
            if (sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3))
            {
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(sch_pictures);
            }
            else
            {
                LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
                lf.setOriginalUri(Constants.SCH_ADD_PICTURE);
                lis.add(lf);
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(lis);
            }
            LocalImageHelper.getInstance().getSelectedFiles().clear();
        }

        // MEMO图片处理
        else if (requestCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_MEMO)
        {
            // To-do album result, mirroring the schedule branch but filling memo_pics and
            // memoGridViewAdapter.
            if (resultCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_CAMERA)
            {
                if (memo_new_piclist_lay.getVisibility() == View.GONE)
                {
                    memo_new_piclist_lay.setVisibility(View.VISIBLE);
                }
                LocalImageHelper.LocalFile lf = (LocalImageHelper.LocalFile) data.getSerializableExtra("cameraFile");
                if (lf != null)
                {
                    memo_pics.add(lf);
                    if (memo_pics.size()>=  MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3))
                    {
                        memoGridViewAdapter.clear();
                        memoGridViewAdapter.addBeas(memo_pics);
                    }
                    else
                    {
                        List<LocalImageHelper.LocalFile> temp_lis = new ArrayList<>();
                        temp_lis.addAll(memo_pics);
                        LocalImageHelper.LocalFile lf2 = new LocalImageHelper.LocalFile();
                        lf2.setOriginalUri(Constants.SCH_ADD_PICTURE);
                        temp_lis.add(lf2);
                        memoGridViewAdapter.clear();
                        memoGridViewAdapter.addBeas(temp_lis);
                    }
                }
            }
            else if (LocalImageHelper.getInstance().isScanning())
            {
                if (memo_new_piclist_lay.getVisibility() == View.GONE)
                {
                    memo_new_piclist_lay.setVisibility(View.VISIBLE);

                }
                LocalImageHelper.getInstance().setScanning(false);
                List<LocalImageHelper.LocalFile> lis = LocalImageHelper.getInstance().getSelectedFiles();
                memo_pics.addAll(lis);
                if (memo_pics.size() >=MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3))
                {
                    memoGridViewAdapter.clear();
                    memoGridViewAdapter.addBeas(memo_pics);
                }
                else
                {
                    List<LocalImageHelper.LocalFile> temp_lis = new ArrayList<>();
                    temp_lis.addAll(memo_pics);
                    LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
                    lf.setOriginalUri(Constants.SCH_ADD_PICTURE);
                    temp_lis.add(lf);
                    memoGridViewAdapter.clear();
                    memoGridViewAdapter.addBeas(temp_lis);
                }
                lis.clear();
            }
            LocalImageHelper.getInstance().getSelectedFiles().clear();
        }
        else if (requestCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_MEMO_DEL)
        {
            // To-do preview result: surviving pictures replace memo_pics, and the grid rule is
            // applied with the to-do limit.
            List<LocalImageHelper.LocalFile> lis = LocalImageHelper.getInstance().getSelectedFiles();
            memo_pics.clear();
            memo_pics.addAll(lis);
            if (memo_pics.size() >= MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3))
            {
                memoGridViewAdapter.clear();
                memoGridViewAdapter.addBeas(memo_pics);
            }
            else
            {
                LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
                lf.setOriginalUri(Constants.SCH_ADD_PICTURE);
                lis.add(lf);
                memoGridViewAdapter.clear();
                memoGridViewAdapter.addBeas(lis);
            }
            LocalImageHelper.getInstance().getSelectedFiles().clear();
        }
    }


    /**
     * Validation before checkSchedule. The title must be non-blank. Timed entries need a start
     * strictly before the end; all-day entries may start and end on the same day. Failures only
     * show a toast.
     */
    private void saveSchedule()
    {

        if (StringUtil.isNotNull(title_text.getText().toString().trim()))
        {
            if (isday.equalsIgnoreCase("0"))
            {
                long ts1 = DateUtil.StringToLong(stime, "yyyy-MM-dd HH:mm");
                long ts2 = DateUtil.StringToLong(etime, "yyyy-MM-dd HH:mm");
                if (ts1 < ts2)
                {
                    checkSchedule();
                }
                else
                {
                    ToastUtil.show(context, "结束时间不能早于开始时间", 0);
                }
            }
            else
            {

                long ts1 =DateUtil.StringToLong(stime, "yyyy-MM-dd");
                long ts2 =DateUtil.StringToLong(etime, "yyyy-MM-dd");
                if (ts1 <= ts2)
                {
                    checkSchedule();
                }
                else
                {
                    ToastUtil.show(context, "结束时间不能早于开始时间", 0);
                }

            }
        }
        else
        {
            ToastUtil.show(context, "请输入标题", 0);
        }
    }

    /**
     * Only timed entries are conflict-checked. On a conflict, a dialog names the other entry and
     * its H:mm range; "继续保存" (continue) saves anyway and "调整时间" (adjust) just closes the dialog.
     * All-day entries go straight to saveComit.
     */
    private void checkSchedule()
    {
        if (isday.equalsIgnoreCase("0"))
        {
            long ts1 = DateUtil.StringToLong(stime, "yyyy-MM-dd HH:mm");
            long ts2 = DateUtil.StringToLong(etime, "yyyy-MM-dd HH:mm");
            SchNewBean conflict = SchUtils.checkTimeConflict(context, sch_id, ts1, ts2);
            if (conflict != null)
            {
                //日程冲突提示操作
                String sdate = DateUtil.getStrFromUtcMs(StringUtil.parseLong(conflict.getSt()), "H:mm");
                String edate = DateUtil.getStrFromUtcMs(StringUtil.parseLong(conflict.getEt()), "H:mm");
                String showstr = "该日程与" + conflict.getTitle() + "(" + sdate + "-" + edate + ")" + "时间冲突";
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("日程冲突");
                builder.setMessage(showstr);
                builder.setPositiveButton("继续保存", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        saveComit();
                    }
                });


                builder.setNegativeButton("调整时间", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                builder.create();
                builder.show();
            }
            else
            {
                saveComit();
            }
        }
        else
        {
            saveComit();
        }
    }

    /**
     * Shown when a meeting has no address. Confirming opens the address screen with the current
     * text (request 5); dismissing leaves the form unsaved.
     */
    private void showAddrAlart()
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("请填写会议地址");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(context, ScheduleAddr.class);
                intent.putExtra("addr", addr_text.getText().toString());
                startActivityForResult(intent, 5);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Precondition: cameraFile and cameraRequestCode must be set first. The rationale and denial
     * text is the quoted app name plus a description stored in preferences under the permission
     * name. Once granted, the system camera writes into cameraFile and the result returns with
     * cameraRequestCode (10 schedule, 15 to-do).
     */
    private void goToCameraActivity()
    {
        String permission = PermissionManager.CAMERA;
        StringBuilder permissionstring = new StringBuilder();
        permissionstring.append("\"").append(AppUtils.getAppName(this)).append("\"").append("需要权限:\n");
        permissionstring.append(MyPreference.getInstance().getStringValue(permission));
        permissionstring.append("\n");
        final ToDoCreateActivity mContext = this;
        Acp.getInstance(this)
                .request(new AcpOptions.Builder().setPermissions(permission)
                                .setDeniedMessage(permissionstring.toString())
                                .setDeniedCloseBtn(this.getResources()
                                        .getString(R.string.DeniedCloseBtn))
                                .setDeniedSettingBtn(this.getResources()
                                        .getString(R.string.DeniedSettingBtn))
                                .setRationalBtn(this.getResources()
                                        .getString(R.string.RationalBtn))
                                .setRationalMessage(permissionstring.toString())
                                .build(),
                        new AcpListener()
                        {
                            @Override
                            public void onGranted()
                            {
                                Uri uri = UriUtils.fromFile(ToDoCreateActivity.this, cameraFile);
                                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), cameraRequestCode);
                            }

                            @Override
                            public void onDenied(List<String> permissions)
                            {
                                Toast.makeText(mContext, "权限授权失败", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
    }

    /**
     * Date-only wheel dialog. from "0" writes stime and any other value writes etime. The field is
     * assigned before the text view is set, so the stime watcher sees the new start.
     */
    private void setDate(final TextView text, String time, final String from)
    {
        DateFormat cal = new SimpleDateFormat("yyyy-MM-dd");
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        final ScreenInfo screenInfo = new ScreenInfo(this);
        final WheelMain wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        // An empty value starts the wheel at today; a value that fails JudgeDate leaves the
        // calendar at the current moment.
        if ("".equals(time))
        {
            time = cal.format(new Date(System.currentTimeMillis()));
        }
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-dd"))
        {
            try
            {
                calendar.setTime(cal.parse(time));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        // Calendar.MONTH is passed zero-based as it comes; WheelMain receives it unchanged.
        wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        builder.setTitle("选择时间");
        builder.setView(timepickerview);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (StringUtil.isNull(wheelMain.getTime()))
                {
                    ToastUtil.showLengthShort("请选择合适的时间");
                    return;
                }
                String disptime = DateUtil.formatToString(wheelMain.getTime(), "MM-dd(E)");

                if (from.equalsIgnoreCase("0"))
                {
                    stime = DateUtil.formatToString(wheelMain.getTime(), "yyyy-MM-dd");
                }
                else
                {
                    etime = DateUtil.formatToString(wheelMain.getTime(), "yyyy-MM-dd");
                }
                text.setText(disptime);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Date-and-time wheel dialog. Whatever text view is passed, confirming always writes stime, so
     * it serves only the start of a timed entry.
     */
    private void setFullDate(final TextView text, String time)
    {
        DateFormat cal = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        final ScreenInfo screenInfo = new ScreenInfo(this);
        final WheelMain wheelMain = new WheelMain(timepickerview, true, true);
        wheelMain.screenheight = screenInfo.getHeight();
        if ("".equals(time))
        {
            time = cal.format(new Date(System.currentTimeMillis()));
        }
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm"))
        {
            try
            {
                calendar.setTime(cal.parse(time));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        builder.setTitle("选择时间");
        builder.setView(timepickerview);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (StringUtil.isNull(wheelMain.getTime()))
                {
                    ToastUtil.showLengthShort("请选择合适的时间");
                    return;
                }
                String disptime = DateUtil.formatToString(wheelMain.getTime(), "MM-dd(E) HH:mm");
                stime = DateUtil.formatToString(wheelMain.getTime(), "yyyy-MM-dd HH:mm");
                text.setText(disptime);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.create();
        builder.show();
    }

    //memo type
    private long todo_st;
    /**
     * To-do title; it also decides in isSave whether leaving asks to save.
     */
    private EditText todo_title_text;
    private TextView todo_type;
    /**
     * Category id saved with the to-do. It is 300 until the popup or the folder list (request 8)
     * sets another.
     */
    private int type = 300;
    private LinearLayout  memo_new_piclist_lay;
    private MyGridView memoGridView;
    private SchGridViewAdapter memoGridViewAdapter;
    /**
     * To-do pictures without the add tile, filled from the camera, album and preview results.
     */
    private List<LocalImageHelper.LocalFile> memo_pics = new ArrayList<>();
    private TodoTypeDao todoTypeDao = null;
    private  ImageView voice_imageview;

    /**
     * Single builder made in onCreate and reused by isSaveEdit.
     */
    private android.app.AlertDialog.Builder dialog;

    /**
     * Set just before goToCameraActivity: 10 routes the photo to schedule pictures, 15 to to-do
     * pictures.
     */
    private int cameraRequestCode;
    private File cameraFile;
    private RelativeLayout memo_voice_lay;
    private ImageView memo_voice_play;
    private TextView memo_voice_size;

    /**
     * Recorded voice file paths; an empty string means no recording. Each becomes a voice
     * attachment on save.
     */
    private String sch_voice_path="";
    private String todo_voice_path ="";

    private void initTodo()
    {
        todo_title_text = (EditText) todoVeiw.findViewById(R.id.memo_new_title);
        TextView todo_vie_tm = (TextView) todoVeiw.findViewById(R.id.memo_view_tm);
        todo_type = (TextView) todoVeiw.findViewById(R.id.memo_new_type);
        RelativeLayout todo_list = (RelativeLayout) todoVeiw.findViewById(R.id.memo_new_select_lay);
        // Opening time of the screen; saveTodo uses it as both the creation and modification time.
        todo_st = System.currentTimeMillis();
        todo_vie_tm.setText(DateUtil.longToString(String.valueOf(todo_st),
                "yyyy-MM-dd HH:mm"));
        todo_type.setText("其它");
        todo_list.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showWindow(v);
            }
        });

        memo_new_piclist_lay=(LinearLayout)todoVeiw.findViewById(R.id.memo_new_piclist_lay);
        memoGridView = (MyGridView) todoVeiw.findViewById(R.id.memo_new_mygridview);
        memoGridViewAdapter = new SchGridViewAdapter(context);
        memoGridView.setAdapter(memoGridViewAdapter);
        memoGridView.setSelector(R.color.white);
        memoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Object o = parent.getAdapter().getItem(position);
                LocalImageHelper.LocalFile item = (LocalImageHelper.LocalFile) o;

                if (StringUtil.isNotNull(item.getOriginalUri()))
                {
                    if (item.getOriginalUri().equalsIgnoreCase(Constants.SCH_ADD_PICTURE))
                    {
                        LocalImageHelper.getInstance().setCount(memo_pics.size());
                        final Intent intent = new Intent(context, LocalAlbumDetail.class);
                        //获取系统设置当前可选数量
                        int ChoosePictureCount=MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3);
                        intent.putExtra("ChoosePictureCount", ChoosePictureCount);
                        intent.putExtra("local_folder_name", "");
                        startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_GETIMAGE_MEMO);
                    }
                    else
                    {
                        LocalImageHelper.getInstance().getSelectedFiles().clear();
                        LocalImageHelper.getInstance().getSelectedFiles().addAll(memo_pics);
                        Intent intent_local_pic_detail = new Intent(context, ShowPicActivity.class);
                        intent_local_pic_detail.putExtra("index", position);
                        intent_local_pic_detail.putExtra("isShow", 1);
                        startActivityForResult(intent_local_pic_detail, IntentCodeManager.REQUEST_CODE_GETIMAGE_MEMO_DEL);
                    }
                }

            }
        });

        todoVeiw.findViewById(R.id.memo_add_picture).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Fixed cap of 3 here, while the grid's add tile follows the preference.
                if (memo_pics.size() < 3)
                {
                    LocalImageHelper.getInstance().setCount(memo_pics.size());
                    final Intent intent = new Intent(context, LocalAlbumDetail.class);
                    intent.putExtra("local_folder_name", "");
                    intent.putExtra("ChoosePictureCount", 3);
                    startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_GETIMAGE_MEMO);
                }
                else
                {
                    ToastUtil.show(context, "最多可添加三张图片", 1);
                }
            }
        });
        todoVeiw.findViewById(R.id.memo_add_camera).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (memo_pics.size() < 3)
                {
                    LocalImageHelper.getInstance().setCount(memo_pics.size());
                    try
                    {

                        if (CommonUtils.isExitsSdcard())
                        {
                            // cameraRequestCode 15 makes onActivityResult add the photo to
                            // memo_pics.
                            cameraFile = new File(Constants.IMGAGE_PATH, MyApp.getMyApp().getUserName() + "_" + System.currentTimeMillis() + ".jpg");
                            cameraFile.getParentFile().mkdirs();
                            cameraRequestCode = 15;
                            goToCameraActivity();
                        }
                        else
                        {
                            String stBussinessFail = getResources().getString(R.string.sd_card_does_not_exist);
                            Toast.makeText(getApplicationContext(), stBussinessFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    ToastUtil.show(context, "最多可添加三张图片", 1);
                }
            }
        });

        memo_voice_lay =(RelativeLayout)todoVeiw.findViewById(R.id.memo_voice_lay);
        memo_voice_play=(ImageView)todoVeiw.findViewById(R.id.memo_voice_play);
        memo_voice_size=(TextView)todoVeiw.findViewById(R.id.memo_voice_size);

        todoVeiw.findViewById(R.id.memo_voice_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the file, clears the path, stops any playback and resets the icon, then
                // hides the voice bar.
                VoiceUtils.deleteVoiceFile(todo_voice_path);
                todo_voice_path ="";
                if (MediaManager.getIsplay())
                {
                    MediaManager.reSet();
                    memo_voice_play.setImageResource(R.drawable.memo_voi_play);
                }
                memo_voice_lay.setVisibility(View.GONE);
            }
        });

        todoVeiw.findViewById(R.id.memo_voice_play_lay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Plays the recording, and resets the icon to play when playback finishes. The
                // icon reflects MediaManager.getIsplay right after the call. An empty path shows
                // the "recording damaged" toast.
                if (!todo_voice_path.equalsIgnoreCase(""))
                {
                    MediaManager.playSound(todo_voice_path, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            MediaManager.reSet();
                            memo_voice_play.setImageResource(R.drawable.memo_voi_play);
                        }
                    });
                    if (MediaManager.getIsplay())
                    {
                        memo_voice_play.setImageResource(R.drawable.memo_voi_pause);
                    }
                    else
                    {
                        memo_voice_play.setImageResource(R.drawable.memo_voi_play);
                    }
                }else{
                    ToastUtil.show(context, "录音文件已损坏", 1);
                }
            }
        });

        todoVeiw.findViewById(R.id.memo_add_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the recorder opens; the result returns with request
                // 13.
                if (MediaManager.getIsplay())
                {
                    MediaManager.reSet();
                    memo_voice_play.setImageResource(R.drawable.memo_voi_play);
                }
                Intent intent = new Intent(context, VoiceMainActivity.class);
                intent.putExtra("from","todo");
                startActivityForResult(intent, 13);
            }
        });
    }

    private void saveTodo()
    {
        if (StringUtil.isNotNull(todo_title_text.getText().toString().trim()))
        {
            TodoBean memo = new TodoBean();
            memo.setPkid(0);
            memo.setC(todo_st);
            memo.setM(todo_st);
            memo.setMongo_id("new");
            memo.setTitle(todo_title_text.getText().toString().trim());
            memo.setSync_flag(0);
            memo.setType(type);

            List<AttBean> listatt = new ArrayList<>();

            if(StringUtil.isNotNull(todo_voice_path))
            {
                AttBean att = new AttBean();
                att.setTbl_name("vx_todo");
                att.setFile_type("table_voice");
                att.setFlag(0);
                att.setL_path(todo_voice_path);
                listatt.add(att);
            }

            if (memo_pics!=null){
                for (int i = 0;i<memo_pics.size();i++){
                    AttBean att = new AttBean();
                    att.setTbl_name("vx_todo");
                    att.setFile_type("table_img");
                    att.setFlag(0);
                    att.setL_path(memo_pics.get(i).getOriginalUri());
                    listatt.add(att);
                }
            }
            // Version string from AppUtils in its special format is stored with the item.
            memo.setVer(AppUtils.getVersionForSpecialFormate());
            DoTodo.saveTodo(context, memo, listatt);
            // A live MemoActivity is refreshed before this screen closes.
            if (MemoActivity.instance != null)
            {
                MemoActivity.instance.RefreshMemo();
            }
            finish();
        }
        else
        {
            ToastUtil.show(context, "内容不能为空", 1);
        }
    }

    //显示分类框
    public void showWindow(View parent)
    {
        WindowManager wm = (WindowManager) getSystemService(this.WINDOW_SERVICE);
        if(todoTypeDao==null){
            todoTypeDao=new TodoTypeDao(context);
        }
        if(groups==null){
            groups = new ArrayList<TodoNum>();
        }
        groups.clear();
        // 获取当前用户下的Todo分类
        groups=todoTypeDao.getTodoTypeWithCount();
        if (pop == null)
        {
            // 自定义布局
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.activity_memo_type, null);
            poplist = (ListViewForScrollview) layout.findViewById(R.id.memo_type_listView);
            scrollView = (ScrollView) layout.findViewById(R.id.memo_scrollView);
            edit_lay = (RelativeLayout) layout.findViewById(R.id.memo_type_edit_lay);
            layout.findViewById(R.id.memo_type_edit_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, ToDoFolderListActivity.class);
                    startActivityForResult(intent, 8);
                    // The folder list answers with request 8, and the popup closes as it opens.
                    pop.dismiss();
                }
            });
            groupAdapter=new GroupMemoAdapter(this);
            poplist.setAdapter(groupAdapter);
            groupAdapter.addBeans(groups);

            pop = new PopupWindow(layout);
        }
        else
        {
            groupAdapter.clear();
            groupAdapter.addBeans(groups);
            groupAdapter.notifyDataSetChanged();
        }
        scrollView.smoothScrollTo(0, 0);
        pop.setWidth(wm.getDefaultDisplay().getWidth());
        // Height is the list height plus the edit row, capped at half the screen height. Example:
        // screen 1920, list 600 and row 120 give 720; list 900 and row 120 give 960.
        int poplistHeight = ListviewUtil.getListViewHeight(poplist) + AppUtils.getViewHeight(edit_lay);
        if (poplistHeight > (wm.getDefaultDisplay().getHeight()) / 2)
        {
            pop.setHeight((wm.getDefaultDisplay().getHeight()) / 2);
        }
        else
        {
            pop.setHeight(poplistHeight);
        }
        // Focusable and outside-touchable with a background drawable, so a touch outside closes
        // the popup.
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // The window dims to 0.6 while the popup shows; poponDismissListener restores 1.
        backgroundAlpha(0.6f);

        pop.showAsDropDown(right_btn, 0, 0);
        pop.setOnDismissListener(new poponDismissListener());
        poplist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Object o = parent.getAdapter().getItem(position);
                TodoNum item = (TodoNum) o;
                // Picking a category sets the saved type id and label, then closes the popup.
                type=item.getTypeid();
                todo_type.setText(item.getTypename());
                if (pop != null)
                {
                    pop.dismiss();
                }
            }
        });

    }


    // 设置屏幕透明度
    public void backgroundAlpha(float bgAlpha)
    {
        // Applies the alpha to this activity's window and sets the dim-behind flag.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = bgAlpha;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    class poponDismissListener implements PopupWindow.OnDismissListener
    {
        @Override
        public void onDismiss()
        {
            backgroundAlpha(1f);
        }
    }
    //语音保存日程
    private void  saveSchVoice(String object)
    {
        // Parses the recognizer's JSON result. "semantic" and its "slots" are read before "rc" is
        // checked, so every result is expected to carry them. With rc 0, the description, the
        // title ("content" without "。") and, if present, the datetime slot fill the form.
        JSONObject jsonObject = JSON.parseObject(object);
        JSONObject semantic = jsonObject.getJSONObject("semantic");
        JSONObject slots = semantic.getJSONObject("slots");
        if (jsonObject.getInteger("rc")==0) {
            if (schedule_desc.getVisibility() == View.GONE) {
                schedule_desc.setVisibility(View.VISIBLE);
            }
            desc_text.setText(jsonObject.getString("text"));
            title_text.setText(slots.getString("content").replace("。", ""));
            title_text.setSelection(title_text.length());
            if (slots.containsKey("datetime")) {
                JSONObject datetime = slots.getJSONObject("datetime");
                // An interval result rounds both its start and its end up to five-minute marks.
                if (datetime.getString("type").equalsIgnoreCase("DT_INTERVAL"))
                {
                    try {
                        CronExpression ce = new CronExpression("* 0/5 * * * ?");
                        Date newDate = DateUtil.parseStringToDate(datetime.getString("date") + " " + datetime.getString("time"));
                        Date newDate2 = ce.getNextValidTimeAfter(newDate);
                        Date endDate = DateUtil.parseStringToDate(datetime.getString("endDate") + " " + datetime.getString("endTime"));
                        Date endDate2 = ce.getNextValidTimeAfter(endDate);
                        stime = DateUtil.formatToString(newDate2, "yyyy-MM-dd HH:mm");
                        etime = DateUtil.formatToString(endDate2, "yyyy-MM-dd HH:mm");
                        stime_text.setText(DateUtil.formatToString(newDate2, "MM-dd(E) HH:mm"));
                        etime_text.setText(DateUtil.formatToString(endDate2, "MM-dd(E) HH:mm"));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A single time gets an end one hour after the rounded start, as 1000 * 60 *
                    // 60 ms.
                    try {
                        CronExpression ce = new CronExpression("* 0/5 * * * ?");
                        Date newDate = DateUtil.parseStringToDate(datetime.getString("date") + " " + datetime.getString("time"));
                        Date newDate2 = ce.getNextValidTimeAfter(newDate);
                        stime = DateUtil.formatToString(newDate2, "yyyy-MM-dd HH:mm");
                        etime = DateUtil.formatToString(new Date(newDate2.getTime() + 1000 * 60 * 60), "yyyy-MM-dd HH:mm");
                        stime_text.setText(DateUtil.formatToString(newDate2, "MM-dd(E) HH:mm"));
                        etime_text.setText(DateUtil.formatToString(new Date(newDate2.getTime() + 1000 * 60 * 60), "MM-dd(E) HH:mm"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            // For rc other than 0, only the description and the title are filled; the times stay
            // unchanged.
            if (schedule_desc.getVisibility() == View.GONE) {
                schedule_desc.setVisibility(View.VISIBLE);
            }
            desc_text.setText(jsonObject.getString("text"));
            title_text.setText(slots.getString("content").replace("。", ""));
            title_text.setSelection(title_text.length());

        }
    }

    private void  saveTodoVoice(String object)
    {
        // Uses the recognized "text" as the to-do title and shows the voice bar. The duration
        // label comes from MediaPlayer in whole seconds: 4700 ms gives "4s". No label is set if
        // the player cannot be created.
        JSONObject result = JSON.parseObject(object);
        todo_title_text.setText(result.getString("text"));
        todo_title_text.setSelection(todo_title_text.length());
        if(memo_voice_lay.getVisibility()==View.GONE) {
            memo_voice_lay.setVisibility(View.VISIBLE);
        }
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(todo_voice_path));
        if (mp != null) {
            int duration = mp.getDuration() / 1000;
            memo_voice_size.setText(String.valueOf(duration) + "s");
        }
    }

    /**
     * Pausing and resuming the shared MediaManager keeps voice playback in step with the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    /**
     * Created with the default constructor on the thread building the activity, so messages from
     * the Timer thread are handled there. what 1 carries a view that receives focus and the soft
     * keyboard.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                if (msg.obj == null)
                {
                    return;
                }
                View v = (View) msg.obj;
                v.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(v, 0);
            }
        }
    };

    /**
     * Waits 500 ms on a Timer thread, then hands the view to mHandler, which focuses it and shows
     * the keyboard.
     */
    private void showSoftInput(final View view)
    {
        new Timer().schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Message m = Message.obtain();
                m.obj = view;
                m.what = 1;
                mHandler.sendMessage(m);
            }
        }, 500);
    }

    /**
     * Releases MediaManager and resets the shared LocalImageHelper selection and count so the
     * singleton carries no state to the next screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MediaManager.release();
        LocalImageHelper.getInstance().getSelectedFiles().clear();
        LocalImageHelper.getInstance().setCount(0);
    }

    /**
     * Runs after initViewpage, so all widgets exist. With a "record_text" extra, the voice result
     * fills the to-do or the schedule form depending on currIndex. Without it, "selectTime" and
     * "desc" start the form at the given date with a rounded current time.
     */
    @Override
    public void initData()
    {
        if (currIndex == 0)
        {
            viewpgae_schedule_view.setVisibility(View.VISIBLE);
            viewpage_todo_view.setVisibility(View.INVISIBLE);
        }
        else
        {
            viewpgae_schedule_view.setVisibility(View.INVISIBLE);
            viewpage_todo_view.setVisibility(View.VISIBLE);
        }

        //判断是否由语音过来
        String record_text = getIntent().getStringExtra("record_text");
        //语音录入过来
        if (record_text!=null) {
            // The same JSON shape as in saveSchVoice; here the voice path also arrives as an
            // intent extra.
            JSONObject result = JSON.parseObject(record_text);
            //待办
            if ( currIndex ==1) {
                // A to-do from voice keeps the recording as its attachment and shows its length in
                // whole seconds.
                String voice_path = getIntent().getStringExtra("voice_path");
                todo_voice_path = voice_path;
                if (StringUtil.isNotNull(voice_path)) {
                    if (memo_voice_lay.getVisibility() == View.GONE) {
                        memo_voice_lay.setVisibility(View.VISIBLE);
                    }
                    MediaPlayer mp = MediaPlayer.create(context, Uri.parse(voice_path));
                    if (mp != null) {
                        int duration = mp.getDuration() / 1000;

                        memo_voice_size.setText(String.valueOf(duration) + "s");
                    }

                }
                todo_title_text.setText(result.getString("text"));
                todo_title_text.setSelection(todo_title_text.length());
            }
            else {
                // The schedule branch always reveals the description and fills it with the full
                // recognized text.
                String voice_path = getIntent().getStringExtra("voice_path");
                sch_voice_path = voice_path;
                schedule_desc.setVisibility(View.VISIBLE);
                desc_text.setText(result.getString("text"));
                JSONObject semantic = result.getJSONObject("semantic");
                JSONObject slots = semantic.getJSONObject("slots");
                title_text.setText(slots.getString("content").replace("。", ""));
                title_text.setSelection(title_text.length());
                // A result without a datetime slot leaves the times as they are.
                JSONObject datetime = slots.getJSONObject("datetime");
                if (datetime == null) {
                } else if (datetime.getString("type").equalsIgnoreCase("DT_INTERVAL")) {
                    try {
                        CronExpression ce = new CronExpression("* 0/5 * * * ?");
                        Date newDate = DateUtil.parseStringToDate(datetime.getString("date") + " " + datetime.getString("time"));
                        Date newDate2 = ce.getNextValidTimeAfter(newDate);
                        Date endDate = DateUtil.parseStringToDate(datetime.getString("endDate") + " " + datetime.getString("endTime"));
                        Date endDate2 = ce.getNextValidTimeAfter(endDate);
                        stime = DateUtil.formatToString(newDate2, "yyyy-MM-dd HH:mm");
                        etime = DateUtil.formatToString(endDate2, "yyyy-MM-dd HH:mm");
                        stime_text.setText(DateUtil.formatToString(newDate2, "MM-dd(E) HH:mm"));
                        etime_text.setText(DateUtil.formatToString(endDate2, "MM-dd(E) HH:mm"));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        CronExpression ce = new CronExpression("* 0/5 * * * ?");
                        Date newDate = DateUtil.parseStringToDate(datetime.getString("date") + " " + datetime.getString("time"));
                        Date newDate2 = ce.getNextValidTimeAfter(newDate);
                        // A null next match leaves the times unchanged.
                        if (null != newDate2) {
                            stime = DateUtil.formatToString(newDate2, "yyyy-MM-dd HH:mm");
                            etime = DateUtil.formatToString(new Date(newDate2.getTime() + 1000 * 60 * 60), "yyyy-MM-dd HH:mm");
                            stime_text.setText(DateUtil.formatToString(newDate2, "MM-dd(E) HH:mm"));
                            etime_text.setText(DateUtil.formatToString(new Date(newDate2.getTime() + 1000 * 60 * 60), "MM-dd(E) HH:mm"));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }else{
            //传入的日期，时分取当前时间
            String st = getIntent().getExtras().getString("selectTime");
            // The description starts both the schedule description and the to-do title; the
            // description block stays hidden when it is empty.
            String desc = getIntent().getStringExtra("desc");
            if (StringUtil.isNotNull(desc)) {
                schedule_desc.setVisibility(View.VISIBLE);
            } else {
                schedule_desc.setVisibility(View.GONE);
            }
            desc_text.setText(desc);
            todo_title_text.setText(desc);
            String nowdate = DateUtil.formatToString(new Date(), "HH:mm");
            try {
                // The start is the given date plus the current time rounded up to a five-minute
                // mark, and the end is one hour later. Example: current 14:12 gives start 14:15
                // and end 15:15.
                CronExpression ce = new CronExpression("* 0/5 * * * ?");
                Date newDate = DateUtil.parseStringToDate(st + " " + nowdate);
                Date newDate2 = ce.getNextValidTimeAfter(newDate);
                stime = DateUtil.formatToString(newDate2, "yyyy-MM-dd HH:mm");

                etime = DateUtil.formatToString(new Date(newDate2.getTime() + 1000 * 60 * 60), "yyyy-MM-dd HH:mm");
                stime_text.setText(DateUtil.formatToString(newDate2, "MM-dd(E) HH:mm"));
                etime_text.setText(DateUtil.formatToString(new Date(newDate2.getTime() + 1000 * 60 * 60), "MM-dd(E) HH:mm"));

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must follow setContentView so that the @ViewInject fields and @Event handlers
        // find their views.
        setContentView(R.layout.activity_viewgroup);
        org.xutils.x.view().inject(this);
        //日程待办0表示日程,1表示待办
        currIndex = getIntent() != null ? IntegerUtil.valueOf(getIntent().getStringExtra("currIndex"), 1) : 1;
        // Members and the dialog builder must exist before initViewpage and before any click or
        // result uses them.
        Members = new ArrayList<>();
        dialog = new android.app.AlertDialog.Builder(this);

        // initViewpage creates the widgets that initData fills, so the order cannot be swapped.
        initViewpage();
        initData();
        // The title of the form chosen by currIndex receives focus and the keyboard after a short
        // delay.
        if (currIndex == 0)
        {
            showSoftInput(title_text);
        }
        else
        {
            showSoftInput(todo_title_text);
        }

    }
    //拦截物理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // The back key goes through the same save-or-discard check as the back button and is
        // consumed; other keys use default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            isSave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
