package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Todo2Dao {

    /**
     * Column names shared by every query below; other classes can use them to build their own SQL
     * against the same table.
     */
    public static final String TABLE_NAME = "todo2_table";
    public static final String PKID = "pkid";
    public static final String MONGOID = "mongo_id";
    public static final String C = "c";
    public static final String M = "m";
    public static final String SYNCFLAG = "sync_flag";
    public static final String TITLE = "title";
    public static final String ETM = "etm";
    public static final String STAR = "star";
    public static final String ISEND = "isend";
    public static final String DESC = "desc";
    public static final String ALM_LST = "alm_lst";
    public static final String GUIDE = "guide";

    private DbOpenHelper dbHelper = DbOpenHelper.getInstance();

    /**
     * The context is not stored or used; both constructors rely on the field initializer for the
     * helper.
     */
    public Todo2Dao(Context context) {
    }

    public Todo2Dao() {
    }

    public synchronized long saveTodoOne(Todo2Bean todoBean){
        long insert = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db == null || !db.isOpen()){
                return insert;
            }

            ContentValues values = new ContentValues();
            // A zero time or a null string leaves that column out of the insert, so the table's
            // own default applies; for example getC() == 0 writes no c value at all.
            if(todoBean.getC()!=0){
                values.put(C, todoBean.getC());
            }

            if(todoBean.getM()!=0){
                values.put(M, todoBean.getM());
            }

            if(todoBean.getMongo_id()!=null){
                values.put(MONGOID, todoBean.getMongo_id());
            }

            if(todoBean.getTitle()!=null){
                values.put(TITLE, todoBean.getTitle());
            }

            if(todoBean.getEtm()!=null){
                values.put(ETM, todoBean.getEtm());
            }

            if(todoBean.getStar()!=null){
                values.put(STAR, todoBean.getStar());
            }

            if(todoBean.getIsend()!=null){
                values.put(ISEND, todoBean.getIsend());
            }

            // These four columns are written unconditionally, null included, so values is never
            // empty and the empty null-column argument to insert has no effect.
            values.put(DESC, todoBean.getDesc());
            values.put(SYNCFLAG, todoBean.getSync_flag());
            values.put(ALM_LST, todoBean.getAlm_lst());
            values.put(GUIDE, todoBean.getGuide());
            insert = db.insert(TABLE_NAME, "", values);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return insert;
    }

    /**
     * Updates the row whose pkid equals id. c, mongo_id and guide are never touched here. m,
     * title, etm, star and isend keep their stored values when the bean holds 0 or null.
     */
    public void updateTodo(int id,Todo2Bean todoBean){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db == null || !db.isOpen()){
                return;
            }

            ContentValues values = new ContentValues();
            if(todoBean.getM()!=0){
                values.put(M, todoBean.getM());
            }

            if(todoBean.getTitle()!=null){
                values.put(TITLE, todoBean.getTitle());
            }

            if(todoBean.getEtm()!=null){
                values.put(ETM, todoBean.getEtm());
            }

            if(todoBean.getStar()!=null){
                values.put(STAR, todoBean.getStar());
            }

            if(todoBean.getIsend()!=null){
                values.put(ISEND, todoBean.getIsend());
            }

            // desc and alm_lst are always overwritten, so a null in the bean clears the stored
            // value.
            values.put(DESC, todoBean.getDesc());

            values.put(SYNCFLAG, todoBean.getSync_flag());
            values.put(ALM_LST, todoBean.getAlm_lst());
            String[] args = { String.valueOf(id) };
            // The affected-row count is discarded; an id with no matching row changes nothing and
            // reports nothing.
            db.update(TABLE_NAME, values, PKID + " = ?", args);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 根据id删除待办
     */
    public int delTodoById(int id){
        // Passing null makes the two-argument form open the helper's writable database.
        return delTodoById(id, null);
    }

    /**
     * Returns the number of rows deleted, which is 0 when nothing matches, when the database is
     * closed or when the delete throws. A caller that already holds a handle can pass it in.
     */
    public int delTodoById(int id,SQLiteDatabase db){
        int del = 0;
        try {
            if(db == null){
                db = dbHelper.getWritableDatabase();
            }

            if(db == null || !db.isOpen()){
                return del;
            }
            String[] args = { String.valueOf(id) };
            del = db.delete(TABLE_NAME, PKID + " = ?", args);

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return del;
    }
    /**
     * Delegates with a null database, so the helper's writable handle is used.
     */
    public int updateSycn(int pkid,int sync_flag) {
        return updateSycn(pkid, sync_flag, null);
    }

    /**
     * Writes isend and sync_flag, and stores the etm argument in the M column; the ETM column is
     * left untouched.
     */
    public void updateIsend(int pkid,String isend,int sync_flag,String etm) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db == null || !db.isOpen()){
                return;
            }

            ContentValues values = new ContentValues();
            values.put(ISEND, isend);
            values.put(M, etm);
            values.put(SYNCFLAG, sync_flag);

            // pkid + "" gives the same decimal text as String.valueOf(pkid) for the bound
            // argument.
            String[] args = { pkid + "" };
            db.update(TABLE_NAME, values, PKID + " = ?", args);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }

    /**
     * Changes only sync_flag and returns the number of rows updated, 0 when no row has that pkid
     * or on failure.
     */
    public int updateSycn(int pkid,int sync_flag,SQLiteDatabase db) {
        int i = 0;
        try {
            if(db == null){
                db = dbHelper.getWritableDatabase();
            }

            if(db == null || !db.isOpen()){
                return i;
            }

            ContentValues values = new ContentValues();
            values.put(SYNCFLAG, sync_flag);
            String[] args = { String.valueOf(pkid) };

            i = db.update(TABLE_NAME, values, PKID + " = ?", args);

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return i;
    }

    /**
     * Sets sync_flag and mongo_id together, after which getPkidByMongoid can find this row by that
     * mongo_id.
     */
    public void updateSycnAndMid(int pkid,int sync_flag,String mongoid) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db == null || !db.isOpen()){
                return;
            }

            ContentValues values = new ContentValues();
            values.put(SYNCFLAG, sync_flag);
            values.put(MONGOID, mongoid);
            String[] args = { String.valueOf(pkid) };
            db.update(TABLE_NAME, values, PKID + " = ?", args);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }

    /**
     * 获取单个To-Do
     */
    public Todo2Bean getTodoOne(int id) {
        Cursor cursor = null;
        Todo2Bean todoBean = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if(db == null || !db.isOpen()){
                return todoBean;
            }
            String sql = "select * from " + TABLE_NAME + " where " + PKID + " = ?";
            cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
            while (cursor.moveToNext()) {
                int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                long modifyTime = cursor.getLong(cursor.getColumnIndex(M));
                long createTime = cursor.getLong(cursor.getColumnIndex(C));
                String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                String title = cursor.getString(cursor.getColumnIndex(TITLE));
                String etm = cursor.getString(cursor.getColumnIndex(ETM));
                String star = cursor.getString(cursor.getColumnIndex(STAR));
                String isend = cursor.getString(cursor.getColumnIndex(ISEND));
                String desc = cursor.getString(cursor.getColumnIndex(DESC));
                String alm_lst = cursor.getString(cursor.getColumnIndex(ALM_LST));

                todoBean = new Todo2Bean();
                todoBean.setPkid(pkid);
                todoBean.setM(modifyTime);
                todoBean.setC(createTime);
                todoBean.setSync_flag(sync_flag);
                todoBean.setMongo_id(mongo_id);
                todoBean.setTitle(title);
                todoBean.setEtm(etm);
                todoBean.setStar(star);
                todoBean.setIsend(isend);
                todoBean.setDesc(desc);
                todoBean.setAlm_lst(alm_lst);
            }
            // Closed here on success and in the catch on failure.
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return todoBean;
    }

    /**
     * 根据mongoid获取pkid，未找到时返回-1
     */
    public int getPkidByMongoid(String mongoid) {
        Cursor cursor = null;
        int pkid = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if(db == null || !db.isOpen()){
                return pkid;
            }
            String sql = "select "+PKID+" from " + TABLE_NAME + " where " + MONGOID + " = ?";
            cursor = db.rawQuery(sql, new String[] { mongoid });

            if (cursor.moveToFirst()) {
                pkid = cursor.getInt(cursor.getColumnIndex(PKID));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return pkid;
    }

    /**
     * 根据截至期限是否完成获取todo列表
     */
    public ArrayList<Todo2Bean> getTodoAllListByisend(String isend){
        // The short overloads pass null for order and by and -1 for paging, which the full method
        // reads as no ORDER BY and no LIMIT.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return getTodoAllListByisend(db, isend, null, null, -1, -1);
    }

    public ArrayList<Todo2Bean> getTodoAllListByisend(String isend,int pagesize,int pageindex){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return getTodoAllListByisend(db, isend, null, null, pagesize, pageindex);
    }

    public ArrayList<Todo2Bean> getTodoAllListByisend(SQLiteDatabase db,String isend) {
        return getTodoAllListByisend(db, isend, null, null, -1, -1);
    }

    public ArrayList<Todo2Bean> getTodoAllListByisend(String isend,String order,String by){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return getTodoAllListByisend(db, isend, order, by, -1, -1);
    }

    public ArrayList<Todo2Bean> getTodoAllListByisend(String isend,String order,String by,int pagesize,int pageindex){
        return getTodoAllListByisend(dbHelper.getReadableDatabase(), isend, order, by, pagesize, pageindex);
    }

    /**
     * 按指定字段排序并分页查询todo列表
     * @param order 排序字段名
     * @param by    ASC 升序 DESC 降序
     */
    public ArrayList<Todo2Bean> getTodoAllListByisend(SQLiteDatabase db,String isend,String order,String by,int pagesize,int pageindex) {
        Cursor cursor = null;
        ArrayList<Todo2Bean> listTodo = new ArrayList<Todo2Bean>();
        try {
            if(db == null){
                db = dbHelper.getReadableDatabase();
            }

            if(db == null || !db.isOpen()){
                return listTodo;
            }

            StringBuilder sql = new StringBuilder();

            // isend is written straight into the SQL text rather than bound, so isend "2" produces
            // "where isend = 2" and the comparison is numeric.
            sql.append("select * from " + TABLE_NAME + " where ").append(ISEND).append(" = ").append(isend);
            // Rows whose sync_flag is 2 are left out of every listing built here.
            sql.append(" and ").append(SYNCFLAG).append(" <>").append(2);
            // ORDER BY is added only when StringUtil.isNotNull accepts both order and by;
            // otherwise the row order is whatever SQLite returns.
            if(StringUtil.isNotNull(order) && StringUtil.isNotNull(by)){
                sql.append(" ORDER BY ").append(order).append(" ").append(by);
            }
            // Paging applies only when pagesize > 0 and pageindex >= 0. pageindex is used directly
            // as a row offset, not a page number: pagesize 20 with pageindex 40 returns rows 41 to
            // 60.
            if(pagesize>0 && pageindex >= 0){
                sql.append(" limit ").append(pagesize).append(" offset ").append(pageindex);
            }
            cursor = db.rawQuery(sql.toString(),null);

            while (cursor.moveToNext()) {
                int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                long modifyTime = cursor.getLong(cursor.getColumnIndex(M));
                long createTime = cursor.getLong(cursor.getColumnIndex(C));
                String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                String title = cursor.getString(cursor.getColumnIndex(TITLE));
                String etm = cursor.getString(cursor.getColumnIndex(ETM));
                String star = cursor.getString(cursor.getColumnIndex(STAR));
                String isend1 = cursor.getString(cursor.getColumnIndex(ISEND));
                String desc = cursor.getString(cursor.getColumnIndex(DESC));
                String alm_lst = cursor.getString(cursor.getColumnIndex(ALM_LST));


                Todo2Bean todoBean = new Todo2Bean();
                todoBean.setPkid(pkid);
                todoBean.setM(modifyTime);
                todoBean.setC(createTime);
                todoBean.setSync_flag(sync_flag);
                todoBean.setMongo_id(mongo_id);
                todoBean.setTitle(title);
                todoBean.setEtm(etm);
                todoBean.setStar(star);
                todoBean.setIsend(isend1);
                todoBean.setDesc(desc);
                todoBean.setAlm_lst(alm_lst);
                listTodo.add(todoBean);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return listTodo;
    }

    //查询待同步的代办事项
    public List<Todo2Bean> getTodoBySyncflag(){
        List<Todo2Bean> todoBeanlist = new ArrayList<Todo2Bean>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if(db == null || !db.isOpen()){
                return todoBeanlist;
            }
            String sql = "select * from " + TABLE_NAME + " where " + SYNCFLAG + " <> ?";
            cursor = db.rawQuery(sql, new String[] { "1" });
            while (cursor.moveToNext()) {
                int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                String title = cursor.getString(cursor.getColumnIndex(TITLE));
                String etm = cursor.getString(cursor.getColumnIndex(ETM));
                String star = cursor.getString(cursor.getColumnIndex(STAR));
                String isend = cursor.getString(cursor.getColumnIndex(ISEND));
                String desc = cursor.getString(cursor.getColumnIndex(DESC));
                String alm_lst = cursor.getString(cursor.getColumnIndex(ALM_LST));

                Todo2Bean todoBean = new Todo2Bean();
                todoBean.setPkid(pkid);
                todoBean.setSync_flag(sync_flag);
                todoBean.setMongo_id(mongo_id);
                todoBean.setTitle(title);
                todoBean.setEtm(etm);
                todoBean.setStar(star);
                todoBean.setIsend(isend);
                todoBean.setDesc(desc);
                todoBean.setAlm_lst(alm_lst);
                todoBeanlist.add(todoBean);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return todoBeanlist;
    }

    //查询guide不为1的代办事项
    public List<Todo2Bean> getTodoByGuide(SQLiteDatabase db){
        List<Todo2Bean> todoBeanlist = new ArrayList<Todo2Bean>();
        Cursor cursor = null;
        try {
            if(db == null ||  !db.isOpen()){
                return todoBeanlist;
            }
            String sql = "select * from " + TABLE_NAME + " where " + GUIDE + " <> ?";
            cursor = db.rawQuery(sql, new String[] { "1" });
            while (cursor.moveToNext()) {
                int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                String title = cursor.getString(cursor.getColumnIndex(TITLE));
                String etm = cursor.getString(cursor.getColumnIndex(ETM));
                String star = cursor.getString(cursor.getColumnIndex(STAR));
                String isend = cursor.getString(cursor.getColumnIndex(ISEND));
                String desc = cursor.getString(cursor.getColumnIndex(DESC));
                String alm_lst = cursor.getString(cursor.getColumnIndex(ALM_LST));

                Todo2Bean todoBean = new Todo2Bean();
                todoBean.setPkid(pkid);
                todoBean.setSync_flag(sync_flag);
                todoBean.setMongo_id(mongo_id);
                todoBean.setTitle(title);
                todoBean.setEtm(etm);
                todoBean.setStar(star);
                todoBean.setIsend(isend);
                todoBean.setDesc(desc);
                todoBean.setAlm_lst(alm_lst);
                todoBeanlist.add(todoBean);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return todoBeanlist;
    }

    //清除所有代办事项
    public int delAll(SQLiteDatabase db) {
        int del = 0;
        try {
            if(db == null ||  !db.isOpen()){
                return del;
            }
            del = db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return del;
    }



    /**
     * Uses the same isend = 2 and sync_flag <> 2 filter as getTodoAllListByisend("2"), so it
     * equals that list's size when no paging is applied. Returns 0 on a closed database or on
     * error.
     */
    public long getFinishedTodoCount() {
        long count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return  count;
            }

            String countSql = "SELECT COUNT(*) FROM " + Todo2Dao.TABLE_NAME + " where " + ISEND + " = 2 and " + SYNCFLAG + " <> 2";
            SQLiteStatement statement = db.compileStatement(countSql);
            count = statement.simpleQueryForLong();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return count;
    }

}
