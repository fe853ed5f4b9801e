package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupMemoAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.TodoNum;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.ScheduleFlagDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.server.DoTodo2;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.ListviewUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import picker.ImagePicker;

/**
 * 日程、待办、纪念日三个页面的界面
 */

public class NewSchTodoAnndaysActivity extends BaseActivity
        implements View.OnClickListener, ImagePicker.ActionCallback {

    /**
     * 约定的开始时间和结束时间
     */
    private String stime = "";
    private String etime = "";

    /**
     * 日程编号 如果是new则为新建一个日程
     */
    private String sch_id = "new";

    /**
     * 如果是关于团队的应用，则有一个团队号传过来
     */
    private String hx_grpid = "";
    /**
     * 指定的userid，0 表示自己
     */
    private int senderId = 0;
    /**
     * 关于代办待办的传值供改变状态用
     */
    private int todo_id;

    /**
     * 编辑类型，为1、2、3时保存后关闭查看界面
     */
    private int editType = 0;

    /**
     * 选中的是开始时间还是结束时间
     */
    private boolean sch_stime_select = true, sch_etime_select = false;

    private PopupWindow pop;
    private ListView poplist;
    private List<TodoNum> groups;
    private GroupMemoAdapter groupAdapter;
    private TodoTypeDao todoTypeDao;

    /**
     * 待办分组
     */
    public void showTodoTypeWindow(View view) {
        final Window window = getWindow();
        if (todoTypeDao == null) {
            todoTypeDao = new TodoTypeDao(context);
        }
        if (groups == null) {
            groups = new ArrayList<TodoNum>();
        }
        groups.clear();
        // This replaces the list with the query result, so the clear above only empties the
        // previous list object.
        groups = todoTypeDao.getTodoTypeWithCount();
        if (groups.size() <= 0) {
            return;
        }
        // The popup and its adapter are built once and reused. Later calls only refill the adapter
        // with the new groups.
        if (pop == null) {
            LayoutInflater inflater
                    = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.activity_listview_clear, null);
            poplist = (ListView) v.findViewById(R.id.list);
            groupAdapter = new GroupMemoAdapter(this);
            poplist.setAdapter(groupAdapter);
            groupAdapter.addBeans(groups);
            pop = new PopupWindow(v);
        } else {
            groupAdapter.clear();
            groupAdapter.addBeans(groups);
            groupAdapter.notifyDataSetChanged();
        }
        pop.setWidth(AppUtils.dip2px(180));
        // The popup is never taller than half the screen, so a long list scrolls. For example, on
        // a 1920px screen a 1200px list gets height 960, while a 400px list keeps 400.
        int listViewHeight = ListviewUtil.getListViewHeight(poplist);
        if (listViewHeight > ScreenUtil.getScreenHeight() / 2) {
            pop.setHeight(ScreenUtil.getScreenHeight() / 2);
        } else {
            pop.setHeight(listViewHeight);
        }
        //指定新的PopupWindow获得焦点,点击空白区域popup自动消失。
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // A non-null background is what lets the focusable popup close on a tap outside it;
        // setOutsideTouchable alone is not enough for that.
        pop.setBackgroundDrawable(new BitmapDrawable());
        // This dims the window to 0.6 while the popup is open. The dismiss listener below restores
        // it, so every exit path must go through dismiss.
        AppUtils.backgroundAlpha(0.6f, window);

        // 显示在视图下方
        pop.showAsDropDown(view, 0, 0);
        // The item listener is set again on every show, which replaces the previous one instead of
        // stacking.
        poplist.setOnItemClickListener((parent, view1, position, id) ->
                NewSchTodoAnndaysActivity.this.onTodoTypeItemClick(parent, view1, position, id));

        pop.setOnDismissListener(() -> resetBackgroundAlpha(window));
    }

    private void doSchAndFinsh(SchNewBean schNewBean, int localSchId, String schMongoId) {
        // A local id of -1 means the save failed. Nothing else runs and this screen stays open.
        if(localSchId==-1){
            ToastUtil.showLengthLong("保存失败");
            return;
        }
        if (editType == 1 || editType == 2 || editType == 3) {
            // 如果是修改成功，则要关闭掉查看界面
            if (SchLocalViewActivity.instants != null) {
                SchLocalViewActivity.instants.finish();
            }
        }
        // 如果是编辑已有日程，则需要删除本地提醒
        if (!sch_id.equalsIgnoreCase("new")) {
            // Any sch_id other than "new" must be numeric, or Integer.valueOf throws here. Old
            // local reminders are removed so the saved schedule's reminders can replace them.
            new ScheduleFlagDao().delAllFlag(Integer.valueOf(this.sch_id));
        }

        if (senderId == 0) {
            MyApp.getMyApp().setMycurrentTabIndex(0);
        }

        // 由待办安排日程时，需要删除该待办
        if (todo_id != 0) {
            DoTodo2.delTodo2ById(context, todo_id);
            if (MainActivity.instance != null) {
                MainActivity.instance.RefreshToDo2();
            }
        }

        //更新团队日程的时候需要修改团队实体里面的关于日程的状态
        if (StringUtil.isNotNull(hx_grpid)) {
            new GroupDao(context).updateGroupSch(hx_grpid, "");
        }

        if (PactSetActivity.instance != null) {
            PactSetActivity.instance.finish();
        }
        if (UsableTimeActivity.instance != null) {
            UsableTimeActivity.instance.finish();
        }

        //是自己的日程
        if (senderId == 0) {
            //刷新日历
            if(schNewBean.getSch_type() != 4){
                //按日程的开始时间定位日历
                String schNewBeanSt = schNewBean.getSt();
                if (TextUtils.isEmpty(schNewBeanSt)) {
                    if(MainActivity.instance != null){
                        MainActivity.instance.RefreshCalendar(null);
                    }
                } else {
                    try {
                        Calendar calendar=Calendar.getInstance();
                        // The start time is epoch milliseconds. If it cannot be parsed, the
                        // calendar refreshes without moving to a date.
                        calendar.setTimeInMillis(Long.parseLong(schNewBeanSt));
                        int year = calendar.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so January comes out as 0 and is sent as
                        // 1.
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        if(MainActivity.instance != null){
                            MainActivity.instance.RefreshCalendarToDate(null,year,month,day);
                        }
                    } catch (Exception e) {
                        if(MainActivity.instance != null){
                            MainActivity.instance.RefreshCalendar(null);
                        }
                    }
                }
            }
            if (schNewBean.getIsmeet().equalsIgnoreCase("1")) {
                ToastUtil.showLengthLong("多人日程保存成功,您邀\n请的小伙伴都将收到邀约!");
            } else {
                ToastUtil.showLengthLong("日程保存成功");
            }
            if (NetWorkUtil.netState(context)) {
                // The notice request goes out only when online and while the stored
                // send_notice_count is zero or below.
                int send_notice_count = MyPreference.getInstance().getIntValue("send_notice_count", 0);
                if (send_notice_count <= 0) {
                    ServerUtil.send_notice(context);
                }
            }

        } else {
            //给好友发消息，新建和修改都发
            if (schNewBean.getUserid() != 0
                    && schNewBean.getUserid() != IntegerUtil.valueOf(
                    MyPreference.getInstance().getLoginUserId(), 0)) {
                String friHxId = StringUtil.getHXId(String.valueOf(schNewBean.getUserid()));
                if (StringUtil.isNotNull(friHxId)) {
                    // The message text depends only on whether this was a new schedule ("new") or
                    // an edit of an existing one.
                    String showTxtMsg =
                            StringUtil.equalsIgnoreCase(sch_id, "new") ? "我给你创建了日程，请及时查看！" :
                                    "我给你调整了日程，请及时查看！";
                    //发扩展消息
                    JSONObject jsonObject = new JSONObject();
                    // These keys form the chat extension payload that carries the schedule title
                    // and its mongo id.
                    jsonObject.put("wd_message_type", "wd_message_type_schedule_fri");
                    jsonObject.put("wd_schedule_title", schNewBean.getTitle());
                    jsonObject.put("txt_msgType", "");
                    jsonObject.put("wd_schedule_mongoid", schMongoId);
                    ChatUtils.sendTextChatMsg(friHxId, showTxtMsg,
                            jsonObject.toJSONString());
                }
            }
            //记住好友日程所在的日期
            if (schNewBean.getSch_type() != 4) {
                // A missing or unparseable start (0) leaves the stored friend calendar date
                // unchanged.
                long stUtc = LongUtil.parseLong(schNewBean.getSt(), 0);
                if (stUtc > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(stUtc);
                    String dateStr = DateUtil.formatToYYMMDD(calendar);
                    MyPreference.getInstance().setStringValue("SELECT_TIME_FRI", dateStr);
                }
            }
            // This flag is set on every save for a friend, whether or not a date was stored.
            MyPreference.getInstance().setIntValue("NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar", 1);

            //打开好友日程的查看界面
            if (StringUtil.isNotNull(schMongoId)) {
                // The friend's schedule view opens only with a mongo id and a non-zero start date.
                long stUtc = LongUtil.parseLong(schNewBean.getSt(), 0);
                if (stUtc != 0) {
                    String dateStr = DateUtil.getStrFromUtcMs(stUtc, "yyyy-MM-dd");
                    if (StringUtil.isNotNull(dateStr)) {
                        startActivity(
                                new Intent(this, ScheduleViewActivity.class).putExtra("sch_id",
                                        schMongoId).putExtra("selectTime", dateStr).putExtra("from",
                                        "other")
                                        .putExtra("schpow_friend_for_me",
                                                schpow_friend_for_me_for_create)
                                        .putExtra("org_id", org_id));
                    }
                }
            }
        }
        // The dialog is closed before this screen and the view screens are finished.
        endDialog();
        // 关闭掉之前的查看界面
        if (SchLocalViewActivity.instants != null) {
            SchLocalViewActivity.instants.finish();
        }
        if (ScheduleViewActivity.instant != null) {
            ScheduleViewActivity.instant.finish();
        }

        // For the user's own schedule, the local view is opened on the saved local id.
        if (senderId == 0) {
            //查看界面；
            Intent intent1 = new Intent(context, SchLocalViewActivity.class);
            intent1.putExtra("sch_id", localSchId + "");

            //定位到所选的开始或结束时间
            if (sch_stime_select) {
                String selectTime = MyPreference.getInstance().getStringValue("SELECT_TIME");
                intent1.putExtra("selectTime",
                        StringUtil.isNotNull(stime) ? DateUtil.formatToString(stime, "yyyy-MM-dd") : selectTime);
            } else if (sch_etime_select) {
                String selectTime = MyPreference.getInstance().getStringValue("SELECT_TIME");
                intent1.putExtra("selectTime",
                        StringUtil.isNotNull(etime) ? DateUtil.formatToString(etime, "yyyy-MM-dd") : selectTime);
            }
            intent1.putExtra("from", "self");
            intent1.putExtra("isNewSch", true);
            context.startActivity(intent1);
        }
        // On every successful save this screen finishes, whichever branch ran.
        finish();
    }

    /**
     * Applies the chosen star value, refreshes its display and closes the popup it came from.
     */
    private class MyStarOnClickListener implements View.OnClickListener {

        private String index_star;
        private PopupWindow popupWindow;

        public MyStarOnClickListener(PopupWindow popupWindow, String index_star) {
            this.popupWindow = popupWindow;
            this.index_star = index_star;
        }

        @Override
        public void onClick(View v) {
            setStar(NewSchTodoAnndaysActivity.this, index_star);
            triggerRefreshStar(NewSchTodoAnndaysActivity.this);

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Applies the chosen flag value, refreshes its display and closes the popup it came from.
     */
    private class MyFlagOnClickListener implements View.OnClickListener {

        private String index_flag;
        private PopupWindow popupWindow;

        public MyFlagOnClickListener(PopupWindow popupWindow, String index_flag) {
            this.popupWindow = popupWindow;
            this.index_flag = index_flag;
        }

        @Override
        public void onClick(View v) {
            setFlag(NewSchTodoAnndaysActivity.this, index_flag);
            triggerRefreshFlag(NewSchTodoAnndaysActivity.this);

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 为好友创建日程时传给查看界面的权限值
     */
    private int schpow_friend_for_me_for_create;

    /**
     * 归属组织
     */
    private String org_id;

    /**
     * Moves the underline under the selected tab of the three pages and highlights that tab's
     * text.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Offset and line width are set only while getLayoutState is 0.
            if (getLayoutState(NewSchTodoAnndaysActivity.this) == 0) {
                setOffSet(NewSchTodoAnndaysActivity.this, AppUtils.dip2px(5));
                setBmWidth(NewSchTodoAnndaysActivity.this,
                        getSelectLine(NewSchTodoAnndaysActivity.this).getWidth() + 0);
            }
            // Each tab sits offset*2 + getLayoutState further right than the previous one. With
            // offset 10 and getLayoutState 100, tab 1 is at 120 and tab 2 at 240. Reselecting the
            // current index sets no new animation, so the previous one starts again.
            switch (position) {// position 是当前选中页面的索引
                case 0:
                    if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 1) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(
                                getOffSet(NewSchTodoAnndaysActivity.this) * 2
                                        + getLayoutState(NewSchTodoAnndaysActivity.this), 0, 0, 0));
                    } else if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 2) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(
                                getOffSet(NewSchTodoAnndaysActivity.this) * 4
                                        + getLayoutState(NewSchTodoAnndaysActivity.this) * 2, 0, 0, 0));
                    }
                    break;
                case 1:
                    if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 0) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(0,
                                getOffSet(NewSchTodoAnndaysActivity.this) * 2
                                        + getLayoutState(NewSchTodoAnndaysActivity.this), 0, 0));
                    } else if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 2) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(
                                getOffSet(NewSchTodoAnndaysActivity.this) * 4
                                        + getLayoutState(NewSchTodoAnndaysActivity.this) * 2,
                                getOffSet(NewSchTodoAnndaysActivity.this) * 2
                                        + getLayoutState(NewSchTodoAnndaysActivity.this), 0, 0));
                    }
                    break;
                case 2:
                    if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 0) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(0,
                                getOffSet(NewSchTodoAnndaysActivity.this) * 4
                                        + getLayoutState(NewSchTodoAnndaysActivity.this) * 2, 0, 0));
                    } else if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 1) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(
                                getOffSet(NewSchTodoAnndaysActivity.this) * 2
                                        + getLayoutState(NewSchTodoAnndaysActivity.this),
                                getOffSet(NewSchTodoAnndaysActivity.this) * 4
                                        + getLayoutState(NewSchTodoAnndaysActivity.this) * 2, 0, 0));
                    }
                    break;
            }
            // The index must be updated only after the animation is built, because the start
            // position comes from the old index.
            setCurrIndex(NewSchTodoAnndaysActivity.this, position);
            getAnimation(NewSchTodoAnndaysActivity.this).setDuration(500);
            // fillAfter keeps the line at its end position instead of snapping back.
            getAnimation(NewSchTodoAnndaysActivity.this).setFillAfter(true);
            getSelectLine(NewSchTodoAnndaysActivity.this).startAnimation(getAnimation(NewSchTodoAnndaysActivity.this));

            // Only the selected tab gets the highlight colour. The other two are greyed.
            if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 0) {//切换到日程视图
                getSchTextView(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_32afff));
                getTodoTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
                getAnndaysTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
            } else if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 1) {//切换到待办事项视图
                getSchTextView(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
                getTodoTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_32afff));
                getAnndaysTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
            } else if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 2) {//切换到纪念日
                getSchTextView(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
                getTodoTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
                getAnndaysTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_32afff));
            }
        }

    }


    /**
     * 标签菜单监听器
     */
    private class MyOnClickListener implements View.OnClickListener {

        /**
         * Index of the page this tab selects in the ViewPager.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            getViewPager(NewSchTodoAnndaysActivity.this).setCurrentItem(index);
        }
    }


}
