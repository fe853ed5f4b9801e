package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.TodoNum;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.controller.MediaManager;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.list.ScrollViewExtend;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UrlUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VipUtils;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import handler.CallbackHandler;
import picker.ImagePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {

    /**
     * 标题文本框
     */
    private EditText sch_title_text;
    /**
     * 状态多色线
     */
    private View select_line;
    /**
     * 公开或私有
     */
    private int  ispri = MyPreference.getInstance().getIntValue("pri_set_choose", 0);
    /**
     * 等级
     */
    private String star  = MyPreference.getInstance().getScheduleStar();
    /**
     * 类型
     */
    private String flag = "";
    /**
     * 公开或私有图片
     */
    private ImageView ispri_imageview,    sch_isday_imageview,    sch_etime_select_imageview;
    /**
     * 类型图片
     */
    private ImageView flag_imageview;
    private View sch_alarm_view;
    private TextView redesc_textview, addr_textview, flag_textview, etime_date_textview, etime_time_textview;
    /**
     * 是否可编辑
     */
    private boolean isEdit = true;
    /**
     * 是否全天
     */
    private boolean sch_isday = false;
    /**
     * 开始时间与结束时间
     */
    private String stime="", etime="", rrule, refun, redesc;
    /**
     * 参与人数组
     */
    private User[] hx_members = null;
    /**
     * "new" in sch_id and mongo_id marks a schedule not yet saved or synced. memberClick treats a
     * mongo_id other than "new" together with an oldIsMeet other than "0" as a synced meeting.
     */
    private String sch_id = "new", mongo_id = "new", oldIsMeet = "0";
    private int schpow_friend_for_me;
    private TodoDao todoDao;
    private TextView todo_type_textview;
    private PopupWindow pop;
    /**
     * 参与人
     */
    private ArrayList<User> Members;
    private int senderId = 0;
    private int editType = 0;
    private SchGridViewAdapter todoGridViewAdapter;
    private boolean isRefresh = false;
    private List<LocalImageHelper.LocalFile> todo_pictures = new ArrayList<LocalImageHelper.LocalFile>();
    private ScrollViewExtend scrollViewExtend;
    private LinearLayout scrollViewInnerView;
    /**
     * The start time begins selected and the end time unselected. refreshEtimeView only corrects
     * the end time when both are selected.
     */
    private boolean sch_stime_select = true, sch_etime_select = false ;
    private int is_cd = 0;
    private String ctJson;
    private String sch_todo_id;
    /**
     * 待办的明细id
     */
    private String sch_todo_mongoid;
    private String todo_voice_path;
    private CalendarDao calendarDao;
    /**
     * 等待录入的日程记录类(协同编辑)
     */
    private SchNewBean wait_schNewBean;
    private String todo_http_voice_path;
    /**
     * 待办事项类型
     */
    private int todo_type;
    private boolean todoIsEdit;

    private void onTodoTypeSelected(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        TodoNum todoNum = (TodoNum) adapter.getItem(position);
        todo_type = todoNum.getTypeid();
        todo_type_textview.setText(todoNum.getTypename());
        if(pop != null){
            pop.dismiss();
        }
    }

    /**
     * A null window is skipped. Alpha 1.0f returns the background to fully opaque.
     */
    private static void restoreWindowAlpha(Window window) {
        if(window != null){
            AppUtils.backgroundAlpha(1.0f, window);
        }
    }

    /**
     * These static accessors let code outside this class read its private fields or call its
     * private delete methods.
     */
    static ScrollViewExtend getScrollViewExtend(final NewSchTodoAnndaysActivity a) {
        return a.scrollViewExtend;
    }

    static void deleteSchImage(NewSchTodoAnndaysActivity a, int position) {
        a.schDelImage(position);
    }

    /**
     * 点击参与人
     */
    private void memberClick() {
        // Users without the team edition are sent to its introduction before any permission check
        // runs.
        if (!UserUtils.isVipTeamEdition()) {
            VipUtils.goToTeamSharingEditionIntroduce();
            return;
        }
        // A schpow_friend_for_me of 303 blocks member editing in the same way as a non-editable
        // schedule.
        if (!isEdit || schpow_friend_for_me == 303) {
            ToastUtil.showLengthLong(getResources().getString(R.string.member_edit_sch_notice));
        } else {
            MtaManager.getInstance(context).trackCustomEvent(context,"event68","编辑日程-添加参与人");
            // 游客身份需先登录
            if (LoginManager.INSTANCE.isVisitorsLogin()) {
                DialogUtil.goLoginDialog(context, 0, true);
                return;
            }

            // Any non-zero senderId blocks changes to members, whatever the editType.
            if (senderId != 0) {
                ToastUtil.showLengthLong(context, "此项无权调整");
            } else {
                if (editType == 3) {
                    // Members is rebuilt from hx_members on every click, so the picker always
                    // receives the current participants and never stale or duplicated ones.
                    if (Members != null) {
                        Members.clear();
                    } else {
                        Members = new ArrayList<User>();
                    }

                    if (hx_members != null) {
                        Collections.addAll(Members, hx_members);
                    }
                    Intent intent = new Intent(this, SchLocalMemberActivity.class);
                    intent.putExtra("sch_id", sch_id);
                    intent.putExtra("ownid", MyPreference.getInstance().getLoginUserId());
                    intent.putExtra("isEdit", 3);
                    intent.putParcelableArrayListExtra("exitingMembers", Members);
                    // Every picker started for a result here uses request code 6, so all of them
                    // return through the same result branch.
                    startActivityForResult(intent, 6);
                } else {
                    // 已同步且为会议的日程
                    if (!mongo_id.equalsIgnoreCase("new") && !oldIsMeet.equalsIgnoreCase("0")) {
                        if (editType > 0) {
                            if (Members != null) {
                                Members.clear();
                            } else {
                                Members = new ArrayList<User>();
                            }

                            if (hx_members != null) {
                                Collections.addAll(Members, hx_members);
                            }
                            Intent intent = new Intent(this, SchLocalMemberActivity.class);
                            intent.putExtra("sch_id", sch_id);
                            intent.putExtra("ownid", MyPreference.getInstance().getLoginUserId());
                            intent.putExtra("isEdit", 1);
                            intent.putParcelableArrayListExtra("exitingMembers", Members);
                            startActivityForResult(intent, 6);
                        } else {
                            // With editType 0 or below, a synced meeting is edited on the server
                            // side. This needs a network connection, and the screen is started
                            // without a result. isRefresh is set instead.
                            if (NetWorkUtil.netState(context)) {
                                // 编辑状态
                                isRefresh = true;
                                Intent intent = new Intent(this, SchLocalMemberActivity.class);
                                intent.putExtra("sch_id", sch_id);
                                intent.putExtra("ownid", MyPreference.getInstance().getLoginUserId());
                                intent.putExtra("isEdit", 2);
                                startActivity(intent);
                            } else {
                                ToastUtil.showLengthLong("需联网状态下操作");
                            }
                        }
                    } else {
                        if (Members != null) {
                            Members.clear();
                        } else {
                            Members = new ArrayList<User>();
                        }

                        if (hx_members != null) {
                            Collections.addAll(Members, hx_members);
                        }
                        // Unsynced schedules and non-meetings go to the plain contact picker.
                        Intent intent = new Intent(this, SelectPickContactsActivity.class);
                        intent.putParcelableArrayListExtra("exitingMembers", Members);
                        startActivityForResult(intent, 6);
                    }
                }
            }
        }
    }

    /**
     *  编辑过期日程的提示
     */
    private void memberEditOverDialog() {
        // For an expired schedule, the save runs only after the user confirms (message 1792).
        // Cancel (1791) only logs an event. A schedule that is not expired saves straight away.
        if(checkIsOver()){
            DialogUtil.showYesOrNoDialog(this, "日程已过期,保存并发给相关人员?", "取消", "确定", new CallbackHandler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1791:
                            //取消
                            MtaManager.getInstance(context).trackCustomEvent(context, "event139","过期日程提示_取消");
                            break;
                        case 1792:
                            //确定
                            callMemberEditSchThread(NewSchTodoAnndaysActivity.this);
                            MtaManager.getInstance(context).trackCustomEvent(context, "event140","过期日程提示_确定");
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            }));
        }else{
            memberEditSchThread();
        }
    }

    /**
     * 原有日程修改云同步
     */
    private void memberEditSch() {
        if (!LoginManager.INSTANCE.isLogined(this)) {
            ToastUtil.show(this, "请先重新登录", 1);
            return;
        }
        // The progress dialog opens before the database read. The returns below leave it up.
        if (NetWorkUtil.netState(context)) {
            showCustomProgressDialog(this, "", true, true);

            if (calendarDao == null) {
                calendarDao = new CalendarDao(context);
            }

            SchNewBean schNewBean = calendarDao.getSchOne(sch_id);
            if (schNewBean != null) {
                schNewBean.setTitle(StringUtil.getStrNoControlChar(sch_title_text.getText().toString().trim()));
                schNewBean.setIspriv(String.valueOf(ispri));
                if (sch_isday) {
                    schNewBean.setIsday("1");
                } else {
                    schNewBean.setIsday("0");
                }
                schNewBean.setAddr(addr_textview.getText().toString());
                schNewBean.setDesc(redesc_textview.getText().toString().trim());
                schNewBean.setTodo_id(sch_todo_id);
                schNewBean.setTodo_mong_id(sch_todo_mongoid);
                schNewBean.setIs_cd(is_cd);
                schNewBean.setCt_json(ctJson);
                // If saveSchTime returns false, the method stops before the sync fields are
                // stamped and before anything is sent.
                if (!saveSchTime(schNewBean)) {
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                // The modification time is set to now, and sync_flag 1 marks the record for
                // syncing.
                schNewBean.setM(System.currentTimeMillis());
                schNewBean.setSync_flag(1);
                schNewBean.setIsend(0);
                schNewBean.setMark_day_flag(0);

                schNewBean.setMark_day("");
                schNewBean.setFlaglst(flag);
                schNewBean.setStar(star);
                // Calendar.MONTH counts from zero, so March reads as 2 and is stored as 3. Types 1
                // and 2 take their date from stime, type 3 from etime, and other types keep their
                // stored date.
                if (schNewBean.getSch_type() == 1 || schNewBean.getSch_type() == 2) {
                    calendar.setTimeInMillis(DateUtil.StringToLong(stime, "yyyy-MM-dd"));
                    schNewBean.setYear(calendar.get(Calendar.YEAR));
                    schNewBean.setMonth(calendar.get(Calendar.MONTH) + 1);
                    schNewBean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                } else if (schNewBean.getSch_type() == 3) {
                    calendar.setTimeInMillis(DateUtil.StringToLong(etime, "yyyy-MM-dd"));
                    schNewBean.setYear(calendar.get(Calendar.YEAR));
                    schNewBean.setMonth(calendar.get(Calendar.MONTH) + 1);
                    schNewBean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                }

                // For every type except 4, each non-empty "desc" in ct_json is added to the
                // description on a new line. For example, desc "A" with entries "b" and "" gives
                // "A\nb". Afterwards ct_json is cleared whenever it was non-empty, even if the
                // array held nothing. Malformed JSON makes parseArray throw.
                if (schNewBean.getSch_type() != 4) {
                    String ct_json = schNewBean.getCt_json();
                    if(StringUtil.isNotNull(ct_json)){
                        StringBuilder tempAllDesc;
                        JSONArray ctArray = JSON.parseArray(ct_json);
                        if (ctArray != null && ctArray.size() > 0) {
                            tempAllDesc = new StringBuilder(schNewBean.getDesc() == null ? "" : schNewBean.getDesc());
                            for (int i = 0; i < ctArray.size(); i++) {
                                JSONObject obj = ctArray.getJSONObject(i);
                                String desc = obj.getString("desc");
                                if(StringUtil.isNotNull(desc)){
                                    tempAllDesc.append("\n").append(desc);
                                }
                            }
                            schNewBean.setDesc(tempAllDesc.toString());
                        }
                        schNewBean.setCt_json("");
                    }
                }

                // A copy is kept before sending, so later edits to schNewBean do not change the
                // saved snapshot. In the else branch, the new SchNewBean is replaced at once by
                // the clone.
                if (wait_schNewBean != null) {
                    wait_schNewBean = (SchNewBean) schNewBean.clone();
                } else {
                    wait_schNewBean = new SchNewBean();
                    wait_schNewBean = (SchNewBean) schNewBean.clone();
                }

                // The request tag is this instance's string plus a suffix, which ties the reply to
                // this activity.
                ServerUtil.saveMeetByJoiner(this + "save_meet_by_joiner", schNewBean);
            } else {
                ToastUtil.showLengthLong("找不到该日程");
            }
        } else {
            // 显示网络故障的界面
            showErrorItem();
        }
    }
    private void memberEditSchThread() {
        new Thread(() -> runMemberEditSch()).start();
    }

    static LinearLayout getScrollViewInnerView(NewSchTodoAnndaysActivity a) {
        return a.scrollViewInnerView;
    }

    static void deleteTodoImage(NewSchTodoAnndaysActivity a, int position) {
        a.todoDelImage(position);
    }

    static View getSelectLine(NewSchTodoAnndaysActivity a) {

        return a.select_line;
    }

    static String getStime(NewSchTodoAnndaysActivity a) {

        return a.stime;
    }

    /**
     * UrlUtil.getPath picks between the local and the remote recording. The player is reset when
     * playback finishes. Any exception only shows a toast.
     */
    private void playTodoVoice() {
        try {
            MediaManager.playSound(UrlUtil.getPath(todo_voice_path,todo_http_voice_path), new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    MediaManager.reSet();
                }
            });
        } catch (Exception e) {
            ToastUtil.show(context,"录音文件已损坏",1);
        }
    }

    static TodoDao getTodoDao(NewSchTodoAnndaysActivity a) {

        return a.todoDao;
    }

    static boolean isTodoIsEdit(NewSchTodoAnndaysActivity a) {
        return a.todoIsEdit;
    }

    /**
     * Replaces the date part of stime and etime and keeps the text after the first space, for
     * example "HH:mm". If stime has no space, neither value changes. If only etime has no space,
     * stime is updated but etime is not. The exception is printed and swallowed.
     */
    private void reSetAllDayTime(long start, long end){
        try {
            String[] starts = stime.split(" ");
            String[] ends = etime.split(" ");
            String sTemp = DateUtil.getStrFromUtcMs(start,"yyyy-MM-dd");
            String eTemp = DateUtil.getStrFromUtcMs(end,"yyyy-MM-dd");
            stime = sTemp + " " + starts[1];
            etime = eTemp +" " + ends[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alarm row is hidden only when the forCreateToDo extra is true. In every other case it is
     * shown, whatever times are selected.
     */
    private void refreshAlarmView(){
        if (getIntent().getBooleanExtra("forCreateToDo", false)) {
            sch_alarm_view.setVisibility(View.GONE);
        } else {
            if(sch_stime_select || sch_etime_select){
                sch_alarm_view.setVisibility(View.VISIBLE);
            }else{
                sch_alarm_view.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * When both times are selected and the end is before the start, the end becomes the start plus
     * one hour. For example, 23:30 gives 00:30 on the next day. For all-day entries the start
     * parses to midnight, so the end becomes the start date. A time that fails to parse gives 0,
     * and then no correction is made.
     */
    private void refreshEtimeView(){
        String tempEtime = etime;
        if(sch_stime_select && sch_etime_select && StringUtil.isNotNull(stime) && StringUtil.isNotNull(etime)){
            long stimeCompare = DateUtil.StringToLong(stime, sch_isday ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
            long etimeCompare = DateUtil.StringToLong(etime, sch_isday ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
            if(stimeCompare != 0 && etimeCompare != 0 && etimeCompare < stimeCompare){
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(stimeCompare);
                c.add(Calendar.HOUR_OF_DAY,1);
                int
                        yearTemp = c.get(Calendar.YEAR),
                        monthTemp = c.get(Calendar.MONTH)+1,
                        dayTemp = c.get(Calendar.DAY_OF_MONTH);
                if(sch_isday){
                    tempEtime = String.format("%d-%02d-%02d", yearTemp,
                            monthTemp, dayTemp);
                }else{
                    int
                            hourTemp = c.get(Calendar.HOUR_OF_DAY),
                            minuteTemp = c.get(Calendar.MINUTE);
                    tempEtime = String.format("%d-%02d-%02d %02d:%02d", yearTemp,
                            monthTemp, dayTemp,hourTemp,minuteTemp);
                }
            }
        }
        etime = tempEtime;
        if(sch_etime_select){
            sch_etime_select_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
            if(sch_isday){
                // All-day entries show the year on the first line and month/day/weekday on the
                // second. Timed entries show the date and the time.
                etime_date_textview.setText(DateUtil.formatToString(etime, "yyyy"));
                etime_time_textview.setText(DateUtil.formatToString(etime, "MM/dd E"));
            }else{
                etime_date_textview.setText(DateUtil.formatToString(etime, "yyyy/MM/dd"));
                etime_time_textview.setText(DateUtil.formatToString(etime, "HH:mm"));
            }
        }else{
            sch_etime_select_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
            etime_date_textview.setText(getResources().getString(R.string.new_sch_date_nu));
            etime_time_textview.setText(getResources().getString(R.string.new_sch_time_nu));
        }
    }

    /**
     * An empty or unknown flag is reset to the work flag, so the text and icon always match one of
     * the four known flags.
     */
    private void refreshFlag(){
        if(StringUtil.isNull(flag)){
            flag = getResources().getString(R.string.new_sch_flag_work);
        }
        if(flag.equalsIgnoreCase(getResources().getString(R.string.new_sch_flag_work))){
            flag_imageview.setImageResource(R.drawable.melvalor_sch_flag_work);
        }else if(flag.equalsIgnoreCase(getResources().getString(R.string.new_sch_flag_life))){
            flag_imageview.setImageResource(R.drawable.melvalor_new_sch_flag_life);
        }else if(flag.equalsIgnoreCase(getResources().getString(R.string.new_sch_flag_studay))){
            flag_imageview.setImageResource(R.drawable.melvalor_sch_flag_studay);
        }else if(flag.equalsIgnoreCase(getResources().getString(R.string.new_sch_flag_yundong))){
            flag_imageview.setImageResource(R.drawable.melvalor_sch_flag_yundong);
        }else{
            flag = getResources().getString(R.string.new_sch_flag_work);
            flag_imageview.setImageResource(R.drawable.melvalor_sch_flag_work);
        }
        flag_textview.setText(flag);
    }

    private void refreshIsDay(){
        if(sch_isday){
            sch_isday_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
        }else{
            sch_isday_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
        }
    }

    private void refreshPic(){
        if(!todoIsEdit){
            todoGridViewAdapter.setState(0);
            todoGridViewAdapter.clear();
            todoGridViewAdapter.addBeas(todo_pictures);
        }else{
            todoGridViewAdapter.setState(1);
            if(todo_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num",3)){
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(todo_pictures);
            }else {
                List<LocalImageHelper.LocalFile> temp = new ArrayList<>();
                temp.addAll(todo_pictures);
                LocalImageHelper.LocalFile tempLocal = new LocalImageHelper.LocalFile();
                tempLocal.setOriginalUri(Constants.SCH_ADD_PICTURE);
                temp.add(tempLocal);
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(temp);
            }
        }
    }

    /**
     * An ispri of 0 shows the public icon. Any other value shows the private icon.
     */
    private void refreshPriView(){
        if (ispri == 0) {
            ispri_imageview.setImageResource(R.drawable.melvalor_sch_new_pub);
        } else {
            ispri_imageview.setImageResource(R.drawable.melvalor_sch_new_pri);
        }
    }

    /**
     * Repeat settings are reset to "no repeat" (refun "0", empty rrule) only when neither time is
     * selected. Every branch then refreshes both repeat views.
     */
    private void refreshRepeatView(){
        if(sch_stime_select && sch_etime_select){
            changeRepeate();
            changeRrule();
        }else if(sch_stime_select){
            changeRepeate();
            changeRrule();
        }else if(sch_etime_select){
            changeRepeate();
            changeRrule();
        }else{
            refun = "0";
            redesc = "不重复";
            rrule = "";
            changeRepeate();
            changeRrule();
        }
    }
}
