/*
 * Stores system messages in the sys_msg table, one row per message id, and maps rows to and from
 * SysMsgBean. saveMsgList writes with replace, so saving a message with an existing id overwrites
 * that row, while the read methods list all rows, rows filtered by style, or one row by id. Other
 * methods change the isdone column by id or by style, or delete rows by id list, comma-separated
 * ids or style. Every method gets its database from the shared DbOpenHelper and passes exceptions
 * to BuglyManager, then returns an empty list, zero or null. The synchronized methods lock only
 * the DAO instance they are called on, and each constructor call makes a new instance.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.SysMsgBean;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息表操作
 * 
 * 
 */
public class SysMsgDao {
	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "sys_msg";

    public static final String ID = "id";//     系统消息id，唯一
    public static final String STYLE = "style";//     系统消息类型(xx=xx,则提示时赞/敬谢不敏,其余仅提示)
    public static final String MSG = "msg";//  消息文字
    public static final String SENDER = "sender";//     发送者  (id,容联云id)
    public static final String USERID = "userid";//     发送者  (当为邮箱是,无id)
    public static final String EXT = "ext";//     扩展字段
    public static final String ISDONE = "isdone";//     是否处理完成(当处理时,如果处理完成,则为1)
    public static final String C = "c";//     创建时间
    /**
     * getAllMsgListByStyleAndIsDone sorts on this column, largest value first.
     */
    public static final String M = "m";//     修改时间

    /**
     * Shared helper taken from DbOpenHelper.getInstance(), the same one the other DAO uses.
     */
    private DbOpenHelper dbHelper;

	public SysMsgDao() {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * save
     *
     * @param Alerttime
     */
    public synchronized void saveMsgList(List<SysMsgBean> Alerttime) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return;
            }
            // Each message is written by its own statement with no enclosing transaction, so if
            // one fails the messages before it stay saved; a null list throws here and is caught
            // below.
            for (SysMsgBean msg : Alerttime) {
                ContentValues values = new ContentValues();

                values.put(ID, msg.getId());
                values.put(C, Long.valueOf(msg.getC()));
                values.put(M, Long.valueOf(msg.getM()));
                values.put(STYLE, msg.getStyle());
                values.put(MSG, msg.getMsg());
                // The userid value is set only when StringUtil.isNotNull accepts it; when replace
                // swaps out a conflicting row, the old userid is not kept and the column takes its
                // default.
                if (StringUtil.isNotNull(msg.getUserid())) {
                    values.put(USERID, msg.getUserid());
                }
                values.put(SENDER, msg.getSender());
                values.put(EXT, msg.getExt());
                values.put(ISDONE, Integer.valueOf(msg.getIsdone()));

                // SQLite REPLACE deletes any row that conflicts on a unique key before inserting,
                // so a repeated id ends up as a single row holding the new values.
                db.replace(TABLE_NAME, "", values);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Returns the number of rows updated: 1 for a single matching id, and 0 when no id matches,
     * the database is closed, or an exception occurs.
     */
    public int updateIsDoneById( String id, int isdone) {
        int intIsDone = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return intIsDone;
            }

            ContentValues values = new ContentValues();
            values.put(ISDONE, isdone);

            String whereClause = "id = ?";
            String[] whereArgs = new String[] { id };

            intIsDone = db.update(TABLE_NAME, values,whereClause,whereArgs);

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return intIsDone;
    }

    public List<SysMsgBean> getAllMsgList() {
        List<SysMsgBean> msgList = new ArrayList<SysMsgBean>();
        Cursor cursor = null;
        try {
            // Reads through the writable database; the query has no ORDER BY, so the row order is
            // not fixed.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return msgList;
            }
            String sql = "select * from " + TABLE_NAME;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ID));
                String style = cursor.getString(cursor.getColumnIndex(STYLE));
                String msg = cursor.getString(cursor.getColumnIndex(MSG));
                String sender = cursor.getString(cursor.getColumnIndex(SENDER));
                String ext = cursor.getString(cursor.getColumnIndex(EXT));
                int isdone = cursor.getInt(cursor.getColumnIndex(ISDONE));
                // A NULL userid column, left that way when saveMsgList skipped it, comes back as
                // null.
                String userid = cursor.getString(cursor.getColumnIndex(USERID));

                long create = cursor.getLong(cursor.getColumnIndex(C));
                long modify = cursor.getLong(cursor.getColumnIndex(M));

                SysMsgBean msgBean = new SysMsgBean();
                msgBean.setId(id);
                msgBean.setStyle(style);
                msgBean.setMsg(msg);
                msgBean.setSender(sender);
                msgBean.setUserid(userid);
                msgBean.setExt(ext);
                msgBean.setIsdone(isdone);
                msgBean.setC(create);
                msgBean.setM(modify);

                msgList.add(msgBean);
            }
            // Closed here on success, and in the catch block on failure.
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return msgList;
    }

    public List<SysMsgBean> getAllMsgListExceptCanNotDelete() {
        List<SysMsgBean> msgList = new ArrayList<SysMsgBean>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return msgList;
            }
            // Leaves out three style values; rows whose style is NULL are also left out, because a
            // comparison with NULL using != is never true in SQL.
            String sql = "select * from " + TABLE_NAME + " where "+ STYLE +" != ? and "+STYLE+" != ? and "+STYLE+" != ?";
            cursor = db.rawQuery(sql, new String[]{"readonly", "yyhd", "yytc"});
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ID));
                String style = cursor.getString(cursor.getColumnIndex(STYLE));
                String msg = cursor.getString(cursor.getColumnIndex(MSG));
                String sender = cursor.getString(cursor.getColumnIndex(SENDER));
                String ext = cursor.getString(cursor.getColumnIndex(EXT));
                int isdone = cursor.getInt(cursor.getColumnIndex(ISDONE));
                String userid = cursor.getString(cursor.getColumnIndex(USERID));

                long create = cursor.getLong(cursor.getColumnIndex(C));
                long modify = cursor.getLong(cursor.getColumnIndex(M));

                SysMsgBean msgBean = new SysMsgBean();
                msgBean.setId(id);
                msgBean.setStyle(style);
                msgBean.setMsg(msg);
                msgBean.setSender(sender);
                msgBean.setUserid(userid);
                msgBean.setExt(ext);
                msgBean.setIsdone(isdone);
                msgBean.setC(create);
                msgBean.setM(modify);

                msgList.add(msgBean);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return msgList;
    }
	public List<SysMsgBean> getAllMsgListByStyleAndIsDone(String style,int done) {
		List<SysMsgBean> msgList = new ArrayList<SysMsgBean>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null || (!db.isOpen())) {
				return msgList;
			}
			// Filters on both style and isdone, newest first by M; for example style "x" with done
			// 0 binds the arguments "x" and "0".
			String sql = "select * from " + TABLE_NAME + " where "+STYLE+" = ? and "+ISDONE+" = ?"+ " ORDER BY  "+M+" DESC";
			cursor = db.rawQuery(sql, new String[]{style,""+done});
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(ID));
				String style1 = cursor.getString(cursor.getColumnIndex(STYLE));
				String msg = cursor.getString(cursor.getColumnIndex(MSG));
				String sender = cursor.getString(cursor.getColumnIndex(SENDER));
				String ext = cursor.getString(cursor.getColumnIndex(EXT));
				int isdone = cursor.getInt(cursor.getColumnIndex(ISDONE));
				String userid = cursor.getString(cursor.getColumnIndex(USERID));

				long create = cursor.getLong(cursor.getColumnIndex(C));
				long modify = cursor.getLong(cursor.getColumnIndex(M));

				SysMsgBean msgBean = new SysMsgBean();
				msgBean.setId(id);
				// Named style1 so the row's style does not shadow the style parameter.
				msgBean.setStyle(style1);
				msgBean.setMsg(msg);
				msgBean.setSender(sender);
				msgBean.setUserid(userid);
				msgBean.setExt(ext);
				msgBean.setIsdone(isdone);
				msgBean.setC(create);
				msgBean.setM(modify);

				msgList.add(msgBean);
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
		return msgList;
	}

    /**
     * Returns the bean for the first row with this id, or null.
     */
    public SysMsgBean getMsgListById(String msgID) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return null;
            }
            String sql = "select * from " + TABLE_NAME + " where " + ID + " = ?";
            cursor = db.rawQuery(sql, new String[]{msgID});
            if (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ID));
                String style = cursor.getString(cursor.getColumnIndex(STYLE));
                String msg = cursor.getString(cursor.getColumnIndex(MSG));
                String sender = cursor.getString(cursor.getColumnIndex(SENDER));
                String ext = cursor.getString(cursor.getColumnIndex(EXT));
                int isdone = cursor.getInt(cursor.getColumnIndex(ISDONE));
                String userid = cursor.getString(cursor.getColumnIndex(USERID));

                long create = cursor.getLong(cursor.getColumnIndex(C));
                long modify = cursor.getLong(cursor.getColumnIndex(M));

                SysMsgBean msgBean = new SysMsgBean();
                msgBean.setId(id);
                msgBean.setStyle(style);
                msgBean.setMsg(msg);
                msgBean.setSender(sender);
                msgBean.setUserid(userid);
                msgBean.setExt(ext);
                msgBean.setIsdone(isdone);
                msgBean.setM(modify);
                msgBean.setC(create);
                cursor.close();
                return msgBean;
            }
            // Reached when no row matches; null is returned, the same result as a closed database
            // or an exception, so callers cannot tell these cases apart.
            cursor.close();
            return null;
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    public synchronized void delList(List<SysMsgBean> Alerttime) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return;
            }
            // Issues one delete per bean, by its id and outside a transaction; a bean whose id
            // matches no row is skipped silently.
            for (SysMsgBean msg : Alerttime) {
                db.delete(TABLE_NAME, "id = ?", new String[]{msg.getId()});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    // 批量删除
    public synchronized void delList(String Alropenids) {
        try {
            // A null or empty string returns before the database is opened.
            if(!StringUtil.isNotNull(Alropenids)){
                return;
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return;
            }

            // "a,b,c" gives three deletes; spaces are not trimmed, so "a, b" looks for the id "
            // b".
            String[] ids = Alropenids.split(",");

            for (String id : ids) {
                db.delete(TABLE_NAME, "id = ?", new String[]{id});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }


	/**
	 * 根据系统消息类型style，删除这类消息
	 *
	 * @param style
	 */
	public synchronized void delSysMsgListByStyle(String style) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null || (!db.isOpen())) {
				return;
			}
			// Removes every message of this style, whatever its isdone value.
			db.delete(TABLE_NAME, STYLE+" = ?", new String[] { style });
		} catch (Exception e) {
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}

	}
    /**
     * 根据系统消息类型style，修改数据库已阅读Isdone
     *
     * @param style
     * @param isdoneIn
     */
    public synchronized void updateIsDoneByStyle(String style,int isdoneIn) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(ISDONE, isdoneIn);

            // Updates every row with this style; unlike updateIsDoneById, the count of changed
            // rows is not returned.
            String whereClause = STYLE + "=?";
            String[] whereArgs = new String[] { style};

            db.update(TABLE_NAME, values, whereClause, whereArgs);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
