/*
 * Lets the user switch on syncing of the phone's own calendars, pick which device calendars take
 * part, set whether synced schedules are shown to friends, and delete everything that was synced.
 * The state lives in MyPreference keys: IS_OPEND_SYNC_SYS_CALENDAR is the on/off switch,
 * SYNC_SYS_CAL_IDS holds the chosen calendar ids joined by commas, set_system_private_open holds
 * visibility, and IS_DEL_SYSTEM_CALENDAR is set by a delete. onCreate builds the views, then
 * initData reads these keys to draw the switch, the group text and the privacy icon. Clicks go
 * through onClick to openOrClose, showGroupDialog, priClick and delOnclick. A privacy change is
 * kept only in a field until the user goes back, and it is written then; deletion runs on a Timer
 * thread and queues its server work to SyncDataFromLocalToServerByQueunService.
 */
package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.CalGroupsAdapter;
import cn.com.fensanix.vxia.base.AbstractChildActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.LocalCalendarProperty;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.controller.SysCalendarController;
import cn.com.fensanix.vxia.db.AppCacheScheduleBeanDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.mylhyl.acp.Acp;
import org.greenrobot.eventbus.EventBus;
import cn.com.fensanix.vxia.util.CallbackHandler;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: SysCalendarActivity
 * @Description: 同步手机自带日程设置
 */
public class SysCalendarActivity extends AbstractChildActivity implements View.OnClickListener {
    /**
     * Row holding the privacy and group settings; it is VISIBLE while sync is on and GONE while it
     * is off.
     */
    private LinearLayout ispub_lay;
    /**
     * Created lazily by delSysCal.
     */
    private CalendarDao calendarDao;
    private TextView group_textview;
    // 关闭按钮
    private ImageView close_iamgeview;
    // 打开按钮
    private ImageView open_imageview;
    private ImageView pri_imageview;
    /**
     * Created lazily by whichever of initData, setGroupDesc or showGroupDialog first needs the
     * device calendars.
     */
    private SysCalendarController sysCalendarController;
    /**
     * 0 means public and any other value means private, as drawn by setIspri; it is loaded from
     * set_system_private_open (default 1), changed only in memory by priClick, and compared with
     * the stored value in onBackPressedSupport.
     */
    private int system_private_open;

    /**
     * Runs the delayed delete job; each delete replaces it.
     */
    private Timer timer;
    /**
     * While true, delOnclick only shows a "处理中" toast; the delete job sets it back to false.
     */
    private boolean isClick = false;// 添加标记，避免多次点击

    /**
     * Asks for confirmation first; deletion happens only through the dialog's callback, not
     * directly from the click.
     */
    private void delOnclick(View v) {

        if (isClick) {
            ToastUtil.showLengthLong("处理中");
        } else {
            CallbackHandler CallbackHandler = new CallbackHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        // Only this result starts the deletion; any other message is consumed and
                        // does nothing.
                        case HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT:
                            delSysCal();
                            break;
                    }
                    return true;
                }
            });
            DialogUtil.showYesOrNoDialog(SysCalendarActivity.this, "确认删除吗?", "取消", "确认", CallbackHandler);

        }
    }

    /**
     * 功能描述：删除手机自带日程
     */
    private void delSysCal() {
        // IS_DEL_SYSTEM_CALENDAR is set before the delayed work starts; it is cleared again only
        // when the group dialog is confirmed with at least one calendar.
        showDialog(context);
        MyPreference.getInstance().setBooleanValue("IS_DEL_SYSTEM_CALENDAR", true);
        if (null == calendarDao) {
            calendarDao = new CalendarDao();
        }

        // A pending job is cancelled so two deletes cannot overlap, and a new Timer is needed
        // because a cancelled java.util.Timer refuses further schedule calls.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timer == null) {
            timer = new Timer();
        }

        // The job runs on the Timer's background thread after 2000 ms, so database work stays off
        // the UI thread and every view change goes through runOnUiThread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Schedules referenced by each synced span's id are removed first, then all synced
                // system-calendar rows.
                for (SchNewBean sch : calendarDao.getAllSysCalSpan()) {
                    calendarDao.delSchBySpanref(sch.getId());
                }
                calendarDao.delSysCalAll();

                // 删除缓存表
                ArrayList<SchNewBean> schNewBeans = calendarDao.getAllSysCal(false);
                // Only beans whose isre is 1 lose their TYPE_SCHEDULE cache entry; a null list
                // skips this step.
                if (schNewBeans != null) {
                    for (SchNewBean schNewBean : schNewBeans) {
                        if (1 == schNewBean.getIsre()) {
                            AppCacheScheduleBeanDao.getInstance().delete("TYPE_SCHEDULE", schNewBean.getId());
                        }
                    }
                }

                // A null list still produces an empty batch, which is queued all the same.
                ArrayList<Object> objs = new ArrayList<>();
                if (schNewBeans != null) {
                    objs.addAll(schNewBeans);
                }

                // The batch carries the method name, the beans and their class name, and is handed
                // to the queue with the application context, since this activity may be gone when
                // the service runs.
                SyncDataFromLocalToServerByQueunBean obj = new SyncDataFromLocalToServerByQueunBean();
                obj.setMethod("del_schedule");
                obj.setBeanList(objs);
                obj.setClassName(SchNewBean.class.getCanonicalName());
                SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommonBatch(MyApp.applicationContext, obj);

                isClick = false;
                // Each stored calendar id gets its last-sync time reset to 0; for stored ids 3 and
                // 7, SYNC_SYS_LAST_MILLITIME3 and SYNC_SYS_LAST_MILLITIME7 become 0. The chosen
                // ids themselves are kept.
                List<String> cids = StringUtil.strToList(MyPreference.getInstance().getStringValue("SYNC_SYS_CAL_IDS", null));
                if (cids != null) {
                    for (String cid : cids) {
                        MyPreference.getInstance().setLongValue("SYNC_SYS_LAST_MILLITIME" + cid, 0L);
                    }
                }

                // Deleting also switches sync off.
                MyPreference.getInstance().setBooleanValue("IS_OPEND_SYNC_SYS_CALENDAR", false);

                // The switch returns to its off look, the progress dialog closes, and cancelling
                // the timer ends its thread now that the one job is done.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        open_imageview.setVisibility(View.INVISIBLE);
                        close_iamgeview.setVisibility(View.VISIBLE);
                        ispub_lay.setVisibility(View.GONE);
                        endDialog();
                        timer.cancel();
                        ToastUtil.showLengthLong("删除成功");
                    }
                });

                // Posted from the timer thread once the UI work has been queued.
                EventBus.getDefault().post(new EventBusModel(13));


            }


        }, 2000L);
    }

    private void groupOnclick(View v) {
        showGroupDialog();
    }

    /**
     * Caches the views that the state methods change and routes four rows to onClick; it must run
     * before initData, which draws on these views.
     */
    private void initView() {
        open_imageview = (ImageView) findViewById(R.id.synchronization_system_calendar_public_open_imgview);
        close_iamgeview = (ImageView) findViewById(R.id.synchronization_system_calendar_public_close_imgview);
        ispub_lay = (LinearLayout) findViewById(R.id.sys_cal_ispub_lay);

        pri_imageview = (ImageView) findViewById(R.id.sys_cal_pri_imageview);
        group_textview = (TextView) findViewById(R.id.sys_cal_group_textview);

        findViewById(R.id.synchronization_system_calendar_public_lay).setOnClickListener(this);
        findViewById(R.id.sys_cal_pri_lay).setOnClickListener(this);
        findViewById(R.id.synchronization_system_calendar_del).setOnClickListener(this);
        findViewById(R.id.sys_cal_group_lay).setOnClickListener(this);
    }

    /**
     * Switching off only changes the preference and the views, without deleting synced data.
     * Switching on needs READ_CALENDAR; if it is missing, the view opens only after Acp reports
     * the grant.
     */
    private void openOrClose(View v) {
        if (MyPreference.getInstance().getBooleanValue("IS_OPEND_SYNC_SYS_CALENDAR", false)) {
            MyPreference.getInstance().setBooleanValue("IS_OPEND_SYNC_SYS_CALENDAR", false);
            open_imageview.setVisibility(View.INVISIBLE);
            close_iamgeview.setVisibility(View.VISIBLE);
            ispub_lay.setVisibility(View.GONE);

            MtaManager.getInstance(context).trackCustomEvent(context, "event73", "同步手机自带日历-关闭");

        } else {
            if (lacksPermissions(PermissionManager.READ_CALENDAR)) {
                String permission = PermissionManager.READ_CALENDAR;
                // The message combines the app name with a text stored in preferences under the
                // permission's own name.
                String permissionShowName = "\"" + AppUtils.getAppName(this) + "\"需要权限:\n" + MyPreference.getInstance().getStringValue(permission) + "\n";
                final Context mContext = this;
                Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(permission).setDeniedMessage(permissionShowName)
                        .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                        .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                        .setRationalBtn(getResources().getString(R.string.RationalBtn))
                        .setRationalMessage(permissionShowName).build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        // Runs on grant; the visitor check below follows it.
                        setOpenSysView();
                        //游客的同步接口引导
                        if (LoginManager.INSTANCE.isVisitorsLogin() && MyPreference.getInstance().getIntValue("VISITIORS_SYNC_SYS_SCH_c", 0) == 0) {
                            // The counter moves from 0 to 1, so a visitor gets the login prompt
                            // only the first time, however often permission is granted later.
                            MyPreference.getInstance().setIntValue("VISITIORS_SYNC_SYS_SCH_c", MyPreference.getInstance().getIntValue("VISITIORS_SYNC_SYS_SCH_c", 0) + 1);
                            DialogUtil.goLoginDialog(context, 0, true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        Toast.makeText(mContext, "权限授权失败", Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                // Permission is already held, so the view opens at once.
                setOpenSysView();
            }
        }
    }

    /**
     * Flips the in-memory value between 1 (private) and 0 (public) and redraws the icon; nothing
     * is stored until the user goes back.
     */
    private void priClick(View v) {

        if (system_private_open != 1) {
            // 公开->私有
            system_private_open = 1;

            setIspri();

            MtaManager.getInstance(context).trackCustomEvent(context, "event77", "同步的日程对好友显示-保密");

        } else {
            if (system_private_open != 0) {
                // 私有->公开
                system_private_open = 0;

                setIspri();

                MtaManager.getInstance(context).trackCustomEvent(context, "event76", "同步的日程对好友显示-公开");
            }
        }
    }

    /**
     * 功能描述：设置所选分组
     */
    private void setGroupDesc() {

        // Builds the display names of the chosen calendars in the order of the stored ids. Each id
        // is parsed with -1 on failure and matched against each device calendar's cid. For stored
        // "2,5" with calendars 2 "Work" and 5 "Home", the text is "Work,Home". Ids with no match
        // add nothing, and any exception is reported to Bugly, leaving the text as it was.
        try {
            String ids = MyPreference.getInstance().getStringValue("SYNC_SYS_CAL_IDS", null);
            if (StringUtil.isNotNull(ids)) {

                if (null == sysCalendarController) {
                    sysCalendarController = new SysCalendarController(context);
                }
                List<LocalCalendarProperty> localCalendars = sysCalendarController.getAllGroup();

                List<String> cids = StringUtil.strToList(ids);
                String groupDesc = "";
                for (String cid : cids) {
                    int icid = IntegerUtil.parseInt(cid, -1);

                    for (LocalCalendarProperty localCalendar : localCalendars) {
                        int laid = localCalendar.getCid();
                        if (icid == laid) {
                            // The first match starts the text; later matches are appended after a
                            // comma.
                            if (groupDesc.equalsIgnoreCase("")) {
                                groupDesc = localCalendar.getDisname();
                            } else {
                                groupDesc += ("," + localCalendar.getDisname());
                            }
                            continue;
                        }
                    }
                }

                group_textview.setText(groupDesc);
            } else {
                // With no stored ids the group text is cleared.
                group_textview.setText("");
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 0 shows the public icon; every other value shows the private one.
     */
    private void setIspri() {
        if (system_private_open == 0) {
            pri_imageview.setImageResource(R.drawable.set_sch_pri_pub);
        } else {
            pri_imageview.setImageResource(R.drawable.set_sch_pri_pri);
        }
    }

    /**
     * 功能描述：开启同步手机自带日历
     */
    private void setOpenSysView() {
        // Only the views show the on state here; IS_OPEND_SYNC_SYS_CALENDAR becomes true only when
        // the group dialog is confirmed with at least one calendar.
        open_imageview.setVisibility(View.VISIBLE);
        close_iamgeview.setVisibility(View.INVISIBLE);
        ispub_lay.setVisibility(View.VISIBLE);

        MtaManager.getInstance(context).trackCustomEvent(context, "event72", "同步手机自带日历-开启");

        setIspri();
        setGroupDesc();

        // Opening always goes straight to choosing calendars.
        showGroupDialog();
    }

    @Override
    public void onBackClick(View v) {
        onBackPressedSupport();
    }

    @Override
    public void onBackPressedSupport() {
        // If the visibility differs from the stored value, the change is written to all synced
        // schedules on a background thread before leaving. The stored value defaults to 1,
        // matching initData.
        int system_private_open_temp = MyPreference.getInstance().getIntValue("set_system_private_open", 1);
        if (system_private_open != system_private_open_temp) {
            showCustomProgressDialog(SysCalendarActivity.this, "", false, false);
            new ThreadManager.MyCommonThread() {
                @Override
                public void onMySynchronousTask() {
                    super.onMySynchronousTask();
                    // A result above 0 counts as success. A result of 0 or less shows "设置失败",
                    // leaves the preference unchanged and keeps the screen open.
                    int ret = new CalendarDao(context).updateSchedule_Open_Private_all(system_private_open);
                    if (ret > 0) {
                        // The preference is stored before re-entering this method, so the second
                        // call finds equal values.
                        MyPreference.getInstance().setIntValue("set_system_private_open", system_private_open);
                        // Read after the update, so the queued "save_schedule" batch carries the
                        // new visibility; an empty list queues nothing.
                        ArrayList<SchNewBean> updateList = new CalendarDao(context).getAllSysCal(true);
                        if (null != updateList && updateList.size() > 0) {
                            ArrayList<Object> objs = new ArrayList<>();
                            objs.addAll(updateList);
                            SyncDataFromLocalToServerByQueunBean obj = new SyncDataFromLocalToServerByQueunBean();
                            obj.setMethod("save_schedule");
                            obj.setBeanList(objs);
                            obj.setClassName(SchNewBean.class.getCanonicalName());
                            SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommonBatch(MyApp.applicationContext, obj);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endDialog();
                                MainActivity instance = MainActivity.instance;
                                if (null != instance) {
                                    instance.RefreshCalendar(null);

                                }
                                // This re-entry now takes the else branch and leaves through the
                                // superclass.
                                onBackPressedSupport();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(SysCalendarActivity.this, "设置失败", Toast.LENGTH_LONG);
                                endDialog();
                            }
                        });
                    }
                }
            }.start();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // With no stored value, visibility starts as private (1).
        system_private_open = MyPreference.getInstance().getIntValue("set_system_private_open", 1);

        // When sync is stored as on, the device calendars are read once as a probe; a
        // SecurityException, as when calendar permission has been withdrawn, switches sync off so
        // the screen opens in the off state.
        if (MyPreference.getInstance().getBooleanValue("IS_OPEND_SYNC_SYS_CALENDAR", false)) {
            if (null == sysCalendarController) {
                sysCalendarController = new SysCalendarController(context);
            }
            try {
                sysCalendarController.getAllGroup();
            } catch (SecurityException e) {
                MyPreference.getInstance().setBooleanValue("IS_OPEND_SYNC_SYS_CALENDAR", false);
            }
        }


        if (MyPreference.getInstance().getBooleanValue("IS_OPEND_SYNC_SYS_CALENDAR", false)) {
            open_imageview.setVisibility(View.VISIBLE);
            close_iamgeview.setVisibility(View.INVISIBLE);
            ispub_lay.setVisibility(View.VISIBLE);

            setGroupDesc();
            // Same icon choice as setIspri: 0 is public, any other value is private.
            if (system_private_open == 0) {
                pri_imageview.setImageResource(R.drawable.set_sch_pri_pub);
            } else {
                pri_imageview.setImageResource(R.drawable.set_sch_pri_pri);
            }
        } else {
            open_imageview.setVisibility(View.INVISIBLE);
            close_iamgeview.setVisibility(View.VISIBLE);
            ispub_lay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.synchronization_system_calendar_public_lay:
                openOrClose(v);
                break;
            case R.id.sys_cal_group_lay:
                groupOnclick(v);
                break;
            case R.id.sys_cal_pri_lay:
                priClick(v);
                break;
            case R.id.synchronization_system_calendar_del:
                delOnclick(v);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must precede initData, which touches the views it finds.
        absSetContentView(R.layout.activity_syscalendar_layout);
        setTitleBar();
        initView();
        initData();
    }


    /**
     * 功能描述：选择分组
     */
    private void showGroupDialog() {
        // Without a context nothing is shown. Any exception while building the dialog is reported
        // to Bugly and no dialog appears.
        if (null == context) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.sync_sys_cal_groups_layout, null);
            RelativeLayout main_lay = (RelativeLayout) view.findViewById(R.id.sync_sys_cal_groups_main);
            builder.setView(view);

            ListView list = (ListView) view.findViewById(R.id.sync_sys_cal_groups_listview);
            String ids = MyPreference.getInstance().getStringValue("SYNC_SYS_CAL_IDS", null);
            List<String> cids = StringUtil.strToList(ids);

            if (null == sysCalendarController) {
                sysCalendarController = new SysCalendarController(context);
            }
            List<LocalCalendarProperty> localCalendars = sysCalendarController.getAllGroup();
            // 字符排序 排序
            Collections.sort(localCalendars, new Comparator<LocalCalendarProperty>() {

                @Override
                public int compare(LocalCalendarProperty lhs, LocalCalendarProperty rhs) {
                    // Sorting is ascending by account name with String.compareTo, which is
                    // case-sensitive, so upper-case names come before lower-case ones.
                    String str1 = lhs.getAccount_name();
                    String str2 = rhs.getAccount_name();
                    return str1.compareTo(str2);
                }
            });

            final CalGroupsAdapter calGroupsAdapter = new CalGroupsAdapter(context, localCalendars);
            list.setAdapter(calGroupsAdapter);
            // The stored ids are marked as selected after the adapter is attached to the list.
            calGroupsAdapter.initSelection(cids);

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The main layout is given a fixed height of 400 dp converted to pixels, with full
            // width.
            lParams.height = AppUtils.dip2px(context, 400.0F);// 设置最大高度

            // 这里 设置主view的布局 params
            main_lay.setLayoutParams(lParams);

            final AlertDialog ad = builder.create();
            ad.show();
            view.findViewById(R.id.sync_sys_cal_groups_ok).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selection is stored joined by commas, so ids "2" and "5" become
                            // "2,5". An empty selection stores an empty string and switches sync
                            // off. Otherwise the group text is refreshed, sync is switched on and
                            // the delete flag is cleared.
                            List<String> sels = calGroupsAdapter.getSelection();
                            String selectids = StringUtil.join(sels, ",");
                            MyPreference.getInstance().setStringValue("SYNC_SYS_CAL_IDS", selectids);
                            // 如果用户全部取消的时候就关闭同步设置
                            if (sels.size() == 0) {
                                MyPreference.getInstance().setBooleanValue("IS_OPEND_SYNC_SYS_CALENDAR", false);
                                open_imageview.setVisibility(View.INVISIBLE);
                                close_iamgeview.setVisibility(View.VISIBLE);
                                ispub_lay.setVisibility(View.GONE);
                            } else {
                                setGroupDesc();
                                MyPreference.getInstance().setBooleanValue("IS_OPEND_SYNC_SYS_CALENDAR", true);
                                MyPreference.getInstance().setBooleanValue("IS_DEL_SYSTEM_CALENDAR", false);
                            }
                            ad.dismiss();
                        }
                    });
            view.findViewById(R.id.sync_sys_cal_groups_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling keeps the earlier choice. If none was ever stored, sync
                            // is switched off so the switch never shows on without any calendars.
                            String ids = MyPreference.getInstance().getStringValue("SYNC_SYS_CAL_IDS", null);
                            if (StringUtil.isNull(ids)) {
                                MyPreference.getInstance().setBooleanValue("IS_OPEND_SYNC_SYS_CALENDAR", false);
                                open_imageview.setVisibility(View.INVISIBLE);
                                close_iamgeview.setVisibility(View.VISIBLE);
                                ispub_lay.setVisibility(View.GONE);
                            }
                            ad.dismiss();
                        }
                    });

            view.findViewById(R.id.sync_sys_cal_groups_selectall).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    calGroupsAdapter.setAllSelect();
                }
            });
            // Set after show(); with the dialog not cancelable, back presses and outside touches
            // do not close it, leaving only OK and cancel.
            ad.setCancelable(false);

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 功能描述：设置标题栏
     */
    private void setTitleBar() {
        AbsGetTitleTextView().setText("同步手机自带日历");

    }
}
