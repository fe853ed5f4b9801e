/*
 * Keeps the app's key-value settings in one Android SharedPreferences file named after the
 * package, reached through one shared instance that is created lazily. The public String constants
 * are key names for the generic accessors at the end of the class, while the fixed-key store/get
 * pairs each hard-code their own key and default. Typed store methods write straight to the file
 * with apply(). The generic set*Value methods also record each value in MyPreferenceCache, and the
 * get*Value methods that take a default check that cache before the file. The *BindUserId variants
 * prefix keys with the id from getLoginUserId, so per-user values only separate once
 * storeLoginUserId has run.
 */
package cn.com.fensanix.vxia.cache;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.util.StringUtil;

/**
 * A singleton around the preferences handle: every method is an instance method, so callers reach
 * it through getInstance.
 */
public class MyPreference {

    /**
     * The stored entry is named by the string value, not the field name, and the two can differ
     * (see checkGzhSubscrible_already_concern and VISITIORS_SYNC_SYS_SCH). No constant is
     * referenced inside this class; they pair with the key-based accessors below.
     */
    public static final String SET_PUSH_TOKEN_COUNT = "SET_PUSH_TOKEN_COUNT";

    /**
     * Each push channel has a TOKEN key and an ALIAS key that share the same infix.
     */
    public static final String PUSH_XM_TOKEN = "PUSH_XM_TOKEN";
    public static final String PUSH_XM_ALIAS = "PUSH_XM_ALIAS";

    public static final String PUSH_HW_TOKEN = "PUSH_HW_TOKEN";
    public static final String PUSH_HW_ALIAS = "PUSH_HW_ALIAS";

    public static final String PUSH_MEIZU_TOKEN = "PUSH_MEIZU_TOKEN";
    public static final String PUSH_MEIZU_ALIAS = "PUSH_MEIZU_ALIAS";


    public static final String PUSH_XG_TOKEN = "PUSH_XG_TOKEN";
    public static final String PUSH_XG_ALIAS = "PUSH_XG_ALIAS";

    public static final String PUSH_JG_TOKEN = "PUSH_JG_TOKEN";
    public static final String PUSH_JG_ALIAS = "PUSH_JG_ALIAS";

    public static final String PUSH_UM_TOKEN = "PUSH_UM_TOKEN";
    public static final String PUSH_UM_ALIAS = "PUSH_UM_ALIAS";

    public static final String ISTEST = "ISTEST";
    public static final String PS_USE_PUSH = "PS_USE_PUSH";

    public static final String doSysMsgNew = "doSysMsgNew";
    public static final String first_use_this_app_time = "first_use_this_app_time";
    public static final String re_sch_expand_oldVersionUpdate_for_re_sch_tag = "re_sch_expand_oldVersionUpdate_for_re_sch_tag";

    /**
     * The stored key is lowercase, so reading the literal "SCHCALRECEIVECOUNT" finds nothing;
     * CallSuperMethod likewise stores under "setCallSuperMethod".
     */
    public static final String SCHCALRECEIVECOUNT = "schcalreceivecount";
    public static final String CallSuperMethod = "setCallSuperMethod";
    public static final String MainActivityShow = "MainActivityShow";
    public static final String MainActivityInCount = "MainActivityInCount";
    public static final String Main_CHECK_PERMISSION = "Main_CHECK_PERMISSION";
    public static final String NeedPatchAction = "NeedPatchAction";
    public static final String AppNotificationOpenRemid = "AppNotificationOpenRemid";

    public static final String DownloadManager_downloadId = "DownloadManager_downloadId";
    public static final String handSetInfo = "handSetInfo";
    public static final String Manufacturer = "Manufacturer";

    public static final String WIDGETREFRESH = "WIDGETREFRESH";
    public static final String WIDGET_LISTSCH_TIME = "widget_listsch_time";

    public static final String set_tixing_music_choose = "set_tixing_music_choose";//设置提醒
    /**
     * These strings equal the literals used by storeDefaultSchAlarm/getDefaultSchAlarm,
     * storeDefaultTodoAlarm/getDefaultTodoAlarm and storeScheduleStar/getScheduleStar, so the
     * typed and generic paths read and write the same entries.
     */
    public static final String schedule_sch_alarm = "schedule_sch_alarm";//默认日程提醒时间
    public static final String schedule_todo_alarm = "schedule_todo_alarm";//默认提醒时间 08:30
    public static final String schedule_default_star = "schedule_default_star";//默认日程重要程度

    public static final String pri_set_choose = "pri_set_choose";//设置日程默认私密程度

    public static final String weekstart_choose = "weekstart_choose";//设置一星期起始日
    public static final String set_system_private_open = "set_system_private_open";
    public static final String yanqi_set_choose = "yanqi_set_choose";//设置日程默认延期类型
    public static final String todo_sort_method = "todo_sort_method";

    /**
     * Stored under lowercase "logintime" and "regtime", unlike the field names.
     */
    public static final String LOGIN_TIME = "logintime";//登录时间
    public static final String REG_TIME = "regtime";//注册时间

    public static final String SYNCAll_FINISH = "SYNCAll_FINISH";//所有同步完成标志
    public static final String SYNCAll_NEED_REFRESH_ANNDAY = "SYNCAll_NEED_REFRESH_ANNDAY";//同步纪念日标志
    public static final String SYNCAll_NEED_REFRESH_SCHEDULE = "SYNCAll_NEED_REFRESH_SCHEDULE";//同步日程标志
    public static final String SYNCAll_NEED_REFRESH_HOLIDAY = "SYNCAll_NEED_REFRESH_HOLIDAY";//同步节假日标志
    public static final String SYNCAll_SCH_MUST_SUCCESSED = "SYNCAll_SCH_MUST_SUCCESSED";//同步日程必须成功标志
    /**
     * Same string as the literal in storeSyncSchMarkDayTime, so both paths share one long entry.
     */
    public static final String SYNC_SCH_MARKDAY_TIME = "sync_sch_markday_time";

    public static final String REG_SET_NAME = "REG_SET_NAME";//注册时默认名称
    public static final String ALARM_TIP_TIME = "ALARM_TIP_TIME";//闹钟提醒时间
    public static final String STATUS_SESSEXPIRE_COUNT = "STATUS_SESSEXPIRE_COUNT";//登录过期次数
    public static final String SYNCAll_DATE = "SYNCAll_DATE";//同步日期
    public static final String TODO_SORTBY = "TODO_SORTBY";//待办排序方式
    /**
     * The stored key carries a "_c" suffix that is absent from the field name.
     */
    public static final String VISITIORS_SYNC_SYS_SCH = "VISITIORS_SYNC_SYS_SCH_c";
    // 本地同步系统日历
    public static final String IS_OPEND_SYNC_SYS_CALENDAR = "IS_OPEND_SYNC_SYS_CALENDAR";//同步本地日历
    public static final String IS_DEL_SYSTEM_CALENDAR = "IS_DEL_SYSTEM_CALENDAR";//是否删除了系统日历
    public static final String SYNC_SYS_CAL_IDS = "SYNC_SYS_CAL_IDS";//已同步日历id集合
    public static final String SYNC_SYS_LAST_MILLITIME = "SYNC_SYS_LAST_MILLITIME";//上次同步时间


    public static final String SMALLWIDGETBG = "SMALLWIDGETBG";
    public static final String LARGEWIDGETBG = "LARGEWIDGETBG";
    public static final String SMALLWIDGETSELECT = "SMALLWIDGETSELECT";
    public static final String LARGEWIDGETSELECT = "LARGEWIDGETSELECT";

    public static final String SELECT_TIME = "SELECT_TIME";
    public static final String SELECT_TIME_FRI = "SELECT_TIME_FRI";

    public static final String NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar = "NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar";

    //删除记录标志
    public static final String delete_todo2_notice = "delete_todo2_notice";
    public static final String delete_todo_notice = "delete_todo_notice";
    public static final String delete_schedule_notice = "delete_schedule_notice";
    public static final String delete_annyday_notice = "delete_annyday_notice";

    //分享标志
    public static final String hasShareMyCardOrSchedule = "hasShareMyCardOrSchedule";

    public static final String hasDoWidthToDo2ForVersionChange = "hasDoWidthToDo2ForVersionChange";

    // 客服聊天图标点击标志
    public static final String hasClickLianxikefu = "hasClickLianxikefu";

    public static final String has_new_chat_message = "has_new_chat_message";
    public static final String has_new_friend_invite = "has_new_friend_invite";

    /**
     * The first two values match the literals in storeMainPermission and storeAddFriPermission.
     * Those typed methods do not touch MyPreferenceCache, so getBooleanValue sees their writes
     * only when the cache holds no Boolean under the key.
     */
    public static final String main_first_set_permission = "main_first_set_permission";
    public static final String addfri_first_set_permission = "addfri_first_set_permission";
    public static final String PreBuyVipShowDateCount = "PreBuyVipShowDateCount";
    public static final String PreBuyVipShowDate = "PreBuyVipShowDate";
    public static final String clickPreBuyVipDate = "clickPreBuyVipDate";
    public static final String ps_subscribe = "ps_subscribe";
    public static final String ps_msg_push = "ps_msg_push";
    public static final String ps_vip_page_index = "ps_vip_page_index";

    public static final String old_get_users_sch_last_ms = "old_get_users_sch_last_ms";
    public static final String new_get_users_sch_last_ms = "new_get_users_sch_last_ms";
    public static final String pop_5_0_new_onLine = "pop_5_0_new_onLine";

    public static final String daka_tag = "daka_tag";
    public static final String settingPs_vip_list = "settingPs_vip_list";

    public static final String exchange_code_str = "exchange_code_str";
    public static final String exchange_code_str_save = "exchange_code_str_save";
    public static final String needToRefreshReadonly_Onresume = "needToRefreshReadonly_Onresume";
    public static final String needToRefreshReadonly_Hidden = "needToRefreshReadonly_Hidden";
    public static final String needToRefreshyytc_Onresume = "needToRefreshyytc_Onresume";
    public static final String needToRefreshyytc_Hidden = "needToRefreshyytc_Hidden";
    public static final String VISITIORS_IS_SHOW_LOOK = "VISITIORS_IS_SHOW_LOOK";
    // 来访用户登录天数
    public static final String VISITIORS_LOGIN_DAYS = "VISITIORS_LOGIN_DAYS";
    public static final String VISTTIORS_LOGIN_DATE = "VISTTIORS_LOGIN_DATE";
    public static final String can_start_end_time_when_sc_create = "can_start_end_time_when_sc_create";
    public static final String setViewType = "setViewType";
    public static final String setViewType_Fri = "setViewType_Fri";
    public static final String GridViewHeight = "GridViewHeight";
    public static final String GridViewHeight_Fri = "GridViewHeight_Fri";
    public static final String Schedule_List_white_space_own = "Schedule_List_white_space_own";
    public static final String Schedule_List_white_space_use = "Schedule_List_white_space_use";
    public static final String Schedule_List_white_space_Fri = "Schedule_List_white_space_Fri";
    public static final String Schedule_count_own = "Schedule_count_own";
    public static final String Schedule_count_use = "Schedule_count_use";
    public static final String Schedule_count_Fri = "Schedule_count_Fri";
    public static final String admin_grp_lst = "admin_grp_lst";
    // 微信登录
    public static final String wx_login_state = "wx_login_state";
    public static final String wx_login_request_code = "wx_login_request_code";
    public static final String wx_bind_request_code = "wx_bind_request_code";
    // 绑定微信弹框时间
    public static final String wxbindDialogTime = "wxbindDialogTime";
    public static final String wxbindDialogTime_count = "wxbindDialogTime_count";

    //同步日程同步时间
    public static final String syncSysSch_Time = "syncSysSch_Time";
    public static final String syncSysSch_count = "syncSysSch_count";

    //开启同步日程提示
    public static final String  can_syncSysSch_Time_boolean = "can_syncSysSch_Time_boolean";

    public static final String NewSchAndTodoGuide = "NewSchAndTodoGuide";

    public static final String main_pageview_current_position_own = "main_pageview_current_position_own";

    //微信不用弹框
    public static final String checkGzhSubscrible_No_Ask_again = "checkGzhSubscrible_No_Ask_again";

    /**
     * The value has a "HANDLER_" prefix, so code using the field and code using the bare literal
     * refer to different entries.
     */
    public static final String checkGzhSubscrible_already_concern = "HANDLER_checkGzhSubscrible_already_concern";

    public static final String moveTaskToBack = "moveTaskToBack";
    /**
     * Same entry as storeIsDoMsg/getIsDoMsg.
     */
    public static final String isdo_sys_msg = "isdo_sys_msg";

    public static final String send_notice_count = "send_notice_count";
    public static final String ES_LOG_PV_PAGE_NAME = "es_log_pv_page_name";

    public static final String sch_max_image_num = "sch_max_image_num";
    public static final String todo_max_image_num = "todo_max_image_num";

    public static final String showEditVerLowCode = "showEditVerLowCode";
    public static final String showEditVerLowMsg = "showEditVerLowMsg";

    public static final String USER_DATA_PRAPARE_FINISH_TAG = "USER_DATA_PRAPARE_FINISH_TAG";

    // 判断是否需要清理db和缓存
    public static final String PrepareDataForLoginedUser_Code= "PrepareDataForLoginedUser_Code";
    public static final String PrepareDataForLoginedUser_Clear_app_db_cache = "PrepareDataForLoginedUser_Clear_app_db_cache";

    public static final String checkUpdateVersionTime = "checkUpdateVersionTime";
    public static final String syn_schedule_to_server = "syn_schedule_to_server";

    public static final String sidebar_load_userinfo_addfri_json = "sidebar_load_userinfo_addfri_json";
    public static final String sidebar_load_userinfo_all_json = "sidebar_load_userinfo_all_json";

    //闹钟重新设定的时间
    public static final String reSetAlarm_Time = "reSetAlarm_Time";

    //显示他人可见权限
    public static final String XW_SEE_ME_PERMISSION = "XW_SEE_ME_PERMISSION";
    public static final String DW_SEE_ME_PERMISSION = "DW_SEE_ME_PERMISSION";
    public static final String MycurrentTabIndex = "MycurrentTabIndex";

    //捕获 SQLiteFullException
    public static final String CatchSQLiteFullException = "CatchSQLiteFullException";

    // 上次登录时间
    public static final String my_last_loginin_time = "my_last_loginin_time";
    public static final String HX_INIT = "HX_INIT";
    public static final String HX_LOGIN_STATE = "HX_LOGIN_STATE";
    public static final String HX_LOGIN_USERNAME = "HX_LOGIN_USERNAME";
    public static final String HX_LOGIN_PASSWORD = "HX_LOGIN_PASSWORD";

    public static final String HODONG_STATE = "HODONG_STATE";
    public static final String HODONG_LOADUSERINFO = "HODONG_LOADUSERINFO";

    public static final String HAS_NEW_VERSION_APP_JSON = "HAS_NEW_VERSION_APP_JSON";

    /**
     * 新手引导是否执行过
     */
    public static final String NEWUSER_GUIDE_MAIN_PAGE = "NEWUSER_GUIDE_MAIN_PAGE";
    public static final String NEWUSER_GUIDE_yuyinluruyindao = "NEWUSER_GUIDE_";
    public static final String NEWUSER_GUIDE_分享一天日程 = "NEWUSER_GUIDE_分享一天日程";
    public static final String NEWUSER_GUIDE_分享一周日程 = "NEWUSER_GUIDE_分享一周日程";
    public static final String NEWUSER_GUIDE_baomirichengyidao = "NEWUSER_GUIDE_baomirichengyidao";
    public static final String NEWUSER_GUIDE_qiehuanshitu = "NEWUSER_GUIDE_qiehuanshitu";
    public static final String NEWUSER_GUIDE_sch_share = "NEWUSER_GUIDE_sch_share";
    public static final String NEWUSER_GUIDE_CREATESCH = "NEWUSER_GUIDE_CREATESCH";
    public static final String NEWUSER_GUIDE_SETPOW = "NEWUSER_GUIDE_SETPOW";

    public static final String STSTUS_HAS_SYSN_TEAM = "STSTUS_HAS_SYSN_TEAM";

    public static final String SYSN_FRIEND_MUST_ONCE = "SYSN_FRIEND_MUST_ONCE";

    // 订阅公众号标记时间
    public static final String checkGzhSubscrible_already_concern_time = "checkGzhSubscrible_already_concern_time";

    // 标记，是否进行了补丁升级
    public static final String PATCH_LOCAL_LOADED = "PATCH_LOCAL_LOADED";

    public static final String XIAOWEI_TIPS_SYSTEM_COUNT_LAST_MS = "XIAOWEI_TIPS_SYSTEM_COUNT_LAST_MS";
    public static final String XW_TIPS_ANIM = "XW_TIPS_ANIM";

    public static final String TEXTSIZE_IS_LARGE = "TEXTSIZE_IS_LARGE";

    /**
     * Assigned inside the constructor call, in the same expression that uses the package name as
     * the preferences file name.
     */
    private String packName = "";
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static MyPreference prefer;
    /**
     * Handle to the package-named preferences file; every read and write in the class goes through
     * it.
     */
    private SharedPreferences settings;

    /**
     * Private, so the only instance is the one getInstance creates; all data lands in one file
     * named after the package.
     */
    private MyPreference(Context context) {
        settings = context.getSharedPreferences(packName = context.getPackageName(),
            Context.MODE_APPEND);
    }

    /**
     * The context matters only on the first call. For example, if an Activity is passed first, the
     * instance built from it is the one every later call returns, whatever context those calls
     * pass.
     */
    public static MyPreference getInstance(Context appContext) {
        if (prefer == null) {
            prefer = new MyPreference(appContext);
        }
        return prefer;
    }

    /**
     * Takes the context from MyApp.getMyApplicationContext(); once the instance exists, that
     * context is fetched but not used.
     */
    public static MyPreference getInstance() {
        Context c = MyApp.getMyApplicationContext();
        return getInstance(c);
    }

    /**
     * Both sync flags read false until the matching store method has written them.
     */
    public boolean getSyncUserState() {
        return settings.getBoolean("syncuserstate", false);
    }

    public boolean getSyncSysState() {
        return settings.getBoolean("syncsyssch", false);
    }

    public void storeSyncUserState(boolean syncUserState) {
        settings.edit().putBoolean("syncuserstate", syncUserState).apply();
    }

    public void storeSyncSysSch(boolean syncSysSch) {
        settings.edit().putBoolean("syncsyssch", syncSysSch).apply();
    }

    /**
     * Stored as int under "psShowYue"; 0 when never written.
     */
    public void storeShowYue(int showYue) {
        settings.edit().putInt("psShowYue", showYue).apply();
    }

    public int getShowYue() {
        return settings.getInt("psShowYue", 0);
    }

    /**
     * The parameter name matches storeShowYue, but the key here is "psShowSuperPow".
     */
    public void storeShowSuperPow(int showYue) {
        settings.edit().putInt("psShowSuperPow", showYue).apply();
    }

    public int getShowSuperPow() {
        return settings.getInt("psShowSuperPow", 0);
    }

    /**
     * Defaults to 0 before the first store, so any positive version code compares greater than the
     * unset value.
     */
    public void storeOldVersionCode(int showYue) {
        settings.edit().putInt("OldVersionCode", showYue).apply();
    }

    public int getOldVersionCode() {
        return settings.getInt("OldVersionCode", 0);
    }

    /**
     * The guide and receive counters below are plain ints that read 0 until first stored.
     */
    public void storeViewCalendarNum(int num) {
        settings.edit().putInt("viewCalendarGuide", num).apply();
    }

    public int getViewCalendarNum() {
        return settings.getInt("viewCalendarGuide", 0);
    }

    public void storeNewCalendarNum(int num) {
        settings.edit().putInt("newCalendarGuide", num).apply();
    }

    public int getNewCalendarNum() {
        return settings.getInt("newCalendarGuide", 0);
    }

    public void storeCalReceiveNum(int num) {
        settings.edit().putInt("calReceiveNum", num).apply();
    }

    public int getCalReceiveNum() {
        return settings.getInt("calReceiveNum", 0);
    }

    public void storeMainGuideNum(int num) {
        settings.edit().putInt("mainGuideNum", num).apply();
    }

    public int getMainGuideNum() {
        return settings.getInt("mainGuideNum", 0);
    }

    /**
     * Boolean flags for the first permission setup; they read false until set.
     */
    public void storeMainPermission(boolean is) {
        settings.edit().putBoolean("main_first_set_permission", is).apply();
    }

    public boolean getMainPermission() {
        return settings.getBoolean("main_first_set_permission", false);
    }

    public void storeAddFriPermission(boolean is) {
        settings.edit().putBoolean("addfri_first_set_permission", is).apply();
    }

    public boolean getAddFriPermission() {
        return settings.getBoolean("addfri_first_set_permission", false);
    }

    public void storeIsDoMsg(boolean is) {
        settings.edit().putBoolean("isdo_sys_msg", is).apply();
    }

    public boolean getIsDoMsg() {
        return settings.getBoolean("isdo_sys_msg", false);
    }

    /**
     * Unguarded String stores: the getters below return null when nothing was saved.
     */
    public void storeLoginStyle(String style) {
        settings.edit().putString("loginStyle", style).apply();

    }

    public String getLoginStyle() {
        return settings.getString("loginStyle", null);
    }


    public void storeAddrList(String addrList) {
        settings.edit().putString("addrList", addrList).apply();

    }

    public String getAddrList() {
        return settings.getString("addrList", null);
    }


    /**
     * Auto-login flag; false until stored.
     */
    public void storeAutoState(boolean autoState) {
        settings.edit().putBoolean("loginautostate", autoState).apply();
    }

    public boolean getAutoState() {
        return settings.getBoolean("loginautostate", false);
    }


    /**
     * Written without a guard; the getter's "" default is what getKeyWithUserId sees before any
     * login.
     */
    public void storeLoginUserId(String userid) {
        settings.edit().putString("loginUserId", userid).apply();

    }

    public String getLoginUserId() {
        return settings.getString("loginUserId", "");
    }

    public void storeLoginUserPasswd(String passwd) {
        // Values that StringUtil.isNull accepts are ignored, so this method cannot overwrite or
        // erase an already stored password.
        if (StringUtil.isNull(passwd)) {
            return;
        }
        settings.edit().putString("loginPasswd", passwd).apply();
    }

    public String getLoginUserPasswd() {
        return settings.getString("loginPasswd", "");
    }


    public void storeLoginCompId(String compid) {
        // Same guard as the password: a value rejected by isNull leaves the previous company id
        // unchanged.
        if (StringUtil.isNull(compid)) {
            return;
        }
        settings.edit().putString("loginComId", compid).apply();
    }

    public String getLoginCompId() {
        return settings.getString("loginComId", "");
    }

    public void storeMySess(String mysess) {
        // Session string kept only when isNull rejects it; otherwise the old session stays and
        // getMysess keeps returning it.
        if (StringUtil.isNull(mysess)) {
            return;
        }
        settings.edit().putString("loginMySess", mysess).apply();
    }

    public String getMysess() {
        return settings.getString("loginMySess", "");
    }

    /**
     * No guard here. SharedPreferences.Editor.putString with null removes the entry, after which
     * getUserName returns its null default.
     */
    public void storeUserName(String name) {
        settings.edit().putString("userName", name).apply();
    }

    public String getUserName() {
        return settings.getString("userName", null);
    }


    /**
     * Unguarded like storeUserName. The entry here is "password", separate from "loginPasswd" used
     * by storeLoginUserPasswd.
     */
    public void storePassword(String password) {
        settings.edit().putString("password", password).apply();
    }

    public String getPassword() {
        return settings.getString("password", null);
    }


    public void storeIpServer(String ipServer) {
        // Writes only when StringUtil.isNotNull(ipServer) holds; otherwise the earlier value
        // stays.
        if (!StringUtil.isNotNull(ipServer)) {
            return;
        }
        settings.edit().putString("ipString", ipServer).apply();
    }

    public void storeAlarmTime(String ms) {
        // The alarm time is kept as a String under "alarmTime" even though the parameter is named
        // ms; getAlarmTime returns null until it is set.
        if (!StringUtil.isNotNull(ms)) {
            return;
        }
        settings.edit().putString("alarmTime", ms).apply();
    }

    public String getAlarmTime() {
        return settings.getString("alarmTime", null);
    }

    /**
     * No guard; getDefaultSchAlarm falls back to "0" when the entry is absent or removed.
     */
    public void storeDefaultSchAlarm(String string) {
        settings.edit().putString("schedule_sch_alarm", string).apply();
    }

    public String getDefaultSchAlarm() {
        return settings.getString("schedule_sch_alarm", "0");
    }

    /**
     * @param string 08:30
     */
    public void storeDefaultTodoAlarm(String string) {
        // The javadoc example shows the expected "HH:mm" form, the same form as the "08:30"
        // default the getter returns.
        if (!StringUtil.isNotNull(string)) {
            return;
        }
        settings.edit().putString("schedule_todo_alarm", string).apply();
    }

    public String getDefaultTodoAlarm() {
        return settings.getString("schedule_todo_alarm", "08:30");
    }

    public void storeScheduleStar(String star) {
        // A value that isNotNull rejects is skipped; the getter then falls back to "B".
        if (!StringUtil.isNotNull(star)) {
            return;
        }
        settings.edit().putString("schedule_default_star", star).apply();
    }

    public String getScheduleStar() {
        return settings.getString("schedule_default_star", "B");
    }

    /**
     * 时间戳
     * @param ms
     */
    public void storeUpdateTime(long ms) {
        // Raw long timestamp; the getter returns 0 when none was stored.
        settings.edit().putLong("UpdateTimeMS", ms).apply();
    }

    public long getUpdateTime() {
        return settings.getLong("UpdateTimeMS", 0);
    }

    /**
     * Counters under "looknum" and "viewboxnum", read as 0 until stored.
     */
    public void storeLookNum(int num) {
        settings.edit().putInt("looknum", num).apply();
    }

    public int getLookNum() {
        return settings.getInt("looknum", 0);
    }

    public void storeViewBoxNum(int num) {
        settings.edit().putInt("viewboxnum", num).apply();
    }

    public int getViewBoxNum() {
        return settings.getInt("viewboxnum", 0);
    }

    // 同步pageview的时间
    public void storeSyncPageviewTime(long syncPageviewTime) {
        // Long under "syncPageviewTime"; 0L when never synced.
        settings.edit().putLong("syncPageviewTime", syncPageviewTime).apply();
    }

    public long getSyncPageviewTime() {
        return settings.getLong("syncPageviewTime", 0L);
    }

    public void storeUserImg(String userImg) {
        // Ignored when isNull accepts it; the getter defaults to "", while getName below defaults
        // to null, so callers must check the two differently.
        if (StringUtil.isNull(userImg)) {
            return;
        }
        settings.edit().putString("loginUserImg", userImg).apply();
    }

    public String getUserImg() {
        return settings.getString("loginUserImg", "");
    }

    public void storeName(String name) {
        // Same guard as storeUserImg; a rejected name keeps the previous "loginName".
        if (StringUtil.isNull(name)) {
            return;
        }
        settings.edit().putString("loginName", name).apply();
    }

    public String getName() {
        return settings.getString("loginName", null);
    }

    /**
     * 存储上次同步日程标记日的时间
     * @param timeMs
     */
    public void storeSyncSchMarkDayTime(long timeMs) {
        // Shares its key with the constant SYNC_SCH_MARKDAY_TIME.
        settings.edit().putLong("sync_sch_markday_time", timeMs).apply();
    }

    public long getSyncSchMarkDayTime() {
        return settings.getLong("sync_sch_markday_time", 0L);
    }

    public void storeWeChatInfo(String weinfo) {
        // Unguarded String; null removes the entry.
        settings.edit().putString("wechatinfo", weinfo).apply();
    }

    public String getWeChatInfo() {
        return settings.getString("wechatinfo", null);
    }


    public void clearLoginUserInfo() {
        // putString with null removes "loginUserId", so getLoginUserId returns "" afterwards and
        // the BindUserId methods stop prefixing keys. Only the id is cleared; password, session
        // and the other login fields remain.
        settings.edit().putString("loginUserId", null).apply();
    }


    /*********************extends ***************************/
    /**
     * 获取key，绑定userId
     */
    public String getKeyWithUserId(String key) {
        // Looks the user id up through the static getInstance(), which returns this same singleton
        // once it exists. For example, with id "42", key "flag" becomes "42flag", while "42flag"
        // is returned unchanged, so the prefix is never doubled. When no user is stored the id is
        // "", startsWith("") is always true, and the key comes back as given.
        String loginUserId = MyPreference.getInstance().getLoginUserId();
        if (!key.startsWith(loginUserId)) {
            return loginUserId + key;
        }
        return key;
    }

    /**
     * int 保存，绑定登录userId
     */
    public void setIntValueBindUserId(String key, int value) {
        // Prefixes the key, then follows the same file-and-cache write as setIntValue.
        setIntValue(getKeyWithUserId(key), value);
    }

    public void setIntValue(String key, int value) {
        // Writes the file first and then the cache. apply() updates the in-memory
        // SharedPreferences at once and writes to disk in the background.
        settings.edit().putInt(key, value).apply();
        MyPreferenceCache.INSTANCE.put(key, value);
    }

    /**
     * int 获取，绑定登录userId
     */
    public int getIntValueBindUserId(String key, int defaultValue) {
        return getIntValue(getKeyWithUserId(key), defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        // A cached Integer wins. If the cache entry is missing or holds another type, the file
        // value or the default is returned. For example, after setIntValue("k", 5),
        // getIntValue("k", 0) returns 5 from the cache.
        Object o = MyPreferenceCache.INSTANCE.get(key);
        if (o != null && o instanceof Integer) {
            int value = (int) o;
            return value;
        } else {
            int value = settings.getInt(key, defaultValue);
            return value;
        }
    }

    public int getIntValue(String key) {
        // Reads the file only, bypassing MyPreferenceCache, and returns -1 when the key is absent.
        return settings.getInt(key, -1);
    }


    /**
     * Per-user long setter: prefixes the key, then uses setLongValue.
     */
    public void setLongValueBindUserId(String key, long value) {
        setLongValue(getKeyWithUserId(key), value);
    }

    public void setLongValue(String key, long value) {
        // Same two-step write as setIntValue, with the value stored as a long.
        settings.edit().putLong(key, value).apply();
        MyPreferenceCache.INSTANCE.put(key, value);
    }

    public long getLongValueBindUserId(String key, long defaultValue) {
        // Per-user long getter built on getLongValue.
        return getLongValue(getKeyWithUserId(key), defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        Object o = MyPreferenceCache.INSTANCE.get(key);
        // The cached object must be a Long. An Integer cached under the same key by setIntValue
        // fails this test, so the read falls through to settings.getLong.
        if (o != null && o instanceof Long) {
            long value = (long) o;
            return value;
        } else {
            long value = settings.getLong(key, defaultValue);
            return value;
        }
    }

    /**
     * boolean 保存，绑定登录userId
     */
    public void setBooleanValueBindUserId(String key, boolean value) {
        // Prefixes the key, then stores through setBooleanValue.
        setBooleanValue(getKeyWithUserId(key), value);
    }

    public void setBooleanValue(String key, boolean value) {
        // File write followed by cache put, in the same order as the int and long setters.
        settings.edit().putBoolean(key, value).apply();
        MyPreferenceCache.INSTANCE.put(key, value);
    }

    /**
     * boolean 获取，绑定登录userId
     */
    public boolean getBooleanValueBindUserId(String key, boolean defaultValue) {
        // Per-user boolean read through getBooleanValue.
        return getBooleanValue(getKeyWithUserId(key), defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        Object o = MyPreferenceCache.INSTANCE.get(key);
        // Only a cached Boolean short-circuits; otherwise the file value or defaultValue is
        // returned.
        if (o != null && o instanceof Boolean) {
            boolean value = (boolean) o;
            return value;
        } else {
            boolean value = settings.getBoolean(key, defaultValue);
            return value;
        }
    }

    /**
     * String 保存，绑定登录userId
     */
    public void setStringValueBindUserId(String key, String value) {
        // Prefixes the key and delegates to setStringValue.
        setStringValue(getKeyWithUserId(key), value);
    }

    public void setStringValue(String key, String value) {
        // A null value removes the file entry through putString and is still handed to the cache
        // put.
        settings.edit().putString(key, value).apply();
        MyPreferenceCache.INSTANCE.put(key, value);
    }

    /**
     * String 获取，绑定登录userId
     */
    public String getStringValueBindUserId(String key) {
        // Per-user read with a null default.
        return getStringValue(getKeyWithUserId(key));
    }

    public String getStringValue(String key) {
        // Defaults to null, unlike the fixed-key getters that default to "".
        return getStringValue(key, null);
    }

    public String getStringValueBindUserId(String key, String defaultValue) {
        // Prefixes the key, then reads through the cached getStringValue with the caller's
        // default.
        String str = getStringValue(getKeyWithUserId(key), defaultValue);

        return str;
    }

    public String getStringValue(String key, String defaultValue) {
        Object o = MyPreferenceCache.INSTANCE.get(key);
        // A cached String is returned as is; for any other case the file value or defaultValue is
        // returned.
        if (o != null && o instanceof String) {
            String value = (String) o;
            return value;
        } else {
            String value = settings.getString(key, defaultValue);
            return value;
        }
    }
}
