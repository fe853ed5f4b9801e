/*
 * Shows common free time slots for the set of users described by a CalcDateBean passed in the
 * extras. initData posts that bean through ServerUtil with this screen's unique request name, and
 * onDataSucess accepts only the response carrying that name. It parses the "list" array into
 * TimeBeans. The slots are shown three at a time, and the next button pages through them, wrapping
 * back to the start. Tapping a slot or the new-schedule button opens NewSchTodoAnndaysActivity
 * with the users' ids, and the chat button passes the whole bean on to ChatBodyActivity.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.UsableTimeAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.CalcDateBean;
import cn.com.fensanix.vxia.bean.TimeBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 可用共同时间
 */
public class UsableTimeActivity extends AbstractActivity {
    /**
     * Set in onCreate to the most recently created instance so other classes can reach it.
     */
    public static UsableTimeActivity instance;
    private ArrayList<TimeBean> timeBeans;
    private UsableTimeAdapter usableTimeAdapter;
    private CalcDateBean calcDateBean;
    /**
     * Index of the next slot to show. It starts at 3 because onDataSucess shows indices 0 to 2 on
     * the first page.
     */
    private int lastMax = 3;//下一页开始的位置
    /**
     * Re-applied on every page change so the rows slide in again.
     */
    private LayoutAnimationController controller;
    @ViewInject(value = R.id.usable_listview)
    ListView listView;//共同可用时间列表
    @ViewInject(value = R.id.usable_time_bottomlay)
    LinearLayout bottom_lay;
    @ViewInject(value = R.id.usable_time_no)
    LinearLayout no_lay;
    @ViewInject(value = R.id.usable_time_sure)
    RelativeLayout sure_lay;

    /**
     * Opens a new meeting schedule ("sch_id" "new", "ismeet" 1) prefilled with the tapped slot's
     * start and end and with calcDateBean's user ids.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            TimeBean todo = (TimeBean) parent.getAdapter().getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("sch_id", "new");
            bundle.putString("st", todo.getSt());
            bundle.putString("et", todo.getEt());
            bundle.putString("currIndex", "0");
            bundle.putInt("ismeet", 1);
            bundle.putString("uids", calcDateBean.getIds());
            startActivity(NewSchTodoAnndaysActivity.class, bundle);
        }
    };

    @Event(type = View.OnClickListener.class, value = 2131364746)
    private void backOnclick(View v) {
        finish();
    }

    @Event(type = View.OnClickListener.class, value = 2131364747)
    private void chatOnclick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("calcDateBean", calcDateBean);
        startActivity(ChatBodyActivity.class, bundle);
    }

    /**
     * Same as tapping a row, but without st/et; it passes the stored "SELECT_TIME" preference
     * value instead.
     */
    @Event(type = View.OnClickListener.class, value = 2131364749)
    private void newSchOnclick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("sch_id", "new");
        bundle.putString("selectTime",
                MyPreference.getInstance().getStringValue("SELECT_TIME"));
        bundle.putString("currIndex", "0");
        bundle.putInt("ismeet", 1);
        bundle.putString("uids", calcDateBean.getIds());
        startActivity(NewSchTodoAnndaysActivity.class, bundle);
    }

    /**
     * Shows the next three slots and wraps around. With seven slots and lastMax 3, the page holds
     * 3, 4 and 5, leaving lastMax at 6. The next page is only 6, because at i=1 the end is
     * reached, lastMax resets to 0 and the loop breaks. The page after that is 0, 1 and 2. When
     * the end is hit at i=0, index 0 is taken and lastMax becomes 1, so the page continues with 1
     * and 2.
     */
    @Event(type = View.OnClickListener.class, value = 2131364750)
    private void nextOnclick(View v) {
        ArrayList<TimeBean> timeBeanList = new ArrayList<TimeBean>();
        for (int i = 0; i < 3; i++) {
            if (lastMax < timeBeans.size()) {
                timeBeanList.add(timeBeans.get(lastMax));
                lastMax++;
            } else {
                if (i == 0) {
                    lastMax = 1;
                    timeBeanList.add(timeBeans.get(0));
                } else {
                    lastMax = 0;
                    break;
                }
            }
        }
        // The adapter is cleared and refilled, and the animation is set again so the new rows
        // replay the slide-in.
        usableTimeAdapter.clear();
        usableTimeAdapter.addNoticeBeans(timeBeanList);
        listView.setLayoutAnimation(controller);
        usableTimeAdapter.notifyDataSetChanged();
    }

    //设置标题
    private void setTitleBar() {
        absSetBarTitleText("可用共同时间");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        absHideButtonRight(true);
    }

    /**
     * Without a "calcDateBean" extra the screen finishes and returns before any request is sent.
     */
    @Override
    public void initData() {
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().get("calcDateBean") != null) {
            calcDateBean = (CalcDateBean) getIntent().getExtras().get(
                    "calcDateBean");
        } else {
            finish();
            return;
        }
        // The progress dialog is closed by endDialog in onDataSucess once the matching response
        // arrives.
        showDialog(context);
        ServerUtil.postCalcDateSch(getUniqueRequestClassName(), calcDateBean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        absSetContentView(R.layout.activity_usable_time);
        // instance is assigned before injection and setup.
        instance = this;
        org.xutils.x.view().inject(this);
        setTitleBar();
        // Starts empty; onDataSucess replaces it with the parsed list.
        timeBeans = new ArrayList<TimeBean>();
        usableTimeAdapter = new UsableTimeAdapter(context);
        listView.setAdapter(usableTimeAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        //加载动画
        Animation animation = new TranslateAnimation(-1500, 0, 0, 0);
        // Each row slides in from 1500 px to the left over 300 ms. The 0.5 delay is a fraction of
        // that duration, so rows start 150 ms apart.
        animation.setDuration(300);
        controller = new LayoutAnimationController(animation, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        listView.setLayoutAnimation(controller);

        // Runs last because it may finish the activity, and it starts the request only once the
        // adapter is ready to receive results.
        initData();
    }

    @Override
    public void onDataSucess(String requestName, String flag,
                             JSONObject jsonObject) {
        super.onDataSucess(requestName, flag, jsonObject);
        // Responses tagged for other requests are ignored, including closing the dialog.
        if (requestName.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            String list = jsonObject.getString("list");
            timeBeans = (ArrayList<TimeBean>) JSON.parseObject(list,
                    new TypeReference<ArrayList<TimeBean>>() {
                    });
            // With more than three slots, only indices 0 to 2 are shown and bottom_lay is
            // revealed, matching the initial lastMax of 3. With one to three slots all are shown,
            // and with none the no_lay view is shown instead.
            if (timeBeans.size() > 0) {
                sure_lay.setVisibility(View.VISIBLE);
                if (timeBeans.size() > 3) {
                    bottom_lay.setVisibility(View.VISIBLE);
                    ArrayList<TimeBean> timeBeanList = new ArrayList<TimeBean>();
                    for (int i = 0; i < 3; i++) {
                        timeBeanList.add(timeBeans.get(i));
                    }
                    usableTimeAdapter.addNoticeBeans(timeBeanList);
                } else {
                    usableTimeAdapter.addNoticeBeans(timeBeans);
                }
                usableTimeAdapter.notifyDataSetChanged();
            } else {
                no_lay.setVisibility(View.VISIBLE);
            }
        }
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

}
