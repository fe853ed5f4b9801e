/*
 * Shows schedule beans as list rows with a time range or all-day label, a title, an address, an
 * importance icon and a conflict marker, and lets rows that have a ref open a chat through the
 * Handler. addNoticeBeans replaces both the row list and a map of conflicting schedule ids;
 * getView reads both, checking each row's ref, or its mongo_id when ref is empty, against that
 * map. The chat button parses the bean's meet_json and posts a CHAT_FRI message holding the owner
 * id and the title.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeCheckAdapter extends BaseAdapter {

    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<SchNewBean> noticebeans;

    private Context context;

    /**
     * A row is marked as conflicting only when its key maps to itself in this map.
     */
    private HashMap<String, String> schedule_Id_map;//有冲突的日程id集合

    private Handler mHandler;//用于发送消息的handler


    /**
     * 构造函数
     *
     * @param context
     * @param mHandler 用于发送消息的handler
     */
    public NoticeCheckAdapter(Context context, Handler mHandler) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context); //LayoutInflater.from获取LayoutInflater实例
        this.mHandler = mHandler;
        noticebeans = new ArrayList<SchNewBean>();
        schedule_Id_map = new HashMap<String, String>();
    }


    /**
     * Replaces rather than appends: both the rows and the conflict map are cleared and refilled.
     * The map entries are copied with putAll, so later changes to the caller's map are not seen.
     * Null arguments throw NullPointerException, and the caller must call notifyDataSetChanged for
     * the list to redraw.
     */
    public void addNoticeBeans(List<SchNewBean> beans, HashMap<String, String> schedule_Id_map) {
        if (noticebeans == null) {
            noticebeans = new ArrayList<SchNewBean>();
        }
        noticebeans.clear();
        noticebeans.addAll(beans);

        if (this.schedule_Id_map == null) {
            this.schedule_Id_map = new HashMap<String, String>();
        }
        this.schedule_Id_map.clear();
        this.schedule_Id_map.putAll(schedule_Id_map);
    }

    /**
     * Clears only the rows; the conflict map keeps its entries until the next addNoticeBeans.
     */
    public void clear() {
        noticebeans.clear();
    }

    @Override
    public int getCount() {
        return noticebeans.size();
    }


    @Override
    public Object getItem(int position) {
        return noticebeans.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position past the end, or a null element, returns null without inflating a row.
        if (noticebeans.size() <= position || noticebeans.get(position) == null) {
            return null;
        }

        //这是自定义的一个bean，封装了项目中需要显示的资源
        final SchNewBean noticebean = noticebeans.get(position);

        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.notice_list_item, null);
            //将Layout xml 布局文件转化成一个view对象

            //创建一个viewHolder
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.notice_item_star);
            holder.title = (TextView) convertView.findViewById(R.id.notice_item_title);

            holder.time = (TextView) convertView.findViewById(R.id.notice_item_time);
            holder.button = (Button) convertView.findViewById(R.id.notice_item_talk);

            holder.conflictTextView = (ImageView) convertView.findViewById(R.id.notice_item_conflict);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.notice_item_adress);
            holder.locationImageView = (ImageView) convertView.findViewById(R.id.notice_item_conflict_ImageView);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.notice_item_LinearLayout);

            convertView.setTag(holder);


        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        //handle of data

        if (noticebean.getIsday().equalsIgnoreCase("0")) {
            //非全天日程
            String start = DateUtil.getStrFromUtcMs(StringUtil.parseLong(noticebean.getSt()),
                    "HH:mm");
            String end = DateUtil.getStrFromUtcMs(StringUtil.parseLong(noticebean.getEt()), "HH:mm");
            // A timed schedule shows start and end as HH:mm joined by a dash, for example
            // "09:00-10:30". Only the string "0" in isday counts as timed; any other value shows
            // the all-day label, and a null isday throws NullPointerException.
            holder.time.setText(start + "-" + end);
        } else {
            //全天
            holder.time.setText("全天");
        }
        holder.title.setText(noticebean.getTitle());

        // TextUtils.isEmpty is true for both null and "", and in that case the text is blanked and
        // the location icon hidden; otherwise the trimmed address is shown with the icon.
        if (TextUtils.isEmpty(noticebean.getAddr())) {
            holder.addressTextView.setText("");
            holder.locationImageView.setVisibility(View.GONE);
        } else {
            String adrr = noticebean.getAddr().trim();
            holder.addressTextView.setText(adrr);
            holder.locationImageView.setVisibility(View.VISIBLE);
        }

        // The conflict key is the ref when it is non-empty and mongo_id otherwise. The marker
        // shows only when the map maps that key to itself: {"s1":"s1"} marks the row whose key is
        // s1, while {"s1":"s2"} does not.
        if (TextUtils.isEmpty(noticebean.getRef())) {
            if (schedule_Id_map.get(noticebean.getMongo_id()) != null && schedule_Id_map
                    .get(noticebean.getMongo_id())
                    .equals(noticebean.getMongo_id())) {
                holder.conflictTextView.setVisibility(View.VISIBLE);
            } else {
                holder.conflictTextView.setVisibility(View.GONE);
            }
        } else {

            if (schedule_Id_map.get(noticebean.getRef()) != null && schedule_Id_map.get(noticebean.getRef()).equals(noticebean.getRef())) {
                holder.conflictTextView.setVisibility(View.VISIBLE);
            } else {
                holder.conflictTextView.setVisibility(View.GONE);
            }

        }

        // Stars A to D are matched case-insensitively to their drawables. A null star throws
        // NullPointerException, and any other value skips setImageResource.
        String star = noticebean.getStar();
        if (star.equalsIgnoreCase("A")) {
            holder.image.setImageResource(R.drawable.imp_a); //显示图片方法
        } else if (star.equalsIgnoreCase("B")) {
            holder.image.setImageResource(R.drawable.imp_b);
        } else if (star.equalsIgnoreCase("C")) {
            holder.image.setImageResource(R.drawable.imp_c);
        } else if (star.equalsIgnoreCase("D")) {
            holder.image.setImageResource(R.drawable.imp_d);
        }

        // The chat button is shown only for rows with a ref, and the click listener is replaced on
        // each bind so it always captures the current bean.
        if (TextUtils.isEmpty(noticebean.getRef())) {
            holder.button.setVisibility(View.GONE);
        } else {
            //有ref时显示按钮
            holder.button.setVisibility(View.VISIBLE);
            //按钮点击事件处理
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty meet_json ends the click without sending anything.
                    String meetJson = noticebean.getMeet_json();
                    if (TextUtils.isEmpty(meetJson)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(meetJson);
                        // The message array puts owner.id first and title second. A missing key
                        // makes getString throw JSONException, which is caught below, so no
                        // message is sent.
                        String ownerName = jsonObject.getString("title");
                        String ownerId = jsonObject.getJSONObject("owner").getString("id");
                        Message msg = new Message();
                        msg.what = Constants.CHAT_FRI;
                        msg.obj = new String[]{ownerId, ownerName};
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views in the convertView tag so recycled rows are rebound without
     * fresh lookups.
     */
    public static final class ViewHolder {

        ImageView image;
        TextView title;
        Button button;
        TextView time;//日程时间
        TextView addressTextView;//日程地址
        ImageView conflictTextView;//是否存在日程冲突,文字前标志
        ImageView locationImageView;//地址前标志
        LinearLayout linearLayout;
    }
}
