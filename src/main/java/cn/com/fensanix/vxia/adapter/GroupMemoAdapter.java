package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.bean.TodoNum;

import java.util.ArrayList;
import java.util.List;

public class GroupMemoAdapter extends BaseAdapter {
    private Context context;

    private List<TodoNum> todoTypeBeans;

    public GroupMemoAdapter(Context context) {
        this.context = context;
        todoTypeBeans = new ArrayList<TodoNum>();
    }

    public void addBeans(List<TodoNum> todoTypeBeans) {
        // Entries are appended as given, duplicates included; ArrayList.addAll throws
        // NullPointerException for a null list.
        this.todoTypeBeans.addAll(todoTypeBeans);
    }

    public void clear() {
        this.todoTypeBeans.clear();
    }

    @Override
    public int getCount() {
        return todoTypeBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getView both index the list directly, so a position outside 0 to size - 1
        // throws IndexOutOfBoundsException.
        return todoTypeBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_memo_pop_item, null);
            holder = new ViewHolder();

            holder.text = (TextView) convertView.findViewById(id.memo_poup_item_textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TodoNum todoTypeBean = todoTypeBeans.get(position);

        holder.text.setText(todoTypeBean.getTypename());

        return convertView;
    }

    static class ViewHolder {
        TextView text;
    }
}
