/*
 * Backs a list of anniversary entries: resetBeans fills the adapter's own list, and getView
 * renders each entry's title, its date as a solar date with lunar description and weekday, its day
 * count and its alarm labels. Each row's more button opens a small popup with edit and delete
 * actions. Delete goes through deleteAnnday, which either asks for confirmation through a dialog
 * whose answer arrives at mHandler, or deletes at once. The pending position and bean are kept in
 * fields between those two steps. deleteAnndayAction then removes the entry from the local
 * database, the list and the server, and asks the main screen to refresh.
 */
package cn.com.fensanix.vxia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.AnndaysNewListActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.server.SaveAnndaysToServer;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 纪念日列表数据适配器
 * 
 */
public class AnnyDaysListNewAdapter extends BaseAdapter
{

    /** 上下文对象 */
    private Context context;
    
    /** 用户数据对象列表 */
    private ArrayList<AnndayBean> AnndayBeanLists;

    /** 删除纪念日时的弹框操作 */
    private String delete_action;
    
    /** 删除前位置 */
    private int del_pos = -1;
    
    /** 删除的纪念日对象 */
    private AnndayBean del_annday;
    
    private LayoutInflater mInflater;
    
    /**
     * 构造函数
     * @param context 上下文对象
     */
    public AnnyDaysListNewAdapter(Context context)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        AnndayBeanLists = new ArrayList<AnndayBean>();
    }
    
    /**
     * 删除纪念日
     * @param bean
     */
    private void deleteAnnday(AnndayBean bean, int delpos) {
        // The position and bean are stored because the deletion may finish later: mHandler reads
        // del_annday, and deleteAnndayAction reads del_pos.
        del_pos = delpos;
        del_annday = bean;
        
        // The preference defaults to true, so confirmation is asked unless it has been stored as
        // false.
        boolean show_d_annyday_notice = MyPreference.getInstance().getBooleanValue("delete_annyday_notice", true);
        if (show_d_annyday_notice) {
            // Marks the pending dialog as an anniversary delete, which is the only action mHandler
            // carries out on confirmation.
            delete_action = "纪念日";
            DialogUtil.showSureDeleteAgainDialog(context, 3, "确定删除此纪念日?", mHandler); // 二次确认删除框
        } else {
            deleteAnndayAction(bean);
        }
    }
    
    private void deleteAnndayAction(AnndayBean bean) {
        // Deletes from the local store first and stops with a toast when the count of removed rows
        // is 0, so the list, the server and the calendar are left untouched in that case.
        try {
            //从本地数据库删除
            AnndaysDao manager = new AnndaysDao();
            int c = manager.delAnndayBean(context, bean.getPkid());
            if (c == 0) {
                ToastUtil.show(context,"删除失败", 1);
                return;
            }
            
            // del_pos is -1 when no position is pending. After the row is removed, it is reset to
            // -1 and del_annday is cleared, so a later confirmation message finds nothing to
            // delete.
            if (del_pos != -1) {
                del_annday = null;
                if (AnndayBeanLists != null) {
                    AnndayBeanLists.remove(del_pos);
                    notifyDataSetChanged();
                }
                
                del_pos = -1;
            }
            
            //删除本地数据的同时也删除服务器上的数据
            SaveAnndaysToServer anndaysToServerUtil = new SaveAnndaysToServer(context, bean.getPkid());
            anndaysToServerUtil.deleteAnnday();
            // The main screen is reached through its static instance, and only when one exists;
            // its selected-day dialog is refreshed for this pkid and the calendar is redrawn.
            if (MainActivity.instance != null){
                MainActivity.instance.RefreshShowDetailCalendarSelectedDialogData(bean.getPkid());
                MainActivity.instance.RefreshCalendar("-1");
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 显示纪念日更多操作对话框
     */
    private void showAnndaysMoreView(final Context context, View view, final AnndayBean bean, final int pos) {
        // The context must be an AnndaysNewListActivity, since a context of another type makes
        // this cast throw ClassCastException; its window is used to dim the background.
        Activity act = (AnndaysNewListActivity) context;
        if (act == null){
            return;
        }
        final Window window = act.getWindow();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contextView = inflater.inflate(cn.com.fensanix.vxia.R.layout.anndays_list_item_more_layout, null);
        
        View edit_layout = contextView.findViewById(cn.com.fensanix.vxia.R.id.anndays_item_more_view_edit);
        View del_layout = contextView.findViewById(cn.com.fensanix.vxia.R.id.anndays_item_more_view_del);
        
        final PopupWindow popupWindow = new PopupWindow(contextView);
        // The popup has a fixed size of 75 by 110 dp, converted to pixels for the current density.
        popupWindow.setWidth(DensityUtil.dip2px(context, 75));
        popupWindow.setHeight(DensityUtil.dip2px(context, 110));
        
        edit_layout.setOnClickListener(v -> {
            //修改纪念日
            Intent anniDayIntent = new Intent(context, NewSchTodoAnndaysActivity.class);
            // Opens the editor screen with onlyIndex 3 and the bean to edit, then closes the
            // popup.
            anniDayIntent.putExtra("onlyIndex", 3);
            anniDayIntent.putExtra("anndayBean", bean);
            context.startActivity(anniDayIntent);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        
        del_layout.setOnClickListener(v -> {
            //删除纪念日
            deleteAnnday(bean, pos);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the window to 0.6 alpha while the popup is open; the dismiss listener restores full
        // alpha whether the popup closes through a menu tap or an outside touch.
        AppUtils.backgroundAlpha(0.6f, window);
        // showAsDropDown places the popup below the anchor's bottom-left corner. Shifting x by
        // minus its width plus 20 dp puts its right edge 20 dp right of the anchor's left edge, so
        // a 75 dp popup starts 55 dp left of the anchor and sits 5 dp below it.
        popupWindow.showAsDropDown(view, -popupWindow.getWidth() + DensityUtil.dip2px(context, 20.0f), DensityUtil.dip2px(context, 5.0f));
        
        popupWindow.setOnDismissListener(() -> {
            if (window != null) {
                AppUtils.backgroundAlpha(1f, window);
            }
            
        });
    }
    
    public void clear()
    {
        AnndayBeanLists.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return null == AnndayBeanLists ? 0 : AnndayBeanLists.size();
    }
    
    @Override
    public Object getItem(int pos)
    {
        return null == AnndayBeanLists ? null : AnndayBeanLists.get(pos);
    }
    
    @Override
    public long getItemId(int pos)
    {
        // The row position itself serves as the item id.
        return pos;
    }
    
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Inflates and caches the child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.anndays_list_item_layout, null);
                        
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.anndays_item_title_textview);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.anndays_item_time_textview);
            holder.offDayTextView = (TextView) convertView.findViewById(R.id.anndays_item_day_textview);
            holder.alarmsTextView = (TextView) convertView.findViewById(R.id.anndays_item_alarm_textview);
            holder.alarmsView = convertView.findViewById(R.id.anndays_item_alarm_layout);
            holder.moreView = convertView.findViewById(R.id.anndays_item_more_imageview);
            
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }
            
        final AnndayBean bean = AnndayBeanLists.get(pos);
        holder.titleTextView.setText(bean.getTitle()==null?"":bean.getTitle());
        
        // An islunar value of 0 means year, month and day are solar and are formatted directly;
        // any other value treats them as a lunar date and converts them to solar first.
        if (bean.getIslunar() == 0) {
            // 阳历
            String monthStr, dayStr, dateStr;
            // Each part below 10 is zero-padded, so year 2024, month 3, day 7 gives 2024-03-07.
            // The same string feeds the lunar description and DateUtil with pattern E for the
            // weekday.
            if (bean.getYear() < 10){
                dateStr = "0" + bean.getYear();
            }else{
                dateStr = bean.getYear() + "";
            }
            monthStr = (bean.getMonth() < 10) ? ("-0" + bean.getMonth()) : ("-" + bean.getMonth());
            dateStr += monthStr;
            dayStr = (bean.getDay() < 10) ? ("-0" + bean.getDay()) : ("-" + bean.getDay());
            dateStr += dayStr;
            holder.timeTextView.setText(dateStr + " / " + LunarCalendar.INSTANCE.getShortLunarDescBySolarDate(dateStr) + " " + DateUtil.formatToString(dateStr, "E"));
        }
        else{
            // 农历
            int[] solar = LunarCalendar.INSTANCE.getSolarDateByLunarDate(bean
                    .getYear(), bean.getMonth(), bean.getDay(),
                    bean.getLeap_month());
            
            if (solar != null) {
                String dateStr;
                // The converted parts are joined without padding, for example 2024-3-7; when the
                // conversion returns null, nothing is written to the time view.
                dateStr = solar[0] + "-" + solar[1] + "-" + solar[2];
                holder.timeTextView.setText(dateStr + " / " + LunarCalendar.INSTANCE.getShortLunarDescBySolarDate(dateStr) + " " + DateUtil.formatToString(dateStr, "E"));
            }
        }
        
        //显示天数
        holder.offDayTextView.setText(String.format("%d", bean.getOffDays()));
        
        if (StringUtil.isNotNull(bean.getAlarm())) {
            holder.alarmsView.setVisibility(View.VISIBLE);
            List<String> alarmList = StringUtil.strToList(bean.getAlarm());
            String alarmStr = "";
            for (String s : alarmList) {
                if (Constants.todoAlarmMap.get(s) != null) {
                    if (StringUtil.isNull(alarmStr)){
                        alarmStr = (String) Constants.todoAlarmMap.get(s);
                    }
                    else{
                        alarmStr += "/" + (String) Constants.todoAlarmMap.get(s);
                    }
                }
            }
            holder.alarmsTextView.setText(alarmStr);
        }
        else {
            holder.alarmsView.setVisibility(View.GONE);
        }
        
        // The listener is set again on every bind, so a recycled row opens the popup for the bean
        // and position it now shows.
        holder.moreView.setOnClickListener(v -> showAnndaysMoreView(context, holder.moreView, bean, pos));
        
        return convertView;
        
    }
    
    /**
     * 重置数据
     * @param beans 稍定的纪念日数据
     */
    public void resetBeans(List<AnndayBean> beans)
    {
        // Copies the given beans into the adapter's own list, so later changes to the caller's
        // list do not change the rows; the argument must not be null.
        AnndayBeanLists.clear();
        AnndayBeanLists.addAll(beans);
        notifyDataSetChanged();
    }
    
    public static final class ViewHolder
    {
        TextView titleTextView;
        TextView timeTextView;
        TextView offDayTextView;
        TextView alarmsTextView;
        View alarmsView;
        View moreView;
    }
    
    /**
     * Created without a Looper, so it handles messages on the thread that built the adapter. It
     * acts only on the confirm message, and only when the pending action is an anniversary delete
     * with a stored bean.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerWhatsManage.HANDLER_SURE_WHAT:
                    if (StringUtil.isNotNull(delete_action)) {
                        if ("纪念日".equalsIgnoreCase(delete_action)) {
                            if (del_annday != null) {
                                deleteAnndayAction(del_annday);
                            }
                        }
                    }
                    break;
            }
        }
    };

}
