package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.ArrayList;
import java.util.List;

public class AttDao {

    /**
     * Column names used by the ContentValues and where clauses; several SQL strings below write
     * the same names literally, so renaming a column here alone leaves those queries on the old
     * name.
     */
    public static final String TABLE_NAME = "att_table";
    public static final String PKID = "pkid";
    public static final String TBL_NAME = "tbl_name";
    public static final String FILE_TYPE = "file_type";
    public static final String TBL_PKID = "tbl_pkid";
    public static final String FLAG = "flag";
    public static final String L_PATH = "l_path";
    public static final String HTTP_PAHT = "http_path";

    /**
     * Set once by the constructor from DbOpenHelper.getInstance(); every method that gets no
     * database from its caller opens one through it.
     */
    private DbOpenHelper dbHelper;

    public AttDao()
    {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * The context is not used; this constructor does exactly what the no-argument one does.
     */
    public AttDao(Context context)
    {
        this();
    }

    /**
     * Deletes every row of att_table and returns how many were removed. It returns 0 when db is
     * null or closed or when the delete throws, and unlike most methods here it does not fall back
     * to the helper's database.
     */
    public int delAll(SQLiteDatabase db)
    {
        int count = 0;
        try
        {
            if(null != db && db.isOpen())
            {
                // A null where clause makes SQLiteDatabase.delete remove all rows and still report
                // the count.
                count = db.delete(TABLE_NAME,null,null);
            }
        }
        catch (Exception e)
        {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return count;
    }

    public void delAttById(int pkid)
    {
        // Passing null makes the two-argument form open the helper's writable database.
        this.delAttById(pkid,null);
    }

    /**
     * Deletes the single att_table row with this pkid, on the caller's connection when one is
     * given, otherwise on the helper's writable database. Nothing is returned, so a missing row
     * and a failed delete look the same to the caller.
     */
    public void delAttById(int pkid,SQLiteDatabase db)
    {
        try
        {
            if(null == db)
            {
                db = dbHelper.getWritableDatabase();
            }
            // This check covers both a caller's database that was already closed and the fallback.
            if(null == db || !db.isOpen())
            {
                return;
            }
            String whereClause = PKID + " = ?";
            // The id is bound as text, for example pkid 42 becomes the argument "42".
            String[] whereArgs =new String[]{String.valueOf(pkid)};
            db.delete(TABLE_NAME,whereClause,whereArgs);
        }
        catch (Exception e)
        {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Lists every attachment of one owning record, matched on both tbl_name and tbl_pkid, whatever
     * its flag or file type. The list is empty when nothing matches or the database is
     * unavailable. If a row fails to read, the rows read before it are still returned.
     */
    public List<AttBean> getAttAllList(SQLiteDatabase db,String tbl,int tblPkid)
    {
        List<AttBean> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            if(null == db)
            {
                db = dbHelper.getWritableDatabase();
            }
            if(null == db || !db.isOpen())
            {
                return list;
            }
            String sql =  "select * from " + TABLE_NAME + " where " + TBL_NAME + " = ? and " + TBL_PKID + " = ?" ;
            // String.valueOf turns a null tbl into the text "null", so the query runs and matches
            // no real name instead of failing on a null argument.
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tbl),String.valueOf(tblPkid)});
            while(cursor.moveToNext())
            {
                AttBean bean = new AttBean();
                // Column indexes are looked up again for every row. A missing column gives -1,
                // reading at -1 throws, and the catch then ends the loop.
                int pkidInx = cursor.getColumnIndex(PKID);
                int tblPkidInx = cursor.getColumnIndex(TBL_PKID);
                int tblNameInx = cursor.getColumnIndex(TBL_NAME);
                int fileTypeInx = cursor.getColumnIndex(FILE_TYPE);
                int flagInx = cursor.getColumnIndex(FLAG);
                int lPathInx = cursor.getColumnIndex(L_PATH);
                int httpPathInx = cursor.getColumnIndex(HTTP_PAHT);
                int pkidValue = cursor.getInt(pkidInx);
                int tblPkidValue = cursor.getInt(tblPkidInx);
                String tblName = cursor.getString(tblNameInx);
                String fileType = cursor.getString(fileTypeInx);
                int flag = cursor.getInt(flagInx);
                String lPath = cursor.getString(lPathInx);
                String httpPath = cursor.getString(httpPathInx);
                bean.setPkid(pkidValue);
                bean.setTbl_name(tblName);
                bean.setFile_type(fileType);
                bean.setTbl_pkid(tblPkidValue);
                bean.setFlag(flag);
                bean.setL_path(lPath);
                bean.setHttp_path(httpPath);
                list.add(bean);
            }
            // Closed here on success and in the catch on failure; the early return happens before
            // any cursor exists.
            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return list;
    }

    public List<AttBean> getAttAllList(String tbl,int tblPkid)
    {
        // This call is outside any try, so an exception from opening the database reaches the
        // caller instead of BuglyManager.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return this.getAttAllList(db,tbl,tblPkid);
    }

    /**
     * Uses the same selection as getAttAllList but takes its arguments in the opposite order and
     * always uses the helper's writable database. The SQL binds tbl_pkid first, so the argument
     * array must keep that order.
     */
    public List<AttBean> getAttListByTblId(int tblPkid,String tbl)
    {
        List<AttBean> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null == db || !db.isOpen())
            {
                return list;
            }
            String sql =  "select * from att_table where tbl_pkid = ?" + " and tbl_name = ?";
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tblPkid),String.valueOf(tbl)});
            while(cursor.moveToNext())
            {
                AttBean bean = new AttBean();
                int pkidInx = cursor.getColumnIndex(PKID);
                int tblPkidInx = cursor.getColumnIndex(TBL_PKID);
                int tblNameInx = cursor.getColumnIndex(TBL_NAME);
                int fileTypeInx = cursor.getColumnIndex(FILE_TYPE);
                int flagInx = cursor.getColumnIndex(FLAG);
                int lPathInx = cursor.getColumnIndex(L_PATH);
                int httpPathInx = cursor.getColumnIndex(HTTP_PAHT);
                int pkidValue = cursor.getInt(pkidInx);
                int tblPkidValue = cursor.getInt(tblPkidInx);
                String tblName = cursor.getString(tblNameInx);
                String fileType = cursor.getString(fileTypeInx);
                int flag = cursor.getInt(flagInx);
                String lPath = cursor.getString(lPathInx);
                String httpPath = cursor.getString(httpPathInx);
                bean.setPkid(pkidValue);
                bean.setTbl_name(tblName);
                bean.setFile_type(fileType);
                bean.setTbl_pkid(tblPkidValue);
                bean.setFlag(flag);
                bean.setL_path(lPath);
                bean.setHttp_path(httpPath);
                list.add(bean);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if(null != cursor)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return list;
    }

    /**
     * Removes every attachment row of one owning record, for example all rows with tbl_pkid 7 and
     * that tblName. Zero matches and a failed delete both end silently.
     */
    public void delAttByTablePkid_TableName(int tbl_pkid,String tblName)
    {
        String whereClause =  TBL_PKID + " = ? and " + TBL_NAME + " =? ";
        String[] whereArgs =new String[]{String.valueOf(tbl_pkid),tblName};
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null == db || !db.isOpen())
            {
                return;
            }
            db.delete(TABLE_NAME,whereClause,whereArgs);
        }
        catch (Exception e)
        {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Reads mongo_id from the cal_table row with this pkid, not from att_table. If several rows
     * match, the loop keeps the last value read. With no match, the initial value comes back
     * unchanged. If the mongo_id column is missing, getString(-1) throws and the value read so far
     * is returned.
     */
    public String getSchTblMongid(int tblPkid)
    {
        Cursor cursor = null;
        String mongoId = "";
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null == db || !db.isOpen())
            {
                return mongoId;
            }
            String sql =  "select * from cal_table where pkid = ?";
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tblPkid)});
            while(cursor.moveToNext())
            {
                int mongInx = cursor.getColumnIndex("mongo_id");
                mongoId = cursor.getString(mongInx);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return mongoId;
    }

    public String getTodoTblMongid(int tblPkid)
    {
        Cursor cursor = null;
        String mongoId = "";
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null == db || !db.isOpen())
            {
                return mongoId;
            }
            String sql =  "select * from todo_table where pkid = ?";
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tblPkid)});
            while(cursor.moveToNext())
            {
                int mongInx = cursor.getColumnIndex("mongo_id");
                mongoId = cursor.getString(mongInx);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return mongoId;
    }

    public String getTodo2TblMongid(int tblPkid)
    {
        Cursor cursor = null;
        String mongoId = "";
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null == db || !db.isOpen())
            {
                return mongoId;
            }
            String sql =  "select * from todo2_table where pkid = ?";
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tblPkid)});
            while(cursor.moveToNext())
            {
                int mongInx = cursor.getColumnIndex("mongo_id");
                mongoId = cursor.getString(mongInx);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return mongoId;
    }

    /**
     * Lists one record's attachments whose file_type is 'table_img' and whose flag is not 2, using
     * the helper's writable database. For example, rows flagged 0, 2 and 10 give back only the 0
     * and 10 rows.
     */
    public List<AttBean> getAttImgaeList(int tblPkid,String tblName)
    {
        SQLiteDatabase db = null;
        List<AttBean> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if(null == db || !db.isOpen()) {
                return list;
            }
            // The file type is written into the SQL itself, and only tbl_pkid and tbl_name are
            // bound, in that order. A row whose flag is NULL is also left out, because flag <> 2
            // is not true for NULL.
            String sql =  "select * from att_table where tbl_pkid = ?"+" and file_type = 'table_img' and flag <> 2 and tbl_name = ?";
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tblPkid),String.valueOf(tblName)});
            while(cursor.moveToNext())
            {
                AttBean bean = new AttBean();
                int pkidInx = cursor.getColumnIndex(PKID);
                int tblNameInx = cursor.getColumnIndex(TBL_NAME);
                int fileTypeInx = cursor.getColumnIndex(FILE_TYPE);
                int tblPkidInx = cursor.getColumnIndex(TBL_PKID);
                int flagInx = cursor.getColumnIndex(FLAG);
                int lPathInx = cursor.getColumnIndex(L_PATH);
                int httpPathInx = cursor.getColumnIndex(HTTP_PAHT);
                int pkidValue = cursor.getInt(pkidInx);
                String tblNameValue  = cursor.getString(tblNameInx);
                String fileTypeValue = cursor.getString(fileTypeInx);
                int tbl_pkidValue = cursor.getInt(tblPkidInx);
                int flagValue = cursor.getInt(flagInx);
                String lPathValue = cursor.getString(lPathInx);
                String httpPathValue = cursor.getString(httpPathInx);
                bean.setPkid(pkidValue);
                bean.setTbl_name(tblNameValue);
                bean.setFile_type(fileTypeValue);
                bean.setTbl_pkid(tbl_pkidValue);
                bean.setFlag(flagValue);
                bean.setL_path(lPathValue);
                bean.setHttp_path(httpPathValue);
                list.add(bean);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return  list;
    }

    /**
     * Same image query on the caller's database. There is no fallback here: a null or closed db
     * returns an empty list at once.
     */
    public List<AttBean> getAttImgaeList(SQLiteDatabase db,int tblPkid,String tblName)
    {
        List<AttBean> list = new ArrayList<>();
        if(null == db)
        {
            return list;
        }
        Cursor cursor = null;
        try
        {
            if(!db.isOpen()) {
                return list;
            }
            String sql =  "select * from att_table where tbl_pkid = ?"+" and file_type = 'table_img' and flag <> 2 and tbl_name = ?";
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tblPkid),String.valueOf(tblName)});
            while(cursor.moveToNext())
            {
                AttBean bean = new AttBean();
                int pkidInx = cursor.getColumnIndex(PKID);
                int tblNameInx = cursor.getColumnIndex(TBL_NAME);
                int fileTypeInx = cursor.getColumnIndex(FILE_TYPE);
                int tblPkidInx = cursor.getColumnIndex(TBL_PKID);
                int flagInx = cursor.getColumnIndex(FLAG);
                int lPathInx = cursor.getColumnIndex(L_PATH);
                int httpPathInx = cursor.getColumnIndex(HTTP_PAHT);
                int pkidValue = cursor.getInt(pkidInx);
                String tblNameValue  = cursor.getString(tblNameInx);
                String fileTypeValue = cursor.getString(fileTypeInx);
                int tbl_pkidValue = cursor.getInt(tblPkidInx);
                int flagValue = cursor.getInt(flagInx);
                String lPathValue = cursor.getString(lPathInx);
                String httpPathValue = cursor.getString(httpPathInx);
                bean.setPkid(pkidValue);
                bean.setTbl_name(tblNameValue);
                bean.setFile_type(fileTypeValue);
                bean.setTbl_pkid(tbl_pkidValue);
                bean.setFlag(flagValue);
                bean.setL_path(lPathValue);
                bean.setHttp_path(httpPathValue);
                list.add(bean);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return  list;
    }

    /**
     * Returns one 'table_voice' attachment whose flag is not 2, or null when nothing matches or
     * the database is unavailable. Each row replaces bean, so with several matches the last row
     * read wins. If reading a row throws, the bean just created for that row is returned with no
     * fields set, because the setters run only after every read.
     */
    public AttBean getAttVoice(int tblPkid,String tblName)
    {
        SQLiteDatabase db = null;
        AttBean bean = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if(null == db || !db.isOpen()) {
                return bean;
            }
            String sql =  "select * from att_table where tbl_pkid = ?"+" and file_type = 'table_voice' and flag <> 2 and tbl_name = ?";
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tblPkid),String.valueOf(tblName)});
            while(cursor.moveToNext())
            {
                bean = new AttBean();
                int pkidInx = cursor.getColumnIndex(PKID);
                int tblNameInx = cursor.getColumnIndex(TBL_NAME);
                int fileTypeInx = cursor.getColumnIndex(FILE_TYPE);
                int tblPkidInx = cursor.getColumnIndex(TBL_PKID);
                int flagInx = cursor.getColumnIndex(FLAG);
                int lPathInx = cursor.getColumnIndex(L_PATH);
                int httpPathInx = cursor.getColumnIndex(HTTP_PAHT);
                int pkidValue = cursor.getInt(pkidInx);
                String tblNameValue  = cursor.getString(tblNameInx);
                String fileTypeValue = cursor.getString(fileTypeInx);
                int tbl_pkidValue = cursor.getInt(tblPkidInx);
                int flagValue = cursor.getInt(flagInx);
                String lPathValue = cursor.getString(lPathInx);
                String httpPathValue = cursor.getString(httpPathInx);
                bean.setPkid(pkidValue);
                bean.setTbl_name(tblNameValue);
                bean.setFile_type(fileTypeValue);
                bean.setTbl_pkid(tbl_pkidValue);
                bean.setFlag(flagValue);
                bean.setL_path(lPathValue);
                bean.setHttp_path(httpPathValue);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return  bean;
    }

    public List<AttBean> getNopressAttListByTblId(int tblPkid,String tblName)
    {
        List<AttBean> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null == db || !db.isOpen())
            {
                return list;
            }
            // tbl_pkid is written into the SQL as a number while tbl_name is bound, so tblPkid 7
            // gives "... tbl_pkid = 7 and tbl_name = ?" and the argument array holds just the one
            // name.
            String sql =  "select * from att_table where flag = 0 and tbl_pkid = " + tblPkid + " and tbl_name = ?";
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tblName)});
            while(cursor.moveToNext())
            {
                AttBean bean = new AttBean();
                int pkidInx = cursor.getColumnIndex(PKID);
                int tblNameInx = cursor.getColumnIndex(TBL_NAME);
                int fileTypeInx = cursor.getColumnIndex(FILE_TYPE);
                int tblPkidInx = cursor.getColumnIndex(TBL_PKID);
                int flagInx = cursor.getColumnIndex(FLAG);
                int lPathInx = cursor.getColumnIndex(L_PATH);
                int httpPathInx = cursor.getColumnIndex(HTTP_PAHT);
                int pkidValue = cursor.getInt(pkidInx);
                String tblNameValue  = cursor.getString(tblNameInx);
                String fileTypeValue = cursor.getString(fileTypeInx);
                int tbl_pkidValue = cursor.getInt(tblPkidInx);
                int flagValue = cursor.getInt(flagInx);
                String lPathValue = cursor.getString(lPathInx);
                String httpPathValue = cursor.getString(httpPathInx);
                bean.setPkid(pkidValue);
                bean.setTbl_name(tblNameValue);
                bean.setFile_type(fileTypeValue);
                bean.setTbl_pkid(tbl_pkidValue);
                bean.setFlag(flagValue);
                bean.setL_path(lPathValue);
                bean.setHttp_path(httpPathValue);
                list.add(bean);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return list;
    }

    /**
     * Collects rows from every owning table whose flag is 10 or 2. The query has no placeholders,
     * so null is passed as the argument array.
     */
    public List<AttBean> getAttListWithFlag()
    {
        List<AttBean> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null == db || !db.isOpen())
            {
                return list;
            }
            String sql =  "select * from att_table where flag = 10 or flag = 2";
            cursor = db.rawQuery(sql,null);
            while(cursor.moveToNext())
            {
                AttBean bean = new AttBean();
                int pkidInx = cursor.getColumnIndex(PKID);
                int tbl_pkidInx = cursor.getColumnIndex(TBL_PKID);
                int tblNameInx = cursor.getColumnIndex(TBL_NAME);
                int fileTypeInx = cursor.getColumnIndex(FILE_TYPE);
                int flagInx = cursor.getColumnIndex(FLAG);
                int lPathInx = cursor.getColumnIndex(L_PATH);
                int httpPathInx = cursor.getColumnIndex(HTTP_PAHT);
                int pkidValue = cursor.getInt(pkidInx);
                int tbl_pkidValue = cursor.getInt(tbl_pkidInx);
                String tblNameValue  = cursor.getString(tblNameInx);
                String fileTypeValue = cursor.getString(fileTypeInx);
                int flagValue = cursor.getInt(flagInx);
                String lPathValue = cursor.getString(lPathInx);
                String httpPathValue = cursor.getString(httpPathInx);
                bean.setPkid(pkidValue);
                bean.setTbl_name(tblNameValue);
                bean.setFile_type(fileTypeValue);
                bean.setTbl_pkid(tbl_pkidValue);
                bean.setFlag(flagValue);
                bean.setL_path(lPathValue);
                bean.setHttp_path(httpPathValue);
                list.add(bean);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return list;
    }
//    flag = 10 or flag = 2
    public List<AttBean> getAttListWithFlag(String tbl,int tblPkid)
    {
        List<AttBean> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null == db || !db.isOpen())
            {
                return list;
            }
            // The parentheses are needed: without them AND binds tighter than OR, and flag = 10
            // rows of every record would match.
            String sql =  "select * from att_table where (flag = 10 or flag = 2) and tbl_name = ? and tbl_pkid = ?" ;
            cursor = db.rawQuery(sql,new String[]{String.valueOf(tbl),String.valueOf(tblPkid)});
            while(cursor.moveToNext())
            {
                AttBean bean = new AttBean();
                int pkidInx = cursor.getColumnIndex(PKID);
                int tblPkidInx = cursor.getColumnIndex(TBL_PKID);
                int tblNameInx = cursor.getColumnIndex(TBL_NAME);
                int fileTypeInx = cursor.getColumnIndex(FILE_TYPE);
                int flagInx = cursor.getColumnIndex(FLAG);
                int lPathInx = cursor.getColumnIndex(L_PATH);
                int httpPathInx = cursor.getColumnIndex(HTTP_PAHT);
                int pkidValue = cursor.getInt(pkidInx);
                int tblPkidValue = cursor.getInt(tblPkidInx);
                String tblName = cursor.getString(tblNameInx);
                String fileType = cursor.getString(fileTypeInx);
                int flag = cursor.getInt(flagInx);
                String lPath = cursor.getString(lPathInx);
                String httpPath = cursor.getString(httpPathInx);
                bean.setPkid(pkidValue);
                bean.setTbl_name(tblName);
                bean.setFile_type(fileType);
                bean.setTbl_pkid(tblPkidValue);
                bean.setFlag(flag);
                bean.setL_path(lPath);
                bean.setHttp_path(httpPath);
                list.add(bean);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
            {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return list;
    }

    /**
     * Inserts one row and returns the row id SQLite reports for it, cast from long to int. It
     * returns -1 when the database is unavailable, when the insert fails, or when anything throws.
     * The bean's pkid is not written. The synchronized keyword only makes callers of the same
     * AttDao instance wait for each other.
     */
    public synchronized Integer saveAtt(AttBean bean)
    {
        int id = -1;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null != db && db.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put(TBL_NAME,bean.getTbl_name());//付件所属表名字
                values.put(FILE_TYPE,bean.getFile_type());//附件类型
                values.put(TBL_PKID,bean.getTbl_pkid());//附件所属的表的主键值
                values.put(FLAG,bean.getFlag()); //附件需要处理类型
                values.put(L_PATH,bean.getL_path());
                values.put(HTTP_PAHT,bean.getHttp_path());
                // The empty null-column hack has an effect only when values is empty, and here six
                // columns are always put.
                id = (int)db.insert(TABLE_NAME,"",values);
            }
        }
        catch (Exception e)
        {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return id;
    }

    /**
     * Inserts every bean as a row owned by tblPkId, replacing each bean's own tbl_pkid. Each
     * insert stands alone, so an exception stops the loop but keeps the rows already inserted. A
     * failed insert, which returns -1, does not stop the loop. New row ids are not returned.
     */
    public void saveAttList(List<AttBean> list,int tblPkId)
    {
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null != db && db.isOpen())
            {
                for(AttBean bean: list)
                {
                    ContentValues values = new ContentValues();
                    values.put(TBL_NAME,bean.getTbl_name());//付件所属表名字
                    values.put(FILE_TYPE,bean.getFile_type());//附件类型
                    values.put(TBL_PKID,tblPkId);//付件所属表的主键值
                    values.put(FLAG,bean.getFlag());//附件需要处理类型
                    values.put(L_PATH,bean.getL_path());
                    values.put(HTTP_PAHT,bean.getHttp_path());
                    db.insert(TABLE_NAME,"",values);
                }
            }
        }
        catch (Exception e)
        {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * For the row with the bean's pkid, resets flag to 0 and overwrites both paths with the bean's
     * values, a null path included. The tbl_name, file_type and tbl_pkid columns are left
     * unchanged.
     */
    public void updateAttBean(AttBean bean)
    {
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null != db && db.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put(FLAG,0);
                values.put(L_PATH,bean.getL_path());
                values.put(HTTP_PAHT,bean.getHttp_path());
                String whereClause = PKID + " = ?";
                String[] whereArgs =new String[]{String.valueOf(bean.getPkid())};
                db.update(TABLE_NAME,values,whereClause,whereArgs);
            }
        }
        catch (Exception e)
        {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Changes only the flag of the row with this pkid. A pkid with no row updates nothing and
     * reports nothing.
     */
    public void updateFlag(int pkid,int flag)
    {
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null != db && db.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put(FLAG,flag);
                String whereClause = PKID + " = ?";
                String[] whereArgs =new String[]{String.valueOf(pkid)};
                db.update(TABLE_NAME,values,whereClause,whereArgs);
            }
        }
        catch (Exception e)
        {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Sets the flag and http_path of one row and leaves l_path as it is.
     */
    public void updateFlagAndHttpPath(int pkid,int flag,String httpPath)
    {
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null != db && db.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put(FLAG,flag);
                values.put(HTTP_PAHT,httpPath);
                String whereClause = PKID + " = ?";
                String[] whereArgs =new String[]{String.valueOf(pkid)};
                db.update(TABLE_NAME,values,whereClause,whereArgs);
            }
        }
        catch (Exception e)
        {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Sets the flag and l_path of one row and leaves http_path as it is.
     */
    public void updateFlagAndLpath(int pkid,int flag,String l_path)
    {
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(null != db && db.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put(FLAG,flag);
                values.put(L_PATH, l_path);
                String whereClause = PKID + " = ?";
                String[] whereArgs =new String[]{String.valueOf(pkid)};
                db.update(TABLE_NAME,values,whereClause,whereArgs);
            }
        }
        catch (Exception e)
        {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
