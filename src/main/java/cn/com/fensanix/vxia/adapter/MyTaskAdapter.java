/*
 * Shows a list of TaskBean rows with a title, a deadline line and the conversation each task came
 * from, reusing row views through a ViewHolder. Rows are appended through addNoticeBeans and
 * removed with clear; neither notifies the list view.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.TaskBean;

import java.util.ArrayList;

public class MyTaskAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<TaskBean> taskBeans;

    public MyTaskAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        taskBeans = new ArrayList<TaskBean>();
    }

    /**
     * Appends to the existing rows; the list view sees the change only after notifyDataSetChanged.
     */
    public void addNoticeBeans(ArrayList<TaskBean> beans) {
        taskBeans.addAll(beans);
    }

    public void clear() {
        taskBeans.clear();
    }

    @Override
    public int getCount() {

        return taskBeans.size();
    }

    @Override
    public Object getItem(int position) {

        return taskBeans.get(position);
    }

    @Override
    public long getItemId(int arg0) {

        // The position doubles as the row id.
        return arg0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // Out-of-range positions and null entries produce a null view rather than a row.
        if (taskBeans.size() > pos && taskBeans.get(pos) != null) {

            final TaskBean noticebean = taskBeans.get(pos);
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.activity_mytask_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.mytask_item_title);
                holder.time = (TextView) convertView.findViewById(R.id.mytask_item_time);
                holder.from = (TextView) convertView.findViewById(R.id.mytask_item_from);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            if (noticebean != null) {

                holder.title.setText(noticebean.getTitle());
                // Prefixes the end time with a label meaning deadline.
                holder.time.setText("截止日期："+noticebean.getEtm());
                // A "groupchat" task shows the target's name as it is; any other chat type wraps
                // it as "conversation with <name>".
                if(noticebean.getChattype().equalsIgnoreCase("groupchat")){
                    holder.from.setText((CharSequence) noticebean.getTo().get("name"));
                }else {
                    holder.from.setText("与"+noticebean.getTo().get("name")+"的会话");
                }
            }
            return convertView;
        }
        return null;
    }

    public static final class ViewHolder {
        TextView title;
        TextView from;
        TextView time;
    }
}
