/*
 * Builds one ViewPager page per key of the notice map, each page a dated card whose list shows
 * that key's notices through MeetReceiveAdapter. The constructor copies both maps into TreeMaps
 * and records the notice keys in keyList, so page position i matches the i-th key in sorted string
 * order and the lists stored under that key in both maps. When the old-calendar map has an entry
 * for the same key, a footer list of those schedule entries is attached, and tapping one opens
 * SchLocalViewActivity for it. The handler is passed on unchanged to the inner adapters.
 */
package cn.com.fensanix.vxia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.SchLocalViewActivity;
import cn.com.fensanix.vxia.bean.NoticeBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NoticeViewPageAdapter extends PagerAdapter {

    private Context          context;
    private LayoutInflater   inflater;
    /**
     * Sorted by key, so page order follows natural string order rather than the caller's map
     * order.
     */
    private Map<String, List<NoticeBean>>noticeMap = new TreeMap<>();
    private Map<String, List<SchNewBean>>oldCalendarMap = new TreeMap<>();
    /**
     * Filled once, in the constructor; an index into this list is a page position.
     */
    private List<String>                   keyList            = new ArrayList<>();
    private Activity activity;

    private Handler handler;

    public NoticeViewPageAdapter(Activity activity, Context context, Handler handler, Map<String, List<NoticeBean>> noticeMap, Map<String, List<SchNewBean>> oldcalendarMap) {
        this.context = context;
        this.activity = activity;
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);
        // putAll copies the entries but not the lists, so adding or removing keys in the caller's
        // maps later does not change the pages, while edits inside a list are shared.
        this.noticeMap.putAll(noticeMap);
        this.oldCalendarMap.putAll(oldcalendarMap);
        for (String key : this.noticeMap.keySet()) {
            keyList.add(key);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The object here is the page view itself, as returned by instantiateItem, so it can be
        // removed directly.
        container.removeView((View) object);
    }

    public Map<String, List<NoticeBean>>  getAllNotice(){
        if (noticeMap != null) {
            return noticeMap;
        } else {
            return null;
        }
    }
    @Override
    public int getCount() {
        if (noticeMap == null) {
            return 0;
        } else {
            // Equal to keyList.size(), because keyList holds exactly the keys of noticeMap.
            return noticeMap.size();
        }
    }

    public String getTimeKey(int position){
        if (keyList != null && keyList.size() > 0) {
            // A position outside 0 to size minus one throws IndexOutOfBoundsException rather than
            // returning null.
            return keyList.get(position);
        } else {
            return null;
        }
    }
    @Override public Object instantiateItem(ViewGroup container, int position) {

        if (keyList.size() > 0) {
            View                  view         = inflater.inflate(R.layout.notice_viewpage_child_layout, container, false);
            ListView cardview_listview = view.findViewById(R.id.cardview_listview);
            TextView cardview_time     = view.findViewById(R.id.child_cardview_time);
            cardview_time.setText(
                    StringUtil.equalsIgnoreCase("9999-12-31", keyList.get(position)) ? "ToDo" : DateUtil.formatToString(
                            keyList.get(position), "MM.dd (E)"));

            // The old-calendar list for this key may be null and is passed through as it is.
            MeetReceiveAdapter meetReceiveAdapter = new MeetReceiveAdapter(context, handler, noticeMap.get(keyList.get(position)), oldCalendarMap.get(keyList.get(position)));

            if (oldCalendarMap.get(keyList.get(position)) != null) {//footer listing the old schedule entries of this day
                View footView = inflater.inflate(R.layout.activity_notice_footview_listview, container, false);
                MyListView notice_receive_foot_list = footView.findViewById(R.id.notice_receive_foot_list);
                final MeetReceiveFootListAdapter meetReceiveFootListAdapter = new MeetReceiveFootListAdapter(context, handler, oldCalendarMap.get(keyList.get(position)));
                notice_receive_foot_list.setAdapter(meetReceiveFootListAdapter);

                notice_receive_foot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // i counts rows of the footer's own list, so it indexes the footer adapter
                        // directly.
                        SchNewBean schNewBean = (SchNewBean)meetReceiveFootListAdapter.getItem(i);

                        if (schNewBean != null && activity != null) {
                            // Opens the detail screen with the entry id, its actual date and the
                            // source marker self.
                            activity.startActivity(
                                    new Intent(activity, SchLocalViewActivity.class).putExtra("sch_id", schNewBean.getId())
                                            .putExtra("selectTime", schNewBean.getActualYMD()).putExtra("from", "self"));
                        }
                    }
                });
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                footView.setLayoutParams(param);
                // The footer is added before setAdapter below, an order that older ListView
                // versions require.
                cardview_listview.addFooterView(footView);
            }
            cardview_listview.setAdapter(meetReceiveAdapter);
            // The page has to be added to the container here; a view that is returned without
            // being added would leave the page blank.
            container.addView(view);
            return view;
        }
        // Fallback when keyList is empty; this placeholder is returned without being added to the
        // container.
        return new View(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matching is by identity, because instantiateItem uses the page view itself as the key
        // object.
        return view == object;
    }
}
