/*
 * Backs a schedule member list built from InviterBean records, showing each member's avatar, name
 * and organisation, plus either a response-status label or a delete button. The constructor loads
 * the contact map, the stranger map and the logged-in user id once, so later changes to those
 * stores are not seen until a new adapter is built. updateFlag switches between display mode (0)
 * and edit mode (any other value). In edit mode, tapping delete moves a member from the visible
 * rows into a separate removal list, which callers read with getDelList and reset with
 * clearDelList. addBeans, clear and updateFlag do not refresh the view, so callers must call
 * notifyDataSetChanged afterwards.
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
import cn.com.fensanix.vxia.bean.InviterBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchLocalMemberAdapter extends BaseAdapter {

    /**
     * Rows shown by the list; getList hands out this same list, so edits made by the caller appear
     * on the next refresh.
     */
    private ArrayList<InviterBean> userBeans;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Contacts keyed by the id that StringUtil.getHXId produces; checked first when resolving a
     * member's nickname and avatar.
     */
    private Map<String, User> local_userList;
    /**
     * Fallback lookup, used only when the contact map has no entry for the member.
     */
    private Map<String, User> stranger_userlist;
    /**
     * 0 shows status labels; any other value, set through updateFlag, shows delete buttons where
     * they are allowed.
     */
    private int inflag = 0;
    /**
     * Compared with the logged-in user id in edit mode; when they match, every row after the first
     * gets a delete button.
     */
    private String ownid;
    private String userid;
    /**
     * Members removed through the delete button, in removal order, kept until clearDelList is
     * called.
     */
    private ArrayList<InviterBean> clearList;

    public SchLocalMemberAdapter(Context context, String ownid) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        userBeans = new ArrayList<InviterBean>();
        clearList = new ArrayList<InviterBean>();
        UserDao local_dao = new UserDao(context);
        StrangerDao stranger_dao = new StrangerDao(context);
        local_userList = local_dao.getContactList();
        stranger_userlist = stranger_dao.getContactList();
        this.ownid = ownid;
        userid = MyPreference.getInstance().getLoginUserId();
    }

    /**
     * Appends without deduplicating, so the same bean passed twice gives two rows; null is
     * ignored.
     */
    public void addBeans(ArrayList<InviterBean> vals) {
        if (vals != null) {
            userBeans.addAll(vals);
        }
    }

    /**
     * Leaves clearList untouched, so pending removals survive a reload of the rows.
     */
    public void clear() {
        userBeans.clear();
    }

    public void clearDelList() {
        clearList.clear();
    }

    @Override
    public int getCount() {
        if (userBeans == null) {
            return 0;
        }
        return userBeans.size();
    }

    /**
     * clearList is only assigned in the constructor, so this returns the live list rather than a
     * snapshot.
     */
    public List<InviterBean> getDelList() {
        if (clearList != null) {
            return clearList;
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return userBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<InviterBean> getList() {
        if (userBeans != null) {
            return userBeans;
        }
        return null;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Returns null when the position is past the end or the entry is null.
        if (userBeans.size() <= pos || userBeans.get(pos) == null) {
            return null;
        }

        final InviterBean userBean = userBeans.get(pos);

        ViewHolder holder;
        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.activity_sch_member_item, null);
            holder = new ViewHolder();
            holder.avatar = (CircularImage) convertView
                    .findViewById(R.id.sch_member_item_avatar);
            holder.name = (TextView) convertView
                    .findViewById(R.id.sch_member_item_name);
            holder.from = (TextView) convertView
                    .findViewById(R.id.sch_member_item_from);
            holder.flag = (TextView) convertView
                    .findViewById(R.id.sch_member_item_stye);
            holder.del = (ImageView) convertView
                    .findViewById(R.id.sch_member_item_del);
            holder.orgName = (TextView) convertView
                    .findViewById(R.id.sch_member_item_org_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looks the member up in contacts first and then strangers, so a contact's nick and avatar
        // win when the id is in both maps.
        User local_user = local_userList.get(StringUtil.getHXId(userBean
                .getId()));
        if (local_user == null) {
            local_user = stranger_userlist.get(StringUtil.getHXId(userBean
                    .getId()));
        }

        // Avatar sources are tried in order: the bean's own image, then the resolved user's
        // avatar, then the default drawable. Both remote loads ask for an 80x80 URL and pass the
        // default avatar as both fallback drawables.
        String avatar = userBean.getImg();
        if (StringUtil.isNull(avatar)) {
            if (local_user != null) {
                GlideManager.Companion.getInstance().loadImage(
                        StringUtil.getImageUrl(local_user.getAvatar(), 80, 80),
                        holder.avatar, R.drawable.default_avatar,
                        R.drawable.default_avatar);
            } else {
                // Set explicitly so a recycled row does not keep the previous member's picture.
                holder.avatar.setImageResource(R.drawable.default_avatar);
            }
        } else {
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(avatar, 80, 80),
                    holder.avatar, R.drawable.default_avatar,
                    R.drawable.default_avatar);
        }

        if (StringUtil.isNotNull(userBean.getOrg_name())) {
            holder.orgName.setVisibility(View.VISIBLE);
            holder.orgName.setText(userBean.getOrg_name());
        } else {
            holder.orgName.setVisibility(View.GONE);
        }

        // The inviter field holds a JSON object string whose "id" and "name" keys decide whether
        // an "invited by" line appears; without it, only the name is shown.
        JSONObject inviter = JSON.parseObject(userBean.getInviter());

        if (inviter != null) {
            String inviterid = inviter.getString("id");
            // When the logged-in user is the inviter, the "invited by" line is hidden; otherwise
            // it names the inviter. In both cases the name is the resolved user's nick, or the
            // bean's name when no user was found.
            if (userid.equalsIgnoreCase(inviterid)) {
                holder.name.setVisibility(View.VISIBLE);
                holder.from.setVisibility(View.GONE);
                if (local_user != null) {
                    holder.name.setText(local_user.getNick());
                } else {
                    holder.name.setText(userBean.getName());
                }
            } else {
                holder.name.setVisibility(View.VISIBLE);
                holder.from.setVisibility(View.VISIBLE);
                holder.from.setText(String.format("由%s邀请", inviter.getString("name")));
                if (local_user != null) {
                    holder.name.setText(local_user.getNick());
                } else {
                    holder.name.setText(userBean.getName());
                }
            }
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.from.setVisibility(View.GONE);
            if (local_user != null) {
                holder.name.setText(local_user.getNick());
            } else {
                holder.name.setText(userBean.getName());
            }
        }

        // Display mode: flag "0", "1" and "2" map to unconfirmed (blue), attending (grey) and
        // declined (red); other non-empty values leave the label as it was.
        if (inflag == 0) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.del.setVisibility(View.GONE);
            String flag = userBean.getFlag();
            if (StringUtil.isNotNull(flag)) {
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
            } else {
                // With no flag, the first row is labelled as the initiator and every other row
                // gets blank text.
                if (pos == 0) {
                    holder.flag.setText("发起人");
                    holder.flag.setTextColor(Color.parseColor("#C8C8C8"));
                } else {
                    holder.flag.setText("");
                }
            }
        } else {
            // Edit mode: the first row always keeps its label and never gets a delete button.
            if (pos == 0) {
                holder.flag.setVisibility(View.VISIBLE);
                holder.del.setVisibility(View.GONE);
            } else {
                // The owner, where ownid matches the logged-in user, may remove any member after
                // the first.
                if (ownid.equalsIgnoreCase(userid)) {
                    holder.flag.setVisibility(View.GONE);
                    holder.del.setVisibility(View.VISIBLE);
                    holder.del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The bean is recorded before it is removed so getDelList reflects the
                            // deletion; pos is the position captured when the row was bound.
                            clearList.add(userBean);
                            userBeans.remove(pos);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // A non-owner may remove only members whose inviter id, read from the inviter
                    // JSON, matches the logged-in user.
                    String contractid = inviter != null ? inviter.getString("id") : "";
                    if (userid.equalsIgnoreCase(contractid)) {
                        holder.flag.setVisibility(View.GONE);
                        holder.del.setVisibility(View.VISIBLE);
                        holder.del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clearList.add(userBean);
                                userBeans.remove(pos);
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        // In edit mode, rows the user may not remove show neither the label nor
                        // the button.
                        holder.flag.setVisibility(View.GONE);
                        holder.del.setVisibility(View.GONE);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Only stores the mode; call notifyDataSetChanged to redraw the rows.
     */
    public void updateFlag(int flag) {
        this.inflag = flag;
    }

    /**
     * holder class
     */
    public static final class ViewHolder {
        TextView name;
        TextView from;
        TextView flag;
        ImageView del;		//delete
        CircularImage avatar;
        TextView orgName;

    }

}
