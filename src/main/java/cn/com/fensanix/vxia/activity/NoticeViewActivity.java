package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.NoticeCheckAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.list.ListViewForScrollview;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AlarmUtils;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.ical.compat.jodatime.DateTimeIterator;
import com.google.ical.compat.jodatime.DateTimeIteratorFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 获取邀请通知信息。
 */
public class NoticeViewActivity extends AbstractWhiteActivity {
    @ViewInject(R.id.notice_view_owner)
    TextView owner_text;

    @ViewInject(R.id.notice_view_owner_name)
    TextView invite_text;

    @ViewInject(R.id.notice_view_owner_imageview)
    CircularImage owner_imageview;

    @ViewInject(R.id.notice_view_title)
    TextView title_text;

    @ViewInject(R.id.notice_view_star)
    ImageView star_iamgeview;

    @ViewInject(R.id.notice_view_member)
    TextView member_text;

    @ViewInject(R.id.notice_view_addr)
    TextView addr_text;

    @ViewInject(R.id.notice_view_desc_text)
    TextView des_text;

    @ViewInject(R.id.notice_view_desc_lay)
    RelativeLayout des_lay;

    @ViewInject(R.id.notice_view_mess_text)
    TextView mess_text;

    @ViewInject(R.id.notice_view_btm)
    TextView btm_text;

    @ViewInject(R.id.notice_view_etm)
    TextView etm_text;

    @ViewInject(R.id.notice_view_del_lay)
    LinearLayout del_lay;

    @ViewInject(R.id.notice_view_check_sch_lay)
    LinearLayout check_sch_lay;

    @ViewInject(R.id.notice_view_member_lay)
    RelativeLayout member_lay;

    @ViewInject(R.id.notice_view_addr_lay)
    RelativeLayout addr_lay;

    @ViewInject(R.id.notice_view_ispri_lay)
    RelativeLayout ispri_lay;

    @ViewInject(R.id.notice_view_alarm_lay)
    RelativeLayout alarm_lay;

    @ViewInject(R.id.notice_view_viewall)
    RelativeLayout all_view;

    @ViewInject(R.id.notice_view_check_schedule_lay)
    RelativeLayout check_lay;

    @ViewInject(R.id.notice_view_alarm)
    TextView alarm_text;

    @ViewInject(R.id.notice_listView)
    ListViewForScrollview notice_listview;

    @ViewInject(R.id.notice_view_bottom_lay)
    LinearLayout bottom_lay;

    @ViewInject(R.id.notice_scrollView)
    ScrollView notice_scrollView;

    @ViewInject(R.id.notice_view_check_schedule_lay_descTextView)
    TextView descriptionTextView;

    private NoticeCheckAdapter noticeCheckAdapter;

    public static NoticeViewActivity instance;
    private String type;
    private String notice_id;
    private String inviteId;
    private List<String> alarmList;
    private List<AttBean> attBeans;
    private String xid;
    private GroupDao groupDao;
    private String hx_grpid;

    @ViewInject(R.id.notice_view_btm_repeat_RelativeLayout)
    RelativeLayout repeat_RelativeLayout;

    @ViewInject(R.id.notice_view_btm_repeat)
    TextView repeatTextView;


    private SchNewBean schNewBean;


    @Event(type = View.OnClickListener.class, value = R.id.notice_view_alarm_lay)
    private void alarmOnclick(View v) {
        Intent intent = new Intent(NoticeViewActivity.this,
                ScheduleAlarmActivity.class);
        // Current alarms go out comma-joined. The choice comes back in onActivityResult under the
        // same request code.
        intent.putExtra("alm_lst", StringUtil.join(alarmList, ","));
        intent.putExtra("alm_type", 1);
        intent.putExtra("intent_code", IntentCodeManager.REQUEST_CODE_SCH_ALARM);
        startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_SCH_ALARM);
    }

    @Override
    public void onBackClick(View view) {
        didFinish();
    }

    /**
     * 匹配重要等级图片
     */
    private void changeStar(String str) {
        // str must be non-null. Letters other than A to D leave the current image unchanged.
        if (str.equalsIgnoreCase("A")) {
            star_iamgeview.setImageResource(R.drawable.imp_a);
        } else if (str.equalsIgnoreCase("B")) {
            star_iamgeview.setImageResource(R.drawable.imp_b);
        } else if (str.equalsIgnoreCase("C")) {
            star_iamgeview.setImageResource(R.drawable.imp_c);
        } else if (str.equalsIgnoreCase("D")) {
            star_iamgeview.setImageResource(R.drawable.imp_d);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.notice_view_del_lay)
    private void delOnclick(View v) {
        showDialog(this);
        // The method name must stay "do_notice_del" to match its branch in onDataSucess.
        ServerUtil.doNotice("do_notice_del", notice_id, "del", "", null);

    }

    // 不参加
    @Event(type = View.OnClickListener.class, value = R.id.notice_view_nolay)
    private void noOnclick(View v) {
        if (groupDao == null) {
            groupDao = new GroupDao(context);
        }
        // The group's schedule link is cleared before the reject screen opens, whatever the user
        // does there.
        if (StringUtil.isNotNull(hx_grpid)) {
            groupDao.updateGroupSch(hx_grpid, "");
        }
        Bundle bundle = new Bundle();
        bundle.putString("notice_id", notice_id);
        bundle.putString("userid", inviteId);
        bundle.putString("title", title_text.getText().toString());
        bundle.putString("xid", xid);
        startActivity(NoticeRejectActivity.class, bundle);
    }

    @Event(type = View.OnClickListener.class, value = R.id.notice_view_talklay)
    private void talkOnclick(View v) {
        Bundle bundle = new Bundle();
        // Opens a chat with the inviter, passing the invitation title as the message.
        bundle.putString("userId", StringUtil.getHXId(inviteId));
        bundle.putString("message", title_text.getText().toString());

        startActivity(ChatActivity.class, bundle);
    }

    // 参加
    @Event(type = View.OnClickListener.class, value = R.id.notice_view_yeslay)
    private void yesOnclick(View v) {
        showCustomProgressDialog(this, "先飞一会儿...", true, false);
        // The current alarm list is sent along; the server reply arrives with flag "do_notice".
        ServerUtil.doNotice(getUniqueRequestClassName(), notice_id, "meet_yes",
                StringUtil.join(alarmList, ","), null);
    }

    public void didFinish() {

        String action = getIntent()
                .getStringExtra("nitification_opened_action");

        // A splash screen is started only when the screen was opened from a notification tap;
        // otherwise closing simply finishes.
        if (StringUtil.isNotNull(action)
                && "nitification_opened".equalsIgnoreCase(action)) {
            startActivity(new Intent(this, SplashActivity.class));
            // 防止重复
            getIntent().putExtra("nitification_opened_action", "");
        }

        this.finish();
    }

    @Override
    public void initData() {
        super.initData();
        showDialog(this);
        // The reply arrives with flag "view_schedule" and fills the whole screen.
        ServerUtil.viewScheduleWidthConflictSch(getUniqueRequestClassName(), xid, "1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == IntentCodeManager.REQUEST_CODE_SCH_ALARM) {
                String alarm_str = data.getStringExtra("alarm");
                List<String> alList = StringUtil.strToList(alarm_str);
                // The list is replaced rather than appended to. A null result, for example from a
                // cancelled alarm screen, leaves the alarms unchanged.
                alarmList.clear();
                alarmList.addAll(alList);
                alarm_text.setText(AlarmUtils.getAlarmStr(alarm_str));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is not logged in gets no screen at all; the activity finishes before reading
        // any extras.
        if (!LoginManager.INSTANCE.isLogined(this)) {
            finish();
            return;
        }

        xid = getIntent().getStringExtra("xid");
        CalendarDao calendarDao = new CalendarDao(this);
        // If a local calendar row already refers to this xid, the screen closes before any layout
        // is set, so no view is touched.
        int pkid = calendarDao.getPkidByRef(xid);
        if (pkid > 0) {
            finish();
            return;
        }

        absSetContentView(R.layout.activity_notice_view);
        org.xutils.x.view().inject(this);
        setTitleBar();
        // Static reference to the latest instance, set only after the login and duplicate checks
        // have passed.
        instance = this;

        notice_id = getIntent().getStringExtra("notice_id");
        type = getIntent().getStringExtra("type");

        String m = getIntent().getStringExtra("m");

        // startMillis stays 0 when the "m" extra is absent. A non-numeric value makes
        // Long.parseLong throw.
        if (m != null) {
            startMillis = Long.parseLong(m);
        }

        inviteId = getIntent().getStringExtra("p_id");
        String ownerName = getIntent().getStringExtra("p_name");
        invite_text.setText(ownerName);
        String imgStr = getIntent().getStringExtra("p_img");
        GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(imgStr, 80, 80),
                owner_imageview, R.drawable.default_avatar, R.drawable.default_avatar);

        alarmList = new ArrayList<String>();
        String alarm_str = getIntent().getStringExtra("alarmlist");
        if (StringUtil.isNotNull(alarm_str)) {
            List<String> alarmListResult = StringUtil.strToList(alarm_str);
            alarmList.addAll(alarmListResult);
        }
        // Without alarms in the extras, the user's default schedule alarm is used, so the list is
        // never empty when the alarm label is built or an acceptance is sent.
        if (alarmList.size() <= 0) {
            alarmList.add(MyPreference.getInstance().getDefaultSchAlarm());
        }
        noticeCheckAdapter = new NoticeCheckAdapter(this, handler);
        notice_listview.setAdapter(noticeCheckAdapter);

        notice_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                SchNewBean bean = (SchNewBean) noticeCheckAdapter.getItem(position);
                if (bean != null) {
                    Intent intent = new Intent(NoticeViewActivity.this,
                            SchLocalViewActivity.class);
                    intent.putExtra("sch_id", bean.getId());
                    intent.putExtra("selectTime", bean.getActualYMD());
                    intent.putExtra("from", "self");
                    startActivity(intent);
                }
            }
        });
        // Starts the list-in-scroll layout at the top.
        notice_scrollView.smoothScrollTo(0, 0);

        schNewBean = new SchNewBean();
        attBeans = new ArrayList<AttBean>();

        this.alarm_text.setText(AlarmUtils.getAlarmStr(StringUtil.join(alarmList, ",")));
        initData();
        // 清理掉通知NEW
        MyPreference.getInstance().setLongValue("doSysMsgNew", 0);
    }

    @Override
    public void onDataSucess(String methodName, String flag, JSONObject jsonObj) {
        endDialog();
        // The view and accept responses come back under this screen's request name and are told
        // apart by flag. The delete response comes back under the literal "do_notice_del".
        if (methodName.equalsIgnoreCase(getUniqueRequestClassName())) {
            if (flag.equalsIgnoreCase("view_schedule")) {
                all_view.setVisibility(View.VISIBLE);
                // Kept so the accept, reject and delete paths can clear this group's schedule
                // link.
                hx_grpid = jsonObj.getString("hx_grpid");
                JSONObject creator = jsonObj.getJSONObject("owner");
                owner_text.setText(creator.getString("name"));
                // The "type" extra must be present, since equalsIgnoreCase is called on it. Types
                // other than the two listed leave the message text unchanged.
                if (type.equalsIgnoreCase("meet_join")) {
                    mess_text.setText("邀请你参加");
                } else if (type.equalsIgnoreCase("meet_change")) {
                    mess_text.setText("变更了会议内容");
                }
                String star = jsonObj.getString("star");

                if (StringUtil.isNotNull(star)) {
                    changeStar(star);
                }
                String ispriv = jsonObj.getString("ispriv");
                // Only "1" shows the private row; null or any other value hides it.
                if (ispriv != null && ispriv.equalsIgnoreCase("1")) {
                    ispri_lay.setVisibility(View.VISIBLE);
                } else {
                    ispri_lay.setVisibility(View.GONE);
                }

                String title = jsonObj.getString("title");
                title_text.setText(title);
                long sys_st = StringUtil.parseLong(jsonObj.getString("st"));
                long sys_et = StringUtil.parseLong(jsonObj.getString("et"));
                // The response must carry "isre" as a number; Integer.valueOf throws on a missing
                // or non-numeric value. The same holds for isend, isspan and grpid further down.
                int isre = Integer.valueOf(jsonObj.getString("isre"));
                if (isre == 1) {
                    String rrule = jsonObj.getString("rrule");
                    if (StringUtil.isNotNull(rrule)) {
                        DateTimeIterator recur = null;
                        try {
                            // For a repeating invitation, sys_st and sys_et are replaced by the
                            // occurrence the iterator returns after being given startMillis, so
                            // the screen shows that occurrence rather than the series start. On
                            // ParseException the series start and end stay as they are.
                            recur = DateTimeIteratorFactory.createDateTimeIterable("RRULE:" + rrule, new MutableDateTime(sys_st),
                                    DateTimeZone.forID(jsonObj.getString("tzid")), true).iterator();
                            // The original length is kept and added to the occurrence start. For
                            // example, st 09:00 and et 10:30 give diff 5,400,000 ms, so an
                            // occurrence at 09:00 ends at 10:30.
                            long diff = sys_et - sys_st;
                            recur.advanceTo(new MutableDateTime(startMillis));
                            if (recur.hasNext()) {
                                DateTime start = (DateTime) recur.next();
                                sys_st = start.getMillis();
                                sys_et = start.getMillis() + diff;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Single-day events use one line. Timed events show the date once plus both times,
                // for example a start at 09:00 and an end at 10:30 read "... 09:00 - 10:30".
                // All-day events show only the start date.
                if (jsonObj.getString("isspan").equalsIgnoreCase("0")) {
                    etm_text.setVisibility(View.GONE);

                    if (jsonObj.getString("isday").equalsIgnoreCase("0")) {
                        btm_text.setText(DateUtil.getStrFromUtcMs(sys_st, "MM.dd(E) HH:mm") + " - "
                                + DateUtil.getStrFromUtcMs(sys_et, "HH:mm"));
                    } else {
                        String str_dtend = DateUtil.getStrFromUtcMs(sys_st, "MM.dd(E)");
                        btm_text.setText(str_dtend);
                    }
                } else {
                    String str_dtstart = DateUtil.getStrFromUtcMs(sys_st, "yyyy-MM-dd");
                    String str_dtend = DateUtil.getStrFromUtcMs(sys_et, "yyyy-MM-dd");
                    String[] sel_start = str_dtstart.split("-");
                    String[] sel_end = str_dtend.split("-");

                    // Only the years are compared. Within the same year the year is left out and
                    // both ends share btm_text; across years the full dates are shown and the end
                    // moves to etm_text.
                    if (sel_start[0].equalsIgnoreCase(sel_end[0])) {
                        etm_text.setVisibility(View.GONE);
                        if (jsonObj.getString("isday").equalsIgnoreCase("0")) {
                            btm_text.setText(DateUtil.getStrFromUtcMs(sys_st, "MM.dd(E) HH:mm") + " - "
                                    + DateUtil.getStrFromUtcMs(sys_et, "MM.dd(E) HH:mm"));
                        } else {
                            btm_text.setText(DateUtil.getStrFromUtcMs(sys_st, "MM.dd(E)") + " - "
                                    + DateUtil.getStrFromUtcMs(sys_et, "MM.dd(E)"));
                        }
                    } else {
                        etm_text.setVisibility(View.VISIBLE);
                        if (jsonObj.getString("isday").equalsIgnoreCase("0")) {
                            btm_text.setText(DateUtil.getStrFromUtcMs(sys_st, "yyyy.MM.dd(E) HH:mm") + " - ");
                            etm_text.setText(DateUtil.getStrFromUtcMs(sys_et, "yyyy.MM.dd(E) HH:mm"));
                        } else {
                            btm_text.setText(DateUtil.getStrFromUtcMs(sys_st, "yyyy.MM.dd(E)") + " - ");
                            etm_text.setText(DateUtil.getStrFromUtcMs(sys_et, "yyyy.MM.dd(E)"));
                        }
                    }
                }
                String addr = jsonObj.getString("addr");
                if (StringUtil.isNull(addr)) {
                    addr_lay.setVisibility(View.GONE);
                } else {
                    addr_lay.setVisibility(View.VISIBLE);
                    addr_text.setText(addr);
                }

                String desc = jsonObj.getString("desc");
                if (StringUtil.isNull(desc)) {
                    des_lay.setVisibility(View.GONE);
                } else {
                    des_lay.setVisibility(View.VISIBLE);
                    des_text.setText(desc);
                }
                String userlist = jsonObj.getString("userlst");
                ArrayList<UserBean> ml = JSON.parseObject(userlist,
                        new TypeReference<ArrayList<UserBean>>() {
                        });
                String str_name = "";
                String idStr = "";
                /**
                 * 从本地数据拿用户信息
                 */
                List<String> listIds = new ArrayList<String>();
                Map<String, User> userlist_map = new UserDao(this).getContactList();
                // Local contact nicknames take priority over the names in the response. Spaces and
                // line breaks are stripped from both. Every name is prefixed with a comma, and the
                // leading one is cut at the check further down: names A and B build ",A,B" and
                // display as "A,B".
                for (int i = 0; i < ml.size(); i++) {
                    String userid = StringUtil.getHXId(ml.get(i).getId());
                    User userEntity = null;
                    userEntity = userlist_map.get(userid);
                    // On the first member no comma goes before the id, so ids 12 and 34 give idStr
                    // "12,34". This string is stored as the schedule's user list.
                    if ("".equalsIgnoreCase(str_name)) {
                        if (userEntity != null) {

                            str_name = str_name
                                    + ","
                                    + (userEntity.getNick() == null ? ""
                                    : userEntity.getNick().replace("\n",
                                    "").replace(" ", ""));
                        } else {
                            str_name = str_name
                                    + ","
                                    + (ml.get(i).getName() == null ? ""
                                    : ml.get(i).getName().replace("\n",
                                    "").replace(" ", ""));
                        }
                        idStr = idStr + ml.get(i).getId();
                    } else {
                        if (userEntity != null) {

                            str_name = str_name
                                    + ","
                                    + (userEntity.getNick() == null ? ""
                                    : userEntity.getNick().replace("\n",
                                    "").replace(" ", ""));
                        } else {
                            str_name = str_name
                                    + ","
                                    + (ml.get(i).getName() == null ? ""
                                    : ml.get(i).getName().replace("\n",
                                    "").replace(" ", ""));
                        }
                        idStr = idStr + "," + ml.get(i).getId();

                    }
                    listIds.add(userid);
                }

                if (StringUtil.isNotNull(str_name)) {
                    member_lay.setVisibility(View.VISIBLE);
                    if (str_name.startsWith(",")) {
                        str_name = str_name.substring(1);
                    }
                    member_text.setText(str_name);
                } else {
                    member_lay.setVisibility(View.GONE);
                }
                isre = Integer.valueOf(jsonObj.getString("isre"));


                if (isre == 0) {
                    repeat_RelativeLayout.setVisibility(View.GONE);
                    if (jsonObj.getString("isday").equalsIgnoreCase("0")) {

                        long schlong = Long.parseLong(jsonObj.getString("et"));
                        // A non-repeating timed invitation that has already ended shows only the
                        // delete row. The return skips the conflict list and the filling of
                        // schNewBean, which is safe only because the accept buttons are hidden
                        // here.
                        if (schlong < System.currentTimeMillis()) {
                            //最后的日程结束日
                            notice_scrollView
                                    .setBackgroundResource(R.color.green_bg);
                            check_sch_lay.setVisibility(View.GONE);
                            bottom_lay.setVisibility(View.GONE);
                            del_lay.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            check_sch_lay.setVisibility(View.VISIBLE);
                            bottom_lay.setVisibility(View.VISIBLE);
                            del_lay.setVisibility(View.GONE);
                        }
                    } else {
                        Calendar cal = Calendar.getInstance();

                        // All-day end check in the device time zone. Both dates are fixed-width
                        // yyyy-MM-dd strings, so compareTo orders them by date. An event ending
                        // today still counts as current; only an end day before today is treated
                        // as past.
                        String yesterday = DateUtil.getCalFromUtcMsTzid(sys_et, cal.getTimeZone().getID(),
                                "yyyy-MM-dd");
                        String today11 = DateUtil.formatToString(cal.getTime(), "yyyy-MM-dd");

                        if (yesterday.compareTo(today11) < 0) {
                            notice_scrollView
                                    .setBackgroundResource(R.color.green_bg);
                            check_sch_lay.setVisibility(View.GONE);
                            bottom_lay.setVisibility(View.GONE);
                            del_lay.setVisibility(View.VISIBLE);
                            return;
                        } else {

                            check_sch_lay.setVisibility(View.VISIBLE);
                            bottom_lay.setVisibility(View.VISIBLE);
                            del_lay.setVisibility(View.GONE);
                        }
                    }
                } else {
                    //对于重复日程，显示所有按钮
                    repeat_RelativeLayout.setVisibility(View.VISIBLE);
                    // A missing repeat description shows as empty text.
                    if (jsonObj.getString("redesc") != null) {
                        repeatTextView.setText(jsonObj.getString("redesc"));
                    } else {
                        repeatTextView.setText("");
                    }

                    check_sch_lay.setVisibility(View.VISIBLE);
                    bottom_lay.setVisibility(View.VISIBLE);
                    del_lay.setVisibility(View.GONE);


                }
                // Picks the invitation's start day in the device time zone. Calendar.MONTH is
                // zero-based, hence the +1.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(sys_st);
                int sel_year = cal.get(Calendar.YEAR);
                int sel_month = cal.get(Calendar.MONTH) + 1;
                int sel_day = cal.get(Calendar.DAY_OF_MONTH);
                CalendarDao dao = new CalendarDao(this);
                List<SchNewBean> allSch = dao.getSchListByIsre("1");
                List<SchNewBean> daySch = SchUtils.getSchByUseridDateTzid(context, allSch, sel_year,
                        sel_month, sel_day);

                if (daySch != null && daySch.size() > 0) {
                    check_lay.setVisibility(View.VISIBLE);


                    //冲突日程
                    HashMap<String, String> filterSchRef = new HashMap<String, String>();
                    for (SchNewBean bean : daySch) {
                        long bsth = StringUtil.parseLong(bean.getSt());
                        long beth = StringUtil.parseLong(bean.getEt());

                        boolean isInSchedule = false;
                        if (bean.getIsday().equalsIgnoreCase("0") && bean.getIsspan() == 0) {
                            // Overlap test between the invitation [sys_st, sys_et] and a timed,
                            // single-day local entry: the local one starts inside, ends inside, or
                            // covers the whole invitation. Touching edges do not count: invite
                            // 10:00-11:00 against local 09:00-10:00 fails all three tests, while
                            // local 10:30-12:00 passes the first.
                            if (sys_st <= bsth && bsth < sys_et) {
                                isInSchedule = true;
                            }
                            if (sys_st < beth && beth <= sys_et) {
                                isInSchedule = true;
                            }

                            if (bsth <= sys_st && beth >= sys_et) {
                                isInSchedule = true;
                            }
                        }

                        if (isInSchedule) {
                            String ref = bean.getRef();
                            // The map is used as a set of conflicting entries, keyed by ref when
                            // present and otherwise by the mongo id. The adapter receives it
                            // together with the whole day's list.
                            if (!TextUtils.isEmpty(ref)) {
                                filterSchRef.put(ref, ref);

                            } else {
                                filterSchRef.put(bean.getMongo_id(), bean.getMongo_id());
                            }
                        }
                    }

                    // The heading only mentions conflicts when at least one entry overlapped the
                    // invitation.
                    if(filterSchRef.size()>0) {
                        descriptionTextView.setText("该天的日程安排及冲突日程");
                    }else{
                        descriptionTextView.setText("该天的日程安排");
                    }

                    noticeCheckAdapter.addNoticeBeans(daySch, filterSchRef);
                    noticeCheckAdapter.notifyDataSetChanged();
                } else {
                    check_lay.setVisibility(View.GONE);
                }
                // The stored login user id must be numeric, or Integer.parseInt throws.
                schNewBean.setUserid(Integer.parseInt(MyPreference.getInstance()
                        .getLoginUserId()));
                schNewBean.setTitle(jsonObj.getString("title"));
                schNewBean.setIspriv(jsonObj.getString("ispriv"));
                schNewBean.setIsmeet("1");
                schNewBean.setIsday(jsonObj.getString("isday"));
                schNewBean.setStar(jsonObj.getString("star"));
                schNewBean.setIsend(Integer.valueOf(jsonObj.getString("isend")));
                schNewBean.setSt(jsonObj.getString("st"));
                schNewBean.setEt(jsonObj.getString("et"));
                schNewBean.setTzid(jsonObj.getString("tzid"));
                schNewBean.setRefun(jsonObj.getString("refun"));
                schNewBean.setRepeat(jsonObj.getString("repeat"));
                schNewBean.setRedesc(jsonObj.getString("redesc"));
                schNewBean.setRrule(jsonObj.getString("rrule"));
                schNewBean.setIsre(Integer.valueOf(jsonObj.getString("isre")));
                schNewBean.setAddr(jsonObj.getString("addr"));
                schNewBean.setDesc(jsonObj.getString("desc"));
                schNewBean.setUserlst(idStr);
                schNewBean.setRef(xid);
                schNewBean.setIsspan(Integer.valueOf(jsonObj.getString("isspan")));

                // The saved year, month and day come from the original "st" in the event's own
                // tzid, not from the occurrence shown on screen.
                Calendar startCal = DateUtil.getCalFromUtcMsTzid(
                        StringUtil.parseLong(jsonObj.getString("st")),
                        jsonObj.getString("tzid"));
                schNewBean.setYear(startCal.get(Calendar.YEAR));
                schNewBean.setMonth(startCal.get(Calendar.MONTH) + 1);
                schNewBean.setDay(startCal.get(Calendar.DAY_OF_MONTH));
                schNewBean.setMeet_json(jsonObj.toString());
                schNewBean.setHx_grpid(jsonObj.getString("hx_grpid"));
                schNewBean.setGrpid(Integer.valueOf(jsonObj.getString("grpid")));
                schNewBean.setC(jsonObj.getLongValue("c"));
                schNewBean.setIs_cd(jsonObj.getIntValue("is_cd"));
                int sch_type = jsonObj.getIntValue("sch_type");
                // getIntValue returns 0 for a missing sch_type, and 0 is stored as 1.
                sch_type = sch_type == 0 ? 1 : sch_type;
                schNewBean.setSch_type(sch_type);
                schNewBean.setCt_json(jsonObj.getString("ct_json"));
                schNewBean.setUser_org_map(jsonObj.getString("user_org_map"));

                //处理todo信息
                String todoInfo = jsonObj.getString("todo_info");
                if (StringUtil.isNotNull(todoInfo)) {
                    JSONObject todoInfoJsonObj = JSON.parseObject(todoInfo);
                    if (todoInfoJsonObj != null) {
                        String id = todoInfoJsonObj.getString("id");
                        if (StringUtil.isNotNull(id)) {
                            schNewBean.setTodo_mong_id(id);//设置新的关联id
                            schNewBean.setTodo_info(todoInfo);
                        }
                    }
                }


                // Only the first flag is kept. With no flags the category defaults to "工作".
                JSONArray flaglst = jsonObj.getJSONArray("flaglst");
                if (flaglst != null && flaglst.size() > 0) {
                    schNewBean.setFlaglst(flaglst.getString(0));
                } else {
                    schNewBean.setFlaglst("工作");
                }
                // Attachments are only collected here. They are written in the accept branch, once
                // the schedule row and its pkid exist.
                if (StringUtil.isNotNull(jsonObj.getString("voice"))) {
                    AttBean attBean = new AttBean();
                    attBean.setFlag(11);
                    attBean.setHttp_path(jsonObj.getString("voice"));
                    attBean.setTbl_name("schedule");
                    attBean.setFile_type("table_voice");
                    attBeans.add(attBean);
                }

                if (StringUtil.isNotNull(jsonObj.getString("imglst"))) {
                    List<String> imgStrs = StringUtil.strToList(jsonObj
                            .getString("imglst"));
                    for (String imgaurl : imgStrs) {
                        AttBean attBean = new AttBean();
                        attBean.setFlag(11);
                        attBean.setHttp_path(imgaurl);
                        attBean.setTbl_name("schedule");
                        attBean.setFile_type("table_img");
                        attBeans.add(attBean);
                    }
                }

            } else if (flag.equalsIgnoreCase("do_notice")) {
                // Accept result: the group's schedule link is cleared, then the invitation is
                // stored locally with the chosen alarms and the server id and last_ms from the
                // response.
                if (groupDao == null) {
                    groupDao = new GroupDao(context);
                }
                if (StringUtil.isNotNull(hx_grpid)) {
                    groupDao.updateGroupSch(hx_grpid, "");
                }
                CalendarDao dao = new CalendarDao(context);
                schNewBean.setAlm_lst(StringUtil.join(alarmList, ","));
                schNewBean.setAlarm("10");
                schNewBean.setSync_flag(1);
                schNewBean.setMongo_id(jsonObj.getString("id"));
                schNewBean.setM(StringUtil.parseLong(jsonObj.getString("last_ms")));
                // The schedule is saved first because its row id is needed both as the attachment
                // owner and on the bean passed to splitSchDays. The id must parse as an int for
                // saveAttList.
                String pkid = String.valueOf(dao.saveSchedule(schNewBean));
                schNewBean.setId(pkid);
                if (attBeans.size() > 0) {
                    AttDao attDao = new AttDao(context);
                    attDao.saveAttList(attBeans, Integer.parseInt(pkid));
                }
                SchUtils.splitSchDays(context, schNewBean);
                if (MainActivity.instance != null) {
                    MainActivity.instance.RefreshCalendar(null);
                }
                // A chat confirmation goes to the inviter only when an inviter id exists and is
                // neither of the two listed ids.
                if (StringUtil.isNotNull(inviteId) && !StringUtil.equalsIgnoreCase(StringUtil.getHXId(inviteId), "hx_9999")
                        && !StringUtil.equalsIgnoreCase(StringUtil.getHXId(inviteId), "hx_1111")) {
                    //sendInviteCardMessage
                    JSONObject object = new JSONObject();
                    object.put("wd_message_type", "wd_message_type_schedule");
                    object.put("wd_schedule_title", schNewBean.getTitle());
                    object.put("txt_msgType", "");
                    object.put("wd_schedule_mongoid", schNewBean.getRef());

                    String msg = "我接受了你的日程邀约！";

                    ChatUtils.sendTextChatMsg(StringUtil.getHXId(inviteId), msg, object.toJSONString());

                }
                ToastUtil
                        .showLengthLong(context,
                                "该邀约已记在您的日程表");
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusModel(10));
                finish();
            }
        } else if (methodName.equalsIgnoreCase("do_notice_del")) {
            // After a delete, the group link is cleared and the notice list is refreshed before
            // closing.
            if (groupDao == null) {
                groupDao = new GroupDao(context);
            }
            if (StringUtil.isNotNull(hx_grpid)) {
                groupDao.updateGroupSch(hx_grpid, "");
            }
            if (NoticelistActivity.instance != null) {
                NoticelistActivity.instance.setRefresh();
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusModel(10));
            finish();
        }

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

    @Override
    public void onBackPressedSupport() {
        didFinish();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.CHAT_FRI:// 聊天
                    // The adapter's message 8 must carry a String array holding the user id first
                    // and the message text second.
                    String[] info = (String[]) msg.obj;
                    String userid = info[0];
                    String message = info[1];
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", StringUtil.getHXId(userid));
                    bundle.putString("message", message);
                    startActivity(ChatActivity.class, bundle);
                    break;
                default:
                    break;
            }
        }
    };

    private void setTitleBar() {
        this.AbsGetTitleTextView().setText("邀请通知");
        this.AbsGetRightImageview().setVisibility(View.INVISIBLE);
    }

    /**
     * The "m" extra in milliseconds; 0 when that extra is absent.
     */
    private long startMillis = 0;


}
