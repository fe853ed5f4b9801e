/*
 * Backs a list of labels with a selection flag for each row, showing a visible image and white
 * text for selected rows and a hidden image with textcolor_6 text for the others. Flags live in
 * selectMap, keyed by row index, and are all false after construction, while selectCount tracks
 * how many are true. setSelection toggles a row but refuses to clear it unless at least two rows
 * are selected, and then refreshes the list. setOneSelection toggles freely without refreshing, so
 * its caller must call notifyDataSetChanged.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepeatDaysAdapter extends BaseAdapter {

    private LayoutInflater      mInflater;
    private Context             context;
    private List<String>        months;
    private HashMap<Integer, Boolean> selectMap      = new HashMap<>();
    private int                 selectCount    = 0;


    public RepeatDaysAdapter(Context context, List<String> months) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // The labels are copied, so later changes to the caller's list do not alter the row text.
        this.months = new ArrayList<String>();
        this.months.addAll(months);
        initMap();
    }

    private void initMap(){
        if (months != null) {
            for (int i = 0; i < months.size(); i++) {
                // One false flag per label, so the map size equals the label count.
                selectMap.put(i, false);
            }
        }
    }
    @Override
    public int getCount() {
        // The row count comes from the flag map, which initMap sized to the label list.
        return selectMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Boolean selection flag of the row, not its label.
        return selectMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so layout parameters set on the XML root are not applied.
            convertView = mInflater.inflate(R.layout.custorm_repeat_days_layout,null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.repeat_days_imageView);
            viewHolder.textView = convertView.findViewById(R.id.repeat_days_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // A missing flag is drawn the same way as an unselected row.
        if (selectMap != null && selectMap.get(position) != null) {
            if (selectMap.get(position)) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.textcolor_6));
            }
        } else {
            viewHolder.imageView.setVisibility(View.INVISIBLE);
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.textcolor_6));
        }

        viewHolder.textView.setText(months.get(position));
        return convertView;
    }

    public static final class ViewHolder {

        ImageView imageView;

        TextView textView;
    }

    public void setSelection(int position) {
        if (selectMap != null && selectMap.get(position) != null) {
            if (selectMap.get(position)) {
                // A row can be cleared only while at least two are selected, so the last selected
                // row stays on; for example, with a count of 1, tapping that row changes nothing.
                if (selectCount >= 2) {
                    selectMap.put(position, false);
                    selectCount--;
                }
            } else {
                selectMap.put(position, true);
                selectCount++;
            }
            // The refresh runs for every known position, including a refused clear.
            notifyDataSetChanged();
        }
    }

    public void setOneSelection(int position) {
        if (selectMap != null && selectMap.get(position) != null) {
            if (selectMap.get(position)) {
                selectMap.put(position, false);
                // The guard keeps the counter from going below zero.
                if (selectCount > 0) {
                    selectCount--;
                }
            } else {
                selectMap.put(position, true);
                selectCount++;
            }
        }
    }

    public Map<Integer, Boolean> getSelection() {
        if (selectMap != null) {
            // This is the live map, so changes made by the caller show in the rows at the next
            // refresh.
            return selectMap;
        } else {
            return null;
        }
    }

}
