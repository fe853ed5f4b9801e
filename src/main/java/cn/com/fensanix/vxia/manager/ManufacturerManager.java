/*
 * Reports which device maker the app runs on by comparing one cached maker string, ignoring case,
 * against fixed names. The string is filled lazily from Build.MANUFACTURER on the first query. If
 * that is empty, it falls back to the value saved in preferences under "Manufacturer", and then to
 * "unknnown". The resolved value is written back to preferences. Every is...Manufacturer method
 * resolves the string first, so no comparison ever sees null.
 */
package cn.com.fensanix.vxia.manager;

import android.os.Build;

import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.StringUtil;

// define a single enum element
public enum ManufacturerManager {

    INSTANCE;
    /**
     * Cached maker name. It stays empty until initManufacturer fills it, and is then reused for
     * the life of the process.
     */
    private String Manufacturer;


    /**
     * Does work only while the field is null or empty. Once it is set, later calls return at once
     * without reading Build or preferences.
     */
    private void initManufacturer() {
        if (StringUtil.isNull(Manufacturer)) {
            Manufacturer = Build.MANUFACTURER; // 获取生产厂商
            if (StringUtil.isNull(Manufacturer)) {
                // A value saved by an earlier run covers a device that reports no maker.
                String mCurrentToken = MyPreference.getInstance().getStringValue("Manufacturer");
                if (StringUtil.isNull(mCurrentToken)) {
                    Manufacturer = "unknnown";
                } else {
                    Manufacturer = mCurrentToken;
                }
            }

            // Saves whichever value won, including the "unknnown" default, so a later run with an
            // empty Build value reads it back.
            MyPreference.getInstance().setStringValue("Manufacturer", Manufacturer);
        }
    }

    public boolean isVivoManufacturer() {
        initManufacturer();
        // equalsIgnoreCase lets a report that differs only in letter case still match.
        if (Manufacturer.equalsIgnoreCase("vivo")) {
            return true;
        }
        return false;
    }


    public boolean isHWManufacturer() {
        initManufacturer();
        if (Manufacturer.equalsIgnoreCase("huawei")) {
            return true;
        }
        return false;
    }


    public boolean isLetvManufacturer() {
        initManufacturer();
        // Two spellings are accepted here, and either one returns true.
        if (Manufacturer.equalsIgnoreCase("lemobile") || Manufacturer.equalsIgnoreCase("letv")) {
            return true;
        }
        return false;
    }

    public boolean is360Manufacturer() {
        initManufacturer();
        if (Manufacturer.equalsIgnoreCase("360")) {
            return true;
        }
        return false;
    }


    public boolean isMeizuManufacturer() {
        initManufacturer();
        if (Manufacturer.equalsIgnoreCase("meizu")) {
            return true;
        }
        return false;
    }


    public boolean isSamSungManufacturer() {
        initManufacturer();
        if (Manufacturer.equalsIgnoreCase("samsung")) {
            return true;
        }
        return false;
    }

    public boolean isOppoManufacturer() {
        initManufacturer();
        if (Manufacturer.equalsIgnoreCase("oppo")) {
            return true;
        }
        return false;
    }

    public boolean isOnePlusManufacturer() {
        initManufacturer();
        if (Manufacturer.equalsIgnoreCase("oneplus")) {
            return true;
        }
        return false;
    }

    public boolean isXMManufacturer() {
        initManufacturer();
        if (Manufacturer.equalsIgnoreCase("xiaomi")) {
            return true;
        }
        return false;
    }

    public boolean isYuLongManufacturer() {

        initManufacturer();
        if (Manufacturer.equalsIgnoreCase("YuLong")) {
            return true;
        }
        return false;
    }

    public boolean isOtherManufacturer() {
        initManufacturer();

        // Returns false only for the two makers matched by isXMManufacturer and isHWManufacturer.
        // For example, "unknnown" returns true.
        if (isXMManufacturer() || isHWManufacturer()) {
            return false;
        }

        return true;
    }

}
