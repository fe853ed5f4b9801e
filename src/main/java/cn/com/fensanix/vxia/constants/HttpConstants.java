/*
 * Shared constants for HTTP handling: the response field keys, numeric status codes, event names
 * for group changes, a header name, a user-id threshold and a download address.
 */
package cn.com.fensanix.vxia.constants;

public class HttpConstants {
    /**
     * A negative value lies outside the HTTP status range, so it cannot match a server status.
     */
    public static final int NET_ERROR = -100;
    public static final String STATUS_KEY = "status";

    public static final String MSG_KEY = "msg";

    public static final String MSG_OBJ = "obj";

    public static final String MSG_METHOD = "method";

    /**
     * The status codes are compared with the value read under STATUS_KEY.
     */
    public static final int STATUS_OK = 200;

    public static final int STATUS_NOREGIST = 602;

    public static final int STATUS_SESSEXPIRE = 604;

    public static final int STATUS_SESSEXPIRE_WX = 624;

    public static final String CHG_GROUP_ADMIN = "chg_group_admin";

    public static final String CHG_GROUP_DEL = "del_mygroup";

    /**
     * 参与人群群 会议变群类型的绑定的群类型
     */
    public static final String CHG_MEET_GRPID = "chg_meet_grpid";
    /**
     * user-agent
     */
    public static final String USER_AGENT = "User-Agent";
    /**
     * 大于此值为vxuid
     */
    public static final int MIN_VXUID = 10000;

    /**
     * 下载地址
     */
    public static final String down_url = "http://www.app-download.example/dl";
}
