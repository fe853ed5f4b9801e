/*
 * Works out the phone's ROM family once and caches it. The first isRom call reads system
 * properties through the getprop command in a fixed order: MIUI, EMUI, OPPO, vivo, then Smartisan.
 * After that it checks Build.DISPLAY for Flyme, and if nothing matches it uses the upper-cased
 * manufacturer. Later calls only compare against the cached type. The named helpers just pass a
 * fixed type string to isRom.
 */
package com.zentevia.message_push_library.manager

import android.content.ContentValues
import android.os.Build
import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * 获取手机品牌
 */
object RomUtils {

    /**
     * Holds the version text from the source that matched, or unknown when none did; it is written
     * only during detection.
     */
    private var romVersion: String? = null
    private var romType: String? = null

    fun isMiui(): Boolean = isRom("MIUI")

    fun isEmui(): Boolean = isRom("EMUI")

    fun isFlyme(): Boolean = isRom("FLYME")

    fun isOppo(): Boolean = isRom("OPPO")

    fun isVivo(): Boolean = isRom("VIVO")

    /**
     * 判断当前手机的系统依据其特有的系统属性
     * @param rom String
     * @return Boolean
     */
    fun isRom(rom: String): Boolean {
        // Detection runs only while romType is null; after that, every call is a single string
        // comparison.
        if (romType != null) {
            return romType == rom
        }
        //小米
        romVersion = getSystemProperty("ro.miui.ui.version.name")
        if (!TextUtils.isEmpty(romVersion)) {
            romType = "MIUI"
        } else {
            //华为
            romVersion = getSystemProperty("ro.build.version.emui")
            if (!TextUtils.isEmpty(romVersion)) {
                romType = "EMUI"
            } else {
                //OPPO
                romVersion = getSystemProperty("ro.build.version.opporom")
                if (!TextUtils.isEmpty(romVersion)) {
                    romType = "OPPO"
                } else {
                    //VIVO
                    romVersion = getSystemProperty("ro.vivo.os.version")
                    when {
                        !TextUtils.isEmpty(romVersion) -> {
                            romType = "VIVO"
                        }
                        else -> {
                            romVersion = getSystemProperty("ro.smartisan.version")
                            //锤子
                            if (!TextUtils.isEmpty(romVersion)) {
                                romType = "SMARTISAN"
                            } else {
                                //魅族
                                romVersion = Build.DISPLAY
                                // Flyme is recognized only when the build display string contains
                                // FLYME in any letter case.
                                if (romVersion != null && romVersion!!.toUpperCase().contains("FLYME")) {
                                    romType = "FLYME"
                                } else {
                                    romVersion = "unknown"
                                    // Fallback example: a manufacturer acme yields ACME, so
                                    // isRom("ACME") is true while all five named helpers return
                                    // false.
                                    romType = Build.MANUFACTURER.toUpperCase()
                                }
                            }
                        }
                    }
                }
            }
        }
        return romType == rom
    }

    /**
     * 获取系统属性
     * @param propName String
     * @return String?
     */
    fun getSystemProperty(propName: String): String? {
        val line: String?
        var input: BufferedReader? = null
        try {
            // Only the first output line is kept. An unset property gives an empty or null line,
            // and TextUtils.isEmpty in isRom treats both as absent.
            val p = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            line = input.readLine()
            input.close()
        } catch (ex: IOException) {
            Log.e(
                ContentValues.TAG,
                "Unable to read prop $propName", ex
            )
            // Only an IOException becomes null, which isRom also treats as absent; other
            // exceptions reach the caller.
            return null
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return line
    }
}
