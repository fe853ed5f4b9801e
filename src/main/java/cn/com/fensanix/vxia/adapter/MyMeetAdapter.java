/*
 * Renders a list of meeting entries, one row per MyMeetBean, showing the title, a formatted time
 * range, and the participants sorted into confirmed, refused and pending tag groups, plus an
 * optional owner group. Each getView call decodes the bean's participant and owner JSON with
 * fastjson, rebuilds fresh tag lists and attaches new click listeners, so a recycled row keeps
 * only the cached view references in its ViewHolder. Every user action is reported by sending a
 * Message to the Handler given at construction, with what set to a Constants code and obj carrying
 * the clicked TagBean or the whole bean. The current user id decides both which participants
 * appear and which message code a tag click produces.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.MyMeetBean;
import cn.com.fensanix.vxia.bean.TagBean;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.view.TagCloudView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come only from addNoticeBeans; the backing list is created once in the constructor and only
 * its contents change afterwards.
 */
public class MyMeetAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<MyMeetBean> noticebeans;
    private Context context;
    /**
     * Target of every click Message built in getView; the adapter performs none of the clicked
     * actions itself.
     */
    private Handler handler;
    /**
     * Any nonzero value, set through updateFlag, makes getView include the current user in the tag
     * groups as well.
     */
    private int flag = 0; // 为0时列表中不显示当前用户
    /**
     * Id of the current user, compared case-insensitively against participant and owner ids.
     */
    private String userid;
    public MyMeetAdapter(Context context, Handler handler, String userid) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        noticebeans = new ArrayList<MyMeetBean>();
        this.handler = handler;
        this.userid = userid;
    }

    /**
     * Appends without clearing and without notifying the list view, so the shown rows change only
     * after notifyDataSetChanged is called on this adapter.
     */
    public void addNoticeBeans(ArrayList<MyMeetBean> beans) {
        noticebeans.addAll(beans);
    }

    /**
     * Also leaves the list view un-notified; clear followed by addNoticeBeans replaces the whole
     * data set.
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
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup arg2) {

        final ViewHolder holder;

        // Guards pos against the list size and a null entry; only then is a row built.
        if (noticebeans.size() > pos && noticebeans.get(pos) != null) {
            //  确定1,拒绝2,未处理0
            final MyMeetBean noticebean = noticebeans.get(pos);
            // Inflates and caches the child views once per new row; a recycled convertView gets
            // its ViewHolder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.my_meet_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.my_meet_item_title);
                holder.confirm_lay = (RelativeLayout) convertView.findViewById(R.id.my_meet_item_confirm_lay);
                holder.refuse_lay = (RelativeLayout) convertView.findViewById(R.id.my_meet_item_refuse_lay);
                holder.untreated_lay = (RelativeLayout) convertView.findViewById(R.id.my_meet_item_untreated_lay);
                holder.tagview_confirm = (TagCloudView) convertView.findViewById(R.id.my_meet_item_tagview_confirm);
                holder.tagview_refuse = (TagCloudView) convertView.findViewById(R.id.my_meet_item_tagview_refuse);
                holder.tagview_untreated = (TagCloudView) convertView.findViewById(R.id.my_meet_item_tagview_untreated);
                holder.view_lay = (LinearLayout) convertView.findViewById(R.id.my_meet_view_lay);
                holder.owner_lay = (RelativeLayout) convertView.findViewById(R.id.my_meet_item_owner_lay);
                holder.owner_untreated = (TagCloudView) convertView.findViewById(R.id.my_meet_item_tagview_owner);
                holder.tm = (TextView) convertView.findViewById(R.id.my_meet_item_tm);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String title = noticebean.getTitle();
            holder.title.setText(title);
            // Isspan "1" prints both start and end with the full date; otherwise the end shares
            // the start's date and shows only its clock time, or nothing at all for a date-only
            // entry. For example isspan "0" with isday "0" gives "MM.dd(E) HH:mm-HH:mm", while
            // isspan "0" with any other isday prints only the start date.
            if (noticebean.getIsspan().equalsIgnoreCase("1")){
                // Isday "0" includes clock times; any other value formats dates only.
                if (noticebean.getIsday().equalsIgnoreCase("0")){
                    String st =  DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(noticebean.getSt()), null,"MM.dd(E) HH:mm");
                    String et =  DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(noticebean.getEt()), null,"MM.dd(E) HH:mm");
                    holder.tm.setText( String.format("%s-%s", st, et));
                }else{
                    String st =  DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(noticebean.getSt()),null, "MM.dd(E)");
                    String et =  DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(noticebean.getEt()),null, "MM.dd(E)");
                    holder.tm.setText( String.format("%s-%s", st, et));
                }
            } else {
                if (noticebean.getIsday().equalsIgnoreCase("0")){
                    String st =  DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(noticebean.getSt()), null,"MM.dd(E) HH:mm");
                    String et =  DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(noticebean.getEt()), null, "HH:mm");
                    holder.tm.setText( String.format("%s-%s", st, et));
                }else {
                    String st =  DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(noticebean.getSt()),null, "MM.dd(E)");
                    holder.tm.setText( String.format("%s", st));
                }
            }

            ArrayList<UserBean> userBeans;
            // Parses the participant JSON array into UserBean objects; the three lists below are
            // new on each bind and captured by the listeners, so a click refers to this row's
            // current participants.
            userBeans = JSON.parseObject(noticebean.getUserlst(), new TypeReference<ArrayList<UserBean>>(){});
            final List<TagBean> confirmList = new ArrayList<TagBean>();
            final List<TagBean> refuseList = new ArrayList<TagBean>();
            final List<TagBean> untreatedList = new ArrayList<TagBean>();
            // Sorts each participant by its flag: "0" pending, "1" confirmed, "2" refused; any
            // other flag value leaves the participant out of every group.
            for(UserBean userBean:userBeans) {
                // With flag 0 the current user is skipped, so the confirmed-tag toast below cannot
                // fire in that mode.
                if (flag == 0){
                    if (!userBean.getId().equalsIgnoreCase(userid)){
                        TagBean tagBean = new TagBean();
                        tagBean.setId(userBean.getId());
                        tagBean.setTagName(userBean.getName());
                        if (userBean.getFlag().equalsIgnoreCase("0")){
                            untreatedList.add(tagBean);
                        }else if (userBean.getFlag().equalsIgnoreCase("1")){
                            confirmList.add(tagBean);
                        }else if (userBean.getFlag().equalsIgnoreCase("2")){
                            refuseList.add(tagBean);
                        }
                    }
                } else {
                    TagBean tagBean = new TagBean();
                    tagBean.setId(userBean.getId());
                    tagBean.setTagName(userBean.getName());
                    if (userBean.getFlag().equalsIgnoreCase("0")){
                        untreatedList.add(tagBean);
                    }else if (userBean.getFlag().equalsIgnoreCase("1")){
                        confirmList.add(tagBean);
                    }else if (userBean.getFlag().equalsIgnoreCase("2")){
                        refuseList.add(tagBean);
                    }
                }
            }
            // 群主
            final JSONObject user =  JSON.parseObject(noticebean.getOwner());
            // The owner group is shown only when an owner exists and is someone else; when the
            // current user is the owner, or no owner is present, the section is hidden.
            if (user != null && !StringUtil.equalsIgnoreCase(userid,user.getString("id"))){
                final List<TagBean> ownerList = new ArrayList<TagBean>(); // 定义群主数组当用户不是此群群主类型时
                TagBean tagBean = new TagBean();
                tagBean.setId(user.getString("id"));
                tagBean.setTagName(user.getString("name"));
                ownerList.add(tagBean);
                // Visibility is set in both branches because a recycled row may still show the
                // previous row's owner.
                holder.owner_lay.setVisibility(View.VISIBLE);
                holder.owner_untreated.setTags(ownerList);
                holder.owner_untreated.setOnTagClickListener(new TagCloudView.OnTagClickListener() {

                    @Override
                    public void onTagClick(int pos) {
                        Message msg = new Message();
                        msg.what = Constants.MY_MEET_CONFIRM;
                        // The owner tag is reported with the same code used for a confirmed
                        // participant.
                        msg.obj = ownerList.get(pos);
                        handler.sendMessage(msg);
                    }
                });
            }else {
                holder.owner_lay.setVisibility(View.GONE);
            }

            // Each group is shown only when non-empty and hidden otherwise, so a recycled row
            // never keeps a group from the row it showed before.
            if (confirmList.size() > 0) {
                holder.confirm_lay.setVisibility(View.VISIBLE);
                holder.tagview_confirm.setTags(confirmList);
                holder.tagview_confirm.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int pos) {
                        // Clicking a confirmed participant sends MY_MEET_CONFIRM unless the tag is
                        // the current user, which instead shows a toast saying one cannot add
                        // oneself as a friend.
                        if(!confirmList.get(pos).getId().equalsIgnoreCase(userid)){
                            Message msg = new Message();
                            msg.what = Constants.MY_MEET_CONFIRM;
                            msg.obj = confirmList.get(pos);
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.show(context, "不能添加自己为好友", Toast.LENGTH_SHORT);
                        }
                    }
                });
            } else {
                holder.confirm_lay.setVisibility(View.GONE);
            }
            if (refuseList.size() > 0) {
                holder.refuse_lay.setVisibility(View.VISIBLE);
                holder.tagview_refuse.setTags(refuseList);
                holder.tagview_refuse.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int pos) {
                        // When the current user owns the meeting a refused participant is reported
                        // as MY_MEET_REFUSE; any other viewer sends MY_MEET_CONFIRM, the same code
                        // used for confirmed tags.
                        if(user != null && user.getString("id").equalsIgnoreCase(userid)){
                            Message msg = new Message();
                            msg.what = Constants.MY_MEET_REFUSE;
                            msg.obj = refuseList.get(pos);
                            handler.sendMessage(msg);
                        }else {
                            Message msg = new Message();
                            msg.what = Constants.MY_MEET_CONFIRM;
                            msg.obj = refuseList.get(pos);
                            handler.sendMessage(msg);
                        }
                    }
                });
            } else {
                holder.refuse_lay.setVisibility(View.GONE);
            }
            if (untreatedList.size() > 0) {
                holder.untreated_lay.setVisibility(View.VISIBLE);
                holder.tagview_untreated.setTags(untreatedList);
                holder.tagview_untreated.setOnTagClickListener(new TagCloudView.OnTagClickListener() {

                    @Override
                    public void onTagClick(int i) {
                        // Same owner test as for refused tags: the owner sends MY_MEET_UNTREATED,
                        // others MY_MEET_CONFIRM.
                        if(user != null && user.getString("id").equalsIgnoreCase(userid)){
                            Message msg = new Message();
                            msg.what = Constants.MY_MEET_UNTREATED;
                            msg.obj = untreatedList.get(i);
                            msg.arg1 = pos;
                            handler.sendMessage(msg);
                        }else {
                            Message msg = new Message();
                            msg.what = Constants.MY_MEET_CONFIRM;
                            msg.obj = untreatedList.get(i);
                            handler.sendMessage(msg);
                        }
                    }
                });
            } else {
                holder.untreated_lay.setVisibility(View.GONE);
            }

            // Tapping this area reports the whole bean, not a tag, under MY_MEET_SCHVIEW.
            holder.view_lay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = Constants.MY_MEET_SCHVIEW;
                    msg.obj = noticebean;
                    handler.sendMessage(msg);
                }
            });

            return convertView;
        }
        // Reached only when pos is out of range or its bean is null.
        return null;
    }

    /**
     * Holds the child views of one row so rebinding skips findViewById; all fields are filled
     * together when the row is first inflated.
     */
    public static final class ViewHolder {

        TextView title;
        RelativeLayout confirm_lay;
        RelativeLayout refuse_lay;
        RelativeLayout untreated_lay;
        RelativeLayout owner_lay;
        TagCloudView tagview_confirm;
        TagCloudView tagview_refuse;
        TagCloudView tagview_untreated;
        TagCloudView owner_untreated;
        LinearLayout view_lay;
        TextView tm;
    }

    /**
     * Only stores the mode; rows already drawn keep the old filtering until getView runs for them
     * again, for example after notifyDataSetChanged.
     */
    public void updateFlag(int flag) {
        this.flag = flag;
    }
}
