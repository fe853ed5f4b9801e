/*
 * Shows calendars grouped under account-name headers, with a check mark on each calendar, and
 * tracks which calendar ids are selected. The constructor copies the given list and marks every
 * cid unselected. initSelection and setAllSelect turn entries on, row taps toggle them, and
 * getSelection returns the selected ids as strings. Headers come from comparing each row's account
 * name with the previous row's, so each account gets a single header only when the list arrives
 * ordered by account.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.LocalCalendarProperty;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CalGroupsAdapter extends BaseAdapter
{

    private Context context;

    private List<LocalCalendarProperty> paths;

    /**
     * Maps a calendar id to its selected state; because it is keyed by cid, calendars that share a
     * cid also share one state.
     */
    private HashMap<Integer, Boolean> selectMap;

    private LayoutInflater mInflater;
    
    public static final class ViewHolder
    {
        LinearLayout head_layout;
        
        RelativeLayout item_layout;
        
        TextView name;
        
        TextView head;
        
        ImageView check_imageview;
    }
    
    public CalGroupsAdapter(Context context, List<LocalCalendarProperty> paths)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Works on its own copy of the list, so later changes to the caller's list do not affect
        // the rows.
        this.paths = new ArrayList<LocalCalendarProperty>();
        this.paths.addAll(paths);
        this.selectMap = new HashMap<Integer, Boolean>();
        init();
    }

    /** 清空数据 */
    public void clear() {
        if (this.paths != null) {
            this.paths.clear();
        }
    }

    @Override
    public int getCount()
    {
        return this.paths.size();
    }

    @Override
    public Object getItem(int pos)
    {
        return this.paths.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        // Every row reports the same id, 0.
        return 0;
    }
    
    private void init()
    {
        for(LocalCalendarProperty p:paths)
        {
            // Every calendar starts unselected; a repeated cid keeps a single entry.
            selectMap.put(p.getCid(),false);
        }
    }
    
    /**
     * 获取选中的日历ID列表
     * 
     * @return 日历id列表
     */
    public List<String> getSelection()
    {
        List<String> list = new ArrayList<String>();
        
        // HashMap key order is unspecified, so the ids come back in no particular order, and only
        // entries set to true are included.
        for (Iterator<Integer> it = this.selectMap.keySet().iterator(); it.hasNext();)
        {
            int key = it.next();
            if (this.selectMap.get(key))
                list.add(String.valueOf(key));
        }
        
        return list;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.sys_cal_groups_item_layout, null);
            holder = new ViewHolder();
            holder.head_layout = (LinearLayout) convertView.findViewById(R.id.cal_groups_header_layout);
            holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.cal_groups_item_layout);
            holder.name = (TextView) convertView.findViewById(R.id.cal_groups_disname);
            holder.head = (TextView)convertView.findViewById(R.id.cal_groups_header);
            holder.check_imageview = (ImageView) convertView.findViewById(R.id.cal_groups_check);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        String nxtName = paths.get(pos).getAccount_name();
        Object preItem = pos==0?null:this.getItem(pos-1);
        
        // 与上一项账户名不同时显示分组头
        if(pos==0||(nxtName!=null&&preItem!=null&&!nxtName.equals(((LocalCalendarProperty)preItem).getAccount_name())))
        {
            if (StringUtil.isNotNull(paths.get(pos).getAccount_name())) {
                holder.head_layout.setVisibility(View.VISIBLE);
                holder.head.setText(paths.get(pos).getAccount_name());
            } else {
                holder.head_layout.setVisibility(View.GONE);
            }
        }
        else {
            holder.head_layout.setVisibility(View.GONE);
        }
        
        holder.name.setText(paths.get(pos).getDisname());
        
        // A cid with no entry in the map is shown as unselected.
        if(this.selectMap!=null&&this.selectMap.get(this.paths.get(pos).getCid())!=null)
        {
            if (selectMap.get(this.paths.get(pos).getCid()))
            {
                holder.check_imageview.setImageResource(R.drawable.melvalor_new_main_select);
            }
            else
            {
                holder.check_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
            }
        }
        else
        {
            holder.check_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
        }
        
        holder.item_layout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // A tap flips the stored state and updates the icon in place without notifying the
                // adapter; a cid with no entry becomes selected.
                if(selectMap!=null&& selectMap.get(paths.get(pos).getCid())!=null)
                {
                    if (selectMap.get(paths.get(pos).getCid()))
                    {
                        selectMap.put(paths.get(pos).getCid(), false);
                        holder.check_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
                    }
                    else
                    {
                        selectMap.put(paths.get(pos).getCid(), true);
                        holder.check_imageview.setImageResource(R.drawable.melvalor_new_main_select);
                    }
                }
                else
                {
                    selectMap.put(paths.get(pos).getCid(), true);
                    holder.check_imageview.setImageResource(R.drawable.melvalor_new_main_select);
                }
            }
        });
        
        return convertView;
    }

    /**
     * 初始化选择项
     * 
     * @param selectedArray
     *            选择项字符串列表
     */
    public void initSelection(List<String> selectedArray)
    {
        for (String s : selectedArray)
        {
            // Values for which IntegerUtil.parseInt returns -1 are skipped. Ids are only ever set
            // to true here, so earlier selections stay in place.
            int id = IntegerUtil.parseInt(s, -1);
            if (id != -1)
                this.selectMap.put(id, true);
        }
        this.notifyDataSetChanged();
    }
    
    public void setAllSelect()
    {
        // Marks every listed calendar as selected and redraws the rows.
        for(LocalCalendarProperty l:paths)
        this.selectMap.put(l.getCid(), true);
        this.notifyDataSetChanged();
    }
}
