/*
 * Lists anniversary entries with a title, a date line and a day count, and opens the detail screen
 * when a row is tapped. resetBeans replaces the whole list and clear empties it; both refresh the
 * view. Each row shows either a zero-padded solar date or the lunar description, depending on the
 * bean's islunar flag.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.AnndayDetailActivity;
import cn.com.fensanix.vxia.bean.AnndayBean;

import java.util.ArrayList;
import java.util.List;

public class AnnyDaysListAdapter extends BaseAdapter {

    private ArrayList<AnndayBean> AnndayBeanLists;

    private Context context;

    private LayoutInflater mInflater;

    public AnnyDaysListAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.AnndayBeanLists = new ArrayList<>();
    }

    /**
     * Clears before adding, so passing the same list twice does not duplicate rows.
     */
    public void resetBeans(List<AnndayBean> lists) {
        this.AnndayBeanLists.clear();
        this.AnndayBeanLists.addAll(lists);
        notifyDataSetChanged();
    }

    public void clear() {
        this.AnndayBeanLists.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (AnndayBeanLists == null) {
            return 0;
        }
        return AnndayBeanLists.size();
    }

    @Override
    public Object getItem(int position) {

        if (AnndayBeanLists == null) {
            return null;
        }
        return AnndayBeanLists.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_annydayslist_item, null);
            holder = new ViewHolder();

            holder.titleTextView = (TextView) convertView.findViewById(R.id.activity_annydayslist_item_titleTextView);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.activity_annydayslist_item_timeTextView);
            holder.offDayTextView = (TextView) convertView.findViewById(R.id.activity_annydayslist_item_offdayTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AnndayBean bean = AnndayBeanLists.get(pos);
        holder.titleTextView.setText(bean.getTitle() == null ? "" : bean.getTitle());
        // Only islunar 0 is treated as a solar date; any other value uses the lunar description.
        if (bean.getIslunar() == 0) {
            // Pads values below 10 with a leading zero, for example month 3 becomes "03"; the year
            // is padded the same way.
            String year = bean.getYear() < 10 ? ("0" + bean.getYear()) : (bean.getYear() + "");
            String month = bean.getMonth() < 10 ? ("0" + bean.getMonth()) : (bean.getMonth() + "");
            String day = bean.getDay() < 10 ? ("0" + bean.getDay()) : (bean.getDay() + "");

            holder.timeTextView.setText("公历 " + year + "年" + month + "月" + day + "日");
        } else {
            // A lunar entry with no description shows an empty date line rather than a bare "农历"
            // label.
            if (TextUtils.isEmpty(bean.getLunardesc())) {
                holder.timeTextView.setText("");
            } else {
                holder.timeTextView.setText("农历 " + bean.getLunardesc());
            }

        }

        // 0 days shows "今" (today), 1 shows "明" (tomorrow), and any other value shows the raw
        // number.
        if (bean.getOffDays() == 0)
            holder.offDayTextView.setText("今");
        else if (bean.getOffDays() == 1)
            holder.offDayTextView.setText("明");
        else
            holder.offDayTextView.setText(bean.getOffDays() + "");

        // The listener is set again each time a row is bound, so a recycled row opens the bean it
        // currently shows; the bean goes to AnndayDetailActivity under the "anndayBean" extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AnndayDetailActivity.class);
                intent.putExtra("anndayBean", bean);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public final static class ViewHolder {
        TextView titleTextView;
        TextView timeTextView;
        TextView offDayTextView;
    }

}
