/*
 * Lists group members with a letter header above each run of rows that share a header, and
 * supports fast-scroll section jumps. getSections rebuilds the section titles and two position
 * maps from the current items. getPositionForSection and getSectionForPosition only read those
 * maps, so getSections has to run first or they find the maps null. getView hides null rows and
 * shows the header label only where it differs from the row above.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;
import java.util.List;

public class GroupMembChgAdapter extends ArrayAdapter<User> implements SectionIndexer {
    List<User> userList;
    List<String> list;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * positionOfSection maps a section index to its first row, and sectionOfPosition maps a row to
     * its section index; getSections replaces both on every call.
     */
    private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition; // 对应的 section 的 ID
    private int res;

    public GroupMembChgAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);

        res = textViewResourceId;
        this.userList = objects;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return super.getCount();
    }


    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray.get returns 0 for a missing key, so an unknown section, or an unmapped
        // row in the method below, falls back to 0.
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    @Override
    public Object[] getSections() {
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        list = new ArrayList<String>();
        // Section 0 is always the search header at row 0, whatever row 0's own header is, which is
        // why the loop starts at 1.
        list.add(getContext().getString(R.string.search_header));
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        for (int i = 1; i < count; i++) {

            // Null rows are skipped and get no sectionOfPosition entry.
            if (getItem(i) != null) {
                String letter1 = getItem(i).getHeader();

                int section = list.size() - 1;
                // A new section starts whenever a row's header differs from the last title, so
                // unsorted headers repeat: rows 1 to 4 with A, A, B, A give titles [search, A, B,
                // A], and sections 1 to 3 start at rows 1, 3 and 4. Once a null header becomes a
                // title, the null check fails for every later row and they all stay in that
                // section.
                if (list.get(section) != null && !list.get(section).equals(letter1)) {
                    list.add(letter1);
                    section++;
                    positionOfSection.put(section, i);
                }
                sectionOfPosition.put(i, section);
            }

        }

        if (list != null && list.size() > 0) {
            return list.toArray(new String[list.size()]);
        }
        return new String[0];
    }

    @Override
    public User getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(res, null);
            holder.avatar = (ImageView) convertView.findViewById(id.avatar);
            holder.unreadMsgView = (TextView) convertView.findViewById(id.unread_msg_number);
            holder.nameTextview = (TextView) convertView.findViewById(id.name);
            holder.tvHeader = (TextView) convertView.findViewById(id.header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = (User) getItem(position);
        // A recycled view may come back GONE from a null row, so a non-null row must set VISIBLE
        // again.
        if (user == null) {
            convertView.setVisibility(View.GONE);
            return convertView;
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        // 获取prev user，用于比较是否属于同一首字母
        String header = user.getHeader();
        // The first row has no row above it; only an empty header hides the label there, and a
        // null header still takes the visible branch.
        if (position == 0) {
            if ("".equals(header)) {
                holder.tvHeader.setVisibility(View.GONE);
            } else {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(header);
            }
        } else {
            if (header == null) {
                holder.tvHeader.setVisibility(View.GONE);
            } else if (getItem(position - 1) == null || header.equals(getItem(position - 1).getHeader())) {
                holder.tvHeader.setVisibility(View.GONE);
            } else {
                if ("".equals(header)) {
                    holder.tvHeader.setVisibility(View.GONE);
                } else {
                    holder.tvHeader.setVisibility(View.VISIBLE);
                    holder.tvHeader.setText(header);
                }
            }
        }

        holder.nameTextview.setText(user.getNick());
        String avatar = user.getAvatar();
        if (avatar == null)
            holder.avatar.setImageResource(R.drawable.default_avatar);
        else {
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(avatar, 80, 80), holder.avatar, R.drawable.default_avatar, R.drawable.default_avatar);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView unreadMsgView;
        TextView nameTextview;
        TextView tvHeader;
    }
}
