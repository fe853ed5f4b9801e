/*
 * Displays friend and group invitation messages in an ArrayAdapter, one row per InviteMessage,
 * with avatar, name, optional group name, a reason line and a status button. getView chooses the
 * button's text, state and click action from the message status. Actionable states send a Message
 * to the Handler, with ADD_FRI for incoming requests and CONT_ADD_FRI for recommendations, while
 * finished states show a disabled label. The style field decides whether the reason line is shown
 * at all.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.domain.InviteMessage;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.List;

/**
 * 申请与通知消息
 *
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {
    private Context context;
    /**
     * Layout resource inflated for each new row.
     */
    private int res;
    /**
     * 0 hides the reason line; any other value shows it.
     */
    private int style;
    /**
     * Receives the approve and add clicks; set only by the second constructor.
     */
    private Handler handler;

    private static class ViewHolder {

        CircularImage avator;

        TextView reason;

        TextView name;

        TextView status;

        /**
         * Background the status view had when inflated, kept so it can be restored after the
         * agreed or refused branch removes it.
         */
        Drawable statusBackground;

        LinearLayout groupContainer;

        TextView groupname;
    }

    /**
     * Builds the adapter without a Handler, leaving handler unset.
     */
    public NewFriendsMsgAdapter(Context context, int resource, int style, List<InviteMessage> objects) {

        super(context, resource, objects);
        this.res = resource;
        this.style = style;
        this.context = context;
    }

    public NewFriendsMsgAdapter(Context context, int resource, int style, List<InviteMessage> objects, Handler handler) {

        super(context, resource, objects);
        this.res = resource;
        this.style = style;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, res, null);
            holder.avator = (CircularImage) convertView.findViewById(R.id.avatar);
            holder.reason = (TextView) convertView.findViewById(R.id.message);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.status = (TextView) convertView.findViewById(R.id.user_state);
            // Captured right after inflation, while the background is still the one from the
            // layout.
            holder.statusBackground = holder.status.getBackground();
            holder.groupContainer = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.groupname = (TextView) convertView.findViewById(R.id.tv_groupName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These labels are read from resources on every bind.
        String strAdd = context.getResources().getString(R.string.Has_agreed_to_your_friend_request);
        String strFriend = context.getResources().getString(R.string.Request_to_add_you_as_a_friend);
        String strGroup = context.getResources().getString(R.string.Apply_to_the_group_of);
        String strAgree = context.getResources().getString(R.string.Has_agreed_to);
        String strRefuse = context.getResources().getString(R.string.Has_refused_to);

        // 获取item数据对象
        final InviteMessage msg = getItem(position);
        if (msg != null) {
            // A non-null group id marks a group message, which shows the group name row.
            if (msg.getGroupId() != null) { // 显示群聊提示
                holder.groupContainer.setVisibility(View.VISIBLE);
                holder.groupname.setText(msg.getGroupName());
            } else {
                holder.groupContainer.setVisibility(View.GONE);
            }
            if (style == 0) {
                // INVISIBLE rather than GONE keeps the row height the same in both styles.
                holder.reason.setVisibility(View.INVISIBLE);
            } else {
                holder.reason.setVisibility(View.VISIBLE);
                // 设置备注
                holder.reason.setText(msg.getReason());
            }
            holder.name.setText(msg.getPickName());

            // 设置用户头像
            String photo = msg.getAvator();

            // A present photo is loaded at 60 by 60 through Glide, with the person icon as both
            // fallback drawables; with no photo the default avatar is shown.
            if (photo != null) {
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(photo, 60, 60),
                        holder.avator, R.drawable.melvalor_person_new, R.drawable.melvalor_person_new);
            } else {
                holder.avator.setImageResource(R.drawable.default_avatar);
            }

            // When the other side accepted the request, the status button is hidden and the reason
            // line is overwritten with the accepted text, even if a reason was set above.
            if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
                holder.status.setVisibility(View.INVISIBLE);
                holder.reason.setText(strAdd);
            } else {
                holder.status.setVisibility(View.VISIBLE);
                // Re-enables the button and restores the saved background because a recycled row
                // may have been disabled and stripped by the agreed or refused branch.
                holder.status.setEnabled(true);
                holder.status.setBackgroundDrawable(holder.statusBackground);
                if (msg.getStatus() ==InviteMessage.InviteMesageStatus.BEINVITEED || msg.getStatus() ==InviteMessage.InviteMesageStatus.BEAPPLYED) { // 如果对方发来好友请求或入群申请，text=通过
                    if (msg.getStatus() ==InviteMessage.InviteMesageStatus.BEINVITEED) {
                        // A friend request falls back to the default text only when the reason is
                        // null, while a group application below also falls back when the reason is
                        // empty.
                        if (msg.getReason() == null) {
                            // 如果没写备注，则显示默认的好友请求文字
                            holder.reason.setText(strFriend);
                        }
                    } else if (msg.getStatus() ==InviteMessage.InviteMesageStatus.BEAPPLYED) { // 入群申请
                        if (TextUtils.isEmpty(msg.getReason())) {
                            holder.reason.setText(strGroup + msg.getGroupName());
                        }
                    }

                    // Label meaning approve; the click passes the whole InviteMessage with
                    // ADD_FRI.
                    holder.status.setText("通过");
                    holder.status.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Message message = new Message();
                            message.what = Constants.ADD_FRI;
                            message.obj = msg;
                            handler.sendMessage(message);
                        }
                    });

                } else if (msg.getStatus() ==InviteMessage.InviteMesageStatus.AGREED) { // 同意邀请或申请
                    holder.status.setText(strAgree);
                    // Removing the background and disabling the view turns the button into a plain
                    // status label.
                    holder.status.setBackgroundDrawable(null);
                    holder.status.setEnabled(false);

                } else if (msg.getStatus() ==InviteMessage.InviteMesageStatus.REFUSED) { // 拒绝申请或邀请
                    holder.status.setText(strRefuse);
                    holder.status.setBackgroundDrawable(null);
                    holder.status.setEnabled(false);

                } else if (msg.getStatus() ==InviteMessage.InviteMesageStatus.RECOMMEND) {
                    // Label meaning add; this click also carries the row position in arg1.
                    holder.status.setText("添加");
                    holder.status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message message = new Message();
                            message.what = Constants.CONT_ADD_FRI;
                            message.arg1 = position;
                            message.obj = msg;
                            handler.sendMessage(message);
                        }
                    });
                }
            }
        }

        return convertView;
    }

    /**
     * Removes the item at position through ArrayAdapter.remove and refreshes the list; getItem is
     * called first, so position must be within range.
     */
    public void remove(int position) {
        remove(getItem(position));
        notifyDataSetChanged();
    }

}
