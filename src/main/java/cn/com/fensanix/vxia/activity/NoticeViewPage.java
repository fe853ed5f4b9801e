/*
 * Shows the signed-in user's pending schedule and meeting notices in a ViewPager, one page per
 * start day. A list request sent from initData comes back through onDataSucess to doNoticeList.
 * That method drops or queues stale entries for deletion, groups the rest by yyyy-MM-dd key in a
 * TreeMap, sorts each day and passes the map to setData, which flags clashes with local schedules
 * and rebuilds the adapter. The adapter reports taps through the handler. Accept, delete and alarm
 * actions record the tapped row index, and the matching server reply or activity result then edits
 * the list of the page at select and re-renders through setData. Accepting, opening or deleting a
 * schedule notice can also write a local schedule row first.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.NoticeViewPageAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.NoticeBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.ical.compat.jodatime.DateTimeIterable;
import com.google.ical.compat.jodatime.DateTimeIterator;
import com.google.ical.compat.jodatime.DateTimeIteratorFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

/**
 * 通知详细信息
 */
public class NoticeViewPage extends BaseActivity {
    /**
     * Group id read from a notice's meet_info before a delete, reject or accept. After a
     * successful delete it is passed to GroupDao.updateGroupSch with an empty value, unless it is
     * empty.
     */
    private String hx_grpid = "";
    /**
     * Row index, within the page at select, of the notice last acted on. reSetData removes that
     * row, reading it against whichever page is current when the reply or event arrives.
     */
    private int removePosition = -1;
    /**
     * Row index waiting for an alarm result; -1 means none. onActivityResult ignores results while
     * it is -1 and resets it after writing the alarm.
     */
    private int setPosition = -1;

    private CalendarDao calendarDao;
    private GroupDao groupDao;
    /**
     * Default schedule alarm read from preferences in onCreate. It is copied onto every notice
     * kept by doNoticeList, so each row starts with it until the alarm screen changes it.
     */
    private String alarms = "";
    /**
     * Notice whose accept request is in flight. doYesNotice reads its xid, meet_info and sender
     * once the meet_yes reply arrives.
     */
    private NoticeBean waitNoticeBean;
    /**
     * Index of the page shown. The page listener updates it, doNoticeList chooses it, and setData
     * resets it to 0 when it runs past the last page.
     */
    private int select = 0;

    /**
     * Receives the adapter's row actions on the main thread. For notice messages, obj is the
     * NoticeBean and arg2 is the row index within the current page; a null bean ends handling
     * before any index is recorded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerWhatsManage.HANDLER_NOTICE_VIEW: {      // 点击通知
                    NoticeBean noticeBean = (NoticeBean) msg.obj;
                    if (noticeBean == null) {
                        return;
                    }
                    // Recorded so that a later reSetData, for example from a code-10 event,
                    // removes this row.
                    removePosition = msg.arg2;
                    // Only sch_create and sch_edit notices open from the local calendar. Every
                    // other type goes to the notice detail screen with the sender's id, name and
                    // img, each defaulting to an empty string when missing.
                    if (!noticeBean.getType().equalsIgnoreCase("sch_create") && !noticeBean.getType().equalsIgnoreCase("sch_edit")) { // 非日程
                        Bundle bundle = new Bundle();
                        bundle.putString("xid", noticeBean.getXid());
                        bundle.putString("notice_id", noticeBean.getId());
                        bundle.putString("type", noticeBean.getType());
                        bundle.putString("m", String.valueOf(System.currentTimeMillis()));

                        bundle.putString("p_id", (String) StringUtil.getDefaultValueFromMap(noticeBean.getSender(), "id", ""));
                        bundle.putString("p_name", (String) StringUtil.getDefaultValueFromMap(noticeBean.getSender(), "name", ""));
                        bundle.putString("p_img", (String) StringUtil.getDefaultValueFromMap(noticeBean.getSender(), "img", ""));

                        // The row's current alarm list is passed along, including one picked
                        // earlier on this screen.
                        bundle.putString("alarmlist", noticeBean.getAlarmlist());

                        startActivity(NoticeViewActivity.class, bundle);

                    } else {
                        toLocalView(noticeBean);
                    }
                    break;
                }
                case HandlerWhatsManage.HANDLER_NOTICE_SET_ALARM: {
                    NoticeBean noticeBeanChange = (NoticeBean) msg.obj;
                    if (noticeBeanChange == null) {
                        return;
                    }
                    // The picked alarm comes back through onActivityResult, which writes it into
                    // this row. The request code is sent both as an extra and as the result code.
                    setPosition = msg.arg2;
                    Intent intent = new Intent(context, ScheduleAlarmActivity.class);
                    intent.putExtra("alm_lst", noticeBeanChange.getAlarmlist());
                    intent.putExtra("alm_type", 1);
                    intent.putExtra("intent_code", IntentCodeManager.REQUEST_CODE_SCH_ALARM);
                    startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_SCH_ALARM);
                    break;
                }
                case HandlerWhatsManage.HANDLER_NOTICE_RECEIVE: {
                    // arg1 selects the action: 0 accept, 1 reject, 2 delete, 3 a toast only, 4
                    // delete after making sure a local copy exists. The row index is saved first
                    // so whichever server reply follows removes the right row.
                    int itemFlag = msg.arg1;
                    NoticeBean noticeBeanClick = (NoticeBean) msg.obj;
                    if (noticeBeanClick == null) {
                        return;
                    }
                    removePosition = msg.arg2;
                    if (itemFlag == 0) {
                        // Kept until the meet_yes reply, when doYesNotice builds the local
                        // schedule from it. The row's alarm list is sent with the request.
                        waitNoticeBean = noticeBeanClick;
                        showDialog(context);
                        ServerUtil.doNotice(getUniqueRequestClassName() + "noticeviewpage_do_notice_yes",
                                noticeBeanClick.getId(), "meet_yes", noticeBeanClick.getAlarmlist(), null);
                    } else if (itemFlag == 1) {                  // 拒绝
                        goNoView(noticeBeanClick);
                    } else if (itemFlag == 2) {                  // 删除
                        // The group id is captured here because the delete success handler clears
                        // the group link from the hx_grpid field, not from the notice.
                        JSONObject meet_json = JSON.parseObject(noticeBeanClick.getMeet_info());
                        hx_grpid = meet_json.getString("hx_grpid");
                        showDialog(context);
                        ServerUtil.doNotice(getUniqueRequestClassName() + "noticeviewpage_do_notice_del",
                                noticeBeanClick.getId(), "del", "", null);
                    } else if (itemFlag == 3) {                  // 稍后处理
                        ToastUtil.show(context, "稍候处理", Toast.LENGTH_LONG);
                    } else if (itemFlag == 4) {
                        toDelNotice(noticeBeanClick);
                    }
                    break;
                }
                case Constants.CHAT_FRI:
                    // obj is a two-element array. The first element is converted with
                    // StringUtil.getHXId to the chat user id, and the second is passed as the
                    // message extra.
                    String[] strs = (String[]) msg.obj;
                    String mzhushou_id = strs[0];
                    String mzhushou_xid = strs[1];
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", StringUtil.getHXId(mzhushou_id));
                    bundle.putString("message", mzhushou_xid);
                    startActivity(ChatActivity.class, bundle);
                    break;
            }
        }
    };

    /**
     * Only events with code 10 remove the row at removePosition; null events and other codes are
     * ignored. Delivery is on the main thread because reSetData rebuilds views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBusResetData(EventBusModel eventBusModel) {
        if (eventBusModel != null) {
            if (eventBusModel.getCode() == 10) {
                reSetData();
            }
        }
    }

    @Override
    public void initData() {

        // Matched by the unregister in onDestroy. Without it, the code-10 events never reach
        // EventBusResetData.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        //通知消息
        MyPreference.getInstance().setLongValue("doSysMsgNew", 0L);


        // The list request uses the bare unique class name as its flag. Accept and delete requests
        // append suffixes to it, so onDataSucess and onDataError can tell the replies apart and
        // close this dialog.
        showDialog(this);
        ServerUtil.listNotice(getUniqueRequestClassName(), "0", "99", "meet_join,meet_change,re_sch,sch_create,sch_edit");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no data, an empty alarm, or no pending setPosition leaves the list
        // unchanged.
        if (data != null) {

            if (requestCode == IntentCodeManager.REQUEST_CODE_SCH_ALARM) {
                String alarm = data.getStringExtra("alarm");

                if (StringUtil.isNull(alarm)) {
                    return;
                }

                if (setPosition != -1) {

                    if (adapter != null) {
                        // The alarm is written into the list of the page at select and the whole
                        // map is rendered again. setData builds a new adapter, so the new value
                        // shows and the conflict flags are recomputed.
                        Map<String, List<NoticeBean>> mapData = adapter.getAllNotice();
                        String dataString = adapter.getTimeKey(select);
                        if (mapData != null && dataString != null) {
                            List<NoticeBean> noticeBeans = mapData.get(dataString);
                            if (noticeBeans == null) {
                                return;
                            }

                            noticeBeans.get(setPosition).setAlarmlist(alarm);
                            setPosition = -1;

                            mapData.put(dataString, noticeBeans);
                            setData(mapData);
                        }

                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_receive_viewpage);

        // Read before initData, so the default is in place when the list reply reaches
        // doNoticeList.
        alarms = MyPreference.getInstance().getDefaultSchAlarm();

        initView();

        initData();
    }

    View leftButton;
    ViewPager viewPager;
    private NoticeViewPageAdapter adapter;
    private LinearLayout linearLayout;
    private TextView errorTextView;


    private void initView() {
        leftButton = findViewById(R.id.left_button);
        viewPager = findViewById(R.id.notice_viewpager);
        linearLayout = findViewById(R.id.viewpage_over_layout);
        errorTextView = findViewById(R.id.viewpage_over_layout_text);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The overlay also works as a retry button: tapping it sends the same list request that
        // initData sends.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(NoticeViewPage.this);
                ServerUtil.listNotice(getUniqueRequestClassName(), "0", "99", "meet_join,meet_change,re_sch,sch_create,sch_edit");
            }
        });
    }

    /**
     * Recomputes conflict flags and rebuilds the pager from the day-keyed map. Each key is split
     * on '-' into year, month and day, and the schedules returned for isre "1" are expanded for
     * that day. Only days with at least one schedule get an entry in schmap and have their notices
     * checked.
     */
    private void setData(Map<String, List<NoticeBean>> allNotice) {

        Map<String, List<SchNewBean>> schmap = new TreeMap<>();
        //日程数据 重复日程
        CalendarDao schCalendarDao = new CalendarDao(context);
        List<SchNewBean> schlist = schCalendarDao.getSchListByIsre("1");
        for (String date : allNotice.keySet()) {
            String[] datestrs = date.split("-");
            // Keys must split into three integers, as the yyyy-MM-dd keys built by doNoticeList
            // do.
            List<SchNewBean> schNewBeans = SchUtils.getSchByUseridDateTzid(context, schlist, Integer.valueOf(datestrs[0]), Integer.valueOf(datestrs[1]), Integer.valueOf(datestrs[2]));
            if (schNewBeans != null && schNewBeans.size() > 0) {
                schmap.put(date, schNewBeans);
                List<NoticeBean> noticeBeans = allNotice.get(date);
                for (NoticeBean bean : noticeBeans) {
                    // Reset first so a clash found in an earlier render does not persist. Notices
                    // that checkConflictStatus skips stay false on days that have schedules.
                    bean.setConflictStatus(false);
                    checkConflictStatus(bean, schNewBeans);
                }
            }
        }

        // A new adapter is created on each call and replaces the pager's previous one; the handler
        // is passed in so rows can post their actions.
        adapter = new NoticeViewPageAdapter(this, this, handler, allNotice, schmap);
        viewPager.setAdapter(adapter);
        // Converts 20 dp to pixels for the current screen, for example 60 px at a density of 3.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics()));
        // Keeps select inside the page range after rows or days are removed. With three days left
        // and select at 3, it falls back to page 0, not to the last page.
        if (select >= allNotice.size()) {
            select = 0;
        }
        viewPager.setCurrentItem(select);

        // Keeps select in step with swipes. reSetData, onActivityResult and refreshData rely on
        // select to find the current day.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                select = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // An empty map shows the overlay with the "all handled" text rather than the network error
        // text.
        setErrorView(allNotice.size() > 0 ? View.GONE : View.VISIBLE, false);
    }

    /*
     * 设置错误信息view
     * */
    private void setErrorView(int visibale, boolean isError) {
        // When the overlay is hidden the text is left as it is; it is only rewritten when the
        // overlay is shown.
        linearLayout.setVisibility(visibale);

        if (visibale == View.VISIBLE) {
            if (isError) {
                errorTextView.setText("无法查看消息,请检查网络链接\n\n点击页面刷新");
            } else {
                errorTextView.setText("日程邀请处理完毕");
            }

        }
    }

    /**
     * Works out the notice's time span from meet_info. For types other than sch_create and
     * sch_edit, it then compares that span with the day's schedules. The st and et values are used
     * as millisecond timestamps: they feed MutableDateTime and are compared with Calendar
     * milliseconds.
     */
    private void checkConflictStatus(NoticeBean noticeBean, List<SchNewBean> schlist) {
        String type = noticeBean.getType();
        if (StringUtil.isNotNull(noticeBean.getMeet_info())) {
            JSONObject meetjson = JSON.parseObject(noticeBean.getMeet_info());
            long startUtcSeconds = 0;
            long endUtcSeconds = 0;
            // A recurring notice's span moves to the first occurrence at or after today's midnight
            // and keeps its original length. For example, a weekly 9:00–10:30 event becomes its
            // next 9:00–10:30 occurrence. If the rule has no later occurrence, the original st and
            // et remain.
            if (meetjson.getIntValue("isre") == 1) { // 重复日程
                String reps = meetjson.getString("rrule"); //重复规则
                if (StringUtil.isNotNull(reps)) {
                    try {
                        long st = StringUtil.parseLong(meetjson.getString("st"));
                        long et = StringUtil.parseLong(meetjson.getString("et"));
                        startUtcSeconds = st;
                        endUtcSeconds = et;
                        DateTimeIterable recurrenceRuleIterable = DateTimeIteratorFactory.createDateTimeIterable("RRULE:" + reps, new MutableDateTime(st), DateTimeZone.forID(meetjson.getString("tzid")), true); //全部重复规则
                        DateTimeIterator recurrenceRuleIterator = recurrenceRuleIterable.iterator(); //迭代器
                        Calendar mStratDate = Calendar.getInstance(); //当前时间
                        mStratDate.set(Calendar.HOUR_OF_DAY, 0); //设置为0点
                        mStratDate.set(Calendar.MINUTE, 0); //设置为分点
                        mStratDate.set(Calendar.SECOND, 0); //设置为秒点
                        mStratDate.set(Calendar.MILLISECOND, 0); //设置为毫秒点
                        recurrenceRuleIterator.advanceTo(new MutableDateTime(mStratDate.getTimeInMillis())); //跳到今天零点
                        if (recurrenceRuleIterator.hasNext()) { //今天零点之后的下一次重复，保持原时长
                            startUtcSeconds = recurrenceRuleIterator.next().getMillis();
                            endUtcSeconds = startUtcSeconds + (et - st);
                        }
                    } catch (ParseException e) {
                        // A rule that fails to parse is reported and the span set to zero, so
                        // setCheckResult returns without marking a clash.
                        BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                        startUtcSeconds = 0;
                        endUtcSeconds = 0;
                    }

                }
            } else {
                startUtcSeconds = meetjson.getLongValue("st");  //开始时间，utc时间戳
                endUtcSeconds = meetjson.getLongValue("et");
            }

            // 不检测新建日程  编辑日程
            if (!type.equalsIgnoreCase("sch_create") && !type.equalsIgnoreCase("sch_edit")) {
                setCheckResult(noticeBean, startUtcSeconds, endUtcSeconds, schlist);
            }
        }
    }

    /*
     * 重新设置数据 删除处理的数据
     * */
    private void reSetData() {
        // Removes the row at removePosition from the page at select and renders again. A page left
        // empty has its day key dropped, so that page disappears and setData may move select back
        // to 0. Nothing happens before the first list reply creates an adapter.
        if (adapter != null) {
            Map<String, List<NoticeBean>> mapData = adapter.getAllNotice();
            String dataString = adapter.getTimeKey(select);
            if (mapData != null && dataString != null) {
                List<NoticeBean> noticeBeans = mapData.get(dataString);
                if (noticeBeans == null) {
                    return;
                }

                noticeBeans.remove(removePosition);

                if (noticeBeans.isEmpty()) {
                    mapData.remove(dataString);
                } else {
                    mapData.put(dataString, noticeBeans);
                }
                setData(mapData);
            }
        }

    }

    /*
     * 刷新当前页的view
     * */
    private void refreshData() {
        // Renders the current data again without changes. A failed accept uses it so the row is
        // drawn again in its earlier state.
        if (adapter != null) {
            Map<String, List<NoticeBean>> mapData = adapter.getAllNotice();
            String dataString = adapter.getTimeKey(select);
            if (mapData != null && dataString != null) {
                setData(mapData);
            }

        }
    }

    /**
     * Flags the notice, and each schedule it overlaps, when the notice span overlaps a timed
     * single-day schedule. A zero start or end, or a null list, returns early and leaves every
     * flag as it was. A schedule that is already flagged keeps its flag, so after a day's notices
     * are checked, each schedule shows whether any of them clashed.
     */
    private void setCheckResult(NoticeBean noticeBean, long startUtcSeconds, long endUtcSeconds, List<SchNewBean> schNewBeans) {
        boolean isResult = false;
        if (startUtcSeconds == 0 || endUtcSeconds == 0 || schNewBeans == null) {
            return;
        }
        for (SchNewBean schNewBean : schNewBeans) {
            boolean conflictStatus = schNewBean.getConflictStatus();
            long start = StringUtil.parseLong(schNewBean.getSt());
            long end = StringUtil.parseLong(schNewBean.getEt());
            // All-day schedules (isday not "0") and spanning ones (isspan not 0) are never counted
            // as clashes.
            if (schNewBean.getIsday().equalsIgnoreCase("0") && schNewBean.getIsspan() == 0) {
                // The three tests catch a schedule that starts inside the notice, ends inside it,
                // or encloses it. For a notice from 10:00 to 11:00, a 10:30–12:00 schedule hits
                // the first test, 9:00–10:30 the second and 9:00–12:00 the third. A 9:00–10:00
                // schedule only touches the notice and matches none.
                if (startUtcSeconds <= start && start < endUtcSeconds) {
                    conflictStatus = true;
                    isResult = true;
                }
                if (startUtcSeconds < end && end <= endUtcSeconds) {
                    conflictStatus = true;
                    isResult = true;
                }
                if (start <= startUtcSeconds && end >= endUtcSeconds) {
                    conflictStatus = true;
                    isResult = true;
                }
            }
            schNewBean.setConflictStatus(conflictStatus);
        }

        noticeBean.setConflictStatus(isResult);
    }

    /**
     * Filters the raw list, groups the remaining notices by start day and renders them. Notices
     * judged invalid or expired are collected in list_delete_ids and sent after rendering. Notices
     * marked deleted, without meet_info, or whose recurrence cannot be expanded are simply left
     * out. Any exception is reported and stops the whole render.
     */
    private void doNoticeList(ArrayList<NoticeBean> noticeBeanList) {
        try {
            Map<String, List<NoticeBean>> mapAllNotice = new TreeMap<>();
            Calendar mStartDate = Calendar.getInstance(); //当前时间
            mStartDate.set(Calendar.HOUR_OF_DAY, 0); //设置为0点
            mStartDate.set(Calendar.MINUTE, 0); //设置为分点
            mStartDate.set(Calendar.SECOND, 0); //设置为秒点
            mStartDate.set(Calendar.MILLISECOND, 0); //设置为毫秒点
            // Today's local midnight, the starting point for expanding recurring notices.
            long mStartTime = mStartDate.getTimeInMillis(); //今天零点
            List<String> list_delete_ids = new ArrayList<>();
            for (NoticeBean notice : noticeBeanList) {
                long startUtcSeconds = 0;
                if (StringUtil.equalsIgnoreCase("1", notice.getIsdel())) { // 如果删除了
                    continue; //跳过去吧
                }
                if (!StringUtil.isNotNull(notice.getMeet_info())) {
                    continue;
                }
                JSONObject meetjson = JSON.parseObject(notice.getMeet_info());
                // A meet_info that parses to nothing usable queues the notice for deletion.
                if (meetjson == null || meetjson.size() <= 0) {
                    list_delete_ids.add(notice.getId());
                    continue;
                }
                boolean isValid = true;
                // A re_sch notice is kept only when ext has vx_type re_meet_change and person
                // in_all_confirm. Any other ext, including none, queues it for deletion.
                if (notice.getType().equalsIgnoreCase("re_sch")) {
                    // 检查是否有效
                    JSONObject extjson = JSON.parseObject(notice.getExt());
                    if (extjson != null && extjson.size() > 0 && StringUtil.isNotNull(extjson.getString("vx_type")) && extjson.getString("vx_type").equalsIgnoreCase("re_meet_change")) {
                        String personValue = extjson.getString("person");
                        if (StringUtil.isNotNull(personValue) && personValue.equalsIgnoreCase("in_all_confirm")) {
                        } else {
                            isValid = false;
                        }
                    } else {
                        isValid = false;
                    }
                }
                if (!isValid) {
                    list_delete_ids.add(notice.getId());
                    continue;
                }
                startUtcSeconds = meetjson.getLongValue("st");  //开始时间，utc时间戳
                int sch_type = meetjson.getIntValue("sch_type");
                // A missing start time is allowed only for sch_type 4; those notices get the
                // far-future day key below.
                if (startUtcSeconds == 0 && sch_type != 4) {
                    list_delete_ids.add(notice.getId());
                    continue;
                }

                // Expiry applies only to one-off notices that are not sch_create or sch_edit; they
                // are queued for deletion two days after their end. 2*24*60*60*1000 is 172,800,000
                // ms, so a notice that ended 30 hours ago is kept and one that ended 50 hours ago
                // is queued.
                if (!notice.getType().equalsIgnoreCase("sch_create") && !notice.getType().equalsIgnoreCase("sch_edit")) {
                    if (meetjson.getIntValue("isre") == 0) {                                                 // 非重复日程
                        long endUtcSeconds = meetjson.getLongValue("et");                                      //结束时间，utc时间戳
                        long endUtcMillis = endUtcSeconds + (long) (2 * 24 * 60 * 60 * 1000);                   //结束后两天
                        if (endUtcMillis < System.currentTimeMillis()) {                                        // 用结束日期判断是否是过期的
                            list_delete_ids.add(notice.getId());
                            continue;
                        }
                    }
                }

                // A recurring notice is filed under its next occurrence from today's midnight
                // rather than its first date. An empty rule or a parse error leaves it out without
                // queuing a deletion, and a rule with no later occurrence keeps the original start
                // day.
                if (meetjson.getIntValue("isre") == 1) {                                                 // 重复日程
                    String reps = meetjson.getString("rrule"); //重复规则
                    if (StringUtil.isNotNull(reps)) {
                        try {
                            DateTimeIterable recurrenceRuleIterable = DateTimeIteratorFactory.createDateTimeIterable("RRULE:" + reps, new MutableDateTime(startUtcSeconds), DateTimeZone.forID(meetjson.getString("tzid")), true); //全部重复规则
                            DateTimeIterator recurrenceRuleIterator = recurrenceRuleIterable.iterator(); //迭代器
                            recurrenceRuleIterator.advanceTo(new MutableDateTime(mStartTime)); //跳到今天零点
                            if (recurrenceRuleIterator.hasNext()) { //今天零点之后的下一次重复
                                startUtcSeconds = recurrenceRuleIterator.next().getMillis();
                            }
                        } catch (ParseException e) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }


                String startTimeString;
                if (startUtcSeconds == 0) {
                    startTimeString = "9999-12-31";     // 无时间的排最后
                } else {
                    startTimeString = DateUtil.longToString(startUtcSeconds, "yyyy-MM-dd");             //开始日期
                }

                // This replaces any alarm list the server sent, so an accept request carries the
                // default unless the user changes it.
                notice.setAlarmlist(alarms); //预设个闹钟

                // Notices of the same day share one list, in server order until they are sorted
                // below.
                if (mapAllNotice.get(startTimeString) != null) {
                    List<NoticeBean> noticeBeanList1 = mapAllNotice.get(startTimeString);
                    noticeBeanList1.add(notice);
                    mapAllNotice.put(startTimeString, noticeBeanList1);
                } else {
                    List<NoticeBean> noticeBeanList2 = new ArrayList<>();
                    noticeBeanList2.add(notice);
                    mapAllNotice.put(startTimeString, noticeBeanList2);
                }
            }

            List<String> indexList = new ArrayList<>();
            for (String kay : mapAllNotice.keySet()) {
                indexList.add(kay);
                List<NoticeBean> list_schedules = mapAllNotice.get(kay);

                // Within a day, the first compared notice's sch_type picks the field: type 4
                // compares creation times c, and other types compare st.
                if (list_schedules.size() > 1) {                                                        // 大于1才排序
                    Collections.sort(list_schedules, new Comparator<NoticeBean>() {
                        @Override
                        public int compare(NoticeBean o1, NoticeBean o2) {
                            long a = 0, b = 0;

                            JSONObject meetjson_a = JSON.parseObject(o1.getMeet_info());
                            JSONObject meetjson_b = JSON.parseObject(o2.getMeet_info());

                            int sch_type_a = meetjson_a.getIntValue("sch_type");
                            if (sch_type_a == 4) { // 类型4按创建时间排序
                                a = meetjson_a.getLong("c");
                                b = meetjson_b.getLongValue("c");
                            } else { // 其他按开始时间排序
                                a = meetjson_a.getLong("st");  //开始时间，utc时间戳
                                b = meetjson_b.getLongValue("st");
                            }


                            return Long.compare(a, b);
                        }
                    });
                }
            }

            //找到当前天
            String nowTime = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
            // Opens on the first day that is today or later; fixed-width yyyy-MM-dd strings
            // compare in date order. With keys for yesterday, tomorrow and the sentinel, select
            // becomes 1. If every day is past, select keeps its previous value and setData clamps
            // it.
            for (int i = 0; i < indexList.size(); i++) {
                String indexString = indexList.get(i);
                if (indexString.compareTo(nowTime) >= 0) {
                    select = i;
                    break;
                }
            }


            setData(mapAllNotice);

            // The queued ids are joined with commas into one request. With no network they are not
            // sent.
            if (list_delete_ids.size() > 0) {
                if (NetWorkUtil.netState(context)) {
                    String ids = StringUtil.join(list_delete_ids, ",");
                    ServerUtil.postDelOldNotice(ids);
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Opens a schedule notice from the local calendar, looking up the row whose mongo id equals
     * the notice's xid. A result of -1 means there is no local copy, so saveToLocal with type 0
     * creates the copy and then opens it.
     */
    private void toLocalView(NoticeBean noticeBean) {
        if (calendarDao == null) {
            calendarDao = new CalendarDao(context);
        }
        // 判断本地有没有
        int id = calendarDao.getPkidByMongoid(noticeBean.getXid());
        if (id != -1) {
            // 如果有则跳转
            Intent intent = new Intent(context, SchLocalViewActivity.class);
            intent.putExtra("sch_id", "" + id);
            intent.putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
            intent.putExtra("from", "self");
            startActivity(intent);
        } else {
            // 没有则保存本地  然后跳转
            saveToLocal(noticeBean, 0);
        }
    }

    /**
     * Deletes a notice on the server, first saving its schedule locally when no local row has its
     * xid; in that case saveToLocal with type 1 sends the same del request. Either way, the reply
     * is handled under the del flag, which clears the group link and removes the row.
     */
    void toDelNotice(NoticeBean noticeBean) {
        if (calendarDao == null) {
            calendarDao = new CalendarDao(context);
        }
        // 判断本地有没有
        int id = calendarDao.getPkidByMongoid(noticeBean.getXid());
        if (id != -1) {
            // 如果有则删除通知
            JSONObject meetjson = JSON.parseObject(noticeBean.getMeet_info());
            hx_grpid = meetjson.getString("hx_grpid");
            showDialog(context);
            ServerUtil.doNotice(getUniqueRequestClassName() + "noticeviewpage_do_notice_del",
                    noticeBean.getId(), "del", "", null);
        } else {
            // 没有则保存本地  然后删除通知
            saveToLocal(noticeBean, 1);
        }
    }

    /**
     * Copies the meet_info JSON into a new local schedule with its attachments and day splits. It
     * then opens the schedule (type 0) or requests deletion of the notice (type 1). calendarDao
     * must already be set, as toLocalView and toDelNotice ensure; a null parse result returns
     * without saving.
     */
    private void saveToLocal(NoticeBean noticeBean, int type) {
        JSONObject json = JSON.parseObject(noticeBean.getMeet_info());
        if (json == null) {
            return;
        }
        SchNewBean schNewBean = new SchNewBean();
        // Integer.parseInt requires the stored login user id to be numeric.
        schNewBean.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId())); //登陆用户 当前用户
        schNewBean.setTitle(json.getString("title"));               //标题，比如：出去吃饭
        schNewBean.setIspriv(json.getString("ispriv"));              //1 私密
        schNewBean.setIsmeet(json.getString("ismeet"));              //1 会议 0 安排
        schNewBean.setIsday(json.getString("isday"));               //0 非全天 1.全天
        schNewBean.setStar(json.getString("star"));                 //1 标星
        // isend here, and isre below, go through Integer.valueOf, so meet_info must carry them as
        // numeric strings.
        schNewBean.setIsend(Integer.valueOf(json.getString("isend")));                 //0 未完成 1完成
        schNewBean.setSt(json.getString("st"));                     //开始时间，utc时间戳
        schNewBean.setEt(json.getString("et"));                     //结束时间，utc时间戳
        schNewBean.setTzid(json.getString("tzid"));                 //用户时区
        schNewBean.setRefun(json.getString("refun"));               //rds指定的周期
        schNewBean.setRepeat(json.getString("repeat"));             //包含的周期、月 年、
        schNewBean.setRedesc(json.getString("redesc"));             //用户汉字描述，比如每周日
        schNewBean.setRrule(json.getString("rrule"));               //重复规则，rfc定义格式
        schNewBean.setIsre(Integer.valueOf(json.getString("isre")));                                    // 1 重复日程
        schNewBean.setAlarm(json.getString("alarm"));               //提醒时间

        schNewBean.setIs_cd(json.getIntValue("is_cd"));
        int sch_type = json.getIntValue("sch_type");
        // A sch_type of 0, which is also what a missing field gives with getIntValue, is stored as
        // 1.
        schNewBean.setSch_type(sch_type == 0 ? 1 : sch_type);
        schNewBean.setCt_json(json.getString("ct_json"));
        schNewBean.setUser_org_map(json.getString("user_org_map"));

        // 待办关联
        String todo_info = json.getString("todo_info");
        if (StringUtil.isNotNull(todo_info)) {
            JSONObject todo_json = JSON.parseObject(todo_info);
            if (todo_json != null) {
                String todo_id = todo_json.getString("id");
                if (StringUtil.isNotNull(todo_id)) {
                    schNewBean.setTodo_mong_id(todo_id);
                    schNewBean.setTodo_info(todo_info);
                }
            }
        }

        // Only the first tag in flaglst is stored.
        JSONArray flaglst = json.getJSONArray("flaglst");
        if (flaglst != null && flaglst.size() > 0) {
            schNewBean.setFlaglst(flaglst.getString(0));
        } else {
            schNewBean.setFlaglst("工作"); //默认工作
        }


        // When alm_lst is empty, the single alarm value is used instead.
        if (StringUtil.isNotNull(json.getString("alm_lst"))) {
            schNewBean.setAlm_lst(json.getString("alm_lst"));
        } else {
            schNewBean.setAlm_lst(json.getString("alarm"));
        }
        schNewBean.setAddr(json.getString("addr"));

        schNewBean.setDesc(json.getString("desc"));                       //正文描述

        // Year, month and day are taken from st in the schedule's own time zone id, not the
        // device's.
        Calendar date = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(json.getString("st")), json.getString("tzid"));
        schNewBean.setYear(date.get(Calendar.YEAR));
        schNewBean.setMonth(date.get(Calendar.MONTH) + 1); // java 的月要加1
        schNewBean.setDay(date.get(Calendar.DAY_OF_MONTH));

        schNewBean.setM(System.currentTimeMillis());
        schNewBean.setSync_flag(1);                                                //是否需要与服务器同步 0 否 / 1 新增，2 修改 ，3 删除
        schNewBean.setMongo_id(json.getString("id"));
        String sysid = json.getString("sysid");
        if (StringUtil.isNotNull(sysid)) {
            schNewBean.setEvent_id(sysid);                                         //系统日程id
        } else {
            schNewBean.setEvent_id("0");            // 系统日程id
        }
        // Meeting fields are filled only when ismeet is "1". The group id is set only for a
        // non-empty grpid, and the participant list only when u_ids has at least one entry, joined
        // with commas.
        if (json.getString("ismeet").equalsIgnoreCase("1")) { //如果是会议
            schNewBean.setRef(json.getString("refid"));                        // refid
            schNewBean.setHx_grpid(json.getString("hx_grpid"));                    //hx群id

            String grpid = json.getString("grpid");
            if (!grpid.equalsIgnoreCase("")) {
                schNewBean.setGrpid(Integer.valueOf(grpid));                     // 群id
            }

            List<String> usersArray = JSON.parseObject((json.getString("u_ids")), new TypeReference<List<String>>() {});
            if (usersArray.size() > 0) {
                String userStr = StringUtil.join(usersArray, ",");
                schNewBean.setUserlst(userStr);                        // 参与人
            }
            schNewBean.setMeet_json(json.toJSONString());               // 会议所需的json
        }

        List<AttBean> attlist = new ArrayList<>();
        // Voice and image URLs become attachment rows for the schedule table with flag 11. They
        // are saved only after saveSchedule returns the new row id.
        if (StringUtil.isNotNull(json.getString("voice"))) {
            AttBean attBean = new AttBean();
            attBean.setFlag(11);
            attBean.setHttp_path(json.getString("voice"));
            attBean.setTbl_name("schedule");
            attBean.setFile_type("table_voice");

            attlist.add(attBean);
        }
        if (StringUtil.isNotNull(json.getString("imglst"))) {
            List<String> imagelist = StringUtil.strToList(json.getString("imglst"));
            for (String img : imagelist) {
                AttBean attBean = new AttBean();
                attBean.setFlag(11);
                attBean.setHttp_path(img);
                attBean.setTbl_name("schedule");
                attBean.setFile_type("table_img");

                attlist.add(attBean);
            }
        }

        JSONObject sender_json = json.getJSONObject("sender");
        // The sender is stored only when it has a non-zero id.
        if (sender_json != null && sender_json.getIntValue("id") != 0) {
            schNewBean.setSender(sender_json.toJSONString());
        }

        schNewBean.setC(json.getLongValue("c"));                      // 创建时间

        // The returned row id is put on the bean before splitSchDays and the attachment save use
        // it.
        int sch_id = calendarDao.saveSchedule(schNewBean);
        schNewBean.setId(String.valueOf(sch_id));

        if (attlist.size() > 0) {
            // 保存附件信息
            AttDao attDao = new AttDao(context);
            attDao.saveAttList(attlist, sch_id);
        }

        SchUtils.splitSchDays(context, schNewBean);

        // When MainActivity.instance is null, no calendar refresh is requested.
        if (MainActivity.instance != null) {
            MainActivity.instance.RefreshCalendar(null);
        }

        // Type 0 opens the saved schedule. Type 1 captures the group id and sends the del request,
        // whose reply clears the group link and removes the row.
        if (type == 0) {
            // 跳转
            Intent intent = new Intent(context, SchLocalViewActivity.class);
            intent.putExtra("sch_id", "" + sch_id);
            intent.putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
            intent.putExtra("from", "self");
            startActivity(intent);
        } else if (type == 1) {
            JSONObject meetjson = JSON.parseObject(noticeBean.getMeet_info());
            String hxgrp_id = meetjson.getString("hx_grpid");
            hx_grpid = hxgrp_id;
            showDialog(context);
            ServerUtil.doNotice(getUniqueRequestClassName() + "noticeviewpage_do_notice_del",
                    noticeBean.getId(), "del", "", null);
        }
    }

    @Override
    public void onDataError(String flag, String flagAction, JSONObject responseObj) {
        super.onDataError(flag, flagAction, responseObj);
        endDialog();

        if (flag.equalsIgnoreCase(getUniqueRequestClassName())) {
            setErrorView(View.VISIBLE, true);
        } else if (flag.equalsIgnoreCase(getUniqueRequestClassName() + "noticeviewpage_do_notice_yes")) {
            refreshData();
        }
    }

    @Override
    public void onDataSucess(String flag, String flagAction, JSONObject responseObj) {
        super.onDataSucess(flag, flagAction, responseObj);

        if (flag.equalsIgnoreCase(getUniqueRequestClassName())) {       //列表
            endDialog();
            // Only the list_notice action is handled under the bare list flag.
            if (flagAction.equalsIgnoreCase("list_notice")) {
                ArrayList<NoticeBean> beans = JSON.parseObject(responseObj.getString("list"), new TypeReference<ArrayList<NoticeBean>>() {});
                if (beans == null) {
                    beans = new ArrayList<>();
                }
                doNoticeList(beans);
            }
        } else if (flag.equalsIgnoreCase(getUniqueRequestClassName() + "noticeviewpage_do_notice_del")) {
            endDialog();

            if (groupDao == null) {
                groupDao = new GroupDao(context);
            }
            if (StringUtil.isNotNull(hx_grpid)) {
                groupDao.updateGroupSch(hx_grpid, "");
            }
            reSetData();

        } else if (flag.equalsIgnoreCase(getUniqueRequestClassName() + "noticeviewpage_do_notice_yes")) {
            endDialog();

            // With no pending waitNoticeBean, the reply is ignored and the row stays.
            if (waitNoticeBean != null) {
                String mongoId = responseObj.getString("id");
                String lastM = responseObj.getString("last_ms");
                doYesNotice(mongoId, lastM);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Rejecting clears the group link at once, before any server call. It then passes the notice
     * id, inviter id, title and xid to the reject screen. The row is not removed here; only a
     * later reSetData removes it.
     */
    private void goNoView(NoticeBean noticeBean) {
        JSONObject meetjson = JSON.parseObject(noticeBean.getMeet_info());
        String hxgrp_id = meetjson.getString("hx_grpid");
        hx_grpid = hxgrp_id;
        if (groupDao == null) {
            groupDao = new GroupDao(context);
        }
        if (StringUtil.isNotNull(hx_grpid)) {
            groupDao.updateGroupSch(hx_grpid, "");
        }
        JSONObject inviterjson = meetjson.getJSONObject("inviter");
        String title = meetjson.getString("title");
        Bundle bundle = new Bundle();
        bundle.putString("notice_id", noticeBean.getId());
        // meet_info must hold an inviter object; its id is passed as userid.
        bundle.putString("userid", inviterjson.getString("id")); //邀请者
        bundle.putString("title", title);
        bundle.putString("xid", noticeBean.getXid());
        startActivity(NoticeRejectActivity.class, bundle);
    }

    /**
     * Finishes an accept after the server confirms it. If no local schedule has the notice's xid
     * as ref, it builds one from meet_info, stored with the server's id and last_ms, and saves
     * attachments and day splits. It then refreshes the main calendar and messages the sender.
     * Unless meet_info fails to parse, the accepted row is then removed by reSetData.
     */
    private void doYesNotice(String mongo_id, String lastM) {
        if (calendarDao == null) {
            calendarDao = new CalendarDao(context);
        }

        // 判断本地有没有
        int id = calendarDao.getPkidByRef(waitNoticeBean.getXid());
        // An id of 0 or less means no local copy; an existing copy is left untouched.
        if (id <= 0) { // 则加库

            JSONObject meetjson = JSON.parseObject(waitNoticeBean.getMeet_info());
            if (meetjson == null) {
                return;
            }
            // 群相关处理
            String hxgrp_id = meetjson.getString("hx_grpid");
            hx_grpid = hxgrp_id;
            if (groupDao == null) {
                groupDao = new GroupDao(context);
            }
            if (StringUtil.isNotNull(hx_grpid)) {
                groupDao.updateGroupSch(hx_grpid, "");
            }


            SchNewBean schNewBean = new SchNewBean();

            schNewBean.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId())); //登陆用户 当前用户
            schNewBean.setTitle(meetjson.getString("title"));               //标题，比如：出去吃饭
            schNewBean.setIspriv(meetjson.getString("ispriv"));              //1 私密
            // Accepted invitations are always stored as meetings, whatever ismeet says.
            schNewBean.setIsmeet("1");              //1 会议 0 安排
            schNewBean.setIsday(meetjson.getString("isday"));               //0 非全天 1.全天
            schNewBean.setStar(meetjson.getString("star"));                 //1 标星
            schNewBean.setIsend(Integer.valueOf(meetjson.getString("isend")));                 //0 未完成 1完成
            schNewBean.setSt(meetjson.getString("st"));                     //开始时间，utc时间戳
            schNewBean.setEt(meetjson.getString("et"));                     //结束时间，utc时间戳
            schNewBean.setTzid(meetjson.getString("tzid"));                 //用户时区
            schNewBean.setRefun(meetjson.getString("refun"));               //rds指定的周期
            schNewBean.setRepeat(meetjson.getString("repeat"));             //包含的周期、月 年、
            schNewBean.setRedesc(meetjson.getString("redesc"));             //用户汉字描述，比如每周日
            schNewBean.setRrule(meetjson.getString("rrule"));               //重复规则，rfc定义格式
            schNewBean.setIsre(Integer.valueOf(meetjson.getString("isre")));          // 1 重复日程
            schNewBean.setAddr(meetjson.getString("addr"));                 //地址
            schNewBean.setDesc(meetjson.getString("desc"));                 //正文描述

            schNewBean.setIs_cd(meetjson.getIntValue("is_cd"));
            int sch_type_mt = meetjson.getIntValue("sch_type");
            schNewBean.setSch_type(sch_type_mt == 0 ? 1 : sch_type_mt);
            schNewBean.setCt_json(meetjson.getString("ct_json"));
            schNewBean.setUser_org_map(meetjson.getString("user_org_map"));

            String todo_info = meetjson.getString("todo_info");
            if (StringUtil.isNotNull(todo_info)) {
                JSONObject todo_json = JSON.parseObject(todo_info);
                if (todo_json != null) {
                    String todo_id = todo_json.getString("id");
                    if (StringUtil.isNotNull(todo_id)) {
                        schNewBean.setTodo_mong_id(todo_id);
                        schNewBean.setTodo_info(todo_info);
                    }
                }
            }

            JSONArray alm_lst_array = meetjson.getJSONArray("flaglst");
            if (alm_lst_array != null && alm_lst_array.size() > 0) {
                schNewBean.setFlaglst(alm_lst_array.getString(0));              // 标签
            } else {
                schNewBean.setFlaglst("工作");              // 标签
            }


            List<String> usersArray = JSON.parseObject((meetjson.getString("u_ids")), new TypeReference<List<String>>() {});
            if (usersArray.size() > 0) {
                schNewBean.setUserlst(StringUtil.join(usersArray, ","));        // 参与人
            }

            schNewBean.setRef(waitNoticeBean.getXid());                        // refid

            // isspan is required here, unlike in saveToLocal, and is parsed with Integer.valueOf.
            schNewBean.setIsspan(Integer.valueOf(meetjson.getString("isspan")));                    //0 末跨 1身跨

            Calendar date = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(meetjson.getString("st")), meetjson.getString("tzid"));
            schNewBean.setYear(date.get(Calendar.YEAR));
            schNewBean.setMonth(date.get(Calendar.MONTH) + 1); // java 的月要加1
            schNewBean.setDay(date.get(Calendar.DAY_OF_MONTH));

            schNewBean.setMeet_json(meetjson.toString());               // 会议所需的json
            schNewBean.setHx_grpid(meetjson.getString("hx_grpid"));                    //hx群id
            String grpid = meetjson.getString("grpid");
            if (StringUtil.isNotNull(grpid)) {
                schNewBean.setGrpid(Integer.valueOf(grpid));                     // 群id
            }


            List<AttBean> attlist = new ArrayList<>();
            if (StringUtil.isNotNull(meetjson.getString("voice"))) {
                // 添加录音附件
                AttBean attBean = new AttBean();
                attBean.setFlag(11); // 加载的
                attBean.setHttp_path(meetjson.getString("voice"));
                attBean.setTbl_name("schedule");
                attBean.setFile_type("table_voice");

                attlist.add(attBean);
            }
            if (StringUtil.isNotNull(meetjson.getString("imglst"))) {
                List<String> imagelist = StringUtil.strToList(meetjson.getString("imglst"));
                for (String img : imagelist) {
                    // 添加图片附件
                    AttBean attBean = new AttBean();
                    attBean.setFlag(11); // 加载的
                    attBean.setHttp_path(img);
                    attBean.setTbl_name("schedule");
                    attBean.setFile_type("table_img");

                    attlist.add(attBean);
                }

            }

            // Uses the current default alarm from preferences, not the alarm list the row carried
            // in the accept request.
            schNewBean.setAlm_lst(MyPreference.getInstance().getDefaultSchAlarm()); // 预设闹钟
            schNewBean.setAlarm("10");                   //提醒时间

            schNewBean.setC(meetjson.getLongValue("c"));
            schNewBean.setSync_flag(1);                                                //是否需要与服务器同步 0 否 / 1 新增，2 修改 ，3 删除


            // The id and last_ms returned by the accept reply become the row's mongo id and
            // modification time.
            schNewBean.setMongo_id(mongo_id);

            schNewBean.setM(StringUtil.parseLong(lastM));

            int sch_id = calendarDao.saveSchedule(schNewBean);
            schNewBean.setId(sch_id + "");

            if (attlist.size() > 0) {
                // 保存附件信息
                AttDao attDao = new AttDao(context);
                attDao.saveAttList(attlist, sch_id);
            }

            SchUtils.splitSchDays(context, schNewBean);

            if (MainActivity.instance != null) {
                MainActivity.instance.RefreshCalendar(null);
            }

            Map<String, String> sender_json = waitNoticeBean.getSender();

            if (sender_json != null) {
                String sendermongoid = sender_json.get("id");
                // Senders whose HX id is hx_9999 or hx_1111 get no message. Anyone else receives
                // an acceptance text whose ext carries the schedule title and ref.
                if (!StringUtil.equalsIgnoreCase(StringUtil.getHXId(sendermongoid), "hx_9999") &&
                        !StringUtil.equalsIgnoreCase(StringUtil.getHXId(sendermongoid), "hx_1111")) { // 非系统
                    JSONObject wdext = new JSONObject();
                    wdext.put("wd_message_type", "wd_message_type_schedule");
                    wdext.put("wd_schedule_title", schNewBean.getTitle()); // 日程标题
                    wdext.put("txt_msgType", "");
                    wdext.put("wd_schedule_mongoid", schNewBean.getRef()); // mongo id
                    ChatUtils.sendTextChatMsg(StringUtil.getHXId(sendermongoid), "我接受了你的日程邀约！", wdext.toJSONString());                                         //给发送人发消息

                }
            }
        }

        // Runs even when a local copy already existed, so the accepted row always leaves the list.
        reSetData();
    }

}
