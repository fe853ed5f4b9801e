/*
 * Shows a flat list that mixes date header rows with rows for expired or finished schedule
 * entries, and lets the user tick an entry as done from its row. A row whose star field is "ymd"
 * is a date header; every other row shows one schedule entry. getItemViewType picks the row type,
 * and getView then inflates or reuses the matching holder and binds it. Tapping the completion
 * icon writes the entry's date into its mark_day through CalendarDao and removes the row, plus its
 * header if that header is left with no rows under it. It then redraws the list and asks
 * MainActivity, if running, to refresh its calendar. Callers fill and empty the list with addList
 * and removeAllList and must call notifyDataSetChanged themselves.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.calendar.CalendarUtils;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 失效或已完成日程
 */

public class ExpiredOrFinishedSchAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 日程列表(已经是分组后的列表)
     *
     * @see #addList(List list)
     */
    private List<SchNewBean> list;
    /**
     * Created once from the constructor's context and reused by every getView call.
     */
    private LayoutInflater inflater;

    /**
     * 点击某item中的菜单时的回调接口
     */

    private OnViewClickListener onViewClickListener;

    public ExpiredOrFinishedSchAdapter(Context context) {
        mContext = context;
        list = new ArrayList<SchNewBean>();
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends in the given order and ignores null. It does not notify the view, so the caller must
     * call notifyDataSetChanged afterwards.
     */
    public void addList(List<SchNewBean> list) {
        if (list != null) {
            this.list.addAll(list);
        }
    }

    @Override
    public int getCount() {
        // The list is created in the constructor and only cleared, never set to null, so this
        // returns its size.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a date header and type 1 is a schedule row. This count must cover every value
        // getItemViewType can return.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list or an out-of-range position instead of throwing.
        // getItemViewType and the removal logic in the click handler rely on this.
        if (getCount() <= 0) {
            return null;
        }
        Object object = null;
        if (position >= 0 && position < getCount()) {
            object = list.get(position);
        }

        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item is treated as a normal row, so a position of -1 or one past the end reports
        // type 1.
        SchNewBean obj = (SchNewBean) getItem(position);
        if (obj == null) {
            return 1;
        }
        String title = obj.getStar();
        // Header rows are marked by the star field holding "ymd", compared without regard to case.
        if (StringUtil.equalsIgnoreCase(title, "ymd")) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup group_v) {
        int type = getItemViewType(position);

        if (0 == type) {
            HoldView0 holdView;
            if (convertView == null) {
                holdView = new HoldView0();
                convertView = inflater.inflate(
                        R.layout.expiredorfinishedschadapteritem0, null);
                holdView.textView = (TextView) convertView
                        .findViewById(R.id.expiredorfinishedschadapteritem0_text);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView0) convertView.getTag();
            }
            SchNewBean obj = (SchNewBean) getItem(position);
            if (obj != null) {
                // A header row's text is the entry's actual date string.
                holdView.textView.setText(obj.getActualYMD());
            }
        } else {
            HoldView1 holdView;
            if (null == convertView) {
                holdView = new HoldView1();
                convertView = inflater.inflate(
                        R.layout.melvalor_activity_schedule_item_for_sch,
                        group_v, false);
                holdView.privateImageView = (ImageView) convertView
                        .findViewById(R.id.melvalor_activity_schedule_item_for_sch_tubiao_private_ImageView);
                holdView.duorenImageView = (ImageView) convertView
                        .findViewById(R.id.melvalor_activity_schedule_item_for_sch_tubiao_duoren_ImageView);
                holdView.fujianImageView = (ImageView) convertView
                        .findViewById(R.id.melvalor_activity_schedule_item_for_sch_tubiao_fujian_ImageView);
                holdView.isEndImageView = (ImageView) convertView
                        .findViewById(R.id.melvalor_activity_schedule_item_for_sch_isendImageView);
                holdView.moreImageView = (ImageView) convertView
                        .findViewById(R.id.melvalor_activity_schedule_item_for_sch_moreImageView);
                holdView.starImageView = (ImageView) convertView
                        .findViewById(R.id.melvalor_activity_schedule_item_for_sch_starImageView);
                holdView.timeTextView = (TextView) convertView
                        .findViewById(R.id.melvalor_activity_schedule_item_for_sch_timeTextView);
                holdView.sch_titleTextView = (TextView) convertView
                        .findViewById(R.id.melvalor_activity_schedule_item_for_sch_titleTextView);
                holdView.sch_tubiaoLinearLayout = (LinearLayout) convertView
                        .findViewById(R.id.melvalor_activity_schedule_item_for_sch_tubiaoLinearLayout);
                holdView.xitongrichengImageView = (ImageView) convertView.findViewById(R.id.melvalor_activity_schedule_item_for_sch_tubiao_xitongricheng_ImageView);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView1) convertView.getTag();
            }

            final SchNewBean schNewBean = (SchNewBean) getItem(position);

            String star;
            // Entries with no star value are drawn with the "b" star.
            if (StringUtil.isNotNull(schNewBean.getStar())) {
                star = schNewBean.getStar();
            } else {
                star = "b";
            }
            if (StringUtil.equalsIgnoreCase(star, "a")) {
                holdView.starImageView.setImageResource(R.drawable.star_small_a);
            } else if (StringUtil.equalsIgnoreCase(star, "b")) {
                holdView.starImageView.setImageResource(R.drawable.star_small_b);
            } else if (StringUtil.equalsIgnoreCase(star, "c")) {
                holdView.starImageView.setImageResource(R.drawable.star_small_c);
            } else if (StringUtil.equalsIgnoreCase(star, "d")) {
                holdView.starImageView.setImageResource(R.drawable.star_small_d);
            } else if (StringUtil.equalsIgnoreCase(star, "r")) {
                holdView.starImageView.setImageResource(R.drawable.star_small_r);
            }
            // Completion is checked for the entry's actual date, so a repeating entry can be
            // finished on one day and open on another. Both branches set the title color because
            // recycled views keep the color of the row they showed before.
            if (schNewBean.hasFinished(schNewBean.getActualYMD())) {
                if (StringUtil.isNotNull(schNewBean.getTitle())) {
                    SpannableString mSpannableString = new SpannableString(schNewBean.getTitle());
                    StrikethroughSpan redSpan = new StrikethroughSpan();
                    // The strikethrough spans the whole title, from index 0 to its length.
                    mSpannableString.setSpan(redSpan, 0, schNewBean.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holdView.sch_titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_b6b6b6));
                    holdView.sch_titleTextView.setText(mSpannableString);
                } else {
                    holdView.sch_titleTextView.setText("");
                }

                holdView.isEndImageView.setImageResource(R.drawable.melvalor_sch_new_select);
            } else {
                holdView.isEndImageView
                        .setImageResource(R.drawable.melvalor_sch_new_unselect);
                holdView.sch_titleTextView.setText(schNewBean.getTitle());
                holdView.sch_titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_4a4a4a));
            }

            // The time line is chosen in this order: anniversary ("r" star), then countdown, then
            // multi-day span, then single day. Only the first case that matches applies.
            if (StringUtil.equalsIgnoreCase("r", star)) {
                holdView.timeTextView.setText("纪念日");
            } else if (schNewBean.isIs_cd_tag()) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // The start time is parsed with the current time as the fallback argument.
                long nowTimeLong = LongUtil.parseLong(schNewBean.getSt(), currentTime);

                // The absolute day difference is shown. For example, 1 gives "明天" and 3 gives
                // "3天后".
                int days = Math.abs(CalendarUtils.daysBetween(currentTime, nowTimeLong));
                String temp_days;
                if (days == 1) {
                    temp_days = "明天";
                } else {
                    temp_days = days + "天后";
                }

                holdView.timeTextView.setText(temp_days);
            } else if (schNewBean.getIsspan() > 0) { //跨天日程的显示
                // An isday of "0" marks a timed entry, shown with month, day and time. Any other
                // value shows the month and day only, joined by an em dash.
                if ("0".equalsIgnoreCase(schNewBean.getIsday())) {
                    String st_time = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schNewBean.getSt()), null, "MM.dd HH:mm");
                    String et_time = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schNewBean.getEt()), null, "MM.dd HH:mm");
                    holdView.timeTextView.setText(st_time + " - " + et_time);
                } else {
                    String st_time = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schNewBean.getSt()), null, "MM.dd");
                    String et_time = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schNewBean.getEt()), null, "MM.dd");
                    holdView.timeTextView.setText(st_time + " — " + et_time);
                }
            } else {
                String temp_isday = "";
                // A null or empty isday becomes "", which does not equal "0", so such entries show
                // "全天".
                String iday = schNewBean.getIsday();
                if (!StringUtil.isNull(iday)) {
                    temp_isday = iday;
                }
                if (temp_isday.equalsIgnoreCase("0")) {
                    // sch_type 1 shows a start–end range, 2 shows only the start time, and 3 shows
                    // only the deadline.
                    if (schNewBean.getSch_type() == 1) {
                        String st_time = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schNewBean.getSt()), null, "HH:mm");
                        String et_time = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schNewBean.getEt()), null, "HH:mm");
                        holdView.timeTextView.setText(st_time + " - " + et_time);
                    } else if (schNewBean.getSch_type() == 2) {
                        String st_time = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schNewBean.getSt()), null, "HH:mm");
                        holdView.timeTextView.setText(st_time + "开始");
                    } else if (schNewBean.getSch_type() == 3) {
                        String et_time = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schNewBean.getEt()), null, "HH:mm");
                        holdView.timeTextView.setText("截止于" + et_time);
                    }
                } else {
                    holdView.timeTextView.setText("全天");
                }
            }

            // widthSize adds up, in dp, the space taken by visible flag icons: 18 for each icon
            // shown, plus 6 if at least one is shown.
            int widthSize = 0;
            if (schNewBean.isMeet()) {
                widthSize += 18;
                holdView.duorenImageView.setVisibility(View.VISIBLE);
            } else {
                holdView.duorenImageView.setVisibility(View.GONE);
            }

            if (schNewBean.isSystemSch()) {
                widthSize += 18;
                holdView.xitongrichengImageView.setVisibility(View.VISIBLE);
            } else {
                holdView.xitongrichengImageView.setVisibility(View.GONE);
            }

            if (schNewBean.isPrivate()) {
                widthSize += 18;
                holdView.privateImageView.setVisibility(View.VISIBLE);
            } else {
                holdView.privateImageView.setVisibility(View.GONE);
            }

            if (schNewBean.hasJishi()) {
                widthSize += 18;
                holdView.fujianImageView.setVisibility(View.VISIBLE);
            } else {
                holdView.fujianImageView.setVisibility(View.GONE);
            }

            // The icon container is hidden when no icon is visible, so no spacing is reserved for
            // it.
            if (widthSize == 0) {
                holdView.sch_tubiaoLinearLayout.setVisibility(View.GONE);
            } else {
                holdView.sch_tubiaoLinearLayout.setVisibility(View.VISIBLE);
                widthSize += 6;
            }

            int screenWidth = ScreenUtil.getScreenWidth();
            // 105 dp is added for the rest of the row. For example, two icons give 18+18+6+105 =
            // 147 dp, which is converted to pixels and subtracted from the screen width to cap the
            // title width.
            widthSize += 87 + 9 + 9;
            int paddingWidth = DensityUtil.dip2px(widthSize);
            screenWidth = screenWidth - paddingWidth;
            holdView.sch_titleTextView.setMaxWidth(screenWidth);
            // The more button is hidden and gets an empty click handler.
            holdView.moreImageView.setVisibility(View.GONE);
            holdView.moreImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // A completion handler is attached only while the completion icon is visible.
            if (holdView.isEndImageView.getVisibility() == View.VISIBLE) {
                holdView.isEndImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //更新像日程表中的"mark_day"字段
                        String isendtime = schNewBean.getActualYMD();
                        // With no actual date, nothing is written to the database, but the row
                        // below is still removed.
                        if (StringUtil.isNotNull(isendtime)) {
                            // A repeating entry (isre 1) keeps a comma-separated list of finished
                            // dates. The date is appended only if the list does not already
                            // contain it. Any other entry has mark_day replaced by this date.
                            if (schNewBean.getIsre() == 1) {
                                String marks = schNewBean.getMark_day();
                                if (StringUtil.isNotNull(marks)) {
                                    if (!marks.contains(isendtime)) {
                                        marks = marks + "," + isendtime;
                                        // The database is updated first, then the in-memory bean
                                        // is set to the same string so both stay in sync.
                                        CalendarDao.getInstance().updateMarkDays(schNewBean.getId(), 1, marks, true, false);
                                        schNewBean.setMark_day(marks);
                                    }
                                } else {
                                    CalendarDao.getInstance().updateMarkDays(schNewBean.getId(), 1, isendtime, true, false);
                                    schNewBean.setMark_day(isendtime);
                                }
                            } else {
                                //更新像日程表中的"mark_day"字段
                                CalendarDao.getInstance().updateMarkDays(schNewBean.getId(), 1, isendtime, true, false);
                                schNewBean.setMark_day(isendtime);
                            }
                        }
                        //刷新标记列表（如果点击钱日程上面是时间，则同时删除时间）
                        list.remove(position);
                        try {
                            // If the row above is a header and the row now at this position is
                            // another header or the end of the list, that header has no rows left
                            // and is removed. For example, [H, A, H, B] with A tapped becomes [H,
                            // H, B], then [H, B].
                            if (getItemViewType(position - 1) == 0
                                    && (position >= getCount() || getItemViewType(position) == 0)) {
                                list.remove(position - 1);
                            }
                        } catch (Exception e) {
                            //越界时捕获，无影响
                        }
                        // Redraws the list after the removals; MainActivity.instance is then used
                        // only if it is not null.
                        notifyDataSetChanged();
                        MainActivity mainActivity = MainActivity.instance;
                        if (mainActivity != null) {
                            mainActivity.RefreshCalendar(null);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * 设置自己的ViewClickListener.
     *
     * @param l the my view click listener
     */
    public void setOnViewClickListener(OnViewClickListener l) {
        onViewClickListener = l;
    }

    /**
     * 数据保持绑定类.
     */
    class HoldView0 {
        TextView textView;
    }

    /**
     * Holds the views of one schedule row so recycled rows skip repeated findViewById calls.
     */
    class HoldView1 {
        ImageView privateImageView; // 图标：私有
        ImageView duorenImageView; // 图标：多人
        ImageView fujianImageView; // 图标：附件
        ImageView isEndImageView; // 按钮：完成
        ImageView moreImageView; // 按钮：更多
        ImageView starImageView; // 图标：星星
        TextView timeTextView; // 标题下方的时间文本
        TextView sch_titleTextView; // 标题
        /**
         * Container for the four flag icons, hidden when none of them is shown.
         */
        LinearLayout sch_tubiaoLinearLayout;
        ImageView xitongrichengImageView; //图标：系统日程
    }

    public interface OnViewClickListener {
        public void onIsEndClick(SchNewBean schNewBean);
    }

    public void removeAllList() {
        // Empties the list without notifying the view.
        list.clear();
    }
}
