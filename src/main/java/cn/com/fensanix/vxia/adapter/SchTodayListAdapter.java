/*
 * Backs the day-view list of schedule entries, showing a title, an importance or anniversary icon
 * and a time range for each row. The title is replaced by "已安排" for private entries, for
 * anniversaries, and for every entry whenever check_type is not 3. changeState sets check_type and
 * refreshes the list at once. Times are formatted from millisecond strings parsed with LongUtil,
 * with 0 as the fallback value. An entry spanning days shows dates, and an all-day entry drops the
 * clock times. addNoticeBeans and clear do not refresh the view, so callers call
 * notifyDataSetChanged.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SchTodayListAdapter extends BaseAdapter {

    private List<SchNewBean> schNewBeanList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * 3 shows real titles; any other value masks all titles, including those that are not private.
     */
    private int check_type = 3;

    /**
     * The entries are copied into a new list, so later changes to the caller's list do not show
     * here.
     */
    public SchTodayListAdapter(Context context, List<SchNewBean> vals) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        schNewBeanList = new ArrayList<SchNewBean>();
        schNewBeanList.addAll(vals);
    }

    /**
     * Appends without deduplicating.
     */
    public void addNoticeBeans(List<SchNewBean> vals) {
        if (schNewBeanList == null) {
            schNewBeanList = new ArrayList<SchNewBean>();
        }
        schNewBeanList.addAll(vals);
    }

    /**
     * Stores the mode and redraws at once, unlike the list-changing methods.
     */
    public void changeState(int check_type) {
        this.check_type = check_type;
        notifyDataSetChanged();
    }

    public void clear() {
        schNewBeanList.clear();
    }

    @Override
    public int getCount() {
        if (schNewBeanList == null) {
            return 0;
        }
        return schNewBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        if (schNewBeanList == null) {
            return null;
        }
        return schNewBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (schNewBeanList.size() <= position
                || schNewBeanList.get(position) == null) {
            return null;
        }

        SchNewBean schNewBean = schNewBeanList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.sch_today_list_item_layout, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.today_list_item_title);
            holder.time = (TextView) convertView
                    .findViewById(R.id.today_list_item_time);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.today_list_item_star);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //私密日程
        if (StringUtil.equalsIgnoreCase("1", schNewBean.getIspriv())) {
            // An ispriv of "1" masks the title regardless of check_type.
            holder.title.setText("已安排");
        } else if (StringUtil.isNotNull(schNewBean.getStar()) && StringUtil.equalsIgnoreCase("r", schNewBean.getStar())) {
            // A star of "r", compared case-insensitively, marks an anniversary, whose title is
            // masked too.
            holder.title.setText("已安排");
        } else {
            // Ordinary entries show their real title only when check_type is 3.
            if (check_type == 3) {
                holder.title.setText(schNewBean.getTitle());
            } else {
                holder.title.setText("已安排");
            }
        }

        // Icon and time are cleared first so a recycled row without a star shows neither.
        holder.imageView.setImageDrawable(null);
        holder.time.setText("");
        // Only starred entries get an icon and a time; an entry with no star keeps both empty.
        if (StringUtil.isNotNull(schNewBean.getStar())) {
            // Anniversaries get their own icon and a fixed "纪念日" label instead of a time range,
            // skipping the importance and time logic below.
            if (schNewBean.getStar().equalsIgnoreCase("R")) {
                holder.imageView.setImageResource(R.drawable.nor_annvi);
                holder.time.setText("纪念日");
            } else {
                // The letters A to D pick an importance icon; any other letter leaves the icon
                // empty but still shows a time.
                if (schNewBean.getStar().equalsIgnoreCase("A")) {
                    holder.imageView.setImageResource(R.drawable.imp_a);
                } else if (schNewBean.getStar().equalsIgnoreCase("B")) {
                    holder.imageView.setImageResource(R.drawable.imp_b);
                } else if (schNewBean.getStar().equalsIgnoreCase("C")) {
                    holder.imageView.setImageResource(R.drawable.imp_c);
                } else if (schNewBean.getStar().equalsIgnoreCase("D")) {
                    holder.imageView.setImageResource(R.drawable.imp_d);
                }

                // isspan 0 is treated as a single-day entry that shows clock times only, e.g.
                // "09:00 - 10:30". Any isday other than "0" shows "全天" instead.
                if (schNewBean.getIsspan() == 0) {

                    if (schNewBean.getIsday().equalsIgnoreCase("0")) {
                        holder.time.setText(DateUtil.getStrFromUtcMs(LongUtil
                                        .parseLong(schNewBean.getSt(), 0L),
                                "HH:mm")
                                + " - "
                                + DateUtil.getStrFromUtcMs(LongUtil
                                .parseLong(schNewBean.getEt(), 0L), "HH:mm"));
                    } else {
                        holder.time.setText("全天");
                    }

                } else {

                    // Entries spanning days include month and day, e.g. "03.05 14:00 - 03.07
                    // 09:00"; all-day ones show only the dates, such as "03.05 - 03.07".
                    if (schNewBean.getIsday().equalsIgnoreCase("0")) {
                        holder.time.setText(DateUtil.getStrFromUtcMs(LongUtil
                                        .parseLong(schNewBean.getSt(), 0L),
                                "MM.dd HH:mm")
                                + " - "
                                + DateUtil.getStrFromUtcMs(LongUtil
                                .parseLong(schNewBean.getEt(), 0L), "MM.dd HH:mm"));
                    } else {
                        holder.time.setText(DateUtil.getStrFromUtcMs(LongUtil
                                        .parseLong(schNewBean.getSt(), 0L),
                                "MM.dd")
                                + " - "
                                + DateUtil.getStrFromUtcMs(LongUtil
                                .parseLong(schNewBean.getEt(), 0L), "MM.dd"));
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * holder class
     */
    public static final class ViewHolder {
        TextView title;
        TextView time;
        ImageView imageView;
    }


}
