/*
 * Shows a list of day entries sorted by how many days away each one is, and refreshes the list
 * every time the screen comes back to the front. getData loads beans from AnndaysDao on a worker
 * thread and passes them to deal_with, which fills each bean's offDays through DateUtil (using
 * month, day, lunar flag and leap month) and sorts them. The result goes to MyHandler as message
 * what=1, and the handler pushes it into the adapter on the main thread. onCreate attaches an
 * empty adapter first, so the list stays blank until the first result arrives.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.AnnyDaysListNewAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.util.DateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnndaysNewListActivity extends AbstractWhiteActivity {
    private ListView listView;
    private AnndaysDao anndaysDao;
    private AnnyDaysListNewAdapter annyDaysListNewAdapter;

    /**
     * Orders beans by offDays, smallest first: offsets 3, -1, 10 sort as -1, 3, 10, and equal
     * offsets compare as 0.
     */
    public class AnndayComparator implements Comparator<AnndayBean> {


        public int compare(AnndayBean emp1, AnndayBean emp2) {


            if (emp1.getOffDays() < emp2.getOffDays())

                return -1;

            else if (emp1.getOffDays() > emp2.getOffDays())

                return 1;

            else

                return 0;

        }

    }

    @SuppressWarnings("unchecked")

    private void getData() {

        // The DAO query and the date maths run off the main thread, so the list is handed back
        // through myHandler rather than set here. The DAO is created the first time this runs and
        // then reused.
        new Thread(() -> {

            if (anndaysDao == null) {
                anndaysDao = new AnndaysDao();
            }


            List<AnndayBean> list = anndaysDao.getAnndaysList();


            // deal_with changes the beans in place and sorts the same list object it returns.
            list = deal_with(list);

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = list;
            myHandler.sendMessage(msg);
        }).start();

    }


    private List<AnndayBean> deal_with(List<AnndayBean> list) {

        // A null result from the DAO becomes an empty list, so the sort and the adapter always get
        // a non-null list.
        if (list == null) {
            list = new ArrayList<AnndayBean>();
        }


        for (AnndayBean bean : list) {

            // Null entries are skipped and get no offDays set.
            if (bean != null) {
                int offdays = DateUtil.getOffDaysFromNow(
                        bean.getMonth(),
                        bean.getDay(),
                        bean.getIslunar(),
                        bean.getLeap_month());

                bean.setOffDays(offdays);
            }
        }


        // Collections.sort is stable, so entries with the same offset keep the order the DAO
        // returned them in.
        Collections.sort(list, new AnndayComparator());


        return list;

    }

    /**
     * The handler holds the activity only through a WeakReference, so a queued message does not
     * keep a closed screen in memory.
     */
    private MyHandler myHandler = new MyHandler(this);

    static class MyHandler extends Handler {

        WeakReference<AnndaysNewListActivity> mActivity;

        MyHandler(AnndaysNewListActivity activity) {
            mActivity = new WeakReference<AnndaysNewListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AnndaysNewListActivity theActivity = mActivity.get();
            switch (msg.what) {
                case 1:
                    // Only messages with what=1 carry a list in obj, so the unchecked cast is
                    // limited to this branch.
                    List<AnndayBean> list = (List<AnndayBean>) msg.obj;

                    if (list == null) {
                        list = new ArrayList<AnndayBean>();
                    }

                    // Creates and attaches an adapter only if none exists yet. onCreate normally
                    // sets one up already, and resetBeans then replaces whatever is shown.
                    if (getAnnyDaysListNewAdapter(theActivity) == null) {
                        setAnnyDaysListNewAdapter(theActivity, new AnnyDaysListNewAdapter(theActivity));
                        getListView(theActivity).setAdapter(getAnnyDaysListNewAdapter(theActivity));
                    }
                    getAnnyDaysListNewAdapter(theActivity).resetBeans(list);


                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static accessors let the static nested handler reach this activity's private fields through
     * the instance it gets from the weak reference.
     */
    static ListView getListView(AnndaysNewListActivity theActivity) {
        return theActivity.listView;
    }

    static AnnyDaysListNewAdapter getAnnyDaysListNewAdapter(AnndaysNewListActivity theActivity) {
        return theActivity.annyDaysListNewAdapter;
    }

    static void setAnnyDaysListNewAdapter(AnndaysNewListActivity theActivity, AnnyDaysListNewAdapter adapter) {
        theActivity.annyDaysListNewAdapter = adapter;
    }


    @Override
    public void initData() {
        getData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        absSetContentView(R.layout.activity_listview_clear);

        AbsGetTitleTextView().setText("纪念日");

        // The right image slot is hidden with INVISIBLE, so it keeps its space, and the right text
        // acts as the create button handled in onRightTextClick.
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
        AbsGetRightTextView().setVisibility(View.VISIBLE);
        AbsGetRightTextView().setText("新建");

        listView = (ListView) findViewById(R.id.list);

        annyDaysListNewAdapter = new AnnyDaysListNewAdapter(context);

        listView.setAdapter(annyDaysListNewAdapter);


    }


    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {}
        // Reloading on every resume shows entries created on the screen opened from
        // onRightTextClick once the user returns.
        initData();
    }

    //点“新建”
    @Override
    public void onRightTextClick(View v) {
        super.onRightTextClick(v);

        // Opens the creation screen with an onlyIndex extra of 3.
        Intent intent = new Intent(context, NewSchTodoAnndaysActivity.class);
        intent.putExtra("onlyIndex", 3);
        startActivity(intent);
    }


}
