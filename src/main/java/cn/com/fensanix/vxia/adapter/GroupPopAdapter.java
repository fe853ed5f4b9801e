/*
 * Adapter for a pop-up list in which each string becomes a centered TextView, 44 dp high with 15
 * sp text. The text color can be changed through setTextColor before the list is shown. It is
 * applied on every bind, so reused rows pick it up. A null list is treated as empty.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of a pop-up menu: one line of text per entry.
 */
public class GroupPopAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private boolean showImageTag = true;
    private int textColor = 0xFF323232;

    public GroupPopAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setShowImageTag(boolean showImageTag) {
        this.showImageTag = showImageTag;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so getItem and getView are never called on it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Any TextView passed back is reused; anything else gets a new view with the fixed height,
        // gravity and size.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        // The color is set on every bind, not only at creation, so a changed color also reaches
        // recycled rows.
        textView.setTextColor(textColor);
        textView.setText(list.get(position));
        return textView;
    }
}
