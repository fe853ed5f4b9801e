/*
 * Renders conversation rows built entirely in code. The top line holds the name, an unread badge
 * and the time, and a single-line preview of the last message sits below it. Each row is created
 * once and reused through a ViewHolder kept as the row's tag. All text is read from the
 * ConversationModel at bind time.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalor.mqttchat.model.ConversationModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conversation list of the dynamic page: name, last message, time and unread count.
 */
public class DynamicAdapter extends ArrayAdapter<ConversationModel> {

    public DynamicAdapter(Context context, int textViewResourceId, List<ConversationModel> objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * Holds the four text views, so a reused row is bound without searching its children.
     */
    private static class ViewHolder {
        TextView name;
        TextView message;
        TextView time;
        TextView unread;
    }

    /**
     * Converts dp to pixels for this screen, truncating toward zero: at density 2.0, dp(15) gives
     * 30 px.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(15), dp(10), dp(15), dp(10));
            LinearLayout top = new LinearLayout(getContext());
            holder = new ViewHolder();
            holder.name = new TextView(getContext());
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setTextColor(0xFF323232);
            holder.unread = new TextView(getContext());
            holder.unread.setTextColor(0xFFFF3232);
            holder.time = new TextView(getContext());
            holder.time.setTextColor(0xFF9B9B9B);
            // The name gets zero width and weight 1, so it fills the leftover space and pushes the
            // unread count and the time to the right end.
            top.addView(holder.name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            top.addView(holder.unread);
            top.addView(holder.time);
            holder.message = new TextView(getContext());
            holder.message.setSingleLine(true);
            holder.message.setTextColor(0xFF9B9B9B);
            row.addView(top);
            row.addView(holder.message);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConversationModel conversation = getItem(position);
        holder.name.setText(conversation.getName());
        holder.message.setText(conversation.getLastContent());
        // The modification time is shown when it is positive, otherwise the creation time,
        // formatted as month-day hour:minute in the default locale. If neither is positive, the
        // time is left empty.
        long time = conversation.getM() > 0 ? conversation.getM() : conversation.getC();
        holder.time.setText(time > 0 ? new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time)) : "");
        int unread = conversation.getUnReadCount();
        // The count is padded with a space on each side. A count of 0 or below blanks the text,
        // which also clears a value left on a reused row.
        holder.unread.setText(unread > 0 ? " " + unread + " " : "");
        return convertView;
    }
}
