/*
 * Shows a numbered list of meeting entries, each row with its title, a time range and an optional
 * chat button. The constructor copies the given list into an ArrayList the adapter owns, and
 * addNoticeBeans and clear change that copy without notifying, so callers must call
 * notifyDataSetChanged after them. getView fills each row from the bean at its position. Tapping a
 * row's chat button reads that bean's meeting JSON and sends the owner id and title to the Handler
 * passed in, so the owner of that Handler decides what happens next.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetReceiveFootListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;

    /**
     * The adapter's own copy, so later changes to the caller's list do not reach the view unless
     * passed in through addNoticeBeans.
     */
    private List<SchNewBean> schNewBeanList;

    /**
     * Receives the CHAT_FRI messages built when a chat button is tapped; the adapter never reads
     * replies from it.
     */
    private Handler mHandler;

    public MeetReceiveFootListAdapter(Context context, Handler mHandler, List<SchNewBean> schNewBeanList) {

        this.context = context;

        this.mInflater = LayoutInflater.from(context);

        this.mHandler = mHandler;

        this.schNewBeanList = new ArrayList<>();

        this.schNewBeanList.addAll(schNewBeanList);

    }

    /**
     * Appends to the end, so new rows get the next 1-based numbers.
     */
    public void addNoticeBeans(List<SchNewBean> newNoticeBeanList) {
        this.schNewBeanList.addAll(newNoticeBeanList);
    }

    public void clear() {
        this.schNewBeanList.clear();
    }

    @Override
    public int getCount() {
        if (schNewBeanList == null) {
            return 0;
        } else {
            return schNewBeanList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (schNewBeanList == null) {
            return null;
        } else {
            return schNewBeanList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end or a null bean gets an empty placeholder View instead of an
        // inflated row.
        if (schNewBeanList.size() > position && schNewBeanList.get(position) != null) {
            ViewHolder holder;
            final SchNewBean schNewBean = schNewBeanList.get(position);
            // Reuses a recycled row only when its tag is this ViewHolder; any other tag or no view
            // causes a fresh inflate.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = mInflater.inflate(R.layout.notice_receive_old_meet_item_layout, null);
                holder = new ViewHolder();
                holder.top = (View) convertView.findViewById(R.id.notice_receive_old_meet_textview);
                holder.index = (TextView) convertView.findViewById(R.id.notice_receive_old_meet_index_textview);
                holder.title = (TextView) convertView.findViewById(R.id.notice_receive_old_meet_title_textview);
                holder.time = (TextView) convertView.findViewById(R.id.notice_receive_old_meet_time_textview);
                holder.chat = (TextView) convertView.findViewById(R.id.notice_receive_old_meet_send_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the first row shows the section header view, so the header appears once above
            // the whole list.
            if (position == 0) {
                // 分类头部加布局
                holder.top.setVisibility(View.VISIBLE);
            } else {
                holder.top.setVisibility(View.GONE);
            }
            // Rows are numbered from 1, so position 0 shows "1".
            holder.index.setText((position + 1) + "");
            holder.title.setText(schNewBean.getTitle());
            //会议冲突
            holder.title.setTextColor(schNewBean.getConflictStatus() ? ContextCompat.getColor(context,R.color.color_ff4740) : ContextCompat.getColor(context,R.color.color_4a4a4a));
            // An isspan of 0 means the meeting stays within one day, so only clock times are
            // shown; any other value adds the month and day to each end.
            if (schNewBean.getIsspan() == 0) {
                if (schNewBean.getIsday().equalsIgnoreCase("0")) {// 不是全天事件
                    // Start and end strings are parsed as UTC milliseconds with 0 passed as the
                    // default, then shown as "HH:mm - HH:mm".
                    holder.time.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0), "HH:mm") + " - " + DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0), "HH:mm"));
                } else {// 是全天事件
                    holder.time.setText("全天");
                }
            } else {
                if (schNewBean.getIsday().equalsIgnoreCase("0")) {// 不是全天事件
                    // Multi-day timed meetings show both date and time at each end, in "MM.dd
                    // HH:mm - MM.dd HH:mm" form.
                    holder.time.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0), "MM.dd HH:mm") + " - " + DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0), "MM.dd HH:mm"));
                } else {// 是全天事件
                    // Multi-day all-day meetings show only the dates, in "MM.dd - MM.dd" form.
                    holder.time.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0), "MM.dd") + " - " + DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0), "MM.dd"));
                }
            }
            // The chat button only appears when the bean has a ref value; otherwise it is hidden
            // and keeps any older listener.
            if (StringUtil.isNull(schNewBean.getRef())) {
                holder.chat.setVisibility(View.GONE);
            } else {
                holder.chat.setVisibility(View.VISIBLE);
                // The listener is set on every bind, so a recycled row always acts on the bean now
                // at its position.
                holder.chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty or missing meeting JSON makes the tap do nothing.
                        String meetJson = schNewBean.getMeet_json();
                        if (TextUtils.isEmpty(meetJson)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(meetJson);
                            // Reads the meeting title and owner.id; if either key is missing, a
                            // JSONException is thrown, the trace is printed and no message is
                            // sent.
                            String title = object.getString("title");
                            JSONObject owner = object.getJSONObject("owner");
                            String id = owner.getString("id");
                            // The message carries a two-element array: index 0 is the owner id,
                            // index 1 is the meeting title.
                            Message msg = new Message();
                            msg.what = Constants.CHAT_FRI;
                            String[] arr = new String[2];
                            arr[0] = id;
                            arr[1] = title;
                            msg.obj = arr;
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return convertView;
        } else {
            return new View(context);
        }
    }

    public static final class ViewHolder {
        View top;
        TextView index;
        TextView title;
        TextView time;
        TextView chat;
    }
}
