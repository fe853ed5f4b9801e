/*
 * Keeps a per-user SQLite database for the app: one shared helper opens a file named from the
 * logged-in user's id, builds the full current schema on first open and migrates older files step
 * by step up to version 35. onCreate runs every CREATE statement directly, while onUpgrade applies
 * each versioned block above the stored version in ascending order, using checkColumnExist so most
 * ALTER statements are skipped when the column is already there. The version-18 step also starts a
 * background thread that rewrites contact headers and merges schedule_flag rows into cal_table
 * mark days through the DAO classes. closeDB closes the database and clears the shared helper, so
 * the next getInstance opens the file of whoever is logged in then.
 */
package cn.com.fensanix.vxia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SchFlagBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * DB操作类
 * 
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Schema version handed to SQLiteOpenHelper; when it exceeds the version stored in the file,
	 * the framework calls onUpgrade with the stored value. Raising it needs a new "oldVersion < N"
	 * block in onUpgrade and the same change in the CREATE statement that onCreate uses.
	 */
	private static final int DATABASE_VERSION = 35;

	/**
	 * Contacts keyed by username; py, pyall and user_md5 (step 5) and sch_op (step 15) are added
	 * by onUpgrade for older files, so new and upgraded files end up with the same columns.
	 */
	private static final String USERNAME_TABLE_CREATE =
			"CREATE TABLE uers "
					+ "(nick TEXT, avatar TEXT, header TEXT, py TEXT, pyall TEXT, user_md5 TEXT, sch_op TEXT, username TEXT PRIMARY KEY);";

	/**
	 * Invitation rows with an autoincrement id; created only in onCreate, with no upgrade step for
	 * it.
	 */
	private static final String INIVTE_MESSAGE_TABLE_CREATE =
			"CREATE TABLE "
					+ "new_friends_msgs"
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, pickname TEXT, "
					+ "avator TEXT, status INTEGER, isInviteFromMe INTEGER, time TEXT); ";

	/**
	 * Created only in onCreate.
	 */
	private static final String CREATE_PREF_TABLE =
			"CREATE TABLE pref "
					+ "(disabled_groups TEXT, disabled_ids TEXT);";

	/**
	 * Groups keyed by id; schdesc arrives in step 9 and num, py, pyall in step 22 for older files.
	 */
	private static final String CREATE_GROUP_TABLE =
			"CREATE TABLE groups (" +
					"id TEXT PRIMARY KEY" +
					", vxid TEXT, name TEXT, adminid TEXT, schdesc TEXT, num INTEGER, py TEXT, pyall TEXT, avatar TEXT);";

	private static final String CREATE_STRANGER_TABLE =
			"CREATE TABLE stranger"
					+ " (nick TEXT, avatar TEXT, username TEXT PRIMARY KEY);";

	/**
	 * Created by onCreate and by upgrade step 2.
	 */
	private static final String CREATE_MSG_TABLE =
			"CREATE TABLE msgtable (msg TEXT, style TEXT, flag TEXT, id TEXT PRIMARY KEY);";

	private static final String CREATE_CALENDAR_TABLE =
			"CREATE TABLE "
					+ "cal_table"
					+ " (pkid INTEGER PRIMARY KEY AUTOINCREMENT, c INTEGER, m INTEGER, mongo_id TEXT, sync_flag INTEGER, userid INTEGER, title TEXT, flaglst TEXT, ispriv INTEGER, ismeet INTEGER, isday INTEGER, star TEXT, isend INTEGER, st INTEGER, et INTEGER, tzid TEXT, year INTEGER, month INTEGER, day INTEGER, ymd TEXT, refun INTEGER, repeat TEXT, redesc TEXT, rrule TEXT, isre INTEGER, alarm INTEGER, addr TEXT, desc TEXT, userlst TEXT, user_org_map TEXT, grpid INTEGER, hx_grpid TEXT, ref TEXT, span_ref INTEGER, isspan INTEGER, meet_json TEXT, event_id INTEGER, event_id_new TEXT, define1 TEXT, define2 TEXT, int1 INTEGER, int2 INTEGER, mark_day_flag INTEGER, mark_day TEXT, undetermined_id TEXT, sender TEXT, alm_lst TEXT, guide INTEGER, todo_id TEXT, todo_mong_id TEXT, todo_info TEXT DEFAULT '', expand_finished INTEGER DEFAULT 0, expand_last_time TEXT DEFAULT '', expand_earliest_time TEXT DEFAULT '', sch_type INTEGER DEFAULT 1, is_cd INTEGER DEFAULT 0, ct_json TEXT, no_type TEXT);";

	/**
	 * Created in onCreate and in step 25, which also drops the older index_ymd.
	 */
	private static final String CREATE_CALENDAR_YMD_INDEX =
			"CREATE INDEX cal_table_ymd_index ON cal_table (ymd );";

	private static final String CREATE_CALENDAR_TITLE_ST_ET_USER_ID_INDEX =
			"CREATE INDEX cal_table_index_title_st_et_userid ON cal_table (title , st ,et ,userid );";

	/**
	 * Both this index and the sync_flag index are created by onCreate and by step 3.
	 */
	private static final String CREATE_MONGO_ID_INDEX =
			"CREATE INDEX index_mongo_id ON cal_table (mongo_id );";

	private static final String CREATE_SYNC_FLAG_INDEX =
			"CREATE INDEX index_sync_flag ON cal_table (sync_flag );";

	/**
	 * Only step 3 creates this index and step 25 drops it again, so onCreate never builds it.
	 */
	private static final String CREATE_YMD_INDEX =
			"CREATE INDEX index_ymd ON cal_table (userid , year ,month , day );";

	private static final String CREATE_ZH_HOLIDAY_TABLE =
			"CREATE TABLE zh_holiday_table (pkid TEXT PRIMARY KEY, desc TEXT, type INTEGER);";

	/**
	 * One row per synced data set, keyed by table_name; the INSERT_CONTROL_* statements seed each
	 * row with zeros, and because table_name is the primary key each seed can run only once per
	 * file.
	 */
	private static final String CREATE_CONTROL_TABLE =
			"CREATE TABLE "
					+ "version_control"
					+ " (table_name TEXT PRIMARY KEY, isend INTEGER, last_last_modify INTEGER);";

	private static final String INSERT_CONTROL_ZHHOLIDAY =
			"INSERT INTO version_control (table_name,last_last_modify,isend) VALUES ('zh_holiday', 0, 0);";

	private static final String INSERT_CONTROL_SCHEDULE =
			"INSERT INTO version_control (table_name,last_last_modify,isend) VALUES ('schedule', 0, 0);";

	private static final String INSERT_CONTROL_TODO =
			"INSERT INTO version_control (table_name,last_last_modify,isend) VALUES ('todo', 0, 0);";

	private static final String INSERT_CONTROL_TODOTYPE =
			"INSERT INTO version_control (table_name,last_last_modify,isend) VALUES ('todo_type', 0, 0);";

	private static final String CREATE_TODOTYPE =
			"CREATE TABLE todo_type_table"
					+ " (pkid INTEGER PRIMARY KEY AUTOINCREMENT, typeid INTEGER, c INTEGER, m INTEGER, mongo_id TEXT, sync_flag INTEGER, typename TEXT, ord_fld INTEGER);";

	/**
	 * biaoti, actualYMD, guide and ver are added to older files in step 27.
	 */
	private static final String CREATE_TODO =
			"CREATE TABLE todo_table"
					+ " (pkid INTEGER PRIMARY KEY AUTOINCREMENT, c INTEGER, m INTEGER, mongo_id TEXT, sync_flag INTEGER, title TEXT, biaoti TEXT, type INTEGER, text1 TEXT, text2 TEXT, actualYMD TEXT, ver TEXT, int1 INTEGER, guide INTEGER, int2 INTEGER);";

	/**
	 * Created by onCreate and step 5.
	 */
	private static final String CREATE_PAGEVIEW =
			"CREATE TABLE page_view_log"
					+ " (pkid INTEGER PRIMARY KEY AUTOINCREMENT, page_name TEXT, pb_ms INTEGER, pe_ms INTEGER, page_log TEXT);";

	/**
	 * Created by onCreate and step 6.
	 */
	private static final String CREATE_ATT =
			"CREATE TABLE att_table"
					+ " (pkid INTEGER PRIMARY KEY AUTOINCREMENT, tbl_name TEXT, file_type TEXT, tbl_pkid INTEGER, flag INTEGER, l_path TEXT, http_path TEXT);";

	/**
	 * invite_time and user_id (step 10) and show_num (step 12) are added to older files.
	 */
	private static final String CREATE_CONTACT =
			"CREATE TABLE local_contact"
					+ " (id TEXT PRIMARY KEY, name TEXT, pyall TEXT, py TEXT, invite_time INTEGER, show_num INTEGER, user_id TEXT, flag INTEGER);";

	/**
	 * expand_finished and expand_last_time come in step 25, leap_month in step 33 and memo in step
	 * 34 for older files.
	 */
	private static final String CREATE_ANNDAYS_TABLE =
			"CREATE TABLE "
					+ "anndays"
					+ " (pkid INTEGER PRIMARY KEY AUTOINCREMENT, c INTEGER, m INTEGER, mongo_id TEXT, sync_flag INTEGER, title TEXT, memo TEXT, star TEXT, year INTEGER, month INTEGER, day INTEGER, alarm TEXT, lunar_desc TEXT, expand_finished INTEGER DEFAULT 0, expand_last_time TEXT DEFAULT '', leap_month INTEGER, islunar INTEGER);";

	/**
	 * Seeds the anndays row in version_control; run right after the anndays table in both onCreate
	 * and step 11.
	 */
	private static final String INSERT_CONTROL_ANNDAYS =
			"INSERT INTO version_control (table_name,last_last_modify,isend) VALUES ('anndays', 0, 0);";

	/**
	 * Created by onCreate and step 12.
	 */
	private static final String CREATE_MEETFRIS_TABLE =
			"CREATE TABLE meetfriends"
					+ " (name TEXT, img TEXT, phone TEXT, sch_id TEXT, type INTEGER, userid TEXT PRIMARY KEY);";

	/**
	 * Per-schedule date marks; on upgraded files doSchFlag drains this table into
	 * cal_table.mark_day.
	 */
	private static final String CREATE_SCHEDULEFLAG_TABLE =
			"CREATE TABLE schedule_flag"
					+ " (pkid INTEGER PRIMARY KEY AUTOINCREMENT, sche_id INTEGER, year INTEGER, month INTEGER, day INTEGER, time_zone TEXT, style TEXT, mongo_id TEXT, sync_flag INTEGER);";

	private static final String INSERT_CONTROL_TODO2 =
			"INSERT INTO version_control (table_name,last_last_modify,isend) VALUES ('todo2', 0, 0);";

	/**
	 * alm_lst (step 19) and guide (step 23) are added to older files.
	 */
	private static final String CREATE_TODO2 =
			"CREATE TABLE todo2_table"
					+ " (pkid INTEGER PRIMARY KEY AUTOINCREMENT, c INTEGER, m INTEGER, mongo_id TEXT, sync_flag INTEGER, title TEXT, etm TEXT, star TEXT, isend TEXT, desc TEXT, guide INTEGER, alm_lst TEXT); ";

	/**
	 * userid is added to older files in step 18.
	 */
	private static final String CREATE_SYSMSG =
			"CREATE TABLE sys_msg"
					+ " (id TEXT PRIMARY KEY, c INTEGER, m INTEGER, style TEXT, userid TEXT, msg TEXT, sender TEXT, ext TEXT, isdone INTEGER);";

	/**
	 * Created by onCreate and step 19.
	 */
	private static final String CRETE_ALARMS =
			"CREATE TABLE alarms"
					+ " (pid INTEGER PRIMARY KEY, cid INTEGER, type INTEGER, almtime INTEGER);";

	/**
	 * This table and team_users_table are created by onCreate and step 22.
	 */
	private static final String CRETE_TEAM =
			"CREATE TABLE team_table"
					+ " (id TEXT PRIMARY KEY, c INTEGER, m INTEGER, num INTEGER, img TEXT, owner TEXT, name TEXT);";

	private static final String CRETE_TEAM_USERS =
			"CREATE TABLE team_users_table"
					+ " (id TEXT PRIMARY KEY, c INTEGER, m INTEGER, team_id TEXT, user_id TEXT);";

	// 数据缓存类表
	private static final String CRETE_APPCACHEDATEBEAN_CACHE_SAVE =
			"CREATE TABLE "
					+ "app_cache_datebean_table"
					+ " (ID INTEGER PRIMARY KEY AUTOINCREMENT, sunYear INTEGER, sunMonth INTEGER, sunDay INTEGER, sunDate TEXT, sunDateLong LONG, lunarYear INTEGER, lunarMonth INTEGER, lunarDay INTEGER, lunarDate TEXT, week INTEGER, weekCHName TEXT, leap_month INTEGER, holidayType INTEGER, holidayString TEXT);";

	/**
	 * Cache table whose columns are all declared TEXT; sch_type (step 27), refun (step 32) and
	 * address (step 35) are appended for older files.
	 */
	private static final String CRETE_APPCACHESCHEDULE_CACHE_SAVE =
			"CREATE TABLE "
					+ "app_cache_schedulebean_table"
					+ " (id_cache INTEGER PRIMARY KEY AUTOINCREMENT, ymd_cache TEXT, title TEXT, type TEXT, pkid TEXT, st TEXT, et TEXT, rrule TEXT, star TEXT, ismeet TEXT, ispriv TEXT, event_id_new TEXT, isre TEXT, ymd TEXT, isday TEXT, mongo_id TEXT, ref TEXT, meet_json TEXT, sch_type TEXT, refun TEXT, address TEXT, mark_day TEXT);";

	/**
	 * Created right after its table in both onCreate and step 25.
	 */
	private static final String CRETE_APPCACHESCHEDULE_CACHE_SAVE_INDEX =
			"CREATE INDEX  app_cache_schedulebean_table_ymd_index ON app_cache_schedulebean_table"
					+ " (ymd_cache);";

	/**
	 * Queue rows holding a JSON string with a class name and a method name; created by onCreate
	 * and step 26.
	 */
	private static final String CRETE_SyncDataFromLocalToServerByQueun =
			"CREATE TABLE SyncDataFromLocalToServerByQueunTable"
					+ " (pid INTEGER PRIMARY KEY AUTOINCREMENT, jsonString TEXT, classname TEXT, method TEXT);";

	/**
	 * Shared helper set by getInstance and cleared by closeDB.
	 */
	private static DbOpenHelper instance;

	/**
	 * 判断DatabaseName
	 * 
	 * @param ctx
	 *            context
	 * @return String
	 */
	private static synchronized String getUserDatabaseName(Context ctx) {
		// Each login id maps to its own file, so switching users changes the file only once a new
		// helper is built after closeDB.
		return "vxia_" + StringUtil.getHXId(MyPreference.getInstance().getLoginUserId()) + ".db";
	}

	/**
	 * 用于创建一个db
	 * 
	 * @return DbOpenHelper
	 */
	public static synchronized DbOpenHelper getInstance() {
		// Built lazily with the application context, so the database name is fixed by the login id
		// current at the first call.
		if (instance == null) {
			instance = new DbOpenHelper(MyApp.applicationContext);
		}
		return instance;
	}

	/**
	 * 按当前登录用户打开对应的数据库
	 * 
	 * @param context
	 *            context
	 */
	private DbOpenHelper(Context context) {
		// SQLiteOpenHelper opens the file only on the first getReadableDatabase or
		// getWritableDatabase call, and at that point runs onCreate or onUpgrade.
		super(context, getUserDatabaseName(context), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file has no schema yet; every table is created directly in its newest
		// form, so none of the onUpgrade steps run for a new file.
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(CREATE_PREF_TABLE);
		db.execSQL(CREATE_GROUP_TABLE);
		db.execSQL(CREATE_STRANGER_TABLE);
		db.execSQL(CREATE_MSG_TABLE);
		db.execSQL(CREATE_CALENDAR_TABLE);
		// CREATE_YMD_INDEX is left out here, matching step 25, which drops it from upgraded files.
		db.execSQL(CREATE_MONGO_ID_INDEX);
		db.execSQL(CREATE_SYNC_FLAG_INDEX);

		db.execSQL(CREATE_ZH_HOLIDAY_TABLE);
		db.execSQL(CREATE_CONTROL_TABLE);
		// The seed rows need version_control to exist, so these inserts must follow
		// CREATE_CONTROL_TABLE.
		db.execSQL(INSERT_CONTROL_SCHEDULE);
		db.execSQL(INSERT_CONTROL_ZHHOLIDAY);
		db.execSQL(INSERT_CONTROL_TODO);
		db.execSQL(INSERT_CONTROL_TODOTYPE);
		db.execSQL(CREATE_TODOTYPE);
		db.execSQL(CREATE_TODO);
		db.execSQL(CREATE_PAGEVIEW);
		db.execSQL(CREATE_ATT);

		db.execSQL(CREATE_CONTACT);

		db.execSQL(CREATE_ANNDAYS_TABLE);
		db.execSQL(INSERT_CONTROL_ANNDAYS);

		db.execSQL(CREATE_MEETFRIS_TABLE);

		db.execSQL(CREATE_SCHEDULEFLAG_TABLE);
		db.execSQL(INSERT_CONTROL_TODO2);
		db.execSQL(CREATE_TODO2);

		db.execSQL(CREATE_SYSMSG);
		db.execSQL(CRETE_ALARMS);

		db.execSQL(CRETE_TEAM);
		db.execSQL(CRETE_TEAM_USERS);

		db.execSQL(CRETE_APPCACHEDATEBEAN_CACHE_SAVE);
		db.execSQL(CRETE_APPCACHESCHEDULE_CACHE_SAVE);
		// The index statement must come after the table it indexes.
		db.execSQL(CRETE_APPCACHESCHEDULE_CACHE_SAVE_INDEX);

		db.execSQL(CREATE_CALENDAR_YMD_INDEX);
		db.execSQL(CREATE_CALENDAR_TITLE_ST_ET_USER_ID_INDEX);

		db.execSQL(CRETE_SyncDataFromLocalToServerByQueun);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Each block tests only oldVersion, so all blocks above the stored version run in order;
		// from 24, for example, steps 25, 26, 27, 32, 33, 34 and 35 run, and from 29 only 32 to
		// 35, as no blocks exist for 28 to 31.
		if (oldVersion < 2) {
			db.execSQL(CREATE_MSG_TABLE);
		}

		if (oldVersion < 3) {
			db.execSQL(CREATE_CALENDAR_TABLE);
			db.execSQL(CREATE_MONGO_ID_INDEX);
			db.execSQL(CREATE_SYNC_FLAG_INDEX);
			db.execSQL(CREATE_YMD_INDEX);
			db.execSQL(CREATE_ZH_HOLIDAY_TABLE);
			db.execSQL(CREATE_CONTROL_TABLE);
			db.execSQL(INSERT_CONTROL_SCHEDULE);
			db.execSQL(INSERT_CONTROL_ZHHOLIDAY);
			db.execSQL(INSERT_CONTROL_TODO);
			db.execSQL(INSERT_CONTROL_TODOTYPE);
		}

		if (oldVersion < 4) {
			db.execSQL(CREATE_TODOTYPE);
			db.execSQL(CREATE_TODO);
		}

		if (oldVersion < 5) {
			db.execSQL(CREATE_PAGEVIEW);

			// Unlike most later steps, these ALTERs are not wrapped in checkColumnExist.
			db.execSQL("ALTER TABLE uers ADD COLUMN py TEXT ;");
			db.execSQL("ALTER TABLE uers ADD COLUMN pyall TEXT ;");
			db.execSQL("ALTER TABLE uers ADD COLUMN user_md5 TEXT ;");
		}
		if (oldVersion < 6) {
			db.execSQL(CREATE_ATT);
		}
		if (oldVersion < 7) {
			// The guard keeps ALTER from running when cal_table already has the column, since
			// SQLite rejects adding a duplicate column.
			if (!checkColumnExist(db, "cal_table", "event_id"))
				db.execSQL("ALTER TABLE cal_table ADD COLUMN event_id INTEGER ;");
		}
		if (oldVersion < 8) {
			db.execSQL(CREATE_CONTACT);
		}
		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE groups ADD COLUMN schdesc TEXT ;");
		}
		if (oldVersion < 10) {
			// Only invite_time is checked; user_id is added in the same branch, so both columns
			// are treated as arriving together.
			if (!checkColumnExist(db, "local_contact", "invite_time")) {
				db.execSQL("ALTER TABLE local_contact ADD COLUMN invite_time INTEGER ;");
				db.execSQL("ALTER TABLE local_contact ADD COLUMN user_id TEXT ;");
			}
		}
		if (oldVersion < 11) {
			db.execSQL(CREATE_ANNDAYS_TABLE);
			db.execSQL(INSERT_CONTROL_ANNDAYS);
		}
		if (oldVersion < 12) {
			if (!checkColumnExist(db, "local_contact", "show_num")) {
				db.execSQL("ALTER TABLE local_contact ADD COLUMN show_num INTEGER ;");
			}
			// Rows that existed before invite_time was added hold NULL there; this sets them to 0.
			db.execSQL("UPDATE local_contact SET invite_time = 0 WHERE invite_time IS NULL");

			db.execSQL(CREATE_MEETFRIS_TABLE);
		}
		if (oldVersion < 13) {
			db.execSQL(CREATE_SCHEDULEFLAG_TABLE);
		}
		if (oldVersion < 14) {
			db.execSQL(INSERT_CONTROL_TODO2);
			db.execSQL(CREATE_TODO2);
		}
		if (oldVersion < 15) {
			if (!checkColumnExist(db, "uers", "sch_op")) {
				db.execSQL("ALTER TABLE uers ADD COLUMN sch_op TEXT ;");
			}
		}
		if (oldVersion < 16) {
			db.execSQL(CREATE_SYSMSG);
		}
		if (oldVersion < 17) {
			if (!checkColumnExist(db, "cal_table", "ymd")) {
				db.execSQL("ALTER TABLE cal_table ADD COLUMN ymd TEXT ;");
			}
			// Rebuilds ymd for every row, even when the column already existed; '00' || month
			// keeps the last two characters, so year 2020, month 3, day 7 gives '2020' || '-' ||
			// '03' || '-' || '07' = '2020-03-07'.
			db.execSQL(String.format("UPDATE %s SET %s = %s || '-' || substr('00' || %s,-2,2) || '-' || substr('00' || %s,-2,2)",
									"cal_table",
									"ymd",
									"year",
									"month",
									"day"));
		}
		if (oldVersion < 18) {
			if (!checkColumnExist(db, "cal_table", "mark_day_flag")) {
				db.execSQL("ALTER TABLE cal_table ADD COLUMN mark_day_flag INTEGER ;");
				db.execSQL("ALTER TABLE cal_table ADD COLUMN mark_day TEXT ;");
			}
			if (!checkColumnExist(db, "sys_msg", "userid")) {
				db.execSQL("ALTER TABLE sys_msg ADD COLUMN userid TEXT ;");
			}

			// Contact headers equal to '#' become '*'; updateUserHeader later skips headers equal
			// to '*'.
			db.execSQL(String.format("UPDATE %s SET %s = '*' where %s = '#' ;",
									"uers", "header", "header"));
			// For rows with isre = 0 and isend = 1, copies ymd into mark_day and sets
			// mark_day_flag to 1; this relies on ymd having been filled by step 17.
			db.execSQL(String.format("UPDATE %s SET %s = %s, %s = 1 where %s = 0 and %s = 1 ;",
									"cal_table",
									"mark_day",
									"ymd",
									"mark_day_flag",
									"isre",
									"isend"));
			// The thread is not joined, so onUpgrade returns and later steps run without waiting
			// for it; its work goes through the DAO classes, not through the db handle passed in
			// here.
			new Thread(() -> {
				updateUserHeader();

				doSchFlag();
			}).start();
		}
		if (oldVersion < 19) {
			if (!checkColumnExist(db, "cal_table", "alm_lst")) {
				db.execSQL("ALTER TABLE cal_table ADD COLUMN alm_lst TEXT ;");
				// Copies the existing alarm value into alm_lst only when the column was just
				// added, so a rerun keeps values already there.
				db.execSQL(String.format("UPDATE %s SET %s = %s ;", "cal_table", "alm_lst", "alarm"));
			}
			if (!checkColumnExist(db, "todo2_table", "alm_lst")) {
				db.execSQL("ALTER TABLE todo2_table ADD COLUMN alm_lst TEXT ;");
			}

			// Runs without a guard, unlike the column changes in this block.
			db.execSQL(CRETE_ALARMS);
		}
		if (oldVersion < 20) {
			if (!checkColumnExist(db, "cal_table", "undetermined_id")) {
				db.execSQL("ALTER TABLE cal_table ADD COLUMN undetermined_id TEXT ;");
			}
		}
		if (oldVersion < 21) {
			if (!checkColumnExist(db, "cal_table", "sender")) {
				db.execSQL("ALTER TABLE cal_table ADD COLUMN sender TEXT ;");
			}
		}
		if (oldVersion < 22) {
			if (!checkColumnExist(db, "cal_table", "no_type")) {
				db.execSQL("ALTER TABLE cal_table ADD COLUMN no_type TEXT ;");
			}
			if (!checkColumnExist(db, "groups", "num")) {
				db.execSQL("ALTER TABLE groups ADD COLUMN num INTEGER ;");
			}

			db.execSQL(CRETE_TEAM);
			db.execSQL(CRETE_TEAM_USERS);

			if (!checkColumnExist(db, "groups", "py")) {
				db.execSQL("ALTER TABLE groups ADD COLUMN py TEXT ;");
			}
			if (!checkColumnExist(db, "groups", "pyall")) {
				db.execSQL("ALTER TABLE groups ADD COLUMN pyall TEXT ;");
			}
		}
		if (oldVersion < 23) {
			if (!checkColumnExist(db, "cal_table", "guide")) {
				db.execSQL("ALTER TABLE cal_table ADD COLUMN guide INTEGER ;");

				// Backfills 0 for existing rows, which would otherwise hold NULL in the new
				// column.
				db.execSQL(String.format("UPDATE %s SET %s = 0 ;", "cal_table", "guide"));
			}
			if (!checkColumnExist(db, "todo2_table", "guide")) {
				db.execSQL("ALTER TABLE todo2_table ADD COLUMN guide INTEGER ;");

				db.execSQL(String.format("UPDATE %s SET %s = 0 ;", "todo2_table", "guide"));
			}
		}
		if (oldVersion < 24) {
			if (!checkColumnExist(db, "cal_table", "event_id_new")) {
				db.execSQL("ALTER TABLE cal_table ADD COLUMN event_id_new TEXT ;");

				// Copies the integer event_id into the new TEXT column, only on the run that adds
				// it.
				db.execSQL(String.format("UPDATE %s SET %s = %s ;",
										"cal_table",
										"event_id_new",
										"event_id"));
			}
		}
		if (oldVersion < 25) {

			db.execSQL(CRETE_APPCACHEDATEBEAN_CACHE_SAVE);
			db.execSQL(CRETE_APPCACHESCHEDULE_CACHE_SAVE);
			db.execSQL(CRETE_APPCACHESCHEDULE_CACHE_SAVE_INDEX);
			// The userid/year/month/day index is replaced by the ymd index and the
			// title/st/et/userid index created next.
			db.execSQL("DROP INDEX IF EXISTS index_ymd;");
			db.execSQL(CREATE_CALENDAR_YMD_INDEX);
			db.execSQL(CREATE_CALENDAR_TITLE_ST_ET_USER_ID_INDEX);

			if (!checkColumnExist(db, "cal_table", "expand_finished")) {
				// The DEFAULT clause gives existing rows 0 here and '' for the TEXT columns below,
				// without a separate UPDATE.
				db.execSQL("ALTER TABLE cal_table ADD COLUMN expand_finished INTEGER DEFAULT 0 ;");
			}
			if (!checkColumnExist(db, "cal_table", "expand_last_time")) {
				db.execSQL("ALTER TABLE cal_table ADD COLUMN expand_last_time TEXT DEFAULT '' ;");
			}

			if (!checkColumnExist(db, "anndays", "expand_finished")) {
				db.execSQL("ALTER TABLE anndays ADD COLUMN expand_finished INTEGER DEFAULT 0 ;");
			}
			if (!checkColumnExist(db, "anndays", "expand_last_time")) {
				db.execSQL("ALTER TABLE anndays ADD COLUMN expand_last_time TEXT DEFAULT '' ;");
			}
		}
		if (oldVersion < 26) {
			if (!checkColumnExist(db, "cal_table", "expand_earliest_time")) {
				db.execSQL("ALTER TABLE cal_table ADD COLUMN expand_earliest_time TEXT DEFAULT '' ;");
			}
			db.execSQL(CRETE_SyncDataFromLocalToServerByQueun);
		}
		if (oldVersion < 27) {
			if (!checkColumnExist(db, "todo_table", "biaoti")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT '' ;"
										, "todo_table", "biaoti"));
			}
			if (!checkColumnExist(db, "todo_table", "actualYMD")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT '' ;"
										, "todo_table", "actualYMD"));

				// c holds milliseconds since the epoch, so dividing by 1000 gives seconds for
				// 'unixepoch'; c = 86400000 gives date(86400, 'unixepoch', 'localtime'), which is
				// '1970-01-02' when local time is UTC.
				db.execSQL(String.format(
										"UPDATE %s SET %s = date(%s / 1000, 'unixepoch', 'localtime');",
										"todo_table",
										"actualYMD",
										"c"));
			}
			if (!checkColumnExist(db, "cal_table", "todo_id")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT '' ;"
										, "cal_table", "todo_id"));
			}
			if (!checkColumnExist(db, "cal_table", "todo_mong_id")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT '' ;"
										, "cal_table", "todo_mong_id"));
			}
			if (!checkColumnExist(db, "cal_table", "todo_info")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT '' ;"
										, "cal_table", "todo_info"));
			}
			if (!checkColumnExist(db, "cal_table", "sch_type")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1 ;"
										, "cal_table", "sch_type"));
			}
			if (!checkColumnExist(db, "app_cache_schedulebean_table", "sch_type")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1 ;"
										, "app_cache_schedulebean_table", "sch_type"));
			}
			if (!checkColumnExist(db, "cal_table", "is_cd")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0 ;"
										, "cal_table", "is_cd"));
			}
			if (!checkColumnExist(db, "cal_table", "ct_json")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT ;"
										, "cal_table", "ct_json"));
			}
			if (!checkColumnExist(db, "todo_table", "guide")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ;"
										, "todo_table", "guide"));
			}
			if (!checkColumnExist(db, "todo_table", "ver")) {
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT ;"
										, "todo_table", "ver"));
			}

			// Sets flaglst to the same literal on every cal_table row, replacing whatever each row
			// held.
			db.execSQL(String.format("UPDATE %s SET %s = '工作' ;"
									, "cal_table", "flaglst"));
		}
		if (oldVersion < 32) {
			if (!checkColumnExist(db
					, "app_cache_schedulebean_table"
					, "refun")) {
				// Debug log written only when the refun column is about to be added.
				LogUtils.debug_i("AppCacheScheduleBeanDao.REFUN", "AppCacheScheduleBeanDao.REFUN");
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT ;", "app_cache_schedulebean_table", "refun"));
			}
		}
		if (oldVersion < 33) {
			if (!checkColumnExist(db
					, "cal_table"
					, "user_org_map")) {
				// The DEFAULT '' fills existing rows, so readers see an empty string rather than
				// NULL.
				db.execSQL("ALTER TABLE cal_table ADD COLUMN user_org_map TEXT DEFAULT '' ;");
			}
			if (!checkColumnExist(db
					, "anndays"
					, "leap_month")) {
				db.execSQL("ALTER TABLE anndays ADD COLUMN leap_month INTEGER DEFAULT 0 ;");
			}
			if (!checkColumnExist(db
					, "app_cache_datebean_table"
					, "leap_month")) {
				db.execSQL("ALTER TABLE app_cache_datebean_table ADD COLUMN leap_month INTEGER DEFAULT 0 ;");
			}
		}
		if (oldVersion < 34) {
			if (!checkColumnExist(db
					, "anndays"
					, "memo")) {
				db.execSQL("ALTER TABLE anndays ADD COLUMN memo TEXT DEFAULT '' ;");
			}

		}
		if (oldVersion < 35) {
			if (!checkColumnExist(db
					, "app_cache_schedulebean_table"
					, "address")) {
				// Newest step; a schema change after version 35 needs a new block after this one.
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1 ;", "app_cache_schedulebean_table", "address"));
			}
		}
	}

	/**
	 * 检查column是否存在
	 * 
	 * @param db
	 *            db
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            column列名
	 * @return boolean 列存在返回true
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {

		// Stays false when the query throws, for example on a missing table, so the caller then
		// runs its ALTER.
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIMIT 1 is enough because the cursor's column names come from the statement, so an
			// empty table still reports them; tableName is concatenated into the SQL, and only
			// fixed literals are passed in this class.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
			// getColumnIndex returns -1 for a name the result set does not have.
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		}
		catch (Exception e) {
			Log.e("checkColumnExist", "checkColumnExists1..." + e.getMessage());
		}
		finally {
			// Runs on both the normal path and the exception path so the cursor is closed either
			// way.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/** 
	 * 更新联系人的header
	 *   
	 */
	private void updateUserHeader() {
		try {
			UserDao udao = new UserDao(MyApp.applicationContext);
			// Loads every stored contact through UserDao.
			Map<String, User> contacts = udao.getContactList();
			for (String key : contacts.keySet()) {
				User u = contacts.get(key);
				// Skips null entries, empty headers and headers already equal to '*'.
				if (u != null && StringUtil.isNotNull(u.getHeader()) && ! u.getHeader().equalsIgnoreCase("*")) {
					// Converts the stored header through StringUtil.getUserHeader and writes the
					// result back for that username.
					String user_num = StringUtil.getUserHeader(u.getHeader());
					udao.updateUserHeader(u.getUsername(), user_num);
				}
			}
		}
		catch (Exception e) {
			// Any failure is reported through BuglyManager and ends the loop, leaving remaining
			// contacts unchanged.
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
	}

	/** 
	 * 将schedule_flag中的标记日期合并到日程的mark_day
	 *   
	 */
	private void doSchFlag() {
		try {

			ScheduleFlagDao sdao = new ScheduleFlagDao();
			CalendarDao calendarDao = new CalendarDao(MyApp.applicationContext);

			// Set after any flag row is handled, so the calendar is refreshed only when something
			// changed.
			boolean bRefresh = false;

			// Each pass reads the first remaining flag row and handles every flag of its schedule;
			// the loop ends once getFlagTopOne returns null, so each pass relies on delAllFlag
			// removing that schedule's rows.
			while (sdao.getFlagTopOne() != null) {

				int sch_id = sdao.getFlagTopOne().getSch_id();
				// Flags whose schedule no longer exists in cal_table are deleted without being
				// merged.
				if (calendarDao.getSchOne(String.valueOf(sch_id)) == null) {

					sdao.delAllFlag(sch_id);

				}
				else {

					List<SchFlagBean> beans = sdao.getFlagAll(String.valueOf(sch_id));
					if (beans != null && beans.size() > 0) {

						// Joins the dates with commas in year-MM-DD form; flags for 2021/5/3 and
						// 2021/12/25 give "2021-05-03,2021-12-25".
						String strDays = "";
						for (SchFlagBean te : beans) {
							if (strDays.equalsIgnoreCase(""))
								strDays = String.format("%d-%02d-%02d", te.getYear(), te.getMonth(), te.getDay());
							else
								strDays += "," + String.format("%d-%02d-%02d", te.getYear(), te.getMonth(), te.getDay());
						}

						// Writes the joined dates with flag 1 as the schedule's mark days, then
						// removes the merged flags.
						calendarDao.updateMarkDays(String.valueOf(sch_id), 1, strDays);
						sdao.delAllFlag(sch_id);
					}
				}

				bRefresh = true;
			}

			if (bRefresh) {
				// MainActivity.instance may be null when no screen is showing; the refresh is then
				// skipped.
				MainActivity mainActivity = MainActivity.instance;
				if (mainActivity != null) {
					mainActivity.RefreshCalendar(null);
				}
			}

		}
		catch (Exception e) {
			// Errors are reported through BuglyManager and stop the merge; flags not yet handled
			// stay in schedule_flag.
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
	}

	/**
	 * 关闭
	 */
	public synchronized void closeDB() {
		// Clearing the shared helper makes the next getInstance build a new one, naming the file
		// from the login id current at that time.
		if (instance != null) {
			try {
				// getWritableDatabase opens the file first if it is not open yet, which can also
				// run onCreate or onUpgrade, before it is closed.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when closing threw, so a failed close still releases the shared helper.
			instance = null;
		}
	}
}
