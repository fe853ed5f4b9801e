/*
 * Shows the members of a shared schedule as fixed-size cells, each with an avatar, a name and an
 * attendance flag icon. The constructor copies the given beans and takes the contact map once.
 * getView sizes each cell from the screen width, prefers the contact's nick over the bean name,
 * and picks the flag icon from the bean's flag value. notifyDataSetChanged(list) replaces the
 * members and then redraws the list.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.fensanix.vxia.util.DensityUtil;

public class SchviewlMemberAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    List<UserBean> userList;
    private Context context;
    /**
     * Contacts keyed by the ID that StringUtil.getHXId returns. Each one is looked up per row to
     * find a nick.
     */
    private Map<String, User> local_userList;

    private int screenWidth = 0;

    /**
     * The beans are copied into a new list, so later adds or removes on the caller's list do not
     * change this adapter. screenWidth is read once here for sizing the cells.
     */
    public SchviewlMemberAdapter(Context context, ArrayList<UserBean> user) {
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        layoutInflater = LayoutInflater.from(context);
        userList = new ArrayList<UserBean>();
        userList.addAll(user);
        local_userList = MyApp.getMyApp().getContactList();
    }

    @Override
    public int getCount() {
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList == null ? null : userList.get(position);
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
            convertView = layoutInflater.inflate(R.layout.schview_member_layout, null);
            holder.avatar = convertView.findViewById(R.id.avatar);

            holder.layout = convertView.findViewById(R.id.avatar_layout);
            // Each cell is a square, one sixth of the screen width after 141dp is taken off. For
            // example, on a 1080px screen where 141dp comes to 423px, (1080 - 423) / 6 = 109px
            // after integer division.
            int width = (screenWidth - DensityUtil.dpToPx(context, 141.0F)) / 6;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            holder.layout.setLayoutParams(params);

            holder.nameTextview = convertView.findViewById(R.id.name);
            holder.flag_status = convertView.findViewById(R.id.flag_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserBean u_bean = (UserBean) getItem(position);

        String vxiaId = u_bean.getId();
        vxiaId = StringUtil.getHXId(vxiaId);

        // The name falls back to the bean's own name when the converted ID is empty or has no
        // matching contact.
        if (StringUtil.isNotNull(vxiaId)) {
            User user = local_userList.get(vxiaId);
            if (user != null) {
                holder.nameTextview.setText(user.getNick());
            } else {
                holder.nameTextview.setText(u_bean.getName());
            }
        } else {
            holder.nameTextview.setText(u_bean.getName());
        }

        String url = u_bean.getImg();
        // A bean without an image URL shows melvalor_person_new directly. Otherwise that drawable is
        // the placeholder and error image while loading.
        if (StringUtil.isNull(url)) {
            holder.avatar.setImageResource(R.drawable.melvalor_person_new);
        } else {
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(url, 80, 80), holder.avatar, R.drawable.melvalor_person_new, R.drawable.melvalor_person_new);
        }

        // Flag values "0", "1" and "2" each select their own meeting flag icon. Any other value
        // leaves the image as it already was.
        if ("0".equalsIgnoreCase(u_bean.getFlag())) {
            holder.flag_status.setImageResource(R.drawable.sch_meet_flag_0);
        } else if ("1".equalsIgnoreCase(u_bean.getFlag())) {
            holder.flag_status.setImageResource(R.drawable.sch_meet_flag_1);
        } else if ("2".equalsIgnoreCase(u_bean.getFlag())) {
            holder.flag_status.setImageResource(R.drawable.sch_meet_flag_2);
        }
        return convertView;
    }

    /**
     * A null or empty list clears every member, and any other list replaces the contents. In both
     * cases the base notifyDataSetChanged redraws the list.
     */
    public void notifyDataSetChanged(ArrayList<UserBean> friendBeans) {
        if (userList == null) {
            userList = new ArrayList<UserBean>();
        }
        if (friendBeans != null && friendBeans.size() > 0) {
            userList.clear();
            userList.addAll(friendBeans);
        } else {
            userList.clear();
        }
        super.notifyDataSetChanged();
    }

    private static class ViewHolder {
        CircularImage avatar;
        TextView nameTextview;
        View layout;
        ImageView flag_status;// 出席状态
    }

}
