/*
 * Shows to-do memo rows, each with a title, a time read from getM, and icons for attached pictures
 * and voice. The list starts empty and is filled through addBeans and emptied through clear;
 * neither notifies, so the caller calls notifyDataSetChanged after them. Each bound row asks
 * AttDao for that memo's attachments under the "vx_todo" key.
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
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MemolistAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;

    private ArrayList<TodoBean> memoBeans;

    /**
     * Created in the constructor and recreated in getView if it is ever null, and queried once per
     * bound row.
     */
    private AttDao attDao;

    public MemolistAdapter(Context context) {

        this.context = context;

        mInflater = LayoutInflater.from(context);

        this.memoBeans = new ArrayList<>();

        attDao = new AttDao(context);

    }

    public void addBeans(List<TodoBean> list) {
        this.memoBeans.addAll(list);
    }

    public void clear() {
        this.memoBeans.clear();
    }

    @Override
    public int getCount() {
        return memoBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return memoBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end or a null bean returns no view at all.
        if (memoBeans.size() > position && memoBeans.get(position) != null) {
            ViewHolder holder;
            final TodoBean bean = memoBeans.get(position);
            // Any non-null convertView is reused, and its tag is assumed to hold this ViewHolder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_memo_list_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.memo_list_item_title);
                holder.tm = (TextView) convertView.findViewById(R.id.memo_list_item_time);
                holder.tc = (ImageView) convertView.findViewById(R.id.memo_list_item__voice);
                holder.tp = (ImageView) convertView.findViewById(R.id.memo_list_item__picture);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(bean.getTitle());
            Calendar now = Calendar.getInstance();
            Calendar lastly = Calendar.getInstance();
            lastly.setTimeInMillis(bean.getM());
            // Compares year, month and day against the current local date: a memo from today shows
            // its clock time as "HH:mm", any other day shows "MM/dd".
            if (now.get(Calendar.YEAR) == lastly.get(Calendar.YEAR) && now.get(Calendar.MONTH) == lastly.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) == lastly.get(Calendar.DAY_OF_MONTH)) {
                holder.tm.setText(DateUtil.longToString(String.valueOf(bean.getM()), "HH:mm"));
            } else {
                holder.tm.setText(DateUtil.longToString(String.valueOf(bean.getM()), "MM/dd"));
            }

            if (attDao == null) {
                attDao = new AttDao(context);
            }
            // Both lookups key on the memo's pkid and "vx_todo"; the picture icon shows when at
            // least one image exists, and the voice icon shows when a voice record is returned.
            List<AttBean> attlist = attDao.getAttImgaeList(bean.getPkid(), "vx_todo");
            AttBean voice = attDao.getAttVoice(bean.getPkid(), "vx_todo");
            if (attlist.size() > 0) {
                holder.tp.setVisibility(View.VISIBLE);
            } else {
                holder.tp.setVisibility(View.GONE);
            }

            if (voice != null) {
                holder.tc.setVisibility(View.VISIBLE);
            } else {
                holder.tc.setVisibility(View.GONE);
            }
            return convertView;
        } else {
            return null;
        }
    }

    public static final class ViewHolder {
        TextView title;
        ImageView tp;
        ImageView tc;
        TextView tm;
    }
}
