/*
 * Lets other components, such as widgets, read login state, preference values, a sorted to-do list
 * and one day's schedule through a ContentProvider. query maps the URI path to one of five codes,
 * fills a Bundle for that case and wraps it in a BundleCursor. update writes string preferences,
 * while insert, delete and getType do nothing. checkUser ties the lazily created DAOs to the
 * logged-in user id. Exceptions are sent to BuglyManager, after which query returns null and
 * update returns -1.
 */
package cn.com.fensanix.vxia.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.AnndaysCache;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * 新建内容提供者，用于提供给其他组件访问 widget
 */
public class MyContentProvider extends ContentProvider {


    public static final String AUTHORITY = "cn.com.fensanix.vxia.MyContentProvider";
    private static final int MATCH_ISLOGINED_CODE = 100;
    private static final int MATCH_LOGINID_CODE = 101;
    private static final int MATCH_ShAREDPREFERENCE_CODE = 102;
    private static final int MATCH_TODO2LIST_CODE = 103;
    private static final int MATCH_SCHEDULELIST_CODE = 104;
    /**
     * Static, so every instance shares one path-to-code table, filled once in the static block.
     */
    private static UriMatcher uriMatcher;
    public static final String isLogined = "isLogined";
    public static final String LoginID = "LoginID";
    public static final String SharedPreferences = "SharedPreferences";
    public static final String TODO2LISTForAppWidge = "TODO2LISTForAppWidge";
    public static final String SCHEDULELISTForAppWidge = "SCHEDULELISTForAppWidge";
    /**
     * User id the cached DAOs belong to; checkUser compares it with the current login.
     */
    private String userid;
    private Todo2Dao todoDao;
    private CalendarDao calendarDao;

    static {
        try {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(AUTHORITY, isLogined, MATCH_ISLOGINED_CODE);
            uriMatcher.addURI(AUTHORITY, LoginID, MATCH_LOGINID_CODE);
            uriMatcher.addURI(AUTHORITY, SharedPreferences, MATCH_ShAREDPREFERENCE_CODE);
            uriMatcher.addURI(AUTHORITY,TODO2LISTForAppWidge , MATCH_TODO2LIST_CODE);
            uriMatcher.addURI(AUTHORITY,SCHEDULELISTForAppWidge ,MATCH_SCHEDULELIST_CODE);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; the DAOs are created lazily after the user check.
        return true;
    }

    /**
     * Drops both cached DAOs when the stored user id differs from the current login, so the next
     * getter builds them for the new user. While userid is still unset, this branch never assigns
     * it, so the DAOs are dropped on every call and each getter makes a fresh one.
     */
    private void checkUser() {
        if (StringUtil.isNotNull(userid)) {
            if (!StringUtil.equalsIgnoreCase(userid, MyPreference.getInstance().getLoginUserId())) {
                userid = MyPreference.getInstance().getLoginUserId();
                todoDao = null;
                calendarDao = null;
            }
        } else {
            todoDao = null;
            calendarDao = null;
        }
        LogUtils.debug_i("checkuser_userid", MyPreference.getInstance().getLoginUserId());
    }

    private Todo2Dao getTodo2Dao() {
        checkUser();
        if (todoDao == null) {
            todoDao = new Todo2Dao(getContext());
        }
        return todoDao;
    }

    private CalendarDao getCalendarDao() {
        checkUser();
        if (calendarDao == null) {
            calendarDao = new CalendarDao(getContext());
        }
        return calendarDao;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // new一个游标，用于返回数据
        Cursor cursor = null;
        // 要插入到游标的Bundle数据
        try {

            Bundle data = new Bundle();
            // A URI that matches no path still returns a cursor, built from an empty Bundle.
            switch (uriMatcher.match(uri)) {
                case MATCH_ISLOGINED_CODE:
                    data.putBoolean(isLogined, LoginManager.INSTANCE.isLogined(getContext()));
                    break;
                case MATCH_LOGINID_CODE:
                    // The Bundle key is the lowercase string "loginid", not the LoginID path
                    // constant.
                    data.putString("loginid", MyPreference.getInstance().getLoginUserId());
                    break;
                case MATCH_ShAREDPREFERENCE_CODE:
                    // The key query parameter names both the preference to read and the Bundle
                    // key; a missing preference yields an empty string.
                    String key = uri.getQueryParameter("key");

                    data.putString(key, MyPreference.getInstance().getStringValue(key, ""));
                    break;
                case MATCH_TODO2LIST_CODE:
                    // Reads through the CalendarDao singleton rather than getCalendarDao() and
                    // passes the login id explicitly.
                    List<SchNewBean> schNewBeanList = CalendarDao.getInstance().getToDoSchList(MyPreference.getInstance().getLoginUserId());
                    // Sort mode is stored per user: 2 sorts by star text, and any other value
                    // sorts by getM descending, so M values 5, 9 and 1 come out as 9, 5, 1.
                    final int sort = MyPreference.getInstance().getIntValue(MyPreference.getInstance().getKeyWithUserId("todo_sort_method"), 1);
                    ArrayList<SchNewBean> todos = new ArrayList<>();
                    if (schNewBeanList != null) {
                        todos.addAll(schNewBeanList);
                    }
                    //进行排序
                    Collections.sort(todos, new Comparator<SchNewBean>() {
                        @Override
                        public int compare(SchNewBean lhs, SchNewBean rhs) {
                            if (sort == 2) {
                                // Null stars are replaced with empty strings on the beans
                                // themselves, so those items sort before any starred item.
                                if (StringUtil.isNull(lhs.getStar())) {
                                    lhs.setStar("");
                                }
                                if (StringUtil.isNull(rhs.getStar())) {
                                    rhs.setStar("");
                                }
                                return lhs.getStar().compareToIgnoreCase(rhs.getStar());
                            } else {
                                if (lhs.getM() > rhs.getM()) {
                                    return -1;
                                } else if (lhs.getM() < rhs.getM()) {
                                    return 1;
                                }
                            }
                            return 0;
                        }
                    });
                    data.putSerializable("todoList", todos);
                    break;
                case MATCH_SCHEDULELIST_CODE:
                    // A missing or unparseable parameter falls back to 0.
                    int scheduleYear = IntegerUtil.parseInt(uri.getQueryParameter("year"), 0);
                    int scheduleMonth = IntegerUtil.parseInt(uri.getQueryParameter("month"), 0);
                    int scheduleDay = IntegerUtil.parseInt(uri.getQueryParameter("day"), 0);
                    // isend 0 filters out events already finished on the requested day; any other
                    // value keeps them.
                    int isEnd = IntegerUtil.parseInt(uri.getQueryParameter("isend"), 0);
                    // If any date part is 0, the lookup is skipped and the Bundle stays empty.
                    if (scheduleYear == 0 || scheduleMonth == 0 || scheduleDay == 0)
                        break;

                    ArrayList<SchNewBean> schNewBeansList = new ArrayList<>();

                    //获取所有循环日历
                    List<SchNewBean> schNewBeans_re = getCalendarDao().getSchListByIsre("1");

                    //从循环日历中筛选出当前日期需要显示的事件
                    List<SchNewBean> re_sch = SchUtils.getSchByUseridDateTzid(getContext(), schNewBeans_re, scheduleYear, scheduleMonth, scheduleDay);
                    if (re_sch != null) {
                        //过滤过期日程
                        if (isEnd == 0) {
                            // Walks backwards so that remove(i) does not shift entries that have
                            // not been visited yet.
                            for (int i = re_sch.size() - 1; i >= 0; i--) {
                                //过滤过期日程
                                SchNewBean schNewBean = re_sch.get(i);
                                // The formatted date depends only on the query, so it is the same
                                // on every pass.
                                String scheduleDate = DateUtil.formatToString(scheduleYear,
                                        scheduleMonth, scheduleDay, "yyyy-MM-dd");
                                if (StringUtil.isNotNull(scheduleDate)
                                        && schNewBean.hasFinished(scheduleDate)
                                ) {
                                    // Removes items from the list SchUtils returned, so that list
                                    // must accept removal.
                                    re_sch.remove(i);
                                }
                            }
                        }

                        schNewBeansList.addAll(re_sch);
                    }


                    //将纪念日放置到数据最前，避免遮盖
                    List<SchNewBean> list_anniday = AnndaysCache.INSTANCE.getAnndayBeanCache(scheduleYear, scheduleMonth, scheduleDay);
                    if (list_anniday != null) {
                        // Inserted at index 0, ahead of the recurring events, so they come first
                        // in the list.
                        schNewBeansList.addAll(0, list_anniday);

                    }

                    // Entries from getSchByHasCd(true) are added whatever the requested date, each
                    // flagged with setIs_cd_tag(true) on the returned bean itself.
                    List<SchNewBean> sch_cd_list = CalendarDao.getInstance().getSchByHasCd(true);
                    if (sch_cd_list != null) {
                        for (int i = 0; i < sch_cd_list.size(); i++) {
                            SchNewBean schNewBean = sch_cd_list.get(i);
                            schNewBean.setIs_cd_tag(true);
                        }
                        schNewBeansList.addAll(sch_cd_list);
                    }

                    data.putSerializable("scheduleList",schNewBeansList);

                    break;
            }

            // 将数据写入到游标中
            cursor = new BundleCursor(data);

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stays -1 when nothing is written (no match, null values, or only empty keys) and becomes
        // 1 once any key is stored.
        int result = -1;
        try {

            switch (uriMatcher.match(uri)) {
                case MATCH_ShAREDPREFERENCE_CODE:
                    if (values != null) {
                        Set<String> keys = values.keySet();
                        if (keys != null) {
                            // Every non-empty key is stored as a string through getAsString, so
                            // other value types are converted to text.
                            for (String key : keys) {
                                if (StringUtil.isNotNull(key)) {
                                    MyPreference.getInstance().setStringValue(key, values.getAsString(key));
                                    result = 1;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e2) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e2);
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion is not supported; it always reports 0 rows.
        return 0;
    }
}
