/*
 * Lists to-do categories, each with a name and a count. The list is filled by addBeans and emptied
 * by clear, and neither refreshes the list, so callers call notifyDataSetChanged. Rows reuse their
 * views through the ViewHolder kept in each row's tag.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.TodoNum;

import java.util.ArrayList;
import java.util.List;

public class TodoSelectTypeAdapter extends BaseAdapter {
    private Context context;

    private List<TodoNum> todoTypeBeans;

    public TodoSelectTypeAdapter(Context context) {
        this.context = context;
        todoTypeBeans = new ArrayList<>();
    }

    public void addBeans(List<TodoNum> Beans) {
        todoTypeBeans.addAll(Beans);

    }

    public void clear() {
        todoTypeBeans.clear();
    }

    @Override
    public int getCount() {

        return todoTypeBeans.size();
    }

    @Override
    public Object getItem(int position) {

        return todoTypeBeans.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.todo_select_type_layout, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.todo_type_name);
            holder.num = (TextView) convertView.findViewById(R.id.todo_type_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position is used directly, so it must be within getCount.
        TodoNum todoNum = todoTypeBeans.get(position);
        holder.text.setText(todoNum.getTypename());
        // Zero or negative counts show blank text rather than "0", and the text is set in both
        // branches, so a recycled row never keeps a previous count.
        if (todoNum.getNum() > 0) {
            holder.num.setText(String.valueOf(todoNum.getNum()));
        } else {
            holder.num.setText("");
        }

        return convertView;
    }

    /**
     * Holds the name and count views of one row.
     */
    static class ViewHolder {
        TextView text;
        TextView num;
    }
}
