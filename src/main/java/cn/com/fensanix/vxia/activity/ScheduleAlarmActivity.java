/*
 * Lets the user choose reminder times for a schedule and returns them to the caller as one
 * comma-joined string under the "alarm" extra. The current choices arrive in "alm_lst", are turned
 * into a list by StringUtil.strToList and preselected in AlarmSchAdapter. "alm_type" picks the tip
 * shown and whether the adapter and item clicks use ordinary or anniversary selection.
 * "intent_code" is both the result code and the switch for a custom-time footer, whose two-column
 * picker adds its choice to the adapter.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.AlarmSchAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VipUtils;

import java.util.ArrayList;
import java.util.List;

import com.bigkoo.pickerview.listener.CustomListener;

public class ScheduleAlarmActivity extends AbstractWhiteActivity
{
    private ListView listView;
    private LinearLayout layout;
    private AlarmSchAdapter alarmSchAdapter;

    /**
     * Request code read from "intent_code"; it is reused as the result code, and 0, the default
     * when the extra is absent, makes saving finish without a result.
     */
    private int intentCode;
    /**
     * Reminder type read from "alm_type": 0 shows the string-resource tip, 1 shows a
     * three-reminder tip, and 2 and 3 hide the tip row; 3 also switches the adapter and item
     * clicks to anniversary selection.
     */
    private int type;

    /**
     * custom alarm related.
     */
    private com.bigkoo.pickerview.OptionsPickerView pvNoLinkOptions;

    private View createListViewFootView()
    {
        View tmpFootView = LayoutInflater.from(context).inflate(R.layout.acitivty_schedule_alarm_customalarm_layout, null);

        View viewVipTrip = tmpFootView.findViewById(R.id.acitivty_schedule_alarm_customalarm_layout_viptipview);
        // The VIP tip inside the footer is shown only to users who are not VIP.
        viewVipTrip.setVisibility(UserUtils.isVip() ? View.GONE : View.VISIBLE);

        tmpFootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order: non-VIP users are sent to the introduction page, a missing
                // adapter does nothing, and three or more current selections bring a toast. The
                // picker therefore opens only for a VIP with at most two selections.
                if (!UserUtils.isVip())
                {
                    VipUtils.goToPersonalProfessionalEditionIntroduce();
                    return;
                }

                if (alarmSchAdapter == null)
                {
                    return;
                }
                if (alarmSchAdapter.getSelectionCount() >= 3)
                {
                    ToastUtil.showLengthLong("提醒不能超过3个");
                    return;
                }
                initNoLinkOptionsPicker();
            }
        });
        return tmpFootView;
    }

    private void initNoLinkOptionsPicker()
    {// 不联动的多级选项
        ArrayList<String> options1Items = new ArrayList<>();
        ArrayList<String> options2Items = new ArrayList<>();

        // The picker is kept in a field because the cancel and save buttons in its custom layout
        // refer to it. They can only be clicked after show, by which time build has returned and
        // the field is set.
        pvNoLinkOptions = new com.bigkoo.pickerview.OptionsPickerView.Builder(this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v)
            {
                if (alarmSchAdapter != null)
                {
                    // options1 is a zero-based index into the 1..90 column, hence the +1. option2
                    // indexes the unit column: 0 minutes, 1 hours, 2 days. Picking "15" and "小时"
                    // gives options1 14 and option2 1, so addCustomAlarmTime(15, 1) is called.
                    alarmSchAdapter.addCustomAlarmTime(options1 + 1, option2);
                }
            }
        })

                .setLineSpacingMultiplier(2.0f)
                .setLayoutRes(R.layout.activity_schedule_alarm_select_layout, new CustomListener()
                {
                    @Override
                    public void customLayout(View v)
                    {
                        final TextView tvAalarmCancel = (TextView) v.findViewById(R.id.activity_schedule_alarm_select_layoutbottom_cancel);
                        final TextView tvAalarmSave = (TextView) v.findViewById(R.id.activity_schedule_alarm_select_layout_bottom_save);
                        tvAalarmCancel.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                pvNoLinkOptions.dismiss();
                            }
                        });
                        tvAalarmSave.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // returnData passes the current wheel positions to the select
                                // listener above before the picker closes. Cancel only dismisses,
                                // so nothing is added.
                                pvNoLinkOptions.returnData();
                                pvNoLinkOptions.dismiss();
                            }
                        });
                    }
                }).build();

        // Fills the number column with "1" to "90"; index i holds the value i + 1, which the
        // select listener relies on.
        for (int i = 1; i <= 90; i++)
        {//选项1
            options1Items.add(i + "");
        }

        options2Items.add("分钟");
        options2Items.add("小时");
        options2Items.add("天");

        // The null third list leaves two independent columns, so any number can pair with any
        // unit.
        pvNoLinkOptions.setNPicker(options1Items, options2Items, null);
        pvNoLinkOptions.show();
    }

    /**
     * 初始化标题栏titlebar
     */
    private void setTitleBar()
    {
        AbsGetTitleTextView().setText("提醒");
        AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_right_save);
    }

    /**
     * 将用户设置的闹钟传递回原Activity处理
     *
     * @param selected
     */
    private void saveMessage(String selected)
    {
        // With no request code there is no caller waiting for a result, so the screen just closes.
        if(intentCode == 0)
        {
            finish();
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtra("alarm", selected);
            setResult(this.intentCode, intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_schedule_alarm);
        setTitleBar();
        String alm_lst = getIntent().getStringExtra("alm_lst");
        intentCode = getIntent().getIntExtra("intent_code",0);

        //已选择的项
        List<String> arr = null;
        // A missing or empty "alm_lst" yields an empty list, so initSelection never receives null.
        if (StringUtil.isNotNull(alm_lst))
        {
            arr = StringUtil.strToList(alm_lst);
        }
        else
        {
            arr = new ArrayList<String>();
        }
        //提醒的类型
        type = getIntent().getIntExtra("alm_type", 0);

        /*
         * 往linearlayout里面添加一个listView，listView里显示数据
         */
        layout = (LinearLayout) findViewById(R.id.schedule_alarm_view);
        // The list layout is inflated without a parent and added to the container below; only its
        // tip row depends on type.
        View view = LayoutInflater.from(context).inflate(R.layout.alarm_listview_layout, null);
        TextView tip = (TextView) view.findViewById(R.id.alarm_notice_textview);

        View lineView = view.findViewById(R.id.alarm_notice_textview_layout);
        if(this.type ==0)
        {
            lineView.setVisibility(View.VISIBLE);
            String sch_tip = getResources().getString(R.string.sch_alarm_notice);
            tip.setText(sch_tip);
        }else if(this.type == 1)
        {
            //多选
            lineView.setVisibility(View.VISIBLE);
            tip.setText("最多可设置三个提醒");
        }
        else if(this.type == 2)
        {
            lineView.setVisibility(View.GONE);
        }
        else if(this.type == 3)
        {
            //重复安排
            lineView.setVisibility(View.GONE);
        }

        layout.addView(view);

        listView = (ListView) view.findViewById(R.id.alarm_listview);
        // Type 3 (repeat arrangement) builds the adapter in mode 2; every other type uses mode 0.
        if(this.type == 3)
        {
            alarmSchAdapter = new AlarmSchAdapter(context, 2);
        }
        else
        {
            alarmSchAdapter = new AlarmSchAdapter(context, 0);
        }

        // Only the schedule-alarm request code gets the custom-time footer.
        if(intentCode == IntentCodeManager.REQUEST_CODE_SCH_ALARM)
        {
            //添加脚布局
            listView.addFooterView(createListViewFootView());
        }

        //先加载footview，再设置
        listView.setAdapter(alarmSchAdapter);
        // Preselects the reminders passed in, after the adapter is attached to the list.
        alarmSchAdapter.initSelection(arr);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Clicks must use the same selection kind as the adapter mode chosen above:
                // anniversary selection for type 3, ordinary selection otherwise.
                if(type == 3)
                {
                    alarmSchAdapter.setAnndaySelection(position);
                }
                else
                {
                    alarmSchAdapter.setSelection(position);
                }

            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (Constants.canUsePush)
        {
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (Constants.canUsePush)
        {
        }
    }

    /**
     * 响应触发右边快速访问按钮
     */
    @Override
    public void onRightImageViewClick(View v)
    {
        super.onRightImageViewClick(v);
        List<String> anndaylist;
        // The selection read here matches the mode chosen in onCreate, so type 3 returns
        // anniversary selections and the others ordinary ones.
        if(this.type == 3)
        {
            anndaylist = this.alarmSchAdapter.getAnndaysSelection();

        }
        else
        {
            anndaylist = this.alarmSchAdapter.getSelection();
        }

        // The entries are joined with commas; two entries "a" and "b" become "a,b".
        saveMessage(StringUtil.join(anndaylist, ","));
    }
}
