package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DialogTimeChooseUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import imagepicker.ImagePicker;

/**
 * 新建日程
 */

public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.PickerCallback {
    private TextView addr_textview;
    private TextView anndays_desc_textview;
    private int schpow_friend_for_me;
    private boolean schpow_friend_for_me_is_also;

    
    private View flag_layout;

    private TextView redesc_textview;

    private ImageView star_imageview;

    private TextView todo_type_textview;
    /**
     * Read once when the activity is constructed; later preference changes do not reach an open
     * screen.
     */
    private int ispri = MyPreference.getInstance().getIntValue("pri_set_choose", 0);

    private boolean isEdit = true;

    private boolean sch_isday = false;
    private String stime = "";
    private String etime = "";
    private int senderId = 0;

    private List<String> alarmList = new ArrayList<>();

    private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<>();

    private boolean sch_stime_select = true;
    private boolean sch_etime_select = false;
    
    private String sch_todo_id;
    private String sch_todo_mongoid;
    private List<String> anndaysAlarmList;
    private int annday_isLunar;
    private String annday_time;
    private Handler handler;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.melvalor_new_star_imageview:
                // Star, alarm and picture buttons share this edit rule: allowed when isEdit is
                // true, when schpow_friend_for_me is 303, or when schpow_friend_for_me_is_also is
                // set. Otherwise only the member_edit_sch_notice toast is shown.
                if (isEdit || schpow_friend_for_me == 303 || schpow_friend_for_me_is_also) {
                    showStarPopview(star_imageview);
                    MtaManager.getInstance(context).trackCustomEvent(context,"event26","建日程里的重要级");
                } else {
                    ToastUtil.showLengthLong(getResources().getString(R.string.member_edit_sch_notice));
                }
                break;
            case R.id.melvalor_new_alarm_layout:
                if (isEdit || schpow_friend_for_me == 303 || schpow_friend_for_me_is_also) {
                    Intent intent = new Intent(NewSchTodoAnndaysActivity.this, ScheduleAlarmActivity.class);
                    // The alarm screen gets type 0 for a schedule without a sender and type 2 when
                    // senderId is set. Anniversaries use type 3 below.
                    if (senderId == 0) {
                        intent.putExtra("alm_type", 0);
                    } else {
                        intent.putExtra("alm_type", 2);
                    }
                    // Alarms travel to and from the alarm screen as one comma-joined string.
                    intent.putExtra("alm_lst", StringUtil.join(alarmList, ","));
                    intent.putExtra("intent_code", IntentCodeManager.REQUEST_CODE_SCH_ALARM);
                    startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_SCH_ALARM);
                    MtaManager.getInstance(context).trackCustomEvent(context,"event27","建日程里的提醒");
                } else {
                    ToastUtil.showLengthLong(getResources().getString(R.string.member_edit_sch_notice));
                }
                break;
            case R.id.melvalor_new_repeat_layout:
                // 重复点击处理
                repeatClick();
                break;
            case R.id.melvalor_new_ispri_imageview:
                // This toggles between 0 and 1. Any other value read from pri_set_choose becomes 0
                // on the first tap.
                if (ispri == 0) {
                    ispri = 1;
                } else {
                    ispri = 0;
                }
                refreshPriView();
                break;
            case R.id.melvalor_new_save_layout:
            case R.id.melvalor_new_bottom_save:
                hideSoftInput();
                // Save runs on the handler 100 ms later, not inside the click, so the keyboard
                // hide request is issued first. The handler must already exist when a save button
                // is clicked.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewSchTodoAnndaysActivity.invokeSave(NewSchTodoAnndaysActivity.this);
                    }
                }, 100);
                break;
            case R.id.melvalor_new_flag_layout:
                showFlagPopview(flag_layout);
                break;
            case R.id.melvalor_new_pic_layout:
                // Pictures use a different rule from star and alarm: isEdit must be true and a
                // schpow_friend_for_me of 303 blocks adding. The two checks must not be merged.
                if (isEdit && schpow_friend_for_me != 303) {
                    // The limit comes from the per-user preference sch_max_image_num, default 3. A
                    // null list counts as full, so the picker is never opened with a null list.
                    if (sch_pictures == null || sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId( "sch_max_image_num",3)) {
                        ToastUtil.show(context, "最多可添加"+MyPreference.getInstance().getIntValueBindUserId( "sch_max_image_num",3)+"张图片", 1);
                    } else {
                        // This is a static field, so one value is shared by every instance of this
                        // activity. It is set before the picker opens, so it is already in place
                        // when the picker calls back.
                        selectPicActionType = 1;
                        // The picker is asked only for the remaining slots. With a limit of 3 and
                        // 1 picture already attached, it may return at most 2 more.
                        ImagePicker.pickImages(NewSchTodoAnndaysActivity.this, MyPreference.getInstance().getIntValueBindUserId( "sch_max_image_num",3)-sch_pictures.size(), NewSchTodoAnndaysActivity.this);
                    }
                    // The event is tracked even when the limit toast was shown instead of the
                    // picker.
                    MtaManager.getInstance(context).trackCustomEvent(context,"event30","建日程里的图片");
                } else {
                    ToastUtil.showLengthLong(getResources().getString(R.string.member_edit_sch_notice));
                }
                break;
            case R.id.melvalor_new_redesc_layout:
                Intent it = new Intent(NewSchTodoAnndaysActivity.this, SchRedescActivity.class);
                it.putExtra("redesc", redesc_textview.getText().toString());
                startActivityForResult(it, IntentCodeManager.REQUEST_CODE_SCH_REDESC);
                break;
            case R.id.melvalor_new_bottom_cancel:
            case R.id.melvalor_new_anndays_bottom_cancel:
            case R.id.melvalor_new_todo_bottom_cancel:
            case R.id.new_sch_todo_anndays_back_layout:
                // All four cancel and back ids leave through the same back handling.
                onBackPressedSupport();
                break;

            case R.id.melvalor_new_member_layout:
                memberClick();
                break;
            case R.id.melvalor_new_todo_type_textview:
                showTodoTypeWindow(todo_type_textview);
                break;

            case R.id.new_sch_isday_layout: // 全天
                // Toggling all-day changes the time format, so both the start and end views are
                // redrawn. The stored strings are not rewritten here.
                if (sch_isday) {
                    sch_isday = false;
                } else {
                    sch_isday = true;
                }
                refreshIsDay();
                // 操作开始时间
                refreshStimeView();
                // 刷新结束时间
                refreshEtimeView();
                break;
            case R.id.new_sch_stime_layout:
                // 键盘消失
                hideSoftInput();
                // 开始时间记录
                if (!sch_stime_select) {
                    if (sch_etime_select) {
                        if (sch_isday) {
                            stime = etime;
                        } else {
                            // If etime does not parse as yyyy-MM-dd HH:mm, for example a date-only
                            // all-day value, cc2 is null and stime keeps its old value.
                            Calendar cc2 = DateUtil.StringToDate(etime, "yyyy-MM-dd HH:mm");
                            if (cc2 != null) {
                                cc2.add(Calendar.HOUR_OF_DAY, -1);
                                int y = cc2.get(Calendar.YEAR);
                                // Calendar.MONTH is zero-based, so one is added to get 01 to 12 in
                                // the string.
                                int m = cc2.get(Calendar.MONTH) + 1;
                                int d = cc2.get(Calendar.DAY_OF_MONTH);
                                int h = cc2.get(Calendar.HOUR_OF_DAY);
                                int mi = cc2.get(Calendar.MINUTE);
                                stime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                            }
                        }
                    } else {
                        Calendar cc = Calendar.getInstance();
                        int y = cc.get(Calendar.YEAR);
                        int m = cc.get(Calendar.MONTH) + 1;
                        int d = cc.get(Calendar.DAY_OF_MONTH);
                        int h = cc.get(Calendar.HOUR_OF_DAY);
                        int mi = cc.get(Calendar.MINUTE);
                        if (sch_isday) {
                            stime = String.format("%04d-%02d-%02d", y, m, d);
                        } else {
                            stime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                        }
                    }
                }
                // The start counts as selected after this tap even if no value could be derived
                // above.
                sch_stime_select = true;
                // 刷新界面
                refreshStimeView();
                // 选择时间
                timeSelect(1);

                refreshAlarmView();
                refreshRepeatView();
                break;
            case R.id.new_sch_etime_layout:
                // 键盘消失
                hideSoftInput();
                // 结束时间记录
                if (!sch_etime_select) {
                    if (sch_stime_select) {
                        if (sch_isday) {
                            etime = stime;
                        } else {
                            // An unparsable stime leaves etime unchanged, the same as the start
                            // case.
                            Calendar cc2 = DateUtil.StringToDate(stime, "yyyy-MM-dd HH:mm");
                            if (cc2 != null) {
                                cc2.add(Calendar.HOUR_OF_DAY, 1);
                                int y = cc2.get(Calendar.YEAR);
                                int m = cc2.get(Calendar.MONTH) + 1;
                                int d = cc2.get(Calendar.DAY_OF_MONTH);
                                int h = cc2.get(Calendar.HOUR_OF_DAY);
                                int mi = cc2.get(Calendar.MINUTE);
                                etime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                            }
                        }
                    } else {
                        Calendar cc = Calendar.getInstance();
                        int y = cc.get(Calendar.YEAR);
                        int m = cc.get(Calendar.MONTH) + 1;
                        int d = cc.get(Calendar.DAY_OF_MONTH);
                        int h = cc.get(Calendar.HOUR_OF_DAY);
                        int mi = cc.get(Calendar.MINUTE);
                        if (sch_isday) {
                            etime = String.format("%04d-%02d-%02d", y, m, d);
                        } else {
                            etime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                        }
                    }
                }
                sch_etime_select = true;
                // 刷新界面
                refreshEtimeView();
                // 选择时间
                timeSelect(2);

                refreshAlarmView();
                refreshRepeatView();
                break;
            // The start switch toggles. Turning it off only clears the flag and keeps stime, so
            // turning it back on derives a fresh value. Turning it on follows the same rules as
            // tapping the start row, but does not open the picker.
            case R.id.new_sch_stime_select_layout:
                // 开始时间记录
                if (sch_stime_select) {
                    sch_stime_select = false;
                } else {
                    if (sch_etime_select) {
                        if (sch_isday) {
                            stime = etime;
                        } else {
                            Calendar cc2 = DateUtil.StringToDate(etime, "yyyy-MM-dd HH:mm");
                            if (cc2 != null) {
                                cc2.add(Calendar.HOUR_OF_DAY, -1);
                                int y = cc2.get(Calendar.YEAR);
                                int m = cc2.get(Calendar.MONTH) + 1;
                                int d = cc2.get(Calendar.DAY_OF_MONTH);
                                int h = cc2.get(Calendar.HOUR_OF_DAY);
                                int mi = cc2.get(Calendar.MINUTE);
                                stime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                            }
                        }
                    } else {
                        Calendar cc = Calendar.getInstance();
                        int y = cc.get(Calendar.YEAR);
                        int m = cc.get(Calendar.MONTH) + 1;
                        int d = cc.get(Calendar.DAY_OF_MONTH);
                        int h = cc.get(Calendar.HOUR_OF_DAY);
                        int mi = cc.get(Calendar.MINUTE);
                        if (sch_isday) {
                            stime = String.format("%04d-%02d-%02d", y, m, d);
                        } else {
                            stime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                        }
                    }
                    sch_stime_select = true;
                }
                // 刷新界面
                refreshStimeView();
                refreshAlarmView();
                refreshRepeatView();
                break;
            // The end switch mirrors the start switch. Alarm and repeat views are redrawn in both
            // directions because they depend on which times are set.
            case R.id.new_sch_etime_select_layout:
                // 结束时间记录
                if (sch_etime_select) {
                    sch_etime_select = false;
                } else {
                    if (sch_stime_select) {
                        if (sch_isday) {
                            etime = stime;
                        } else {
                            Calendar cc2 = DateUtil.StringToDate(stime, "yyyy-MM-dd HH:mm");
                            if (cc2 != null) {
                                cc2.add(Calendar.HOUR_OF_DAY, 1);
                                int y = cc2.get(Calendar.YEAR);
                                int m = cc2.get(Calendar.MONTH) + 1;
                                int d = cc2.get(Calendar.DAY_OF_MONTH);
                                int h = cc2.get(Calendar.HOUR_OF_DAY);
                                int mi = cc2.get(Calendar.MINUTE);
                                etime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                            }
                        }
                    } else {
                        Calendar cc = Calendar.getInstance();
                        int y = cc.get(Calendar.YEAR);
                        int m = cc.get(Calendar.MONTH) + 1;
                        int d = cc.get(Calendar.DAY_OF_MONTH);
                        int h = cc.get(Calendar.HOUR_OF_DAY);
                        int mi = cc.get(Calendar.MINUTE);
                        if (sch_isday) {
                            etime = String.format("%04d-%02d-%02d", y, m, d);
                        } else {
                            etime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                        }
                    }
                    sch_etime_select = true;
                }
                refreshEtimeView();
                refreshAlarmView();
                refreshRepeatView();
                break;
        // 语音
            case R.id.new_sch_voice_imageview:
                // 键盘消失
                hideSoftInput();
                Intent iv = new Intent(NewSchTodoAnndaysActivity.this, VoiceMainActivity.class);
                iv.putExtra("intent_code", IntentCodeManager.REQUEST_CODE_SCHVOICE);
                startActivityForResult(iv, IntentCodeManager.REQUEST_CODE_SCHVOICE);
                break;
            case R.id.melvalor_new_fujian_layout:
                Intent intent22 = new Intent(NewSchTodoAnndaysActivity.this, TodoSelectListActivity.class);
                intent22.putExtra("sch_todo_id", sch_todo_id);
                intent22.putExtra("sch_todo_mongid", sch_todo_mongoid);
                startActivityForResult(intent22, IntentCodeManager.REQUEST_CODE_SELECT_TODO);
                break;
            case R.id.melvalor_new_addr_layout:
                Intent s_addr = new Intent(NewSchTodoAnndaysActivity.this, ScheduleAddr.class);
                s_addr.putExtra("addr", addr_textview.getText().toString());
                // The literal 05 is an octal int equal to 5, used as the request code for the
                // address screen.
                startActivityForResult(s_addr, 05);
                break;
            case R.id.memo_add_voice:
                // 键盘消失
                hideSoftInput();
                Intent it_voice = new Intent(NewSchTodoAnndaysActivity.this, VoiceMainActivity.class);
                it_voice.putExtra("intent_code", IntentCodeManager.REQUEST_CODE_TODOVOICE);
                startActivityForResult(it_voice, IntentCodeManager.REQUEST_CODE_TODOVOICE);
                break;
            case R.id.memo_add_voice_play_imageview:
                playTodoVoice();
                break;
            case R.id.memo_add_voice_del_imageview:
                delTodoVoice();
                break;
            case R.id.melvalor_new_more_layout:
                showSchAllView();
                break;
            case R.id.melvalor_new_todo_bottom_save:
            case R.id.melvalor_new_anndays_bottom_save:
            case R.id.new_sch_todo_anndays_save_layout:
                // 键盘消失
                hideSoftInput();
                // Same delayed save as the other save buttons; these ids differ only in the layout
                // they belong to.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewSchTodoAnndaysActivity.invokeSave(NewSchTodoAnndaysActivity.this);
                    }
                }, 100);
                break;
            case R.id.new_sch_todo_anndays_right:
                hideSoftInput();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NewSchTodoAnndaysActivity.isTodoIsEdit(NewSchTodoAnndaysActivity.this)) {
                            NewSchTodoAnndaysActivity.callCheckTodoSave(NewSchTodoAnndaysActivity.this);
                        } else {
                            NewSchTodoAnndaysActivity.callDelTodoDialog(NewSchTodoAnndaysActivity.this);
                        }
                    }
                }, 100);
                break;
            case R.id.annday_new_desc_lay:
                //修改备注信息
                Intent intent1 = new Intent(NewSchTodoAnndaysActivity.this, SchRedescActivity.class);
                intent1.putExtra("redesc", anndays_desc_textview. getText().toString());
                startActivityForResult(intent1,IntentCodeManager.REQUEST_CODE_ANNDAY_REDESC);
                break;
            case R.id.annday_new_alarm_lay:
                Intent intent2 = new Intent(NewSchTodoAnndaysActivity.this, ScheduleAlarmActivity.class);
                intent2.putExtra("alm_lst", StringUtil.join(anndaysAlarmList, ","));
                intent2.putExtra("alm_type", 3);
                intent2.putExtra("intent_code", IntentCodeManager.REQUEST_CODE_ANNDAYS_ALARM);
                startActivityForResult(intent2,IntentCodeManager.REQUEST_CODE_ANNDAYS_ALARM);
                break;
            case R.id.annday_new_time_lay:
                // The date dialog opens only when an anniversary date is already set. " 00:00" is
                // appended so the dialog receives a date-time string.
                if (StringUtil.isNotNull(annday_time)) {
                    boolean isLunar = annday_isLunar ==1;
                    String forceDay = annday_time +" 00:00";
                    DialogUtil.showTimeChooseDialog(context,true, true,isLunar,forceDay, new DialogUtil.showTimeChoose() {
                        @Override
                        public void showTimeChooseLinster(boolean isLucnar, String repeatType) {
                            // Inside this anonymous listener, this refers to the listener, not the
                            // activity.
                            DialogTimeChooseUtil.showDateChoice(this,isLucnar,repeatType);
                        }

                        @Override
                        public void showTimeChooseLinster(boolean isAllDay, boolean isLunar, boolean isRelatedTime,
                                                          boolean isLongTerm, String startTime, String endTime) {
                            DialogTimeChooseUtil.showDateTimeChoice(this,isAllDay,isLunar,isRelatedTime,isLongTerm,startTime,endTime);
                        }

                        @Override
                        public void showTimeChooseLinster(boolean lunar, String date, int leapMonth) {
                            // The leap month is stored on every pick. The date is stored only when
                            // non-empty, so an empty pick keeps the previous date while the lunar
                            // flag still changes.
                            NewSchTodoAnndaysActivity.setAnndayLeapMonth(NewSchTodoAnndaysActivity.this, leapMonth);
                            if (lunar){
                                NewSchTodoAnndaysActivity.setAnndayIsLunar(NewSchTodoAnndaysActivity.this, 1);
                            }else{
                                NewSchTodoAnndaysActivity.setAnndayIsLunar(NewSchTodoAnndaysActivity.this, 0);
                            }
                            if (StringUtil.isNotNull(date)){
                                NewSchTodoAnndaysActivity.setAnndayTime(NewSchTodoAnndaysActivity.this, date);
                            }

                            // For a solar date, the main text shows yyyy/MM/dd and the second line
                            // shows the lunar description prefixed 农历.
                            if(NewSchTodoAnndaysActivity.getAnndayIsLunar(NewSchTodoAnndaysActivity.this)==0){//公历日期
                                String solarDateFullNoTime = DateUtil.formatToString(NewSchTodoAnndaysActivity.getAnndayTime(NewSchTodoAnndaysActivity.this), "yyyy/MM/dd");
                                NewSchTodoAnndaysActivity.getAnndaysTimeTextview(NewSchTodoAnndaysActivity.this).setText(solarDateFullNoTime);
                                NewSchTodoAnndaysActivity activity = NewSchTodoAnndaysActivity.this;
                                NewSchTodoAnndaysActivity.setLunarDesc(activity, LunarCalendar.INSTANCE.getLunarDescBySolarDate(NewSchTodoAnndaysActivity.getAnndayTime(activity)));
                                NewSchTodoAnndaysActivity.getAnndaysTimeLunarTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%s%s", "农历 ", NewSchTodoAnndaysActivity.getLunarDesc(NewSchTodoAnndaysActivity.this)));
                            }else{//农历日期
                                // For a lunar date, the two lines swap: the lunar description is
                                // the main text and the solar date is shown prefixed 公历. Both
                                // branches derive the lunar text from the stored date as a solar
                                // date.
                                NewSchTodoAnndaysActivity activity = NewSchTodoAnndaysActivity.this;
                                NewSchTodoAnndaysActivity.setLunarDesc(activity, LunarCalendar.INSTANCE.getLunarDescBySolarDate(NewSchTodoAnndaysActivity.getAnndayTime(activity)));
                                NewSchTodoAnndaysActivity.getAnndaysTimeTextview(NewSchTodoAnndaysActivity.this).setText(NewSchTodoAnndaysActivity.getLunarDesc(NewSchTodoAnndaysActivity.this));
                                String solarDateFullNoTime = DateUtil.formatToString(NewSchTodoAnndaysActivity.getAnndayTime(NewSchTodoAnndaysActivity.this), "yyyy/MM/dd");
                                NewSchTodoAnndaysActivity.getAnndaysTimeLunarTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%s%s", "公历 ", solarDateFullNoTime));
                            }
                            //修改时间
                        }
                    },true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static, so the last value set outlives any single instance of this activity.
     */
    private static int selectPicActionType;
}
