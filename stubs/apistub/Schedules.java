// Stand-in for the app's backend API: schedules, members, comments, meetings and sync_data.
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apistub.Accounts.ok;
import static apistub.Accounts.strip;

class Schedules {
    static final int PAGE = 100;
    static final long DAY = 24 * 3600 * 1000L, LOCK_MS = 5 * 60 * 1000L;

    static void register(ApiServer s) {
        Store st = s.store;
        Map<String, JSONObject> sch = st.table("schedule");
        s.on("save_schedule", r -> {
            long me = r.uid();
            String id = r.p("id");
            JSONObject x;
            boolean created = isNew(id);
            if (created) {
                long owner = me;
                if (!r.p("target").isEmpty()) {
                    owner = Long.parseLong(r.p("target"));
                    if (!st.isFriend(me, owner)) throw new ApiServer.ApiError(602, "没有权限");
                }
                x = new JSONObject();
                x.put("id", st.newId());
                x.put("_owner", owner);
                x.put("_creator", me);
                x.put("_members", new JSONArray());
                x.put("c", st.stamp());
                sch.put(x.getString("id"), x);
            } else {
                x = visible(st, id, me);
            }
            copy(r, x, "id", "target", "vx_ver");
            if (r.p.containsKey("userlst")) setMembers(st, x, me, Store.ids(r.p("userlst")));
            touch(st, x);
            meetLog(st, x, me, created ? "创建了日程" : "修改了日程");
            return ok("id", x.getString("id"), "last_ms", x.getLongValue("last_ms"), "is_cd", x.getString("is_cd"));
        });
        s.on("del_schedule", r -> {
            long me = r.uid();
            JSONObject x = visible(st, r.p("id"), me);
            if (x.getLongValue("_owner") == me) sch.remove(x.getString("id"));
            else {
                x.getJSONArray("_members").remove((Object) me);
                touch(st, x);
            }
            return ok("id", x.getString("id"));
        });
        s.on("mark_schedule", r -> {
            JSONObject x = visible(st, r.p("id"), r.uid());
            x.put("days", r.p("days"));
            touch(st, x);
            return ok("id", x.getString("id"), "last_ms", x.getLongValue("last_ms"));
        });
        ApiServer.Handler view = r -> {
            Long me = r.optUid();
            JSONObject x = sch.get(r.p("id"));
            if (x == null) throw new ApiServer.ApiError(602, "日程不存在或已删除");
            if (me != null && !canSee(x, me) && !st.isFriend(me, x.getLongValue("_owner")))
                throw new ApiServer.ApiError(602, "没有权限查看");
            JSONObject out = out(st, x);
            if (me != null && "1".equals(r.p("check"))) out.put("conflict_list", strip(conflicts(st, me, x.getString("id"), x.getString("st"), x.getString("et"))));
            return out;
        };
        s.on("view_schedule", view);
        s.on("wx_view_schedule", view);
        s.on("check_schedule", r -> ok("list", outs(st, conflicts(st, r.uid(), r.p("id"), r.p("st"), r.p("et")))));
        s.on("list_schedule", r -> {
            Long me = r.optUid();
            long who = r.p("userid").isEmpty() ? r.uid() : Long.parseLong(r.p("userid"));
            long[] range = range(r.p("day"), r.p.containsKey("fd") ? r.p("fd") : r.p("s"), r.p.containsKey("ed") ? r.p("ed") : r.p("e"));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : sch.values()) {
                if (!canSee(x, who)) continue;
                if (me == null || (me != who && x.getLongValue("_owner") != me && !canSee(x, me))) {
                    if ("1".equals(x.getString("ispriv"))) continue; // private ones only for their own users
                }
                if (!inRange(x, range)) continue;
                if (!r.p("q").isEmpty() && !String.valueOf(x.getString("title")).contains(r.p("q"))) continue;
                l.add(x);
            }
            return ok("list", outs(st, l), "total", l.size(), "seqnum", r.p("seqnum"));
        });
        s.on("load_month_schedule", r -> {
            long me = r.uid();
            long who = r.p("userid").isEmpty() ? me : Long.parseLong(r.p("userid"));
            long[] range;
            if (!r.p("year").isEmpty()) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(Integer.parseInt(r.p("year")), Integer.parseInt(r.p("month")) - 1, 1);
                long a = c.getTimeInMillis();
                c.add(Calendar.MONTH, 1);
                range = new long[]{a, c.getTimeInMillis()};
            } else range = range("", r.p("fd"), r.p("ed"));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : sch.values())
                if (canSee(x, who) && inRange(x, range) && (who == me || canSee(x, me) || !"1".equals(x.getString("ispriv")))) l.add(x);
            return ok("list", outs(st, l), "total", l.size());
        });
        s.on("list_userids_schedule", r -> {
            long me = r.uid();
            long[] range = range("", r.p("fd"), r.p("ed"));
            List<JSONObject> l = new ArrayList<>();
            for (String id : Store.ids(r.p("ids"))) {
                long who = Long.parseLong(id);
                if (who != me && !st.isFriend(me, who)) continue;
                for (JSONObject x : sch.values())
                    if (canSee(x, who) && inRange(x, range) && !l.contains(x) && (who == me || canSee(x, me) || !"1".equals(x.getString("ispriv")))) l.add(x);
            }
            return ok("list", outs(st, l), "total", l.size());
        });
        s.on("get_users_sch_last_ms", r -> {
            r.uid();
            JSONArray list = new JSONArray();
            for (String id : Store.ids(r.p("ids"))) {
                long who = Long.parseLong(id), last = 0;
                for (JSONObject x : sch.values()) if (canSee(x, who)) last = Math.max(last, x.getLongValue("last_ms"));
                list.add(ok("userid", id, "last_ms", last));
            }
            return ok("list", list);
        });
        s.on("today_alarm", r -> {
            long me = r.uid();
            long[] range = range(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), "", "");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : sch.values()) if (canSee(x, me) && inRange(x, range)) l.add(x);
            JSONArray list = outs(st, l);
            // each row: type "sch", dayt "1" once it has started (已过期), else "2" (今日)
            for (Object o : list)
                ((JSONObject) o).fluentPut("type", "sch").put("dayt", ((JSONObject) o).getLongValue("st") < System.currentTimeMillis() ? "1" : "2");
            return ok("list", list);
        });
        s.on("calc_date_sch", r -> {
            // free periods of at least span minutes, each day sd..ed between stime and etime, when none of the members is busy
            long me = r.uid();
            Set<String> who = new LinkedHashSet<>(Store.ids(r.p("ids")));
            if ("1".equals(r.p("withme"))) who.add(String.valueOf(me));
            java.util.TimeZone tz = r.p("tzid").isEmpty() ? java.util.TimeZone.getDefault() : java.util.TimeZone.getTimeZone(r.p("tzid"));
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), at = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            day.setTimeZone(tz);
            at.setTimeZone(tz);
            long span = Long.parseLong(r.p("span").isEmpty() ? "60" : r.p("span")) * 60000L;
            Calendar c = Calendar.getInstance(tz);
            c.setTime(day.parse(r.p("sd")));
            JSONArray free = new JSONArray();
            for (java.util.Date end = day.parse(r.p("ed")); !c.getTime().after(end); c.add(Calendar.DATE, 1)) {
                String d = day.format(c.getTime());
                JSONObject h = st.table("zh_holiday").get(d);
                if ("1".equals(r.p("exclude")) && h != null && (h.getIntValue("type") == 1 || h.getIntValue("type") == 2)) continue; // 休 days left out
                long a = at.parse(d + " " + r.p("stime")).getTime(), b = at.parse(d + " " + r.p("etime")).getTime();
                List<long[]> busy = new ArrayList<>();
                for (JSONObject x : sch.values()) {
                    long xs = ms(x.getString("st"), false), xe = Math.max(xs, ms(x.getString("et"), false));
                    if (xs < b && xe > a && who.stream().anyMatch(w -> canSee(x, Long.parseLong(w)))) busy.add(new long[]{xs, xe});
                }
                busy.sort(Comparator.comparingLong(p -> p[0]));
                long t = a;
                for (long[] p : busy) {
                    if (p[0] - t >= span) free.add(ok("st", String.valueOf(t), "et", String.valueOf(p[0])));
                    t = Math.max(t, p[1]);
                }
                if (b - t >= span) free.add(ok("st", String.valueOf(t), "et", String.valueOf(b)));
            }
            return ok("list", free);
        });
        s.on("chg_sch_users", r -> {
            long me = r.uid();
            JSONObject x = visible(st, r.p("id"), me);
            Set<String> ids = new LinkedHashSet<>();
            for (Object o : x.getJSONArray("_members")) ids.add(String.valueOf(o));
            ids.addAll(Store.ids(r.p("add_lst")));
            ids.removeAll(Store.ids(r.p("del_lst")));
            if (r.p.containsKey("user_org_map")) x.put("user_org_map", r.p("user_org_map"));
            setMembers(st, x, me, new ArrayList<>(ids));
            touch(st, x);
            meetLog(st, x, me, "修改了参与人");
            JSONObject out = out(st, x);
            return ok("id", x.getString("id"), "last_ms", x.getLongValue("last_ms"), "list", out.getJSONArray("userlst"), "userlst", out.getJSONArray("userlst"));
        });
        s.on("save_comment", r -> {
            long me = r.uid();
            JSONObject x = visible(st, r.p("sch_id"), me);
            JSONObject c = new JSONObject(), who = st.brief(me);
            c.put("id", st.newId());
            c.put("_owner", me);
            copy(r, c, "id");
            c.put("comment_id", c.getString("id"));
            c.put("userid", who.getString("id"));
            c.put("name", who.getString("name"));
            c.put("avatar", who.getString("img"));
            c.put("ct", st.stamp());
            st.table("comment").put(c.getString("id"), c);
            for (String at : Store.ids(r.p("at_users")))
                if (st.users.containsKey(Long.parseLong(at))) st.notify("notice", Long.parseLong(at), me, "sch_comment", x.getString("title"), x.getString("id"));
            return ok("id", c.getString("id"));
        });
        s.on("list_sch_comment", r -> {
            long me = r.uid();
            JSONObject x = visible(st, r.p("id"), me);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : st.table("comment").values())
                if (x.getString("id").equals(c.getString("sch_id")) && (!"1".equals(c.getString("ispriv")) || c.getLongValue("_owner") == me || x.getLongValue("_owner") == me))
                    l.add(c);
            return ok("list", strip(l), "total", l.size());
        });
        s.on("del_comment", r -> {
            Accounts.removeIds(st.table("comment"), List.of(r.p("id")), r.uid());
            return null;
        });
        s.on("get_meet_edit_lock", r -> {
            long me = r.uid();
            visible(st, r.p("mon_id"), me);
            JSONObject l = st.table("meet_lock").get(r.p("mon_id"));
            long now = System.currentTimeMillis();
            if (l != null && l.getLongValue("_owner") != me && now - l.getLongValue("c") < LOCK_MS)
                throw new ApiServer.ApiError(602, st.brief(l.getLongValue("_owner")).getString("name") + "正在编辑");
            st.table("meet_lock").put(r.p("mon_id"), ok("_owner", me, "c", now, "ref_id", r.p("ref_id")));
            return null;
        });
        s.on("del_meet_edit_lock", r -> {
            long me = r.uid();
            JSONObject l = st.table("meet_lock").get(r.p("mon_id"));
            if (l != null && l.getLongValue("_owner") == me) st.table("meet_lock").remove(r.p("mon_id"));
            return null;
        });
        s.on("save_meet_by_joiner", r -> {
            long me = r.uid();
            JSONObject x = visible(st, r.p("mon_id"), me);
            copy(r, x, "mon_id", "ref_id", "id", "vx_ver", "userlst");
            touch(st, x);
            meetLog(st, x, me, "修改了会议");
            return ok("id", x.getString("id"), "last_ms", x.getLongValue("last_ms"));
        });
        s.on("list_meet_log", r -> {
            JSONObject x = visible(st, r.p("id"), r.uid());
            if ("rel".equals(r.p("style"))) { // the members (flag "1": joined) and the owner
                JSONArray rel = new JSONArray();
                for (Object m : x.getJSONArray("_members")) rel.add(ok("id", String.valueOf(m), "name", st.brief(((Number) m).longValue()).getString("name"), "img", "", "flag", "1"));
                return ok("list", rel, "owner", st.brief(x.getLongValue("_owner")));
            }
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject g : st.table("meet_log").values()) if (x.getString("id").equals(g.getString("sch_id"))) l.add(g);
            return ok("list", strip(l));
        });
        s.on("list_my_meet", r -> {
            long me = r.uid();
            List<JSONObject> mine = new ArrayList<>(), joined = new ArrayList<>();
            for (JSONObject x : sch.values()) {
                if (!"1".equals(x.getString("ismeet"))) continue;
                if (x.getLongValue("_owner") == me) mine.add(x);
                else if (x.getJSONArray("_members").contains(me)) joined.add(x);
            }
            return ok("list1", meets(st, mine), "list2", meets(st, joined));
        });
        s.on("sync_data", r -> {
            String type = r.p("type");
            long last = r.p("last_ms").isEmpty() ? 0 : Long.parseLong(r.p("last_ms"));
            List<JSONObject> all = new ArrayList<>();
            boolean isSch = type.equals("schedule") || type.equals("sch_must") || type.equals("sch_batch");
            if (type.equals("zh_holiday")) {
                all.addAll(st.table("zh_holiday").values());
            } else {
                long me = r.uid();
                for (JSONObject x : st.table(isSch ? "schedule" : type).values()) // a member's once accepted
                    if (isSch ? x.getLongValue("_owner") == me || canSee(x, me) && "1".equals(x.getString("_flag_" + me)) : x.getLongValue("_owner") == me) all.add(x);
            }
            all.removeIf(x -> x.getLongValue("last_ms") <= last);
            all.sort(Comparator.comparingLong(x -> x.getLongValue("last_ms")));
            List<JSONObject> page = all.subList(0, Math.min(PAGE, all.size()));
            long upTo = page.isEmpty() ? last : page.get(page.size() - 1).getLongValue("last_ms");
            return ok("total", all.size(), "count", page.size(), "list", isSch ? outs(st, page) : strip(page), "last_ms", upTo);
        });
    }

    static boolean isNew(String id) {
        return id.isEmpty() || id.equalsIgnoreCase("new") || id.equals("0");
    }

    static void copy(ApiServer.Req r, JSONObject x, String... skip) {
        List<String> sk = List.of(skip);
        for (Map.Entry<String, String> e : r.p.entrySet())
            if (!e.getKey().equals("mta_id") && !e.getKey().startsWith("_") && !sk.contains(e.getKey())) x.put(e.getKey(), e.getValue());
    }

    static void touch(Store st, JSONObject x) {
        long now = st.stamp();
        x.put("last_ms", now);
        x.put("m_ms", now);
    }

    static boolean canSee(JSONObject x, long uid) {
        JSONArray m = x.getJSONArray("_members");
        return x.getLongValue("_owner") == uid || (m != null && m.contains(uid));
    }

    static JSONObject visible(Store st, String id, long me) {
        JSONObject x = st.table("schedule").get(id);
        if (x == null || !canSee(x, me)) throw new ApiServer.ApiError(602, "日程不存在或已删除");
        return x;
    }

    /** Sets the members; newly added ones get a notice of the shared schedule. */
    static void setMembers(Store st, JSONObject x, long me, List<String> ids) {
        JSONArray old = x.getJSONArray("_members"), now = new JSONArray();
        long owner = x.getLongValue("_owner");
        for (String id : ids) {
            long u;
            try {
                u = Long.parseLong(id);
            } catch (NumberFormatException e) {
                continue;
            }
            if (u == owner || now.contains(u) || !st.users.containsKey(u)) continue;
            now.add(u);
            if (!old.contains(u)) st.notify("notice", u, me, "meet_join", x.getString("title"), x.getString("id"));
        }
        x.put("_members", now);
    }

    static void meetLog(Store st, JSONObject x, long me, String txt) {
        JSONObject g = st.brief(me);
        g.put("owner", st.brief(me));
        g.put("sch_id", x.getString("id"));
        g.put("txt", txt);
        g.put("c", st.stamp());
        String id = st.newId();
        g.put("id", id);
        st.table("meet_log").put(id, g);
    }

    /** A schedule as callers read it: its fields plus owner, sender, userlst, u_ids, flaglst and refid. */
    static JSONObject out(Store st, JSONObject x) {
        JSONObject o = strip(List.of(x)).getJSONObject(0);
        JSONArray users = new JSONArray(), uids = new JSONArray();
        for (Object m : x.getJSONArray("_members")) {
            users.add(st.brief(((Number) m).longValue()));
            uids.add(String.valueOf(m));
        }
        o.put("userlst", users);
        o.put("u_ids", JSON.toJSONString(uids));
        o.put("owner", st.brief(x.getLongValue("_owner")));
        o.put("sender", st.brief(x.containsKey("_creator") ? x.getLongValue("_creator") : x.getLongValue("_owner")));
        o.put("userid", x.getString("_owner"));
        JSONArray flags = new JSONArray();
        if (x.getString("flaglst") != null && !x.getString("flaglst").isEmpty()) flags.add(x.getString("flaglst"));
        o.put("flaglst", flags);
        o.put("refid", x.getString("ref") != null && !x.getString("ref").isEmpty() ? x.getString("ref") : x.getString("id"));
        for (String k : new String[]{"isend", "isre", "is_cd", "ismeet", "ispriv", "isday", "isspan", "star", "refun", "grpid"}) if (o.getString(k) == null || o.getString(k).isEmpty()) o.put(k, "0");
        for (String k : new String[]{"hx_grpid", "title", "desc", "addr", "tzid", "repeat", "redesc", "rrule", "ct_json", "user_org_map"}) if (o.getString(k) == null) o.put(k, "");
        return o;
    }

    /** Meetings as the meeting list reads them: userlst holds every invited member with its answer flag (0 none, 1 yes, 2 no). */
    static JSONArray meets(Store st, List<JSONObject> l) {
        JSONArray a = outs(st, l);
        for (int i = 0; i < l.size(); i++) {
            JSONObject x = l.get(i);
            JSONArray users = new JSONArray();
            for (Object m : x.getJSONArray("_members")) users.add(answer(st, x, ((Number) m).longValue()));
            for (String k : x.keySet())
                if (k.startsWith("_flag_") && "2".equals(x.getString(k))) users.add(answer(st, x, Long.parseLong(k.substring(6))));
            a.getJSONObject(i).put("userlst", users);
        }
        return a;
    }

    static JSONObject answer(Store st, JSONObject x, long uid) {
        JSONObject u = st.brief(uid);
        u.put("flag", x.getString("_flag_" + uid) == null ? "0" : x.getString("_flag_" + uid));
        return u;
    }

    static JSONArray outs(Store st, List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject x : l) a.add(out(st, x));
        return a;
    }

    static List<JSONObject> conflicts(Store st, long me, String id, String s, String e) {
        long a = ms(s, false), b = ms(e, true);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : st.table("schedule").values()) {
            if (x.getString("id").equals(id) || !canSee(x, me)) continue;
            long xs = ms(x.getString("st"), false), xe = Math.max(xs, ms(x.getString("et"), true));
            if (xs < b && xe > a) l.add(x);
        }
        return l;
    }

    /** A time field as ms: digits of length > 8 are ms; yyyyMMdd and yyyy-MM-dd[ HH:mm[:ss]] are local times. */
    static long ms(String v, boolean endOfDay) {
        if (v == null || v.isEmpty()) return endOfDay ? Long.MAX_VALUE : Long.MIN_VALUE;
        v = v.trim();
        try {
            if (v.matches("\\d{9,}")) return Long.parseLong(v);
            String f = v.matches("\\d{8}") ? "yyyyMMdd" : v.length() <= 10 ? "yyyy-MM-dd" : v.length() <= 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
            long t = new SimpleDateFormat(f).parse(v).getTime();
            return endOfDay && v.length() <= 10 ? t + DAY : t;
        } catch (Exception e) {
            return endOfDay ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
    }

    static long[] range(String day, String fd, String ed) {
        if (!day.isEmpty()) return new long[]{ms(day, false), ms(day, true)};
        return new long[]{ms(fd, false), ms(ed, true)};
    }

    static boolean inRange(JSONObject x, long[] r) {
        long s = ms(x.getString("st"), false), e = Math.max(s, ms(x.getString("et"), false));
        if (s == Long.MIN_VALUE) return r[0] == Long.MIN_VALUE;
        return s < r[1] && e >= r[0];
    }
}
