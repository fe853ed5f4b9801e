/*
 * Collects the settings for finding a common free time among chosen contacts: a date range, a
 * daily time window, a meeting length in hours, the member list and two checkbox flags. onCreate
 * injects the views, wires the checkboxes and then calls initData, which fills in the member names
 * and a default range of today to tomorrow. Each label tap starts a picker activity with its own
 * request code, and onActivityResult writes the returned values back into the fields and labels.
 * The set button packs every field into a CalcDateBean and passes it to UsableTimeActivity.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.CalcDateBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PactSetActivity extends AbstractActivity  {

    public PactSetActivity() {
    }

    /**
     * Points at the most recently created instance and is assigned in onCreate.
     */
    public static PactSetActivity instance;
    @ViewInject(R.id.pact_set_calendar_part_textview)
    TextView calendar_part_textview;
    @ViewInject(R.id.pact_set_time_part_textview)
    TextView time_part_textview;
    @ViewInject(R.id.pact_set_time_size_textview)
    TextView time_size_textview;
    @ViewInject(R.id.pact_set_member_textview)
    TextView member_textview;

    @ViewInject(R.id.pact_set_holiday_checkbox)
    CheckBox holiday_checkbox;
    @ViewInject(R.id.pact_set_not_me_checkbox)
    CheckBox not_me_checkbox;



    /**
     * Start and end dates as "yyyy-MM-dd" strings, set by initData and replaced by request code 4
     * results.
     */
    private String sd;
    private String ed;
    private String[] hx_members = null;
    /**
     * Meeting length in hours, kept as text; setOnclick parses it as a double, so values such as
     * "1.5" are accepted.
     */
    private String l_time = "2";
    private String stime = "09:00";
    private String etime = "18:00";
    private ArrayList<String> Members;
    /**
     * "1" by default and "0" while not_me_checkbox is checked.
     */
    private String withme = "1";
    /**
     * "1" when holiday_checkbox is checked and "2" when unchecked; the listener only runs on a
     * change, so this stays "1" until the box is toggled.
     */
    private String exclude = "1";

    @Override
    public void initData() {
        Members = new ArrayList<>();
        // A missing extra becomes an empty array so the loop below and the later length checks
        // need no null test.
        hx_members = getIntent().getStringArrayExtra("newmembers");
        if (hx_members == null) {
            hx_members = new String[0];
        }



        Map<String, User> userList = MyApp.getMyApp().getContactList();
        String names = "";
        // Joins nicknames with commas and no leading comma, e.g. ids a and b give "NickA,NickB";
        // every id must be a key in the contact map.
        for (String memberId : hx_members) {
            if (names.equalsIgnoreCase("")) {
                names += userList.get(memberId).getNick();
            } else {
                names += "," + userList.get(memberId).getNick();
            }
        }
        member_textview.setText(names);


        // default range: today to tomorrow
        Calendar instance = Calendar.getInstance();
        Date time = instance.getTime();
        sd = DateUtil.formatToString(time, "yyyy-MM-dd");
        // Calendar.add carries into the month and year, so Dec 31 gives Jan 1.
        instance.add(Calendar.DATE, 1);
        time = instance.getTime();
        ed = DateUtil.formatToString(time, "yyyy-MM-dd");

        // Both dates are re-parsed and shown as month-day with the weekday, joined by "至".
        calendar_part_textview.setText(String.format("%s至%s",
                DateUtil.formatToString(sd, "MM-dd(E)"),
                DateUtil.formatToString(ed, "MM-dd(E)")));




    }

    @Event(value = R.id.pact_set_calendar_part_textview, type = View.OnClickListener.class)
    private void calendarPartOnclick(View view) {


        Intent intent = new Intent(context, CalendarPartActivity.class);
        // Request code 4 is handled in onActivityResult as the date-range result (sd, ed).
        startActivityForResult(intent, 4);

    }

    @Event(value = R.id.pact_set_time_part_textview, type = View.OnClickListener.class)
    private void timePartOnclick(View view) {

        Intent intent = new Intent(context, TimePartActivity.class);
        // Request code 3 returns stime, etime and a display string.
        startActivityForResult(intent, 3);

    }


    @Event(value = R.id.pact_set_time_size_textview, type = View.OnClickListener.class)
    private void timeSizeOnclick(View view) {

        Intent intent = new Intent(context, PickerViewActivity.class);
        // Request code 1 returns the length in hours under "result".
        startActivityForResult(intent, 1);


    }

    @Event(value = R.id.pact_set_member_textview, type = View.OnClickListener.class)
    private void memberOnclick(View view) {

        if (hx_members != null) {
            // The current selection is sent as exitingMembers so the picker can show it.
            Collections.addAll(Members, hx_members);
        }
        Intent intent1 = new Intent(context, SelectSchMemberActivity.class);
        intent1.putStringArrayListExtra("exitingMembers", Members);
        startActivityForResult(intent1, 0);


    }



    @Event(value = R.id.pact_set_set_btn, type = View.OnClickListener.class)
    private void setOnclick(View view) {


        CalcDateBean calcDateBean = new CalcDateBean();

        calcDateBean.setStime(stime);
        calcDateBean.setEtime(etime);
        calcDateBean.setSd(sd);
        calcDateBean.setEd(ed);

        calcDateBean.setWithme(withme);
        calcDateBean.setExclude(exclude);

        // span in minutes
        double time_sizeD = Double.parseDouble(l_time);
        // Converts hours to minutes, e.g. "1.5" becomes 90; the int cast drops any fractional
        // minute.
        int time_sizeI = (int) (time_sizeD * 60);
        calcDateBean.setSpan(String.valueOf(time_sizeI));

        // Ids are set only when at least one member is chosen; otherwise the bean keeps its own
        // default.
        if (hx_members != null && hx_members.length > 0) {
            calcDateBean.setIds(StringUtil.getVXUsers(hx_members));
        }
        // Sends the device time zone ID, such as "Asia/Shanghai", with the request.
        calcDateBean.setTzid(Calendar.getInstance().getTimeZone().getID());

        // The visible label texts travel with the bean alongside the raw values.
        calcDateBean.setCalPart(calendar_part_textview.getText().toString());
        calcDateBean.setTimeSize(time_size_textview.getText().toString());
        calcDateBean.setTimePart(time_part_textview.getText().toString());


        Bundle bundle = new Bundle();
        bundle.putSerializable("calcDateBean", calcDateBean);
        startActivity(UsableTimeActivity.class, bundle);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is ignored, so the fields keep their current values.
        if (data != null) {
            // Any RESULT_OK result is read as a member list, whatever the request code; the
            // length, time window and date results are read only when the result code is not
            // RESULT_OK.
            if (resultCode == RESULT_OK) {
                // Cleared so the next member tap starts from the newly returned selection.
                Members.clear();
                hx_members = data.getStringArrayExtra("newmembers");

                Map<String, User> userList = MyApp.getMyApp().getContactList();
                String names = "";
                // A null array leaves the label empty and hx_members null; memberOnclick and
                // setOnclick both check for null.
                if (hx_members != null) {
                    for (String memberId : hx_members) {
                        if (names.equalsIgnoreCase("")) {
                            names += userList.get(memberId).getNick();
                        } else {
                            names += "," + userList.get(memberId).getNick();
                        }
                    }
                }
                member_textview.setText(names);

            } else {
                if (requestCode == 1) {
                    l_time = data.getStringExtra("result");
                    time_size_textview.setText(String.format("%s小时", l_time));
                } else if (requestCode == 3) {
                    stime = data.getStringExtra("stime");
                    etime = data.getStringExtra("etime");
                    String str = data.getStringExtra("str");
                    time_part_textview.setText(str);
                } else if (requestCode == 4) {
                    sd = data.getStringExtra("sd");
                    ed = data.getStringExtra("ed");

                    calendar_part_textview.setText(String.format("%s至%s",
                            DateUtil.formatToString(sd, "MM-dd(E)"),
                            DateUtil.formatToString(ed, "MM-dd(E)")));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_pact_set);

        instance = this;
        setTitleBar();
        // Must come before the listeners and initData below, because they use the injected views.
        x.view().inject(this);

        holiday_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    exclude = "1";
                } else {
                    exclude = "2";
                }

            }
        });

        not_me_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    withme = "0";
                } else {
                    withme = "1";
                }

            }
        });





        // Runs last so the views are injected before it writes to them.
        initData();

    }

    private void setTitleBar() {
        absSetBarTitleText("约个共同时间");

        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PactSetActivity.this.finish();
            }
        });

        absHideButtonRight(true);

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
    }

}
