package cn.com.fensanix.vxia.activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.GuideDialogUtils;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import action.ActionDispatcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 新建日程、吉时、纪念日Activity
 */
public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ActionDispatcher.ActionCallback {

    private View sch_member_view;
    private EditText todo_biaoti_edit;
    private int onlyIndex;//0-日程，2-吉时，3-纪念日
    public static int onlyIndex_jishi = 2;
    public static int onlyIndex_annday = 3;

    private TextView alarm_textview;
    private TextView member_textview;
    private View bottom_layout;
    private View more_all_view;
    private View more_view;
    private EditText sch_title_text;

    private boolean sch_isday = false;
    private String stime = "";
    private String etime = "";
    private User[] hx_members = null;
    /**
     * "new" marks an unsaved schedule and is compared case-insensitively.
     */
    private String sch_id = "new";

    private List<String> alarmList = new ArrayList<String>();
    private List<String> anndaysAlarmList;

    private boolean isNetWork = true;

    private long old_st;
    private long old_et;
    private SchNewBean wait_schNewBean;
    private int currIndex;


    /**
     * Handles a tap on one star option: stores the letter, refreshes the star display and closes
     * its popup if it is still showing.
     */
    private class MyStarOnClickListener implements View.OnClickListener {
        private PopupWindow popupWindow;
        private String index_star;

        public MyStarOnClickListener(PopupWindow popupWindow, String star) {
            this.popupWindow = popupWindow;
            this.index_star = star;
        }

        @Override
        public void onClick(View arg0) {
            //show star image
            setStar(NewSchTodoAnndaysActivity.this, index_star);
            // The star is stored first so the refresh shows the new value before the popup closes.
            triggerRefreshStar(NewSchTodoAnndaysActivity.this);
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Handles a tap on one flag option: stores the flag string, refreshes the flag display and
     * closes the popup.
     */
    private class MyFlagOnClickListener implements View.OnClickListener {
        private PopupWindow popupWindow;
        private String index_flag;

        public MyFlagOnClickListener(PopupWindow popupWindow, String flag) {
            this.popupWindow = popupWindow;
            this.index_flag = flag;
        }

        @Override
        public void onClick(View arg0) {
            //show flag color
            setFlag(NewSchTodoAnndaysActivity.this, index_flag);
            // The flag is stored before the refresh so the new colour is what gets drawn.
            triggerRefreshFlag(NewSchTodoAnndaysActivity.this);
            //close popview
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }


    private void sendSchList(String listJsonStr) {
        // Nothing is sent unless there is both a non-empty list and a pending bean. Entries whose
        // HX id comes back empty are skipped one by one.
        if (StringUtil.isNotNull(listJsonStr) && wait_schNewBean != null) {
            ArrayList<User> friend_vxIds = JSON.parseObject(listJsonStr, new TypeReference<ArrayList<User>>() {
            });
            if (friend_vxIds != null && friend_vxIds.size() > 0) {
                for (User tmpuser : friend_vxIds) {
                    String tmp_hx_id = StringUtil.getHXId(tmpuser.getId());
                    if (StringUtil.isNotNull(tmp_hx_id)) {
                        String send_msg_string = "";
                        // sch_id keeps the value "new" until the schedule exists; any other value
                        // selects the modify wording.
                        if (!StringUtil.equalsIgnoreCase(sch_id, "new")) {
                            send_msg_string = "我给你修改了日程，请及时查看！";
                        } else {
                            send_msg_string = "我给你创建了日程，请及时查看！";
                        }
                        JSONObject ext_jsonobj = new JSONObject();
                        ext_jsonobj.put("wd_message_type", "wd_message_type_schedule");
                        ext_jsonobj.put("wd_schedule_title", wait_schNewBean.getTitle());
                        ext_jsonobj.put("txt_msgType", "");
                        // The reference id is preferred when present, so recipients open the
                        // referenced schedule rather than this copy.
                        ext_jsonobj.put("wd_schedule_mongoid", StringUtil.isNotNull(wait_schNewBean.getRef()) ? wait_schNewBean.getRef() : wait_schNewBean.getMongo_id());
                        ChatUtils.sendTextChatMsg(tmp_hx_id, send_msg_string, ext_jsonobj.toJSONString());
                    }
                }
            }

        }
    }


    /**
     * wait_schNewBean must be set before this is called, and its mongo id must be non-null,
     * because both are dereferenced without a check.
     */
    private void sendToOwner() {
        //发送消息给会议主
        JSONObject dompojo = JSON.parseObject(wait_schNewBean.getMeet_json());
        if (dompojo != null) {
            JSONObject ownerobj = JSON.parseObject(dompojo.getString("owner"));
            if (ownerobj != null) {
                // The owner is messaged only when the schedule carries a reference id. The id sent
                // is that reference, not the bean's own id.
                if (StringUtil.isNotNull(wait_schNewBean.getRef())) {
                    String tmp_hx_id = StringUtil.getHXId(ownerobj.getString("id"));
                    if (StringUtil.isNotNull(tmp_hx_id)) {
                        String send_to_owner_string = "";
                        if (!wait_schNewBean.getMongo_id().equalsIgnoreCase("new")) {
                            send_to_owner_string = "我给你调整了日程，请及时查看！";
                        } else {
                            send_to_owner_string = "我给你创建了日程，请及时查看！";
                        }
                        JSONObject ext_jsonobj = new JSONObject();
                        ext_jsonobj.put("wd_message_type", "wd_message_type_schedule_fri");
                        ext_jsonobj.put("wd_schedule_title", wait_schNewBean.getTitle());
                        ext_jsonobj.put("txt_msgType", "");
                        ext_jsonobj.put("wd_schedule_mongoid", wait_schNewBean.getRef());
                        ChatUtils.sendTextChatMsg(tmp_hx_id, send_to_owner_string, ext_jsonobj.toJSONString());
                    }
                }

            }
        }
    }

    private void sendToUser(String upd_item_ref) {
        //发送消息给用户
        if (wait_schNewBean.getUserid() != 0 && wait_schNewBean.getUserid() != IntegerUtil.valueOf(MyPreference.getInstance().getLoginUserId(), 0)) {
            String tmp_hx_id = StringUtil.getHXId(String.valueOf(wait_schNewBean.getUserid()));
            if (StringUtil.isNotNull(tmp_hx_id)) {
                String send_to_owner_string = "";
                if (!wait_schNewBean.getMongo_id().equalsIgnoreCase("new")) {
                    send_to_owner_string = "我给你调整了日程，请及时查看！";
                } else {
                    send_to_owner_string = "我给你创建了日程，请及时查看！";
                }
                JSONObject ext_jsonobj = new JSONObject();
                ext_jsonobj.put("wd_message_type", "wd_message_type_schedule_fri");
                ext_jsonobj.put("wd_schedule_title", wait_schNewBean.getTitle());
                ext_jsonobj.put("txt_msgType", "");
                // The id comes from the caller, not from the bean, so the caller decides which
                // schedule the recipient opens.
                ext_jsonobj.put("wd_schedule_mongoid", upd_item_ref);
                ChatUtils.sendTextChatMsg(tmp_hx_id, send_to_owner_string, ext_jsonobj.toJSONString());
            }
        }
    }


    private void setAlarmText(List<String> alarmList_new) {
        // A null or empty list leaves alarmList holding its previous entries and only resets the
        // label.
        if (alarmList_new != null && alarmList_new.size() > 0) {
            alarmList.clear();
            alarmList.addAll(alarmList_new);
            String alarm_text = "";
            for (String alarm_text_item : alarmList_new) {
                String show_text = "";
                // Values are minutes before the start. An item that does not parse falls back to 0
                // and is therefore shown as an on-time reminder; -1 means no reminder.
                int alarm_int = IntegerUtil.parseInt(alarm_text_item, 0);
                if (alarm_int == 0) {
                    show_text = "准点提醒";
                } else {
                    if (alarm_int == -1) {
                        show_text = "不提醒";
                    } else {
                        // Days are tested before hours, so a value divisible by both is shown in
                        // days. For example, 2880 shows as 2 days rather than 48 hours, 120 as 2
                        // hours, and 90 as 90 minutes.
                        if (alarm_int % 1440 == 0) {
                            int day = alarm_int / 1440;
                            show_text = "提前" + day + "天";
                        } else {
                            if (alarm_int % 60 == 0) {
                                int hour = alarm_int / 60;
                                show_text = "提前" + hour + "小时";
                            } else {
                                show_text = "提前" + alarm_int + "分钟";
                            }
                        }
                    }
                }
                if (StringUtil.isNull(alarm_text)) {
                    alarm_text = show_text;
                } else {
                    alarm_text += ("," + show_text);
                }
            }
            alarm_textview.setText(alarm_text);
        } else {
            alarm_textview.setText("不提醒");
        }
    }

    private void setAnndaysAlarmText(List<String> alarmList_new) {
        String alarm_text_show = "";
        if (alarmList_new != null && alarmList_new.size() > 0) {
            anndaysAlarmList.clear();
            anndaysAlarmList.addAll(alarmList_new);
            for (String alarm_text : alarmList_new) {
                if (Constants.todoAlarmMap.get(alarm_text) != null) {
                    if (StringUtil.isNull(alarm_text_show)) {
                        alarm_text_show = (String) Constants.todoAlarmMap.get(alarm_text);
                    } else {
                        alarm_text_show += "," + (String) Constants.todoAlarmMap.get(alarm_text);
                    }
                }
            }
            anndays_alarm_textview.setText(alarm_text_show);
        } else {
            // Unlike the schedule alarms, an empty selection here also clears the stored list.
            anndaysAlarmList.clear();
            anndays_alarm_textview.setText("");
        }
    }


    /**
     * In both modes the raw millisecond values are stored. Only the displayed strings differ, and
     * all-day schedules go through reSetAllDayTime.
     */
    private void setCopyTime(long old_st_new, long old_et_new) {
        if (!sch_isday) {
            old_st = old_st_new;
            old_et = old_et_new;
            stime = DateUtil.getStrFromUtcMs(old_st_new, "yyyy-MM-dd HH:mm");
            etime = DateUtil.getStrFromUtcMs(old_et_new, "yyyy-MM-dd HH:mm");
        } else {
            old_st = old_st_new;
            old_et = old_et_new;
            reSetAllDayTime(old_st_new, old_et_new);
        }
        //时间显示调整
        refreshStimeView();
        refreshEtimeView();
    }

    private void setMember(String member_list, String org_id_s, String friend_list) {
        if (StringUtil.isNull(member_list)) {
            hx_members = null;
            member_textview.setText("");
        } else {
            JSONObject orgidsobj;
            if (StringUtil.isNull(org_id_s)) {
                orgidsobj = new JSONObject();
            } else {
                orgidsobj = JSON.parseObject(org_id_s);
            }
            // JSON.parseObject can return null, so both JSON sources fall back to an empty object
            // and the later getString calls stay valid.
            if (orgidsobj == null) {
                orgidsobj = new JSONObject();
            }
            JSONObject dompojo = JSON.parseObject(friend_list);
            if (dompojo == null) {
                dompojo = new JSONObject();
            }
            List<String> user_strLst = StringUtil.strToList(member_list);
            List<User> user_list = new ArrayList<User>();
            UserDao userDao = new UserDao();
            Map<String, User> friend_mapFrom3URL = userDao.getContactList();
            String member_txt = "";
            for (String user_str : user_strLst) {
                String hx_id = StringUtil.getHXId(user_str);
                // The logged-in user is built from preferences instead of the contact list, so
                // their own name and avatar always come from local settings.
                if (StringUtil.equalsIgnoreCase(hx_id, StringUtil.getHXId(UserUtils.getLoginUserId()))) {
                    if (member_txt.equalsIgnoreCase("")) {
                        member_txt = member_txt + MyPreference.getInstance().
                                getName();
                    } else {
                        member_txt = member_txt + "," + MyPreference.getInstance().
                                getName();
                    }
                    User jsonuser = new User(hx_id);
                    jsonuser.setNick(MyPreference.getInstance().
                            getName());
                    jsonuser.setAvatar(MyPreference.getInstance().
                            getUserImg());
                    String org_id = orgidsobj.getString(StringUtil.getVXId(hx_id));
                    jsonuser.setOrg_id(StringUtil.isNull(org_id) ? "0" : org_id);
                    user_list.add(jsonuser);
                } else {
                    // Lookup order is the local contact list, then the "userlst" array in
                    // friend_list, then StrangerDao. Org id defaults to "0" in the last two cases,
                    // but a contact-list user is used as stored.
                    User user = friend_mapFrom3URL.get(hx_id);
                    if (user == null) {
                        JSONArray userlst = dompojo.getJSONArray("userlst");
                        // A missing "userlst" array gives a loop bound of 0, so the array is never
                        // read.
                        for (int j = 0; j < (userlst == null ? 0 : userlst.size()); j++) {
                            JSONObject jsonuser = (JSONObject) (userlst.get(j));
                            if (StringUtil.equalsIgnoreCase(hx_id, StringUtil.getHXId(jsonuser.getString("id")))) {
                                user = new User(StringUtil.getHXId(jsonuser.getString("id")));
                                user.setNick(jsonuser.getString("name"));
                                user.setAvatar(jsonuser.getString("img"));
                                String org_id = orgidsobj.getString(StringUtil.getVXId(hx_id));
                                user.setOrg_id(StringUtil.isNull(org_id) ? "0" : org_id);
                                break;
                            }
                        }
                        if (user == null) {
                            StrangerDao mStrangerDao = new StrangerDao();
                            user = mStrangerDao.getStrangerOne(hx_id);
                            String org_id = orgidsobj.getString(StringUtil.getVXId(hx_id));
                            user.setOrg_id(StringUtil.isNull(org_id) ? "0" : org_id);
                        }
                    }
                    if (!member_txt.equalsIgnoreCase("")) {
                        member_txt = member_txt + "," + user.getNick();
                    } else {
                        member_txt = member_txt + user.getNick();
                    }
                    user_list.add(user);
                }
            }
            // The array is sized to the list, so toArray fills it in place. An empty member string
            // clears hx_members to null instead of an empty array.
            hx_members = new User[user_list.size()];
            hx_members = (User[]) user_list.toArray(hx_members);
            member_textview.setText(member_txt);
        }
    }


    private void setNewStAndEt(Calendar st_calendar, Calendar et_calendar, long misSecond, String[] new_ttt) {
        if (!sch_isday) {
            // new_ttt must hold at least three numeric strings: year, 1-based month, day.
            // Otherwise Integer.valueOf or the index throws. Only the date is replaced, so the
            // start keeps its time of day.
            st_calendar.set(Calendar.YEAR, Integer.valueOf(new_ttt[0]).intValue());
            // Calendar.MONTH is zero-based, so a month of "3" is stored as 2.
            st_calendar.set(Calendar.MONTH, Integer.valueOf(new_ttt[1]).intValue() - 1);
            st_calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(new_ttt[2]).intValue());
            // The end is rebuilt from the new start plus misSecond, so the duration is kept. For
            // example, misSecond 7,200,000 keeps a 2-hour span.
            et_calendar.setTimeInMillis(st_calendar.getTimeInMillis() + misSecond);
            old_st = st_calendar.getTimeInMillis();
            old_et = et_calendar.getTimeInMillis();
            stime = DateUtil.getStrFromUtcMs(st_calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm");
            etime = DateUtil.getStrFromUtcMs(et_calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm");
        } else {
            st_calendar.set(Calendar.YEAR, Integer.valueOf(new_ttt[0]).intValue());
            st_calendar.set(Calendar.MONTH, Integer.valueOf(new_ttt[1]).intValue() - 1);
            st_calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(new_ttt[2]).intValue());
            et_calendar.setTimeInMillis(st_calendar.getTimeInMillis() + misSecond);
            old_st = st_calendar.getTimeInMillis();
            old_et = et_calendar.getTimeInMillis();
            reSetAllDayTime(st_calendar.getTimeInMillis(), et_calendar.getTimeInMillis());
        }
        //时间显示调整
        refreshStimeView();
        refreshEtimeView();
    }


    private void setOldStAndEt(long st_time, long et_time) {
        try {
            // A value of 0 means unset. Start defaults to now and end to now plus 3,600,000 ms.
            // Each is read from its own Calendar instance, so a supplied start with a zero end
            // still gets an end one hour from now, not one hour after that start.
            if (st_time == 0) {
                st_time = Calendar.getInstance().getTimeInMillis();
            }
            if (et_time == 0) {
                et_time = Calendar.getInstance().getTimeInMillis() + 60 * 60 * 1000;//first setting is +1 hrs
            }
            if (!sch_isday) {
                stime = DateUtil.getStrFromUtcMs(st_time, "yyyy-MM-dd HH:mm");
                etime = DateUtil.getStrFromUtcMs(et_time, "yyyy-MM-dd HH:mm");
            } else {
                reSetAllDayTime(st_time, et_time);
            }
            //时间显示调整
            refreshStimeView();
            refreshEtimeView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private TextView anndays_alarm_textview;

    private EditText anndays_edit;

    private TextView errorText;
    private View error_item;
    private ImageView errorImageview;


    /**
     * Runs on the calling thread and makes the member row unclickable. showErrorItem below posts
     * to the UI thread and leaves it clickable.
     */
    private void showEditErrorItem() {
        isNetWork = false;
        sch_member_view.setClickable(false);
        // Only error_item is null-checked; errorText and errorImageview are assumed to be present
        // whenever it is.
        if (error_item != null) {
            errorText.setText(getResources().getString(R.string.network_error_meet_toast));
            errorImageview.setVisibility(View.VISIBLE);
            error_item.setVisibility(View.VISIBLE);
        }
    }


    private void showErrorItem() {
        // Posted to the UI thread so this can be called from a network callback.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isNetWork = false;
                sch_member_view.setClickable(true);
                if (error_item != null) {
                    errorText.setText(getResources().getString(R.string.network_error_meet_toast));
                    errorImageview.setVisibility(View.VISIBLE);
                    error_item.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * show sch flag popwindow
     *
     * @param view
     */
    private void showFlagPopview(View view) {
        Window window = getWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.show_sch_flag_popview, null);
        PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(DensityUtil.dip2px(context, 75));
        // The height is a fixed 205 dp regardless of content.
        popupWindow.setHeight(DensityUtil.dip2px(context, 185 + 20));
        contentView.findViewById(R.id.sch_pop_work_layout).setOnClickListener(
                new MyFlagOnClickListener(popupWindow, getResources().getString(R.string.new_sch_flag_work)));
        contentView.findViewById(R.id.sch_pop_life_layout).setOnClickListener(
                new MyFlagOnClickListener(popupWindow, getResources().getString(R.string.new_sch_flag_life)));
        contentView.findViewById(R.id.sch_pop_studay_layout).setOnClickListener(
                new MyFlagOnClickListener(popupWindow, getResources().getString(R.string.new_sch_flag_studay)));
        contentView.findViewById(R.id.sch_pop_yundong_layout).setOnClickListener(
                new MyFlagOnClickListener(popupWindow, getResources().getString(R.string.new_sch_flag_yundong)));

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹完窗外面可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss，所以我们可以安全的进行下一个操作。
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置背景颜色变暗
        AppUtils.backgroundAlpha(0.6f, window);

        // 在底部显示
        int[] location = new int[2];
        view.getLocationOnScreen(location);// 获取点击View的坐标
        int x = location[0];//popupWindow对X轴偏移量
        int y = location[1] + view.getHeight();//popupWindow对y轴偏移量
        // Gravity 0 is Gravity.NO_GRAVITY, so x and y are screen coordinates. The popup opens
        // left-aligned directly under the tapped view.
        popupWindow.showAtLocation(view, 0, x, y);
        // 设置popupWindow消失监听
        popupWindow.setOnDismissListener(() -> AppUtils.backgroundAlpha(1f, window));
    }

    /**
     * show sch all view.
     */
    private void showSchAllView() {
        me.yokeyword.fragmentation.f_2.m(sch_title_text);
        more_view.setVisibility(View.GONE);
        more_all_view.setVisibility(View.VISIBLE);
        bottom_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Keyboard display
     */
    private void showSoftInput() {
        // Any mode other than 2 or 3, including 0, focuses the schedule title.
        if (onlyIndex == onlyIndex_jishi) {
            me.yokeyword.fragmentation.f_2.n(todo_biaoti_edit);
        } else {
            if (onlyIndex == onlyIndex_annday) {
                me.yokeyword.fragmentation.f_2.n(anndays_edit);
            } else {
                me.yokeyword.fragmentation.f_2.n(sch_title_text);
            }
        }
    }

    /**
     * 显示popview对话框 选择日程星级
     *
     * @param view
     */
    private void showStarPopview(View view) {
        Window window = getWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.show_sch_star_popview, null);
        PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(DensityUtil.dip2px(context, 140));
        popupWindow.setHeight(DensityUtil.dip2px(context, 185 + 20));
        // Each option stores its letter "A" to "D" through setStar.
        contentView.findViewById(R.id.sch_star_a_layout).setOnClickListener(
                new MyStarOnClickListener(popupWindow, "A"));
        contentView.findViewById(R.id.sch_star_b_layout).setOnClickListener(
                new MyStarOnClickListener(popupWindow, "B"));
        contentView.findViewById(R.id.sch_star_c_layout).setOnClickListener(
                new MyStarOnClickListener(popupWindow, "C"));
        contentView.findViewById(R.id.sch_star_d_layout).setOnClickListener(
                new MyStarOnClickListener(popupWindow, "D"));

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹完窗外面可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss，所以我们可以安全的进行下一个操作。
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置背景颜色变暗
        AppUtils.backgroundAlpha(0.6f, window);

        // 在底部显示
        int[] location = new int[2];
        view.getLocationOnScreen(location);// 获取点击View的坐标
        int x = location[0];//popupWindow对X轴偏移量
        int y = location[1] + view.getHeight();//popupWindow对y轴偏移量
        // Same placement as the flag popup: directly below the anchor, left-aligned, in screen
        // coordinates.
        popupWindow.showAtLocation(view, 0, x, y);
        // 设置popupWindow消失监听
        popupWindow.setOnDismissListener(() -> AppUtils.backgroundAlpha(1f, window));
    }


    /**
     * check guide userguide for dialog create schedule.
     */
    private boolean showUserGuide() {
        // The guide is shown only in schedule mode on index 0, and only while the preference flag
        // is unset. This method does not set the flag. It returns true when the dialog was shown.
        if (onlyIndex == 0 && currIndex == 0 &&
                MyPreference.getInstance().getBooleanValue(
                        "NEWUSER_GUIDE_CREATESCH", false) == false) {
            //show guide dialog
            GuideDialogUtils.showCreateSchGuideDialog(this);
            return true;
        } else {
            return false;
        }
    }


}
