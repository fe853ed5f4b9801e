/*
 * Caches schedule, anniversary and meeting entries (SchNewBean) in a SQLite table, tagging each
 * row with a caller-given pkid, a type string and the day it belongs to (ymd_cache). batchInsert
 * writes a list for one pkid and can first replace that pkid's rows. delete, deleteAllByType and
 * delAll remove rows by pkid and type, by type, or all at once.
 * getAppCacheScheduleListFromDateToDate reads a day range, optionally filtered by types, and
 * groups the beans by day. A shared instance comes lazily from getInstance, and setDaoNull drops
 * it. Most database exceptions are reported to BuglyManager and swallowed, but batchInsert's
 * delete-only path lets them reach the caller.
 */
package cn.com.fensanix.vxia.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.collection.ArrayMap;

import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 看板（降级cache）：日程、纪念日、会议
 */

public class AppCacheScheduleBeanDao {


    public static final String TABLE_NAME = "app_cache_schedulebean_table";

    public static final String ID_CAHCE = "id_cache";
    /**
     * Holds the bean's getActualYMD value and serves as both the range-query column and the
     * grouping key. It is separate from YMD, which stores getYmd.
     */
    public static final String YMD_CAHCE = "ymd_cache";
    /**
     * A caller-supplied category that is the same for every row of one batchInsert call. It is the
     * field that delete, deleteAllByType and the read filter match on.
     */
    public static final String TYPE = "type";

    /**
     * The pkid passed to batchInsert. On read it is copied into the bean's id, so beans from one
     * batch share the same id.
     */
    public static final String PKID = "pkid";
    public static final String ST = "st";
    public static final String ET = "et";
    public static final String SCH_TYPE = "sch_type";
    public static final String RRULE = "rrule";
    public static final String STAR = "star";
    public static final String ISMEET = "ismeet";
    public static final String ISPRIV = "ispriv";
    public static final String EVENT_ID_NEW = "event_id_new";
    public static final String ISRE = "isre";
    public static final String YMD = "ymd";
    public static final String MARKDAY = "mark_day";
    public static final String TITLE = "title";
    public static final String ISDAY = "isday";
    public static final String MONGO_ID = "mongo_id";
    public static final String REF = "ref";
    public static final String Meet_JSON = "meet_json";
    public static final String REFUN = "refun";
    public static final String ADDRESS = "address";

    /**
     * Two category values for the type column.
     */
    public static final String TYPE_SCHEDULE = "TYPE_SCHEDULE";
    public static final String TYPE_ANNDAY = "TYPE_ANNDAY";

    /**
     * Shared instance created lazily by getInstance without any locking.
     */
    private static AppCacheScheduleBeanDao appCacheScheduleBeanDao;
    private DbOpenHelper dbHelper;
    private static final String error = "不能在主线程调用数据库";

    public static AppCacheScheduleBeanDao getInstance() {
        if(appCacheScheduleBeanDao == null){
            appCacheScheduleBeanDao = new AppCacheScheduleBeanDao();
        }
        return appCacheScheduleBeanDao;
    }

    /**
     * Clears only the shared reference. Existing references keep working, and the next getInstance
     * builds a fresh instance that calls DbOpenHelper.getInstance again.
     */
    public void setDaoNull(){
        appCacheScheduleBeanDao = null;
    }

    /**
     * Public, so instances can also be created outside getInstance.
     */
    public AppCacheScheduleBeanDao() {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 批量插入缓存日程；clear 为 true 时先删除该 pkid 的旧数据，
     * list 为空时只删除该 pkid 的数据
     */
    public void batchInsert(String pkid, String type, List<SchNewBean> list, boolean clear) throws Exception{
        if (AppUtils.isOnMainThread()) {
            throw new IllegalStateException(error);
        }
        // pkid is required because every row and every delete here is scoped by it. A value
        // failing StringUtil.isNull raises IllegalArgumentException before any database work.
        if (StringUtil.isNull(pkid)) {
            throw new IllegalArgumentException("pkid不能为空");
        }
        // An empty or null list means "delete all rows for this pkid", whatever clear and type
        // are. This delete runs outside any try, so its exceptions propagate through the declared
        // throws Exception.
        if (list == null || list.size() <= 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (!db.isOpen()) {
                return;
            }
            db.delete(TABLE_NAME, PKID + " = ?", new String[]{pkid});
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return;
        }

        // The optional delete and all inserts commit together. On an exception the batch is rolled
        // back and only reported, not rethrown, so the caller cannot tell it failed.
        db.beginTransaction();
        try {
            //删除该pkid的旧数据，里面可能有过期
            if(clear) {
                // With clear false the new rows are appended beside the pkid's existing ones.
                // Nothing here prevents saving the same list twice from producing duplicate rows.
                db.delete(TABLE_NAME, PKID + " = ?", new String[]{pkid});
            }
            // Twenty-one columns match the twenty-one placeholders. SCH_TYPE sits 18th, after
            // Meet_JSON, so the bind indexes below follow this list and not the declaration order.
            String sql = "insert into " + TABLE_NAME + "(" + YMD_CAHCE + "," + TYPE + ","
                    + PKID + ","
                    + ST + ", "
                    + ET + ", "
                    + RRULE + ", "
                    + STAR + ", "
                    + ISMEET + ", "
                    + ISPRIV + ", "
                    + EVENT_ID_NEW + ", "
                    + ISRE + ", "
                    + YMD + ", "
                    + TITLE + ", "
                    + ISDAY + ", "
                    + MONGO_ID + ", "
                    + REF + ", "
                    + Meet_JSON + ", "
                    + SCH_TYPE + ", "
                    + REFUN + ", "
                    + MARKDAY + ", "
                    + ADDRESS
                    + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // One statement is compiled and reused for every bean, and each iteration rebinds all
            // 21 parameters.
            SQLiteStatement statement = db.compileStatement(sql);
            statement.clearBindings();
            for (SchNewBean bean : list) {
                // bindString rejects null, so every nullable string is stored as an empty string
                // and comes back as "" rather than null.
                statement.bindString(1, bean.getActualYMD() == null ? "" : bean.getActualYMD());
                statement.bindString(2, (type == null) ? "" : type);
                statement.bindString(3, pkid == null ? "" : pkid);
                statement.bindString(4, bean.getSt() == null ? "" : bean.getSt());
                statement.bindString(5, bean.getEt() == null ? "" : bean.getEt());
                statement.bindString(6, bean.getRrule() == null ? "" : bean.getRrule());
                statement.bindString(7, bean.getStar() == null ? "" : bean.getStar());
                statement.bindString(8, bean.getIsmeet() == null ? "" : bean.getIsmeet());
                statement.bindString(9, bean.getIspriv() == null ? "" : bean.getIspriv());
                statement.bindString(10, bean.getEvent_id() == null ? "" : bean.getEvent_id());
                // isre and sch_type are the only columns bound as numbers, and they are read back
                // with getInt.
                statement.bindLong(11, bean.getIsre());
                statement.bindString(12, bean.getYmd() == null ? "" : bean.getYmd());
                statement.bindString(13, bean.getTitle() == null ? "" : bean.getTitle());
                statement.bindString(14, bean.getIsday() == null ? "" : bean.getIsday());
                statement.bindString(15, bean.getMongo_id() == null ? "" : bean.getMongo_id());
                statement.bindString(16, bean.getRef() == null ? "" : bean.getRef());
                statement.bindString(17, bean.getMeet_json() == null ? "" : bean.getMeet_json());
                statement.bindLong(18, bean.getSch_type());
                statement.bindString(19, bean.getRefun() == null ? "" : bean.getRefun());
                statement.bindString(20, bean.getMark_day() == null ? "" : bean.getMark_day());
                statement.bindString(21, bean.getAddr() == null ? "" : bean.getAddr());
                statement.executeInsert();
            }
            statement.clearBindings();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        } finally {
            db.endTransaction();
        }
    }

    public int delAll() {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return 0;
            }
            count = db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return count;
    }

    /**
     * Removes rows matching both type and pkid. Other types under the same pkid survive.
     */
    public void delete(String type, String pkid) {
        if (AppUtils.isOnMainThread()) {
            throw new IllegalStateException(error);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db == null || !db.isOpen()){
            return;
        }
        try {
            db.delete(TABLE_NAME, TYPE+ "=? and "+ PKID + "=?", new String[]{type, pkid});
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 按类型删除
     * @param type
     */
    public void deleteAllByType(String type) {
        // Removes every row of one type across all pkids.
        if (AppUtils.isOnMainThread()) {
            throw new IllegalStateException(error);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db == null || !db.isOpen()){
            return;
        }
        try {
            db.delete(TABLE_NAME, TYPE+ " =? ", new String[]{type});
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 返回从指定日期到指定日期的本地schedule列表
     */
    @SuppressLint("Range")
    public ArrayMap<String, List<SchNewBean>> getAppCacheScheduleListFromDateToDate(String startYmd,
                                                                               String endYmd,
                                                                               String... types) {
        // Returns day-to-beans groups, or null when no row matches, the database is unavailable or
        // an exception hits before the first row.
        if (AppUtils.isOnMainThread()) {
            throw new IllegalStateException(error);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        ArrayMap<String, List<SchNewBean>> resultMap = null;
        try {
            if(db == null) return null;

            if (!db.isOpen()) {
                return null;
            }
            String sql = "select * from " + TABLE_NAME + " where "
                    + YMD_CAHCE + " >= ? and " + YMD_CAHCE + " <=? ";
            // Appends one placeholder per type, ORed inside parentheses. For example, types
            // {TYPE_SCHEDULE, TYPE_ANNDAY} add "and (type =? or type =? );" and make args
            // [startYmd, endYmd, TYPE_SCHEDULE, TYPE_ANNDAY].
            if(types != null && types.length > 0){
                sql += " and ";
                sql += " (";

                for(int i = 0 ; i < types.length; i++){
                    if(i == 0){
                        sql += TYPE + " =? ";
                    }else{
                        sql += " or " + TYPE + " =?";
                    }
                }
                sql += " );";
            }
            String[] args = null;
            // With no types, args has length 2, the copy loop does not run and rows of every type
            // in the range are returned.
            int size = (types != null) ? types.length : 0;

            args = new String[2 + size];
            args[0] = startYmd;
            args[1] = endYmd;

            // Offset by 2 so each type lands after the two date bounds, in the same order as its
            // placeholder.
            for(int i = 2; i <args.length; i++){
                args[i] = types[i - 2];
            }

            cursor = db.rawQuery(sql,args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (resultMap == null) {
                        resultMap = new ArrayMap<>();
                    }
                    SchNewBean bean = new SchNewBean();
                    String ymd = cursor.getString(cursor.getColumnIndex(YMD_CAHCE));
                    // The pkid column becomes the bean id, and ymd_cache is restored as the actual
                    // day, so both written values round-trip.
                    bean.setId(cursor.getString(cursor.getColumnIndex(PKID)));
                    bean.setSt(cursor.getString(cursor.getColumnIndex(ST)));
                    bean.setEt(cursor.getString(cursor.getColumnIndex(ET)));
                    bean.setSch_type(cursor.getInt(cursor.getColumnIndex(SCH_TYPE)));
                    bean.setRrule(cursor.getString(cursor.getColumnIndex(RRULE)));
                    bean.setStar(cursor.getString(cursor.getColumnIndex(STAR)));
                    bean.setIsmeet(cursor.getString(cursor.getColumnIndex(ISMEET)));
                    bean.setIspriv(cursor.getString(cursor.getColumnIndex(ISPRIV)));
                    bean.setEvent_id(cursor.getString(cursor.getColumnIndex(EVENT_ID_NEW)));
                    bean.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    bean.setIsre(cursor.getInt(cursor.getColumnIndex(ISRE)));
                    bean.setYmd(cursor.getString(cursor.getColumnIndex(YMD)));
                    bean.setActualYMD(ymd);
                    bean.setMark_day(cursor.getString(cursor.getColumnIndex(MARKDAY)));
                    bean.setIsday(cursor.getString(cursor.getColumnIndex(ISDAY)));
                    bean.setMongo_id(cursor.getString(cursor.getColumnIndex(MONGO_ID)));
                    bean.setRef(cursor.getString(cursor.getColumnIndex(REF)));
                    bean.setMeet_json(cursor.getString(cursor.getColumnIndex(Meet_JSON)));
                    bean.setRefun(cursor.getString(cursor.getColumnIndex(REFUN)));
                    bean.setAddr(cursor.getString(cursor.getColumnIndex(ADDRESS)));

                    // Rows are grouped under their ymd_cache day. Within a day they keep cursor
                    // order, which has no ORDER BY behind it.
                    List<SchNewBean> list = resultMap.get(ymd);
                    if(list == null){
                        list = new ArrayList<>();
                    }
                    list.add(bean);
                    resultMap.put(ymd, list);
                }
            }
        } catch (Exception e) {
            // An exception mid-loop is reported, and the method still returns the groups built
            // before it.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultMap;
    }

}
