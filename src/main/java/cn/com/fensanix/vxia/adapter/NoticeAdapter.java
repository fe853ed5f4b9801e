/*
 * Binds notice records to list rows and turns taps on those rows into Handler messages. The owning
 * screen fills the adapter through addNoticeBeans or clear, and the list view pulls rows through
 * getCount, getItem and getView. getView picks the title, description and icon from the bean's
 * type string, colouring the meeting name inside the title when there is one; for re_sch rows it
 * takes further choices from the JSON in the bean's ext field. Taps and long presses are not acted
 * on here: each becomes a Message carrying the bean, with NOTICE_VIEW for taps and NOTICE_DEL for
 * long presses, sent to the Handler given to the constructor. Rows are recycled through a
 * ViewHolder tag, so each bind overwrites the time, title, description and row listeners.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.NoticeBean;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused for every row that getView has to
     * inflate.
     */
    private LayoutInflater mInflater;
    /**
     * Owned by the adapter and never replaced, only appended to or cleared, so the positions the
     * list view passes in index straight into it.
     */
    private ArrayList<NoticeBean> noticebeans;
    private Context context;
    /**
     * Receives every row action; because messages go through sendMessage, they are handled on the
     * handler's looper and not inside the click callback.
     */
    private Handler handler;

    public NoticeAdapter(Context context, Handler handler) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        noticebeans = new ArrayList<NoticeBean>();
        this.handler = handler;
    }


    /**
     * Appends after the existing items without checking for duplicates, so adding the same notices
     * twice shows each one twice. Neither this method nor clear calls notifyDataSetChanged, so the
     * caller must do that for the list to redraw; a null list throws NullPointerException from
     * addAll.
     */
    public void addNoticeBeans(ArrayList<NoticeBean> beans) {
        noticebeans.addAll(beans);
    }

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

    /**
     * Uses the position as the id, so ids restart at 0 after clear and are not tied to any
     * particular notice.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position past the end of the list, or a null element, returns null without inflating
        // or touching convertView.
        if (noticebeans.size() <= position || noticebeans.get(position) == null) {
            return null;
        }

        final NoticeBean noticebean = noticebeans.get(position);

        ViewHolder holder;
        // A row is inflated only when there is no recycled view; the holder stored as the tag
        // keeps the looked-up child views, so recycled rows skip findViewById.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.activity_notice_item, null);

            holder = new ViewHolder();
            holder.image = (CircularImage) convertView.findViewById(R.id.notice_imageView);
            holder.title = (TextView) convertView.findViewById(R.id.notice_title_textView);
            holder.time = (TextView) convertView.findViewById(R.id.notice_item_time);
            holder.desc = (TextView) convertView.findViewById(R.id.notice_desc_textView);
            holder.to_view = (RelativeLayout) convertView.findViewById(R.id.notice_item_view);
            holder.item_lay = (LinearLayout) convertView.findViewById(R.id.notice_layout);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The sender map must be non-null. Its "name" entry feeds the descriptions and its "img"
        // entry the avatar; a missing name prints as "null" through String.format.
        Map<String, String> sendMap = noticebean.getSender();
        // m is parsed with Long.parseLong as epoch milliseconds for the Date; a null or
        // non-numeric value throws NumberFormatException and aborts the whole bind.
        holder.time.setText(
                DateUtil.getTimestampString(new Date(Long.parseLong(noticebean.getM()))));

        // The type is compared case-insensitively in every branch below; a null type throws
        // NullPointerException at the first comparison.
        String type = noticebean.getType();
        String sendName = sendMap.get("name");
        String meet = noticebean.getMeet();
        // Clears the title before branching because the sch_comment branch appends to the existing
        // text instead of setting it, and some re_sch paths set no title at all; without this, a
        // recycled row would show the previous notice's title.
        holder.title.setText("");
        // meet_join: a non-empty meet gives a title of meet plus a fixed suffix, with only the
        // first meet.length() characters coloured. For meet "Review" the span covers indexes 0 to
        // 6, the whole name, and leaves the suffix in the default colour; EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge uncoloured. An empty meet falls back to the plain
        // title.
        if (type.equalsIgnoreCase("meet_join")) {
            if (StringUtil.isNotNull(meet)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        String.format("%s%s", meet, " 邀请你加入"));
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                        context.getResources().getColor(R.color.sidebar_text_color));
                builder.setSpan(blueSpan, 0, meet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(builder);
            } else {
                holder.title.setText(noticebean.getTitle());
            }
            // The description is the sender name followed by fixed text. The avatar URL comes from
            // the sender's img with 100, 100, and default_avatar is passed for both drawable
            // arguments.
            holder.desc.setText(String.format("%s%s", sendName, "邀请你参加会议，请确认"));
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(sendMap.get("img"), 100, 100),
                    holder.image, R.drawable.default_avatar, R.drawable.default_avatar);
        } else if (type.equalsIgnoreCase("meet_change")) {
            if (StringUtil.isNotNull(meet)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        String.format("%s%s", meet, " 有更新"));
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                        context.getResources().getColor(R.color.sidebar_text_color));
                builder.setSpan(blueSpan, 0, meet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(builder);
            } else {
                holder.title.setText(noticebean.getTitle());
            }
            holder.desc.setText(String.format("%s%s", sendName, "修改了会议时间/地点，请确认"));
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(sendMap.get("img"), 100, 100),
                    holder.image, R.drawable.default_avatar, R.drawable.default_avatar);
        } else if (type.equalsIgnoreCase("meet_rm")) {
            if (StringUtil.isNotNull(meet)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        String.format("%s%s", meet, " 已删除"));
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                        context.getResources().getColor(R.color.sidebar_text_color));
                builder.setSpan(blueSpan, 0, meet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(builder);
            } else {
                holder.title.setText(noticebean.getTitle());
            }
            holder.desc.setText(String.format("%s%s%s", "您已被", sendName, "移出此日程"));
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(sendMap.get("img"), 100, 100),
                    holder.image, R.drawable.default_avatar, R.drawable.default_avatar);
        } else if (type.equalsIgnoreCase("meet_del")) {
            if (StringUtil.isNotNull(meet)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        String.format("%s%s", meet, " 已删除"));
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                        context.getResources().getColor(R.color.sidebar_text_color));
                builder.setSpan(blueSpan, 0, meet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(builder);
            } else {
                holder.title.setText(noticebean.getTitle());
            }
            holder.desc.setText(String.format("%s%s", sendName, "取消了会议，对应日程已自动删除"));
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(sendMap.get("img"), 100, 100),
                    holder.image, R.drawable.default_avatar, R.drawable.default_avatar);
        } else if (type.equalsIgnoreCase("sch_del")) {
            if (StringUtil.isNotNull(meet)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        String.format("%s%s", meet, " 已删除"));
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.sidebar_text_color));
                builder.setSpan(blueSpan, 0, meet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(builder);
            } else {
                holder.title.setText(noticebean.getTitle());
            }
            holder.desc.setText("您在微信或网页中删除了该日程");
            holder.image.setImageResource(R.drawable.sys_calendar_alarm);
        } else if (type.equalsIgnoreCase("sch_warn")) {
            if (StringUtil.isNotNull(meet)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(meet);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                        context.getResources().getColor(R.color.sidebar_text_color));
                builder.setSpan(blueSpan, 0, meet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(builder);
            } else {
                holder.title.setText(noticebean.getTitle());
            }
            holder.desc.setText(noticebean.getTitle());
            holder.image.setImageResource(R.drawable.sys_calendar_alarm);
        } else if (type.equalsIgnoreCase("re_sch")) {
            holder.desc.setText(noticebean.getTitle());
            holder.to_view.setVisibility(View.GONE);
            holder.to_view.setOnClickListener(null);
            holder.to_view.setOnLongClickListener(null);
            holder.item_lay.setOnClickListener(null);
            // ext holds extra JSON for re_sch rows. The avatar is loaded only when ext parses to a
            // non-empty object. The title is set only for vx_type re_meet_del or re_meet_change,
            // and the action area stays hidden unless person is in_all_confirm.
            JSONObject exjson = JSON.parseObject(noticebean.getExt());
            // The avatar is loaded before vx_type is checked, so a row with an unrecognised or
            // missing vx_type still shows the sender's avatar but keeps the empty title from the
            // reset above.
            if (exjson != null && exjson.size() > 0) {
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(sendMap.get("img"), 100, 100),
                        holder.image, R.drawable.default_avatar, R.drawable.default_avatar);

                // fastjson's getString returns null for an absent key, and that null skips all
                // title handling.
                String vxType = exjson.getString("vx_type");
                if (vxType != null) {
                    if (vxType.equalsIgnoreCase("re_meet_del")) {
                        if (StringUtil.isNotNull(meet)) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(
                                    String.format("%s%s", meet, " 已删除"));
                            ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                                    context.getResources().getColor(R.color.sidebar_text_color));
                            builder.setSpan(blueSpan, 0, meet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.title.setText(builder);
                        } else {
                            holder.title.setText(noticebean.getTitle());
                        }
                        // This repeats the reset from the start of the re_sch branch, so a deleted
                        // meeting row has no tap actions and no visible action area.
                        holder.to_view.setVisibility(View.GONE);
                        holder.to_view.setOnClickListener(null);
                        holder.to_view.setOnLongClickListener(null);
                        holder.item_lay.setOnClickListener(null);
                    } else if (vxType.equalsIgnoreCase("re_meet_change")) {

                        String person = exjson.getString("person");
                        if (StringUtil.isNotNull(person)) {
                            // in_all_confirm: the title gets meet plus its own suffix, and the
                            // action area is shown with the same three listeners as the shared
                            // block below: a long press sends NOTICE_DEL, and taps on to_view or
                            // item_lay send NOTICE_VIEW.
                            if (person.equalsIgnoreCase("in_all_confirm")) {
                                if (StringUtil.isNotNull(meet)) {
                                    SpannableStringBuilder builder = new SpannableStringBuilder(
                                            String.format("%s%s", meet, " 已更新"));
                                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                                            context.getResources().getColor(R.color.sidebar_text_color));
                                    builder.setSpan(blueSpan, 0, meet.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    holder.title.setText(builder);
                                } else {
                                    holder.title.setText(noticebean.getTitle());
                                }
                                holder.to_view.setVisibility(View.VISIBLE);
                                holder.to_view.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View arg0) {

                                        Message msg = new Message();
                                        msg.what = Constants.NOTICE_DEL;
                                        msg.obj = noticebean;
                                        handler.sendMessage(msg);
                                        return true;
                                    }
                                });
                                holder.to_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Message msg = new Message();
                                        msg.what = Constants.NOTICE_VIEW;
                                        msg.obj = noticebean;
                                        handler.sendMessage(msg);
                                    }
                                });
                                holder.item_lay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Message msg = new Message();
                                        msg.what = Constants.NOTICE_VIEW;
                                        msg.obj = noticebean;
                                        handler.sendMessage(msg);
                                    }
                                });
                            } else if (person.equalsIgnoreCase("in_origin")) {
                                if (StringUtil.isNotNull(meet)) {
                                    SpannableStringBuilder builder = new SpannableStringBuilder(
                                            String.format("%s%s", meet, " 已删除"));
                                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                                            context.getResources().getColor(R.color.sidebar_text_color));
                                    builder.setSpan(blueSpan, 0, meet.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    holder.title.setText(builder);
                                } else {
                                    holder.title.setText(noticebean.getTitle());
                                }
                                holder.to_view.setVisibility(View.GONE);
                                holder.to_view.setOnClickListener(null);
                                holder.to_view.setOnLongClickListener(null);
                                holder.item_lay.setOnClickListener(null);
                            }
                        }
                    }
                }
            }
        } else if (type.equalsIgnoreCase("sch_comment")) {
            // sch_comment builds the title by appending three pieces to the cleared view: the
            // coloured sender name, plain fixed text, then the coloured meet name. Each piece gets
            // its own span object. Without a meet name the plain title is used instead.
            if (StringUtil.isNotNull(meet)) {
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.sidebar_text_color));
                ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.sidebar_text_color));
                SpannableString ss1 = new SpannableString(sendName);//定义需要着色的字符串
                SpannableString ss2 = new SpannableString(meet);//定义需要着色的字符串
                ss1.setSpan(blueSpan, 0, sendName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss2.setSpan(blueSpan2, 0, meet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.append(ss1);
                holder.title.append(" 评论了 ");
                holder.title.append(ss2);
            } else {
                holder.title.setText(noticebean.getTitle());
            }
            holder.desc.setText(noticebean.getTitle());
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(sendMap.get("img"), 100, 100),
                    holder.image, R.drawable.default_avatar, R.drawable.default_avatar);
        } else {
            //默认显示
            holder.title.setText(noticebean.getTitle());
            holder.desc.setText("系统通知");
            holder.image.setImageResource(R.drawable.sys_notice);
        }

        // Shared action wiring for every type except re_sch, which set its own above. The deletion
        // types meet_del, meet_rm and sch_del get no view or delete actions on to_view; all other
        // types get a long press that sends NOTICE_DEL and taps that send NOTICE_VIEW.
        if (!type.equalsIgnoreCase("re_sch")) {
            if (type.equalsIgnoreCase("meet_del") || type.equalsIgnoreCase("meet_rm")
                    || noticebean.getType().equalsIgnoreCase("sch_del")) {

                holder.to_view.setVisibility(View.GONE);
                holder.to_view.setOnClickListener(null);
                holder.to_view.setOnLongClickListener(null);
                holder.item_lay.setOnClickListener(null);
            } else {
                holder.to_view.setVisibility(View.VISIBLE);
                // Returning true consumes the long press, so the click listener does not also fire
                // when the press is released.
                holder.to_view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        //处理长按事件
                        Message msg = new Message();
                        msg.what = Constants.NOTICE_DEL;
                        msg.obj = noticebean;
                        handler.sendMessage(msg);
                        return true;
                    }
                });
                holder.to_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Message msg = new Message();
                        msg.what = Constants.NOTICE_VIEW;
                        msg.obj = noticebean;
                        handler.sendMessage(msg);
                    }
                });
                holder.item_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Message msg = new Message();
                        msg.what = Constants.NOTICE_VIEW;
                        msg.obj = noticebean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }

        // Attached on every bind for every type, including re_sch and the deletion types, so a
        // long press on the row always sends NOTICE_DEL even when tap actions were removed.
        holder.item_lay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                //处理长按事件
                Message msg = new Message();
                msg.what = Constants.NOTICE_DEL;
                msg.obj = noticebean;
                handler.sendMessage(msg);
                return true;
            }
        });

        return convertView;
    }

    /**
     * Holds the child views found when a row is inflated; getView fills it once per new row and
     * reads it back from the tag when the row is recycled.
     */
    public static final class ViewHolder {

        CircularImage image;
        TextView title;

        TextView desc;
        TextView time;
        LinearLayout item_lay;
        RelativeLayout to_view;
    }

}
