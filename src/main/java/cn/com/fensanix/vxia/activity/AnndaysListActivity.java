/*
 * Shows the saved anniversaries sorted by how many days remain until each one, with a header that
 * sums up the nearest one. On every resume, getData reads the list from AnndaysDao on a worker
 * thread. deal_with then recomputes each item's day offset through DateUtil and sorts the list in
 * ascending order. The list is posted as message 1 to MyHandler, which on the main thread loads it
 * into the adapter and calls setText to fill the header. initView runs in onCreate, so listView
 * and the header views exist before any message arrives; both the empty-state button and the title
 * bar's right button open AnndaysNewActivity.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.AnnyDaysListAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.util.DateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 纪念日列表
 */
public class AnndaysListActivity extends AbstractActivity {
    /**
     * Container for the header summary; setText hides it when the list is empty and shows it
     * otherwise.
     */
    private View topinfoRelativeLayout;
    private TextView timeTextView;
    private TextView descTextView;
    private TextView dateTextView;

    private ListView listView;
    private AnnyDaysListAdapter annyDaysListAdapter;
    /**
     * Built during construction and holding only a weak reference to this activity, so a message
     * still queued does not keep a finished activity alive.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * 处理数据(实时计算距离日期)
     */
    private List<AnndayBean> deal_with(List<AnndayBean> anndaysList) {
        // A null result from the DAO becomes an empty list, so the sort and the handler always
        // receive a list.
        if (anndaysList == null) {
            anndaysList = new ArrayList<AnndayBean>();
        }
        // Offsets are recomputed on every load rather than stored, because they depend on the
        // current date.
        for (AnndayBean item : anndaysList) {
            if (item == null) {
                continue;
            }
            // 获取该纪念日距离当前日期的天数
            int offdaysFromNow = DateUtil.getOffDaysFromNow(item.getMonth(),
                    item.getDay(), item.getIslunar(), item.getLeap_month());
            item.setOffDays(offdaysFromNow);
        }
        // 根据天数大小，进行由小到大排序
        Collections.sort(anndaysList, new AnndayComparator());
        return anndaysList;
    }

    private void getData() {
        // The DAO read and the date math run off the main thread; only the finished list crosses
        // back, inside the Message that MyHandler processes on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AnndayBean> anndaysList = (new AnndaysDao()).getAnndaysList();
                anndaysList = deal_with(anndaysList);
                // Message.obtain takes a pooled message; what = 1 is the only code MyHandler acts
                // on.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = anndaysList;
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    private void initView() {
        /*****************************************************************************************************/
        this.topinfoRelativeLayout = findViewById(R.id.activity_annydayslist_topinfoRelativeLayout);
        this.timeTextView = (TextView) findViewById(R.id.activity_annydayslist_timeTextView);
        this.descTextView = (TextView) findViewById(R.id.activity_annydayslist_descTextView);
        this.dateTextView = (TextView) findViewById(R.id.activity_annydayslist_dateTextView);
        /*****************************************************************************************************/
        this.listView = (ListView) findViewById(R.id.activity_annydayslist_listview);
        /*****************************************************************************************************/
        View emptyView = LayoutInflater.from(this).inflate(R.layout.activity_annydayslist_emptyview, null);
        emptyView.findViewById(R.id.activity_annydayslist_emptyview_button)
                .setOnClickListener(new OnCreateAnnyDayListener());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;//居中
        ((LinearLayout) listView.getParent()).addView(emptyView, layoutParams);
        listView.setEmptyView(emptyView);
        /*****************************************************************************************************/
        if (this.annyDaysListAdapter == null) {
            this.annyDaysListAdapter = new AnnyDaysListAdapter(this);
        }
        this.listView.setAdapter(annyDaysListAdapter);
    }

    private void setTitleBar() {
        this.absSetBarTitleText("纪念日");
        absGetButtonLeft()
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        this.absGetButtonRight().setBackgroundResource(R.drawable.tabbar_add);
        this.absGetButtonRight().setOnClickListener(new OnCreateAnnyDayListener());
    }

    class OnCreateAnnyDayListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AnndaysListActivity.this,
                    AnndaysNewActivity.class);
            startActivity(intent);
        }
    }

    // 创建Handler
    static class MyHandler extends Handler {
        WeakReference<AnndaysListActivity> mActivity;

        MyHandler(AnndaysListActivity activity) {
            mActivity = new WeakReference<AnndaysListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, get() returns null and the message is dropped.
            AnndaysListActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    List<AnndayBean> anndaysList = (List<AnndayBean>) msg.obj;
                    // Guards against a null payload so resetBeans and setText always receive a
                    // list.
                    if (anndaysList == null) {
                        anndaysList = new ArrayList<AnndayBean>();
                    }

                    if (activity.annyDaysListAdapter == null) {
                        activity.annyDaysListAdapter = new AnnyDaysListAdapter(activity);
                        activity.listView.setAdapter(activity.annyDaysListAdapter);
                    }
                    //刷新数据
                    activity.annyDaysListAdapter.resetBeans(anndaysList);

                    // 刷新最上面纪念日信息的控件
                    activity.setText(anndaysList);
                    break;
            }
        }
    }

    /**
     * 刷新最上面纪念日离到期时间等提醒
     */
    private void setText(List<AnndayBean> animdatslist) {
        // An empty or null list hides the whole header instead of showing stale values.
        if (animdatslist == null || animdatslist.size() <= 0) {
            this.topinfoRelativeLayout.setVisibility(View.GONE);
        } else {
            this.topinfoRelativeLayout.setVisibility(View.VISIBLE);
            // Index 0 has the smallest offset because deal_with sorted the list in ascending
            // order.
            AnndayBean nearlyone = animdatslist.get(0);

            // 最靠近当前时间的纪念日显示在最上面
            if (nearlyone.getOffDays() == 0) {
                timeTextView.setText("今");
            } else if (nearlyone.getOffDays() == 1) {
                timeTextView.setText("明");
            } else {
                timeTextView.setText(nearlyone.getOffDays() + "");
            }

            descTextView.setText(nearlyone.getTitle() == null ? "" : nearlyone.getTitle());
            // Before the first layout, getLineCount returns 0, so the title is centered; once it
            // wraps to two or more lines, it is left-aligned.
            if (descTextView.getLineCount() <= 1) {
                descTextView.setGravity(Gravity.CENTER);
            } else {
                descTextView.setGravity(Gravity.LEFT);
            }
            /************************************/
            /** 如果是公历, **/
            if (nearlyone.getIslunar() == 0) {
                String year = "";
                // Single-digit values get a leading zero, so 5 becomes "05" and 12 stays "12".
                year = (nearlyone.getYear() < 10 ? "0" + nearlyone.getYear() : nearlyone.getYear() + "");

                String month = "";
                month = (nearlyone.getMonth() < 10 ? "0" + nearlyone.getMonth() : nearlyone.getMonth() + "");

                String day = "";
                day = (nearlyone.getDay() < 10 ? "0" + nearlyone.getDay() : nearlyone.getDay() + "");

                dateTextView.setText("公历 " + year + "年" + month + "月" + day + "日");
            } else {
                if (!TextUtils.isEmpty(nearlyone.getLunardesc())) {
                    dateTextView.setText("农历 " + nearlyone.getLunardesc());
                } else {
                    dateTextView.setText("");
                }
            }
        }
    }


    @Override
    public void initData() {
        this.getData();
    }

    /**
     * These package-level static accessors expose private state and helpers to other code in the
     * same package.
     */
    static AnnyDaysListAdapter getAnnyDaysListAdapter(AnndaysListActivity activity) {
        return activity.annyDaysListAdapter;
    }

    static ListView getListView(AnndaysListActivity activity) {
        return activity.listView;
    }

    static MyHandler getMyHandler(AnndaysListActivity activity) {
        return activity.myHandler;
    }

    static void setAnnyDaysListAdapter(AnndaysListActivity activity, AnnyDaysListAdapter adapter) {
        activity.annyDaysListAdapter = adapter;
    }

    static List dealWithList(AnndaysListActivity activity, List<AnndayBean> list) {
        return activity.deal_with(list);
    }

    static void refreshTopInfo(AnndaysListActivity activity, List<AnndayBean> Anndays) {
        activity.setText(Anndays);
    }

    // 实现Comparator这个的接口，可以实现list集合里面对象之间的排序。
    public class AnndayComparator implements Comparator<AnndayBean> {

        // 按距离天数由小到大排序
        @Override
        public int compare(AnndayBean lhs, AnndayBean rhs) {
            // The explicit comparisons avoid the int overflow that subtracting offsets could
            // cause.
            if (lhs.getOffDays() < rhs.getOffDays()) {
                return -1;
            } else if (lhs.getOffDays() > rhs.getOffDays()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before setTitleBar and initView because both look up views in
        // it.
        this.absSetContentView(R.layout.activity_annydayslist);
        this.setTitleBar();
        this.initView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!Constants.canUsePush) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Constants.canUsePush) {
        }
        // Reloads on every resume, so an entry added or edited in AnndaysNewActivity appears on
        // return and the offsets follow the current date.
        initData();
    }
}
