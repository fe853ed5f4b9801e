package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.calendar.CalendarUtils;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.YuYiModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.list.ScrollViewExtend;
import cn.com.fensanix.vxia.server.DoTodo;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {
    private EditText todo_biaoti_edit;
    private EditText todo_title_edit;
    private TextView redesc_textview;
    private TextView member_textview;
    private TextView addr_textview;
    private TextView fujian_textview;
    private boolean sch_isday = false;
    private TextView anndays_desc_textview;
    private String stime = "";
    private String etime = "";
    private User[] hx_members = null;
    private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<>();
    private List<LocalImageHelper.LocalFile> todo_pictures = new ArrayList<>();
    private TextView todo_textview;

    private boolean sch_stime_select = true;
    private boolean sch_etime_select = false;
    private String sch_todo_id;
    private String sch_todo_mongoid;
    private String refun;
    private String rrule;
    private String redesc;

    private TextView todo_num_textview;
    private ScrollViewExtend todoScrollview;
    private LinearLayout todoScrollviewInnerView;

    private int todo_id;
    private String todo_mongo_id;
    private int todo_type;
    private String todo_voice_path;
    private String todo_http_voice_path;

    private long todo_time;
    private Handler handler;

    static ScrollViewExtend getTodoScrollview(NewSchTodoAnndaysActivity activity) {
        return activity.todoScrollview;
    }

    /**
     * Opens the time picker on the given start index. Only the ends flagged as selected are
     * overwritten, so an unselected start or end keeps its old value.
     */
    private void timeSelect(int stimetcurrindex) {
        DialogUtil.showTimeChooseDialog(context, false, sch_isday, true, stimetcurrindex, sch_stime_select, sch_etime_select, false, stime, etime, 5, new DialogUtil.showTimeChoose() {
            @Override
            public void showTimeChooseLinster(boolean stime_select, boolean etime_select, boolean isday, boolean isreset, String _stime, String _etime) {
                setSchStimeSelect(NewSchTodoAnndaysActivity.this, stime_select);
                setSchEtimeSelect(NewSchTodoAnndaysActivity.this, etime_select);
                setSchIsday(NewSchTodoAnndaysActivity.this, isday);

                if (isday) {//如果全天
                    // keep the time part of the previous value, only the date changes
                    if (isSchStimeSelect(NewSchTodoAnndaysActivity.this)) {
                        String[] stimesplit = getStime(NewSchTodoAnndaysActivity.this).split(" ");
                        // Only the second space-separated token of the old value is carried over.
                        // If the old value has no space, the picked value is stored unchanged.
                        if (stimesplit.length >= 2) {
                            setStime(NewSchTodoAnndaysActivity.this, _stime + " " + stimesplit[1]);
                        } else {
                            setStime(NewSchTodoAnndaysActivity.this, _stime);
                        }
                    }

                    if (isSchEtimeSelect(NewSchTodoAnndaysActivity.this)) {
                        String[] etimesplit = getEtime(NewSchTodoAnndaysActivity.this).split(" ");
                        if (etimesplit.length >= 2) {
                            setEtime(NewSchTodoAnndaysActivity.this, _etime + " " + etimesplit[1]);
                        } else {
                            setEtime(NewSchTodoAnndaysActivity.this, _etime);
                        }
                    }
                } else {
                    if (isSchStimeSelect(NewSchTodoAnndaysActivity.this)) {
                        setStime(NewSchTodoAnndaysActivity.this, _stime);
                    }

                    if (isSchEtimeSelect(NewSchTodoAnndaysActivity.this)) {
                        setEtime(NewSchTodoAnndaysActivity.this, _etime);
                    }
                }
                // The refreshes run after all state setters, so each view reads the updated
                // all-day flag and times.
                triggerRefreshIsDay(NewSchTodoAnndaysActivity.this);
                refreshStimeViewOf(NewSchTodoAnndaysActivity.this);
                triggerRefreshEtimeView(NewSchTodoAnndaysActivity.this);
                triggerRefreshAlarmView(NewSchTodoAnndaysActivity.this);
                triggerRefreshRepeatView(NewSchTodoAnndaysActivity.this);
            }
        });
    }

    private void todoDelImage(int position) {
        if (todo_pictures != null)
            if (todo_pictures.size() > 0) {
                todo_pictures.remove(position);

                // The limit comes from a per-user preference, default 3. At or above it no add
                // tile is shown. Below it one is appended, e.g. 2 pictures under a limit of 3
                // shows 3 tiles.
                if (todo_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3)) {
                    todoGridViewAdapter.clear();
                    todoGridViewAdapter.addBeas(todo_pictures);
                } else {
                    // below the limit: append the "add picture" placeholder
                    List<LocalImageHelper.LocalFile> tempImages = new ArrayList<LocalImageHelper.LocalFile>();
                    tempImages.addAll(todo_pictures);
                    LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
                    localFile.setOriginalUri(Constants.SCH_ADD_PICTURE);
                    tempImages.add(localFile);
                    todoGridViewAdapter.clear();
                    todoGridViewAdapter.addBeas(tempImages);
                }
            }
    }

    private SchGridViewAdapter schGridViewAdapter;
    private SchGridViewAdapter todoGridViewAdapter;

    private ArrayList<User> Members;


    private void todoSave() {
        TodoBean todoBean = new TodoBean();
        todoBean.setPkid(todo_id);
        todoBean.setC(todo_time);
        todoBean.setM(todo_time);
        todoBean.setMongo_id(todo_mongo_id);
        todoBean.setTitle(todo_title_edit.getText().toString().trim());
        todoBean.setBiaoti(todo_biaoti_edit.getText().toString().trim());
        todoBean.setSync_flag(0);
        todoBean.setType(todo_type);

        // Attachment order is the voice first, if a path is set, then the pictures in grid order.
        // Pictures get only a local path, no http path.
        List<AttBean> attbean_ls = new ArrayList<AttBean>();
        if (StringUtil.isNotNull(todo_voice_path)) {
            AttBean att = new AttBean();
            att.setTbl_name("vx_todo");
            att.setFile_type("table_voice");
            att.setFlag(0);
            att.setL_path(todo_voice_path);
            att.setHttp_path(todo_http_voice_path);
            attbean_ls.add(att);
        }

        if (todo_pictures != null)
            for (LocalImageHelper.LocalFile item : todo_pictures) {
                AttBean att = new AttBean();
                att.setTbl_name("vx_todo");
                att.setFile_type("table_img");
                att.setFlag(0);
                att.setL_path(item.getOriginalUri());
                attbean_ls.add(att);
            }

        todoBean.setVer(AppUtils.getVersionForSpecialFormate());
        //保存
        DoTodo.saveTodo(context, todoBean, attbean_ls);

        //刷新日历
        if (MainActivity.instance != null)
            MainActivity.instance.RefreshCalendarToDate(null, CalendarUtils.getYearOfToday(), CalendarUtils.getMonthOfYear(), CalendarUtils.getDayOfMonth());

        ec.c_2.c().j(new EventBusModel(24, todoBean));
        finish();
    }

    @Override
    public void initData() {
        initSchData();
        initTodoData();
        initAnndaysData();
    }

    static LinearLayout getTodoScrollviewInnerView(NewSchTodoAnndaysActivity activity) {
        return activity.todoScrollviewInnerView;
    }

    static EditText getTodoBiaotiEdit(NewSchTodoAnndaysActivity activity) {
        return activity.todo_biaoti_edit;
    }

    static int getTodoId(NewSchTodoAnndaysActivity activity) {
        return activity.todo_id;
    }

    static TextView getTodoNumTextview(NewSchTodoAnndaysActivity activity) {
        return activity.todo_num_textview;
    }

    static TextView getTodoTextview(NewSchTodoAnndaysActivity activity) {
        return activity.todo_textview;
    }

    static EditText getTodoTitleEdit(NewSchTodoAnndaysActivity activity) {
        return activity.todo_title_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only this branch checks RESULT_OK. The other branches act on any result that carries
            // data.
            if (resultCode == RESULT_OK && requestCode == 6) {//参与人
                Members.clear();
                Parcelable[] members = null;
                if (data.getSerializableExtra("newmembers") != null) {
                    // Members are read only when the extra is a Parcelable array. Anything else
                    // counts as no members and clears the list.
                    if (data.getSerializableExtra("newmembers") instanceof Parcelable[]) {
                        members = (Parcelable[]) data.getSerializableExtra("newmembers");
                    }
                }
                hx_members = null;
                if (members != null && members.length > 0) {
                    hx_members = new User[members.length];
                    for (int i = 0; i < members.length; i++) {
                        // Each element is cast to User, so any other Parcelable type throws here.
                        hx_members[i] = (User) members[i];
                    }
                }
                // From here hx_members is never null. No members gives an empty array and an empty
                // text.
                if (hx_members == null) {
                    hx_members = new User[0];
                }

                // Joins names with commas and no spaces. The nick is preferred and nickname is the
                // fallback, e.g. two members give "A,B".
                String msg = "";
                for (int j = 0; j < hx_members.length; j++) {
                    User hxid = hx_members[j];
                    if (msg.equalsIgnoreCase("")) {
                        if (StringUtil.isEmpty(hxid.getNick()))
                            msg = msg + hxid.getNickname();
                        else
                            msg = msg + hxid.getNick();
                    } else {
                        if (StringUtil.isEmpty(hxid.getNick()))
                            msg = msg + "," + hxid.getNickname();
                        else
                            msg = msg + "," + hxid.getNick();
                    }
                }
                member_textview.setText(msg);
            } else if (requestCode == 5) {//地址
                String addr = data.getStringExtra("addr");
                addr_textview.setText(addr);
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_SCH_REDESC) {
                // This local redesc shadows the field, so only the text view changes here.
                String redesc = data.getStringExtra("redesc");
                redesc_textview.setText(redesc);
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_SCH_ALARM) {
                String alarm = data.getStringExtra("alarm");
                setAlarmText(StringUtil.strToList(alarm));
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_SCH_Repeat) {
                String refun_new = data.getStringExtra("refun");
                // A missing repeat mode is stored as "0".
                if (StringUtil.isNull(refun_new)) {
                    refun_new = "0";
                }
                refun = refun_new;
                String redesc_new = "";
                String rrule_new = "";
                // Only mode "6" takes redesc and rrule from the result. For other modes the fields
                // keep their previous values.
                if (refun.equalsIgnoreCase("6")) {
                    redesc_new = data.getStringExtra("redesc");
                    rrule_new = data.getStringExtra("rrule");
                    redesc = redesc_new;
                    rrule = rrule_new;
                }
                changeRepeate();
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_ANNDAYS_ALARM) {
                String alarm = data.getStringExtra("alarm");
                setAnndaysAlarmText(StringUtil.strToList(alarm));
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_ANNDAY_REDESC) {
                String redesc = data.getStringExtra("redesc");
                anndays_desc_textview.setText(redesc);
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_SELECT_TODO) {
                sch_todo_id = data.getStringExtra("sch_todo_id");
                sch_todo_mongoid = data.getStringExtra("sch_todo_mongid");
                String select_title = data.getStringExtra("select_title");
                fujian_textview.setText(select_title);
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_TODOVOICE) {
                todo_voice_path = data.getStringExtra("voice_path");
                // A new local recording clears the http path, so the saved attachment does not
                // point at an older upload.
                todo_http_voice_path = "";

                YuYiModel yuyimodel = (YuYiModel) data.getSerializableExtra("YuYiModel");
                saveTodoVoice(yuyimodel);
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_SCHVOICE) {
                YuYiModel yuyimodel = (YuYiModel) data.getSerializableExtra("YuYiModel");
                saveSchVoice(yuyimodel);
            }

        }

        // These two branches sit outside the data null check and read data directly.
        if (requestCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_DEL) {
            List<LocalImageHelper.LocalFile> tmps = (List<LocalImageHelper.LocalFile>) data.getSerializableExtra("pictures_ls");
            // The returned list replaces sch_pictures. The add tile is appended to tmps only, so
            // sch_pictures keeps real pictures only. The limit is the per-user sch_max_image_num,
            // default 3.
            sch_pictures.clear();
            sch_pictures.addAll(tmps);
            if (sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3)) {
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(sch_pictures);
            } else {
                LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
                localFile.setOriginalUri(Constants.SCH_ADD_PICTURE);
                tmps.add(localFile);
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(tmps);
            }


        } else if (requestCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_MEMO_DEL) {
            List<LocalImageHelper.LocalFile> tmps = (List<LocalImageHelper.LocalFile>) data.getSerializableExtra("pictures_ls");
            todo_pictures.clear();
            todo_pictures.addAll(tmps);
            if (todo_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3)) {
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(todo_pictures);
            } else {
                LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
                localFile.setOriginalUri(Constants.SCH_ADD_PICTURE);
                tmps.add(localFile);
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(tmps);
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        hideSoftInput();
        // Hides the keyboard first, then decides 100 ms later whether to ask to save or to finish.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean repeatDialog = false;
                boolean isEmptyOfSchTitle_ = false;
                // Without network no save prompt is shown and the activity always finishes.
                if (isNetWork(NewSchTodoAnndaysActivity.this)) {
                    if ((getOnlyIndex(NewSchTodoAnndaysActivity.this) == 0 && getCurrIndex(NewSchTodoAnndaysActivity.this) == 0) || getOnlyIndex(NewSchTodoAnndaysActivity.this) == 1) {
                        String title = getSchTitleText(NewSchTodoAnndaysActivity.this).getText().toString().trim();
                        String con = StringUtil.getStrNoControlChar(title);
                        // Despite its name, this is true when the title still has text after
                        // control characters are dropped.
                        isEmptyOfSchTitle_ = StringUtil.isNotNull(con);
                        repeatDialog = isEmptyOfSchTitle_;
                    } else if ((getOnlyIndex(NewSchTodoAnndaysActivity.this) == 0 && getCurrIndex(NewSchTodoAnndaysActivity.this) == 1) || getOnlyIndex(NewSchTodoAnndaysActivity.this) == 2) {
                        String todoTitle = getTodoTitleEdit(NewSchTodoAnndaysActivity.this).getText().toString();
                        String todoBiaoti = getTodoBiaotiEdit(NewSchTodoAnndaysActivity.this).getText().toString();
                        // A title or biaoti that is only whitespace counts as empty.
                        boolean hasTodoText = ((StringUtil.isNotNull(todoTitle) && StringUtil.isNotNull(todoTitle.trim()))
                                || (StringUtil.isNotNull(todoBiaoti) && StringUtil.isNotNull(todoBiaoti.trim())));
                        // in show mode the todo is not asked to be saved
                        if (!getIntent().getBooleanExtra("isShow", false)) {
                            repeatDialog = hasTodoText;
                        }
                    } else if ((getOnlyIndex(NewSchTodoAnndaysActivity.this) == 0 && getCurrIndex(NewSchTodoAnndaysActivity.this) == 2) || getOnlyIndex(NewSchTodoAnndaysActivity.this) == 3) {
                        String annday_dec = getAnndaysEdit(NewSchTodoAnndaysActivity.this).getText().toString();
                        repeatDialog = (StringUtil.isNotNull(annday_dec) && StringUtil.isNotNull(annday_dec.trim()));
                    }
                }

                if (repeatDialog) {
                    callIsSaveEdit(NewSchTodoAnndaysActivity.this);
                } else {
                    finish();
                }
            }
        }, 100);
    }
}
