/*
 * Adapter holding the latest page of messages for one conversation, sorted by creation time
 * ascending. load asks ChatManager for history under username and copies and sorts the result. The
 * constructor loads once, and every notifyDataSetChanged loads again before notifying, so callers
 * refresh the list by calling it after messages change. Rows are built in code with three children
 * (time, text and image), which are found by index when a row is reused. chatType is only stored
 * and returned.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalor.mqttchat.model.BaseMessageModel;
import com.melvalor.mqttchat.model.MessageImageBody;
import com.melvalor.mqttchat.model.MessageTextBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.chat.ChatManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

/**
 * Messages of one conversation (a user's id for single chat, a group's id for group chat),
 * oldest first: my messages on the right, others on the left. notifyDataSetChanged reloads the
 * latest page of history.
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * This is the count passed to getMessageHistory, so at most this many messages are requested
     * per load.
     */
    private static final int PAGE_SIZE = 20;
    private final Context context;
    private final String username;
    private final int chatType;
    private List<BaseMessageModel> messages = new ArrayList<BaseMessageModel>();

    public MessageAdapter(Context context, String username, int chatType) {
        this.context = context;
        this.username = username;
        this.chatType = chatType;
        load();
    }

    private void load() {
        List<BaseMessageModel> list = null;
        try {
            list = ChatManager.getInstance().getMessageHistory(username, PAGE_SIZE, null);
        } catch (RuntimeException e) {
            list = null;
        }
        // The result is copied into a new ArrayList, so sorting never touches the list that
        // ChatManager returned.
        messages = list == null ? new ArrayList<BaseMessageModel>() : new ArrayList<BaseMessageModel>(list);
        Collections.sort(messages, new Comparator<BaseMessageModel>() {
            @Override
            public int compare(BaseMessageModel a, BaseMessageModel b) {
                // Long.compare avoids the overflow that subtracting two long times could cause.
                // Collections.sort is stable, so messages with equal times keep their returned
                // order.
                return Long.compare(a.getC(), b.getC());
            }
        });
    }

    public int getChatType() {
        return chatType;
    }

    @Override
    public void notifyDataSetChanged() {
        // Loading runs before the superclass call, so the views bind to the fresh data.
        load();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public BaseMessageModel getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView time;
        TextView content;
        ImageView image;
        // A LinearLayout convertView is taken to be a row built below, with time, content and
        // image at children 0, 1 and 2. The addView order must keep matching these indexes.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            time = (TextView) row.getChildAt(0);
            content = (TextView) row.getChildAt(1);
            image = (ImageView) row.getChildAt(2);
        } else {
            // pad is 10 dp. At density 3.0 it is 30 px, which gives 15 px vertical padding and an
            // image box 450 px wide and at most 450 px tall.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            time = new TextView(context);
            time.setTextColor(0xFF9B9B9B);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            content = new TextView(context);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            content.setTextColor(0xFF323232);
            content.setPadding(pad, pad / 2, pad, pad / 2);
            image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setMaxHeight(pad * 15);
            row.addView(time);
            row.addView(content);
            row.addView(image, new LinearLayout.LayoutParams(pad * 15, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        BaseMessageModel message = messages.get(position);
        // My own messages align to the end side and everyone else's to the start side.
        int gravity = message.myIsSender() ? Gravity.END : Gravity.START;
        row.setGravity(gravity);
        time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(message.getC())));
        // The image view is hidden for every message that is not an image, because a recycled row
        // may still hold an earlier picture.
        image.setVisibility(message instanceof MessageImageBody ? View.VISIBLE : View.GONE);
        if (message instanceof MessageTextBody) {
            content.setText(((MessageTextBody) message).getContent());
        } else if (message instanceof MessageImageBody) {
            // The content holds the uploaded file's name; the picture is shown from its URL.
            content.setText("[图片]");
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(((MessageImageBody) message).getContent()), image, 0, 0);
        } else {
            // Any other message type shows empty text, which also clears text left on a recycled
            // row.
            content.setText("");
        }
        return row;
    }
}
