/*
 * Stores team-membership links in team_users_table, each row holding an id, a team_id and a
 * user_id, through the helper from DbOpenHelper.getInstance(). Rows are written with
 * insert-or-replace and can be read or deleted either by team id or by user id, so the same table
 * answers both who is in a team and which teams a user has joined. Every method catches
 * exceptions, reports them via BuglyManager and falls back to an empty or partial list or a count
 * of 0.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.TeamUsersBean;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.ArrayList;

public class TeamUsersDao {

    public static final String TABLE_NAME = "team_users_table";
    private DbOpenHelper dbHelper;

    /**
     * Column names shared by the ContentValues keys and the SQL below; C and M are stored and read
     * as long.
     */
    public static final String ID = "id";
    public static final String C = "c";
    public static final String M = "m";
    public static final String USERID = "user_id";
    public static final String TEAMID = "team_id";


    /**
     * The context argument is not read; both constructors take the helper from
     * DbOpenHelper.getInstance().
     */
    public TeamUsersDao(Context context) {
        dbHelper = DbOpenHelper.getInstance();
    }

    public TeamUsersDao() {
        dbHelper = DbOpenHelper.getInstance();
    }


    /**
     * 保存一条群成员信息
     */
    public void saveTeamUsers(TeamUsersBean teamUserBean) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(ID, teamUserBean.getId());
            values.put(C, teamUserBean.getC());
            values.put(M, teamUserBean.getM());

            // Team and user ids are put only when non-null; because the replace below inserts a
            // fresh row, a missing key gets the column default and never an earlier row's value.
            if (teamUserBean.getTeam_id() != null) {
                values.put(TEAMID, teamUserBean.getTeam_id());
            }
            if (teamUserBean.getUser_id() != null) {
                values.put(USERID, teamUserBean.getUser_id());
            }
            if (db != null && db.isOpen()) {

                // INSERT OR REPLACE: a row conflicting on a unique constraint is deleted and this
                // one inserted in its place; any failure is caught and reported.
                db.replaceOrThrow(TABLE_NAME, null, values);

            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 根据teamId查询群成员信息
     */

    public ArrayList<TeamUsersBean> getAllTeamUsersListByTeamId(String groupId) {
        ArrayList<TeamUsersBean> beanList = new ArrayList<TeamUsersBean>();
        Cursor cursor = null;
        // The team id is bound as a ? argument; passing a null groupId makes Android's argument
        // binding throw, which the catch turns into an empty list.
        String sql = "select * from " + TABLE_NAME + " where " + TEAMID + " = ?";
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            if (db != null && db.isOpen()) {
                cursor = db.rawQuery(sql, new String[]{groupId});

                // If mapping throws part-way, the catch closes the cursor and returns the rows
                // already added to beanList.
                while (cursor.moveToNext()) {

                    TeamUsersBean teamUsersBean = new TeamUsersBean();
                    String id = cursor.getString(cursor.getColumnIndex(ID));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String team_id = cursor.getString(cursor.getColumnIndex(TEAMID));
                    String user_id = cursor.getString(cursor.getColumnIndex(USERID));

                    teamUsersBean.setId(id);
                    teamUsersBean.setC(c);
                    teamUsersBean.setM(m);
                    teamUsersBean.setUser_id(user_id);
                    teamUsersBean.setTeam_id(team_id);
                    beanList.add(teamUsersBean);
                }
                cursor.close();
            }


            return beanList;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return beanList;
        }
    }

    /**
     * 获取指定用户的所有加入的群组
     */
    public ArrayList<TeamUsersBean> getAllTeamListByUserId(String userId) {

        ArrayList<TeamUsersBean> beanList = new ArrayList<TeamUsersBean>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // Same row mapping as the team query but filtered on user_id, so each result is
                // one membership of this user and its team_id names a team the user belongs to.
                String sql = "select * from " + TABLE_NAME + " where " + USERID + " = ?";
                cursor = db.rawQuery(sql, new String[]{userId});

                while (cursor.moveToNext()) {

                    TeamUsersBean teamUsersBean = new TeamUsersBean();
                    String id = cursor.getString(cursor.getColumnIndex(ID));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String team_id = cursor.getString(cursor.getColumnIndex(TEAMID));
                    String user_id = cursor.getString(cursor.getColumnIndex(USERID));

                    teamUsersBean.setId(id);
                    teamUsersBean.setC(c);
                    teamUsersBean.setM(m);
                    teamUsersBean.setUser_id(user_id);
                    teamUsersBean.setTeam_id(team_id);
                    beanList.add(teamUsersBean);
                }

                cursor.close();
            }


            return beanList;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return beanList;
        }
    }

    /**
     * Removes every membership row of one team and returns how many were deleted; 0 also covers an
     * unavailable database or a caught exception. TeamDao.deleteTeamByTeamid does not do this
     * itself, so both calls are needed to drop a team fully.
     */
    public int deleteUsersByTeamid(String team_id) {
        int delete = 0;
        try {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            if (db != null && db.isOpen()) {
                delete = db.delete(TABLE_NAME, TEAMID + " = ?", new String[]{team_id});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return delete;
    }

    /**
     * Removes this user's memberships across all teams, returning the number of rows deleted, or 0
     * on no match, an unavailable database or a caught exception.
     */
    public int deleteUsersByUserid(String user_id) {
        int delete = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                delete = db.delete(TABLE_NAME, USERID + " = ?", new String[]{user_id});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return delete;
    }

    /**
     * Empties team_users_table without touching team_table, returning the delete result, or 0 when
     * the database is null or closed or the delete throws.
     */
    public int deleteAllData() {
        int delete = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                delete = db.delete(TABLE_NAME, null, null);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return delete;
    }
}
