// Stand-in for the app's backend API: the text-to-date worker that turns a spoken sentence into a schedule's time.
package apistub;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * me.melvalor.TextToDateWorker: reads a day (今天/明天/后天 or M月D日), a part of day (上午/中午/下午/晚上) and a
 * clock time (N点, N点半, N点M分, Arabic or Chinese numerals) from the text. With a time it answers success with
 * st_str/et_str ("yyyy-MM-dd HH:mm:ss", one hour apart) and the text left over as the title; without one it
 * answers success false, sch_type sch_wrong and the whole text as the title.
 */
final class Voice {
    private static final String NUM = "[0-9零一二两三四五六七八九十]+";
    private static final Pattern DAY = Pattern.compile("今天|明天|后天|(" + NUM + ")月(" + NUM + ")[日号]");
    private static final Pattern PART = Pattern.compile("上午|早上|中午|下午|晚上");
    private static final Pattern TIME = Pattern.compile("(" + NUM + ")[点:：](半|(" + NUM + ")分?)?");

    private Voice() {
    }

    static void register(ApiServer s) {
        s.on("me.melvalor.TextToDateWorker", r -> understand(r.p("text"), Calendar.getInstance()));
    }

    static JSONObject understand(String text, Calendar now) {
        JSONObject out = new JSONObject();
        String rest = text;
        Calendar c = (Calendar) now.clone();
        Matcher d = DAY.matcher(text);
        if (d.find()) {
            if (d.group().equals("明天")) c.add(Calendar.DATE, 1);
            else if (d.group().equals("后天")) c.add(Calendar.DATE, 2);
            else if (d.group(1) != null) c.set(c.get(Calendar.YEAR), num(d.group(1)) - 1, num(d.group(2)));
            rest = rest.replace(d.group(), "");
        }
        Matcher t = TIME.matcher(text);
        if (!t.find()) {
            out.put("success", false);
            out.put("engine", "yy");
            out.put("sch_type", "sch_wrong");
            out.put("title", text);
            return out;
        }
        int hour = num(t.group(1));
        int minute = "半".equals(t.group(2)) ? 30 : t.group(3) == null ? 0 : num(t.group(3));
        Matcher p = PART.matcher(text);
        if (p.find()) {
            if ((p.group().equals("下午") || p.group().equals("晚上")) && hour < 12) hour += 12;
            if (p.group().equals("中午") && hour < 6) hour += 12;
            rest = rest.replace(p.group(), "");
        }
        rest = rest.replace(t.group(), "");
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        out.put("success", true);
        out.put("sch_type", "sch1");
        out.put("st_str", f.format(c.getTime()));
        c.add(Calendar.HOUR_OF_DAY, 1);
        out.put("et_str", f.format(c.getTime()));
        out.put("title", rest.replaceAll("^[，,。\\s]+|[，,。\\s]+$", ""));
        return out;
    }

    /** 3, 十二, 二十五, 两 → the number. */
    private static int num(String s) {
        if (s.matches("[0-9]+")) return Integer.parseInt(s);
        String digits = "零一二三四五六七八九";
        int ten = s.indexOf('十');
        if (ten < 0) return s.equals("两") ? 2 : digits.indexOf(s.charAt(0));
        int hi = ten == 0 ? 1 : digits.indexOf(s.charAt(0));
        int lo = ten == s.length() - 1 ? 0 : digits.indexOf(s.charAt(ten + 1));
        return hi * 10 + lo;
    }
}
