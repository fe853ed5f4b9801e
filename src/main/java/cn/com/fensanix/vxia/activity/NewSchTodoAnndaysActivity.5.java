package cn.com.fensanix.vxia.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.list.MyGridView;
import cn.com.fensanix.vxia.list.ScrollViewExtend;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import picker.ImagePicker;

public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {

    private Handler handler;
    private View calendarView; // 日程添加布局
    private ScrollViewExtend scrollViewExtend;
    private LinearLayout scrollViewInnerView;
    private TextView repeat_textview;
    private ImageView star_imageview;
    private ImageView ispri_imageview;
    private View more_view;
    private View bottom_layout;
    private ImageView sch_isday_imageview;
    private ImageView sch_stime_select_imageview;
    private ImageView sch_etime_select_imageview;
    private ImageView sch_voice_imageview;
    private View isday_layout;
    private View stime_layout, etime_layout, stime_select_layout, etime_select_layout;
    private TextView stime_date_textview, stime_time_textview, etime_date_textview, etime_time_textview;
    private ImageView errorImageview;
    private TextView errorText;
    private View error_item;
    private EditText sch_title_text;
    /**
     * Title length limit used by the schedule remaining-characters counter.
     */
    private int schMaxCount;
    private MyGridView myGridView;
    private SchGridViewAdapter schGridViewAdapter;
    private View sch_member_view;// 参与人布局
    private View sch_alarm_view;// 提醒列表布局
    private View sch_repeat_view;// 重复布局
    /**
     * Updated on every title change with the remaining count, never below zero.
     */
    private TextView sch_num_textview;// 字数显示
    private View more_all_view;
    /**
     * 日程创建
     */
    private TextView redesc_textview;
    private TextView member_textview;
    private TextView fujian_textview;
    private TextView addr_textview;
    private View pic_lst_layout;
    private TextView alarm_textview;
    private TextView flag_textview;
    private View flag_layout;
    private ImageView flag_imageview;
    private TextView cancel_button, save_button;


    /**
     * 待办创建
     */
    private ScrollViewExtend todoScrollview;
    private LinearLayout todoScrollviewInnerView;
    private View todoVeiw; // 待办添加布局
    private View todo_bottom_layout;
    private ImageView todo_bottom_imageview; // 底部工具标签按钮
    private TextView todo_num_textview; // 标题显示字数
    private TextView todo_biaoti_desc; // 标题解释
    private EditText todo_biaoti_edit; // 标题输入框
    private TextView todo_title_desc; // 标题编辑解释
    private EditText todo_title_edit; // 标题编辑
    private TextView todo_time_textview; // 时间显示
    private MyGridView todo_gridview;
    /**
     * Title length limit used by the to-do remaining-characters counter.
     */
    private int todoMaxNum;
    private SchGridViewAdapter todoGridViewAdapter;
    private View todo_voice_view; // 添加语音
    private View voice_del_view, voice_layout; // 语音删除和播放语音
    private TextView voice_time_textview; // 语音时长
    private TextView todo_type_textview; // 待办类型


    /**
     * 日程创建
     */
    private void initScheudle() {
        // Every lookup here is made on calendarView, so it must be inflated before this method is
        // called. Otherwise the first call throws a NullPointerException.
        error_item = calendarView.findViewById(R.id.new_schedule_erroritem);
        errorText = (TextView) calendarView.findViewById(R.id.main_topbar_error_text);
        errorImageview = (ImageView) calendarView.findViewById(R.id.topbar_error_iamgeview);
        sch_title_text = (EditText) calendarView.findViewById(R.id.new_edit_input);
        ispri_imageview = (ImageView) calendarView.findViewById(R.id.melvalor_new_ispri_imageview);
        star_imageview = (ImageView) calendarView.findViewById(R.id.melvalor_new_star_imageview);
        flag_layout = calendarView.findViewById(R.id.melvalor_new_flag_layout);
        flag_imageview = (ImageView) calendarView.findViewById(R.id.melvalor_new_flag_imageview);
        flag_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_flag_textview);
        alarm_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_alarm_textview);

        more_view = calendarView.findViewById(R.id.melvalor_new_more_layout);
        more_all_view =calendarView.findViewById(R.id.melvalor_new_more_all_layout);
        member_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_member_textview);
        repeat_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_repeat_textview);
        addr_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_addr_textview);
        redesc_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_redesc_textview);
        fujian_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_fujian_textview);

        pic_lst_layout = calendarView.findViewById(R.id.melvalor_new_piclist_lay);
        myGridView = (MyGridView) calendarView.findViewById(R.id.melvalor_new_pic_gridview);
        bottom_layout = calendarView.findViewById(R.id.melvalor_new_bottom_lay);
        cancel_button = (TextView) calendarView.findViewById(R.id.melvalor_new_bottom_cancel);
        save_button = (TextView) calendarView.findViewById(R.id.melvalor_new_bottom_save);
        scrollViewExtend = (ScrollViewExtend) calendarView.findViewById(R.id.melvalor_new_scrollview);
        scrollViewInnerView = (LinearLayout) calendarView.findViewById(R.id.melvalor_new_scrollview_inner_view);

        stime_layout = calendarView.findViewById(R.id.new_sch_stime_layout);
        etime_layout = calendarView.findViewById(R.id.new_sch_etime_layout);
        isday_layout = calendarView.findViewById(R.id.new_sch_isday_layout);

        stime_select_layout = calendarView.findViewById(R.id.new_sch_stime_select_layout);
        etime_select_layout = calendarView.findViewById(R.id.new_sch_etime_select_layout);

        stime_date_textview = (TextView) calendarView.findViewById(R.id.new_sch_stime_date_textview);
        stime_time_textview = (TextView) calendarView.findViewById(R.id.new_sch_stime_time_textview);
        etime_date_textview = (TextView) calendarView.findViewById(R.id.new_sch_etime_date_textview);
        etime_time_textview = (TextView) calendarView.findViewById(R.id.new_sch_etime_time_textview);

        sch_isday_imageview = (ImageView) calendarView.findViewById(R.id.new_sch_isday_imageview);
        sch_stime_select_imageview = (ImageView) calendarView.findViewById(R.id.new_sch_stime_select_imageview);
        sch_etime_select_imageview = (ImageView) calendarView.findViewById(R.id.new_sch_etime_select_imageview);

        sch_alarm_view = calendarView.findViewById(R.id.melvalor_new_alarm_layout);
        sch_repeat_view = calendarView.findViewById(R.id.melvalor_new_repeat_layout);
        sch_num_textview = (TextView) calendarView.findViewById(R.id.new_edit_num_textview);
        sch_member_view = calendarView.findViewById(R.id.melvalor_new_member_layout);

        sch_voice_imageview = (ImageView) calendarView.findViewById(R.id.new_sch_voice_imageview);


        // The upgrade tip is shown to everyone except team-edition users.
        if(UserUtils.isVipTeamEdition()) {
            calendarView.findViewById(R.id.activity_melvalor_new_sch_layout_viptipview).setVisibility(View.GONE);
        } else{
            calendarView.findViewById(R.id.activity_melvalor_new_sch_layout_viptipview).setVisibility(View.VISIBLE);
        }

        sch_voice_imageview.setOnClickListener(this);
        stime_select_layout.setOnClickListener(this);
        etime_select_layout.setOnClickListener(this);
        etime_layout.setOnClickListener(this);
        isday_layout.setOnClickListener(this);
        stime_layout.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        save_button.setOnClickListener(this);
        sch_alarm_view.setOnClickListener(this);
        // The save row and the save button both go to the same onClick, which tells the sources
        // apart by view.
        calendarView.findViewById(R.id.melvalor_new_save_layout).setOnClickListener(this);
        sch_member_view.setOnClickListener(this);
        sch_repeat_view.setOnClickListener(this);
        calendarView.findViewById(R.id.melvalor_new_addr_layout).setOnClickListener(this);
        calendarView.findViewById(R.id.melvalor_new_redesc_layout).setOnClickListener(this);
        calendarView.findViewById(R.id.melvalor_new_fujian_layout).setOnClickListener(this);
        calendarView.findViewById(R.id.melvalor_new_pic_layout).setOnClickListener(this);
        more_view.setOnClickListener(this);
        ispri_imageview.setOnClickListener(this);
        star_imageview.setOnClickListener(this);
        flag_layout.setOnClickListener(this);

        // The adapter receives whatever handler holds at this moment, so handler must be assigned
        // before this method runs.
        schGridViewAdapter = new SchGridViewAdapter(context, handler, 1);
        myGridView.setAdapter(schGridViewAdapter);
        // Replaces the default pressed highlight on grid items with plain white.
        myGridView.setSelector(R.color.white);
        // Item clicks are forwarded to onScheduleItemClick with the same four arguments.
        myGridView.setOnItemClickListener((parent, view, position, id) -> onScheduleItemClick(parent, view, position, id));
        // Shows the full limit before any typing. schMaxCount must already be set, or the label
        // reads "0字" because the int defaults to 0.
        sch_num_textview.setText(String.format("%d字",schMaxCount));

        // 显示标题剩余可输入字数
        sch_title_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the edit field's current text instead of the CharSequence argument. The
                // listener only fires after the change is applied, so both hold the same text.
                String schTitle = NewSchTodoAnndaysActivity.getSchTitleText(NewSchTodoAnndaysActivity.this).getText().toString();

                // An empty title shows the whole limit, the same value the subtraction would give
                // for a length of zero.
                if (StringUtil.isNull(schTitle)) {
                    NewSchTodoAnndaysActivity.getSchNumTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%d字", NewSchTodoAnndaysActivity.getSchMaxCount(NewSchTodoAnndaysActivity.this)));
                } else {
                    // Remaining count is the limit minus the title length, in UTF-16 chars. For
                    // example, a limit of 50 with a 53-char title gives -3.
                    int number = NewSchTodoAnndaysActivity.getSchMaxCount(NewSchTodoAnndaysActivity.this) - schTitle.length();
                    // Negative remainders are clamped, so an over-long title shows "0字" rather
                    // than a minus sign.
                    if (number<=0) {
                        number=0;
                    }
                    NewSchTodoAnndaysActivity.getSchNumTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%d字", number));
                }
            }

            // Unused; only onTextChanged updates the counter.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 创建待办时隐藏时间、参与人和重复
        if (getIntent().getBooleanExtra("forCreateToDo", false)) {
            calendarView.findViewById(R.id.new_sch_time_all_view).setVisibility(View.GONE);
            sch_member_view.setVisibility(View.GONE);
            sch_repeat_view.setVisibility(View.GONE);

            // 展开底部区域
            more_all_view.setVisibility(View.VISIBLE);
            more_view.setVisibility(View.GONE);
        }
    }

    /**
     * 待办创建
     */
    private void initTodo() {
        todo_type_textview = (TextView) todoVeiw.findViewById(R.id.melvalor_new_todo_type_textview);
        todo_time_textview = (TextView) todoVeiw.findViewById(R.id.memo_view_tm);
        todo_gridview = (MyGridView) todoVeiw.findViewById(R.id.memo_new_mygridview);

        todo_biaoti_edit = (EditText) todoVeiw.findViewById(R.id.new_todo_edit_input);
        todo_biaoti_desc = (TextView) todoVeiw.findViewById(R.id.new_todo_edit_input_desc);

        todo_title_desc = (TextView) todoVeiw.findViewById(R.id.memo_new_title_desc);
        todo_title_edit = (EditText) todoVeiw.findViewById(R.id.memo_new_title);
        todo_num_textview = (TextView) todoVeiw.findViewById(R.id.new_todo_num_textview);

        voice_layout = todoVeiw.findViewById(R.id.memo_add_voice_play_layout);
        voice_del_view = todoVeiw.findViewById(R.id.memo_add_voice_del_imageview);
        voice_time_textview = (TextView) todoVeiw.findViewById(R.id.memo_add_voice_time_voice);
        todo_voice_view = todoVeiw.findViewById(R.id.memo_add_voice);
        todo_bottom_layout = todoVeiw.findViewById(R.id.melvalor_todo_bottom_lay);
        todo_bottom_imageview = (ImageView) todoVeiw.findViewById(R.id.melvalor_todo_bottom_bg_imageview);

        todoScrollview = (ScrollViewExtend) todoVeiw.findViewById(R.id.todo_scorllview);
        todoScrollviewInnerView = (LinearLayout) todoVeiw.findViewById(R.id.todo_scorllview_inner_view);


        todo_voice_view.setOnClickListener(this);
        todoVeiw.findViewById(R.id.memo_add_voice_play_imageview).setOnClickListener(this);
        voice_del_view.setOnClickListener(this);
        todoVeiw.findViewById(R.id.melvalor_new_todo_bottom_cancel).setOnClickListener(this);
        todoVeiw.findViewById(R.id.melvalor_new_todo_bottom_save).setOnClickListener(this);
        todo_type_textview.setOnClickListener(this);

        // Same adapter type as the schedule grid, differing only in the trailing true argument. It
        // also receives the current handler, so that must be set first.
        todoGridViewAdapter = new SchGridViewAdapter(context, handler, 1, true);
        todo_gridview.setAdapter(todoGridViewAdapter);
        todo_gridview.setSelector(R.color.white);
        // Item clicks are forwarded to onTodoItemClick with the same four arguments.
        todo_gridview.setOnItemClickListener((parent, view, position, id) -> onTodoItemClick(parent, view, position, id));
        todo_num_textview.setText(String.format("%d字",todoMaxNum));

        // 显示标题剩余可输入字数
        todo_biaoti_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String todoTitle = NewSchTodoAnndaysActivity.getTodoBiaotiEdit(NewSchTodoAnndaysActivity.this).getText().toString();

                // An empty title shows the whole limit, matching the initial label.
                if (StringUtil.isNull(todoTitle)) {
                    NewSchTodoAnndaysActivity.getTodoNumTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%d字", NewSchTodoAnndaysActivity.getTodoMaxNum(NewSchTodoAnndaysActivity.this)));
                } else {
                    // Same clamp as the schedule title. For example, a limit of 30 with a 34-char
                    // title gives -4, which is shown as 0.
                    int number = NewSchTodoAnndaysActivity.getTodoMaxNum(NewSchTodoAnndaysActivity.this) - todoTitle.length();
                    if (number<=0) {
                        number=0;
                    }
                    NewSchTodoAnndaysActivity.getTodoNumTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%d字", number));
                }
            }

            // Unused; only onTextChanged updates the counter.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }
}
