package cn.com.fensanix.vxia.util;

import android.Manifest;

/**
 * 应用用到的权限名，也用作各权限说明文字的存储键
 */
public class PermissionManager {
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String FOREGROUND_SERVICE = Manifest.permission.FOREGROUND_SERVICE;
    public static final String READ_CALENDAR = Manifest.permission.READ_CALENDAR;
    public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
}
