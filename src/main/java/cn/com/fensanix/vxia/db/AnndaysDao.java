/*
 * Reads and writes rows of the SQLite table anndays through the shared DbOpenHelper, turning
 * cursor rows into AnndayBean objects, or into SchNewBean objects for search hits. A delete either
 * removes the row or is a soft delete that sets sync_flag to 2. The list, getAll and search
 * queries hide rows flagged 2, while getAllNoSync returns every row whose flag is not 1, including
 * those. Each method that touches the database catches its own exceptions and reports them through
 * BuglyManager. It then returns an empty list, null, 0 or -1, or, for void methods, simply
 * returns. Callers normally reach it through getInstance, and getAll and delAll work on a database
 * handle the caller supplies.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SearchModel;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 纪念日数据库操作
 */
@SuppressWarnings("unused")
public class AnndaysDao {

    /**
     * 纪念日
     */
    public static final String TABLE_NAME = "anndays";
    /**
     * Primary key. Single-row methods match it through a string bind argument. None of the insert,
     * replace or update paths put it into ContentValues, so its value is left to the table.
     */
    public static final String PKID = "pkid";
    /**
     * delAnndayBean deletes a row outright when this value is reported empty by StringUtil.isNull
     * or equals the literal "new", and otherwise only flags the row.
     */
    public static final String MONGO_ID = "mongo_id";
    /**
     * getAllNoSync selects every value except 1, so any other flag, including 2, comes back from
     * it.
     */
    public static final String SYNC_FLAG = "sync_flag"; // 1: 已同步的数据 2：删除的数据
    /**
     * saveAnndays copies this from the bean, saveAnndaysList sets it to the current time, and
     * updateAnndays never writes it, so it survives edits.
     */
    public static final String C = "c";
    /**
     * The search orders by this column, highest first, and updateAnndays overwrites it from the
     * bean.
     */
    public static final String M = "m";
    public static final String EXPAND_LAST_TIME = "expand_last_time";
    public static final String EXPAND_FINISHED = "expand_finished";

    public static final String TITLE = "title";
    public static final String MEMO = "memo";
    public static final String STAR = "star";
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String ALARM = "alarm";
    public static final String ISLUNAR = "islunar";
    /**
     * The constant name and the column text are spelled differently; the cursor lookups use the
     * constant, and a wrong column name would make getColumnIndex return -1 and the getter throw.
     */
    public static final String LUNARDESC = "lunar_desc";
    public static final String LEAP_MONTH = "leap_month";

    /**
     * Fetched from DbOpenHelper.getInstance when each AnndaysDao is constructed; every method
     * except getAll and delAll opens its database through it.
     */
    private DbOpenHelper dbHelper = DbOpenHelper.getInstance();

    public AnndaysDao() {
    }

    public AnndaysDao(Context context) {
    }

    /**
     * Clears the cached instance so the next getInstance call builds a new AnndaysDao, which
     * fetches the helper again; objects already handed out keep their own helper.
     */
    public void setDaoNull() {
        anndayDao = null;
    }

    /**
     * Lazily created shared instance, built by getInstance and dropped by setDaoNull.
     */
    private static AnndaysDao anndayDao;

    /**
     * 获取dao实例
     *
     * @return
     */
    public static AnndaysDao getInstance() {
        // Creates the instance on first use and again after setDaoNull has cleared it.
        if (null == anndayDao) {
            anndayDao = new AnndaysDao();
        }
        return anndayDao;
    }

    /**
     * 保存anndays信息
     *
     * @param anndays
     */
    public synchronized Integer saveAnndays(AnndayBean anndays) {
        // Stays -1 when the database is unavailable or an exception is caught, the same value
        // insert itself returns on failure, so callers see one failure value.
        int updId = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(C, anndays.getC());
                values.put(M, anndays.getM());
                values.put(MONGO_ID, anndays.getMongo_id());
                values.put(SYNC_FLAG, anndays.getSync_flag());

                values.put(TITLE, anndays.getTitle());
                // A null memo is stored as an empty string; updateAnndays and saveAnndaysList do
                // the same.
                values.put(MEMO, anndays.getMemo() == null ? "" : anndays.getMemo());
                values.put(STAR, anndays.getStar());
                values.put(YEAR, anndays.getYear());
                values.put(MONTH, anndays.getMonth());
                values.put(DAY, anndays.getDay());
                values.put(ALARM, anndays.getAlarm());
                values.put(ISLUNAR, anndays.getIslunar());
                values.put(LUNARDESC, anndays.getLunardesc());
                values.put(LEAP_MONTH, anndays.getLeap_month());

                // insert returns the new row id as a long, narrowed to int here; the lock from
                // synchronized covers only calls to this method on the same object.
                updId = (int) db.insert(TABLE_NAME, "", values);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return updId;
    }


    /**
     * 获取anndays列表
     *
     * @return
     */
    public List<AnndayBean> getAnndaysList() {
        // Returned even after an exception, holding the rows read before it.
        List<AnndayBean> anndays = new ArrayList<AnndayBean>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // Hides soft-deleted rows; a row whose sync_flag is NULL is also left out, because
                // the comparison with NULL is not true.
                String sql = "select * from anndays where sync_flag <> 2";
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {

                    AnndayBean val = new AnndayBean();
                    // Columns are found by name, so the column order of select * does not matter.
                    int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGO_ID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNC_FLAG));

                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                    String star = cursor.getString(cursor.getColumnIndex(STAR));
                    int year = cursor.getInt(cursor.getColumnIndex(YEAR));
                    int month = cursor.getInt(cursor.getColumnIndex(MONTH));
                    int day = cursor.getInt(cursor.getColumnIndex(DAY));
                    String alarm = cursor.getString(cursor.getColumnIndex(ALARM));
                    int islunar = cursor.getInt(cursor.getColumnIndex(ISLUNAR));
                    String lunardesc = cursor.getString(cursor.getColumnIndex(LUNARDESC));
                    int leap_month = cursor.getInt(cursor.getColumnIndex(LEAP_MONTH));

                    // The integer key travels as text in the bean, so 7 becomes "7", the form the
                    // lookup and delete methods take as their argument.
                    val.setPkid(pkid+"");
                    val.setMongo_id(mongo_id);
                    val.setSync_flag(sync_flag);
                    val.setTitle(title);
                    val.setMemo(memo);
                    val.setStar(star);
                    val.setYear(year);
                    val.setMonth(month);
                    val.setDay(day);
                    val.setAlarm(alarm);
                    val.setIslunar(islunar);
                    val.setLunardesc(lunardesc);
                    val.setLeap_month(leap_month);

                    anndays.add(val);
                }

                // Closed here on the normal path; the catch block closes it when reading fails
                // partway.
                cursor.close();
            }
        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return anndays;
    }


    /**
     * 按标题或备注搜索anndays，分页返回
     *
     * @return
     */
    public SearchModel getAnndayListByFilterName(String filterName, int page, int pageSize) {
        List<SchNewBean> anndays = new ArrayList<>();
        Cursor cursor = null;
        SearchModel searchModel = new SearchModel();
        // Stays 0 if the count query fails or yields no row, and then the page query is skipped.
        long TotalCount = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // Wrapped in % on both sides for a substring match and passed as a bind argument;
                // a null filterName becomes "%null%" through string concatenation.
                String likeArg = "%" + filterName + "%";
                StringBuilder sqlTotalBuilder = new StringBuilder("select COUNT(*) from anndays where ");
                // The two LIKE terms are joined by OR inside parentheses, so the AND on sync_flag
                // binds to both of them and soft-deleted rows are left out. The
                // same text is repeated in the page query below, and the two must stay in step so
                // that the total matches the pages.
                sqlTotalBuilder.append("(").append(TITLE).append(" like ? or ").append(MEMO).append(" like ?) and ").append(SYNC_FLAG).append(" <> 2 ");
                String sql = sqlTotalBuilder.toString();
                cursor = db.rawQuery(sql, new String[]{likeArg, likeArg});
                if (null != cursor && cursor.moveToFirst()) {
                    // An unaliased expression column is named by its own text, which is why the
                    // count is fetched under the name "COUNT(*)".
                    TotalCount = cursor.getLong(cursor.getColumnIndex("COUNT(*)"));
                }
                // Closed before the variable is reused for the page query, so at most one cursor
                // is open at a time.
                cursor.close();
                // The page query runs only when the count found at least one match, so an empty
                // search costs a single query.
                if (TotalCount > 0) {
                    StringBuilder stringBuilder = new StringBuilder("select * from anndays where ");
                    stringBuilder.append("(").append(TITLE).append(" like ? or ").append(MEMO).append(" like ?) and ").append(SYNC_FLAG).append(" <> 2 ");
                    // Rows with the highest M value come first, so page 1 holds the highest
                    // values.
                    stringBuilder.append(" order by " + M + " desc ");
                    // Pages are 1-based: the offset is (page - 1) * pageSize, so page 3 with
                    // pageSize 20 gives "limit 40,20", the 41st to 60th matches.
                    stringBuilder.append(" limit ").append((page - 1) * pageSize).append(",").append(pageSize);
                    String sql1 = stringBuilder.toString();
                    cursor = db.rawQuery(sql1, new String[]{likeArg, likeArg});
                    while (cursor.moveToNext()) {
                        int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                        String mongo_id = cursor.getString(cursor.getColumnIndex(MONGO_ID));
                        String title = cursor.getString(cursor.getColumnIndex(TITLE));
                        String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                        SchNewBean schNewBean = new SchNewBean();
                        // Only key, mongo id, title and memo are copied, with memo becoming desc;
                        // star is the fixed value "R" for every hit rather than the row's STAR
                        // column.
                        schNewBean.setId(pkid + "");
                        schNewBean.setMongo_id(mongo_id);
                        schNewBean.setTitle(title);
                        schNewBean.setDesc(memo);
                        schNewBean.setStar("R");
                        anndays.add(schNewBean);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        // Filled even after an exception, so callers always get a model echoing page and pageSize,
        // with the list and count as far as they were read.
        searchModel.setList(anndays);
        searchModel.setTotalCount(TotalCount);
        searchModel.setPageIndex(page);
        searchModel.setPageSize(pageSize);
        return searchModel;
    }


    /**
     * 获取anndays 未删除的数据
     *
     * @return
     */
    public List<AnndayBean> getAll(SQLiteDatabase db) {
        List<AnndayBean> anndays = new ArrayList<AnndayBean>();
        // The caller owns db: a null handle yields an empty list, and only the cursor is closed
        // here, never the handle.
        if (db != null) {
            Cursor cursor = null;
            try {
                if (db.isOpen()) {
                    // Same filter as getAnndaysList, so rows flagged 2 and rows with a NULL flag
                    // are left out.
                    String sql = "select * from anndays where sync_flag <> 2";
                    cursor = db.rawQuery(sql, null);

                    while (cursor.moveToNext()) {

                        AnndayBean val = new AnndayBean();
                        int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                        String mongo_id = cursor.getString(cursor.getColumnIndex(MONGO_ID));
                        int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNC_FLAG));

                        String title = cursor.getString(cursor.getColumnIndex(TITLE));
                        String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                        String star = cursor.getString(cursor.getColumnIndex(STAR));
                        int year = cursor.getInt(cursor.getColumnIndex(YEAR));
                        int month = cursor.getInt(cursor.getColumnIndex(MONTH));
                        int day = cursor.getInt(cursor.getColumnIndex(DAY));
                        String alarm = cursor.getString(cursor.getColumnIndex(ALARM));
                        int islunar = cursor.getInt(cursor.getColumnIndex(ISLUNAR));
                        String lunardesc = cursor.getString(cursor.getColumnIndex(LUNARDESC));
                        int leap_month = cursor.getInt(cursor.getColumnIndex(LEAP_MONTH));

                        // String.valueOf gives the same text as the pkid + "" used by the other
                        // readers.
                        val.setPkid(String.valueOf(pkid));
                        val.setMongo_id(mongo_id);
                        val.setSync_flag(sync_flag);
                        val.setTitle(title);
                        val.setMemo(memo);
                        val.setStar(star);
                        val.setYear(year);
                        val.setMonth(month);
                        val.setDay(day);
                        val.setAlarm(alarm);
                        val.setIslunar(islunar);
                        val.setLunardesc(lunardesc);
                        val.setLeap_month(leap_month);

                        anndays.add(val);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                if (null != cursor) {
                    cursor.close();
                }
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
        return anndays;
    }


    /**
     * 获取anndays 未同步的数据
     *
     * @return
     */
    public List<AnndayBean> getAllNoSync() {
        List<AnndayBean> anndays = new ArrayList<AnndayBean>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // Rows flagged 2 are included, so callers receive pending deletions together with
                // every other row not marked 1; a NULL flag is excluded because the comparison is
                // not true.
                String sql = "select * from anndays where sync_flag <> 1";
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {

                    AnndayBean val = new AnndayBean();
                    int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGO_ID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNC_FLAG));

                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                    String star = cursor.getString(cursor.getColumnIndex(STAR));
                    int year = cursor.getInt(cursor.getColumnIndex(YEAR));
                    int month = cursor.getInt(cursor.getColumnIndex(MONTH));
                    int day = cursor.getInt(cursor.getColumnIndex(DAY));
                    String alarm = cursor.getString(cursor.getColumnIndex(ALARM));
                    int islunar = cursor.getInt(cursor.getColumnIndex(ISLUNAR));
                    String lunardesc = cursor.getString(cursor.getColumnIndex(LUNARDESC));
                    int leap_month = cursor.getInt(cursor.getColumnIndex(LEAP_MONTH));

                    val.setPkid(pkid+"");
                    val.setMongo_id(mongo_id);
                    val.setSync_flag(sync_flag);
                    val.setTitle(title);
                    val.setMemo(memo);
                    val.setStar(star);
                    val.setYear(year);
                    val.setMonth(month);
                    val.setDay(day);
                    val.setAlarm(alarm);
                    val.setIslunar(islunar);
                    val.setLunardesc(lunardesc);
                    val.setLeap_month(leap_month);

                    anndays.add(val);
                }
                cursor.close();

            }
        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return anndays;

    }


    /**
     * 清空数据
     *
     * @return
     */
    public int delAll(SQLiteDatabase db) {
        // Returns the number of rows removed, 0 when db is null, closed or the delete throws.
        int id = 0;
        try {
            if (db != null && db.isOpen()) {
                // A null where clause makes delete remove every row, whatever its sync flag, and
                // report the count.
                id = db.delete(TABLE_NAME, null, null);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return id;
    }


    /**
     * 根据PKID 获取anndays
     *
     * @return
     */
    public AnndayBean getAnndaysOne(String selPkid) {
        Cursor cursor = null;
        AnndayBean val = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // No sync_flag filter here, so a soft-deleted row is still found; delAnndayBean
                // relies on this lookup to choose how to delete.
                String sql = "select * from anndays where pkid = ?";
                cursor = db.rawQuery(sql, new String[]{selPkid});

                // Each pass builds a new bean, so if several rows matched the last one read wins;
                // with no match val stays null.
                while (cursor.moveToNext()) {

                    val = new AnndayBean();
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGO_ID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNC_FLAG));

                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                    String star = cursor.getString(cursor.getColumnIndex(STAR));
                    int year = cursor.getInt(cursor.getColumnIndex(YEAR));
                    int month = cursor.getInt(cursor.getColumnIndex(MONTH));
                    int day = cursor.getInt(cursor.getColumnIndex(DAY));
                    String alarm = cursor.getString(cursor.getColumnIndex(ALARM));
                    int islunar = cursor.getInt(cursor.getColumnIndex(ISLUNAR));
                    String lunardesc = cursor.getString(cursor.getColumnIndex(LUNARDESC));
                    int leap_month = cursor.getInt(cursor.getColumnIndex(LEAP_MONTH));

                    // The key is taken from the argument rather than the cursor, so the bean
                    // carries the caller's string unchanged.
                    val.setPkid(selPkid);
                    val.setMongo_id(mongo_id);
                    val.setSync_flag(sync_flag);
                    val.setTitle(title);
                    val.setMemo(memo);
                    val.setStar(star);
                    val.setYear(year);
                    val.setMonth(month);
                    val.setDay(day);
                    val.setAlarm(alarm);
                    val.setIslunar(islunar);
                    val.setLunardesc(lunardesc);
                    val.setLeap_month(leap_month);

                }

                cursor.close();
            }
        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return val;
    }


    /**
     * 根据Mongo_id 获取anndays
     *
     * @return
     */
    public AnndayBean getAnndaysOneByMongoID(String mongoId) {
        Cursor cursor = null;
        AnndayBean val = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // Matches on mongo_id without a sync_flag filter; if more than one row carries the
                // id, the last one read is returned, and null when none does.
                String sql = "select * from anndays where mongo_id = ?";
                cursor = db.rawQuery(sql, new String[]{mongoId});

                while (cursor.moveToNext()) {

                    val = new AnndayBean();
                    // PKID is read with getString, which returns the stored value as text, the
                    // same string form the other readers build from the integer.
                    String pkid = cursor.getString(cursor.getColumnIndex(PKID));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGO_ID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNC_FLAG));

                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                    String star = cursor.getString(cursor.getColumnIndex(STAR));
                    int year = cursor.getInt(cursor.getColumnIndex(YEAR));
                    int month = cursor.getInt(cursor.getColumnIndex(MONTH));
                    int day = cursor.getInt(cursor.getColumnIndex(DAY));
                    String alarm = cursor.getString(cursor.getColumnIndex(ALARM));
                    int islunar = cursor.getInt(cursor.getColumnIndex(ISLUNAR));
                    String lunardesc = cursor.getString(cursor.getColumnIndex(LUNARDESC));
                    int leap_month = cursor.getInt(cursor.getColumnIndex(LEAP_MONTH));

                    val.setPkid(pkid);
                    val.setMongo_id(mongo_id);
                    val.setSync_flag(sync_flag);
                    val.setTitle(title);
                    val.setMemo(memo);
                    val.setStar(star);
                    val.setYear(year);
                    val.setMonth(month);
                    val.setDay(day);
                    val.setAlarm(alarm);
                    val.setIslunar(islunar);
                    val.setLunardesc(lunardesc);
                    val.setLeap_month(leap_month);

                }
                cursor.close();
            }
        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return val;
    }


    /**
     * 保存anndays信息列表
     *
     * @param anndaysList
     */
    public void saveAnndaysList(List<AnndayBean> anndaysList) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // One statement per item with no enclosing transaction: an exception ends the loop
                // and leaves the earlier items written.
                for (AnndayBean annd : anndaysList) {
                    ContentValues values = new ContentValues();
                    // C and M both take the current time, ignoring any values in the beans; the
                    // clock is read per item, so later items may get later values.
                    long time = System.currentTimeMillis();
                    values.put(C, time);
                    values.put(M, time);
                    values.put(MONGO_ID, annd.getMongo_id());
                    values.put(SYNC_FLAG, annd.getSync_flag());

                    values.put(TITLE, annd.getTitle());
                    values.put(MEMO, annd.getMemo() == null ? "" : annd.getMemo());
                    values.put(STAR, annd.getStar());
                    values.put(YEAR, annd.getYear());
                    values.put(MONTH, annd.getMonth());
                    values.put(DAY, annd.getDay());
                    values.put(ALARM, annd.getAlarm());
                    values.put(ISLUNAR, annd.getIslunar());
                    values.put(LUNARDESC, annd.getLunardesc());
                    values.put(LEAP_MONTH, annd.getLeap_month());

                    // replace acts as insert-or-replace; since pkid is not among the values,
                    // whether a row is overwritten depends on the table's unique constraints,
                    // otherwise a new row is added.
                    db.replace(TABLE_NAME, "", values);
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }


    }

    public int delAnndayBean(Context context, String selPkid) {
        int id = 0;
        try {
            // The row is read first because the delete mode depends on its mongo id; an unknown
            // pkid returns 0 without touching the table.
            AnndayBean anndayBean = getAnndaysOne(selPkid);
            if (null != anndayBean) {
                // Example: a row with mongo_id "new" goes to delById and disappears, while a row
                // with any other non-empty id goes to updateSyncFlag with 2 and stays, hidden from
                // the lists and search but returned by getAllNoSync.
                if (StringUtil.isNull(anndayBean.getMongo_id()) || "new".equals(anndayBean.getMongo_id())) {
                    id = delById(selPkid);
                    if (id == 0) {
                        return id;
                    }
                } else {
                    id = updateSyncFlag(selPkid, 2);
                    if (id == 0) {
                        return id;
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        // The result is the affected row count from delById or updateSyncFlag, 0 when nothing
        // matched or an exception was reported.
        return id;
    }


    /**
     * 根据PKID删除数据
     *
     * @return
     */
    public int delById(String pkid) {
        int id = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Removes the row regardless of its sync flag; returns 0 when no row has that key.
                id = db.delete(TABLE_NAME, PKID + " = ?", new String[]{pkid});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return id;
    }


    public int updateSyncFlag(String pkid, int syncFlag) {
        int id = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(SYNC_FLAG, syncFlag);
                // Only sync_flag changes; the return value is the number of rows updated, 0
                // meaning no match or failure, and delAnndayBean passes 2 here.
                id = db.update(TABLE_NAME, values, PKID + " = ?", new String[]{pkid});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return id;
    }


    public void updateAnndays(String selPkid, AnndayBean anndays) {
        try {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // C and PKID are not written, so the original C survives an edit, while M, mongo
                // id, flag and content all come from the bean.
                ContentValues values = new ContentValues();
                values.put(M, anndays.getM());
                values.put(MONGO_ID, anndays.getMongo_id());
                values.put(SYNC_FLAG, anndays.getSync_flag());
                values.put(TITLE, anndays.getTitle());
                values.put(MEMO, anndays.getMemo() == null ? "" : anndays.getMemo());
                values.put(STAR, anndays.getStar());
                values.put(YEAR, anndays.getYear());
                values.put(MONTH, anndays.getMonth());
                values.put(DAY, anndays.getDay());
                values.put(ALARM, anndays.getAlarm());
                values.put(ISLUNAR, anndays.getIslunar());
                values.put(LUNARDESC, anndays.getLunardesc());
                values.put(LEAP_MONTH, anndays.getLeap_month());
                // The updated row count is discarded, so a pkid with no row changes nothing and
                // reports nothing.
                db.update(TABLE_NAME, values, PKID + " = ?", new String[]{selPkid});
            }
        } catch (Exception e) {

            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }


	/* ------------------------------ 根据PKID更新Mongo_ID和Sync_flag状态------------------------------ */


    public void updateSyncFlag(String selPkid, String mongo_id, int sync_flag) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Writes only mongo id and flag, leaving content, C and M as they are; unlike the
                // two-argument overload it returns no count.
                ContentValues values = new ContentValues();
                values.put(MONGO_ID, mongo_id);
                values.put(SYNC_FLAG, sync_flag);
                db.update(TABLE_NAME, values, PKID + " = ?", new String[]{selPkid});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

}
