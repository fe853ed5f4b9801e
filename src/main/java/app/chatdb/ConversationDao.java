/*
 * Reads and writes the conversation table through the shared ChatDatabaseHelper and maps each row
 * to and from a ConversationModel. Reads go through cursorToConversation, which looks columns up
 * by name. Writes go through saveConversations, where replace() inserts a row or overwrites the
 * one with the same _id. Query methods close their cursor in finally. When db is null or closed,
 * they return an empty list or null.
 */
package app.chatdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvalor.mqttchat.model.ConversationModel;

import java.util.ArrayList;
import java.util.List;

public class ConversationDao {
    private static ConversationDao instance;
    /**
     * Captured when the DAO is constructed, so this DAO keeps its helper until its own
     * clearInstance lets getInstance build a new DAO, which fetches the helper current at that
     * moment.
     */
    private ChatDatabaseHelper dbHelper = ChatDatabaseHelper.getInstance();

    /**
     * Sets only unread_count to 0 for the row with this _id. Other columns keep their values, and
     * an unknown id updates no row.
     */
    public synchronized void markAsRead(String conversationId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null && db.isOpen()) {
            ContentValues values = new ContentValues();

            values.put("unread_count", 0);
            db.update("conversation", values, "_id = ?", new String[]{conversationId});
        }
    }

    /**
     * Deletes the row with this _id; an unknown id deletes no row.
     */
    public synchronized void deleteConversation(String conversationId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.delete("conversation", "_id = ?", new String[]{conversationId});
        }
    }

    /**
     * Reads every column by name, so the mapping works regardless of the column order returned by
     * select *. A null cursor yields null.
     */
    private ConversationModel cursorToConversation(Cursor cursor) {
        if (cursor != null) {
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String last_content = cursor.getString(cursor.getColumnIndex("last_content"));
            long c = cursor.getLong(cursor.getColumnIndex("c"));
            long m = cursor.getLong(cursor.getColumnIndex("m"));
            String img = cursor.getString(cursor.getColumnIndex("image"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            int unread_count = cursor.getInt(cursor.getColumnIndex("unread_count"));
            String users = cursor.getString(cursor.getColumnIndex("users"));

            ConversationModel convModel = new ConversationModel();
            convModel.setImg(img);
            convModel.set_id(_id);
            convModel.setC(c);
            convModel.setM(m);
            convModel.setLastContent(last_content);
            convModel.setName(name);
            convModel.setType(type);
            convModel.setUnReadCount(unread_count);
            convModel.setUsers(users);
            return convModel;
        }
        return null;
    }

    /**
     * Creates the DAO on first use, or again after clearInstance, binding it to whichever helper
     * ChatDatabaseHelper.getInstance returns then.
     */
    public static ConversationDao getInstance() {
        if (instance == null) {
            instance = new ConversationDao();
        }
        return instance;
    }

    public synchronized List<ConversationModel> getAllConversations() {
        List<ConversationModel> convModels = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                StringBuilder query = new StringBuilder();
                query.append("select * from conversation");
                // Rows with larger m come first: a row with m = 200 is listed before one with m =
                // 150.
                query.append(" order by m DESC ");

                cursor = db.rawQuery(query.toString(), null);
                while (cursor.moveToNext()) {
                    ConversationModel convModel = cursorToConversation(cursor);
                    convModels.add(convModel);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return convModels;
    }

    public synchronized ConversationModel getConversation(String conversationId) {
        ConversationModel convModel = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                StringBuilder query = new StringBuilder();
                query.append("select * from conversation where _id == ?");

                cursor = db.rawQuery(query.toString(), new String[]{String.valueOf(conversationId)});
                // _id is the primary key, so at most one row matches. The loop keeps the last row
                // read, and convModel stays null when none matches.
                while (cursor.moveToNext()) {
                    convModel = cursorToConversation(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return convModel;
    }

    /**
     * 保存会话信息
     */
    public void saveConversations(List<ConversationModel> convModels) {
        // Each model in the list becomes one row, and an empty list writes nothing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null && db.isOpen()) {
            for (ConversationModel convModel : convModels) {
                ContentValues values = new ContentValues();
                values.put("_id", convModel.get_id());
                values.put("name", convModel.getName());
                values.put("last_content", convModel.getLastContent());
                values.put("image", convModel.getImg());
                values.put("c", convModel.getC());
                values.put("m", convModel.getM());
                values.put("type", convModel.getType());
                values.put("unread_count", convModel.getUnReadCount());
                values.put("users", convModel.getUsers());
                // replace() removes any row with the same _id and inserts this one. Every column,
                // including unread_count, therefore comes from the model.
                db.replace("conversation", null, values);
            }
        }
    }

    /**
     * Wraps one model in a single-element list so single and batch saves share the same column
     * mapping.
     */
    public void saveConversation(ConversationModel convModel) {
        List<ConversationModel> convModels = new ArrayList<>();
        convModels.add(convModel);
        saveConversations(convModels);
    }

    /**
     * 清除数据库实例
     */
    public void clearInstance() {
        instance = null;
    }
}
