/*
 * Displays a growable list of labels with a selection flag for each row, drawing a visible image
 * and sidebar_text_color text for selected rows and a hidden image with textcolor_9 text for the
 * others. Labels are appended through addBeas, which also sets flags to false and refreshes the
 * list; a row without a flag is drawn as unselected. setSelection toggles a row, refuses to clear
 * it unless at least two rows are selected, and refreshes the list. setOneSelection toggles
 * without any minimum and without a refresh, and selectionCount follows both.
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

public class RepeatWeekAdapter extends BaseAdapter {

    private LayoutInflater     mInflater;
    private Context            context;
    private List<String>       paths;
    /**
     * Maps row index to selected flag; it is created empty in the constructor and filled by
     * addBeas.
     */
    private HashMap<Integer, Boolean> selectMap      = null;
    private int                selectionCount = 0;


    public RepeatWeekAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        paths = new ArrayList<String>();
        selectMap = new HashMap<>();
    }

    public void clear() {
        if (paths != null) {
            paths.clear();
        }
    }

    public void addBeas(List<String> data) {
        paths.addAll(data);
        for (int i = 0; i< data.size(); i++){
            // Keys start at 0 on every call, so a batch writes its flags over indices 0 to
            // data.size() minus one; for example, seven labels give keys 0 to 6, all false.
            selectMap.put(i, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the label string of the row, not its flag.
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custorm_repeat_weeks_layout,null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.repeat_week_imageView);
            viewHolder.textView = convertView.findViewById(R.id.repeat_week_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // A row with no flag is drawn the same way as an unselected row.
        if (selectMap != null && selectMap.get(position) != null) {
            if (selectMap.get(position)) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.sidebar_text_color));
            } else {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.textcolor_9));
            }
        } else {
            viewHolder.imageView.setVisibility(View.INVISIBLE);
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.textcolor_9));
        }

        viewHolder.textView.setText(paths.get(position));
        return convertView;
    }

    public static final class ViewHolder {

        ImageView imageView;

        TextView textView;
    }

    public void setSelection(int position) {
            if (selectMap != null && selectMap.get(position) != null) {


            if (selectMap.get(position)) {
                // A row can be cleared only while at least two are selected; for example, with a
                // count of 1, tapping the selected row leaves it on.
                if (selectionCount >= 2) {
                    selectMap.put(position, false);
                    selectionCount--;
                }
            } else {
                selectMap.put(position, true);
                selectionCount++;
            }
                // The refresh runs for every known position, including a refused clear.
                notifyDataSetChanged();
        }
    }

    /**
     * Plain toggle with no minimum; the list is not refreshed here, so the caller must call
     * notifyDataSetChanged.
     */
    public void setOneSelection(int position) {
            if (selectMap != null && selectMap.get(position) != null) {
            if (selectMap.get(position)) {
                selectMap.put(position, false);
                // The guard keeps the counter from going below zero.
                if (selectionCount > 0) {
                    selectionCount--;
                }
            } else {
                selectMap.put(position, true);
                selectionCount++;
            }
        }
    }

    public Map<Integer, Boolean>  getSelection() {
            if (selectMap != null) {
        // This is the live map, so changes made by the caller affect what the rows show.
        return selectMap;
            } else {
                return null;
            }
    }

}
