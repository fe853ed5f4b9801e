/*
 * Lists contacts grouped under letter headers, with fixed rows for friend requests, group chats,
 * adding friends and friend groups, and supports fast-scroll sections and prefix filtering. Two
 * lists are kept. userList is the same list handed to ArrayAdapter and is what gets shown.
 * copyUserList is a snapshot that each notifyDataSetChanged refreshes from userList, except when
 * the filter itself triggers the refresh. MyFilter searches that snapshot and writes its matches
 * back into userList, so the full set survives a narrowing search and an empty query restores it.
 * getSections walks the shown list to build the maps that getPositionForSection and
 * getSectionForPosition read.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.TeamCreateModifyActivity;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;
import java.util.List;

import cn.com.fensanix.vxia.util.PingYinUtil;

public class MemberAdapter extends ArrayAdapter<User> implements SectionIndexer {
    /**
     * Section labels built by getSections; index 0 is always the search header.
     */
    List<String> list;
    /**
     * Shared with ArrayAdapter, so super.getItem and the filter's writes both act on this same
     * list.
     */
    protected List<User> userList;
    /**
     * Full unfiltered contents; the filter keeps a reference to this same list object, so
     * refreshing it in place also refreshes the filter's source.
     */
    List<User> copyUserList;

    private int res;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * 派别的list
     */
    private SparseIntArray positionOfSection;
    /**
     * 位置的list
     */
    private SparseIntArray sectionOfPosition;

    /**
     * Set only while publishResults calls notifyDataSetChanged, so filtered results do not
     * overwrite the full snapshot.
     */
    private boolean notiyfyByFilter = false;
    private MyFilter myFilter;

    private Handler handler;

    public MemberAdapter(Context context, int resource, List<User> objects) {
        super(context, resource, objects);
        res = resource;
        userList = objects;
        this.context = context;
        copyUserList = new ArrayList<User>();
        copyUserList.addAll(objects);
        layoutInflater = LayoutInflater.from(context);
    }

    public MemberAdapter(Context context, int resource, List<User> objects, Handler h) {
        super(context, resource, objects);
        res = resource;
        userList = objects;
        this.context = context;
        copyUserList = new ArrayList<User>();
        copyUserList.addAll(objects);
        layoutInflater = LayoutInflater.from(context);
        this.handler = h;
    }

    /**
     * Replaces the contents in place and notifies, which also copies the new contents into the
     * snapshot.
     */
    public void addAll(List<User> userList2) {
        if (userList == null)
            userList = new ArrayList<User>();
        userList.clear();
        userList.addAll(userList2);
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the snapshot and the view only catch up at the next
     * notifyDataSetChanged.
     */
    public void addNoticeBeans(List<User> list) {
        this.userList.addAll(list);
    }

    public void clearList() {
        this.userList.clear();
    }

    @Override
    public int getCount() {
        if (userList == null) {
            return 0;
        } else {
            return userList.size();
        }
    }

    /**
     * Created once and handed copyUserList itself, so later refreshes of that list are seen by the
     * filter.
     */
    @Override
    public Filter getFilter() {
        // The filter is created once and holds the snapshot list reference it was given.
        if (myFilter == null) {
            myFilter = new MyFilter(copyUserList);
        }
        return myFilter;
    }

    /**
     * Reads the map built by getSections, so getSections must have run first; an unknown section
     * gives 0.
     */
    @Override
    public int getPositionForSection(int section) {
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    /**
     * Rebuilds both maps on every call. Position 0 is always section 0 under the search header,
     * and from position 1 a new section starts whenever a non-empty header differs from the last
     * label. Example: headers "*", "A", "A", "B" at positions 0 to 3 give labels [search, A, B],
     * sections start at positions 0, 1 and 3, and position 2 maps to section 1.
     */
    @Override
    public Object[] getSections() {
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        list = new ArrayList<String>();
        list.add(getContext().getString(R.string.search_header));
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        for (int i = 1; i < count; i++) {
            // Null items get no section mapping, so looking them up returns 0.
            if (getItem(i) == null) {
                continue;
            }

            String letter = getItem(i).getHeader();

            int section = list.size() - 1;
            // A null or empty header joins the current section instead of starting a new one.
            if (StringUtil.isNotNull(list.get(section)) && !list.get(section).equals(letter) && StringUtil.isNotNull(letter)) {
                list.add(letter);
                section++;
                positionOfSection.put(section, i);
            }
            sectionOfPosition.put(i, section);
        }

        if (list != null) {
            if (list.size() > 0) {
                return list.toArray(new String[list.size()]);
            }
        }

        // The list always holds at least the search header, so this empty result is not reached in
        // practice.
        return new String[0];
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        // Rows are recycled on any non-null convertView, and its tag is assumed to hold this
        // ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(res, null);

            holder.avatar = (CircularImage) view.findViewById(R.id.avatar);
            holder.nameTextview = (TextView) view.findViewById(R.id.name);
            holder.tvHeader = (TextView) view.findViewById(R.id.header);
            holder.fenzuArrowView = (View) view.findViewById(R.id.row_contact_fenzu_arrow_LinearLayout);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        final User user = getItem(position);
        if (user == null) {
            Log.d("ContactAdapter", "" + position);
        }
        String username = user != null ? user.getUsername() : null;
        String header = user != null ? user.getHeader() : null;
        // 首项或与上一项分组不同时显示分组头
        if (position == 0 || (header != null && getItem(position - 1) != null && !header.equals(getItem(position - 1).getHeader()))) {
            if (StringUtil.isNull(header)) {
                holder.tvHeader.setVisibility(View.GONE);
            } else {
                holder.tvHeader.setVisibility(View.VISIBLE);
                // Special header codes get fixed labels: "*" for frequent contacts, "$" for
                // suggested friends, and the discussion-group code for friend groups; any other
                // header is shown as is.
                if (header.equalsIgnoreCase("*")) {
                    holder.tvHeader.setText("常用联系人");
                } else if (header.equalsIgnoreCase("$")) {
                    holder.tvHeader.setText("你可能认识的好友");
                } else if (header.equalsIgnoreCase("item_create_discussiongroups")) {
                    holder.tvHeader.setText("好友分组");
                } else {
                    holder.tvHeader.setText(header);
                }
            }
        } else {
            holder.tvHeader.setVisibility(View.GONE);
        }
        // Hidden by default on every bind, so a recycled row does not keep the arrow from an
        // earlier friend-group row.
        holder.fenzuArrowView.setVisibility(View.GONE);
        // 显示申请与通知item
        if (username != null) {
            if (username.equals("item_new_friends")) {
                holder.nameTextview.setTextColor(context.getResources().getColor(R.color.addfri_text_color));
                holder.nameTextview.setText(context.getResources().getString(R.string.Application_and_notify));
                holder.avatar.setImageResource(R.drawable.new_friends_icon);
            } else if (username.equals("item_groups")) {
                // 群聊item
                holder.nameTextview.setTextColor(context.getResources().getColor(R.color.group_text_color));
                holder.nameTextview.setText(context.getResources().getString(R.string.group_chat));
                holder.avatar.setImageResource(R.drawable.groups_icon);
            } else if (username.equals("item_add_friends")) {
                //添加好友item
                holder.nameTextview.setTextColor(context.getResources().getColor(R.color.textcolor_6));
                holder.nameTextview.setText(user.getNick());
                holder.avatar.setImageResource(R.drawable.default_avatar);
            } else if ("item_create_discussiongroups".equalsIgnoreCase(header)) {
                holder.fenzuArrowView.setVisibility(View.VISIBLE);
                holder.nameTextview.setTextColor(context.getResources().getColor(R.color.textcolor_6));
                holder.nameTextview.setText(user.getNick() + "(" + user.getUnreadMsgCount() + ")");
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(user.getAvatar(), 100, 100), holder.avatar, R.drawable.default_avatar, R.drawable.default_avatar);
            } else {
                holder.nameTextview.setTextColor(context.getResources().getColor(R.color.textcolor_6));
                holder.nameTextview.setText(user.getNick());
                if (StringUtil.isNotNull(user.getOrg_name())) {
                    holder.nameTextview.setText(user.getNick() + "(" + user.getOrg_name() + ")");
                }
                UserUtils.setUserAvatar(getContext(), username, holder.avatar);
            }
        }
        // The listener is only attached while the arrow is visible and is cleared otherwise, so a
        // reused row never opens the wrong group.
        if (holder.fenzuArrowView.getVisibility() == View.VISIBLE) {
            holder.fenzuArrowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the group screen in view mode, with the row's username as the team id
                    // and its nick as the team name.
                    if (getHostContext(MemberAdapter.this) == null || user == null) return;
                    Intent intent = new Intent(getHostContext(MemberAdapter.this), TeamCreateModifyActivity.class);
                    intent.putExtra("type", "chakan");
                    intent.putExtra("teamId", user.getUsername());
                    intent.putExtra("teamName", user.getNick());
                    getHostContext(MemberAdapter.this).startActivity(intent);
                }
            });
        } else {
            holder.fenzuArrowView.setOnClickListener(null);
        }

        return view;
    }

    private static Context getHostContext(MemberAdapter memberAdapter) {
        return memberAdapter.context;
    }

    private static class ViewHolder {
        /**
         * 名称
         */
        TextView nameTextview;
        /**
         * 头像
         */
        CircularImage avatar;
        /**
         * 字母
         */
        TextView tvHeader;
        /**
         * 箭头的
         */
        View fenzuArrowView;
    }

    /**
     * Filters against the snapshot passed in and writes its matches back into userList.
     */
    private class MyFilter extends Filter {

        List<User> mOriginalList = null;

        public MyFilter(List<User> myList) {
            mOriginalList = myList;

        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalList == null) {
                mOriginalList = new ArrayList<User>();
            }

            String strFilter = "";

            // An empty query returns the whole snapshot, which publishResults copies back into
            // userList.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyUserList;
                results.count = copyUserList.size();

            } else {

                // A query containing Chinese is reduced to the uppercased first letter of its
                // first character's pinyin; any other query is just uppercased, so "ab" becomes
                // "AB".
                if (StringUtil.containsChinese(prefix.toString())) {
                    String prefixString = prefix.toString();
                    String strChar = prefixString.substring(0, 1);
                    for (int i = 0; i < strChar.length(); i++) {
                        String strTmp = PingYinUtil.toPinyin(strChar.charAt(i));
                        if (!TextUtils.isEmpty(strTmp)) {
                            strFilter += strTmp.toUpperCase().substring(0, 1);
                        }
                    }
                } else {
                    strFilter = prefix.toString().toUpperCase();
                }

                final int count = mOriginalList.size();
                final ArrayList<User> newValues = new ArrayList<User>();

                for (int i = 0; i < count; i++) {
                    final User value = mOriginalList.get(i);
                    final String header = value.getHeader();
                    // Users with a null or empty header can never match a non-empty query.
                    if (header == null) {
                        continue;
                    }

                    if (header.equalsIgnoreCase("")) {
                        continue;
                    }

                    // A user matches when the header, or any space-separated word in it, starts
                    // with the filter string. Example: the filter "B" matches the header "A B"
                    // through its second word.
                    if (header.startsWith(strFilter)) {
                        newValues.add(value);
                    } else {
                        if (!header.equalsIgnoreCase("*")) {
                            final String[] words = header.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                final String word = words[k];

                                if (word.startsWith(strFilter)) {
                                    newValues.add(value);
                                    break;
                                }
                            }

                        } else {
                            // Frequent-contact rows with header "*" are matched on the nickname
                            // instead: the pinyin initial of its first character if it contains
                            // Chinese, otherwise the uppercased query. A filter of "*" matches all
                            // of them.
                            String nick = value.getNick();
                            String nickFilter = "";
                            if (StringUtil.containsChinese(nick)) {
                                String strChar = nick.substring(0, 1);
                                for (int j = 0; j < strChar.length(); j++) {
                                    String strTmp = PingYinUtil.toPinyin(strChar.charAt(j));
                                    if (!TextUtils.isEmpty(strTmp)) {
                                        nickFilter += strTmp.toUpperCase().substring(0, 1);
                                    }
                                }
                            } else {
                                nickFilter = prefix.toString().toUpperCase();
                            }

                            if (nickFilter.startsWith(strFilter) || strFilter.equalsIgnoreCase("*")) {
                                newValues.add(value);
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
            userList.clear();
            userList.addAll((List<User>) results.values);

            // The flag is raised around the notify so the override leaves the snapshot alone; an
            // empty result invalidates the view instead, which does not touch the snapshot.
            if (results.count > 0) {
                notiyfyByFilter = true;
                notifyDataSetChanged();
                notiyfyByFilter = false;
            } else {
                notifyDataSetInvalidated();
            }

        }

    }

    /**
     * Apart from filter-driven calls, every notify copies the shown list into the snapshot, so
     * later filters search what was shown last.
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
    public User getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Removes the row and notifies, so the snapshot loses it too; a position outside the list
     * throws.
     */
    public void updateItem(int position) {
        userList.remove(position);
        notifyDataSetChanged();
    }
}
