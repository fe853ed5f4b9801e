/*
 * Gathers the app's fixed values in one class made only of static fields, with no methods and no
 * instance state. The fields are user IDs, request and result codes, broadcast action strings,
 * storage paths, spans of time in milliseconds, and lookup tables that turn stored codes into
 * display text. Callers read the fields directly. The storage path fields are computed when the
 * class is first loaded, so the first access must come after the application context exists. A few
 * fields are not final and act as process-wide state shared by whatever code reads and writes
 * them.
 */
package cn.com.fensanix.vxia.constants;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    /**
     * Mutable static flag that starts true on each class load and holds for the rest of the
     * process; it is a plain field with no volatile or synchronization, so writes from other
     * threads are not guaranteed to be seen right away.
     */
    public static boolean canUsePush = true;// 本次用户进入app后，是否可用push

    /**
     * The two-account pairs below share the "hx_" prefix used by the SYS_ IDs further down, so all
     * of these can be compared against the same kind of user ID string.
     */
    public static final String XW_USERNAME = "hx_9999";
    public static final String XW_AVTAR = "head_xw.jpg";

    public static final String DW_USERNAME = "hx_1111";
    public static final String DW_AVTAR = "head_dw.jpg";

    /**
     * These two codes sit inside the 8 to 21 range of request codes further down, and none of the
     * values in that range repeats.
     */
    public static final int CONT_ADD_FRI = 19;
    public static final int RES_CONT_ADD_FRI = 18;
    /**
     * Broadcast action strings only work if the sender and the receiver's IntentFilter use the
     * exact same text, so renaming one of these means changing both sides.
     */
    public static final String ACTION_PicContentObserver = "com.vxia.PicContentObserver";

    /**
     * Marker names for list rows; they share the "item_" prefix and must stay distinct from each
     * other.
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String ADD_FRIENDS = "item_add_friends";
    public static final String ADD_OWNER = "item_add_owner";
    public static final String CREATE_NEWFRI_USERNAME = "item_create_newfri";
    public static final String CREATE_DISCUSSIONGROUP_USERNAME = "item_create_discussiongroups";
    public static final String GROUP_USERNAME = "item_groups";

    /**
     * The value 4 also appears as G3G_CONNECTED, so an int alone does not show which group it
     * comes from; compare it only against constants from the group the caller expects.
     */
    public static final int INVITE_FRI = 4;

    /**
     * Network states numbered 3 to 7, one value each, so a switch on them needs no shared cases.
     */
    public static final int WIFI_CONNECTED = 3;
    public static final int G3G_CONNECTED = 4;
    public static final int NETWORK_NOT_CONNECTED = 5;
    public static final int WIFI_NOT_OPEN = 6;
    public static final int WIFI_NOT_CONNECTED = 7;

    /**
     * The keys are minutes before the event, stored as strings, so a lookup must use the string
     * form, for example String.valueOf(30) gives "提前30分钟". Worked example: "1440" is 24 × 60
     * minutes, one day; "4320" is 3 × 1440, three days. "-1" means no reminder and "0" means on
     * time. The double-brace form builds an anonymous HashMap subclass, and its contents stay
     * changeable even though the reference is final.
     */
    public static final Map<String, String> alarmMap = new HashMap<String, String>() {{
        put("-1", "不提醒");
        put("0", "准点提醒");
        put("5", "提前5分钟");
        put("10", "提前10分钟");
        put("15", "提前15分钟");
        put("30", "提前30分钟");
        put("60", "提前1小时");
        put("120", "提前2小时");
        put("1440", "提前1天");
        put("2880", "提前2天");
        put("4320","提前3天");

    }};

    /**
     * Same scheme as alarmMap, but the keys count days instead of minutes: "0" is the same day,
     * "7" one week and "14" two weeks. Since "5" and "-1" appear in both maps with different
     * meanings, pick the map by item type before looking up a key.
     */
    public static final Map<String, String> todoAlarmMap = new HashMap<String, String>() {{
        put("-1", "不提醒");
        put("0", "当天提醒");
        put("1", "提前1天");
        put("3", "提前3天");
        put("5", "提前5天");
        put("7", "提前1周");
        put("14", "提前2周");
    }};

    /**
     * Four letter codes covering every pairing of important or not with urgent or not, A being
     * important and urgent and D neither.
     */
    public static final Map<String, String> starMap = new HashMap<String, String>() {{
        put("A", "重要 紧急");
        put("B", "重要 不紧急");
        put("C", "不重要 紧急");
        put("D", "不重要 不紧急");

    }};
    /**
     * Mutable static string that starts empty; whatever writes it last decides the value every
     * later reader sees.
     */
    public static String showDetailCalendarSelectedDialog_deleteTag = "";
    public static final String EXTRA_BUNDLE_WIDGET="widget_bundle";//给widget定义的中转bundle
    public static final String ACTION_UPDATE_APPWIDGET="com.vxia.widget.UPDATE_APPWIDGET";//给widget定义的静态广播

    /**
     * Not final, so it can be reassigned at run time even though it starts as a plain file
     * extension.
     */
    public static String NEW_APKNAME_SUFFIX = ".apk";
    /**
     * Header markers for grouped lists; most are one character, but OwnHeader is a three-letter
     * word, so code that assumes a single-character header must treat it separately.
     */
    public static final String CommonHeader = "#"; //其他
    public static final String CommonHeader_New = "☆"; //其他
    public static final String RecommendHeader = "$"; //推荐
    public static final String StarHeader = "*"; //星标好友
    public static final String OwnHeader = "own"; //聊天群组

    public static final String external_storage_root = "external_storage_root";
    public static final String SHARE_WEIXIN = "shareweixin";
    public static final String enableSlowWholeDocumentDraw = "enableSlowWholeDocumentDraw";

    /**
     * Folder name shared by every path below except VXIA_PATH_OLD, which keeps the separate "vxia"
     * folder, so changing this value moves the voice, image and image-cache folders together.
     */
    public static final String VXIA_PATH_BASE_NAME = "weiyue";

    /**
     * Like the paths below, this runs getExternalFilesDir(null).getPath() on the application
     * context during class loading. If getExternalFilesDir returns null, for example when shared
     * storage is not available, the chained getPath throws during static initialization and later
     * uses of Constants fail too. Each path ends in "/", so a file name can be appended directly.
     */
    public static final String VXIA_PATH_OLD = MyApp.getMyApplicationContext()
            .getExternalFilesDir(null).getPath()
            + "/vxia/";

    /**
     * Root of the app folder; VOICE_PATH, IMGAGE_PATH and UIL_IMGAGE_PATH each repeat the same
     * base and add one subfolder, so they always sit inside this directory.
     */
    public static final String VXIA_PATH = MyApp.getMyApplicationContext()
            .getExternalFilesDir(null).getPath()
            + "/"+VXIA_PATH_BASE_NAME+"/";
    public static final String VOICE_PATH = MyApp.getMyApplicationContext()
            .getExternalFilesDir(null).getPath()
            + "/"+VXIA_PATH_BASE_NAME+"/voice/";
    public static final String IMGAGE_PATH = MyApp.getMyApplicationContext()
            .getExternalFilesDir(null).getPath()
            + "/"+VXIA_PATH_BASE_NAME+"/image/";
    public static final String UIL_IMGAGE_PATH = MyApp.getMyApplicationContext()
            .getExternalFilesDir(null).getPath()
            + "/"+VXIA_PATH_BASE_NAME+"/UIL_IMAGE/";

    /**
     * The key is lowercased at build time to "activity.mainactivity", so callers must lowercase
     * their own name the same way before calling get, or the lookup returns null.
     */
    public static final Map<String, String> pageViewMap = new HashMap<String, String>() {{
        put("activity.MainActivity".toLowerCase(), "1");
    }};

    public static final String LOCAL_FOLDER_NAME = "local_folder_name";

    /**
     * How long a press must last, in milliseconds, before it counts as a hold to record: 300 ms,
     * three tenths of a second.
     */
    public static final long RECORD_BTN_PRESS_MS = 300L;// 按住说话时长

    /**
     * Durations in milliseconds built on one day = 24 × 60 × 60 × 1000 = 86,400,000. Worked
     * example: 2 × 86,400,000 = 172,800,000 here, and the long suffix keeps each literal a long.
     */
    public static final long SCH_OVER_TIME = 172800000L;// 2天
    public static final long UP_TIME_1 = 86400000L;// 1天
    /**
     * 3 × 86,400,000 = 259,200,000 and 7 × 86,400,000 = 604,800,000 for the next line, matching
     * the day counts in their comments.
     */
    public static final long UP_TIME_3 = 259200000L;// 3天
    public static final long UP_TIME_7 = 604800000L;// 7天

    /**
     * Type tags compared as plain strings; TYPE_TODO and TYPE_TODO2 differ only by the trailing
     * digit, so a startsWith check on TYPE_TODO would also match TYPE_TODO2.
     */
    public static final String TYPE_TODO = "vx_todo";
    public static final String TYPE_TODO2 = "vx_todo2";
    public static final String TYPE_IMG = "table_img";
    public static final String TYPE_VOICE = "table_voice";
    public static final String TYPE_SCH = "schedule";
    public static final String bucket = "imgs";
    public static final boolean openMqttUse = true;//mqtt开启使用
    public static final String proxySuffix = ".cn-bj.ufileos.com"; //代理后缀
    public static final int STATUS_SESSEXPIRE_COUNT = 5;
    /**
     * Both arrays have exactly twelve entries, so any index from 0 to 11 is valid in either one.
     */
    public static final int[] STAR_INTS = {R.drawable.star_1, R.drawable.star_2, R.drawable.star_3,
            R.drawable.star_4, R.drawable.star_5, R.drawable.star_6, R.drawable.star_7, R.drawable.star_8, R.drawable.star_9, R.drawable.star_10,
            R.drawable.star_11, R.drawable.star_12};
    /**
     * Zodiac sign names in the order Aquarius, Pisces, Aries and so on through Capricorn at index
     * 11.
     */
    public static final String[] STARS = {"水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎",
            "射手", "摩羯"};

    /**
     * An IANA zone ID that java.util.TimeZone.getTimeZone can resolve; it is UTC+8 with no
     * daylight saving.
     */
    public static final String DefaultTimeZone="Asia/Shanghai";//东八区 北京时间 默认时区
    /**
     * Network types stored as strings "1" to "3", unlike the int network states above, so
     * comparisons must use equals rather than ==.
     */
    public static final String NET_TYPE_WIFI = "1";
    public static final String NET_TYPE_2G = "2";
    public static final String NET_TYPE_3G = "3";
    /**
     * Membership levels numbered 0 to 4, from no membership at 0 to the team edition at 4, one
     * value each.
     */
    public static final int vip_no = 0;
    public static final int vip_reward = 1;
    public static final int vip_preorder = 2;
    public static final int vip_professionaledition = 3;
    public static final int vip_teamedition = 4;
    /**
     * 账号在其他设备是否登陆的标志位是从哪里传过来的
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    /**
     * 该key的常量指定account的键
     */
    public static final String ACCOUNT_isConflict = "isConflict";
    public static final String MqttUrl = "tcp://chat.messaging.example";
    /**
     * 系统 消息推送 主键
     */
    public static final String SYS_NOTICE_USER_ID = "hx_100";
    /**
     * The system account IDs share the "hx_" prefix with the other accounts, and each numeric part
     * here is different, so matching on the whole string tells the accounts apart.
     */
    public static final String SYS_INVITE_USER_ID = "hx_200";
    public static final String SYS_MY_DUO_REN_RI_CHENG = "hx_300";
    public static final String SYS_CUSTOM_USER_ID = "hx_400";

    public static final String SYS_MY_PACT_ID = "hx_110";

    public static final String SYS_VISITORS = "-1000";//游客在通讯录添加的角标 -1000比较靠上
    /**
     * 分享到朋友圈写日程 弹框
     */
    public static final int SHARE_ANYONE_SCH = 1;// 分享写日程 可任意写日程
    /**
     * Only two modes exist, 1 and 0; a check that tests for 1 treats every other value as the
     * one-extra-day mode.
     */
    public static final int SHARE_WEEK_SCH = 0;// 分享写日程 只多写一天日程

    /**
     * 显示 点击数量
     */
    public final static int SHOW_NUM= 1;

    /**
     * 选择图片
     */
    public static final int SELECT_IMAGE_NUM = 3;
    /**
     * Upper limits for picking images: 3 in one mode and 9 in the other.
     */
    public static final int SELECT_IMAGE_NUM_9 = 9;

    /**
     * 点击 now加载
     */
    public static final int CLICK_RETURN_TODAY_MAX_COUNT = 6;// 点击返回今天最大文件

    /**
     * Attribute key names attached to messages; the two "wd_message_type_" keys differ only in
     * their last word.
     */
    public static final String MESSAGE_ATTR_IS_WD_TYPE = "wd_message_type_schedule";
    public static final String MESSAGE_ATTR_IS_TEXTLINK_TYPE = "wd_message_type_textlink";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    /**
     * Request and result codes from 8 to 21 across this block and the earlier friend codes, each
     * value used once, so any of them can be a case in one onActivityResult switch.
     */
    public static final int MY_MEET_CONFIRM = 13;
    public static final int MY_MEET_REFUSE = 14;
    public static final int MY_MEET_UNTREATED = 15;
    public static final int MY_MEET_SCHVIEW = 16;
    public static final int ADD_FRI = 17;
    public static final int CHAT_FRI = 8;
    public static final int FOLDER_DEL = 9;
    public static final int FOLDER_EDIT = 10;
    public static final int NOTICE_VIEW = 11;
    public static final int NOTICE_DEL = 12;

    public static final int IMAGE_DEL = 20;
    public static final int COMMENT_IMAGE_DEL = 21;
    public static final int connTimeout_20s=10000;
    public static final int connTimeout_10s=10000;

    /**
     * Timeout in milliseconds: 5000 ms is five seconds.
     */
    public static final int connTimeout_5s = 5000;

    /**
     * Not final, so it can be reassigned at run time like the other non-final strings here.
     */
    public static String SCH_ADD_PICTURE = "sch_add_picture";

    public static String ALL_LOCAL_HOLIDAY = "'\u5143\u65e6','\u9ed1\u4eba\u65e5','\u814a\u516b\u8282','\u81d8\u516b\u7bc0','\u5c0f\u5bd2','\u5c0f\u5bd2','\u5927\u5bd2','\u5927\u5bd2','\u5c0f\u5e74','\u5c0f\u5e74','\u9664\u5915','\u9664\u5915','\u6625\u8282','\u6625\u7bc0','\u56fd\u9645\u9ebb\u98ce\u8282','\u9ebb\u98ce\u8282''\u570b\u969b\u9ebb\u98a8\u7bc0','\u9ebb\u98a8\u7bc0','\u4e16\u754c\u6e7f\u5730\u65e5','\u6e7f\u5730\u65e5','\u4e16\u754c\u6fd5\u5730\u65e5','\u6fd5\u5730\u65e5','\u7acb\u6625','\u7acb\u6625','\u56fd\u9645\u58f0\u63f4\u5357\u975e\u65e5','\u570b\u969b\u8072\u63f4\u5357\u975e\u65e5','\u56fd\u9645\u6c14\u8c61\u8282','\u6c14\u8c61\u8282','\u570b\u969b\u6c23\u8c61\u7bc0','\u6c23\u8c61\u7bc0','\u5143\u5bb5\u8282','\u5143\u5bb5\u7bc0','\u60c5\u4eba\u8282','\u60c5\u4eba\u7bc0','\u96e8\u6c34','\u96e8\u6c34','\u7b2c\u4e09\u4e16\u754c\u9752\u5e74\u65e5','\u9752\u5e74\u65e5''\u7b2c\u4e09\u4e16\u754c\u9752\u5e74\u65e5','\u9f99\u62ac\u5934','\u9f8d\u62ac\u982d','\u4e16\u754c\u5c45\u4f4f\u6761\u4ef6\u8c03\u67e5\u65e5','\u4e16\u754c\u5c45\u4f4f\u689d\u4ef6\u8abf\u67e5\u65e5','\u56fd\u9645\u6d77\u8c79\u65e5','\u570b\u969b\u6d77\u8c79\u65e5','\u5168\u56fd\u7231\u8033\u65e5','\u5168\u570b\u611b\u8033\u65e5','\u5b66\u96f7\u950b\u65e5','\u5b78\u96f7\u92d2\u65e5','\u60ca\u86f0','\u9a5a\u87c4''\u4e09\u516b\u5987\u5973\u8282','\u4e09\u516b\u5a66\u5973\u7bc0','\u690d\u6811\u8282','\u690d\u6a39\u7bc0','\u767d\u8272\u60c5\u4eba\u8282','\u767d\u8272\u60c5\u4eba\u7bc0','\u6d88\u8d39\u8005\u6743\u76ca\u65e5','\u6d88\u8cbb\u8005\u6b0a\u76ca\u65e5','\u56fd\u9645\u822a\u6d77\u65e5','\u570b\u969b\u822a\u6d77\u65e5','\u4e16\u754c\u65e0\u8089\u65e5','\u4e16\u754c\u7121\u8089\u65e5','\u6625\u5206','\u6625\u5206''\u4e16\u754c\u7761\u7720\u65e5','\u4e16\u754c\u7761\u7720\u65e5','\u4e16\u754c\u6c34\u65e5','\u4e16\u754c\u6c34\u65e5','\u4e16\u754c\u6c14\u8c61\u65e5','\u4e16\u754c\u6c23\u8c61\u65e5','\u611a\u4eba\u8282','\u611a\u4eba\u7bc0','\u56fd\u9645\u513f\u7ae5\u56fe\u4e66\u65e5','\u570b\u969b\u5152\u7ae5\u5716\u66f8\u65e5','\u5bd2\u98df\u8282','\u5bd2\u98df\u7bc0','\u6e05\u660e\u8282','\u6e05\u660e\u7bc0','\u4e16\u754c\u536b\u751f\u65e5''\u4e16\u754c\u885b\u751f\u65e5','\u4e16\u754c\u5e15\u91d1\u68ee\u75c5\u65e5','\u4e16\u754c\u5e15\u91d1\u68ee\u75c5\u65e5','\u590d\u6d3b\u8282','\u5fa9\u6d3b\u7bc0','\u8c37\u96e8','\u7a40\u96e8','\u4e16\u754c\u5730\u7403\u65e5','\u4e16\u754c\u5730\u7403\u65e5','\u4e16\u754c\u8bfb\u4e66\u65e5','\u4e16\u754c\u8b80\u66f8\u65e5','\u4e16\u754c\u513f\u7ae5\u65e5','\u4e16\u754c\u5152\u7ae5\u65e5','\u77e5\u8bc6\u4ea7\u6743\u65e5''\u667a\u6167\u8ca1\u7522\u6b0a\u65e5','\u5168\u56fd\u4ea4\u901a\u5b89\u5168\u53cd\u601d\u65e5','\u5168\u570b\u4ea4\u901a\u5b89\u5168\u53cd\u601d\u65e5','\u56fd\u9645\u52b3\u52a8\u8282','\u52b3\u52a8\u8282','\u570b\u969b\u52de\u52d5\u7bc0','\u52de\u52d5\u7bc0','\u4f5b\u8bde','\u4f5b\u8a95','\u4e94\u56db\u9752\u5e74\u8282','\u4e94\u56db\u9752\u5e74\u7bc0','\u7acb\u590f','\u7acb\u590f','\u4e16\u754c\u7ea2\u5341\u5b57\u65e5','\u4e16\u754c\u7d05\u5341\u5b57\u65e5''\u4e16\u754c\u5fae\u7b11\u65e5','\u4e16\u754c\u5fae\u7b11\u65e5','\u56fd\u9645\u62a4\u58eb\u8282','\u570b\u969b\u8b77\u58eb\u7bc0','\u6bcd\u4eb2\u8282','\u6bcd\u89aa\u7bc0','\u56fd\u9645\u5bb6\u5ead\u65e5','\u570b\u969b\u5bb6\u5ead\u65e5','\u4e16\u754c\u7535\u4fe1\u65e5','\u4e16\u754c\u96fb\u4fe1\u65e5','\u56fd\u9645\u535a\u7269\u9986\u65e5','\u570b\u969b\u535a\u7269\u9928\u65e5','\u5c0f\u6ee1','\u5c0f\u6eff','\u5168\u56fd\u52a9\u6b8b\u65e5''\u5168\u570b\u52a9\u6b98\u65e5','\u7aef\u5348\u8282','\u7aef\u5348\u7bc0','\u4e94\u5345\u8fd0\u52a8\u7eaa\u5ff5','\u4e94\u5345\u904b\u52d5\u7d00\u5ff5','\u4e16\u754c\u65e0\u70df\u65e5','\u4e16\u754c\u7121\u7159\u65e5','\u516d\u4e00\u513f\u7ae5\u8282','\u516d\u4e00\u5152\u7ae5\u7bc0','\u4e16\u754c\u73af\u5883\u65e5','\u4e16\u754c\u74b0\u5883\u65e5','\u8292\u79cd','\u8292\u7a2e','\u5168\u56fd\u7231\u773c\u65e5','\u5168\u570b\u611b\u773c\u65e5''\u4e2d\u56fd\u4eba\u53e3\u65e5','\u4e2d\u570b\u4eba\u53e3\u65e5','\u7236\u4eb2\u8282','\u7236\u89aa\u7bc0','\u4e16\u754c\u96be\u6c11\u65e5','\u4e16\u754c\u96e3\u6c11\u65e5','\u590f\u81f3','\u590f\u81f3','\u4e2d\u56fd\u513f\u7ae5\u6148\u5584\u6d3b\u52a8\u65e5','\u4e2d\u570b\u5152\u7ae5\u6148\u5584\u6d3b\u52d5\u65e5','\u56fd\u9645\u5965\u6797\u5339\u514b\u65e5','\u570b\u969b\u5967\u6797\u5339\u514b\u65e5','\u5168\u56fd\u571f\u5730\u65e5''\u5168\u570b\u571f\u5730\u65e5','\u56fd\u9645\u7981\u6bd2\u65e5','\u570b\u969b\u7981\u6bd2\u65e5','\u4e16\u754c\u9752\u5e74\u8054\u6b22\u8282','\u4e16\u754c\u9752\u5e74\u806f\u6b61\u7bc0','\u4e2d\u56fd\u5171\u4ea7\u515a\u8bde\u751f\u65e5','\u4e2d\u570b\u5171\u7522\u9ee8\u8a95\u751f\u65e5','\u9999\u6e2f\u56de\u5f52\u65e5','\u9999\u6e2f\u56de\u6b78\u65e5','\u56fd\u9645\u4f53\u80b2\u8bb0\u8005\u65e5','\u570b\u969b\u9ad4\u80b2\u8a18\u8005\u65e5''\u56fd\u9645\u63a5\u543b\u65e5','\u570b\u969b\u63a5\u543b\u65e5','\u6297\u65e5\u6218\u4e89\u7eaa\u5ff5\u65e5','\u6297\u65e5\u6230\u722d\u7d00\u5ff5\u65e5','\u5c0f\u6691','\u5c0f\u6691','\u4e16\u754c\u4eba\u53e3\u65e5','\u4e16\u754c\u4eba\u53e3\u65e5','\u5927\u6691','\u5927\u6691','\u975e\u6d32\u5987\u5973\u65e5','\u975e\u6d32\u5a66\u5973\u65e5','\u516b\u4e00\u5efa\u519b\u8282','\u516b\u4e00\u5efa\u8ecd\u7bc0','\u56fd\u9645\u7535\u5f71\u8282''\u570b\u969b\u96fb\u5f71\u7bc0','\u7acb\u79cb','\u7acb\u79cb','\u65e5\u672c\u6295\u964d\u65e5','\u65e5\u672c\u6295\u964d\u65e5','\u5904\u6691','\u8655\u6691','\u4e03\u5915','\u4e03\u5915','\u6297\u65e5\u80dc\u5229\u7eaa\u5ff5\u65e5','\u6297\u65e5\u52dd\u5229\u7d00\u5ff5\u65e5','\u4e2d\u5143\u8282','\u4e2d\u5143\u7bc0','\u767d\u9732','\u767d\u9732','\u56fd\u9645\u626b\u76f2\u65e5','\u570b\u969b\u6383\u76f2\u65e5','\u6559\u5e08\u8282''\u6559\u5e2b\u7bc0','\u56fd\u9645\u81ed\u6c27\u5c42\u4fdd\u62a4\u65e5','\u570b\u969b\u81ed\u6c27\u5c64\u4fdd\u8b77\u65e5','\u4e16\u754c\u6e05\u6d01\u5730\u7403\u65e5','\u4e16\u754c\u6e05\u6f54\u5730\u7403\u65e5','\"\u4e5d\u4e00\u516b\"\u4e8b\u53d8\u7eaa\u5ff5\u65e5','\u4e5d\u4e00\u516b\u4e8b\u53d8\u7eaa\u5ff5\u65e5','\"\u4e5d\u4e00\u516b\"\u4e8b\u8b8a\u7d00\u5ff5\u65e5','\u4e5d\u4e00\u516b\u4e8b\u8b8a\u7d00\u5ff5\u65e5','\u56fd\u9645\u7231\u7259\u65e5','\u570b\u969b\u611b\u7259\u65e5','\u56fd\u9645\u548c\u5e73\u65e5''\u570b\u969b\u548c\u5e73\u65e5','\u4e16\u754c\u65e0\u8f66\u65e5','\u4e16\u754c\u7121\u8eca\u65e5','\u79cb\u5206','\u79cb\u5206','\u56fd\u9645\u804b\u4eba\u8282','\u570b\u969b\u807e\u4eba\u7bc0','\u4e16\u754c\u65c5\u6e38\u65e5','\u4e16\u754c\u65c5\u904a\u65e5','\u56fd\u5e86\u8282','\u570b\u6176\u65e5','\u4e2d\u79cb\u8282','\u4e2d\u79cb\u7bc0','\u4e16\u754c\u52a8\u7269\u65e5','\u4e16\u754c\u52d5\u7269\u65e5','\u5bd2\u9732','\u5bd2\u9732''\u4e16\u754c\u90ae\u653f\u65e5','\u4e16\u754c\u90f5\u653f\u65e5','\u8f9b\u4ea5\u9769\u547d\u7eaa\u5ff5\u65e5','\u8f9b\u4ea5\u9769\u547d\u7d00\u5ff5\u65e5','\u4e2d\u56fd\u5c11\u5e74\u5148\u950b\u961f\u8bde\u8fb0\u65e5','\u4e2d\u570b\u5c11\u5e74\u5148\u92d2\u968a\u8a95\u8fb0\u65e5','\u4e16\u754c\u6807\u51c6\u65e5','\u4e16\u754c\u6a19\u6e96\u65e5','\u56fd\u9645\u76f2\u4eba\u8282','\u570b\u969b\u76f2\u4eba\u7bc0','\u4e16\u754c\u7cae\u98df\u65e5''\u4e16\u754c\u7ce7\u98df\u65e5','\u56fd\u9645\u6d88\u9664\u8d2b\u56f0\u65e5','\u570b\u969b\u6d88\u9664\u8ca7\u56f0\u65e5','\u4e16\u754c\u4f20\u7edf\u533b\u836f\u65e5','\u4e16\u754c\u50b3\u7d71\u91ab\u85e5\u65e5','\u971c\u964d','\u971c\u964d','\u8054\u5408\u56fd\u65e5','\u806f\u5408\u570b\u65e5','\u91cd\u9633\u8282','\u91cd\u967d\u7bc0','\u4e16\u754c\u52e4\u4fed\u65e5','\u4e16\u754c\u52e4\u5109\u65e5','\u4e07\u5723\u8282','\u842c\u8056\u7bc0','\u7acb\u51ac''\u7acb\u51ac','\u4e2d\u56fd\u8bb0\u8005\u65e5','\u4e2d\u570b\u8a18\u8005\u65e5','\u4e16\u754c\u9752\u5e74\u8282','\u4e16\u754c\u9752\u5e74\u7bc0','\u5149\u68cd\u8282','\u5149\u68cd\u7bc0','\u4e16\u754c\u7cd6\u5c3f\u75c5\u65e5','\u4e16\u754c\u7cd6\u5c3f\u75c5\u65e5','\u56fd\u9645\u5927\u5b66\u751f\u8282','\u570b\u969b\u5927\u5b78\u751f\u7bc0','\u4e16\u754c\u95ee\u5019\u65e5','\u4e16\u754c\u554f\u5019\u65e5','\u5c0f\u96ea','\u5c0f\u96ea''\u611f\u6069\u8282','\u611f\u6069\u7bc0','\u4e16\u754c\u827e\u6ecb\u75c5\u65e5','\u4e16\u754c\u611b\u6ecb\u75c5\u65e5','\u56fd\u9645\u6b8b\u75be\u4eba\u65e5','\u570b\u969b\u6b98\u75be\u4eba\u65e5','\u5927\u96ea','\u5927\u96ea','\"\u4e00\u4e8c\u4e5d\"\u8fd0\u52a8\u7eaa\u5ff5\u65e5','\u4e00\u4e8c\u4e5d\u8fd0\u52a8\u7eaa\u5ff5\u65e5','\"\u4e00\u4e8c\u4e5d\"\u904b\u52d5\u7d00\u5ff5\u65e5','\u4e00\u4e8c\u4e5d\u904b\u52d5\u7d00\u5ff5\u65e5','\u4e16\u754c\u8db3\u7403\u65e5','\u4e16\u754c\u8db3\u7403\u65e5','\u4e16\u754c\u4eba\u6743\u65e5''\u4e16\u754c\u4eba\u6b0a\u65e5\u897f\u5b89\u4e8b\u53d8\u7eaa\u5ff5\u65e5','\u897f\u5b89\u4e8b\u8b8a\u7d00\u5ff5\u65e5','\u5357\u4eac\u5927\u5c60\u6740','\u5357\u4eac\u5927\u5c60\u6bba','\u6fb3\u95e8\u56de\u5f52\u65e5','\u6fb3\u9580\u56de\u6b78\u65e5','\u56fd\u9645\u7bee\u7403\u65e5','\u570b\u969b\u7c43\u7403\u65e5','\u51ac\u81f3','\u51ac\u81f3\u5e73\u5b89\u591c','\u5e73\u5b89\u591c','\u5723\u8bde\u8282','\u8036\u8a95\u7bc0','\u8056\u8a95\u7bc0','\u4e03\u5915\u8282','\u4e03\u5915\u7bc0'";

    /**
     * Three mutable static strings that each start empty and keep the last value written for the
     * rest of the process; they are lost when the process ends.
     */
    public static String last_out_trade_no = "";
    public static String last_out_type = "";
    public static String last_trade_jine="";//最近一次的交易金额

    /**
     * The "_FRI" variants repeat the base action text with a suffix, so a receiver registered for
     * one does not get broadcasts sent with the other.
     */
    public static final String INTENT_ACTION_SELECTED_DATA="com.vxia.vxia.INTENT_ACTION_SELECTED_DATA";//当选择日期之后，显示未到期的
    public static final String INTENT_ACTION_SELECTED_DATA_FRI="com.vxia.vxia.INTENT_ACTION_SELECTED_DATA_FRI";//当选择日期之后，显示未到期的
    public static final String INTENT_ACTION_CLICK_DATE="com.vxia.vxia.INTENT_ACTION_CLICK_DATE";//当选择预约的那一天时候
    public static final String INTENT_ACTION_CLICK_DATE_FRI="com.vxia.vxia.INTENT_ACTION_CLICK_DATE_FRI";//当选择预约的那一天时候
    public static final String INTENT_ACTION_needToRefreshCalendarBecauseOfChooseWeekAgain="com.vxia.vxia.needToRefreshCalendarBecauseOfChooseWeekAgain";
    public static final String INTENT_ACTION_HOMEPAGE="com.vxia.vxia.INTENT_ACTION_HOMEPAGE";
    public static final String INTENT_ACTION_TONEWSCHEDULE="com.vxia.vxia.INTENT_ACTION_TONEWSCHEDULE";
    public static final String INTENT_ACTION_FRI_REFRESH_CALENDAR_INFO_ADAPTER="com.vxia.vxia.INTENT_ACTION_FRI_REFRESH_CALENDAR_INFO_ADAPTER";


    /**
     * Action strings for broadcasts; like the ones above, senders and receivers must use identical
     * text.
     */
    public static final String INTENT_ACTION_huodong_readonly="com.vxia.vxia.INTENT_ACTION_huodong_readonly";//活动-广播
    public static final String INTENT_ACTION_huodong_yyhd="com.vxia.vxia.INTENT_ACTION_huodong_yyhd";//预约活动-广播
    public static final String INTENT_ACTION_huodong_yytc="com.vxia.vxia.INTENT_ACTION_huodong_yytc";//预约提醒-广播








    /**
     * Fetch page size and overall cap. Worked example: at 20 schedules per fetch, reaching the
     * 4000 cap takes 4000 / 20 = 200 fetches.
     */
    public static final int DisplaySchCount=20;//每次拉取日程个数
    public static final int CalendarTotalCount=4000;//最大数量

    /**
     * Refresh reasons numbered 7600 to 7606 with no gaps, so code can handle them as a range.
     */
    public static final int calendar_refresh_for_all=7600;//日历刷新所有
    public static final int calendar_refresh_for_annday_create=7601;//日历刷新添加纪念日
    public static final int calendar_refresh_for_annday_modify=7602;//日历刷新修改纪念日
    public static final int calendar_refresh_for_annday_delete=7603;//日历刷新删除纪念日
    public static final int calendar_refresh_for_schedule_create=7604;//日历刷新添加日程
    public static final int calendar_refresh_for_schedule_modify=7605;//日历刷新修改日程
    public static final int calendar_refresh_for_schedule_delete=7606;//日历刷新删除日程

    /**
     * 日程针对日程修改，删除，发起重复预约，重复预约新加响应删除日程的命令
     */
    public static final int re_sch_expand_cmd_for_re_sch=3;
    /**
     * Together with re_sch_expand_cmd_for_re_sch = 3, this group uses each value from 1 to 10
     * exactly once, so a switch can give every kind its own case.
     */
    public static final int re_sch_expand_oldVersionUpdate_for_re_sch=1;
    public static final int re_sch_expand_sys_data_for_re_sch=2;
    public static final int re_sch_expand_common_for_re_sch=4;//删除重复预约日程
    public static final int re_sch_expand_attendMeet_for_re_sch=5;//针对删除重复预约日程，邀请消息处理

    /**
     * Values 6 to 8 cover adding, deleting and deleting all repeating schedules, one step apart.
     */
    public static final int re_sch_expand_sch_add_for_re_sch=6;//日程新加
    public static final int re_sch_expand_sch_delete_for_re_sch=7;//日程删除
    public static final int re_sch_expand_sch_delete_all_for_re_sch=8;//重复预约日程修改删除所有

    /**
     * Values 9 and 10 handle adding and deleting anniversaries, directly after the schedule
     * values, so the numbering has no overlap.
     */
    public static final int re_sch_expand_sch_add_for_annday=9;//纪念日新加
    public static final int re_sch_expand_sch_delete_for_annday=10;//纪念日删除
}
