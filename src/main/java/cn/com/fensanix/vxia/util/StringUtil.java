/*
 * Static string helpers for blank checks and comparisons, pattern tests, comma splitting and
 * joining, chat-room and user-id formatting, contact-list sort headers, MD5 hashing and image URL
 * building. Blankness is decided by isNull, which getFormateNullStr, isNotNull, strToList,
 * getUserHeader, getStrNoControlChar, formateString and getVXUserOrgMap build on. getVXId strips
 * id prefixes and is reused by the getVXUsers overloads and getVXUserOrgMap. Exceptions in setText
 * and the text-cleaning and equality helpers are caught and sent to the shared exception manager's
 * upload call instead of reaching the caller.
 */
package cn.com.fensanix.vxia.util;

import android.text.TextUtils;
import android.widget.TextView;

import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * <p>常用的字符串工具类</p>
 */
public class StringUtil {
    /**
     * 为了空判断方便  如果字符串为空，就返回"" 否则就是字符串本身
     *
     * @param string 参数
     * @return String 结果
     */
    public static String getFormateNullStr(String string) {
        // Whitespace-only input also counts as blank here, so "  " comes back as "" rather than
        // unchanged.
        if (isNull(string)) {
            return "";
        } else {
            return string;
        }
    }

    /**
     * 判断是否是空白
     * 为null、空字符串或只含空白字符时返回true
     *
     * @param string 参数
     * @return boolean 结果
     */
    public static boolean isNull(String string) {
        // TextUtils.isEmpty handles null and "", so trim only runs on a non-null string; trim
        // strips every char up to U+0020, so a tab-only or newline-only string is blank too.
        if (TextUtils.isEmpty(string)) {
            return true;
        } else {
            return "".equals(string.trim());
        }
    }

    /**
     * 判断是否不是空白
     *
     * @param string 参数
     * @return boolean 结果
     */
    public static boolean isNotNull(String string) {
        return !isNull(string);
    }

    /**
     * 1 字符串比較 如果兩個字符串都是null 那就相同
     * 2 如果有一個為null 那就都轉換成空白后才比較
     * 3 如果兩個都不是null 那直接比較
     *
     * @param str1,str2 参数
     * @return boolean 结果
     */
    public static boolean isStrEqual(String str1, String str2) {
        //判断str1和str2是否为null 不是转去掉空白,最终返回""
        String string1 = TextUtils.isEmpty(str1)
                || "".equals(str1.trim()) ? "" : str1;
        // Only null, empty or whitespace-only inputs become ""; other strings are compared
        // unchanged, so "a" and "a " differ while null and "  " are equal.
        String string2 = TextUtils.isEmpty(str2)
                || "".equals(str2.trim()) ? "" : str2;
        return string1.equals(string2);

    }

    /**
     * 将String以分隔符拼接起来<br>
     * 如“abc,123,memememe”
     *
     * @param collection 列表
     * @param separator  分隔符
     * @return 拼接后的字符串
     */
    public static String join(Collection<?> collection, String separator) {
        // The first element goes in before the loop so separators appear only between elements:
        // ["abc","123"] with "," gives "abc,123", and an empty collection gives "". A null element
        // makes toString throw.
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = collection.iterator();
        if (it.hasNext()) {
            sb.append(it.next().toString());
        }
        while (it.hasNext()) {
            sb.append(separator);
            sb.append(it.next().toString());
        }
        return sb.toString();
    }

    /**
     * 判断字符串是否为邮箱
     *
     * @param string 参数
     * @return boolean 结果
     */
    public static boolean isEmail(String string) {
        Pattern p = Pattern
                .compile("[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        Matcher matcher = p.matcher(string);

        boolean b = matcher.find();

        return b;
    }

    /**
     * 判断是否为手机号（1开头的11位数字）
     *
     * @param str1 参数
     * @return boolean 结果
     */
    public static boolean isMobile(String str1) {
        // Anchored with ^ and $, so the whole string must be a 1 followed by exactly ten digits;
        // extra digits or spaces fail.
        Pattern p = Pattern.compile("^1[0-9]{10}$");
        Matcher matcher = p.matcher(str1);

        boolean b = matcher.find();

        return b;
    }

    /**
     * 判断字符串是否以非字母数字的字符加@结尾
     *
     * @param sb 参数
     */
    public static boolean isAT(String sb) {
        // The @ must be the last character and have one non-letter, non-digit character before it,
        // so "hi @" is true while "a@" and a lone "@" are false.
        Pattern p = Pattern.compile("[^a-zA-Z0-9]@$");
        Matcher matcher = p.matcher(sb);

        boolean b = matcher.find();

        return b;
    }

    /**
     * Unlike isNull, only space, tab, CR and LF count as blank, so a string holding another
     * control character such as a form feed is not empty here.
     */
    public static boolean isEmpty(String source) {
        if (source != null && !"".equals(source)) {
            for (int i = 0; i < source.length(); ++i) {
                char temp = source.charAt(i);
                if (temp != ' ' && temp != '\t' && temp != '\r' && temp != '\n') {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * 生成1对1聊天的房间id，数值小的id在前
     *
     * @param sRoomId 参数
     * @param sId     参数
     */
    public static String getRoomid(String sRoomId, String sId) {
        // parseInt throws NumberFormatException for non-numeric ids; ordering by value makes the
        // result independent of argument order, e.g. ("12","5") and ("5","12") both give "5_12".
        int i = Integer.parseInt(sRoomId);
        int j = Integer.parseInt(sId);
        if (i > j) {
            return sId + "_" + sRoomId;
        } else {
            return sRoomId + "_" + sId;
        }
    }

    /**
     * 防空处理
     *
     * @param object
     * @param text
     */
    public static void setText(Object object, String text) {
        // A null view or null text leaves the view untouched instead of clearing it.
        if (object == null) {
            return;
        }
        if (text == null) {
            return;
        }
        try {
            // Every literal "null" substring is removed along with line breaks, so "null\nabc" is
            // shown as "abc".
            String temp = text.replace("null", "").replace("\n", "").replace("\r", "").replace("\n\r", "").replace("\r\n", "");
            // Objects that are not a TextView are ignored.
            if (object instanceof TextView) {
                ((TextView) object).setText(temp);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 分割字符串  每逢遇到‘,’就分割成  arralylist 元素，用作判断
     *
     * @param string
     * @return
     */
    public static List<String> strToList(String string) {
        // Blank input yields an empty mutable list, never null.
        List<String> strs = new ArrayList<>();
        if (isNull(string)) {
            return strs;
        } else {
            // split drops trailing empty strings, so "a,b," gives [a, b] while "a,,b" keeps an
            // empty middle entry.
            String[] sarray = string.split(",");

            Collections.addAll(strs, sarray);
            return strs;
        }
    }

    /**
     * 比较字母
     *
     * @param current
     * @param viewName
     * @return
     */
    public static int userCompareTo(String current, String viewName) {
        // "#" sorts after every other header: ("#","A") gives 1, ("A","#") gives -1; all other
        // pairs use case-sensitive compareTo.
        if (current.equalsIgnoreCase("#")) {
            if (viewName.equalsIgnoreCase("#")) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (viewName.equalsIgnoreCase("#")) {
                return -1;
            } else {
                return current.compareTo(viewName);
            }
        }
    }

    /**
     * 设置名字前面的头拼音
     *
     * @param type
     * @param user
     */
    public static void setUserHearder(String type, User user) {
        // A non-empty nick takes priority over the username.
        String headerName = "";
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        if (type.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");

        } else {
            String tempstr = "";
            // Only the first character is converted; its pinyin is uppercased and cut to one
            // letter, so a first character whose pinyin is "zhang" gives header "Z".
            String number = headerName.substring(0, 1);
            for (int i = 0; i < number.length(); i++) {
                String spell = PingYinUtil.toPinyin(number.charAt(i));
                if (!TextUtils.isEmpty(spell)) {
                    tempstr += spell.toUpperCase().substring(0, 1);
                }
            }
            user.setHeader(tempstr);
            char header = user.getHeader().toLowerCase().charAt(0);
            // Anything that is not a Latin letter after conversion, such as punctuation, is
            // grouped under "#".
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }

    /**
     * 判断中文字符
     *
     * @param c
     * @return
     */
    public static boolean isChinese(char c) {
        //上限超出char的范围，实际上不小于0x4E00的字符都算作中文
        return c >= 0x4E00 && c <= 0x29FA5;
    }

    /**
     * 判断字符串中是否包含中文
     *
     * @param str 待校验字符串
     * @return 是否包含中文
     */
    public static boolean containsChinese(String str) {
        //trim方法不能用于null，这里需要额外判断下：
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        // Scans char by char and returns at the first char in the isChinese range.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 如果首字母为英文字母，则为A～Z中的一个，否则返回#
     *
     * @param userName
     * @return
     */
    public static String getUserHeader(String userName) {
        String header = "#";
        if (isNotNull(userName)) {
            // isLetter needs the whole string to be a single letter, so "a" returns "a" while
            // "Bob" returns "#".
            if (isLetter(userName)) {
                header = userName;
            }
        }
        return header;
    }

    /**
     * 是否是英文字母
     *
     * @param str
     * @return
     */
    public static boolean isLetter(String str) {
        return str.matches("[a-zA-Z]");
    }

    /**
     * 判断是否含有@、*、空格、$以外的字符
     *
     * @param sb 参数
     */
    public static boolean isATdel(String sb) {
        // find succeeds on the first character other than @, *, space or $, so "@* $" and "" give
        // false while "@a" gives true.
        Pattern p = Pattern.compile("[^@* $]");
        Matcher matcher = p.matcher(sb);

        boolean b = matcher.find();

        return b;
    }

    /**
     * 匹配是否是整型  即 是否是纯数字
     *
     * @param s
     * @return
     */
    public static boolean isNumeric(String s) {
        // The * allows zero digits, so "" counts as numeric; signs, decimal points and spaces do
        // not.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(s);
        return isNum.matches();
    }

    /**
     * 生成md5字符串
     *
     * @param message
     */
    public static String getMD5(String message) {
        // Any failure, including a null message, leaves the result as "".
        String md5str = "";
        try {
            //1 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            //2 将消息变成byte数组
            byte[] input = message.getBytes("UTF-8");

            //3 计算后获得字节数组,这就是那128位了
            byte[] buff = md.digest(input);

            //4 把数组转换成32位16进制字符串（补前导0）
            md5str = String.format("%032x", new BigInteger(1, buff));

        } catch (Exception e) {

        }
        return md5str;
    }


    /**
     * Places the separator between the two ints: (1, 5, "-") gives "1-5", and a blank separator
     * gives "15".
     */
    public static String formateString(int start, int end, String format) {
        if (StringUtil.isNull(format)) {
            format = "";
        }
        try {
            return String.format("%d%s%d", start, format, end);
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 计算字符长度
     * ASCII字符(1~126)算0.5个长度，其他的算一个
     *
     * @param value
     * @return
     */
    public static long calculateLength(CharSequence value) {
        // Summed as a double then rounded with Math.round: "abc" is 1.5 and gives 2; "ab中" is 0.5
        // + 0.5 + 1 = 2. Char 0 and char 127 count as a full unit.
        double valueLength = 0;
        for (int i = 0; i < value.length(); i++) {
            char charAt = value.charAt(i);
            if (charAt > 0 && charAt < 127) {
                valueLength += 0.5;
            } else {
                valueLength++;
            }
        }
        return Math.round(valueLength);
    }

    /**
     * Only null and "" map to 0; whitespace or other non-numeric text makes Long.parseLong throw
     * NumberFormatException.
     */
    public static long parseLong(String value) {
        if (value == null || value.equalsIgnoreCase("")) {
            return 0;
        }
        return Long.parseLong(value);
    }

    /**
     * containsKey is used instead of a null check on get, so a key stored with a null value
     * returns null, not the default.
     */
    public static Object getDefaultValueFromMap(Map map, String key, Object defaultValue) {
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Everything from the first "UNTIL" on is replaced: "FREQ=DAILY;UNTIL=abc" with "xyz" gives
     * "FREQ=DAILY;UNTIL=xyz", and "FREQ=DAILY" gives "FREQ=DAILY;UNTIL=xyz".
     */
    public static String getNewRrule(String orgUrl, String until) {
        //判断是否包含until
        if (orgUrl.toUpperCase().contains("UNTIL")) {
            //split
            String orgUntiL = orgUrl.split("UNTIL")[0];
            return orgUntiL + "UNTIL=" + until;
        } else {
            return orgUrl + ";UNTIL=" + until;
        }
    }

    /**
     * 去掉无打印字符 \n \r \t
     *
     * @param strSrc
     * @return
     */
    public static String getStrNoControlChar(String strSrc) {
        String strRet = "";
        if (isNull(strSrc)) {
            return strRet;
        }
        // The regex alternation removes every CR, LF and tab, so "a\tb\r\n" gives "ab".
        strRet = strSrc.replaceAll("\r|\n|\t", "");
        return strRet;
    }

    /**
     * The "hx_" prefix is added at most once: "42" and "hx_42" both give "hx_42"; null gives "".
     */
    public static String getHXId(String vxId) {
        if (vxId != null) {
            if (vxId.startsWith("hx_")) {
                return vxId;
            } else {
                return "hx_" + vxId;
            }
        }
        return "";
    }

    public static String getVXId(String hxId) {
        if (hxId != null) {
            // Returns the part between the first and second underscore: "hx_42" gives "42",
            // "a_b_c" gives "b"; an id without an underscore comes back unchanged.
            String[] ids = hxId.split("_");
            if (ids.length > 1) {
                return ids[1];
            }
            return hxId;
        }
        return "";
    }

    /**
     * Each username is reduced with getVXId and the results are comma-joined, so users "hx_1" and
     * "hx_2" give "1,2"; a null array gives "".
     */
    public static String getVXUsers(User[] users) {
        String temp = "";
        if (users != null) {
            for (User user : users) {
                String username = getVXId(user.getUsername());
                if (temp.equalsIgnoreCase("")) {
                    temp = temp + username;
                } else {
                    temp = temp + "," + username;
                }
            }
        }
        return temp;
    }

    /**
     * Same join over plain usernames; this form has no null check on the array.
     */
    public static String getVXUsers(String[] usernames) {
        String temp = "";
        for (String username : usernames) {
            username = getVXId(username);
            if (temp.equalsIgnoreCase("")) {
                temp = temp + username;
            } else {
                temp = temp + "," + username;
            }
        }
        return temp;
    }

    /**
     * Same join for a list of users; the list must not be null.
     */
    public static String getVXUsers(List<User> userList) {
        String temp = "";
        for (User user : userList) {
            String username = getVXId(user.getUsername());
            if (temp.equalsIgnoreCase("")) {
                temp = temp + username;
            } else {
                temp = temp + "," + username;
            }
        }
        return temp;
    }

    /**
     * Maps each stripped user id to its org id, or "0" when the org id is blank; a repeated id
     * keeps the last user's value.
     */
    public static String getVXUserOrgMap(User[] users) {
        if (users == null || users.length <= 0) {
            return "";
        }
        JSONObject json = new JSONObject();
        for (User user : users) {
            json.put(getVXId(user.getUsername()), isNull(user.getOrg_id()) ? "0" : user.getOrg_id());
        }
        return json.toJSONString();
    }

    public static String getImageUrl(String resourceID) {
        return getImageUrl(resourceID, 0, 0);
    }

    /**
     * Width and height both 0 mean no size query; otherwise ("abc", 100, 200) gives the image head
     * plus "/view_image/abc?size=100x200".
     */
    public static String getImageUrl(String resourceID, int width, int height) {
        String newurl = "";
        if (width == 0 && height == 0) {
            newurl = String.format("%s/view_image/%s", HeadUtils.getImageHead(), resourceID);
        } else {
            newurl = String.format("%s/view_image/%s?size=%dx%d", HeadUtils.getImageHead(), resourceID, width, height);
        }
        return newurl;
    }

    /**
     * Same cleanup as setText, returning the text; null input returns null.
     */
    public static String getTextValueExceptSpecialcharacters(String str) {
        if (str == null) {
            return str;
        }
        try {
            return str.replace("null", "").replace("\n", "").replace("\r", "").replace("\n\r", "").replace("\r\n", "");
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return null;
    }

    /**
     * A null s1 always gives false, even when s2 is also null.
     */
    public static boolean equals(String s1, String s2) {
        if (s1 == null) {
            return false;
        }
        try {
            return s1.equals(s2);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return false;
    }

    /**
     * Same null rule as equals, but the comparison ignores case.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == null) {
            return false;
        }
        try {
            return s1.equalsIgnoreCase(s2);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return false;
    }
}
