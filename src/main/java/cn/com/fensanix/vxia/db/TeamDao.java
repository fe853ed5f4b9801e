/*
 * Persists team records in the team_table SQLite table through the helper returned by
 * DbOpenHelper.getInstance(), mapping TeamBean fields to the column-name constants declared below.
 * Saving uses insert-or-replace, reads rebuild TeamBean objects column by column, and the delete
 * and member-count update match on the id column. Every method catches any exception, reports it
 * through BuglyManager and returns a fallback (an empty or partial list, null, or 0) instead of
 * throwing. Nothing here touches team_users_table, so membership rows written by TeamUsersDao have
 * to be removed separately.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.TeamBean;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.ArrayList;

public class TeamDao {

    public static final String TABLE_NAME = "team_table";
    private DbOpenHelper dbHelper;
    /**
     * Column names used both as ContentValues keys and inside the SQL strings; C and M are stored
     * and read as long, NUM as int, and the rest as text.
     */
    public static final String NUM = "num";
    public static final String C = "c";
    public static final String M = "m";
    public static final String OWNER = "owner";
    public static final String NAME = "name";
    public static final String IMG = "img";
    public static final String ID = "id";

    /**
     * The context argument is not read; both constructors take the helper from
     * DbOpenHelper.getInstance().
     */
    public TeamDao(Context context) {
        dbHelper = DbOpenHelper.getInstance();
    }

    public TeamDao() {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 保存群组对象
     */
    public void saveTeam(TeamBean teamBean) {
        try {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ID, teamBean.getId());
            values.put(C, teamBean.getC());
            values.put(M, teamBean.getM());
            values.put(NUM, teamBean.getNum());
            // Owner, name and image are put only when non-null, so a null field is left out of the
            // row rather than written explicitly.
            if (teamBean.getOwner_id() != null) {
                values.put(OWNER, teamBean.getOwner_id());
            }
            if (teamBean.getTeam_name() != null) {
                values.put(NAME, teamBean.getTeam_name());
            }
            if (teamBean.getImg() != null) {
                values.put(IMG, teamBean.getImg());
            }
            // When the database is null or closed the save is skipped without any report.
            if (db != null && db.isOpen()) {
                // replaceOrThrow runs an INSERT OR REPLACE: if the row collides on a unique or
                // primary-key column, the old row is deleted and this one inserted, so a column
                // left out above takes its default instead of keeping the old value. For example,
                // saving a bean with a null img over a stored team that had an image drops that
                // image. Failures throw and are reported by the catch.
                db.replaceOrThrow(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 获取全部群组
     */

    public ArrayList<TeamBean> getAllTeamBeanList() {
        ArrayList<TeamBean> beanList = new ArrayList<TeamBean>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // No ORDER BY is given, so the list order is whatever SQLite returns.
                cursor = db.rawQuery("select * from " + TABLE_NAME, null);
                while (cursor.moveToNext()) {
                    TeamBean teamBean = new TeamBean();
                    // Columns are looked up by name for each row, so the mapping does not depend
                    // on the column order in the schema.
                    String id = cursor.getString(cursor.getColumnIndex(ID));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String owner_id = cursor.getString(cursor.getColumnIndex(OWNER));
                    String team_name = cursor.getString(cursor.getColumnIndex(NAME));
                    String img = cursor.getString(cursor.getColumnIndex(IMG));
                    int num = cursor.getInt(cursor.getColumnIndex(NUM));
                    teamBean.setId(id);
                    teamBean.setC(c);
                    teamBean.setM(m);
                    teamBean.setOwner_id(owner_id);
                    teamBean.setTeam_name(team_name);
                    teamBean.setImg(img);
                    teamBean.setNum(num);
                    beanList.add(teamBean);
                }
                cursor.close();
            }
            return beanList;
        } catch (Exception e) {
            // If a row fails to map, the cursor is closed here and the rows collected so far are
            // returned, so a caller may receive a partial list rather than an error.
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return beanList;
        }
    }

    /**
     * 根据id获取群组对象
     */

    public TeamBean getTeamBeanById(String id) {
        TeamBean teamBean = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // The id is bound as a ? argument rather than concatenated into the SQL.
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + ID + " =?", new String[]{id});
                // Only the first matching row is mapped; with no match teamBean stays null, which
                // is also the result when the database is unavailable or an exception is caught.
                if (cursor != null && cursor.moveToNext()) {
                    teamBean = new TeamBean();
                    String id1 = cursor.getString(cursor.getColumnIndex(ID));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String owner_id = cursor.getString(cursor.getColumnIndex(OWNER));
                    String team_name = cursor.getString(cursor.getColumnIndex(NAME));
                    String img = cursor.getString(cursor.getColumnIndex(IMG));
                    int num = cursor.getInt(cursor.getColumnIndex(NUM));
                    teamBean.setId(id1);
                    teamBean.setC(c);
                    teamBean.setM(m);
                    teamBean.setOwner_id(owner_id);
                    teamBean.setTeam_name(team_name);
                    teamBean.setImg(img);
                    teamBean.setNum(num);
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return teamBean;
    }

    /**
     * 根据teamId 删除群组
     */

    public int deleteTeamByTeamid(String teamId) {
        int delete = 0;
        try {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            if (db != null && db.isOpen()) {
                // Returns the number of rows removed: 0 when no row has this id, when the database
                // is null or closed, or when the delete throws.
                delete = db.delete(TABLE_NAME, ID + " = ?", new String[]{teamId});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return delete;
    }

    /**
     * 删除所有群组
     */

    public int deleteAllData() {
        int delete = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // A null where clause removes every row of team_table; team_users_table is left
                // unchanged.
                delete = db.delete(TABLE_NAME, null, null);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return delete;
    }

    /**
     * 更新群成员数量
     *
     * @param teamId 群组id
     * @param num  当前现有成员
     */

    public void updateNum(String teamId, int num) {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(NUM, num);
                // update only changes existing rows: if no row has this teamId nothing is
                // inserted, and because the affected-row count is discarded the caller cannot tell
                // whether anything changed.
                db.update(TABLE_NAME, values, ID + " = ?", new String[]{teamId});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
