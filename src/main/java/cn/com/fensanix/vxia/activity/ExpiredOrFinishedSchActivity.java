/*
 * Shows the signed-in user's expired schedule items, or their finished items under two tabs, in
 * one pull-to-refresh list. initData reads the mode from the launching intent and calls onRefresh.
 * onRefresh and onLoadMore pick a loader from currentExpiredOrFinishedSch_Status and move the
 * shared page counter. Each loader shows a progress dialog and queries CalendarDao on a
 * ThreadManager worker thread. Back on the UI thread it decides whether load-more stays enabled,
 * fills or creates the list adapter, and stops the list animations through onLoad. Tab clicks
 * switch the status and reload from page 1.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.ExpiredOrFinishedSchAdapter;
import cn.com.fensanix.vxia.adapter.ToDoAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.list.XListView;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 已完成和已过期的日程 */
public class ExpiredOrFinishedSchActivity extends AbstractWhiteActivity
    implements XListView.IXListViewListener, View.OnClickListener {

  /**
   * Mode values: 1 and 2 arrive as intent extras, while 3 and 4 are the to-do and schedule tabs of
   * the finished view that mode 2 is turned into.
   */
  public static final int ExpiredOrFinishedSch_HasExpired = 1;
  public static final int ExpiredOrFinishedSch_Finish = 2;
  public static final int ExpiredOrFinishedSch_Finish_ToDo = 3;
  public static final int ExpiredOrFinishedSch_Finish_Sch = 4;
  /**
   * 0 means the intent carried no mode; initData closes the screen in that case.
   */
  private int currentExpiredOrFinishedSch_Status = 0;

  /**
   * Tab header views; onClick swaps the visible underline and the highlighted and gray text colors
   * between the schedule and to-do tabs.
   */
  private LinearLayout changeLayout_schLinearLayout;
  private TextView changeLayout_schTextView;
  private View changeLayout_schLineView;
  private LinearLayout changeLayout_todoLinearLayout;
  private TextView changeLayout_todoTextView;
  private View changeLayout_todoLineView;

  private XListView listView;

  @Override
  public void initData() {
    super.initData();

    Intent i = getIntent();
    currentExpiredOrFinishedSch_Status =
        i.getIntExtra("currentExpiredOrFinishedSch_Status", 0);
    // finish() does not return early, so onRefresh below still runs; with status 0 it matches no
    // branch and loads nothing.
    if (currentExpiredOrFinishedSch_Status == 0) {
      finish();
    } else if (currentExpiredOrFinishedSch_Status == ExpiredOrFinishedSch_HasExpired) {
      AbsGetTitleTextView().setText("已过期");
    } else if (currentExpiredOrFinishedSch_Status == ExpiredOrFinishedSch_Finish) {
      AbsGetTitleTextView().setText("已完成");
      // Status 2 is replaced by the to-do tab status, so onRefresh, which only checks 1, 3 and 4,
      // has a loader to choose.
      currentExpiredOrFinishedSch_Status = ExpiredOrFinishedSch_Finish_ToDo; // 默认先展示待办
    }
    onRefresh();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    absSetContentView(R.layout.activity_expiredorfinishsch);
    // initView must come first because initData ends in onRefresh, and the loaders use listView.
    initView();
    initData();
  }

  private void initView() {
    listView = findViewById(R.id.activity_expiredorfinishsch_xListView);
    // Both pull directions start enabled; the loaders turn load-more off once a page comes back
    // short.
    listView.setPullRefreshEnable(true);
    listView.setPullLoadEnable(true);
    listView.setOnItemClickListener(new CustomItemClickListener());
    listView.setXListViewListener(this);
    changeLayout_schLinearLayout =
        findViewById(R.id.activity_expiredorfinishsch_changeLayout_schLinearLayout);
    changeLayout_schTextView =
        findViewById(R.id.activity_expiredorfinishsch_changeLayout_schTextView);
    changeLayout_schLineView =
        findViewById(R.id.activity_expiredorfinishsch_changeLayout_schLineView);
    changeLayout_todoLinearLayout =
        findViewById(R.id.activity_expiredorfinishsch_changeLayout_todoLinearLayout);
    changeLayout_todoTextView =
        findViewById(R.id.activity_expiredorfinishsch_changeLayout_todoTextView);
    changeLayout_todoLineView =
        findViewById(R.id.activity_expiredorfinishsch_changeLayout_todoLineView);
    changeLayout_schLinearLayout.setOnClickListener(this);
    changeLayout_todoLinearLayout.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.activity_expiredorfinishsch_changeLayout_schLinearLayout:
        changeLayout_schLineView.setVisibility(View.VISIBLE);
        changeLayout_todoLineView.setVisibility(View.INVISIBLE);
        changeLayout_schTextView.setTextColor(
            ContextCompat.getColor(
                ExpiredOrFinishedSchActivity.this, R.color.color_32afff));
        changeLayout_todoTextView.setTextColor(
            ContextCompat.getColor(
                ExpiredOrFinishedSchActivity.this, R.color.color_4a4a4a));

        // Choosing a tab always restarts at page 1 through onRefresh; this status is served by
        // loadFinishToDoData, the same loader as the to-do tab.
        currentExpiredOrFinishedSch_Status = ExpiredOrFinishedSch_Finish_Sch;
        onRefresh();
        break;
      case R.id.activity_expiredorfinishsch_changeLayout_todoLinearLayout:
        changeLayout_schLineView.setVisibility(View.INVISIBLE);
        changeLayout_todoLineView.setVisibility(View.VISIBLE);
        changeLayout_schTextView.setTextColor(
            ContextCompat.getColor(
                ExpiredOrFinishedSchActivity.this, R.color.color_4a4a4a));
        changeLayout_todoTextView.setTextColor(
            ContextCompat.getColor(
                ExpiredOrFinishedSchActivity.this, R.color.color_32afff));

        currentExpiredOrFinishedSch_Status = ExpiredOrFinishedSch_Finish_ToDo;
        onRefresh();
        break;
      default:
        break;
    }
  }

  /**
   * Acts only in expired mode; clicks on rows of the finished tabs open nothing.
   */
  class CustomItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      if (currentExpiredOrFinishedSch_Status == ExpiredOrFinishedSch_HasExpired) {
        ExpiredOrFinishedSchAdapter adapter = null;
        if (listView.getAdapter() != null) {
          // The list can hand back its adapter wrapped in a HeaderViewListAdapter, so the
          // ExpiredOrFinishedSchAdapter is unwrapped before items are read.
          if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter =
                (HeaderViewListAdapter) listView.getAdapter();
            if (headerViewListAdapter != null) {
              adapter = (ExpiredOrFinishedSchAdapter) headerViewListAdapter.getWrappedAdapter();
            }
          } else {
            adapter = (ExpiredOrFinishedSchAdapter) listView.getAdapter();
          }
        }

        if (null != adapter) {
          // position counts the list's header row, so position - 1 indexes the adapter's own rows:
          // the first data row, at position 1, maps to item 0.
          SchNewBean bean = (SchNewBean) adapter.getItem(position - 1);
          // Rows whose star is "ymd" are the date titles inserted by loadExpiredData, so they are
          // not opened as schedule items.
          if (null != bean && !StringUtil.equalsIgnoreCase(bean.getStar(), "ymd")) {
            Intent intent =
                new Intent(ExpiredOrFinishedSchActivity.this, SchLocalViewActivity.class);
            intent.putExtra("sch_id", bean.getId());
            intent.putExtra("selectTime", bean.getActualYMD());
            intent.putExtra("from", "self");
            startActivity(intent);
          }
        }
      }
    }
  }

  /**
   * hasFinishedPageCount is the page size passed to every query; page is 1-based, reset by
   * onRefresh and incremented by onLoadMore.
   */
  private int hasFinishedPageCount = 20;
  private int page = 1;

  // 获取已经过期的数据，并按日期插入分组标题
  private void loadExpiredData(final int page, final int hasFinishedPageCount,
      final boolean needClearData) {
    {
      // The dialog stays up until endDialog in the last UI-thread block, after the adapter is
      // updated.
      showCustomProgressDialog(ExpiredOrFinishedSchActivity.this, "", false, false);
      {
        new ThreadManager.MyCommonThread() {
          @Override
          public void onMySynchronousTask() {
            super.onMySynchronousTask();
            final List<SchNewBean> dataList = new ArrayList<SchNewBean>();
            // The database query runs on the worker thread; only view changes are posted back with
            // runOnUiThread.
            final List<SchNewBean> list = CalendarDao.getInstance().getExpiredSchList(
                MyPreference.getInstance().getLoginUserId(), page, hasFinishedPageCount);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // A full page suggests more rows may follow: with a size of 20, 20 returned rows
                // keep load-more on, while 19 rows or a null list turn it off.
                if (null != list && list.size() >= hasFinishedPageCount) {
                  getListView(ExpiredOrFinishedSchActivity.this).setPullLoadEnable(true);
                } else {
                  getListView(ExpiredOrFinishedSchActivity.this).setPullLoadEnable(false);
                }
              }
            });
            // A title row goes before each run of equal actual dates, so for items dated A, A, B
            // the list becomes title A, A, A, title B, B. The title is a clone of the run's first
            // item with its star set to "ymd".
            if (null != list && !list.isEmpty()) {
              String ymd = "";
              for (SchNewBean schNewBean : list) {
                if (!StringUtil.equalsIgnoreCase(ymd, schNewBean.getActualYMD())) {
                  ymd = schNewBean.getActualYMD();
                  // If the clone comes back null, the title row is skipped and the item is still
                  // added.
                  SchNewBean temp_ymd = (SchNewBean) schNewBean.clone();
                  if (null != temp_ymd) {
                    temp_ymd.setStar("ymd");
                    dataList.add(temp_ymd);
                  }
                }
                dataList.add(schNewBean);
              }
            }
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                endDialog();
                // The first load creates the adapter. Later loads expect the list to return it
                // wrapped in HeaderViewListAdapter and reuse it.
                if (getListView(ExpiredOrFinishedSchActivity.this).getAdapter() == null) {
                  ExpiredOrFinishedSchAdapter adapter = new ExpiredOrFinishedSchAdapter(ExpiredOrFinishedSchActivity.this);
                  adapter.addList(dataList);
                  getListView(ExpiredOrFinishedSchActivity.this).setAdapter(adapter);
                } else {
                  ExpiredOrFinishedSchAdapter adapter = (ExpiredOrFinishedSchAdapter) ((HeaderViewListAdapter) getListView(ExpiredOrFinishedSchActivity.this).getAdapter()).getWrappedAdapter();
                  // A refresh replaces the rows, and load-more appends the new page after them.
                  if (needClearData) {
                    adapter.removeAllList();
                  }
                  adapter.addList(dataList);
                  adapter.notifyDataSetChanged();
                }
                onLoadComplete(ExpiredOrFinishedSchActivity.this);
              }
            });
          }
        }.start();
      }
    }
  }

  /**
   * Loads one page of finished to-do items, for both finished tabs, through
   * CalendarDao.getHasFinishedTodo. It uses the same worker-thread then UI-thread pattern as
   * loadExpiredData but inserts no date titles.
   */
  private void loadFinishToDoData(final int page, final int hasFinishedPageCount,
      final boolean needClearData) {
    {
      showCustomProgressDialog(ExpiredOrFinishedSchActivity.this, "", false, false);
      {
        new ThreadManager.MyCommonThread() {
          @Override
          public void onMySynchronousTask() {
            super.onMySynchronousTask();
            final List todoBeans = CalendarDao.getInstance().getHasFinishedTodo(
                MyPreference.getInstance().getLoginUserId(), page, hasFinishedPageCount);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (null != todoBeans) {
                  // Same page rule as the expired loader: fewer rows than the page size, or a null
                  // result, disables load-more.
                  if (todoBeans.size() < hasFinishedPageCount) {
                    getListView(ExpiredOrFinishedSchActivity.this).setPullLoadEnable(false);
                  } else {
                    getListView(ExpiredOrFinishedSchActivity.this).setPullLoadEnable(true);
                  }
                } else {
                  getListView(ExpiredOrFinishedSchActivity.this).setPullLoadEnable(false);
                }
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) getListView(ExpiredOrFinishedSchActivity.this).getAdapter();
                if (null != headerViewListAdapter && headerViewListAdapter.getWrappedAdapter() instanceof ToDoAdapter) {
                  ToDoAdapter toDoAdapter = (ToDoAdapter) headerViewListAdapter.getWrappedAdapter();
                  if (needClearData) {
                    // Refresh clears before adding, and load-more keeps the earlier pages.
                    toDoAdapter.clear();
                  }
                  toDoAdapter.addBean(todoBeans);
                  toDoAdapter.notifyDataSetChanged();
                } else {
                  ToDoAdapter toDoAdapter = new ToDoAdapter(ExpiredOrFinishedSchActivity.this,
                      todoBeans, false);
                  toDoAdapter.setForExpired(true);
                  getListView(ExpiredOrFinishedSchActivity.this).setAdapter(toDoAdapter);
                }
                // The dialog closes only after the adapter is updated; onLoadComplete then stops
                // the pull animations.
                endDialog();
                onLoadComplete(ExpiredOrFinishedSchActivity.this);
              }
            });
          }
        }.start();
      }
    }


  }

  @Override
  public void onRefresh() {
    // Every mode restarts at page 1 and clears the existing rows.
    if (currentExpiredOrFinishedSch_Status == ExpiredOrFinishedSch_HasExpired) {
      page = 1;
      loadExpiredData(page, hasFinishedPageCount, true);
    } else if (currentExpiredOrFinishedSch_Status == ExpiredOrFinishedSch_Finish_ToDo) {
      page = 1;
      loadFinishToDoData(page, hasFinishedPageCount, true);
    } else if (currentExpiredOrFinishedSch_Status == ExpiredOrFinishedSch_Finish_Sch) {
      page = 1;
      loadFinishToDoData(page, hasFinishedPageCount, true);
    }

  }

  @Override
  public void onLoadMore() {
    // The page is incremented before loading: after page 1 the next pull fetches page 2, which is
    // appended.
    if (currentExpiredOrFinishedSch_Status == ExpiredOrFinishedSch_HasExpired) {
      page++;
      loadExpiredData(page, hasFinishedPageCount, false);
    } else if (currentExpiredOrFinishedSch_Status == ExpiredOrFinishedSch_Finish_ToDo) {
      page++;
      loadFinishToDoData(page, hasFinishedPageCount, false);
    } else if (currentExpiredOrFinishedSch_Status == ExpiredOrFinishedSch_Finish_Sch) {
      page++;
      loadFinishToDoData(page, hasFinishedPageCount, false);
    }
  }

  /**
   * Stops both pull animations and stamps the header with the current time in a year-month-day
   * pattern.
   */
  private void onLoad() {
    listView.stopRefresh();
    listView.stopLoadMore();
    Date date = new Date(System.currentTimeMillis());
    SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
    String str = format.format(date);
    listView.setRefreshTime(str);
  }

  /**
   * Static accessors give the inner listener and the anonymous thread classes access to the
   * activity's private state.
   */
  static XListView getListView(ExpiredOrFinishedSchActivity expiredOrFinishedSchActivity) {
    return expiredOrFinishedSchActivity.listView;
  }

  static int getCurrentExpiredOrFinishedSchStatus(
      ExpiredOrFinishedSchActivity expiredOrFinishedSchActivity) {
    return expiredOrFinishedSchActivity.currentExpiredOrFinishedSch_Status;
  }

  static void onLoadComplete(ExpiredOrFinishedSchActivity expiredOrFinishedSchActivity) {
    expiredOrFinishedSchActivity.onLoad();
  }

}
