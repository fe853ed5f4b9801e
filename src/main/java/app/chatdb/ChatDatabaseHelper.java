/*
 * Opens a SQLite database whose file name depends on the session at creation time, with a message
 * table and a conversation table, each keyed by a text _id. The DAOs in this package share the
 * single helper returned by getInstance.
 */
package app.chatdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import app.chat.ChatManager;
import app.AppContext;

public class ChatDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 2;
    private static ChatDatabaseHelper instance;

    public ChatDatabaseHelper(@Nullable Context context) {
        super(context, buildDatabaseName(), null, DATABASE_VERSION);
    }

    /**
     * Builds the shared helper on first call and fixes the file name at that moment. A different
     * session key is only used after clearInstance empties the field and the next call builds a
     * new helper.
     */
    public static synchronized ChatDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new ChatDatabaseHelper(AppContext.Companion.getContext());
        }
        return instance;
    }

    // 数据库文件名包含当前会话的 session key
    private static synchronized String buildDatabaseName() {
        return "vxia_chat_" + ChatManager.getInstance().getSessionKey() + ".db";
    }

    /**
     * 清除数据库实例
     */
    public void clearInstance() {
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. Because _id is a TEXT PRIMARY KEY
        // in both tables, the DAOs' replace() calls overwrite rows that have the same id.
        db.execSQL("CREATE TABLE message (senderId TEXT, receiverId TEXT, messageType INTEGER, c INTEGER, content TEXT, extra TEXT, conversation_id TEXT, _id TEXT PRIMARY KEY);");
        db.execSQL("CREATE TABLE conversation (name TEXT, image TEXT, last_content TEXT, users TEXT, c INTEGER, m INTEGER, type INTEGER, unread_count INTEGER, _id TEXT PRIMARY KEY);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
