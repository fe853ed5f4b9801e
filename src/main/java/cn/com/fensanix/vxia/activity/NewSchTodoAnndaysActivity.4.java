package cn.com.fensanix.vxia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.YuYiModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import picker.ImagePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;

public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {
    /**
     * These defaults come from preferences when the activity is constructed and are replaced by
     * the bean's values when an existing schedule is edited.
     */
    private int ispri = MyPreference.getInstance().getIntValue("pri_set_choose", 0);
    private String star = MyPreference.getInstance().getScheduleStar();
    private String flag = "";
    private boolean isEdit = true;
    private boolean sch_isday = false;

    private EditText sch_title_text;
    private ImageView errorImageview;
    private TextView errorText;
    private View error_item;
    private TextView sch_textview;
    private TextView stime_date_textview;
    private TextView stime_time_textview;
    private TextView repeat_textview;
    private TextView addr_textview;
    private TextView redesc_textview;
    private TextView fujian_textview;
    private View pic_lst_layout;
    private TextView member_textview;// 人員
    private View sch_member_view;

    private String stime = "";
    private String etime = "";

    private User[] hx_members = null;
    /**
     * "new" marks a schedule that is not yet stored, and it is compared case-insensitively.
     */
    private String sch_id = "new";
    private String mongo_id = "new";
    private String oldIsMeet = "0";
    private int schpow_friend_for_me;//303：数据从intent中传入
    private String hx_grpid = "";
    private String ref = "";
    private int grpid;
    private int senderId = 0;
    private String sch_select_time;// 选中的日期
    private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<>();
    private SchGridViewAdapter schGridViewAdapter;
    /**
     * editType 1 and 2 are also handled below. 1 clears the repeat rule, and 2 keeps it like 0.
     */
    private int editType = 0;//0：编辑日程，3：复制日程

    private boolean sch_stime_select = true;
    private boolean sch_etime_select = false;

    private CalendarDao calendarDao;
    private TodoDao todoDao;
    private int is_cd = 0;
    private String ctJson;

    public static int onlyIndex_schedule = 1;
    private int onlyIndex;

    private String sch_todo_id;
    private String sch_todo_mongoid;
    private String rrule;
    private String redesc;
    private String refun;
    private String oldRrul;

    private void initSchData() {
        // 给他人建日程时修改标题
        if (senderId != 0) {
            String senderName = getIntent().getStringExtra("senderName");
            if (StringUtil.isNotNull(senderName)) {
                sch_textview.setText("给" + senderName + "建日程");
            }
        }

        sch_id = getIntent().getStringExtra("sch_id");
        // With 303 the id from the intent is kept as is, because the bean also comes from the
        // intent.
        if (StringUtil.isNull(sch_id) && schpow_friend_for_me != 303) {
            sch_id = "new";
        }

        boolean forCreateToDo = getIntent().getBooleanExtra("forCreateToDo", false);
        if (forCreateToDo) {
            // 设置start time为空
            sch_stime_select = false;
            // 只有当前页面为日程页面时，才需要修改标题为Todo
            if (onlyIndex == onlyIndex_schedule) {
                sch_textview.setText("Todo");
            }
        }

        sch_select_time = getIntent().getStringExtra("selectTime");
        if (StringUtil.isNull(sch_select_time)) {
            sch_select_time = MyPreference.getInstance().getStringValue("SELECT_TIME");
        }
        // 没有选择日期时使用当前日期
        if (StringUtil.isNull(sch_select_time)) {
            // The yyyy-MM-dd form is required here. It is joined with " HH:mm" for parsing above,
            // and it is split on "-" into year, month and day when an existing schedule is edited.
            sch_select_time = DateUtil.formatToString(new Date(), "yyyy-MM-dd");
        }
        // 取选中日期中当前时刻之后的下一个五分钟刻度作为开始时间，结束时间为一小时后
        String time_current = DateUtil.formatToString(new Date(), "HH:mm");
        try {
            // The Quartz fields are seconds, minutes, hours, day, month and weekday, so "0/5" in
            // the minutes field fires on every fifth minute. The input time has no seconds. For
            // example, 14:07 gives 14:10, and 23:57 rolls over to 00:00 of the following day, so
            // the start date can differ from the selected date.
            Date next = new CronExpression("* 0/5 * * * ?").getNextValidTimeAfter(DateUtil.parseStringToDate(sch_select_time + " " + time_current));

            stime = DateUtil.formatToString(next, "yyyy-MM-dd HH:mm");
            // Start time plus 3600 * 1000 ms, so the end is always exactly one hour later. A 14:10
            // start ends at 15:10, and a 23:30 start ends at 00:30 of the next day.
            etime = DateUtil.formatToString(new Date(next.getTime() + 3600 * 1000), "yyyy-MM-dd HH:mm");

            stime_date_textview.setText(DateUtil.formatToString(next, "yyyy/MM/dd"));
            stime_time_textview.setText(DateUtil.formatToString(next, "HH:mm"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (sch_id.equalsIgnoreCase("new")) {//新建
            if (forCreateToDo) {
                sch_member_view.setVisibility(View.GONE);
            } else if (senderId != 0) {
                sch_member_view.setVisibility(View.GONE);
            } else {
                sch_member_view.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotNull(sch_select_time)) {

                String desc = getIntent().getStringExtra("desc");
                if (StringUtil.isNotNull(desc)) {
                    showSchAllView();
                    redesc_textview.setText(desc);
                }

                String userid = getIntent().getStringExtra("userid");
                if (userid != null) {
                    if (forCreateToDo) {
                        sch_member_view.setVisibility(View.GONE);
                    } else {
                        sch_member_view.setVisibility(View.VISIBLE);
                    }
                    String nick = getIntent().getStringExtra("nick");
                    // Each comma-separated id becomes one member. The nick text is shown as a
                    // whole and is not split.
                    String[] list = userid.split(",");
                    if (list != null) {
                        showSchAllView();
                        hx_members = new User[list.length];
                        for (int i = 0; i < list.length; i++) {
                            User user = new User(StringUtil.getHXId(list[i]));
                            hx_members[i] = user;
                        }

                        member_textview.setText(nick);
                    }
                }
            }

            String uids = getIntent().getStringExtra("uids");
            if (uids != null) {
                showSchAllView();
                if (forCreateToDo) {
                    sch_member_view.setVisibility(View.GONE);
                } else {
                    sch_member_view.setVisibility(View.VISIBLE);
                }
                setMember(uids, "", "");
            }

            String grpid_ = getIntent().getStringExtra("grpid");
            // grpid must be a decimal integer string, because parseInt throws on anything else.
            if (grpid_ != null) this.grpid = Integer.parseInt(grpid_);
            hx_grpid = getIntent().getStringExtra("hx_grpid");

            String title = getIntent().getStringExtra("title");
            if (title != null) {
                sch_title_text.setText(title);
                sch_title_text.setSelection(sch_title_text.length());
            }

            refreshPriView();
        } else {// 编辑已有日程
            editType = getIntent().getIntExtra("editType", 0);
            if (calendarDao == null) {
                calendarDao = new CalendarDao(context);
            }
            SchNewBean bean;
            if (schpow_friend_for_me == 303) {// 303时从intent中取bean，不查询数据库
                bean = (SchNewBean) getIntent().getSerializableExtra("sch_bean_303");
                sch_id = getIntent().getStringExtra("sch_id");
            } else {
                if (calendarDao == null) {
                    calendarDao = new CalendarDao(context);
                }
                bean = calendarDao.getSchOne(sch_id);
            }

            if (bean == null) {
                ToastUtil.showLengthLong("原日程已被删除");
                finish();
                return;
            }
            showSchAllView();
            mongo_id = bean.getMongo_id();

            grpid = bean.getGrpid();
            hx_grpid = bean.getHx_grpid();
            ref = bean.getRef();
            is_cd = bean.getIs_cd();
            ctJson = bean.getCt_json();

            sch_title_text.setText(bean.getTitle());
            sch_title_text.setSelection(sch_title_text.length());
            String desc = bean.getDesc();
            if (StringUtil.isNotNull(desc)) {
                redesc_textview.setText(desc);
            }

            String addr = bean.getAddr();
            if (StringUtil.isNotNull(addr)) {
                addr_textview.setText(addr);
            }

            // 复制日程时重置重复信息
            if (editType == 3) {
                // A copy starts with no repeat rule and shows the copy notice instead of the error
                // icon.
                ref = "";
                rrule = "";
                oldRrul = "";
                refun = "0";
                redesc = "不重复";
                if (error_item != null) {
                    errorText.setText(getResources().getString(R.string.copy_sch_notice));
                    errorImageview.setVisibility(View.GONE);
                    error_item.setVisibility(View.VISIBLE);
                }
            } else {
                oldRrul = bean.getRrule();
                rrule = bean.getRrule();
                // editType 1 drops the repeat rule while still keeping oldRrul. editType 0 and 2
                // keep it, and editType 3 was handled above.
                if (editType == 1) {
                    rrule = "";
                    refun = "0";
                    redesc = "不重复";
                } else if ((editType == 0 || editType == 2)
                        && StringUtil.isNotNull(oldRrul) && rrule.contains("COUNT=")) {
                    if (rrule.contains(";UNTIL=")) {
                        rrule = rrule.split(";UNTIL=")[0];
                    } else {
                        rrule = rrule.split("\\r\\n")[0];
                    }
                    refun = bean.getRefun();
                    redesc = bean.getRedesc();
                } else {
                    refun = bean.getRefun();
                    redesc = bean.getRedesc();
                }
            }

            // sel holds year, month and day from sch_select_time and is only used when new start
            // and end times are computed.
            String[] sel = sch_select_time.split("-");
            Calendar c = Calendar.getInstance();
            Calendar d = Calendar.getInstance();
            c.setTimeInMillis(StringUtil.parseLong(bean.getSt()));
            // abs keeps the duration non-negative even if the stored end is before the start.
            long sch_len = Math.abs(StringUtil.parseLong(bean.getEt()) - StringUtil.parseLong(bean.getSt()));
            int sch_type = bean.getSch_type();
            // sch_type 1 to 4 set whether the start and end times are selected. Any other value
            // keeps the current flags, where the start is false if forCreateToDo was set.
            if (sch_type == 1) {
                sch_stime_select = true;
                sch_etime_select = true;
            } else if (sch_type == 2) {
                sch_stime_select = true;
                sch_etime_select = false;
            } else if (sch_type == 3) {
                sch_stime_select = false;
                sch_etime_select = true;
            } else if (sch_type == 4) {
                sch_stime_select = false;
                sch_etime_select = false;
            }

            // Only "0" means a timed schedule, and any other value is treated as all-day. Both
            // branches pick the time the same way and differ only in sch_isday.
            if (bean.getIsday().equalsIgnoreCase("0")) {
                sch_isday = false;
                if (editType == 0) {// 0：日程编辑
                    setOldStAndEt(LongUtil.parseLong(bean.getSt(), 0), LongUtil.parseLong(bean.getEt(), 0));
                } else if (editType == 1 || editType == 2) {
                    setNewStAndEt(c, d, sch_len, sel);
                } else if (editType == 3) {// 复制日程
                    setCopyTime(LongUtil.parseLong(bean.getSt(), 0), LongUtil.parseLong(bean.getEt(), 0));
                }
            } else {
                sch_isday = true;
                if (editType == 0) {// 0：日程编辑
                    setOldStAndEt(LongUtil.parseLong(bean.getSt(), 0), LongUtil.parseLong(bean.getEt(), 0));
                } else if (editType == 1 || editType == 2) {
                    setNewStAndEt(c, d, sch_len, sel);
                } else if (editType == 3) {// 复制日程
                    setCopyTime(LongUtil.parseLong(bean.getSt(), 0), LongUtil.parseLong(bean.getEt(), 0));
                }
            }
            refreshIsDay();

            if (StringUtil.isNotNull(rrule)) {
                repeat_textview.setText(redesc);
            } else {
                changeRepeate();
            }

            // ispriv must be numeric text, because Integer.valueOf throws otherwise.
            ispri = Integer.valueOf(bean.getIspriv());
            refreshPriView();

            star = bean.getStar();
            refreshStar();

            flag = bean.getFlaglst();
            refreshFlag();

            List<String> alminfo;
            String alm_info = bean.getAlm_lst();
            if (StringUtil.isNotNull(alm_info)) {
                alminfo = StringUtil.strToList(alm_info);
            } else {
                alminfo = new ArrayList<>();
            }
            setAlarmText(alminfo);

            sch_todo_id = bean.getTodo_id();
            sch_todo_mongoid = bean.getTodo_mong_id();
            TodoBean todoBean = null;
            if (todoDao == null) {
                todoDao = new TodoDao();
            }

            // 根据mongodb id在数据库中查找
            if (StringUtil.isNotNull(sch_todo_mongoid)) {
                todoBean = todoDao.getTodoOneByMongid(sch_todo_mongoid);
            }
            // 如果数据库中没有从bean中的json读取
            if (todoBean == null) {
                String todo_info_json_str = bean.getTodo_info();
                if (StringUtil.isNotNull(todo_info_json_str)) {
                    JSONObject jsonObj = JSON.parseObject(todo_info_json_str);
                    if (jsonObj != null) {
                        // The mongo id from the embedded JSON replaces the one taken from the
                        // bean.
                        sch_todo_mongoid = jsonObj.getString("id");
                        todoBean = new TodoBean();
                        todoBean.setMongo_id(sch_todo_mongoid);
                        todoBean.setVoice(jsonObj.getString("voice"));
                        todoBean.setTitle(jsonObj.getString("title"));
                        todoBean.setBiaoti(jsonObj.getString("biaoti"));
                        todoBean.setImglst(jsonObj.getString("imglst"));
                        todoBean.setType(jsonObj.getIntValue("type"));
                        todoBean.setTypename(jsonObj.getString("type_name"));
                        todoBean.setM(jsonObj.getLongValue("m_t"));
                    }
                }
            }

            if (todoBean != null) {
                fujian_textview.setText(StringUtil.isNotNull(todoBean.getBiaoti()) ? todoBean.getBiaoti() : todoBean.getTitle());
            }

            oldIsMeet = bean.getIsmeet();//0否 1是
            if (oldIsMeet.equalsIgnoreCase("0")) {
                if (forCreateToDo) {
                    sch_member_view.setVisibility(View.GONE);
                } else if (senderId != 0) {
                    sch_member_view.setVisibility(View.GONE);
                } else {
                    sch_member_view.setVisibility(View.VISIBLE);
                }
            } else {
                if (forCreateToDo) {
                    sch_member_view.setVisibility(View.GONE);
                } else {
                    sch_member_view.setVisibility(View.VISIBLE);
                }

                if (editType == 3) {
                    if (StringUtil.isNotNull(bean.getRef())) {
                        if (StringUtil.isNull(bean.getMeet_json())) {
                            // Returning here also skips attachment loading, the server sync, the
                            // copy reset of mongo_id, the edit lock and the refresh and voice
                            // handling at the end of this method.
                            return;
                        }
                        JSONObject jsonObject = JSON.parseObject(bean.getMeet_json());
                        changeMember(jsonObject.getString("userlst"), jsonObject.getString("user_org_map"), bean.getRef(), jsonObject.getString("owner"), null);
                    } else if (StringUtil.isNotNull(bean.getUserlst())) {
                        List<String> listMember = StringUtil.strToList(bean.getUserlst());
                        changeMember(bean.getUserlst(), bean.getUser_org_map(), bean.getRef(), "", listMember);
                    }
                } else {
                    setMember(bean.getUserlst(), bean.getUser_org_map(), bean.getMeet_json());
                }
            }

            List<AttBean> list_att;
            if (schpow_friend_for_me == 303) {// 303时图片数据从bean中取，不查询数据库
                list_att = bean.getAttBean_image_List();
            } else {
                AttDao dao = new AttDao(context);
                list_att = dao.getAttImgaeList(Integer.parseInt(bean.getId()), "schedule");
            }
            if (list_att.size() > 0) {
                for (AttBean attBean : list_att) {
                    LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
                    localFile.setThumbnailUri(attBean.getL_path());
                    localFile.setOriginalUri(attBean.getL_path());
                    localFile.setHttpUrl(attBean.getHttp_path());
                    sch_pictures.add(localFile);
                }
            }
            if (list_att.size() > 0) {
                pic_lst_layout.setVisibility(View.VISIBLE);
                // 图片达到上限时不显示添加按钮
                int mMax = MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3);
                if (sch_pictures.size() >= mMax) {
                    schGridViewAdapter.clear();
                    schGridViewAdapter.addBeas(sch_pictures);
                } else {
                    // The picture list is copied so that the add-button tile never enters
                    // sch_pictures. With the default max of 3, two pictures show three tiles, the
                    // last being the add button. Three pictures show no add tile.
                    List<LocalImageHelper.LocalFile> files = new ArrayList<>();
                    files.addAll(sch_pictures);
                    LocalImageHelper.LocalFile addPictureFile = new LocalImageHelper.LocalFile();
                    addPictureFile.setOriginalUri(Constants.SCH_ADD_PICTURE);
                    files.add(addPictureFile);
                    schGridViewAdapter.clear();
                    schGridViewAdapter.addBeas(files);
                }
            }

            // 会议日程（复制除外）需要与服务端同步
            if (oldIsMeet.equalsIgnoreCase("1") && editType != 3) {
                if (NetWorkUtil.netState(context)) {
                    if (schpow_friend_for_me != 303) {
                        // A meeting that is not yet on the server, or whose sync_flag is 0, is
                        // uploaded first. Otherwise the server copy is loaded, and the member view
                        // stays unclickable while that request runs.
                        if (mongo_id.equalsIgnoreCase("new") || bean.getSync_flag() == 0) {
                            showCustomProgressDialog(this, "", true, true);
                            ServerUtil.saveSchedule(NewSchTodoAnndaysActivity.this, "newSchTodoAnndays_save", bean, "", null);
                        } else {
                            sch_member_view.setClickable(false);
                            showCustomProgressDialog(this, "", true, true);
                            // Schedules with a ref are loaded by the bean's mongo id. Others use
                            // mongo_id, which was set from the same bean above.
                            if (StringUtil.isNotNull(bean.getRef())) {
                                ServerUtil.viewSchedule("newSchTodoAnndays_loadsch", bean.getMongo_id());
                            } else {
                                ServerUtil.viewSchedule("newSchTodoAnndays_loadsch", mongo_id);
                            }
                        }
                    }
                } else {
                    showEditErrorItem();
                }
            }
            // 重置mongoId
            if (editType == 3) {
                mongo_id = "new";
                grpid = 0;
                hx_grpid = "";
                oldIsMeet = "0";
            }

            // A schedule created by another sender, or one carrying a ref, opens read-only. A copy
            // cleared ref above, so it stays editable unless senderId is set.
            if (!sch_id.equalsIgnoreCase("new")) {
                if (senderId != 0) {
                    isEdit = false;
                }
            }
            if (StringUtil.isNotNull(ref)) {
                isEdit = false;
            }

        }
        // This runs for both new and edited schedules, after stime, the select flags and the
        // repeat state are final.
        refreshStimeView();
        refreshAlarmView();
        refreshRepeatView();

        // 添加通过语音生成的日程处理
        YuYiModel yuYiModel = (YuYiModel) getIntent().getSerializableExtra("YuYiModel");
        if (yuYiModel != null) {
            saveSchVoice(yuYiModel);
        }

    }
}
