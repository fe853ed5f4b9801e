/*
 * Backs a read-only member list built from UserBean records, showing each member's avatar, name
 * and response status. The contact map is loaded once in the constructor and is used only to
 * prefer a contact's nickname over the bean's own name. The first row is always labelled as the
 * initiator, and later rows are labelled by their flag. addBeans and clear do not refresh the
 * view, so callers call notifyDataSetChanged afterwards.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;
import java.util.Map;

public class SchMemberAdapter extends BaseAdapter {

    private ArrayList<UserBean> userBeans;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Contacts keyed by the id from StringUtil.getHXId; used only for the nickname lookup.
     */
    private Map<String, User> local_userList;

    public SchMemberAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        userBeans = new ArrayList<UserBean>();
        UserDao local_dao = new UserDao(context);
        local_userList = local_dao.getContactList();
    }

    /**
     * Creates the list if it is missing; a null argument adds nothing, and duplicates are kept.
     */
    public void addBeans(ArrayList<UserBean> vals) {
        if (userBeans == null) {
            userBeans = new ArrayList<UserBean>();
        }
        if (vals == null) {
            return;
        }
        userBeans.addAll(vals);

    }

    public void clear() {
        userBeans.clear();
    }

    @Override
    public int getCount() {
        return userBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return userBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Returns null for a position past the end or a null entry.
        if (userBeans.size() <= pos || userBeans.get(pos) == null) {
            return null;
        }

        final UserBean userBean = userBeans.get(pos);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.activity_sch_member_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.sch_member_item_avatar);
            holder.name2 = (TextView) convertView
                    .findViewById(R.id.sch_member_item_name);
            holder.flag = (TextView) convertView
                    .findViewById(R.id.sch_member_item_stye);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The name comes from the contact's nick when the mapped id is in the contact map, and
        // from the bean otherwise.
        User user = local_userList.get(StringUtil.getHXId(userBean.getId()));
        if (user != null) {
            holder.name2.setText(user.getNick());
        } else {
            holder.name2.setText(userBean.getName());
        }
        // Only a null image falls back to the default drawable; any other value is turned into an
        // 80x80 URL and loaded with the default avatar as both fallbacks.
        String avatar = userBean.getImg();
        if (avatar == null) {
            holder.avatar.setImageResource(R.drawable.default_avatar);
        } else {
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(avatar, 80, 80),
                    holder.avatar, R.drawable.default_avatar,
                    R.drawable.default_avatar);
        }

        // Position 0 is labelled as the initiator whatever its flag; later rows map "0", "1" and
        // "2" to unconfirmed (blue), attending (grey) and declined (red).
        if (pos == 0) {
            holder.flag.setText("发起人");
            holder.flag.setTextColor(Color.parseColor("#C8C8C8"));
        } else {
            String flag = userBean.getFlag();
            if (flag.equalsIgnoreCase("0")) {
                holder.flag.setText("未确认");
                holder.flag.setTextColor(Color.parseColor("#32AFFF"));
            } else if (flag.equalsIgnoreCase("1")) {
                holder.flag.setText("参加");
                holder.flag.setTextColor(Color.parseColor("#C8C8C8"));
            } else if (flag.equalsIgnoreCase("2")) {
                holder.flag.setText("拒绝");
                holder.flag.setTextColor(Color.parseColor("#FF8871"));
            }
        }

        return convertView;
    }

    /**
     * holder class
     */
    public static final class ViewHolder {
        TextView name2;
        TextView flag;
        ImageView avatar;

    }

}
