/*
 * Lists group members with one fixed header label above the first row and another above the second
 * row, plus avatar and nickname for every row. Rows use the ViewHolder pattern, with views cached
 * in the row's tag. The row count comes from the held list, while items are fetched through
 * ArrayAdapter.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.List;

public class GroupMemberAdapter extends ArrayAdapter<User> {
    /**
     * The same list is given to ArrayAdapter, so getCount here and getItem there agree only while
     * ArrayAdapter keeps using this list object.
     */
    List<User> userList;
    private Context context;
    private LayoutInflater layoutInflater;
    private int res;

    public GroupMemberAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
        res = textViewResourceId;
        this.userList = objects;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        if (userList == null) {
            return 0;
        }

        return userList.size();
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
        // A null user collapses the row and skips the header, name and avatar work.
        if (user == null) {
            convertView.setVisibility(View.GONE);
            return convertView;
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        // Labels depend only on position, not on the user: with rows A, B, C the first label sits
        // over A, the second over B, and C has none. The hide branch is needed because a recycled
        // view may still show a label.
        if (position == 0) {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.tvHeader.setText("组长");
        } else if (position == 1) {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.tvHeader.setText("组员");
        } else {
            holder.tvHeader.setVisibility(View.GONE);
        }

        holder.nameTextview.setText(user.getNick());
        String avatar = user.getAvatar();
        // A null avatar shows the default image; any other value loads an 80x80 URL with that
        // default as placeholder and error image.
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
