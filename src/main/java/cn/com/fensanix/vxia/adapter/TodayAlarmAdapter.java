/*
 * Shows a list of alarm items owned by this adapter, grouped under day headers. addNoticeBeans
 * appends to the list and clear empties it; neither refreshes the view, so callers must call
 * notifyDataSetChanged. getView shows a header only on the first row of each run of equal dayt
 * values and colors expired rows. It also picks the star and type icons from the bean's strings.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.AlarmBean;

import java.util.ArrayList;

public class TodayAlarmAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Created in the constructor and never replaced, so it is never null.
     */
    private ArrayList<AlarmBean> alarmBeans;


    public TodayAlarmAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        alarmBeans=new ArrayList<AlarmBean>();
    }

    public void addNoticeBeans(ArrayList<AlarmBean> beans){
        alarmBeans.addAll(beans);
    }
    public void clear(){
        alarmBeans.clear();
    }

    @Override
    public int getCount() {
        return alarmBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from ArrayList.get.
        return alarmBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // Rows are filled only for an in-range, non-null bean; otherwise the method returns null.
        if(alarmBeans.size()>position&&alarmBeans.get(position)!=null){
            AlarmBean alarmBeanTmp=alarmBeans.get(position);
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.today_alarm_item, null);
                holder = new ViewHolder();
                holder.title= (TextView) convertView.findViewById(R.id.today_alarm_item_title);
                holder.dayt=(TextView) convertView.findViewById(R.id.today_alarm_item_header);
                holder.star= (ImageView) convertView.findViewById(R.id.today_alarm_item_star);
                holder.type= (ImageView) convertView.findViewById(R.id.today_alarm_item_type);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String dayt=alarmBeanTmp.getDayt();
            // A header shows when a row starts a new group. Example: dayt values 1, 1, 2 give
            // headers on rows 0 and 2 only. Codes 1, 2 and 3 get labels; any other code leaves the
            // header text as it was.
            if(dayt!=null&&(position==0||!(dayt.equals(alarmBeans.get(position-1).getDayt())))){
                holder.dayt.setVisibility(View.VISIBLE);
                if(dayt.equalsIgnoreCase("1")){
                    holder.dayt.setText("已过期");
                }else if(dayt.equalsIgnoreCase("2")){
                    holder.dayt.setText("今日");
                }else if(dayt.equalsIgnoreCase("3")){
                    holder.dayt.setText("明日");
                }
            }else{
                holder.dayt.setVisibility(View.GONE);
            }
            // Titles of expired rows (code 1) use #ec3e02 and all others use #333333; a null dayt
            // leaves the recycled color in place.
            if(dayt!=null){
                if(dayt.equalsIgnoreCase("1")){
                    holder.title.setTextColor(Color.parseColor("#ec3e02"));
                }else{
                    holder.title.setTextColor(Color.parseColor("#333333"));
                }

            }
            String star=alarmBeanTmp.getStar();
            // An empty star hides the icon. A to D each choose an image, and any other value keeps
            // the previous image.
            if(!star.equalsIgnoreCase("")){
                holder.star.setVisibility(View.VISIBLE);
                if(star.equalsIgnoreCase("A")){
                    holder.star.setImageResource(R.drawable.imp_a);
                }else if(star.equalsIgnoreCase("B")){
                    holder.star.setImageResource(R.drawable.imp_b);
                }else if(star.equalsIgnoreCase("C")){
                    holder.star.setImageResource(R.drawable.imp_c);
                }else if(star.equalsIgnoreCase("D")){
                    holder.star.setImageResource(R.drawable.imp_d);
                }
            }else{
                holder.star.setVisibility(View.GONE);
            }

            String type=alarmBeanTmp.getType();
            if(type.equalsIgnoreCase("sch")){
                holder.type.setImageResource(R.drawable.today_schedule);
            }else if(type.equalsIgnoreCase("task")){
                holder.type.setImageResource(R.drawable.today_task);
            }else if(type.equalsIgnoreCase("todo")){
                holder.type.setImageResource(R.drawable.today_todo);
            }

            holder.title.setText(alarmBeanTmp.getTitle());

            return convertView;
        }
        return null;
    }
    /**
     * Holds a row's child views and is stored as the view tag, so recycled rows skip findViewById.
     */
    public final static class ViewHolder {

        TextView dayt;
        TextView title;
        ImageView star;
        ImageView type;
    }

}
