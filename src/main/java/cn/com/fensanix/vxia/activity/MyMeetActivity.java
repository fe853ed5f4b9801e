/*
 * Shows the user's multi-person schedules in two swipeable list pages: page 0 is filled from the
 * server's list1 and page 1 from list2. onResume requests both lists, and the reply arrives in
 * onDataSucess under the task id "frist_load_listmymeet". Adapter rows report taps by posting
 * messages to the handler. A tap either loads a user profile and then opens FriendinfoActivity, or
 * opens the schedule through SchLocalViewActivity. If the schedule is not yet in the local
 * calendar database, it is copied there first. The fields flag and pos are written when a tap is
 * handled and read only later, when the profile reply reaches onDataSucess.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.MyMeetAdapter;
import cn.com.fensanix.vxia.adapter.MyPageAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.MyMeetBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.bean.TagBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Keeps a static reference to the live instance in instant. It is set in onCreate and cleared in
 * onDestroy, so it is null whenever no instance has been created or the last one has been
 * destroyed.
 */
public class MyMeetActivity extends AbstractActivity {
    @ViewInject(R.id.meet_viewpager)
    ViewPager viewPager;

    @ViewInject(R.id.my_meet_text)
    TextView left_text;

    @ViewInject(R.id.new_notice_view)
    View left_view;

    @ViewInject(R.id.join_meet_text)
    TextView right_text;

    @ViewInject(R.id.right_view)
    View right_view;

    private ListView leftListView;
    private ListView rightListView;
    private View leftView;
    private View rightVeiw;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    private MyMeetAdapter leftAdapter;
    private MyMeetAdapter rightAdapter;
    /**
     * Sent to FriendinfoActivity as the "flag" extra. The handler sets 1 for MY_MEET_CONFIRM, 2
     * for MY_MEET_REFUSE and 0 for MY_MEET_UNTREATED; setFlag can also change it.
     */
    private int flag = 0;
    /**
     * Row index used to pick the schedule id and title from the list of whichever page is showing
     * when the profile reply arrives. Only MY_MEET_UNTREATED and setPos change it; confirm and
     * refuse reuse the last value.
     */
    private int pos = 0;
    private CalendarDao calendarDao;
    /**
     * Passed unchanged as the filter argument of every list request made in onResume.
     */
    private String style = "all";
    /**
     * Cleared by the first list reply, so the initial page choice is made once and later reloads
     * keep the page the user is on.
     */
    private boolean isFirst = true;
    /**
     * Read from the launching intent's "index" extra, defaulting to 0. Any value above 0 makes the
     * first list reply switch to page 1.
     */
    private int index = 0;
    public static MyMeetActivity instant;

    /**
     * Both lists are replaced, not merged, on every list reply. They can hold null after parsing,
     * and the code below treats null the same as an empty list.
     */
    ArrayList<MyMeetBean> myMeetBeans_left = new ArrayList<>();
    ArrayList<MyMeetBean> myMeetBeans_right = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_my_meet_listview);
        instant = this;
        x.view().inject(this);
        setTitleBar();
        index = getIntent().getIntExtra("index", 0);
        initView();
    }

    /**
     * Receives the messages posted by both MyMeetAdapter instances. The three status cases all
     * start a profile request for the tapped bean's id; MY_MEET_SCHVIEW opens the tapped schedule
     * instead.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TagBean bean;
            switch (msg.what) {
                case Constants.MY_MEET_CONFIRM:
                    bean = (TagBean) msg.obj;
                    requestFriendInfo(MyMeetActivity.this, bean.getId());
                    // flag is assigned after the request is started, but it is read only in
                    // onDataSucess when the reply arrives.
                    flag = 1;
                    break;
                case Constants.MY_MEET_REFUSE:
                    bean = (TagBean) msg.obj;
                    requestFriendInfo(MyMeetActivity.this, bean.getId());
                    flag = 2;
                    break;
                case Constants.MY_MEET_UNTREATED:
                    bean = (TagBean) msg.obj;
                    requestFriendInfo(MyMeetActivity.this, bean.getId());
                    // arg1 carries the tapped row's position within its list.
                    pos = msg.arg1;
                    flag = 0;
                    break;
                case Constants.MY_MEET_SCHVIEW:
                    MyMeetBean myMeetBean = (MyMeetBean) msg.obj;
                    openSchView(MyMeetActivity.this, myMeetBean);
                    break;
            }
        }
    };

    /**
     * Both pages inflate the same layout, so each one holds its own ListView with id "list" and
     * its own empty placeholder "listview_default_lay". Page order 0 then 1 must match the tab
     * indices given to MyOnClickListener and the cases in onPageSelected.
     */
    private void initView() {
        List<View> listViews = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        leftView = inflater.inflate(R.layout.activity_white_listview, null);
        rightVeiw = inflater.inflate(R.layout.activity_white_listview, null);

        //将要分页显示的View装入数组中
        listViews.add(leftView);
        listViews.add(rightVeiw);

        MyPageAdapter pageAdapter = new MyPageAdapter(listViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        left_text.setOnClickListener(new MyOnClickListener(0));
        right_text.setOnClickListener(new MyOnClickListener(1));

        leftListView = (ListView) leftView.findViewById(R.id.list);
        rightListView = (ListView) rightVeiw.findViewById(R.id.list);

        leftLayout = (LinearLayout) leftView.findViewById(R.id.listview_default_lay);
        rightLayout = (LinearLayout) rightVeiw.findViewById(R.id.listview_default_lay);

        // Each adapter gets the handler so that row actions come back as messages. Both are built
        // with the logged-in user id; which list an adapter shows is set later through updateFlag.
        leftAdapter = new MyMeetAdapter(context, handler, MyPreference.getInstance().getLoginUserId());
        rightAdapter = new MyMeetAdapter(context, handler, MyPreference.getInstance().getLoginUserId());

        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
    }

    /**
     * 页面改变的监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Moves the underline and the highlight colour to the tab that matches the selected page.
         * This runs for swipes and for tab clicks alike, because clicks only call setCurrentItem.
         */
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    left_view.setVisibility(View.VISIBLE);
                    right_view.setVisibility(View.INVISIBLE);
                    left_text.setTextColor(getResources().getColor(R.color.sidebar_text_color));
                    right_text.setTextColor(getResources().getColor(R.color.textcolor_9));
                    break;
                case 1:
                    left_view.setVisibility(View.INVISIBLE);
                    right_view.setVisibility(View.VISIBLE);
                    left_text.setTextColor(getResources().getColor(R.color.textcolor_9));
                    right_text.setTextColor(getResources().getColor(R.color.sidebar_text_color));
                    break;
            }
        }
    }

    /**
     * Each instance is bound to one page index, 0 for the left tab and 1 for the right tab.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View arg0) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * The back button only finishes this activity and starts no request.
     */
    private void setTitleBar() {
        absSetBarTitleText("我的多人日程");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Tells its two replies apart by task id. The id from getUniqueRequestClassName matches
     * profile loads started by goToFriendView; "frist_load_listmymeet" matches list loads started
     * in onResume. Both branches close the dialog that was shown when the request was sent.
     */
    @Override
    public void onDataSucess(String taskID, String ret, JSONObject jobj) {
        super.onDataSucess(taskID, ret, jobj);
        if (taskID.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            if (ret.equalsIgnoreCase("load_userinfo")) {
                String isfri = jobj.getString("isfri");
                SerializableMap serializableMap = new SerializableMap();

                serializableMap.setMap(jobj);
                // When isfri is "0" the add-friend screen opens with only the profile map and no
                // schedule extras. Any other value attaches flag, plus the schedule id and title
                // at pos in the list of the page that is current now, not the page that was
                // current at tap time.
                if (isfri.equalsIgnoreCase("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", serializableMap);
                    bundle.putString("toAddFriend", "toAddFriend");
                    startActivity(FriendinfoActivity.class, bundle);
                } else {
                    Bundle bundle = null;
                    try {
                        bundle = new Bundle();
                        bundle.putSerializable("map", serializableMap);
                        bundle.putString("flag", String.valueOf(flag));
                        if (viewPager.getCurrentItem() == 0) {
                            bundle.putString("sch_id", myMeetBeans_left.get(pos).getId());
                            bundle.putString("share_sch_name", myMeetBeans_left.get(pos).getTitle());
                        } else {
                            bundle.putString("sch_id", myMeetBeans_right.get(pos).getId());
                            bundle.putString("share_sch_name", myMeetBeans_right.get(pos).getTitle());
                        }
                        startActivity(FriendinfoActivity.class, bundle);
                    } catch (Exception model) {
                    }
                }
            }
        } else if (taskID.equalsIgnoreCase("frist_load_listmymeet")) {
            endDialog();

            myMeetBeans_left = JSON.parseObject(jobj.getString("list1"), new TypeReference<ArrayList<MyMeetBean>>() {
            });

            myMeetBeans_right = JSON.parseObject(jobj.getString("list2"), new TypeReference<ArrayList<MyMeetBean>>() {
            });

            // Only the first reply can change the page. It switches to page 1 when the intent
            // asked for it (index > 0) or when list1 is null or empty. For example, with index 0
            // and an empty list1, the second tab opens. In every branch the adapters are filled
            // the same way: the left adapter with flag 0 and list1, the right adapter with flag 1
            // and list2.
            if (isFirst) {
                isFirst = false;
                if (index > 0 || myMeetBeans_left == null || myMeetBeans_left.size() <= 0) {
                    viewPager.setCurrentItem(1);
                    leftAdapter.updateFlag(0);
                    leftAdapter.clear();
                    leftAdapter.addNoticeBeans(myMeetBeans_left);
                    leftAdapter.notifyDataSetChanged();

                    rightAdapter.updateFlag(1);
                    rightAdapter.clear();
                    rightAdapter.addNoticeBeans(myMeetBeans_right);
                    rightAdapter.notifyDataSetChanged();
                }else{
                    leftAdapter.updateFlag(0);
                    leftAdapter.clear();
                    leftAdapter.addNoticeBeans(myMeetBeans_left);
                    leftAdapter.notifyDataSetChanged();
                    
                    rightAdapter.updateFlag(1);
                    rightAdapter.clear();
                    rightAdapter.addNoticeBeans(myMeetBeans_right);
                    rightAdapter.notifyDataSetChanged();
                }
                
            } else {
                leftAdapter.updateFlag(0);
                leftAdapter.clear();
                leftAdapter.addNoticeBeans(myMeetBeans_left);
                leftAdapter.notifyDataSetChanged();

                rightAdapter.updateFlag(1);
                rightAdapter.clear();
                rightAdapter.addNoticeBeans(myMeetBeans_right);
                rightAdapter.notifyDataSetChanged();
            }



            // The placeholder on each page is visible exactly when that page's list is null or
            // empty.
            if (myMeetBeans_left != null && myMeetBeans_left.size() > 0) {
                leftLayout.setVisibility(View.GONE);
            } else {
                leftLayout.setVisibility(View.VISIBLE);
            }

            if (myMeetBeans_right != null && myMeetBeans_right.size() > 0) {
                rightLayout.setVisibility(View.GONE);
            } else {
                rightLayout.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * The request uses this activity's unique class name as its task id, so the reply is routed to
     * the first branch of onDataSucess, which closes the dialog.
     */
    private void goToFriendView(String tuserid) {
        showDialog(context);
        ServerUtil.loadUserinfo(getUniqueRequestClassName(), tuserid, "addfri");
    }

    @Override
    protected void onDestroy() {
        instant = null;
        super.onDestroy();
    }

    /**
     * Static bridge used by the handler to start a profile load on the given instance.
     */
    static void requestFriendInfo(MyMeetActivity myMeetActivity, String id) {
        myMeetActivity.goToFriendView(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onResume() {
        // Reloads both lists every time the screen becomes visible, so changes made in screens
        // opened from here are shown on return. The progress dialog is closed when the reply
        // arrives.
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
        showDialog(context);
        ServerUtil.getListMyMeet("frist_load_listmymeet", style);
    }

    /**
     * setFlag and setPos write the same fields the handler writes, so they must be called before
     * the profile reply arrives to take effect.
     */
    static void setFlag(MyMeetActivity myMeetActivity, int p) {
        myMeetActivity.flag = p;
    }

    static void setPos(MyMeetActivity myMeetActivity, int p) {
        myMeetActivity.pos = p;
    }

    /**
     * Copies a meeting owned by another user into the local calendar, marked as a meeting. ref
     * holds the server id, which is the key getSchOneByRef uses in toSchView, so a second tap
     * finds the copy instead of saving it again. Both the created and modified timestamps are set
     * to the current time. Integer.valueOf throws NumberFormatException on values that are not
     * numeric, so isend, isre, isspan and grpid must be numeric strings.
     */
    private String reSaveSch(MyMeetBean item) {
        String inDb = "-1";
        SchNewBean sch = new SchNewBean();
        sch.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
        sch.setTitle(item.getTitle());
        sch.setIspriv(item.getIspriv());
        sch.setIsmeet("1");
        sch.setIsday(item.getIsday());
        sch.setStar(item.getStar());
        sch.setIsend(Integer.valueOf(item.getIsend()));
        sch.setSt(item.getSt());
        sch.setEt(item.getEt());
        sch.setTzid(item.getTzid());
        sch.setRefun(item.getRefun());
        sch.setRepeat(item.getRepeat());
        sch.setRedesc(item.getRedesc());
        sch.setRrule(item.getRrule());
        sch.setIsre(Integer.valueOf(item.getIsre()));
        sch.setAddr(item.getAddr());
        sch.setDesc(item.getDesc());
        List<String> u_ids1_list = JSON.parseObject(item.getU_ids(), new TypeReference<List<String>>() {
        });
        if (u_ids1_list.size() > 0) {
            sch.setUserlst(StringUtil.join(u_ids1_list, ","));
        }
        sch.setRef(item.getId());
        sch.setIsspan(Integer.valueOf(item.getIsspan()));
        // st is parsed as UTC milliseconds and converted in the schedule's own time zone.
        // Calendar.MONTH counts from 0, so the +1 stores March as 3.
        Calendar cal = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(item.getSt()), item.getTzid());
        sch.setYear(cal.get(Calendar.YEAR));
        sch.setMonth(cal.get(Calendar.MONTH) + 1);
        sch.setDay(cal.get(Calendar.DAY_OF_MONTH));
        sch.setMeet_json(JSON.toJSONString(item));
        sch.setHx_grpid(item.getHx_grpid());
        sch.setGrpid(Integer.valueOf(item.getGrpid()));
        List<AttBean> attList = new ArrayList<>();
        // One voice attachment and one attachment per entry in the image list, all with flag 11.
        // They are saved only after the schedule row exists, because they are linked to its new
        // id.
        if (StringUtil.isNotNull(item.getVoice())) {
            AttBean vAttBean = new AttBean();
            vAttBean.setFlag(11);
            vAttBean.setHttp_path(item.getVoice());
            vAttBean.setTbl_name("schedule");
            vAttBean.setFile_type("table_voice");
            attList.add(vAttBean);
        }
        if (StringUtil.isNotNull(item.getImglst())) {
            List<String> imgList = StringUtil.strToList(item.getImglst());
            for (String str : imgList) {
                AttBean iAttBean = new AttBean();
                iAttBean.setFlag(11);
                iAttBean.setHttp_path(str);
                iAttBean.setTbl_name("schedule");
                iAttBean.setFile_type("table_img");
                attList.add(iAttBean);
            }
        }
        sch.setAlarm(item.getAlarm());
        long nowTs = System.currentTimeMillis();
        sch.setC(nowTs);
        sch.setSync_flag(1);
        sch.setMongo_id(item.getCopyid());
        sch.setM(nowTs);

        // The id returned by saveSchedule replaces the "-1" default and is returned to toSchView,
        // which opens the schedule only when the id is not "-1".
        inDb = String.valueOf(calendarDao.saveSchedule(sch));
        sch.setId(inDb);
        if (attList.size() > 0) {
            AttDao attDao = new AttDao(context);
            attDao.saveAttList(attList, Integer.parseInt(inDb));
        }
        // The schedule is split into days after saving, and the main calendar is redrawn only if
        // MainActivity currently holds a live instance.
        SchUtils.splitSchDays(context, sch);

        MainActivity actvity = MainActivity.instance;
        if (actvity != null) {
            actvity.RefreshCalendar(null);
        }
        return inDb;
    }

    /**
     * Static bridge used by the handler for MY_MEET_SCHVIEW.
     */
    static void openSchView(MyMeetActivity myMeetActivity, MyMeetBean item) {
        myMeetActivity.toSchView(item);
    }

    /**
     * Copies the user's own schedule into the local calendar. Unlike reSaveSch, mongo_id holds the
     * server id, which is what getPkidByMongoid looks up in toSchView. The meeting fields ref,
     * meet_json, hx_grpid, grpid and userlst are filled only when ismeet is "1". event_id falls
     * back to "0" when sysid is empty.
     */
    private String reSaveMySch(MyMeetBean item) {
        String inDb = "-1";
        SchNewBean sch = new SchNewBean();
        sch.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
        sch.setTitle(item.getTitle());
        sch.setIspriv(item.getIspriv());
        sch.setIsday(item.getIsday());
        sch.setStar(item.getStar());
        sch.setIsend(Integer.valueOf(item.getIsend()));
        sch.setSt(item.getSt());
        sch.setEt(item.getEt());
        sch.setTzid(item.getTzid());
        sch.setRefun(item.getRefun());
        sch.setRepeat(item.getRepeat());
        sch.setRedesc(item.getRedesc());
        sch.setRrule(item.getRrule());
        sch.setIsre(Integer.valueOf(item.getIsre()));
        sch.setAddr(item.getAddr());
        sch.setDesc(item.getDesc());
        String sysid = item.getSysid();
        if (StringUtil.isNotNull(sysid)) {
            sch.setEvent_id(sysid);
        } else {
            sch.setEvent_id("0");
        }
        String im = item.getIsmeet();
        if (StringUtil.isNotNull(im) && im.equalsIgnoreCase("1")) {
            sch.setIsmeet("1");
            sch.setRef(item.getRefid());
            sch.setMeet_json(JSON.toJSONString(item));
            sch.setHx_grpid(item.getHx_grpid());
            if (StringUtil.isNotNull(item.getGrpid())) {
                sch.setGrpid(Integer.valueOf(item.getGrpid()));
            }
            List<String> u_ids1_list = JSON.parseObject(item.getU_ids(), new TypeReference<List<String>>() {
            });
            if (u_ids1_list.size() > 0) {
                sch.setUserlst(StringUtil.join(u_ids1_list, ","));
            }
        } else {
            sch.setIsmeet("0");
        }
        sch.setIsspan(Integer.valueOf(item.getIsspan()));
        Calendar cal = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(item.getSt()), item.getTzid());
        sch.setYear(cal.get(Calendar.YEAR));
        sch.setMonth(cal.get(Calendar.MONTH) + 1);
        sch.setDay(cal.get(Calendar.DAY_OF_MONTH));

        List<AttBean> attList = new ArrayList<>();
        if (StringUtil.isNotNull(item.getVoice())) {
            AttBean vAttBean = new AttBean();
            vAttBean.setFlag(11);
            vAttBean.setHttp_path(item.getVoice());
            vAttBean.setTbl_name("schedule");
            vAttBean.setFile_type("table_voice");
            attList.add(vAttBean);
        }
        if (StringUtil.isNotNull(item.getImglst())) {
            List<String> imgList = StringUtil.strToList(item.getImglst());
            for (String str : imgList) {
                AttBean iAttBean = new AttBean();
                iAttBean.setFlag(11);
                iAttBean.setHttp_path(str);
                iAttBean.setTbl_name("schedule");
                iAttBean.setFile_type("table_img");
                attList.add(iAttBean);
            }
        }
        sch.setAlarm(item.getAlarm());
        // Both the created and modified timestamps take the item's c value, with 0L as the
        // fallback passed to LongUtil.
        sch.setC(LongUtil.parseLong(item.getC(), 0L));
        sch.setSync_flag(1);
        sch.setMongo_id(item.getId());
        sch.setM(LongUtil.parseLong(item.getC(), 0L));

        inDb = String.valueOf(calendarDao.saveSchedule(sch));
        sch.setId(inDb);
        if (attList.size() > 0) {
            AttDao attDao = new AttDao(context);
            attDao.saveAttList(attList, Integer.parseInt(inDb));
        }
        SchUtils.splitSchDays(context, sch);

        MainActivity actvity = MainActivity.instance;
        if (actvity != null) {
            actvity.RefreshCalendar(null);
        }
        return inDb;
    }

    /**
     * calendarDao is created lazily here, and reSaveSch and reSaveMySch are called only from this
     * method, so it is never null when they use it. The owner id is read from the owner JSON and
     * compared with the logged-in user id to choose the lookup. Own schedules are matched by mongo
     * id, where -1 means absent. Other users' schedules are matched by ref. Every path opens the
     * viewer with the stored SELECT_TIME preference and "from" set to "self".
     */
    private void toSchView(MyMeetBean item) {
        if (calendarDao == null) {
            calendarDao = new CalendarDao(context);
        }
        String author = JSON.parseObject(item.getOwner()).getString("id");
        if (author.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {//我的多人日程，因为每个日程的id是唯一的，所以只要去查表怎么有没自己的这个如果有，直接手动打开即可
            int pkid = calendarDao.getPkidByMongoid(item.getId());
            if (pkid != -1) {
                startActivity(new Intent(context, SchLocalViewActivity.class).putExtra("sch_id",
                        String.valueOf(pkid))
                                .putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"))
                                .putExtra("from", "self"));
            } else {
                String id = reSaveMySch(item);
                if (StringUtil.isNotNull(id) && !id.equalsIgnoreCase("-1")) {
                    startActivity(new Intent(context, SchLocalViewActivity.class).putExtra("sch_id",
                            id)
                                    .putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"))
                                    .putExtra("from", "self"));
                }
            }
        } else {
            SchNewBean schNewBean = calendarDao.getSchOneByRef(item.getId());
            if (schNewBean != null) {
                // An isspan value of 0 means the row is a whole schedule and can be opened
                // directly. Otherwise the row is one split day, and span_ref points to the parent
                // row, which is the one opened.
                if (schNewBean.getIsspan() == 0) {
                    startActivity(new Intent(context, SchLocalViewActivity.class).putExtra("sch_id",
                            schNewBean.getId())
                                    .putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"))
                                    .putExtra("from", "self"));
                } else {
                    int schid = schNewBean.getSpan_ref();
                    schNewBean = calendarDao.getSchOne(String.valueOf(schid));
                    if (schNewBean != null) {//说明父日程还在当前id下存在没删除
                        startActivity(new Intent(context, SchLocalViewActivity.class).putExtra("sch_id",
                                schNewBean.getId())
                                        .putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"))
                                        .putExtra("from", "self"));
                    } else {
                        ToastUtil.show(context, "此会议已被删除", 0);
                    }
                }

            } else {
                // No local copy exists yet, so a copy is saved first. The viewer is then opened
                // with the new id, unless the save returned "-1" or an empty id.
                String id = reSaveSch(item);
                if (StringUtil.isNotNull(id) && !id.equalsIgnoreCase("-1")) {
                    startActivity(new Intent(context, SchLocalViewActivity.class).putExtra("sch_id",
                            id)
                                    .putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"))
                                    .putExtra("from", "self"));
                }
            }
        }

    }
}
