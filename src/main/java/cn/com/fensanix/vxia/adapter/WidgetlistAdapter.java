/*
 * Feeds schedule entries to a widget-style row layout, showing the title, a time text, an
 * importance icon and meeting and private markers. Entries are appended by addBeans and removed by
 * clear without a refresh, so callers call notifyDataSetChanged. getView recycles rows through the
 * ViewHolder kept in each row's tag. Each row's time text depends on whether the entry spans
 * several days and whether it is all-day.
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
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;

public class WidgetlistAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private ArrayList<SchNewBean> schedulebeans;

    public WidgetlistAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        schedulebeans = new ArrayList<SchNewBean>();
    }

    public void addBeans(ArrayList<SchNewBean> schBeans) {
        schedulebeans.addAll(schBeans);

    }

    public void clear() {
        schedulebeans.clear();
    }

    @Override
    public int getCount() {
        return schedulebeans.size();
    }

    @Override
    public Object getItem(int position) {
        return schedulebeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Out-of-range positions and null entries give null instead of a row.
        if (schedulebeans.size() > position && schedulebeans.get(position) != null) {
            SchNewBean schBean = schedulebeans.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_list_sch_black_item_layout, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.sch_widget_title_textview);
                holder.tm = (TextView) convertView.findViewById(R.id.sch_widget_time_textview);
                holder.meet_image = (ImageView) convertView.findViewById(R.id.sch_widget_meet_imageview);
                holder.star_image = (ImageView) convertView.findViewById(R.id.sch_widget_star_iamgeview);

                holder.pri_image = (ImageView) convertView.findViewById(R.id.sch_widget_pri_imageview);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(schBean.getTitle());
            // An isspan above zero marks a multi-day entry, which shows dates on both ends, with
            // times added only when isday is "0".
            if (schBean.getIsspan() > 0) {
                // isday "0" means the entry has times; it is compared as a string, ignoring case.
                if (schBean.getIsday().equalsIgnoreCase("0")) {
                    String beginTm = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schBean.getSt()),
                            null, "MM.dd HH:mm");
                    String endTm = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schBean.getEt()),
                            null, "MM.dd HH:mm");
                    // For example, a 09:00 start and an 18:00 end render as "MM.dd 09:00 - MM.dd
                    // 18:00" with the dates filled in.
                    holder.tm.setText(beginTm + " - " + endTm);
                } else {
                    String beginTm = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schBean.getSt()),
                            null, "MM.dd");
                    String endTm = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schBean.getEt()), null,
                            "MM.dd");
                    // All-day spans show only the two dates, joined by an em dash instead of the
                    // hyphen used with times.
                    holder.tm.setText(beginTm + " — " + endTm);
                }
            } else {
                // Single-day entries with times show "HH:mm - HH:mm", such as "09:00 - 10:30";
                // all-day ones show the fixed text "全天".
                if (schBean.getIsday().equalsIgnoreCase("0")) {
                    String beginTm = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schBean.getSt()),
                            null, "HH:mm");
                    String endTm = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(schBean.getEt()), null,
                            "HH:mm");
                    holder.tm.setText(beginTm + " - " + endTm);
                } else {
                    holder.tm.setText("全天");
                }
            }
            // Importance letters A to D, in either case, pick one of four icons; any other value
            // sets no image.
            String star = schBean.getStar();
            if (star.equalsIgnoreCase("A")) {
                holder.star_image.setImageResource(R.drawable.imp_a);
            } else if (star.equalsIgnoreCase("B")) {
                holder.star_image.setImageResource(R.drawable.imp_b);
            } else if (star.equalsIgnoreCase("C")) {
                holder.star_image.setImageResource(R.drawable.imp_c);
            } else if (star.equalsIgnoreCase("D")) {
                holder.star_image.setImageResource(R.drawable.imp_d);
            }

            // The meeting icon is hidden only for exactly "0"; any other value shows it.
            if (schBean.getIsmeet().equals("0")) {
                holder.meet_image.setVisibility(View.GONE);
            } else {
                holder.meet_image.setVisibility(View.VISIBLE);
            }

            // The private marker follows the same rule, but the comparison ignores case.
            if (schBean.getIspriv().equalsIgnoreCase("0")) {
                holder.pri_image.setVisibility(View.GONE);
            } else {
                holder.pri_image.setVisibility(View.VISIBLE);// 加密日程
            }
            return convertView;
        }

        return null;
    }

    /**
     * Caches one row's views so recycled rows skip findViewById.
     */
    public final static class ViewHolder {
        TextView title;
        TextView tm;
        ImageView meet_image;
        //实际上是根据A,B,C,D四个等级来显示不同
        ImageView star_image;
        ImageView pri_image;
    }
}
