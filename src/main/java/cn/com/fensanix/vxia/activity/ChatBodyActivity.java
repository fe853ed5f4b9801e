/*
 * Confirms a group discussion built from a computed schedule time. A CalcDateBean from the extras
 * fills the summary fields, and the user picks one of two time options. Sending posts a new group
 * whose description is a JSON form of the bean. When the reply for this activity's tag arrives,
 * the group is saved locally through GroupDao. This screen then closes, along with PactSetActivity
 * and UsableTimeActivity if their static instances are set.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.CalcDateBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.PingYinUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

/**
 * @ClassName: ChatBodyActivity
 * @Description: 群时间确定activity
 */
public class ChatBodyActivity extends BaseActivity {

    /**
     * Set in initData. Its ids string supplies both the member list sent to the server and the
     * member count stored with the group.
     */
    private CalcDateBean calcDateBean;
    /**
     * JSON built in sendOnclick and reused in onDataSucess as the group's schedule description, so
     * it is only filled once a send has happened.
     */
    private String sch;

    @ViewInject(R.id.chat_body_title_text)
    EditText title_text;
    @ViewInject(R.id.chat_body_one_imageview)
    ImageView one_imageview;
    @ViewInject(R.id.chat_body_two_imageview)
    ImageView two_imageview;
    @ViewInject(R.id.chat_body_one_text)
    TextView one_text;
    @ViewInject(R.id.chat_body_two_text)
    TextView two_text;

    @ViewInject(R.id.chat_body_calendar_part_text)
    TextView cpart_text;
    @ViewInject(R.id.chat_body_time_size_text)
    TextView ltime_text;
    @ViewInject(R.id.chat_body_time_part_text)
    TextView tpart_text;
    @ViewInject(R.id.chat_body_exclude_text)
    TextView exclude_text;

    /**
     * Acts only when switching from option 2, so repeated taps change nothing. select and the two
     * checkbox images stay in step.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.chat_body_one_imageview})
    private void oneOnclick(View view) {
        if (select == 2) {
            select = 1;
            one_imageview.setImageResource(R.drawable.check_box_true);
            two_imageview.setImageResource(R.drawable.check_box_false);
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.chat_body_two_imageview})
    private void twoOnclick(View view) {
        if (select == 1) {
            select = 2;
            one_imageview.setImageResource(R.drawable.check_box_false);
            two_imageview.setImageResource(R.drawable.check_box_true);
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.chat_body_cancel_text})
    private void cancelOnclick(View view) {
        finish();
    }

    /**
     * The title is trimmed. A blank title shows a toast and sends nothing.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.chat_body_send_text})
    private void sendOnclick(View view) {
        if (StringUtil.isNotNull(title_text.getText().toString().trim())) {
            JSONObject json = new JSONObject();
            json.put("sch_title", title_text.getText().toString().trim());
            json.put("cal_part", calcDateBean.getCalPart());
            json.put("time_size", calcDateBean.getTimeSize());
            json.put("time_part", calcDateBean.getTimePart());
            json.put("exclude", calcDateBean.getExclude());
            json.put("ids", calcDateBean.getIds());
            // Gives text such as {"sch_title":"Review","cal_part":...,"ids":"a,b"}, which is
            // stored as the group's description.
            sch = json.toJSONString();
            this.showDialog(context);
            ServerUtil.saveGroup(getUniqueRequestClassName(), "new", "", title_text.getText().toString().trim(), "来自日程的会议讨论组", calcDateBean.getIds(), "", sch);
        } else {
            ToastUtil.show(context, "请输入要讨论的主题", 0);
        }
    }

    /**
     * Only ever 1 or 2, switched by the two checkbox handlers.
     */
    private int select = 1;


    @Override
    public void initData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            calcDateBean = (CalcDateBean) getIntent().getExtras().get("calcDateBean");
            if (calcDateBean != null) {
                cpart_text.setText(calcDateBean.getCalPart());
                ltime_text.setText(calcDateBean.getTimeSize());
                tpart_text.setText(calcDateBean.getTimePart());
                // The exclude label stays visible only when getExclude equals "1", ignoring case.
                if (!calcDateBean.getExclude().equalsIgnoreCase("1")) {
                    exclude_text.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_body);
        // Views must be injected before initData, because initData writes to them.
        x.view().inject(this);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        } else {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        } else {
        }
    }

    @Override
    public void onDataSucess(String url, String code, JSONObject json) {
        super.onDataSucess(url, code, json);
        if (url.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            String hxGroupId = json.getString("hx_grpid");
            String loginUserId = MyPreference.getInstance().getLoginUserId();
            GroupDao gDao = new GroupDao(this);
            Group vxGourp = new Group(hxGroupId);
            vxGourp.setVxgroupId(json.getString("id"));
            vxGourp.setNick(title_text.getText().toString());
            vxGourp.setAvatar(StringUtil.getDefaultValueFromMap(json, "img", "").toString());
            vxGourp.setAdminId(loginUserId);
            vxGourp.setSchdesc(sch);
            // Full pinyin of the nick uses "," as separator, and a short form is stored beside it
            // for searching.
            vxGourp.setPyAll(PingYinUtil.INSTANCE.convertToPinyinString_Tone(vxGourp.getNick(), ","));
            vxGourp.setPy(PingYinUtil.INSTANCE.getShortPinyin(vxGourp.getNick()));
            // The member count is the number of comma-separated ids, for example "a,b,c" gives 3;
            // with no ids it stays 0.
            int num = 0;
            if (calcDateBean != null && StringUtil.isNotNull(calcDateBean.getIds())) {
                String ids_str = calcDateBean.getIds();
                String[] ids = ids_str.split(",");
                if (ids != null) {
                    num = ids.length;
                }
            }
            vxGourp.setNum(num);
            gDao.saveGroup(vxGourp);
            String datetime_str = "";
            if (select == 1) {
                datetime_str = one_text.getText().toString();
            } else {
                datetime_str = two_text.getText().toString();
            }
            // Earlier screens in this flow are closed through their static instance fields, so the
            // user returns past them.
            Activity s_instace;
            s_instace = PactSetActivity.instance;
            if (s_instace != null) {
                s_instace.finish();
            }
            s_instace = UsableTimeActivity.instance;
            if (s_instace != null) {
                s_instace.finish();
            }
            finish();
        }
    }

}
