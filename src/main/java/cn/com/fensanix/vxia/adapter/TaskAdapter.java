/*
 * Lists tasks, each row showing its title, its deadline labelled with a fixed prefix, and the
 * owner's name and avatar. The owner is a map read through the keys "name" and "img". Rows are
 * appended with addNoticeBeans and removed with clear, and neither one refreshes the list.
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
import cn.com.fensanix.vxia.bean.TaskBean;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private ArrayList<TaskBean> taskBeans;

    public TaskAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        taskBeans = new ArrayList<TaskBean>();
    }

    /**
     * Appends to the current tasks. Call notifyDataSetChanged afterwards so the new rows are
     * drawn.
     */
    public void addNoticeBeans(ArrayList<TaskBean> list) {
        taskBeans.addAll(list);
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;

        // A position past the end of the list, or a null bean, makes getView return null instead
        // of a row.
        if (taskBeans.size() > position && taskBeans.get(position) != null) {
            final TaskBean taskBean = taskBeans.get(position);
            if (convertView == null) {
                convertView = mInflater
                        .inflate(R.layout.activity_task_item, null);
                holder = new ViewHolder();

                holder.title = (TextView) convertView
                        .findViewById(R.id.task_item_title);
                holder.time = (TextView) convertView
                        .findViewById(R.id.task_item_time);
                holder.name = (TextView) convertView
                        .findViewById(R.id.task_item_name);
                holder.user_imgview = (ImageView) convertView
                        .findViewById(R.id.task_item_imageview);
                convertView.setTag(holder);// 绑定ViewHolder对象

            } else {
                holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
            }
            // 设置TextView显示的内容，即我们存放在动态数组中的数据
            if (taskBean != null) {
                holder.title.setText(taskBean.getTitle());
                holder.time.setText("截止日期：" + taskBean.getEtm());
                // The owner map's "name" value is cast to CharSequence and "img" to String. A
                // value of any other type throws ClassCastException.
                holder.name.setText((CharSequence) taskBean.getOwner().get("name"));
                String str = (String) taskBean.getOwner().get("img");
                // A missing or empty img string shows person_def. Any other value is loaded with
                // default_avatar as both placeholder and error image.
                if (str == null || str.equalsIgnoreCase("")) {
                    holder.user_imgview.setImageResource(R.drawable.person_def);
                } else {
                    // The image URL is built by StringUtil.getImageUrl with a 50 by 50 size.
                    GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(str,50,50), holder.user_imgview,R.drawable.default_avatar, R.drawable.default_avatar);
                }
            }

        } else {
            return null;
        }
        return convertView;
    }

    public final static class ViewHolder {
        TextView title;
        TextView time;
        TextView name;
        ImageView user_imgview;
    }

}
