/*
 * Shows at most six group members, each as a square avatar and a nickname, from a list the caller
 * passes in and keeps sharing. The constructor reads the screen width once, and getView sizes each
 * newly inflated avatar from that width. getView caches the avatar and name views in a ViewHolder
 * stored as the row's tag, and reuses them for recycled rows. notifyDataSetChanged(List) refills
 * the held list in place and then asks the view to redraw.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;
import java.util.List;

import cn.com.fensanix.vxia.util.DensityUtil;

public class GroupDetailMemberAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same contents,
     * including the refill done in notifyDataSetChanged(List).
     */
    List<User> userList;
    private Context context;
    private LayoutInflater layoutInflater;
    private int res;
    private int screenWidth = 0;

    public GroupDetailMemberAdapter(Context context, int textViewResourceId, List<User> objects) {
        res = textViewResourceId;
        this.userList = objects;
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as no rows, so getView never reaches getItem's null branch.
        if (userList == null) {
            return 0;
        }
        // at most six members are shown
        return userList.size() <= 6 ? userList.size() : 6;
    }

    @Override
    public Object getItem(int position) {
        if (userList == null) {
            return null;
        }
        return (Object) (userList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(res, null);
            holder.avatar = (ImageView) convertView.findViewById(id.avatar);
            // Six avatars share the screen width minus 100dp; for example a 1080px screen where
            // 100dp is 300px gives (1080 - 300) / 6 = 130px per side. This only runs on inflation,
            // because recycled rows keep these params.
            int resizePix = (screenWidth - DensityUtil.dpToPx(context, 100.0F)) / 6;
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(resizePix, resizePix);
            holder.avatar.setLayoutParams(llp);
            holder.nameTextview = (TextView) convertView.findViewById(id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = (User) getItem(position);
        holder.nameTextview.setText(user.getNick());
        String avatar = user.getAvatar();
        // A null avatar shows the bundled default directly; otherwise an 80x80 image URL is built
        // and loaded with the default as placeholder and error image.
        if (avatar == null)
            holder.avatar.setImageResource(R.drawable.default_avatar);
        else {
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(avatar, 80, 80), holder.avatar, R.drawable.default_avatar, R.drawable.default_avatar);
        }

        return convertView;
    }

    public void notifyDataSetChanged(List<User> chagedUserList) {
        if (userList == null) {
            userList = new ArrayList<User>();
        }

        // Copying first matters when the caller passes the same list object this adapter holds:
        // without the copy, clear would empty the source before addAll reads it. Null or empty
        // input just clears the rows.
        if (chagedUserList != null && chagedUserList.size() > 0) {
            List<User> copy = new ArrayList<User>(chagedUserList);
            userList.clear();
            userList.addAll(copy);
        } else {
            userList.clear();
        }
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nameTextview;
    }
}
