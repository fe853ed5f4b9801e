/*
 * Supplies the rows of a collection home-screen widget. Android binds to the service, and the
 * service hands out a row factory. The factory reads two settings from the application object and
 * loads either today's schedule entries or the to-do entries into one list. It then builds a
 * RemoteViews for each row, styled by the view-type setting and filled according to the action
 * setting. The list and both settings are refreshed together in initData on onCreate and
 * onDataSetChanged, so each getViewAt draws with the values read at the last refresh. Each row's
 * click carries a fill-in intent with the entry id and a source code, which Android merges with
 * the collection's pending-intent template.
 */
package cn.com.fensanix.vxia.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import app.calendar.CalendarUtils;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.WidgetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetGridService extends RemoteViewsService {
    /**
     * Android creates services through a public no-argument constructor, so nothing is set up
     * here.
     */
    public WidgetGridService() {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A new factory is built on every call, and each one keeps its own list and settings.
        return new GridRemoteViewFactory(this, intent);
    }


    /**
     * Rows are kept as a List<Object>, but initData only adds SchNewBean entries, and getViewAt
     * casts each one back.
     */
    private class GridRemoteViewFactory implements RemoteViewsFactory {
        private Context context;
        private int appWidgetId;
        private List<Object> newslist = new ArrayList<Object>();
        private int appwidget_action_choose;
        private int appwidget_viewtype_choose;

        public GridRemoteViewFactory(Context context, Intent intent) {
            this.context = context;
            // If the intent carries no widget id, this falls back to
            // AppWidgetManager.INVALID_APPWIDGET_ID.
            this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }


        private void initData() {
            newslist.clear();
            // These settings are snapshotted on each refresh so that getViewAt draws rows in the
            // same mode the list was loaded for. A value other than 0 or 1 leaves the list empty
            // and getCount at 0.
            appwidget_action_choose = MyApp.getMyApp().getAppwidget_action();
            appwidget_viewtype_choose = MyApp.getMyApp().getAppwidget_viewType();
            // 1: schedules of today, 0: to-do list
            if (appwidget_action_choose == 1) {
                // The lookup key is today's date, formatted by DateUtil.formatToYYMMDD from the
                // current Calendar.
                List<SchNewBean> schList = MyApp.getMyApp().getAppwidgetSchDataList(DateUtil.formatToYYMMDD(Calendar.getInstance()));
                // A null result leaves the list empty, which is why the earlier clear is needed:
                // stale rows from a previous refresh would otherwise stay.
                if (schList != null) {
                    newslist.addAll(schList);
                }
            } else if (appwidget_action_choose == 0) {
                List<SchNewBean> toDoList = MyApp.getMyApp().getAppwidgetToDoDataList();
                if (toDoList != null) {
                    newslist.addAll(toDoList);
                }
            }
            // Both calls run on every refresh, after the list is filled and whichever action
            // setting is active.
            WidgetUtils.getFromServerOneDay(context);
            AppUtils.protectServiceInit(context);
        }

        @Override
        public int getCount() {
            if (newslist != null) {
                return newslist.size();
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            // Each position is its own id. With hasStableIds true, the row at position 2 keeps id
            // 2 across refreshes even if a different entry lands there.
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null tells the widget host to show its default loading view while rows are
            // being built.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // A fresh layout is inflated for every row. If the position is out of range, this
            // blank layout is returned unchanged.
            RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.widget_item_layout);

            if (newslist != null && position >= 0 && position < newslist.size()) {
                // View type 3 uses white text and a white divider. Type 2 and every other value
                // use the same dark text and black divider.
                if (appwidget_viewtype_choose == 2) {
                    layout.setTextColor(R.id.sch_widget_time_textview, ContextCompat.getColor(context, R.color.textcolor_9));
                    layout.setTextColor(R.id.sch_widget_title_textview, ContextCompat.getColor(context, R.color.color_4a4a4a));
                    layout.setTextColor(R.id.todo_widget_title_textview, ContextCompat.getColor(context, R.color.color_4a4a4a));
                    // The divider image is given a colour resource rather than a drawable file.
                    layout.setImageViewResource(R.id.widget_item_line, R.color.color_wdiget_listview_black);
                } else if (appwidget_viewtype_choose == 3) {
                    layout.setTextColor(R.id.sch_widget_time_textview, ContextCompat.getColor(context, R.color.color_wdiget_white_text));
                    layout.setTextColor(R.id.sch_widget_title_textview, ContextCompat.getColor(context, R.color.white));
                    layout.setTextColor(R.id.todo_widget_title_textview, ContextCompat.getColor(context, R.color.white));
                    layout.setImageViewResource(R.id.widget_item_line, R.color.color_wdiget_listview_white);
                } else {
                    layout.setTextColor(R.id.sch_widget_time_textview, ContextCompat.getColor(context, R.color.textcolor_9));
                    layout.setTextColor(R.id.sch_widget_title_textview, ContextCompat.getColor(context, R.color.color_4a4a4a));
                    layout.setTextColor(R.id.todo_widget_title_textview, ContextCompat.getColor(context, R.color.color_4a4a4a));
                    layout.setImageViewResource(R.id.widget_item_line, R.color.color_wdiget_listview_black);
                }
                if (appwidget_action_choose == 0) {
                    SchNewBean bean = (SchNewBean) newslist.get(position);
                    // To-do rows hide the time line and show only the title, with the divider and
                    // the top and bottom spacers.
                    layout.setViewVisibility(R.id.sch_widget_time_textview, View.GONE);
                    layout.setViewVisibility(R.id.sch_widget_title_textview, View.VISIBLE);
                    layout.setViewVisibility(R.id.todo_widget_title_textview, View.GONE);
                    layout.setViewVisibility(R.id.widget_line_layout, View.VISIBLE);
                    layout.setViewVisibility(R.id.top_lay, View.VISIBLE);
                    layout.setViewVisibility(R.id.bottom_lay, View.VISIBLE);
                    layout.setTextViewText(R.id.sch_widget_title_textview, bean.getTitle());

                    // An ismeet value of exactly "0" hides the meeting icon; any other value shows
                    // it.
                    if (bean.getIsmeet().equals("0")) {
                        layout.setViewVisibility(R.id.sch_widget_meet_imageview, View.GONE);
                    } else {
                        layout.setViewVisibility(R.id.sch_widget_meet_imageview, View.VISIBLE);
                    }
                    // Unlike ismeet, ispriv is compared case-insensitively. Any value other than
                    // "0" shows the private icon.
                    if (bean.getIspriv().equalsIgnoreCase("0")) {
                        layout.setViewVisibility(R.id.sch_widget_pri_imageview, View.GONE);
                    } else {
                        layout.setViewVisibility(R.id.sch_widget_pri_imageview, View.VISIBLE);
                    }
                    String star = bean.getStar();
                    // Stars A to D pick the matching importance icon and R picks the anniversary
                    // icon. An empty or unknown star leaves whatever image the item layout
                    // defines.
                    if (StringUtil.isNotNull(star)) {
                        if (star.equalsIgnoreCase("A")) {
                            layout.setImageViewResource(R.id.sch_widget_star_iamgeview, R.drawable.imp_a);
                        } else if (star.equalsIgnoreCase("B")) {
                            layout.setImageViewResource(R.id.sch_widget_star_iamgeview, R.drawable.imp_b);
                        } else if (star.equalsIgnoreCase("C")) {
                            layout.setImageViewResource(R.id.sch_widget_star_iamgeview, R.drawable.imp_c);
                        } else if (star.equalsIgnoreCase("D")) {
                            layout.setImageViewResource(R.id.sch_widget_star_iamgeview, R.drawable.imp_d);
                        }
                        // 纪念日
                        else if (star.equalsIgnoreCase("R")) {
                            layout.setImageViewResource(R.id.sch_widget_star_iamgeview, R.drawable.nor_annvi);
                        }
                    }

                    Intent fillIntent = new Intent();
                    // A source code of "3" plus the entry id is merged into the click template
                    // when this row is tapped.
                    fillIntent.putExtra("widgetFrom", "3");
                    fillIntent.putExtra("id", bean.getId());
                    layout.setOnClickFillInIntent(R.id.sch_widget_layout, fillIntent);
                } else if (appwidget_action_choose == 1) {
                    SchNewBean bean = (SchNewBean) newslist.get(position);
                    // Schedule rows show both the time line and the title.
                    layout.setViewVisibility(R.id.sch_widget_time_textview, View.VISIBLE);
                    layout.setViewVisibility(R.id.sch_widget_title_textview, View.VISIBLE);
                    layout.setViewVisibility(R.id.todo_widget_title_textview, View.GONE);
                    layout.setViewVisibility(R.id.widget_line_layout, View.VISIBLE);
                    layout.setViewVisibility(R.id.top_lay, View.VISIBLE);
                    layout.setViewVisibility(R.id.bottom_lay, View.VISIBLE);
                    layout.setTextViewText(R.id.sch_widget_title_textview, bean.getTitle());
                    String starInside = bean.getStar();

                    if (StringUtil.isNotNull(starInside)) {
                        if (starInside.equalsIgnoreCase("A")) {
                            layout.setImageViewResource(R.id.sch_widget_star_iamgeview, R.drawable.imp_a);
                        } else if (starInside.equalsIgnoreCase("B")) {
                            layout.setImageViewResource(R.id.sch_widget_star_iamgeview, R.drawable.imp_b);
                        } else if (starInside.equalsIgnoreCase("C")) {
                            layout.setImageViewResource(R.id.sch_widget_star_iamgeview, R.drawable.imp_c);
                        } else if (starInside.equalsIgnoreCase("D")) {
                            layout.setImageViewResource(R.id.sch_widget_star_iamgeview, R.drawable.imp_d);
                        }
                        // 纪念日
                        else if (starInside.equalsIgnoreCase("R")) {
                            layout.setImageViewResource(R.id.sch_widget_star_iamgeview, R.drawable.nor_annvi);
                        }
                    }

                    // 提醒
                    if (StringUtil.isNotNull(starInside) && starInside.equalsIgnoreCase("R")) {
                        // Anniversary entries show the fixed label meaning "reminder" in place of
                        // any time text.
                        layout.setTextViewText(R.id.sch_widget_time_textview, "提醒");
                    } else {
                        // If no branch below assigns it, the time line is left empty. This
                        // happens, for example, with a timed single-day entry whose sch_type is
                        // not 1, 2 or 3.
                        String timeText = "";
                        // Countdown entries show how many days away the start is. If st does not
                        // parse, it falls back to now, which gives 0 and "0天后". A start 1 day away
                        // shows "明天" (tomorrow), and 5 days away shows "5天后". Math.abs makes a
                        // past start count the same as a future one.
                        if (bean.isIs_cd_tag()) {
                            long todayMillis = Calendar.getInstance().getTimeInMillis();
                            long startMillis = LongUtil.parseLong(bean.getSt(), todayMillis);
                            int daysBetween = Math.abs(CalendarUtils.daysBetween(todayMillis, startMillis));
                            if (daysBetween == 1) {
                                timeText = "明天";
                            } else {
                                timeText = daysBetween + "天后";
                            }
                        } else {
                            // Entries that span days show a start–end range. When isday is "0",
                            // hours and minutes are included, as in "03.05 09:00 - 03.07 18:00";
                            // otherwise only dates are shown, as in "03.05 - 03.07".
                            if (bean.getIsspan() > 0) {
                                if ("0".equalsIgnoreCase(bean.getIsday())) {
                                    timeText = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(bean.getSt()), null, "MM.dd HH:mm")
                                            + " - "
                                            + DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(bean.getEt()), null, "MM.dd HH:mm");
                                } else {
                                    timeText = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(bean.getSt()), null, "MM.dd")
                                            + " - "
                                            + DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(bean.getEt()), null, "MM.dd");
                                }
                            } else {
                                String isday = bean.getIsday();
                                // A null isday is replaced with an empty string so the comparison
                                // below cannot throw, and that entry then falls through to the
                                // all-day label.
                                if (StringUtil.isNull(isday)) {
                                    isday = "";
                                }
                                if (isday.equalsIgnoreCase("0")) {
                                    // For a timed single-day entry, sch_type 1 shows a range such
                                    // as "09:00 - 10:30". Type 2 shows only the start with the
                                    // suffix meaning "starts" ("09:00开始"). Type 3 shows only the
                                    // end with the prefix meaning "ends at" ("截止于18:00").
                                    if (bean.getSch_type() == 1) {
                                        timeText = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(bean.getSt()), null, "HH:mm")
                                                + " - "
                                                + DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(bean.getEt()), null, "HH:mm");
                                    } else if (bean.getSch_type() == 2) {
                                        timeText = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(bean.getSt()), null, "HH:mm") + "开始";
                                    } else if (bean.getSch_type() == 3) {
                                        timeText = "截止于" + DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(bean.getEt()), null, "HH:mm");
                                    }
                                } else {
                                    // Any isday other than "0", including an empty one, is shown
                                    // with the label meaning "all day".
                                    timeText = "全天";
                                }
                            }
                        }
                        layout.setTextViewText(R.id.sch_widget_time_textview, timeText);
                    }

                    if (bean.getIsmeet().equals("0")) {
                        layout.setViewVisibility(R.id.sch_widget_meet_imageview, View.GONE);
                    } else {
                        layout.setViewVisibility(R.id.sch_widget_meet_imageview, View.VISIBLE);
                    }
                    if (bean.getIspriv().equalsIgnoreCase("0")) {
                        layout.setViewVisibility(R.id.sch_widget_pri_imageview, View.GONE);
                    } else {
                        layout.setViewVisibility(R.id.sch_widget_pri_imageview, View.VISIBLE);
                    }

                    // Anniversary rows send source code "6" and all other schedule rows send "3",
                    // so the opened screen can tell them apart.
                    if (StringUtil.isNotNull(starInside) && starInside.equalsIgnoreCase("R")) {
                        Intent fillIntent = new Intent();
                        fillIntent.putExtra("widgetFrom", "6");
                        fillIntent.putExtra("id", bean.getId());
                        layout.setOnClickFillInIntent(R.id.sch_widget_layout, fillIntent);
                    } else {
                        Intent fillIntent = new Intent();
                        fillIntent.putExtra("widgetFrom", "3");
                        fillIntent.putExtra("id", bean.getId());
                        layout.setOnClickFillInIntent(R.id.sch_widget_layout, fillIntent);
                    }
                }
            }
            return layout;
        }

        @Override
        public int getViewTypeCount() {
            // Only one view type is needed because every row is inflated from widget_item_layout.
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
            // The first load happens here, so getCount has a value before the host asks for any
            // row.
            initData();
        }

        @Override
        public void onDataSetChanged() {
            // Android calls this when the widget's data is marked changed. Reloading here also
            // picks up new action and view-type settings.
            initData();
        }

        @Override
        public void onDestroy() {
            // This only empties the list; the two settings keep their last values.
            newslist.clear();
        }
    }
}
