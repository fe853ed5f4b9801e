package cn.com.fensanix.vxia.activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.YuYiModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.server.SaveServerAndDb;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import callback.CallbackHandler;
import imagepicker.ImagePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;

public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.OnImagesSelectedListener {

    private int ispri = MyPreference.getInstance().getIntValue("pri_set_choose", 0);
    private String star = MyPreference.getInstance().getScheduleStar();
    private TextView addr_textview;            //地址
    private TextView redesc_textview;         //描述
    private String rrule;                      //重复的详细信息
    private String refun;                      //重复的方式
    private EditText sch_title_text;            //标题
    private EditText todo_title_edit;           //TODO
    private String redesc;                     //重复描述

    private String flag = "";             //标签
    private boolean isEdit = true;             //是否编辑

    private boolean sch_isday = false;         //日程是否是全天的
    private String stime = "", etime = "";    //开始时间和结束时间

    private User[] hx_members = null;             //参与的人
    private String sch_id = "new";                 //日程ID
    private String mongo_id = "new";               //日程mongo_id

    private CalendarDao calendarDao;
    private String org_id;                     //组织ID

    private String oldIsMeet = "0";           //修改前是否约会
    private int senderId = 0;
    private int schpow_friend_for_me;
    private int editType = 0;

    private String ctJson;

    private List<String> alarmList = new ArrayList<>();
    private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<>();
    private SchGridViewAdapter schGridViewAdapter;

    private boolean sch_stime_select = true;  //开始时间是否选中
    private boolean sch_etime_select = false;  //结束时间是否选中
    private int is_cd = 0;
    private SchNewBean wait_schNewBean;
    private List<AttBean> wait_attBeanList;

    private String sch_todo_mongoid;//关联TODO的id
    private String sch_todo_id;//关联TODO的id

    private String todo_voice_path;
    private Handler handler;

    private StringBuilder logStringBuilder;


    private void saveSchBean(final SchNewBean oldSchNewBean) {
        if (!LoginManager.INSTANCE.isLogined(context)) {
            ToastUtil.show(context, "请先重新登录", Toast.LENGTH_LONG);
            return;
        }
        showCustomProgressDialog(context, "", true, true);
        final SchNewBean schNewBean = new SchNewBean();
        schNewBean.setId(this.sch_id);
        schNewBean.setMongo_id(this.mongo_id);
        String title = StringUtil.getStrNoControlChar(sch_title_text.getText().toString().trim());
        schNewBean.setTitle(title);
        schNewBean.setStar(this.star);

        logStringBuilder.append("start;");
        logStringBuilder.append("name:" + schNewBean.getTitle() + ";");

        logStringBuilder.append("index=0;");
        // ismeet is "1" only when there is at least one member. A null array and an empty array
        // both give "0".
        if (hx_members == null) {
            logStringBuilder.append("hx_members==null;");
            schNewBean.setIsmeet("0");
        } else {
            if (hx_members.length > 0) {
                logStringBuilder.append("hx_members.length > 0;");
                schNewBean.setIsmeet("1");
            } else {
                logStringBuilder.append("hx_members.length <= 0;");
                schNewBean.setIsmeet("0");
            }
        }
        schNewBean.setIs_cd(is_cd);
        schNewBean.setCt_json(ctJson);
        schNewBean.setTodo_id(sch_todo_id);
        schNewBean.setTodo_mong_id(sch_todo_mongoid);


        if (sch_isday) {
            schNewBean.setIsday("1");
        } else {
            schNewBean.setIsday("0");
        }

        // This must run before the sch_type checks below, because it sets sch_type, st and et. On
        // failure it has already ended the progress dialog.
        if (!saveSchTime(schNewBean)) {
            return;
        }

        //重复时间设置
        schNewBean.setRefun(refun);
        schNewBean.setRedesc(redesc);
        //提醒时间设置
        schNewBean.setAlarm("0");
        // With no alarms, the list is stored as "-1".
        if (alarmList.size() > 0) {
            String alms = StringUtil.join(alarmList, ",");
            schNewBean.setAlm_lst(alms);
        } else {
            schNewBean.setAlm_lst("-1");
        }


        //提醒地址和描述
        schNewBean.setAddr(addr_textview.getText().toString());
        schNewBean.setDesc(redesc_textview.getText().toString().trim());

        //日程标签
        schNewBean.setFlaglst(flag);


        logStringBuilder.append("index=2;");
        if (hx_members == null) {
            logStringBuilder.append("hx_members.length == null;");
            schNewBean.setUserlst("");
            schNewBean.setUser_org_map("");
        } else {
            if (hx_members.length > 0) {
                logStringBuilder.append("hx_members.length > 0;");
                schNewBean.setUserlst(StringUtil.getVXUsers(hx_members));
                schNewBean.setUser_org_map(StringUtil.getVXUserOrgMap(hx_members));
            } else {
                logStringBuilder.append("hx_members.length <= 0;");
                schNewBean.setUserlst("");
                schNewBean.setUser_org_map("");
            }
        }
        Calendar cal = Calendar.getInstance();
        // The time zone id is the device default at save time.
        schNewBean.setTzid(cal.getTimeZone().getID());
        schNewBean.setRrule(rrule);
        // Creation and modification times start out equal, and sync_flag 0 marks the record as not
        // yet synced.
        long cre = System.currentTimeMillis();
        schNewBean.setC(cre);
        schNewBean.setM(cre);
        schNewBean.setSync_flag(0);

        // senderId 0 means the user's own schedule, so the logged-in id is used. parseInt throws
        // if that id is not numeric.
        if (senderId == 0) {
            schNewBean.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
        } else {
            schNewBean.setUserid(senderId);
        }
        schNewBean.setIsend(0);//是否是日程结束
        schNewBean.setMark_day_flag(0);
        //mark_day为空
        schNewBean.setMark_day("");

        // The date fields come from stime for types 1 and 2 and from etime for type 3. Type 4 gets
        // none. Calendar.MONTH is zero-based, so March reads 2 and is stored as 3.
        if (schNewBean.getSch_type() == 1 || schNewBean.getSch_type() == 2) {
            cal.setTimeInMillis(DateUtil.StringToLong(stime, "yyyy-MM-dd"));
            schNewBean.setYear(cal.get(Calendar.YEAR));
            schNewBean.setMonth(cal.get(Calendar.MONTH) + 1);
            schNewBean.setDay(cal.get(Calendar.DAY_OF_MONTH));//开始时间起算
        } else if (schNewBean.getSch_type() == 3) {
            cal.setTimeInMillis(DateUtil.StringToLong(etime, "yyyy-MM-dd"));
            schNewBean.setYear(cal.get(Calendar.YEAR));
            schNewBean.setMonth(cal.get(Calendar.MONTH) + 1);
            schNewBean.setDay(cal.get(Calendar.DAY_OF_MONTH));
        }


        if (schNewBean.getSch_type() == 4) {
            schNewBean.setIspriv("1");
        } else {
            schNewBean.setIspriv(String.valueOf(ispri));
        }
        // refun must be non-null here, or equalsIgnoreCase throws after the progress dialog is
        // already shown.
        if (refun.equalsIgnoreCase("0")) {
            schNewBean.setIsre(0);
        } else {
            schNewBean.setIsre(1);
        }


        //解析格式转换
        if (schNewBean.getSch_type() != 4) {
            String ct_json = schNewBean.getCt_json();
            if (StringUtil.isNotNull(ct_json)) {
                JSONArray jsonArray = JSON.parseArray(ct_json);
                if (jsonArray != null && jsonArray.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder(schNewBean.getDesc() == null ? "" : schNewBean.getDesc());
                    for (int i = 0; i < jsonArray.size(); i++) {
                        String desc = jsonArray.getJSONObject(i).getString("desc");
                        if (StringUtil.isNotNull(desc)) {
                            stringBuilder.append("\n");
                            stringBuilder.append(desc);
                        }
                    }
                    schNewBean.setDesc(stringBuilder.toString());
                }
                //不再传json
                schNewBean.setCt_json("");
            }
        }

        //处理图片
        List<AttBean> attBeanList = new ArrayList<>();
        if (sch_pictures != null) {
            for (LocalImageHelper.LocalFile picture : sch_pictures) {
                AttBean attBean = new AttBean();
                attBean.setTbl_name("schedule");
                attBean.setFile_type("table_img");
                attBean.setFlag(0);
                // Pictures without a local uri get a null l_path and keep only their http path.
                if (StringUtil.isNotNull(picture.getOriginalUri())) {
                    attBean.setL_path(picture.getOriginalUri());
                } else {
                    attBean.setL_path(null);
                }
                attBean.setHttp_path(picture.getHttpUrl());
                attBeanList.add(attBean);
            }
        }

        long st_long = StringUtil.parseLong(schNewBean.getEt()) - StringUtil.parseLong(schNewBean.getSt());
        // A span of 86400000 ms (one day) or more counts as multi-day, and repeating is turned
        // off. For example, st 0 and et 86400000 is exactly one day, so refun becomes "0", rrule
        // is cleared and the user is told. Types 2 and 3 store st equal to et, so their span is 0
        // and they keep their repeat.
        if (st_long >= 86400000L) {
            if (!refun.equalsIgnoreCase("0")) {
                schNewBean.setRefun("0");
                schNewBean.setIsre(0);
                schNewBean.setRedesc("不重复");
                schNewBean.setRrule("");
                ToastUtil.show(this, "跨天日程，重复设置无效", 1);
            }
        }


        // A schedule that was a meeting before editing always goes through the meeting path, even
        // if all members were removed. Otherwise new and edited schedules route the same way:
        // members go to the meeting path, senderId != 0 goes to the friend path, anything else is
        // saved as the user's own.
        if (oldIsMeet.equalsIgnoreCase("1")) {
            saveMeetCommit(schNewBean, attBeanList, oldSchNewBean);
        } else {
            if ("new".equalsIgnoreCase(sch_id)) {
                //创建日程
                if (schNewBean.getIsmeet().equalsIgnoreCase("1")) {
                    saveMeetCommit(schNewBean, attBeanList, oldSchNewBean);
                } else {
                    if (senderId != 0) {
                        saveSchCommitForFriend(schNewBean, attBeanList);
                    } else {
                        saveSchCommit(schNewBean, attBeanList, oldSchNewBean);
                    }

                }
            } else {
                //编辑日程
                if (schNewBean.getIsmeet().equalsIgnoreCase("1")) {
                    saveMeetCommit(schNewBean, attBeanList, oldSchNewBean);
                } else {
                    if (senderId != 0) {
                        saveSchCommitForFriend(schNewBean, attBeanList);
                    } else {
                        saveSchCommit(schNewBean, attBeanList, oldSchNewBean);
                    }
                }
            }
        }


    }

    private void saveSchBeanThread() {
        // The save runs off the main thread.
        new Thread(() -> runSaveSchBean()).start();
    }

    private void saveSchCheckTime() {
        if (!sch_isday) {
            //非全天日程
            if (DateUtil.StringToLong(stime, "yyyy-MM-dd HH:mm") <= DateUtil.StringToLong(etime, "yyyy-MM-dd HH:mm")) {
                //时间上正确
                if (senderId == 0 && schpow_friend_for_me != 303) {
                    checkSchedule();
                } else {
                    checkIsShowRepeat();
                }
            } else {
                //时间上不正确
                ToastUtil.show(context, "结束时间不能早于开始时间", Toast.LENGTH_SHORT);

            }
        } else {
            //全天日程
            if (DateUtil.StringToLong(stime, "yyyy-MM-dd") <= DateUtil.StringToLong(etime, "yyyy-MM-dd")) {
                //时间上正确
                if (senderId == 0 && schpow_friend_for_me != 303) {
                    checkSchedule();
                } else {
                    checkIsShowRepeat();
                }
            } else {
                //时间上不正确
                ToastUtil.show(context, "结束时间不能早于开始时间", Toast.LENGTH_SHORT);


            }
        }
    }

    private void saveSchCommit(SchNewBean schNewBean, List<AttBean> attBeanList, SchNewBean old) {


        // For editType 1 or 2, the old schedule's rrule is written to the database and the old
        // schedule is synced before the new one is saved.
        if ((editType == 1 ||
                editType == 2) && old != null) {
            //更新数据库rrule
            calendarDao.updateRrule(old.getId(), old.getRrule());
            SchUtils.syncNewSchToServer(context, old, org_id);//同步服务器数据
        }

        int retInt = SaveServerAndDb.saveSchToServerAndDb(context, schNewBean, attBeanList, org_id);
        doSchAndFinsh(schNewBean, retInt);
    }

    private void saveSchCommitForFriend(final SchNewBean schNewBean, List<AttBean> attBeanList) {
        // The attachments and a clone of the bean are kept in the wait_ fields. The server call
        // gets no attachments, and later changes to schNewBean do not alter the kept copy.
        if (wait_attBeanList != null) {
            wait_attBeanList.clear();
            wait_attBeanList.addAll(attBeanList);
        } else {
            wait_attBeanList = new ArrayList<>();
            wait_attBeanList.addAll(attBeanList);
        }

        if (wait_schNewBean != null) {
            wait_schNewBean = (SchNewBean) schNewBean.clone();
        } else {
            wait_schNewBean = new SchNewBean();
            wait_schNewBean = (SchNewBean) schNewBean.clone();
        }


        ServerUtil.saveSchedule(context, "newSchTodoAnndays_save_forFriend", schNewBean, null, null, org_id);
    }

    private void saveSchOverDialog() {
        CallbackHandler callbackhandler = new CallbackHandler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // Only message 1792 from the dialog goes on to save; any other reply just ends
                // handling.
                if (msg.what == 1792) {
                    NewSchTodoAnndaysActivity.invokeSaveSchBeanThread(NewSchTodoAnndaysActivity.this);
                }
                return true;
            }
        });

        String title;
        // With members, or when saving for a friend, an overdue schedule needs confirmation first.
        // Otherwise it saves directly.
        if (((hx_members == null || hx_members.length <= 0) ? 0 : 1) != 0) {
            if (checkIsOver()) {
                title = "日程已过期,保存并发给相关人员?";
                DialogUtil.showYesOrNoDialog(this, title, "取消", "确定",
                        callbackhandler);
            } else {
                saveSchBeanThread();
            }
        } else {
            if (senderId != 0) {
                if (checkIsOver()) {
                    title = "日程已过期,保存并发给好友?";
                    DialogUtil.showYesOrNoDialog(this, title, "取消", "确定",
                            callbackhandler);
                } else {
                    saveSchBeanThread();
                }
            } else {
                saveSchBeanThread();
            }

        }
    }


    /**
     * 检查日程保存的开始时间和结束时间是否合适
     */
    private boolean saveSchTime(SchNewBean schBean) {

        // The four combinations of start/end selection map to sch_type 1 to 4. getUtcMs returning
        // 0 is treated as a parse failure.
        if (sch_stime_select && sch_etime_select) {
            schBean.setSch_type(1);
            long st = 0, et = 0;
            if (!sch_isday) {
                st = DateUtil.getUtcMs(stime, "yyyy-MM-dd HH:mm");
                et = DateUtil.getUtcMs(etime, "yyyy-MM-dd HH:mm");
            } else {
                st = DateUtil.getUtcMs(stime, "yyyy-MM-dd");
                et = DateUtil.getUtcMs(etime, "yyyy-MM-dd");
            }
            if (st == 0) {
                ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
                endDialog();
                return false;
            }
            if (et == 0) {
                ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
                endDialog();
                return false;
            }
            schBean.setSt(String.valueOf(st));
            schBean.setEt(String.valueOf(et));

        } else if (sch_stime_select && !sch_etime_select) {
            schBean.setSch_type(2);
            long st = 0;
            if (!sch_isday) {
                st = DateUtil.getUtcMs(stime, "yyyy-MM-dd HH:mm");
            } else {
                st = DateUtil.getUtcMs(stime, "yyyy-MM-dd");
            }
            if (st == 0) {
                ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
                endDialog();
                return false;
            }
            schBean.setSt(String.valueOf(st));
            // With only a start time, the end equals the start.
            schBean.setEt(String.valueOf(st));

        } else if (!sch_stime_select && sch_etime_select) {
            //截止日期
            schBean.setSch_type(3);
            long st = 0;
            if (!sch_isday) {
                st = DateUtil.getUtcMs(etime, "yyyy-MM-dd HH:mm");
            } else {
                st = DateUtil.getUtcMs(etime, "yyyy-MM-dd");
            }
            if (st == 0) {
                ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
                endDialog();
                return false;
            }
            schBean.setSt(String.valueOf(st));
            schBean.setEt(String.valueOf(st));
        } else if (!sch_stime_select && !sch_etime_select) {
            //生成TODO
            schBean.setSch_type(4);
            schBean.setSt("0");
            schBean.setEt("0");
            schBean.setAlarm("-1");//-1表示关闭，0表示开启
            schBean.setAlm_lst("-1");
        }
        return true;
    }

    /**
     * 保存日程的语音输出结果
     */
    private void saveSchVoice(YuYiModel yuYiModel) {
        if (yuYiModel == null) {
            return;
        }
        // Failures are reported to Bugly rather than thrown. The title is filled in even when
        // recognition did not succeed.
        try {
            showSchAllView();
            sch_title_text.setText(yuYiModel.getTitle());
            sch_title_text.setSelection(sch_title_text.length());
            if (yuYiModel.isSuccess()) {
                try {
                    // Rounds the recognised times up to the next 5-minute mark. The next valid
                    // time is strictly after the input, so 10:02:30 becomes 10:05:00 and 10:05:59
                    // becomes 10:10:00. An input of exactly 10:05:00 becomes 10:05:01, which still
                    // prints as 10:05.
                    CronExpression cronExpression = new CronExpression("* 0/5 * * * ?");
                    Date dateSt = cronExpression.getNextValidTimeAfter(new Date(yuYiModel.getSt()));
                    Date dateEt = cronExpression.getNextValidTimeAfter(new Date(yuYiModel.getEt()));
                    stime = DateUtil.formatToString(dateSt, "yyyy-MM-dd HH:mm");
                    etime = DateUtil.formatToString(dateEt, "yyyy-MM-dd HH:mm");

                    sch_stime_select = true;
                    sch_etime_select = true;
                    sch_isday = false;

                    refreshIsDay();
                    refreshStimeView();
                    refreshEtimeView();
                    refreshAlarmView();
                    refreshRepeatView();
                } catch (Exception e) {
                    BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                }
            }
        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
        }
    }

    /**
     * 保存日程
     **/
    private void saveSchedule() {
        String title_text = sch_title_text.getText().toString().trim();
        // Control characters are stripped before the empty check, so a title made only of them is
        // rejected.
        title_text = StringUtil.getStrNoControlChar(title_text);
        if (StringUtil.isNotNull(title_text)) {
            if (sch_stime_select && sch_etime_select) {
                //起止时间都选择了，检测起止时间
                saveSchCheckTime();
            } else {
                // With neither time chosen, the item check runs. With only one time chosen there
                // is nothing to order, so the flow goes straight to the repeat check.
                if (!sch_stime_select && !sch_etime_select) {
                    checkItemForStEt();
                } else {
                    checkIsShowRepeat();
                }
            }
        } else {
            ToastUtil.show(context, "请输入标题", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 保存TODO的语音输出结果
     */
    private void saveTodoVoice(YuYiModel yuYiModel) {
        if (yuYiModel == null) {
            return;
        }
        String title = todo_title_edit.getText().toString();
        // Recognised text is appended to the existing title with no separator.
        if (StringUtil.isNotNull(title)) {
            todo_title_edit.setText(title + yuYiModel.getTitle());
        } else {
            todo_title_edit.setText(yuYiModel.getTitle());
        }
        todo_title_edit.setSelection(todo_title_edit.length());

        // Saving the voice file is posted to the handler, and only when a recording path exists.
        if (StringUtil.isNotNull(todo_voice_path)) {
            handler.post(() -> runTodoVoiceSave());
        }
    }

    /**
     * 删除选择的某个图片
     */
    private void schDelImage(int number) {
        // Members without edit rights, and the 303 permission, cannot remove pictures.
        if (!isEdit || schpow_friend_for_me == 303) {
            ToastUtil.showLengthLong(getString(R.string.member_edit_sch_notice));
            return;
        }
        if (sch_pictures != null && sch_pictures.size() > 0) {
            // number must be a valid index into sch_pictures.
            sch_pictures.remove(number);
            // Below the maximum (default 3), an add-picture placeholder is appended after the
            // pictures. For example, removing one of three pictures shows two pictures plus the
            // placeholder.
            if (sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3)) {
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(sch_pictures);
            } else {
                List<LocalImageHelper.LocalFile> tempList = new ArrayList<>();
                tempList.addAll(sch_pictures);
                LocalImageHelper.LocalFile localFile;
                localFile = new LocalImageHelper.LocalFile();
                localFile.setOriginalUri(Constants.SCH_ADD_PICTURE);
                tempList.add(localFile);
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(tempList);
            }
        }
    }
}
