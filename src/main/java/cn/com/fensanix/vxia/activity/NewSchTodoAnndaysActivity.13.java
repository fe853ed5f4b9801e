package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.dodata.DoMessage;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.thread.ScheduleCompressAndUpLoadThread;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import picker.ImagePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {
    public static int onlyIndex_default;
    private static int selectPicActionType;
    private ArrayList<User> Members;
    private AttDao attDao;
    private CalendarDao calendarDao;
    private TextView member_textview;
    private String org_id;
    private View pic_lst_layout;
    private SchGridViewAdapter schGridViewAdapter;
    private View sch_member_view;
    private int schpow_friend_for_me;
    private int schpow_friend_for_me_for_create;
    private boolean schpow_friend_for_me_is_also;
    private SchGridViewAdapter todoGridViewAdapter;

    /**
     * Read once when the instance is created. onCreate forces it to 1 when forCreateToDo is set.
     */
    private int ispri = MyPreference.getInstance().getIntValue("pri_set_choose", 0);

    private String flag = "";

    private User[] hx_members = null;

    /**
     * "new" marks an entry that has no local or server id yet. The save handlers compare against
     * this string.
     */
    private String sch_id = "new";
    private String mongo_id = "new";
    private int senderId = 0;
    private int editType = 0;

    private boolean isRefresh = false;

    private List<String> alarmList = new ArrayList<>();
    //图片
    private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<>();
    private List<LocalImageHelper.LocalFile> todo_pictures = new ArrayList<>();

    private int onlyIndex;
    private SchNewBean wait_schNewBean;
    private List<AttBean> wait_attBeanList;
    private SchNewBean waitOldSchNewBean;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sch_todo_anndays);
        Members = new ArrayList<User>();
        attDao = new AttDao(this.context);
        onlyIndex = getIntent().getIntExtra("onlyIndex", onlyIndex_default);
        senderId = getIntent().getIntExtra("senderId", 0);
        org_id = getIntent().getStringExtra("org_id");

        schpow_friend_for_me = getIntent().getIntExtra("schpow_friend_for_me", 0);

        schpow_friend_for_me_for_create = getIntent().getIntExtra("schpow_friend_for_me_for_create", 0);

        schpow_friend_for_me_is_also = getIntent().getBooleanExtra("schpow_friend_for_me_is_also", false);

        boolean forCreateToDo = getIntent().getBooleanExtra("forCreateToDo", false);
        if (forCreateToDo) {
            ispri = 1;
        }

        initViewPager();

        refreshStar();

        flag = getResources().getString(R.string.new_sch_flag_work);

        alarmList.add(MyPreference.getInstance().getDefaultSchAlarm());
        // setAlarmText gets its own list, so changes it makes do not reach alarmList.
        List<String> list = new ArrayList<>();
        list.addAll(alarmList);
        setAlarmText(list);

        initData();

        actionAfterInit();

        showSoftInput();
    }

    @Override
    public void onDataError(String URL, String threadName, JSONObject pJsonRtn) {
        super.onDataError(URL, threadName, pJsonRtn);
        // For these four requests an error only closes the progress dialog and shows the error
        // item.
        if (URL.equalsIgnoreCase("newSchTodoAnndays_save") ||
                URL.equalsIgnoreCase("newSchTodoAnndays_loadsch") ||
                URL.equalsIgnoreCase("newSchTodoAnndays_meet_save") ||
                URL.equalsIgnoreCase("newSchTodoAnndays_save_forFriend")) {

            endDialog();
            showErrorItem();

        } else if (URL.equalsIgnoreCase(this + "save_meet_by_joiner")) {
            // The key carries this activity's toString(), which holds the instance's identity
            // hash, so only responses to requests this instance made reach this branch.
            endDialog();
            showErrorItem();
            // "500" shows the message, handles system messages and closes the screen. "631" means
            // the entry changed on the server, and the dialog reports back through handler.
            String status = pJsonRtn.getString("status");
            if (status.equalsIgnoreCase("500")) {
                ToastUtil.show(this, pJsonRtn.getString("msg"), Toast.LENGTH_SHORT);
                DoMessage.doSysMsg();
                this.finish();
            } else if (status.equalsIgnoreCase("630")) {
                // Only a message of the form "x:name" shows a toast, using the part after the
                // first colon. With no colon nothing is shown and the screen stays open.
                String msg = pJsonRtn.getString("msg");
                String[] arr2 = msg.split(":");
                if (arr2.length >= 2) {
                    ToastUtil.show(this, "当前" + arr2[1] + "正在编辑，请稍后再试", Toast.LENGTH_SHORT);
                }
            } else if (status.equalsIgnoreCase("631")) {
                DoMessage.doSysMsg();
                DialogUtil.showYesOrNoDialog(this, "该日程已被更改，请重新确认！", "", "去看看", handler);
            } else {
                ToastUtil.show(this, pJsonRtn.getString("msg"), Toast.LENGTH_SHORT);
            }

        }
    }

    @Override
    public void onDataSucess(String URL, String threadName, JSONObject pJsonRtn) {
        super.onDataSucess(URL, threadName, pJsonRtn);
        if (URL.equalsIgnoreCase("newSchTodoAnndays_save")) {
            endDialog();
            if (calendarDao == null) {
                calendarDao = new CalendarDao(context);
            }
            // Keeps the server id. Sync flag 1 marks the local row as matching the server, with
            // last_ms as its timestamp.
            mongo_id = pJsonRtn.getString("id");
            calendarDao.updateSchSyncFlag(sch_id, pJsonRtn.getString("id"), 1, pJsonRtn.getString("last_ms"));
        } else if (URL.equalsIgnoreCase("newSchTodoAnndays_loadsch")) {
            endDialog();

            sch_member_view.setClickable(true);

            // For editType 3 the member list comes from userlst when refid is set, and otherwise
            // from the u_ids JSON array.
            if (editType == 3) {
                String recUid = pJsonRtn.getString("owner");

                String refid = pJsonRtn.getString("refid");

                String org_map = pJsonRtn.getString("user_org_map");
                if (StringUtil.isNotNull(refid)) {
                    String userLst = pJsonRtn.getString("userlst");

                    changeMember(userLst, org_map, refid, recUid, null);
                } else {
                    String userlst = pJsonRtn.getString("u_ids");

                    List<String> to_uid_arr = JSON.parseObject(userlst, new TypeReference<List<String>>() {
                    }.getType());

                    changeMember(userlst, org_map, refid, recUid, to_uid_arr);
                }


            } else {
                List<String> to_uid_arr = JSON.parseObject(pJsonRtn.getString("u_ids"), new TypeReference<List<String>>() {
                }.getType());
                // An empty u_ids clears the local member list with flag 0 and blanks the member
                // text.
                if (to_uid_arr.size() > 0) {
                    String userlist = StringUtil.join(to_uid_arr, ",");

                    JSONObject user_org_map = pJsonRtn.getJSONObject("user_org_map");
                    // A missing or empty org map is stored as "".
                    String user_org_map_str = "";
                    if (user_org_map != null && user_org_map.size() > 0) {
                        user_org_map_str = user_org_map.toJSONString();
                    }

                    calendarDao.updateSchUserlist(sch_id, 1, 1, userlist, user_org_map_str);

                    setMember(userlist, user_org_map_str, pJsonRtn.toJSONString());
                } else {
                    calendarDao.updateSchUserlist(sch_id, 1, 0, "", "");

                    hx_members = null;
                    member_textview.setText("");
                }

            }
        } else if (URL.equalsIgnoreCase("newSchTodoAnndays_meet_save")) {
            endDialog();

            if (wait_schNewBean != null) {
                int schTemId = -1;
                // An id still equal to "new" means this is the first save, so the row is inserted.
                // Otherwise the existing row is updated.
                if (wait_schNewBean.getId().equalsIgnoreCase("new")) {
                    wait_schNewBean.setMongo_id(pJsonRtn.getString("id"));
                    wait_schNewBean.setM(StringUtil.parseLong(pJsonRtn.getString("last_ms")));
                    wait_schNewBean.setSync_flag(1);
                    if (calendarDao == null) {
                        calendarDao = new CalendarDao(context);
                    }
                    schTemId = calendarDao.saveSchedule(wait_schNewBean);
                    // saveSchedule returns -1 on failure, so the id becomes "0". A return of 57
                    // becomes "57". Attachments are stored and uploaded under this id.
                    String newId = schTemId == -1 ? "0" : String.valueOf(schTemId);
                    wait_schNewBean.setId(newId);

                    if (wait_attBeanList != null && wait_attBeanList.size() > 0) {
                        new AttDao(context).saveAttList(wait_attBeanList, Integer.parseInt(newId));

                        new ScheduleCompressAndUpLoadThread().doCompressAndUpload(context, Integer.parseInt(newId), "schedule",
                                wait_schNewBean,
                                false,
                                org_id);
                    }

                    // 创建日程成功后刷新好友的日历
                    Intent from_intent = getIntent();
                    // The friend's calendar is flagged for refresh only if the caller allowed
                    // creating for others and the given userid is one of the comma-separated
                    // members. For example, "12,34" contains "34".
                    if (getIntent() != null && from_intent.getBooleanExtra("can_createSchForOther", false)) {
                        String userId = getIntent().getStringExtra("userid");
                        if (StringUtil.isNotNull(userId)) {
                            String userlst = wait_schNewBean.getUserlst();
                            if (StringUtil.isNotNull(userlst)) {
                                String[] userlstArr = userlst.split(",");
                                if (userlstArr != null && userlstArr.length > 0) {
                                    List<String> userlstArray = Arrays.asList(userlstArr);
                                    if (userlstArray != null && userlstArray.contains(userId)) {

                                        // Entries of sch_type 4 leave SELECT_TIME_FRI unchanged. A
                                        // start time of 0 or one that does not parse is also
                                        // skipped.
                                        if (wait_schNewBean.getSch_type() != 4) {
                                            long st = LongUtil.parseLong(wait_schNewBean.getSt(), 0L);
                                            if (st > 0) {
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTimeInMillis(st);
                                                MyPreference.getInstance().setStringValue("SELECT_TIME_FRI", DateUtil.formatToYYMMDD(calendar));
                                            }
                                        }
                                        MyPreference.getInstance().setIntValue("NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar", 1);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With schpow_friend_for_me at 303, an existing entry is not written locally.
                    // Further down it only notifies users and closes.
                    if (schpow_friend_for_me != 303) {
                        long m = StringUtil.parseLong(pJsonRtn.getString("last_ms"));
                        wait_schNewBean.setM(m);
                        wait_schNewBean.setSync_flag(1);

                        if (calendarDao == null) {
                            calendarDao = new CalendarDao(context);
                        }
                        // Keeps the local id for doSchAndFinsh. A non-numeric id gives -1.
                        schTemId = IntegerUtil.parseInt(wait_schNewBean.getId(), -1);

                        calendarDao.updateSchedule(wait_schNewBean.getId(), wait_schNewBean);
                        // This runs after updateSchedule and before splitSchDays below. Rows whose
                        // span reference is this id are removed first.
                        calendarDao.delSchBySpanref(wait_schNewBean.getId());


                        new ScheduleCompressAndUpLoadThread().doCompressWithLocAndUpload(context,
                                wait_attBeanList,
                                Integer.parseInt(wait_schNewBean.getId()),
                                "schedule",
                                wait_schNewBean, false, org_id);
                    }

                }

                if (schpow_friend_for_me != 303) {
                    // 更新老的
                    if (waitOldSchNewBean != null) {
                        // The previous entry keeps its own recurrence rule, written with flag 1.
                        calendarDao.updateRrule(waitOldSchNewBean.getId(), waitOldSchNewBean.getRrule(), 1);
                    }

                    SchUtils.splitSchDays(context, wait_schNewBean);

                    sendToUser(pJsonRtn.getString("id"));

                    sendSchList(pJsonRtn.getString("direct_create_sch_list"));

                    doSchAndFinsh(wait_schNewBean, schTemId);
                } else {

                    sendToUser(pJsonRtn.getString("id"));

                    sendSchList(pJsonRtn.getString("direct_create_sch_list"));

                    MyPreference.getInstance().setIntValue("NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar", 1);

                    // Also closes the open schedule view, if any, before this screen finishes.
                    if (ScheduleViewActivity.instant != null) {
                        ScheduleViewActivity.instant.finish();
                    }
                    finish();
                }


            }

        } else if (URL.equalsIgnoreCase("newSchTodoAnndays_save_forFriend")) {
            endDialog();

            if (wait_schNewBean != null) {
                long schTemId;
                if (wait_schNewBean.getId().equalsIgnoreCase("new")) {
                    wait_schNewBean.setMongo_id(pJsonRtn.getString("id"));
                    wait_schNewBean.setM(StringUtil.parseLong(pJsonRtn.getString("last_ms")));
                    wait_schNewBean.setSync_flag(1);
                    if (calendarDao == null) {
                        calendarDao = new CalendarDao(context);
                    }
                    // Friend saves use the three-argument saveSchedule. doSchAndFinsh below
                    // receives 0 plus the server id instead of the local id.
                    schTemId = calendarDao.saveSchedule(wait_schNewBean, false, false);
                    String newId = schTemId == -1 ? "0" : String.valueOf(schTemId);
                    wait_schNewBean.setId(newId);

                    if (wait_attBeanList != null && wait_attBeanList.size() > 0) {
                        new AttDao(context).saveAttList(wait_attBeanList, Integer.parseInt(newId));

                        new ScheduleCompressAndUpLoadThread().doCompressAndUpload(context, Integer.parseInt(newId), "schedule",
                                wait_schNewBean,
                                false,
                                org_id);
                    }

                } else {
                    if (schpow_friend_for_me != 303) {
                        long m = StringUtil.parseLong(pJsonRtn.getString("last_ms"));
                        wait_schNewBean.setM(m);
                        wait_schNewBean.setSync_flag(1);

                        if (calendarDao == null) {
                            calendarDao = new CalendarDao(context);
                        }

                        calendarDao.updateSchedule(wait_schNewBean.getId(), wait_schNewBean);
                        calendarDao.delSchBySpanref(wait_schNewBean.getId());


                        new ScheduleCompressAndUpLoadThread().doCompressWithLocAndUpload(context,
                                wait_attBeanList,
                                Integer.parseInt(wait_schNewBean.getId()),
                                "schedule",
                                wait_schNewBean, false, org_id);
                    }

                }

                if (schpow_friend_for_me != 303) {
                    // 更新老的
                    if (waitOldSchNewBean != null) {
                        calendarDao.updateRrule(waitOldSchNewBean.getId(), waitOldSchNewBean.getRrule(), 1);
                    }

                    SchUtils.splitSchDays(context, wait_schNewBean);

                    doSchAndFinsh(wait_schNewBean, 0, wait_schNewBean.getMongo_id());
                } else {

                    sendToUser(pJsonRtn.getString("id"));

                    MyPreference.getInstance().setIntValue("NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar", 1);

                    if (ScheduleViewActivity.instant != null) {
                        ScheduleViewActivity.instant.finish();
                    }
                    finish();
                }


            }

        } else if (URL.equalsIgnoreCase(this + "save_meet_by_joiner")) {
            endDialog();

            // This path needs wait_attBeanList to be non-null and does nothing without it. Unlike
            // the other saves, it does not set sync_flag and does not delete span rows.
            if (wait_attBeanList != null) {
                long m = StringUtil.parseLong(pJsonRtn.getString("last_ms"));

                wait_schNewBean.setM(m);
                if (calendarDao == null) {
                    calendarDao = new CalendarDao(context);
                }
                int schTemId = IntegerUtil.parseInt(wait_schNewBean.getId(), -1);
                calendarDao.updateSchedule(wait_schNewBean.getId(), wait_schNewBean);

                SchUtils.splitSchDays(context, wait_schNewBean);

                sendToOwner();

                sendSchList(pJsonRtn.getString("direct_create_sch_list"));

                // With a non-empty ref the local id alone is passed. Otherwise the server id is
                // passed as well.
                if (StringUtil.isNotNull(wait_schNewBean.getRef())) {
                    doSchAndFinsh(wait_schNewBean, schTemId);
                } else {
                    doSchAndFinsh(wait_schNewBean, schTemId, wait_schNewBean.getMongo_id());
                }
            }

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

        // One-shot reload: members are re-read from the local row on the next resume only.
        if (isRefresh) {
            isRefresh = false;
            if (calendarDao == null) {
                calendarDao = new CalendarDao(this.context);
            }
            SchNewBean schNewBean = calendarDao.getSchOne(sch_id);
            if (StringUtil.isNotNull(schNewBean.getUserlst())) {

                setMember(schNewBean.getUserlst(), schNewBean.getUser_org_map(), schNewBean.getMeet_json());
            } else {
                hx_members = null;
                member_textview.setText("");
            }
        }

        // The direct_to_yunyin_action step runs only when showUserGuide returns false.
        if (!showUserGuide()) {
            direct_to_yunyin_action();
        }


    }

    @Override
    public void onSelectImageResult(List<LocalImageHelper.LocalFile> images) {
        if (selectPicActionType == 0) return;
        if (images == null) return;
        if (selectPicActionType == 1) {
            if (pic_lst_layout.getVisibility() == View.GONE) pic_lst_layout.setVisibility(View.VISIBLE);
            sch_pictures.addAll(images);
            // Limit per user, defaulting to 3. Below the limit an extra add-picture tile is
            // appended. With 2 pictures the grid shows 3 tiles; with 3 it shows just the 3
            // pictures. A pick can push the count past the limit (2 + 2 = 4), and then all
            // pictures are shown.
            if (sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3)) {
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(sch_pictures);
            } else {
                List<LocalImageHelper.LocalFile> list = new ArrayList<>();
                list.addAll(sch_pictures);
                LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
                file.setOriginalUri(Constants.SCH_ADD_PICTURE);
                list.add(file);
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(list);

            }
            //自动滑动到最底部
            handler.post(() -> {
                if (getScrollViewExtend(NewSchTodoAnndaysActivity.this) != null
                        && getScrollViewInnerView(NewSchTodoAnndaysActivity.this) != null) {
                    // Posted so that it runs after the grid change is laid out. If the content is
                    // shorter than the view (inner 800, view 1000, giving -200), the scroll is
                    // clamped to 0 instead of going negative.
                    int bottomEdge = getScrollViewInnerView(NewSchTodoAnndaysActivity.this).getMeasuredHeight()
                            - getScrollViewExtend(NewSchTodoAnndaysActivity.this).getHeight();
                    if (bottomEdge < 0)
                        bottomEdge = 0;
                    getScrollViewExtend(NewSchTodoAnndaysActivity.this).scrollTo(0, bottomEdge);
                }
            });

        } else if (selectPicActionType == 2) {
            todo_pictures.addAll(images);
            if (todo_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3)) {
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(todo_pictures);
            } else {
                List<LocalImageHelper.LocalFile> list = new ArrayList<>();
                list.addAll(todo_pictures);
                LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
                file.setOriginalUri(Constants.SCH_ADD_PICTURE);
                list.add(file);
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(list);

            }
            //自动滑动到最底部
            handler.post(() -> {
                if (getTodoScrollview(NewSchTodoAnndaysActivity.this) != null
                        && getTodoScrollviewInnerView(NewSchTodoAnndaysActivity.this) != null) {
                    int bottomEdge = getTodoScrollviewInnerView(NewSchTodoAnndaysActivity.this).getMeasuredHeight()
                            - getTodoScrollview(NewSchTodoAnndaysActivity.this).getHeight();
                    if (bottomEdge < 0)
                        bottomEdge = 0;
                    getTodoScrollview(NewSchTodoAnndaysActivity.this).scrollTo(0, bottomEdge);
                }
            });
        }

        // Reset so that a later callback with no new pick started is ignored by the first check.
        selectPicActionType = 0;
    }


}
