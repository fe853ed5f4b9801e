/*
 * Shows a list of available time slots, one line each, built from the start and end millisecond
 * strings of each TimeBean. Items come in through addNoticeBeans and leave through clear, after
 * which callers refresh with notifyDataSetChanged. getView recycles rows through the ViewHolder
 * stored in the row's tag.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.TimeBean;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;

public class UsableTimeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private ArrayList<TimeBean> timeBeans;

    public UsableTimeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        timeBeans = new ArrayList<TimeBean>();
    }

    public void addNoticeBeans(ArrayList<TimeBean> noticeBeans) {
        this.timeBeans.addAll(noticeBeans);

    }

    public void clear() {
        this.timeBeans.clear();
    }

    @Override
    public int getCount() {
        return timeBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return timeBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end or a null item yields null instead of a row.
        if (timeBeans.size() > position && timeBeans.get(position) != null) {
            TimeBean timeBean = timeBeans.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.usable_time_item, null);
                holder = new ViewHolder();
                holder.time = (TextView) convertView.findViewById(R.id.usable_time_item_st);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Start and end strings are parsed to longs and formatted with a null time zone id.
            // The start carries month, day, weekday and time, and the end only its time, so a
            // 09:00 to 10:30 slot reads "MM-dd(E) 09:00-10:30" with month, day and weekday filled
            // in.
            String st = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(timeBean.getSt()), null, "MM-dd(E) HH:mm");
            String et = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(timeBean.getEt()), null, "HH:mm");
            holder.time.setText(String.format("%s-%s", st, et));
            return convertView;
        }

        return null;
    }

    /**
     * Keeps the row's single text view.
     */
    public final static class ViewHolder {
        TextView time;
    }
}
