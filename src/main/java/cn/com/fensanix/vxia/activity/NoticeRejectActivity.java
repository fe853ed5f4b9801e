/*
 * Collects a reason for refusing a schedule invitation or, when a meet_flag extra is present, for
 * deleting a meeting schedule, and then carries that decision out. Four preset reason views fill
 * the text box and set no_type to "del" or "refuse", and a text watcher keeps the highlighted
 * preset in step with the box. The right title-bar button takes one of two paths. Invitations go
 * to the server through ServerUtil.doNotice and are completed in onDataSucess. Meetings are marked
 * deleted in the local CalendarDao, synced through SchUtils and completed at once. Both paths send
 * the reason as a chat message through send_main_meet.
 */
package cn.com.fensanix.vxia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 拒绝或退出日程的理由
 */

public class NoticeRejectActivity extends AbstractActivity {

    /**
     * Row holding the fourth preset reason; setTitleBar hides it and the divider below it in
     * meeting mode, so only three presets are offered there.
     */
    @ViewInject(R.id.notice_reject_note4_LinearLayout)
    LinearLayout note_text4_LinearLayout;

    @ViewInject(R.id.notice_reject_note4_LinearLayout_lineView)
    View note_text4_line;
    @ViewInject(R.id.notice_reject_note1)
    TextView note_text1;
    @ViewInject(R.id.notice_reject_note2)
    TextView note_text2;
    @ViewInject(R.id.notice_reject_note3)
    TextView note_text3;
    @ViewInject(R.id.notice_reject_note4)
    TextView note_text4;

    /**
     * Reason text; its trimmed content must be non-empty before saving, and it is what
     * send_main_meet sends as the chat text.
     */
    @ViewInject(R.id.notice_reject_text)
    EditText notice_text;
    private String notice_id;

    /**
     * Only ever checked against null: any non-null meet_flag extra, even an empty string, switches
     * the screen to the meeting-deletion path.
     */
    private String meet_flag;
    /**
     * Overwritten in onCreate by the xid extra, so the empty default lasts only until then; it is
     * sent as wd_schedule_mongoid in the chat extension.
     */
    private String xid = "";
    private String userid;
    private String title;
    /**
     * Action code sent with the reason: "del" for notes 1 and 3, and "refuse" for notes 2 and 4
     * and for any free or empty text.
     */
    private String no_type = "refuse"; // 默认为refuse
    /**
     * Toast shown for the "refuse" presets, telling the user they keep receiving follow-up
     * messages; msg2 is shown for "del" presets and says the user leaves the schedule.
     */
    private String msg1 = "选择此项,将继续收到此日程后续消息";
    private String msg2 = "选择此项将退出该日程,之后不再收到后续消息";
    /**
     * Text of the toast shown when saving with an empty reason; setTitleBar fills it according to
     * the mode.
     */
    private String hintmsg = "";

    @Event(value = R.id.notice_reject_note1, type = View.OnClickListener.class)
    private void noteOclick1(View v) {
        // The setText below fires onTextChanged, which finds the preset text and only recolours
        // the views, so the "del" set here is kept until the user edits the text.
        no_type = "del";
        notice_text.setText(getResources().getString(R.string.notice_reject_note1));
        // Moves the cursor to the end so that typing appends to the preset reason.
        notice_text.setSelection(notice_text.length());
        ToastUtil.showLengthLong(msg2);
    }

    /**
     * Follows the same pattern as noteOclick1 but marks a refusal, so the user stays in the
     * schedule, as msg1 says.
     */
    @Event(value = R.id.notice_reject_note2, type = View.OnClickListener.class)
    private void noteOclick2(View v) {
        no_type = "refuse";
        notice_text.setText(getResources().getString(R.string.notice_reject_note2));
        notice_text.setSelection(notice_text.length());
        ToastUtil.showLengthLong(msg1);
    }

    @Event(value = R.id.notice_reject_note3, type = View.OnClickListener.class)
    private void noteOclick3(View v) {
        no_type = "del";
        notice_text.setText(getResources().getString(R.string.notice_reject_note3));
        notice_text.setSelection(notice_text.length());
        ToastUtil.showLengthLong(msg2);
    }

    /**
     * Only reachable outside meeting mode, since setTitleBar hides this row when meet_flag is set.
     */
    @Event(value = R.id.notice_reject_note4, type = View.OnClickListener.class)
    private void noteOclick4(View v) {
        no_type = "refuse";
        notice_text.setText(getResources().getString(R.string.notice_reject_note4));
        notice_text.setSelection(notice_text.length());
        ToastUtil.showLengthLong(msg1);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_notice_reject);
        // meet_flag must be read before setTitleBar, which branches on it.
        meet_flag = getIntent().getStringExtra("meet_flag");
        org.xutils.x.view().inject(this);
        // Runs after injection because it touches notice_text and the note-4 row; the extras read
        // below are used only once save is pressed, so reading them afterwards is enough.
        setTitleBar();
        notice_id = getIntent().getStringExtra("notice_id");
        xid = getIntent().getStringExtra("xid");
        userid = getIntent().getStringExtra("userid");
        title = getIntent().getStringExtra("title");

        notice_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box rather than the s argument; the comparisons below are exact,
                // so a preset with one extra character counts as free text.
                String textString = notice_text.getText().toString();

                // Empty or whitespace-only text clears every highlight and resets no_type to
                // "refuse", for example after the user deletes a picked "del" preset.
                if (StringUtil.isNull(textString) || StringUtil.isNull(textString.trim()))
                {
                    no_type = "refuse";
                    note_text1.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text2.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text3.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text4.setTextColor(getResources().getColor(R.color.textcolor_6));
                    return;
                }

                // Highlights the preset whose text equals the box and leaves no_type as the click
                // handler set it.
                if (textString.equals(getResources().getString(R.string.notice_reject_note1))) {
                    note_text1.setTextColor(getResources().getColor(R.color.sidebar_text_color));
                    note_text2.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text3.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text4.setTextColor(getResources().getColor(R.color.textcolor_6));
                } else if (textString.equals(getResources().getString(R.string.notice_reject_note2))) {
                    note_text1.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text2.setTextColor(getResources().getColor(R.color.sidebar_text_color));
                    note_text3.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text4.setTextColor(getResources().getColor(R.color.textcolor_6));
                } else if (textString.equals(getResources().getString(R.string.notice_reject_note3))) {
                    note_text1.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text2.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text3.setTextColor(getResources().getColor(R.color.sidebar_text_color));
                    note_text4.setTextColor(getResources().getColor(R.color.textcolor_6));
                } else if (textString.equals(getResources().getString(R.string.notice_reject_note4))) {
                    note_text1.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text2.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text3.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text4.setTextColor(getResources().getColor(R.color.sidebar_text_color));
                } else {
                    // Edited or typed text gets no highlight and no_type goes back to "refuse", so
                    // "del" is sent only with an unedited note 1 or note 3 text.
                    no_type = "refuse";
                    note_text1.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text2.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text3.setTextColor(getResources().getColor(R.color.textcolor_6));
                    note_text4.setTextColor(getResources().getColor(R.color.textcolor_6));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 设置title
     */
    private void setTitleBar() {

        // Meeting mode: the title and hint speak of deleting the meeting schedule, and the fourth
        // preset is hidden.
        if (meet_flag != null) {
            absSetBarTitleText("退出理由");
            hintmsg = "请输入会议日程删除理由...";
            notice_text.setHint("请输入会议日程删除理由...");
            note_text4_LinearLayout.setVisibility(View.GONE);
            note_text4_line.setVisibility(View.GONE);
        } else {
            absSetBarTitleText("拒绝理由");
            note_text4_LinearLayout.setVisibility(View.VISIBLE);
            note_text4_line.setVisibility(View.VISIBLE);
            // notice_text.setHint is not called in this branch; hintmsg here only feeds the
            // empty-reason toast.
            hintmsg = "不能参加的原因, 告知一下邀请人吧~";
        }


        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        absGetButtonRight().setBackgroundResource(R.drawable.new_save);
        absGetButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a whitespace-only reason is rejected with the hintmsg toast.
                String s = notice_text.getText().toString().trim();
                if (StringUtil.isNotNull(s)) {
                    if (meet_flag != null) {// 会议
                        sendNotece_meet();
                    } else {// 日程
                        sendNotece();
                    }
                    // The tracking event is sent on every accepted save in either mode, before the
                    // outcome is known.
                    MtaManager.getInstance(context)
                            .trackCustomEvent(context,  "event36", "选择删除日程理由—对勾");
                } else {
                    ToastUtil.show(context, hintmsg, Toast.LENGTH_LONG);
                }

            }
        });

    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onDataSucess(String requestName, String urlRequestURL, JSONObject returnData) {
        super.onDataSucess(requestName, urlRequestURL, returnData);
        // Only the response to sendNotece's request, tagged with this activity's unique request
        // name, is handled here; other responses go only to the base class.
        if (requestName.equalsIgnoreCase(getUniqueRequestClassName())) {
            // Once the server accepts the refusal, the reason goes to the other user as chat, the
            // open notice view is closed, and an EventBusModel with code 10 is posted before this
            // screen closes.
            send_main_meet();
            if (NoticeViewActivity.instance != null) NoticeViewActivity.instance.finish();

            org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusModel(10));
            finish();
        }

    }

    private void sendNotece() {
        // Opens a dialog through showDialog, then sends notice_id with the "meet_no" marker and
        // no_type; the reply arrives in onDataSucess.
        showDialog(this);
        ServerUtil.doNotice(getUniqueRequestClassName(), notice_id, "meet_no", "", no_type);
    }

    /**
     * The meeting path is done locally: there is no server round trip to wait for, so the screen
     * closes at the end of this method.
     */
    private void sendNotece_meet() {
        CalendarDao calendarDao = new CalendarDao(context);
        SchNewBean schNewBean = calendarDao.getSchOne(notice_id);
        if (schNewBean != null) {
            // Marks the local record deleted with type 2 and no_type; a zero row count aborts with
            // a failure toast and leaves the screen open.
            int count = calendarDao.updateDelType(notice_id, 2, no_type);
            if (count == 0) {
                ToastUtil.show(this, "删除失败", Toast.LENGTH_LONG);
                return;
            }
            // The server sync uses the record's Mongo id, so it runs only when the local record
            // exists.
            SchUtils.syncDelSchToServer(context, notice_id, schNewBean.getMongo_id(), no_type, false, false);
            send_main_meet();
        }

        // Runs even when no local record was found: the detail screen is closed, MainActivity is
        // refreshed with a null id, and the success toast is still shown.
        if (SchLocalViewActivity.instants != null)
            SchLocalViewActivity.instants.finish();
        if (MainActivity.instance != null) {
            MainActivity.instance.RefreshShowDetailCalendarSelectedDialogData(schNewBean != null ? schNewBean.getId() : null);
            MainActivity.instance.RefreshCalendar(schNewBean != null ? schNewBean.getId() : null);
        }

        ToastUtil.show(this, "删除成功", Toast.LENGTH_LONG);
        finish();
    }

    public void send_main_meet() {
        // The user id is mapped through StringUtil.getHXId, and the two ids hx_9999 and hx_1111
        // are skipped and get no chat message.
        String nameSTr = StringUtil.getHXId(this.userid);
        if (!StringUtil.equalsIgnoreCase(nameSTr, "hx_9999") && !StringUtil.equalsIgnoreCase(nameSTr, "hx_1111")) {
            // The extension payload marks the chat as a schedule message carrying the title and
            // xid, both taken from the launching intent.
            JSONObject bodyExtJsonObject = new JSONObject();
            bodyExtJsonObject.put("wd_message_type", "wd_message_type_schedule");
            bodyExtJsonObject.put("wd_schedule_title", title);
            bodyExtJsonObject.put("txt_msgType", "");
            bodyExtJsonObject.put("wd_schedule_mongoid", this.xid);
            ChatUtils.sendTextChatMsg(nameSTr, this.notice_text.getText().toString().trim(), bodyExtJsonObject.toJSONString());
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {    // 是否开启推送功能
        } else {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {// 是否开启推送功能
        } else {
        }
    }

}
