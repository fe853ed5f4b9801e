/*
 * Shows the user's notices on two ViewPager pages: the left page holds notices whose isdel flag is
 * "0" and the right page holds all the others. Both adapters post taps back through one Handler,
 * which either opens the notice's target screen or asks to confirm deleting it. The first onResume
 * loads up to 99 notices under the request code "frist_loadnoticelist", and later reloads go
 * through initData under the activity's unique request code. onDataSucess filters each reply and
 * appends it to two master lists, and the adapters are refilled from those lists when a page is
 * selected. Every reload clears the adapters and both lists first, because adding to them only
 * appends.
 */
package cn.com.fensanix.vxia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.MyPageAdapter;
import cn.com.fensanix.vxia.adapter.NoticeAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.NoticeBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.list.XListView;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 通知列表
 */

public class NoticelistActivity extends BaseActivity implements XListView.IXListViewListener {

  @ViewInject(R.id.new_notice_text) TextView new_notice_text;
  @ViewInject(R.id.new_notice_over_text) TextView over_text;
  @ViewInject(R.id.notice_viewpager) ViewPager viewPager;
  @ViewInject(R.id.new_notice_view) View notice_view;
  @ViewInject(R.id.new_notice_over_view) View right_view;
  @ViewInject(R.id.noticelist_right_textView) Button rigth_btn;
  private ListView leftListView;  //未到期的
  private ListView rightListView; //过期的
  private android.app.AlertDialog.Builder dialog;
  /**
   * Stays true until the first onResume, which runs the initial load and then sets it to false.
   */
  private boolean isFrist = true;
  /**
   * Static reference to the live activity, set in onCreate and cleared in onDestroy; it lets other
   * code call setRefresh.
   */
  public static NoticelistActivity instance;

  private LinearLayout leftLayout;
  private LinearLayout rightLayout;

  private ImageView leftImageview;
  private TextView leftTextview;

  private ImageView rightImageview;
  private TextView rightTextview;


  private NoticeAdapter leftAdapter;
  private NoticeAdapter rightAdapter;
  /**
   * Master copies of each page's notices; onPageSelected rebuilds each adapter from these, so they
   * must be cleared before every reload or entries repeat.
   */
  private ArrayList<NoticeBean> leftNoticelist;
  private ArrayList<NoticeBean> rightNoticelist;

  /**
   * Set by setRefresh and cleared when a list_notice reply arrives; a later onResume reloads only
   * while it is true.
   */
  private boolean isRefresh = false;

  private View leftView;
  private View rightVeiw;

  /**
   * Both NoticeAdapters receive this handler; msg.obj carries the NoticeBean the user acted on.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case Constants.NOTICE_VIEW:
          //跳转到对应日程
          NoticeBean bean = (NoticeBean) msg.obj;
          toViewNotice(bean);
          //--直接打开消息
          break;
        case Constants.NOTICE_DEL:
          //删除通知,对话框
          NoticeBean del_notice = (NoticeBean) msg.obj;
          showDeleteDialog(del_notice);
          break;
      }
    }

  };

  /**
   * 过滤重复日程通知
   */
  private ArrayList<NoticeBean> doExt(ArrayList<NoticeBean> list) {
    // Keeps every bean except a re_sch notice whose ext JSON has vx_type "re_meet_change" and a
    // non-empty person other than "in_origin". For example, person "in_origin" is kept, person "x"
    // is dropped, and an empty person or missing ext is kept. Every bean needs a non-null type,
    // since equalsIgnoreCase is called on it.
    ArrayList<NoticeBean> newlist = new ArrayList<>();
    for (NoticeBean bean : list) {

      if (bean.getType().equalsIgnoreCase("re_sch")) {

        JSONObject ext = com.alibaba.fastjson.JSON.parseObject(bean.getExt());
        if (ext != null && ext.size() > 0) {
          String vx_type = ext.getString("vx_type");
          if (vx_type != null) {
            if (vx_type.equalsIgnoreCase("re_meet_change")) {
              String person = ext.getString("person");
              if (StringUtil.isNotNull(person)) {
                if (person.equalsIgnoreCase("in_origin")) {
                  newlist.add(bean);
                }
              } else {
                newlist.add(bean);
              }
            } else {
              newlist.add(bean);
            }
          } else {
            newlist.add(bean);
          }
        } else {
          newlist.add(bean);
        }
      } else {
        newlist.add(bean);
      }
    }

    return newlist;
  }

  /**
   * 切换到日程查看列表
   */
  private void goLocalSch(int id) {

    // The local schedule key goes in as a string, together with the stored SELECT_TIME preference,
    // and "self" marks the schedule as the user's own.
    Bundle mBundle = new Bundle();
    mBundle.putString("sch_id", String.valueOf(id));
    mBundle.putString("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
    mBundle.putString("from", "self");
    startActivity(SchLocalViewActivity.class, mBundle);
  }

  private void goWhere(NoticeBean bean) {
    //sys_notice
    String pageCode = bean.getPagecode();
    Bundle mBundle;
    if (pageCode.equalsIgnoreCase("cal")) {
      //最近
      MyApp.getMyApp().setMycurrentTabIndex(0);
      if (MainActivity.instance != null) {
        finish();
      } else {
        startActivity(MainActivity.class);
        finish();
      }
    } else if (pageCode.equalsIgnoreCase("todo")) {
      //代办
      MyApp.getMyApp().setMycurrentTabIndex(0);
      if (MainActivity.instance != null) {
        finish();
      } else {
        startActivity(MainActivity.class);
        finish();
      }
    } else if (pageCode.equalsIgnoreCase("msg")) {
      //消息
      MyApp.getMyApp().setMycurrentTabIndex(1);
      if (MainActivity.instance != null) {
        finish();
      } else {
        startActivity(MainActivity.class);
        finish();
      }
    } else if (pageCode.equalsIgnoreCase("contacts")) {
      //联系人
      MyApp.getMyApp().setMycurrentTabIndex(2);
      if (MainActivity.instance != null) {
        finish();
      } else {
        startActivity(MainActivity.class);
        finish();
      }
    } else if (pageCode.equalsIgnoreCase("apply")) {
      //申请
      startActivity(AddContactActivity.class);
    } else if (pageCode.equalsIgnoreCase("share")) {
      //分享
      startActivity(ShareAppActivity.class);
    } else if (pageCode.equalsIgnoreCase("setting")) {
      //设置
      startActivity(SetActivity.class);
    } else if (pageCode.equalsIgnoreCase("openurl")) {
      //打开网页
      mBundle = new Bundle();
      // For openurl the notice's xid holds the address to load.
      mBundle.putString("url", bean.getXid());
      mBundle.putString("title", "系统通知");
      startActivity(NoticeWebviewActivity.class, mBundle);
    } else {
      // Any other page code shows the xid as plain text in WebviewActivity.
      mBundle = new Bundle();
      mBundle.putString("type", "TXT");
      mBundle.putString("body", bean.getXid());
      mBundle.putString("from", "notice");
      startActivity(WebviewActivity.class, mBundle);
    }
  }

  private void initView() {

    List<View> views = new ArrayList<View>();
    LayoutInflater layoutInflater = getLayoutInflater();
    // Both pages inflate the same layout, so each view lookup below must go through its own page
    // root to get separate views.
    leftView = layoutInflater.inflate(R.layout.activity_white_listview, null);
    rightVeiw = layoutInflater.inflate(R.layout.activity_white_listview, null);

    views.add(leftView);
    views.add(rightVeiw);
    viewPager.setAdapter(new MyPageAdapter(views));
    viewPager.setCurrentItem(0);
    // Page changes refill the matching adapter and switch the tab styling; see
    // MyOnPageChangeListener.
    viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

    // Tapping a tab label moves the pager to page 0 or page 1.
    new_notice_text.setOnClickListener(new MyOnClickListener(0));
    over_text.setOnClickListener(new MyOnClickListener(1));

    //左边边list
    leftListView = (ListView) leftView.findViewById(R.id.list);
    rightListView = (ListView) rightVeiw.findViewById(R.id.list);

    leftLayout = (LinearLayout) leftView.findViewById(R.id.listview_default_lay);
    rightLayout = (LinearLayout) rightVeiw.findViewById(R.id.listview_default_lay);

    // Both adapters share the handler, so actions from either page end up in handleMessage.
    leftAdapter = new NoticeAdapter(this, handler);
    rightAdapter = new NoticeAdapter(this, handler);
    leftListView.setAdapter(leftAdapter);
    rightListView.setAdapter(rightAdapter);

    leftImageview = (ImageView) leftView.findViewById(R.id.list_default_imageview);
    leftTextview = (TextView) leftView.findViewById(R.id.list_default_textview);

    rightImageview = (ImageView) rightVeiw.findViewById(R.id.list_default_imageview);
    rightTextview = (TextView) rightVeiw.findViewById(R.id.list_default_textview);

    leftImageview.setImageResource(R.drawable.notice_default);
    rightImageview.setImageResource(R.drawable.notice_default);

    leftTextview.setText(getResources().getString(R.string.notice_default));
    rightTextview.setText(getResources().getString(R.string.notice_default));

    // One LayoutParams object, sized 82 by 81 dp converted to pixels, is applied to both
    // placeholder images.
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftImageview.getLayoutParams();

    lp.width = AppUtils.dip2px(context, 82f);
    lp.height = AppUtils.dip2px(context, 81f);
    leftImageview.setLayoutParams(lp);
    rightImageview.setLayoutParams(lp);
  }

  @Event(value = R.id.cktxTopbarLeftImageButton, type = View.OnClickListener.class) private void
  leftOnclick(View view) {
    finish();
  }

  @Event(value = R.id.noticelist_right_textView, type = View.OnClickListener.class) private void
  rightOnClick(View view) {
    showdialog();
  }

  @Override protected void onPause() {
    super.onPause();
    if (Constants.canUsePush) {
    }
  }

  @Override protected void onDestroy() {
    instance = null;
    super.onDestroy();
  }

  private void toViewNotice(NoticeBean bean) {
    String type = bean.getType();
    // Invitation and change notices open NoticeViewActivity with the notice ids and the sender's
    // id, name and image, each defaulting to "" when absent. The re_sch branch below sends the
    // same extras.
    if (type.equalsIgnoreCase("meet_join") || type.equalsIgnoreCase("meet_change")) {
      //meet_join/meet_change   查看日程详情
      Bundle mBundle = new Bundle();
      mBundle.putString("xid", bean.getXid());
      mBundle.putString("notice_id", bean.getId());
      mBundle.putString("type", type);
      mBundle.putString("m", bean.getM());
      mBundle.putString("p_id", (String) StringUtil.getDefaultValueFromMap(bean.getSender(), "id", ""));
      mBundle.putString("p_name", (String) StringUtil.getDefaultValueFromMap(bean.getSender(), "name", ""));
      mBundle.putString("p_img", (String) StringUtil.getDefaultValueFromMap(bean.getSender(), "img", ""));
      startActivity(NoticeViewActivity.class, mBundle);
    } else if (type.equalsIgnoreCase("sch_warn")) {
      // local schedule warn  查看本地日程详情
      CalendarDao calendarDao = new CalendarDao(context);
      // getPkidByMongoid returns -1 when no local row matches, and that shows a deleted-schedule
      // toast.
      int id = calendarDao.getPkidByMongoid(bean.getXid());
      if (id != -1) {
        goLocalSch(id);
      } else {
        ToastUtil.showLengthLong("该日程已被删除");
      }
    } else if (type.equalsIgnoreCase("sys_notice")) {
      //type = sys _notice 系统消息
      goWhere(bean);
    } else if (type.equalsIgnoreCase("meet_rm") || type.equalsIgnoreCase("meet_del")) {
      //被移除日程，不做处理
    } else if (type.equalsIgnoreCase("re_sch")) {
      //重复日程
      Bundle mBundle = new Bundle();
      mBundle.putString("xid", bean.getXid());
      mBundle.putString("notice_id", bean.getId());
      mBundle.putString("type", type);
      mBundle.putString("m", bean.getM());
      mBundle.putString("p_id", (String) StringUtil.getDefaultValueFromMap(bean.getSender(), "id", ""));
      mBundle.putString("p_name", (String) StringUtil.getDefaultValueFromMap(bean.getSender(), "name", ""));
      mBundle.putString("p_img", (String) StringUtil.getDefaultValueFromMap(bean.getSender(), "img", ""));
      startActivity(NoticeViewActivity.class, mBundle);
    } else if (type.equalsIgnoreCase("sch_comment")) {
      //查看评论
      CalendarDao calendarDao = new CalendarDao(context);
      // Stays true until some route opens a schedule; if it is still true at the end, a deleted
      // toast is shown.
      boolean isTrue = true;
      //xid 是source_ref

      int pkid = calendarDao.getPkidByRef(bean.getXid());
      if (pkid != -1) {
        goLocalSch(pkid);
        isTrue = false;
      } else {

        int id = calendarDao.getPkidByMongoid(bean.getXid());
        if (id != -1) {
          goLocalSch(id);
          isTrue = false;
        }
      }

      // With no local copy, meet_info is parsed for the meeting id and its owner. The remote
      // schedule opens as "other" only when the owner's id differs from the logged-in user's id.
      if (isTrue && StringUtil.isNotNull(bean.getMeet_info())) {
        JSONObject object = com.alibaba.fastjson.JSON.parseObject(bean.getMeet_info());
        if (object != null) {
          String meet_id = object.getString("id");
          String owner = object.getString("owner");
          if (StringUtil.isNotNull(meet_id) && StringUtil.isNotNull(owner)) {
            //组织者
            JSONObject data = com.alibaba.fastjson.JSON.parseObject(owner);
            if (data != null) {
              String userinfoId = data.getString("id");
              if (StringUtil.isNotNull(userinfoId) && !userinfoId.equalsIgnoreCase(
                  MyPreference.getInstance().getLoginUserId())) {
                Intent intent = new Intent(this, ScheduleViewActivity.class).putExtra("sch_id", meet_id)
                    .putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"))
                    .putExtra("from", "other");
                startActivity(intent);
                isTrue = false;
              }
            }
          }
        }
      }

      if (isTrue) {
        ToastUtil.showLengthLong("该日程已删除");
      }
    } else {
      // Any type not handled above shows an upgrade prompt.
      ToastUtil.show(context, "升级到最新版可使用此功能!", Toast.LENGTH_LONG);
    }
  }

  @Override public void initData() {
    // The progress dialog attaches to the parent activity when this one is hosted inside another.
    showDialog(getParent() == null ? NoticelistActivity.this : getParent());
    // Requests notices from offset "0" with count "99" under this activity's unique code, so the
    // reply is handled by the first branch of onDataSucess.
    ServerUtil.listNotice(getUniqueRequestClassName(), "0", "99", null);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notice_listview);
    // Injection must come before initView, which uses the injected viewPager and tab views.
    org.xutils.x.view().inject(NoticelistActivity.this);

    instance = NoticelistActivity.this;

    getIntent().getStringExtra("userId");

    leftNoticelist = new ArrayList<>();
    rightNoticelist = new ArrayList<>();
    initView();
  }

  @Override public void onDataSucess(String requestCode, String action, JSONObject obj) {
    super.onDataSucess(requestCode, action, obj);
    // Replies under the unique code are reloads or delete results. Replies under
    // "frist_loadnoticelist" are the first load, which is handled separately below.
    if (requestCode.equalsIgnoreCase(getUniqueRequestClassName())) {
      {
        endDialog();
        if (action.equalsIgnoreCase("list_notice")) {
          // A fresh list has arrived, so a pending refresh request is dropped.
          isRefresh = false;
          ArrayList<NoticeBean> noticeBeen = com.alibaba.fastjson.JSON.parseObject(obj.getString("list"),
              new TypeReference<ArrayList<NoticeBean>>() {
              });

          noticeBeen = doExt(noticeBeen);

          ArrayList<NoticeBean> beans = new ArrayList<>();
          ArrayList<NoticeBean> beans_del = new ArrayList<>();

          // sch_create and sch_edit notices never show. Of the rest, isdel "0" goes left unless
          // the type is meet_join or meet_change, and any other isdel value goes right.
          for (NoticeBean bean : noticeBeen) {
            if (bean.getType().equalsIgnoreCase("sch_create") || bean.getType().equalsIgnoreCase("sch_edit")) {
              continue;
            }
            if (bean.getIsdel().equalsIgnoreCase("0")) {

              if (bean.getType().equalsIgnoreCase("meet_join") || bean.getType()
                  .equalsIgnoreCase("meet_change")) {
                continue;
              }

              leftNoticelist.add(bean);
              beans.add(bean);
            } else {
              rightNoticelist.add(bean);
              beans_del.add(bean);
            }
          }

          // addNoticeBeans appends, and the callers that reload clear the adapters first.
          leftAdapter.addNoticeBeans(beans);
          leftAdapter.notifyDataSetChanged();

          rightAdapter.addNoticeBeans(beans_del);
          rightAdapter.notifyDataSetChanged();

          // Only the placeholder of the page now showing is updated. The other page's placeholder
          // keeps its last state.
          if (viewPager.getCurrentItem() == 0) {
            if (beans.size() > 0) {
              leftLayout.setVisibility(View.GONE);
            } else {
              leftLayout.setVisibility(View.VISIBLE);
            }
          } else {
            if (beans_del.size() > 0) {
              rightLayout.setVisibility(View.GONE);
            } else {
              rightLayout.setVisibility(View.VISIBLE);
            }
          }
        } else if (action.equalsIgnoreCase("do_notice")) {
          leftAdapter.clear();
          leftAdapter.notifyDataSetChanged();

          rightAdapter.clear();
          rightAdapter.notifyDataSetChanged();

          leftNoticelist.clear();
          rightNoticelist.clear();
          initData();
        } else if (action.equalsIgnoreCase("del_notice")) {
          leftAdapter.clear();
          leftAdapter.notifyDataSetChanged();

          rightAdapter.clear();
          rightAdapter.notifyDataSetChanged();

          leftNoticelist.clear();
          rightNoticelist.clear();
          initData();
        }
      }
    } else if (requestCode.equalsIgnoreCase("frist_loadnoticelist")) {
      endDialog();
      ArrayList<NoticeBean> noticeBeen = com.alibaba.fastjson.JSON.parseObject(obj.getString("list"),
          new TypeReference<ArrayList<NoticeBean>>() {
          });

      noticeBeen = doExt(noticeBeen);

      ArrayList<NoticeBean> beans = new ArrayList<>();
      ArrayList<NoticeBean> beans_del = new ArrayList<>();

      for (NoticeBean bean : noticeBeen) {

        if (bean.getType().equalsIgnoreCase("sch_create") || bean.getType().equalsIgnoreCase("sch_edit")) {
          continue;
        }

        if (bean.getIsdel().equalsIgnoreCase("0")) {

          if (bean.getType().equalsIgnoreCase("meet_join") || bean.getType()
              .equalsIgnoreCase("meet_change")) {
            continue;
          }

          leftNoticelist.add(bean);
          beans.add(bean);
        } else {
          rightNoticelist.add(bean);
          beans_del.add(bean);
        }
      }

      if (beans.size() > 0) {
        //跳转到左边展示
        leftAdapter.addNoticeBeans(beans);
        leftAdapter.notifyDataSetChanged();

        // The right placeholder is set ahead of time so it is correct when the user swipes to page
        // 1.
        if (beans_del.size() > 0) {
          rightLayout.setVisibility(View.GONE);
        } else {
          rightLayout.setVisibility(View.VISIBLE);
        }
      } else {
        // With no active notices the pager jumps to page 1. For example, 0 active and 3 others
        // shows the left placeholder and fills the right adapter with the 3 others.
        leftLayout.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(1);

        // Clears first so the right adapter holds beans_del only once, even if the page-change
        // listener already filled it from rightNoticelist.
        rightAdapter.clear();
        rightAdapter.addNoticeBeans(beans_del);
        rightAdapter.notifyDataSetChanged();
        if (beans_del.size() == 0) {
          rightLayout.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    if (Constants.canUsePush) {
    }
    // The first resume always loads. Later resumes reload only after setRefresh was called,
    // clearing everything first because loads append.
    if (isFrist) {
      isFrist = false;
      showDialog(getParent() == null ? NoticelistActivity.this : getParent());
      ServerUtil.listNotice("frist_loadnoticelist", "0", "99", null);
    } else {
      if (isRefresh) {
        leftAdapter.clear();
        leftAdapter.notifyDataSetChanged();

        rightAdapter.clear();
        rightAdapter.notifyDataSetChanged();

        leftNoticelist.clear();
        rightNoticelist.clear();
        initData();
      }
    }
  }

  /**
   * 删除单个通知对话框
   */
  private void showDeleteDialog(final NoticeBean del_notice) {
    // One builder is shared by both dialogs, so each call resets the title, message and both
    // buttons before showing.
    if (dialog == null) {
      dialog = new android.app.AlertDialog.Builder(context);
    }

    dialog.setTitle("提示");
    dialog.setMessage("确认删除此通知？");
    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {

      }
    });

    // The neutral button confirms and sends a "del" action for this notice's id; the reply arrives
    // in onDataSucess and triggers a reload.
    dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        showDialog(NoticelistActivity.this.context);
        ServerUtil.doNotice(getUniqueRequestClassName(), del_notice.getId(), "del", "", null);
      }
    });
    dialog.create();
    dialog.show();
  }

  private void showdialog() {
    if (dialog == null) {
      dialog = new android.app.AlertDialog.Builder(context);
    }

    dialog.setTitle("提示");
    // Confirming removes the expired notices in one call to postDelNotice, and the reply then goes
    // through onDataSucess.
    dialog.setMessage("确认一键删除所有过期提醒？");
    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });

    dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        showDialog(NoticelistActivity.this.context);
        ServerUtil.postDelNotice(getUniqueRequestClassName());
      }
    });
    dialog.create();
    dialog.show();
  }

  @Override public void onLoadMore() {

  }

  @Override public void onRefresh() {

  }

  /**
   * Lets other code, through instance, make the next onResume reload the lists.
   */
  public void setRefresh() {
    isRefresh = true;
  }

  public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Each page swaps the underline and text colours and rebuilds its adapter from the master
     * list. The bulk-delete button shows only on page 1, and only when rightNoticelist has
     * entries.
     */
    @Override public void onPageSelected(int position) {
      switch (position) {
        case 0:
          notice_view.setVisibility(View.VISIBLE);
          right_view.setVisibility(View.INVISIBLE);
          new_notice_text.setTextColor(getResources().getColor(R.color.sidebar_text_color));
          over_text.setTextColor(getResources().getColor(R.color.textcolor_9));

          leftAdapter.clear();
          leftAdapter.addNoticeBeans(leftNoticelist);
          leftAdapter.notifyDataSetChanged();
          rigth_btn.setVisibility(View.INVISIBLE);
          break;
        case 1:
          notice_view.setVisibility(View.INVISIBLE);
          right_view.setVisibility(View.VISIBLE);
          new_notice_text.setTextColor(getResources().getColor(R.color.textcolor_9));
          over_text.setTextColor(getResources().getColor(R.color.sidebar_text_color));
          if (rightNoticelist.size() > 0) {
            rigth_btn.setVisibility(View.VISIBLE);
          } else {
            rigth_btn.setVisibility(View.INVISIBLE);
          }
          rightAdapter.clear();
          rightAdapter.addNoticeBeans(rightNoticelist);
          rightAdapter.notifyDataSetChanged();
          break;
      }
    }

    @Override public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override public void onPageScrollStateChanged(int arg0) {

    }

  }

  public class MyOnClickListener implements View.OnClickListener {
    /**
     * Holds the page number, 0 or 1, that this tab selects.
     */
    private int index;

    public MyOnClickListener(int i) {
      index = i;
    }

    @Override public void onClick(View v) {
      viewPager.setCurrentItem(index);
    }
  }
}
