/*
 * Backs the week-view list of schedule entries and groups consecutive rows by their actual date
 * under a header showing the day ("M.d") and the weekday. A header appears on the first row and on
 * any row whose date string differs from the previous row's, so the entries must arrive sorted by
 * date for each day to get a single header. changeState toggles masking of every title and
 * refreshes, and private entries are always masked. Each starred entry shows an importance icon
 * and a time range like the day view, except that only an isday of "1" counts as all-day here.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SchWeekListAdapter extends BaseAdapter {

    private List<SchNewBean> schNewBeanList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * When true, every title is shown as "已安排".
     */
    private boolean isCheck = false;

    /**
     * The entries are copied into a new list, so later changes to the caller's list do not show
     * here.
     */
    public SchWeekListAdapter(Context context, List<SchNewBean> vals) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        schNewBeanList = new ArrayList<SchNewBean>();
        schNewBeanList.addAll(vals);
    }

    public void addNoticeBeans(List<SchNewBean> vals) {
        if (schNewBeanList == null) {
            schNewBeanList = new ArrayList<SchNewBean>();
        }
        schNewBeanList.addAll(vals);
    }

    /**
     * Stores the flag and redraws immediately.
     */
    public void changeState(boolean flag) {
        isCheck = flag;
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
            convertView = mInflater.inflate(R.layout.sch_week_list_item_layout, null);
            holder = new ViewHolder();
            holder.toplay = (RelativeLayout) convertView.findViewById(R.id.sch_week_list_item_top_layout);
            holder.line = convertView.findViewById(R.id.sch_week_list_item_line_top);
            holder.month = (TextView) convertView.findViewById(R.id.sch_week_list_item_month);
            holder.week = (TextView) convertView.findViewById(R.id.sch_week_list_item_week);
            holder.title = (TextView) convertView.findViewById(R.id.today_list_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.today_list_item_time);
            holder.imageView = (ImageView) convertView.findViewById(R.id.today_list_item_star);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first row always shows the date header and hides the divider above it.
        if (position == 0) {
            holder.toplay.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
            // The "E" pattern below gives the weekday for the same date.
            holder.month.setText(DateUtil.formatToString(schNewBean.getActualYMD(), "M.d"));
            holder.week.setText(DateUtil.formatToString(schNewBean.getActualYMD(), "E"));
        } else {
            // Same date string as the previous row, compared case-insensitively: the header is
            // hidden so the entry joins that day's group.
            if (schNewBean.getActualYMD().equalsIgnoreCase(schNewBeanList.get(position - 1).getActualYMD())) {
                holder.toplay.setVisibility(View.GONE);
            } else {
                // A new date after the first row shows the divider above its header.
                holder.line.setVisibility(View.VISIBLE);
                holder.toplay.setVisibility(View.VISIBLE);
                holder.month.setText(DateUtil.formatToString(schNewBean.getActualYMD(), "M.d"));
                holder.week.setText(DateUtil.formatToString(schNewBean.getActualYMD(), "E"));
            }
        }

        // Titles are masked first by the check flag and then by ispriv "1"; unlike the day view, a
        // star of "R" does not mask here.
        if (isCheck) {
            holder.title.setText("已安排");
        } else if (StringUtil.isStrEqual(schNewBean.getIspriv(), "1")) {
            holder.title.setText("已安排");
        } else {
            holder.title.setText(schNewBean.getTitle());
        }

        // Icon and time are cleared first so a recycled row without a star shows neither.
        holder.imageView.setImageDrawable(null);
        holder.time.setText("");
        // Only starred entries get an icon and a time.
        if (StringUtil.isNotNull(schNewBean.getStar())) {

            // The letters A to D pick an importance icon; any other letter leaves the icon empty
            // but still fills the time.
            if (schNewBean.getStar().equalsIgnoreCase("A")) {
                holder.imageView.setImageResource(R.drawable.imp_a);
            } else if (schNewBean.getStar().equalsIgnoreCase("B")) {
                holder.imageView.setImageResource(R.drawable.imp_b);
            } else if (schNewBean.getStar().equalsIgnoreCase("C")) {
                holder.imageView.setImageResource(R.drawable.imp_c);
            } else if (schNewBean.getStar().equalsIgnoreCase("D")) {
                holder.imageView.setImageResource(R.drawable.imp_d);
            }

            // isspan 0 is treated as a single day: "全天" when isday is "1", otherwise "HH:mm -
            // HH:mm".
            if (schNewBean.getIsspan() == 0) {
                if (StringUtil.equalsIgnoreCase("1", schNewBean.getIsday())) {
                    holder.time.setText("全天");
                } else {
                    holder.time.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "HH:mm")
                            + " - " + DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "HH:mm"));
                }

            } else {
                // Entries spanning days show "MM.dd - MM.dd" when all-day, otherwise "MM.dd HH:mm
                // - MM.dd HH:mm".
                if (StringUtil.equalsIgnoreCase("1", schNewBean.getIsday())) {
                    holder.time.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "MM.dd")
                            + " - " + DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "MM.dd"));
                } else {
                    holder.time.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "MM.dd HH:mm")
                            + " - " + DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "MM.dd HH:mm"));
                }
            }
        }
        return convertView;
    }

    /**
     * holder class
     */
    public static final class ViewHolder {
        /**
         * toplay holds the date header, and line is the divider shown above it when a new date
         * starts.
         */
        RelativeLayout toplay;
        View line;
        TextView month;
        TextView week;
        TextView title;
        TextView time;
        ImageView imageView;
    }

}
