/*
 * Backs an invite list of contacts with section headers, a prefix filter that handles pinyin, and
 * an invite state for each row. The constructor passes the caller's list to ArrayAdapter, so
 * userList is the data the adapter shows, and copyUserList is a snapshot that the filter searches.
 * getView picks the header and the invite state for each row and sends invite clicks to the
 * handler. getSections builds the two section maps, so it must run before getPositionForSection
 * and getSectionForPosition.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.ContactMember;
import cn.com.fensanix.vxia.db.ContactDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.fensanix.vxia.util.PingYinUtil;

public class InviteAdapter extends ArrayAdapter<ContactMember> implements SectionIndexer {

    private static final String TAG = "ContactAdapter";
    private Context context;
    private MyFilter myFilter;
    /**
     * Set only while publishResults calls notifyDataSetChanged, so that a filtered result does not
     * overwrite the unfiltered snapshot.
     */
    private boolean notiyfyByFilter;
    /**
     * The same list object ArrayAdapter holds, so clearing or adding here changes what the adapter
     * shows.
     */
    List<ContactMember> userList;
    /**
     * Unfiltered rows that the filter searches and returns on an empty prefix.
     */
    List<ContactMember> copyUserList;
    private LayoutInflater layoutInflater;
    private int res;
    /**
     * Friend list from MyApp, keyed by the id StringUtil.getHXId returns, used to mark rows that
     * are already friends.
     */
    private Map<String, User> userMap;
    /**
     * Receives a message with what = 4 when a row's invite button is clicked.
     */
    private Handler handler;
    /**
     * Section labels rebuilt by getSections: index 0 is the search header string, then one sort
     * key for each new section.
     */
    List<String> list;
    /** 当前系统时间 */
    private long sys_time = System.currentTimeMillis();
    /** 设定时间七天 */
    private long timeMillis = 7 * 24 * 60 * 60 * 1000;

    private SparseIntArray positionOfSection;   // 每个分区的起始位置
    /**
     * Maps a list position to its section index and is filled only by getSections.
     */
    private SparseIntArray sectionOfPosition;

    /**
     * Appends to the shown list without notifying, and copyUserList stays the same until the next
     * notifyDataSetChanged.
     */
    public void addNoticeBeans(List<ContactMember> userList) {
        this.userList.addAll(userList);
    }

    public InviteAdapter(Context context, int resource, List<ContactMember> objects, Handler handler) {
        super(context, resource, objects);
        this.context = context;
        this.res = resource;
        this.userList = objects;
        this.handler = handler;
        copyUserList = new ArrayList<>();
        copyUserList.addAll(objects);
        layoutInflater = LayoutInflater.from(context);
        userMap = MyApp.getMyApp().getContactList();
        contactDao = new ContactDao(context);
    }

    private ContactDao contactDao;

    /**
     * After every change that does not come from the filter, copies the current rows into the
     * snapshot. If a filter result is showing, the snapshot then holds only the filtered rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (!notiyfyByFilter) {
            copyUserList.clear();
            copyUserList.addAll(userList);
        }
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public ContactMember getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Created lazily and reused. Its mOriginalList is the copyUserList object itself, so it sees
     * later refreshes of the snapshot.
     */
    @Override
    public Filter getFilter() {
        if (myFilter == null) {
            myFilter = new MyFilter(copyUserList);
        }
        return myFilter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder caches the five TextViews so that recycled rows skip findViewById.
        ViewHolder holder ;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(res, null);
            holder.hearder = (TextView) convertView.findViewById(R.id.invite_header);
            holder.name = (TextView) convertView.findViewById(R.id.invite_item_name);
            holder.phone = (TextView) convertView.findViewById(R.id.invite_item_phone);
            holder.add = (TextView) convertView.findViewById(R.id.invite_item_add);
            holder.is_add = (TextView) convertView.findViewById(R.id.invite_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactMember member = getItem(position);

        if (member != null) {
            String sortKey = member.getSortKey();
            // The first row always shows its header. A later row shows one only when its sort key
            // differs from the row above, and a null sort key hides it.
            if (position == 0) {
                holder.hearder.setVisibility(View.VISIBLE);
                holder.hearder.setText(sortKey);
            } else if (sortKey != null && getItem(position - 1) != null
                    && !sortKey.equals(getItem(position - 1).getSortKey())) {
                holder.hearder.setVisibility(View.VISIBLE);
                holder.hearder.setText(sortKey);
            } else {
                holder.hearder.setVisibility(View.GONE);
            }

            holder.name.setText(member.getContact_name());
            holder.phone.setText(member.getContact_phone());

            // 有用户id时先判断是否已为好友
            if (StringUtil.isNotNull(member.getUser_id())){
                if (userMap.containsKey(StringUtil.getHXId(member.getUser_id()))) {
                    holder.add.setVisibility(View.GONE);
                    holder.is_add.setVisibility(View.VISIBLE);
                    holder.is_add.setTextColor(ContextCompat.getColor(context, R.color.color_32afff));
                    holder.is_add.setText("已为好友");
                }else {
                    // 没有邀请时间，直接显示邀请按钮
                    if (member.getInvite_time() == 0){
                        holder.add.setVisibility(View.VISIBLE);
                        holder.is_add.setVisibility(View.GONE);
                    }else{
                        // 有邀请时间，如果时间差大于设定时间则恢复到邀请，否则为已推荐
                        if (sys_time - member.getInvite_time() > timeMillis){
                            holder.add.setVisibility(View.VISIBLE);
                            holder.is_add.setVisibility(View.GONE);
                            // 超过设定时间，把数据库中的邀请时间恢复成0
                            contactDao.updateInviteTime(member.getContact_phone(), 0);
                        }else {
                            holder.add.setVisibility(View.GONE);
                            holder.is_add.setVisibility(View.VISIBLE);
                            holder.is_add.setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                            holder.is_add.setText("已推荐");
                        }
                    }
                }
            }else {
                // 没有用户id，invite_time为0显示邀请按钮
                if (member.getInvite_time() == 0){
                    holder.add.setVisibility(View.VISIBLE);
                    holder.is_add.setVisibility(View.GONE);
                }else{
                    // Same seven-day rule as for members with a user id. For example, an invite
                    // eight days before the adapter was built gives 691,200,000 > 604,800,000, so
                    // the button returns.
                    if (sys_time - member.getInvite_time() > timeMillis){
                        holder.add.setVisibility(View.VISIBLE);
                        holder.is_add.setVisibility(View.GONE);
                        // 超过设定时间，把数据库中的邀请时间恢复成0
                        contactDao.updateInviteTime(member.getContact_phone(), 0);
                    }else {
                        holder.add.setVisibility(View.GONE);
                        holder.is_add.setVisibility(View.VISIBLE);
                        holder.is_add.setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                        holder.is_add.setText("已推荐");
                    }
                }
            }

            // The listener is set again on every bind so that a recycled view reports this row's
            // position and member, not those of an earlier row.
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.arg1 = position;
                    msg.obj = member;
                    handler.sendMessage(msg);
                }
            });
        }
        return convertView;
    }

    /**
     * Clears the shown rows without notifying the list view.
     */
    public void clearList() {
        if (userList != null) {
            userList.clear();
        }
    }

    private static class ViewHolder {
        TextView hearder;
        TextView name;
        TextView phone;
        TextView add;
        TextView is_add;
    }

    /**
     * performFiltering runs off the UI thread and publishResults runs on it, as Filter does.
     */
    private class MyFilter extends Filter {
        List<ContactMember> mOriginalList;

        public MyFilter(List<ContactMember> myList) {
            this.mOriginalList = myList;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mOriginalList == null) {
                mOriginalList = new ArrayList<>();
            }
            // An empty prefix returns the snapshot object itself, and publishResults copies it
            // into userList.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyUserList;
                results.count = copyUserList.size();
            } else {
                String prefixString;
                // 汉字转换成拼音
                if (StringUtil.containsChinese(prefix.toString())) {
                    prefixString = "";
                    String tempStr = prefix.toString().substring(0, 1);
                    for (int i = 0; i < tempStr.length(); i++) {
                        String pinYin = PingYinUtil.toPinyin(tempStr.charAt(i));
                        if (!TextUtils.isEmpty(pinYin)) {
                            prefixString += pinYin.toUpperCase().substring(0, 1);
                        }
                    }
                } else {
                    prefixString = prefix.toString().toUpperCase();
                }
                final int count = mOriginalList.size();
                final ArrayList<ContactMember> newValues = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    final ContactMember item = mOriginalList.get(i);
                    String sortKey = item.getSortKey();
                    // Rows with no sort key never match a non-empty prefix.
                    if (sortKey == null || sortKey.equalsIgnoreCase("")) {
                        continue;
                    }

                    // The match is case-sensitive against the sort key. A row matches if the whole
                    // key, or any part of it split on single spaces, starts with the search
                    // string.
                    if (sortKey.startsWith(prefixString)) {// 从左匹配
                        newValues.add(item);
                    } else {// 匹配任一单词开头
                        final String[] words = sortKey.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(item);
                                break;
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown rows in place. The flag stops notifyDataSetChanged from copying
            // the filtered rows into the snapshot, and an empty result invalidates the view
            // instead.
            userList.clear();
            userList.addAll((List<ContactMember>) results.values);
            if (results.count > 0) {
                notiyfyByFilter = true;
                notifyDataSetChanged();
                notiyfyByFilter = false;
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    // 修改某个item的邀请按钮显示
    public void updateItem(int position){
        // 从数据库获取最新的邀请状态
        ContactMember memberData = getItem(position);
        // Reloads the contact by phone number, then swaps it into the same position. Nothing
        // changes if the lookup returns null.
        ContactMember contactList = contactDao.getContactOne(memberData.getContact_phone());
        if (contactList!=null){
            userList.remove(position);
            userList.add(position, contactList);
            // 刷新数据
            notifyDataSetChanged();
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray returns 0 for keys it does not have, so an unknown section maps to
        // position 0. Fails while getSections has not yet built the map.
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions skipped because their item is null, or not yet mapped, report section 0.
        return sectionOfPosition.get(position);
    }

    @Override
    public Object[] getSections() {
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        list = new ArrayList<String>();
        list.add(getContext().getString(R.string.search_header));
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        // Position 0 is always section 0 under the search header, and its own sort key is never
        // read. Each later position starts a new section when its key differs from the last label.
        // For example, keys A, A, B at positions 1 to 3 give sections 1, 1, 2.
        for (int i = 1; i < count; i++) {
            if (getItem(i) == null)
                continue;
            String letter = getItem(i).getSortKey();
            int section = list.size() - 1;
            if (list.get(section) != null && !list.get(section).equals(letter)) {
                list.add(letter);
                section++;
                positionOfSection.put(section, i);
                sectionOfPosition.put(i, section);
            } else
                sectionOfPosition.put(i, section);
        }
        if (list != null && list.size() > 0)
            return list.toArray(new String[list.size()]);
        else
            return new String[] {};

    }
}
