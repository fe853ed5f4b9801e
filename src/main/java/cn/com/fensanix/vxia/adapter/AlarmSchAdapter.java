/*
 * Builds a list of reminder offsets for one of three pickers and tracks which offsets the user has
 * ticked. The type given to the constructor chooses the list: 0 fills offsets in minutes, 1 and 2
 * fill offsets in days. Each entry's id doubles as its key in selectMap, whose true values mark
 * the ticked rows. selectionCount keeps a running tally that setSelection uses to cap picks at
 * three. For type 0 the user can add custom minute offsets: they are kept in customAlarmSchList,
 * and the list is rebuilt and re-sorted around them while the ticks are kept.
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
import cn.com.fensanix.vxia.bean.AlarmBean;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AlarmSchAdapter extends BaseAdapter {
    private List<AlarmBean> paths;
    private Context context;
    /**
     * Maps each entry id to whether it is ticked; since ids are keys, two entries with the same id
     * share one tick.
     */
    private HashMap<String, Boolean> selectMap;

    private LayoutInflater mInflater;
    /**
     * Changed only by the selection methods, not recomputed from selectMap, so each branch that
     * flips a tick must adjust it as well.
     */
    private int selectionCount = 0;
    /**
     * Custom offsets survive rebuilds because initSchAlarm adds them back to paths each time.
     */
    private List<AlarmBean> customAlarmSchList;
    public AlarmSchAdapter(Context context, int type) {

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.paths = new ArrayList<>();
        this.selectMap = new HashMap<>();

        // Any type other than 0, 1 or 2 leaves paths empty.
        if (type == 0)
            initSchAlarm();
        else if (type == 1)
            initTodoAlarm();
        else if (type == 2)
            initAnndaysAlarm();

    }

    /**
     * Ids are the day counts shown in the titles (0 for the same day, 7 for one week); there is no
     * "no reminder" entry here.
     */
    private void initAnndaysAlarm(){
        AlarmBean alarmBean =new AlarmBean();
        alarmBean.setId("0");
        alarmBean.setTitle("当天提醒");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("1");
        alarmBean.setTitle("提前1天");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("3");
        alarmBean.setTitle("提前3天");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("7");
        alarmBean.setTitle("提前1周");
        paths.add(alarmBean);

        //初始化
        initSelectMap();

        notifyDataSetChanged();
    }

    private void initSchAlarm(){
        // Clearing first lets addCustomAlarmTime call this again without duplicating the default
        // entries.
        paths.clear();

        AlarmBean alarmBean =new AlarmBean();
        alarmBean.setId("-1");
        alarmBean.setTitle("不提醒");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("0");
        alarmBean.setTitle("准点提醒");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("10");
        alarmBean.setTitle("提前10分钟");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("30");
        alarmBean.setTitle("提前30分钟");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("60");
        alarmBean.setTitle("提前1小时");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("120");
        alarmBean.setTitle("提前2小时");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("1440");
        alarmBean.setTitle("提前1天");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("2880");
        alarmBean.setTitle("提前2天");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("4320");
        alarmBean.setTitle("提前3天");
        paths.add(alarmBean);

        //自定义提醒
        if(customAlarmSchList!= null && customAlarmSchList.size()>0){
            paths.addAll(customAlarmSchList);
        }
        //排序
        Collections.sort(paths, new Comparator<AlarmBean>() {
            @Override
            public int compare(AlarmBean o1, AlarmBean o2) {
                int i = IntegerUtil.parseInt(o1.getId(), 0);
                int j = IntegerUtil.parseInt(o2.getId(), 0);
                return i - j;
            }
        });

        initSelectMap();
        notifyDataSetChanged();

    }

    private void initSelectMap(){
        // Resets every id to unticked; callers that want to keep ticks must save selectMap before
        // calling.
        for(int i=0;i<paths.size();i++){
            selectMap.put(paths.get(i).getId(),false);
        }
    }

    /**
     * Day-based offsets like the anniversary list, plus a leading "-1" no-reminder entry.
     */
    private void initTodoAlarm(){
        AlarmBean alarmBean =new AlarmBean();
        alarmBean.setId("-1");
        alarmBean.setTitle("不提醒");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("0");
        alarmBean.setTitle("当天提醒");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("1");
        alarmBean.setTitle("提前1天");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("3");
        alarmBean.setTitle("提前3天");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("5");
        alarmBean.setTitle("提前5天");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("7");
        alarmBean.setTitle("提前1周");
        paths.add(alarmBean);

        alarmBean =new AlarmBean();
        alarmBean.setId("14");
        alarmBean.setTitle("提前2周");
        paths.add(alarmBean);

        //初始化
        initSelectMap();

        notifyDataSetChanged();
    }

    //添加自定义
    public void addCustomAlarmTime(int customtime,int timeUnit){
        if(customAlarmSchList==null)
            customAlarmSchList = new ArrayList<AlarmBean>();

        // timeUnit 0 is minutes, 1 hours, 2 days; any other value falls back to minutes. Example:
        // 3 with unit 1 gives 180.
        int times = 1; //分钟
        if(timeUnit==1)
            times = 1* 60; //小时
        else if(timeUnit==2)
            times = 24* 60;//天
        else if(timeUnit==0)
            times = 1;//分钟

        int addTime = customtime * times;

        //是否已经存在
        boolean iscus = false;
        if(paths!=null){
            for(int i=0;i<paths.size();i++){
                AlarmBean aBean = paths.get(i);
                // If the minute count matches an existing id, for example 2 hours giving 120, no
                // custom row is added and the existing row is ticked instead.
                if((addTime+"").equalsIgnoreCase(aBean.getId())){
                    iscus = true;
                    break;
                }
            }
        }
        if(!iscus){
            AlarmBean aBean = new AlarmBean();
            aBean.setId(addTime+"");
            int aTime = addTime;
            String timeunit = "分钟";
            // Picks the largest unit that divides evenly: 7200 minutes is labelled 5 days, 180 is
            // 3 hours, and 90 stays 90 minutes.
            if(addTime%(24 * 60) ==0){
                aTime = addTime / (24 * 60);
                timeunit="天";
            } else if(addTime%(60) ==0){
                aTime = addTime / (60);
                timeunit="小时";
            }
            aBean.setTitle("提前"+aTime+timeunit+"(自定义提醒)");

            customAlarmSchList.add(aBean);

            if(selectMap.get(addTime+"")==null || !selectMap.get(addTime+"")){
                selectMap.put(addTime+"",false);
            }
        }
        // Adding a custom time unticks "no reminder" so the two are never ticked together.
        if(selectMap.get("-1")){
            selectionCount--;
            selectMap.put("-1", false);
        }
        // Ticks and counts the new time only if it is not ticked already. When initSelection calls
        // this, the time is already ticked, so it is not counted twice.
        if(selectMap.get(addTime+"")==null || !selectMap.get(addTime+"")){
            selectionCount++;
            selectMap.put(addTime+"",true);
        }

        // initSchAlarm resets every tick to false, so the map is copied before the rebuild and put
        // back afterwards.
        HashMap<String,Boolean> mapSelect = (HashMap<String, Boolean>) selectMap.clone();
        initSchAlarm();
        selectMap = mapSelect;
        notifyDataSetChanged();
    }

    public void clear() {

        if (paths != null)
            paths.clear();
    }

    //获取选项的时间
    public List<String> getAnndaysSelection(){

        List<String> alarmList = new ArrayList<>();
        for(AlarmBean alarmBean : paths){
            if(selectMap.get(alarmBean.getId())){
                alarmList.add(alarmBean.getId());
            }
        }

        return alarmList;
    }
    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must use the position or getItem to tell rows apart.
        return 0;
    }

    public List<String> getSelection(){

        List<String> alarmList = new ArrayList<>();
        for(AlarmBean alarmBean : paths){
            if(selectMap.get(alarmBean.getId())){
                alarmList.add(alarmBean.getId());
            }
        }
        // An empty selection is reported as the single "-1" no-reminder id.
        if(alarmList.size()==0)
            alarmList.add("-1");

        return alarmList;
    }

    public int getSelectionCount(){
        return selectionCount;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alarm_item_layout, null);
            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.alarm_item_imageview);
            holder.textView = (TextView) convertView.findViewById(R.id.alarm_item_textview);
            holder.view = convertView.findViewById(R.id.alarm_item_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(paths.get(position).getTitle());
        // Rows with no entry in selectMap show no tick.
        if(selectMap!=null && selectMap.get(paths.get(position).getId())!=null){
            if(selectMap.get(paths.get(position).getId())){
                holder.imageView.setVisibility(View.VISIBLE);
            }else {
                holder.imageView.setVisibility(View.GONE);
            }
        }else {
            holder.imageView.setVisibility(View.GONE);
        }

        // Hides the divider view on the last row only.
        if(position == paths.size()-1)
            holder.view.setVisibility(View.GONE);
        else
            holder.view.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Restores ticks from saved ids. Example: given ["30","45"], both are ticked and counted. "45"
     * matches no entry, so it is then passed to addCustomAlarmTime as minutes, which builds the
     * custom row and keeps the tick.
     */
    public void initSelection(List<String> selectionList){
        if(selectionList.size()>0){
            List<String> customTimeList = new ArrayList<>();
            if(paths!=null){
                for(String reminderTime : selectionList){
                    boolean isContain = false;
                    for(int i=0;i<paths.size();i++){
                        if(reminderTime.equalsIgnoreCase(paths.get(i).getId())){
                            isContain = true;
                            break;
                        }
                    }
                    if(!isContain)
                        customTimeList.add(reminderTime);
                }
            }
            for(String reminderTime : selectionList){
                if(selectMap.get(reminderTime)!=null && selectMap.get(reminderTime)){
                    continue;
                }
                selectMap.put(reminderTime,true);
                selectionCount++;
            }
            //自定义的时间
            if(customTimeList.size()>0){
                for(int i=0;i<customTimeList.size();i++){
                    addCustomAlarmTime(IntegerUtil.parseInt(customTimeList.get(i),0),0);
                }
            }

        }else {
            // With nothing saved, the first row is ticked without changing selectionCount.
            selectMap.put(paths.get(0).getId(),true);
        }
        notifyDataSetChanged();
    }

    //纪念日选择处理
    public void setAnndaySelection(int position){
        if(selectMap.get(paths.get(position).getId())){
            selectMap.put(paths.get(position).getId(),false);
            if(selectionCount>0){
                selectionCount--;
            }
        }else {
            if(selectionCount<=3){
                selectMap.put(paths.get(position).getId(), true);
                selectionCount++;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelection(int position){
        if(paths != null && position>=0 && position<= paths.size()-1 ){
            // Position 0 is exclusive: ticking it clears every other tick and sets the count to 1,
            // and tapping it again clears it to 0.
            if(position==0){
                if(selectMap.get(paths.get(position).getId())){
                    initSelectMap();
                    selectionCount = 0;
                }else {
                    initSelectMap();
                    selectMap.put(paths.get(0).getId(), true);
                    selectionCount = 1;
                }
            }else{
                // Any other pick first unticks position 0, so "no reminder" and real offsets never
                // stay ticked together.
                if(selectMap.get(paths.get(0).getId())){
                    selectMap.put(paths.get(0).getId(), false);
                    if(selectionCount>0){
                        selectionCount--;
                    }
                }

                if(selectMap.get(paths.get(position).getId())){
                    selectMap.put(paths.get(position).getId(), false);
                    if(selectionCount>0){
                        selectionCount--;
                    }
                }else {
                    // Adding is allowed only while the count is 0 to 2, so at most three rows are
                    // ticked; otherwise a toast is shown and nothing changes.
                    if(selectionCount<=2){
                        selectMap.put(paths.get(position).getId(), true);
                        selectionCount++;
                    }else {
                        ToastUtil.showLengthLong("提醒不能超过3个");
                    }
                }
            }

            notifyDataSetChanged();
        }


    }

    public final static class ViewHolder{
        ImageView imageView;
        TextView textView;
        View view;
    }

}
