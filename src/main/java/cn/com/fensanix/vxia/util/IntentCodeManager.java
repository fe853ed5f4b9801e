package cn.com.fensanix.vxia.util;

/**
 * startActivityForResult 的请求码，各不相同
 */
public class IntentCodeManager {
    public static final int REQUEST_CODE_SCH_ALARM = 9001;
    public static final int REQUEST_CODE_SCH_Repeat = 9002;
    public static final int REQUEST_CODE_SCH_REDESC = 9003;
    public static final int REQUEST_CODE_SCHVOICE = 9004;
    public static final int REQUEST_CODE_TODOVOICE = 9005;
    public static final int REQUEST_CODE_SELECT_TODO = 9006;
    public static final int REQUEST_CODE_NEW_FOLDER = 9007;
    public static final int REQUEST_CODE_ANNDAYS_ALARM = 9008;
    public static final int REQUEST_CODE_ANNDAY_REDESC = 9009;
    public static final int Request_AnndaysNewActivity_CODE = 9010;
    public static final int REQUEST_CODE_GETIMAGE_CAMERA = 9011;
    public static final int REQUEST_CODE_GETIMAGE_BYCROP = 9012;
    public static final int REQUEST_CODE_GETIMAGE_DEL = 9013;
    public static final int REQUEST_CODE_GETIMAGE_MEMO = 9014;
    public static final int REQUEST_CODE_GETIMAGE_MEMO_DEL = 9015;
    public static final int REQUEST_CODE_TeamCreateModify_GETUSERS = 9016;
}
