/*
 * Stores and loads chat messages in the message table of the shared ChatDatabaseHelper database.
 * cursorToMessage turns rows into MessageTextBody or MessageImageBody according to messageType,
 * and readers skip rows of any other type. queryMessages has two modes: the newest count messages
 * of a conversation, or messages after a given _id in ascending order, optionally limited.
 * saveMessages writes models back with replace(). Ordering and paging compare _id as text.
 */
package app.chatdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.com.melvalor.baselib.utils.StringUtils;

import com.melvalor.mqttchat.model.BaseMessageModel;
import com.melvalor.mqttchat.model.MessageImageBody;
import com.melvalor.mqttchat.model.MessageTextBody;

import java.util.ArrayList;
import java.util.List;

public class MessageDao2 {
    private static MessageDao2 instance;
    /**
     * Taken from ChatDatabaseHelper when this DAO is constructed, and kept until clearInstance
     * lets getInstance build a new DAO.
     */
    private ChatDatabaseHelper dbHelper = ChatDatabaseHelper.getInstance();

    /**
     * Only messageType 1 and 2 map to a model. content is copied into the text or image body, and
     * the remaining columns go into the shared base fields.
     */
    private BaseMessageModel cursorToMessage(Cursor cursor) {
        BaseMessageModel msg = null;
        if (cursor != null) {
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
            String receiverId = cursor.getString(cursor.getColumnIndex("receiverId"));
            long c = cursor.getLong(cursor.getColumnIndex("c"));
            int msgType = cursor.getInt(cursor.getColumnIndex("messageType"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String extra = cursor.getString(cursor.getColumnIndex("extra"));
            String conversationId = cursor.getString(cursor.getColumnIndex("conversation_id"));

            if (msgType == 1) {
                msg = new MessageTextBody();
                ((MessageTextBody) msg).setContent(content);
            } else if (msgType == 2) {
                msg = new MessageImageBody();
                ((MessageImageBody) msg).setContent(content);
            } else {
                // Rows with other message types yield null. queryMessages skips them, and
                // getLastMessageIdByConversation reads the raw _id column instead.
                return null;
            }
            msg.setSenderUserId(senderId);
            msg.setReceiverUserId(receiverId);
            msg.set_id(_id);
            msg.setC(c);
            if (c == 0) {
                Log.i("", "");
            }
            msg.setExtra(extra);
            msg.setConversationId(conversationId);
        }
        return msg;
    }

    public static MessageDao2 getInstance() {
        if (instance == null) {
            instance = new MessageDao2();
        }
        return instance;
    }

    /**
     * Passes an empty id, which the called method treats as no filter. The result is therefore the
     * largest _id across all conversations.
     */
    public String getLastMessageId() {
        return getLastMessageIdByConversation("");
    }

    /**
     * Returns the largest _id in text order, or an empty string when no row matches. LIMIT 1 means
     * the loop runs at most once.
     */
    public String getLastMessageIdByConversation(String conversationId) {
        String messageId = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                StringBuilder query = new StringBuilder();
                String[] args = null;
                if (!TextUtils.isEmpty(conversationId)) {
                    query.append("select * from message where conversation_id = ?");
                    query.append(" order by _id DESC LIMIT 1");
                    args = new String[]{conversationId};
                } else {
                    query.append("select * from message");
                    query.append(" order by _id DESC LIMIT 1");
                }
                cursor = db.rawQuery(query.toString(), args);
                while (cursor.moveToNext()) {
                    BaseMessageModel msg = cursorToMessage(cursor);
                    // Falls back to the _id column so that a row of an unknown messageType still
                    // yields its id.
                    messageId = msg != null ? msg.get_id() : cursor.getString(cursor.getColumnIndex("_id"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageId;
    }

    public synchronized List<BaseMessageModel> getMessages(int count, String conversationId) {
        return queryMessages(count, "", 0, conversationId);
    }

    /**
     * 查询消息列表
     *
     * @param count          大于0时取最新的count条
     * @param afterMessageId 只取该id之后的消息
     * @param fetchCount     大于0时最多取的条数
     * @param conversationId 会话id
     * @return 消息列表
     */
    public synchronized List<BaseMessageModel> queryMessages(int count, String afterMessageId, int fetchCount, String conversationId) {
        List<BaseMessageModel> messages = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                StringBuilder query = new StringBuilder();
                List<String> args = new ArrayList<>();
                // The conversation id is always bound as an argument. String.valueOf turns a null
                // id into the text null, which matches no row unless a stored id is literally
                // that.
                query.append("select * from message where conversation_id = ?");
                args.add(String.valueOf(conversationId));
                if (count > 0) {
                    // When count > 0 this branch wins, and afterMessageId and fetchCount are
                    // ignored. With count = 20, the 20 largest _id values are read in descending
                    // order.
                    query.append(" order by _id DESC");
                    query.append(" LIMIT " + count);
                } else {
                    if (!TextUtils.isEmpty(afterMessageId)) {
                        // Paging mode keeps only ids greater than afterMessageId in text order,
                        // read oldest first. A fetchCount of 0 or less adds no LIMIT.
                        query.append(" and _id > ?");
                        args.add(afterMessageId);
                    }
                    query.append(" order by _id ASC");
                    if (fetchCount > 0) {
                        query.append(" LIMIT " + fetchCount);
                    }
                }
                cursor = db.rawQuery(query.toString(), args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    BaseMessageModel msg = cursorToMessage(cursor);
                    if (msg == null) {
                        continue;
                    }
                    if (count > 0) {
                        // Inserting at index 0 reverses the descending rows: ids read as 30, 20,
                        // 10 end up in the list as 10, 20, 30.
                        messages.add(0, msg);
                    } else {
                        messages.add(msg);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Each message becomes one row written with replace(), so saving an existing _id again
     * overwrites the whole row. An empty list writes nothing.
     */
    public void saveMessages(List<BaseMessageModel> msgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null && db.isOpen()) {
            for (BaseMessageModel msg : msgs) {
                ContentValues values = new ContentValues();
                if (Long.valueOf(msg.getC()) == 0) {
                    Log.i("1", "2");
                }
                values.put("c", msg.getC());
                values.put("_id", msg.get_id());
                values.put("senderId", msg.getSenderUserId());
                values.put("receiverId", msg.getReceiverUserId());
                values.put("messageType", msg.getMessageType());
                values.put("conversation_id", msg.getConversationId());
                // Only text and image bodies set content. For any other subclass the column is
                // left out of values, so the replaced row stores null there.
                if (msg instanceof MessageTextBody) {
                    String content = ((MessageTextBody) msg).getContent();
                    values.put("content", content);
                } else if (msg instanceof MessageImageBody) {
                    String content = ((MessageImageBody) msg).getContent();
                    values.put("content", content);
                }
                // When StringUtils.isNotEmpty rejects extra, an empty string is stored in its
                // place.
                values.put("extra", StringUtils.isNotEmpty(msg.getExtra()) ? msg.getExtra() : "");
                if (values.getAsLong("c") == 0 && msg.getC() != 0) {
                    Log.i("1", "2");
                }
                db.replace("message", null, values);
            }
        }
    }

    /**
     * 清除数据库实例
     */
    public void clearInstance() {
        instance = null;
    }
}
