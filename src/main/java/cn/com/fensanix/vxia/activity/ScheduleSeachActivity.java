/*
 * Lets the user search their schedules, to-dos, records and anniversary entries by keyword, and
 * lists the matches in one sectioned list. A search runs loadData, which starts one background
 * query per category and waits for them on a latch. The results are merged into a fresh page-state
 * map, then flattened into the adapter as header rows, item rows and optional "more" rows. Tapping
 * a "more" row calls loadData again with that row's key, which fetches the next page of just that
 * category. Tapping an item opens the detail screen that matches its kind.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.ScheduleSearchAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SearchModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.list.XListView;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.StackViewTouchListener;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.CircularImage;

import com.google.ical.compat.jodatime.DateTimeIterator;
import com.google.ical.compat.jodatime.DateTimeIteratorFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportHelper;

import org.joda.time.DateTimeZone;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

//搜索
public class ScheduleSeachActivity extends BaseActivity {

    /**
     * Keys into dataMap, one per result category; loadData reads and writes each category's
     * SearchModel through these keys.
     */
    public static final String sch_key = "1";
    public static final String todo_key = "2";
    public static final String jishi_key = "3";
    public static final String annday_key = "4";
    /**
     * Holds the paging state and accumulated results for each category. It is created lazily by
     * getDataMap and nulled by every new search, so each new search starts from fresh
     * SearchModels.
     */
    private HashMap<String, SearchModel> dataMap;

    @ViewInject(R.id.schedule_search_etSearch)
    EditText serch_text;
    @ViewInject(R.id.schedule_search_ivDeleteText)
    ImageView delete_img;
    @ViewInject(R.id.schedule_xListView)
    XListView xListView;
    @ViewInject(R.id.pageRelativeLayout)
    RelativeLayout pageRelativeLayout;

    /**
     * Floating back-to-top button built in addFloatButton; onScroll shows or hides it.
     */
    private View upToTopView;
    private ScheduleSearchAdapter schedulelistAdapter;
    @ViewInject(R.id.schedule_xListView_empty_tip)
    View schedule_xListView_empty_tip;

    /**
     * Keyword of the latest non-empty search. Page loads reuse it, so "more" pages keep querying
     * the original keyword even after the input box has been edited.
     */
    private String searchText;


    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_search);
        x.view().inject(this);
        schedulelistAdapter = new ScheduleSearchAdapter(this);
        // The adapter reports two kinds of taps: a tap on a result row, and a tap on a section's
        // "more" row, which passes that row's key.
        schedulelistAdapter.setListener(new ScheduleSearchAdapter.onItemClickListener() {
            @Override
            public void onItemListClick(SchNewBean schNewBean) {
                // The star field selects the target screen. A value compared equal to "j" opens
                // the to-do editor and "R" opens anniversary details. A missing value falls back
                // to "b", and "b" or any other value opens the schedule view.
                String todoOrJiShi = "b";
                if (StringUtil.isNotNull(schNewBean.getStar())) {
                    todoOrJiShi = schNewBean.getStar();
                }
                if (StringUtil.equalsIgnoreCase("j", todoOrJiShi)) {
                    // 点击待办列表
                    startActivity(new Intent(ScheduleSeachActivity.this, NewSchTodoAnndaysActivity.class).putExtra("onlyIndex", 2).putExtra("todo_id", schNewBean.getId()));
                } else if (StringUtil.equalsIgnoreCase("R", todoOrJiShi)) {
                    // 点击纪念日列表
                    Intent intent = new Intent(ScheduleSeachActivity.this, AnndayDetailActivity.class);
                    intent.putExtra("anndayBean_id", schNewBean.getId());
                    startActivity(intent);
                } else {
                    // For schedules, selectTime is the day the schedule view should open on. It
                    // starts as the item's own day, and it is replaced for cross-day and repeating
                    // items unless sch_type is 4.
                    String selectTime = schNewBean.getActualYMD();
                    if (schNewBean.getSch_type() != 4) {
                        if (schNewBean.isCrossDay()) {//如果是跨天日程
                            // A missing start or end is copied from the other, so a one-sided
                            // range collapses to a single day. Text that cannot be parsed falls
                            // back to 0 millis.
                            String startStr = schNewBean.getSt();
                            String endStr = schNewBean.getEt();
                            if (StringUtil.isEmpty(startStr)) {
                                startStr = endStr;
                            }
                            if (StringUtil.isEmpty(endStr)) {
                                endStr = startStr;
                            }


                            long st = LongUtil.parseLong(startStr, 0);
                            long et = LongUtil.parseLong(endStr, 0);

                            java.util.Calendar calendarStart = java.util.Calendar.getInstance();
                            calendarStart.setTimeInMillis(st);
                            calendarStart = DateUtil.getCalendarStartForADay(calendarStart);

                            java.util.Calendar calendarEnd = java.util.Calendar.getInstance();
                            calendarEnd.setTimeInMillis(et);
                            calendarEnd = DateUtil.getCalendarEndForADay(calendarEnd);

                            java.util.Calendar calendarNow = java.util.Calendar.getInstance();
                            // This clamps today into the range from the start day's beginning to
                            // the end day's end. For example, with a range of the 10th to the
                            // 12th, opening on the 5th selects the 10th, on the 20th selects the
                            // 12th, and on the 11th selects the 11th.
                            if (calendarNow.before(calendarStart)) {
                                selectTime = DateUtil.formatToYYMMDD(calendarStart);
                            } else if (calendarNow.after(calendarEnd)) {
                                selectTime = DateUtil.formatToYYMMDD(calendarEnd);
                            } else {
                                selectTime = DateUtil.formatToYYMMDD(calendarNow);
                            }

                        } else if (schNewBean.isRepeatSch()) {
                            // 重复日程：取今天起的下一次发生时间
                            String startStr = schNewBean.getSt();
                            String endStr = schNewBean.getEt();
                            if (StringUtil.isEmpty(startStr)) {
                                startStr = endStr;
                            }
                            long lttime = LongUtil.parseLong(startStr, 0);
                            String rrule = schNewBean.getRrule();
                            if (StringUtil.isNotNull(rrule)) {
                                try {
                                    // The recurrence is expanded from the stored start time in the
                                    // item's time zone, and the "RRULE:" prefix is added because
                                    // the stored rule lacks it.
                                    org.joda.time.DateTimeZone dateTimeZone = DateTimeZone.forID(schNewBean.getTzid());
                                    DateTimeIterator recurrences;
                                    recurrences = DateTimeIteratorFactory.createDateTimeIterable("RRULE:" + rrule, new org.joda.time.MutableDateTime(lttime), dateTimeZone, true).iterator();
                                    java.util.Calendar calendarNow = java.util.Calendar.getInstance();
                                    // advanceTo skips occurrences before midnight today. For
                                    // example, with a weekly rule starting on a past Monday,
                                    // searching on a Wednesday yields next Monday. If no
                                    // occurrence remains, lttime keeps the original start.
                                    recurrences.advanceTo(new org.joda.time.MutableDateTime(DateUtil.getCalendarStartForADay(calendarNow).getTimeInMillis()));
                                    if (recurrences.hasNext()) {
                                        org.joda.time.DateTime dateTime = recurrences.next();
                                        lttime = dateTime.getMillis();
                                    }
                                } catch (ParseException e) {
                                    // 规则无法解析时沿用开始时间
                                }
                            }
                            // This point is reached with the next occurrence, or with the raw
                            // start time if the rule is empty or fails to parse.
                            java.util.Calendar calendarStart = java.util.Calendar.getInstance();
                            calendarStart.setTimeInMillis(lttime);
                            selectTime = DateUtil.formatToYYMMDD(calendarStart);
                        }
                    }
                    // Every schedule item, whatever its type, opens the same local view with the
                    // computed day and "self" as its origin.
                    startActivity(new Intent(ScheduleSeachActivity.this, SchLocalViewActivity.class).putExtra("sch_id", schNewBean.getId()).putExtra("selectTime", selectTime).putExtra("from", "self"));
                }

            }

            @Override
            public void onItemMoreClick(String key) {
                // isRefresh is true here, so the existing results are kept and only the category
                // named by key gets its next page.
                loadData(true, key);
            }
        });

        xListView.setAdapter(schedulelistAdapter);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setEmptyView(schedule_xListView_empty_tip);

        xListView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The button appears once the list is scrolled past the 16th row, and it hides
                // again near the top.
                if (upToTopView != null) {
                    if (firstVisibleItem > 15) {
                        upToTopView.setVisibility(View.VISIBLE);
                    } else {
                        upToTopView.setVisibility(View.GONE);
                    }
                }

            }
        });

        serch_text.addTextChangedListener(textWatcher);
        serch_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action hides the keyboard and runs the same path as the
                // search icon. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    searchOnclick(null);
                    return true;
                }
                return false;
            }
        });

        addFloatButton();

        // The keyboard opens immediately so the user can type a query on arrival.
        SupportHelper.showSoftInput(serch_text);

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String input = editable.toString();
            // The clear icon shows only while the box has text.
            if (input.equalsIgnoreCase("")) {
                delete_img.setVisibility(View.GONE);
            } else {
                delete_img.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Builds a 50dp circular button labelled "back to top" and pins it 20dp from the page's
     * bottom-right corner. A tap or a long press smooth-scrolls the list to row 0.
     */
    private void addFloatButton() {
        upToTopView = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(50), DensityUtil.dip2px(50));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
        upToTopView.setLayoutParams(lp);
        pageRelativeLayout.addView(upToTopView);

        CircularImage iv_logo = new CircularImage(this);
        ((RelativeLayout) upToTopView).addView(iv_logo);
        iv_logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.calendarinfo_point_32afff_shape));
        iv_logo.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

        TextView tv = new TextView(this);
        ((RelativeLayout) upToTopView).addView(tv);
        tv.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        tv.setText("返回\n顶部");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);

        upToTopView.setOnTouchListener(new StackViewTouchListener(upToTopView, DensityUtil.dip2px(18) / 4, 500, true));

        upToTopView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                xListView.smoothScrollToPosition(0);
                return true;
            }
        });
        upToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xListView.smoothScrollToPosition(0);
            }
        });
    }


    @Override
    public void initData() {

    }

    @Event(R.id.schedule_search_ivDeleteText)
    private void deleteOnclick(View view) {
        serch_text.setText("");
    }

    @Event(R.id.schedule_search_ivSearch)
    private void searchOnclick(View view) {
        // Empty input does nothing. Otherwise the keyword is stored and the list is cleared at
        // once, then loadData(false, "") starts a new search across all four categories.
        String input = serch_text.getText().toString();
        if (!StringUtil.isEmpty(input)) {
            searchText = input;
            schedulelistAdapter.clear();
            schedulelistAdapter.notifyDataSetChanged();
            loadData(false, "");
        }
    }

    @Event(R.id.scheduleSearch_btnBack)
    private void BackOnclick(View view) {
        SupportHelper.hideSoftInput(serch_text);
        finish();
    }

    /**
     * 获取数据的map
     */
    private HashMap<String, SearchModel> getDataMap() {
        // Created on first use after a reset, with one empty SearchModel per category key, so
        // get() on the four keys never returns null.
        if (dataMap == null) {
            dataMap = new HashMap<>();
            dataMap.put(sch_key, new SearchModel());
            dataMap.put(todo_key, new SearchModel());
            dataMap.put(jishi_key, new SearchModel());
            dataMap.put(annday_key, new SearchModel());
        }
        return dataMap;
    }

    /**
     * Runs one query per selected category on its own thread, and each thread appends its page to
     * that category's list and records the total. The calling thread then waits on a latch before
     * rebuilding the adapter from all accumulated lists. An empty key selects all four categories,
     * and a "<category>_bottom" key selects only that category.
     */
    public void loadData(final boolean isRefresh, final String key) {
        SupportHelper.hideSoftInput(serch_text);
        showDialog(ScheduleSeachActivity.this);

        // A new search discards the old state, so page indexes and lists restart in the models
        // that getDataMap creates.
        if (!isRefresh) {
            dataMap = null;
        }
        // 日程
        final SearchModel oldSchSearchModel = getDataMap().get(sch_key);
        // 待办
        final SearchModel oldTodoSearchModel = getDataMap().get(todo_key);
        // 纪事
        final SearchModel oldJishiSearchModel = getDataMap().get(jishi_key);
        // 会忆
        final SearchModel oldAnndaySearchModel = getDataMap().get(annday_key);
        // On a "more" request, the selected categories advance one page before their queries run,
        // and each query reads the advanced index.
        if (isRefresh) {
            if (StringUtil.isEmpty(key) || StringUtil.equalsIgnoreCase("sch_bottom", key)) {
                oldSchSearchModel.setPageIndex(oldSchSearchModel.getPageIndex() + 1);
            }
            if (StringUtil.isEmpty(key) || StringUtil.equalsIgnoreCase("todo_bottom", key)) {
                oldTodoSearchModel.setPageIndex(oldTodoSearchModel.getPageIndex() + 1);
            }
            if (StringUtil.isEmpty(key) || StringUtil.equalsIgnoreCase("jishi_bottom", key)) {
                oldJishiSearchModel.setPageIndex(oldJishiSearchModel.getPageIndex() + 1);
            }
            if (StringUtil.isEmpty(key) || StringUtil.equalsIgnoreCase("annday_bottom", key)) {
                oldAnndaySearchModel.setPageIndex(oldAnndaySearchModel.getPageIndex() + 1);
            }
        }

        // The latch counts one per thread started: 4 for an empty key, 1 otherwise. If the key
        // matches no "_bottom" value, no thread starts, and the wait ends only at its 5-second
        // limit.
        final CountDownLatch countDownLatch = new CountDownLatch(StringUtil.isEmpty(key) ? 4 : 1);
        if (StringUtil.isEmpty(key) || StringUtil.equalsIgnoreCase("sch_bottom", key)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String loginUserid = MyPreference.getInstance().getLoginUserId();
                    SearchModel searchModel = CalendarDao.getInstance().getScheduleByFilterName(loginUserid, searchText, oldSchSearchModel.getPageIndex(), oldSchSearchModel.getPageSize());
                    // Appending, rather than replacing, lets "more" pages pile up below the
                    // earlier ones. The total count feeds hasMore when the list is rebuilt.
                    getDataMap().get(sch_key).getList().addAll(searchModel.getList());
                    getDataMap().get(sch_key).setTotalCount(searchModel.getTotalCount());
                    countDownLatch.countDown();
                }
            }).start();
        }

        if (StringUtil.isEmpty(key) || StringUtil.equalsIgnoreCase("todo_bottom", key)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String loginUserid = MyPreference.getInstance().getLoginUserId();
                    SearchModel searchModel = CalendarDao.getInstance().getTodoByFilterName(loginUserid, searchText, oldTodoSearchModel.getPageIndex(), oldTodoSearchModel.getPageSize());
                    getDataMap().get(todo_key).getList().addAll(searchModel.getList());
                    getDataMap().get(todo_key).setTotalCount(searchModel.getTotalCount());
                    countDownLatch.countDown();
                }
            }).start();
        }

        if (StringUtil.isEmpty(key) || StringUtil.equalsIgnoreCase("jishi_bottom", key)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SearchModel searchModel = TodoDao.getInstance().getLiShiByFilterName(searchText, oldJishiSearchModel.getPageIndex(), oldJishiSearchModel.getPageSize());
                    getDataMap().get(jishi_key).getList().addAll(searchModel.getList());
                    getDataMap().get(jishi_key).setTotalCount(searchModel.getTotalCount());
                    countDownLatch.countDown();
                }
            }).start();
        }

        if (StringUtil.isEmpty(key) || StringUtil.equalsIgnoreCase("annday_bottom", key)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SearchModel searchModel = AnndaysDao.getInstance().getAnndayListByFilterName(searchText, oldAnndaySearchModel.getPageIndex(), oldAnndaySearchModel.getPageSize());
                    getDataMap().get(annday_key).getList().addAll(searchModel.getList());
                    getDataMap().get(annday_key).setTotalCount(searchModel.getTotalCount());
                    countDownLatch.countDown();
                }
            }).start();
        }

        // The wait is capped at 5 seconds. A query that has not finished by then is simply missing
        // from this rebuild.
        try {
            countDownLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Flattens the categories in a fixed order: schedules, to-dos, records, anniversaries. A
        // non-empty category adds a "_top" header row, then its items, then a "_bottom" row only
        // if hasMore says more pages exist. Empty categories add nothing.
        List<SchNewBean> newList = new ArrayList<>();
        if (getDataMap().get(sch_key).getList() != null && getDataMap().get(sch_key).getList().size() > 0) {
            SchNewBean schNewBean = new SchNewBean();
            schNewBean.setStar("sch_top");
            newList.add(schNewBean);
            newList.addAll(getDataMap().get(sch_key).getList());
            if (getDataMap().get(sch_key).hasMore()) {
                SchNewBean oth = new SchNewBean();
                oth.setStar("sch_bottom");
                newList.add(oth);
            }
        }
        if (getDataMap().get(todo_key).getList() != null && getDataMap().get(todo_key).getList().size() > 0) {
            SchNewBean schNewBean = new SchNewBean();
            schNewBean.setStar("todo_top");
            newList.add(schNewBean);
            newList.addAll(getDataMap().get(todo_key).getList());
            if (getDataMap().get(todo_key).hasMore()) {
                SchNewBean oth = new SchNewBean();
                oth.setStar("todo_bottom");
                newList.add(oth);
            }
        }
        if (getDataMap().get(jishi_key).getList() != null && getDataMap().get(jishi_key).getList().size() > 0) {
            SchNewBean schNewBean = new SchNewBean();
            schNewBean.setStar("jishi_top");
            newList.add(schNewBean);
            newList.addAll(getDataMap().get(jishi_key).getList());
            if (getDataMap().get(jishi_key).hasMore()) {
                SchNewBean oth = new SchNewBean();
                oth.setStar("jishi_bottom");
                newList.add(oth);
            }
        }
        if (getDataMap().get(annday_key).getList() != null && getDataMap().get(annday_key).getList().size() > 0) {
            SchNewBean schNewBean = new SchNewBean();
            schNewBean.setStar("annday_top");
            newList.add(schNewBean);
            newList.addAll(getDataMap().get(annday_key).getList());
            if (getDataMap().get(annday_key).hasMore()) {
                SchNewBean oth = new SchNewBean();
                oth.setStar("annday_bottom");
                newList.add(oth);
            }
        }

        // The adapter is rebuilt wholesale with the keyword for highlighting, so earlier rows are
        // not duplicated on "more" loads.
        schedulelistAdapter.clear();
        schedulelistAdapter.setSearchKeyWord(searchText);
        schedulelistAdapter.addBeans(newList);
        schedulelistAdapter.notifyDataSetChanged();
        endDialog();
    }
}
