/*
 * Checks whether a string parses strictly under a given SimpleDateFormat pattern, and rejects a
 * null string before any parsing happens.
 */
package cn.com.fensanix.vxia.wheel;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 判断时间格式,包括闰年,2月是29还是28
 */
public class JudgeDate {

	/**
	 * 判断时间格式
	 * @param str    时间字符串
	 * @param DATE_FORMAT  时间格式,例如:"y-M-d hh:mm:ss","yyyy-M-d hh:mm:ss"等
	 * @return 是否符合该时间格式
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean isDate(String str, String DATE_FORMAT) {
		if (!isNull(str)) {
			DateFormat format = new SimpleDateFormat(DATE_FORMAT);
			// Strict parsing rejects out-of-range fields such as February 30 instead of rolling
			// them into the next month.
			format.setLenient(false); 
			
			try {
				format.format(format.parse(str));
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public static boolean isNull(String str) {
		return str == null;
	}
}
