// Stand-in for the app's backend API: friends and requests, groups, teams, notices, system messages, organisations and chat.
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apistub.Accounts.ok;
import static apistub.Accounts.strip;

class Social {
    static void register(ApiServer s) {
        Store st = s.store;
        Map<String, JSONObject> apps = st.table("friend_app"), groups = st.table("group");
        s.on("friend_approve", r -> {
            long me = r.uid(), to = uidOf(r.p("fri_id"));
            if (!st.users.containsKey(to)) throw new ApiServer.ApiError(606, "该用户不存在");
            if (to == me) throw new ApiServer.ApiError(602, "不能添加自己为好友");
            if (st.isFriend(me, to)) throw new ApiServer.ApiError(602, "该用户已是你的好友");
            JSONObject a = st.brief(me);
            a.put("id", String.valueOf(me));
            a.put("app_id", st.newId());
            a.put("_owner", to);
            a.put("info", r.p("send_name"));
            a.put("sch_pow", r.p("sch_pow"));
            a.put("fnick", r.p("fnick"));
            a.put("status", "0");
            a.put("c", st.stamp());
            apps.put(a.getString("app_id"), a);
            st.notify("sys_msg", to, me, null, "", "").fluentPut("style", "cmd").fluentPut("msg", "friend_approve").fluentPut("ext", "{}").put("sender", String.valueOf(me));
            return ok("id", String.valueOf(to));
        });
        s.on("list_friend_app", r -> {
            long me = r.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : apps.values()) if (a.getLongValue("_owner") == me) l.add(a);
            return ok("list", strip(l));
        });
        s.on("do_friend_app", r -> {
            long me = r.uid(), other = uidOf(r.p("fri_id"));
            String m = r.p("method");
            JSONObject app = null;
            for (JSONObject a : apps.values()) if (a.getLongValue("_owner") == me && a.getLongValue("id") == other) app = a;
            if (m.equals("fri_del")) {
                apps.values().removeIf(a -> a.getLongValue("_owner") == me && a.getLongValue("id") == other);
            } else if (m.equals("fri_ok") || m.equals("fri_add_background")) {
                if (!st.users.containsKey(other)) throw new ApiServer.ApiError(606, "该用户不存在");
                if (m.equals("fri_ok") && app == null && !st.isFriend(me, other)) throw new ApiServer.ApiError(602, "好友申请不存在");
                st.makeFriends(me, other, r.p("schpow"));
                JSONObject f = st.friendsOf(me).get(other);
                if (!r.p("schpow").isEmpty()) f.put("schpow", r.p("schpow"));
                if (!r.p("fnick").isEmpty()) f.put("fnick", r.p("fnick"));
                if (app != null) {
                    app.put("status", "1");
                    JSONObject back = st.friendsOf(other).get(me);
                    if (!app.getString("sch_pow").isEmpty()) back.put("schpow", app.getString("sch_pow"));
                    if (!app.getString("fnick").isEmpty()) back.put("fnick", app.getString("fnick"));
                }
            } else throw new ApiServer.ApiError(602, "未知操作");
            return ok("id", String.valueOf(other), "reason", app == null ? "" : app.getString("info"));
        });
        s.on("do_friend", r -> {
            long me = r.uid(), other = uidOf(r.p("fri_id"));
            JSONObject f = st.friendsOf(me).get(other);
            if (f == null) throw new ApiServer.ApiError(602, "对方不是你的好友");
            switch (r.p("method")) {
                case "fri_del":
                    st.friendsOf(me).remove(other);
                    st.friendsOf(other).remove(me);
                    break;
                case "schpow":
                    f.put("schpow", r.p("data"));
                    f.put("sch_op", r.p("data"));
                    break;
                default:
                    f.put(r.p("method"), r.p("data"));
            }
            return ok("id", String.valueOf(other), "schpow", f.getString("schpow"));
        });
        s.on("sync_friends", r -> {
            long me = r.uid();
            JSONObject known = r.p("data").isEmpty() ? new JSONObject() : JSON.parseObject(r.p("data"));
            JSONArray list = new JSONArray();
            for (Map.Entry<Long, JSONObject> e : st.friendsOf(me).entrySet()) {
                JSONObject o = Accounts.info(st, me, e.getKey());
                String fid = String.valueOf(e.getKey());
                if (o.getString("md5").equals(known.getString(fid))) continue;
                String nick = o.getString("fnick").isEmpty() ? o.getString("name") : o.getString("fnick");
                list.add(ok("fid", fid, "fnick", nick, "fimg", o.getString("img"), "py", pinyin(nick, false), "pyall", pinyin(nick, true),
                        "md5", o.getString("md5"), "sch_op", o.getString("schpow"), "fstar", o.getString("fstar")));
            }
            for (String fid : known.keySet())
                if (!st.friendsOf(me).containsKey(uidOf(fid))) list.add(ok("fid", fid, "diff", "del"));
            return ok("list", list);
        });
        s.on("invite", r -> {
            long me = r.uid();
            for (String phone : Store.ids(r.p("phone_list"))) {
                JSONObject i = ok("id", st.newId(), "_owner", me, "phone", phone, "c", st.stamp());
                st.table("invite").put(i.getString("id"), i);
            }
            return null;
        });
        s.on("save_group", r -> {
            long me = r.uid();
            JSONObject g;
            if (Schedules.isNew(r.p("id"))) {
                g = ok("id", st.newId(), "admin", String.valueOf(me), "_members", new JSONArray(), "img", "", "c", st.stamp());
                g.getJSONArray("_members").add(me);
                groups.put(g.getString("id"), g);
            } else {
                g = group(st, r.p("id"), me);
            }
            Schedules.copy(r, g, "id", "vx_ver", "userids");
            if (g.getString("hx_grpid") == null || g.getString("hx_grpid").isEmpty()) g.put("hx_grpid", "grp_" + g.getString("id"));
            addMembers(st, g, Store.ids(r.p("userids")));
            Schedules.touch(st, g);
            return ok("id", g.getString("id"), "hx_grpid", g.getString("hx_grpid"), "img", g.getString("img"), "seqnum", g.getLongValue("last_ms"));
        });
        s.on("load_groupinfo", r -> {
            long me = r.uid();
            JSONObject g = groups.get(r.p("grpid"));
            if (g == null) for (JSONObject x : groups.values()) if (r.p("hx_grpid").equals(x.getString("hx_grpid"))) g = x;
            if (g == null) throw new ApiServer.ApiError(602, "群组不存在或已解散");
            JSONObject out = groupOut(st, g);
            JSONArray users = new JSONArray();
            for (Object m : g.getJSONArray("_members")) users.add(Accounts.info(st, me, ((Number) m).longValue()));
            out.put("list", users);
            out.put("owner", st.brief(g.getLongValue("admin")));
            out.put("isin", inGroup(st, g.getString("id"), me) ? "1" : "0");
            return out;
        });
        s.on("group_chg_users", r -> {
            long me = r.uid();
            JSONObject g = group(st, r.p("grpid"), me);
            List<String> ids = Store.ids(r.p("userids"));
            switch (r.p("method")) {
                case "join":
                    addMembers(st, g, ids);
                    break;
                case "exit":
                    for (String id : ids) {
                        long u = uidOf(id);
                        if (u != me && g.getLongValue("admin") != me) throw new ApiServer.ApiError(602, "没有权限");
                        g.getJSONArray("_members").remove((Object) u);
                    }
                    break;
                case "chg_admin":
                    if (g.getLongValue("admin") != me) throw new ApiServer.ApiError(602, "没有权限");
                    if (ids.isEmpty() || !inGroup(st, g.getString("id"), uidOf(ids.get(0)))) throw new ApiServer.ApiError(602, "该用户不在群内");
                    g.put("admin", ids.get(0));
                    break;
                default:
                    throw new ApiServer.ApiError(602, "未知操作");
            }
            Schedules.touch(st, g);
            return ok("id", g.getString("id"), "num", g.getJSONArray("_members").size());
        });
        s.on("dismiss_group", r -> {
            long me = r.uid();
            JSONObject g = group(st, r.p("grpid"), me);
            if (g.getLongValue("admin") != me) throw new ApiServer.ApiError(602, "只有群主可以解散群组");
            groups.remove(g.getString("id"));
            return null;
        });
        s.on("sync_groups", r -> {
            long me = r.uid();
            JSONArray list = new JSONArray();
            for (JSONObject g : groups.values()) if (inGroup(st, g.getString("id"), me)) list.add(groupOut(st, g));
            return ok("list", list);
        });
        s.on("save_team", r -> {
            long me = r.uid();
            JSONObject t = Items.save(st, "team", r, me);
            if (!t.containsKey("img")) t.put("img", "");
            t.put("C", t.getLongValue("c"));
            t.put("M", t.getLongValue("last_ms"));
            return ok("id", t.getString("id"), "img", t.getString("img"));
        });
        s.on("del_team", r -> {
            JSONObject t = Items.own(st, "team", r.p("id"), r.uid());
            st.table("team").remove(t.getString("id"));
            return null;
        });
        s.on("sync_team", r -> {
            long me = r.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : st.table("team").values()) if (t.getLongValue("_owner") == me) l.add(t);
            return ok("list", strip(l));
        });
        s.on("list_notice", r -> {
            long me = r.uid();
            List<JSONObject> l = new ArrayList<>();
            long last = 0;
            for (JSONObject n : st.table("notice").values())
                if (n.getLongValue("_owner") == me && (r.p("type").isEmpty() || Store.ids(r.p("type")).contains(n.getString("type")))) {
                    l.add(0, withMeet(st, n));
                    last = Math.max(last, n.getLongValue("last_ms"));
                }
            JSONObject out = Items.page(l, r);
            out.put("last_ms", last);
            return out;
        });
        s.on("do_notice", r -> {
            long me = r.uid();
            JSONObject n = st.table("notice").get(r.p("id"));
            if (n == null || n.getLongValue("_owner") != me) throw new ApiServer.ApiError(602, "通知不存在");
            String m = r.p("method");
            if (m.equals("del")) st.table("notice").remove(n.getString("id"));
            else {
                n.put("isdo", m.equals("meet_yes") ? "1" : "2");
                JSONObject sch = st.table("schedule").get(n.getString("xid"));
                if (m.equals("meet_no") && "del".equals(r.p("no_type")) && sch != null) sch.getJSONArray("_members").remove((Object) me);
                if (m.equals("meet_yes") && sch != null && !r.p("alm_lst").isEmpty()) sch.put("alm_lst_" + me, r.p("alm_lst"));
                if (sch != null) sch.put("_flag_" + me, m.equals("meet_yes") ? "1" : "2"); // the member's answer, for list_my_meet
                if (sch != null) Schedules.touch(st, sch);
            }
            Schedules.touch(st, n);
            JSONObject sch = st.table("schedule").get(n.getString("xid")); // an accepted invitation answers with the schedule it joined
            return ok("id", sch != null && m.equals("meet_yes") ? sch.getString("id") : n.getString("id"), "last_ms", n.getLongValue("last_ms"));
        });
        s.on("del_notice", r -> {
            long me = r.uid();
            if (r.p("ids").isEmpty()) st.table("notice").values().removeIf(n -> n.getLongValue("_owner") == me);
            else Accounts.removeIds(st.table("notice"), Store.ids(r.p("ids")), me);
            return null;
        });
        s.on("send_notice", r -> {
            long to = uidOf(r.p("userid"));
            if (!st.users.containsKey(to)) throw new ApiServer.ApiError(606, "该用户不存在");
            JSONObject n = st.notify("notice", to, uidOf(r.p("sender")), r.p("type"), r.p("title"), r.p("xid"));
            for (String k : new String[]{"pagecode", "t_n", "meet", "ext", "alarmlist"}) n.put(k, ""); // the fields a notice row carries
            Schedules.copy(r, n, "id", "userid", "sender", "c", "m");
            return ok("id", n.getString("id"));
        });
        s.on("list_sys_msg", r -> {
            long me = r.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject n : st.table("sys_msg").values()) if (n.getLongValue("_owner") == me) l.add(n);
            List<JSONObject> open = new ArrayList<>(); // the meeting notices not yet answered, for the calendar's count
            for (JSONObject n : st.table("notice").values())
                if (n.getLongValue("_owner") == me && "0".equals(n.getString("isdo")) && String.valueOf(n.getString("type")).startsWith("meet_")) open.add(withMeet(st, n));
            return ok("list", strip(l), "notice_list", strip(open));
        });
        s.on("del_sys_msg", r -> {
            Accounts.removeIds(st.table("sys_msg"), Store.ids(r.p("ids")), r.uid());
            return null;
        });
        s.on("list_dt_count", r -> {
            long me = r.uid(), last = r.p("last_ms").isEmpty() ? 0 : Long.parseLong(r.p("last_ms"));
            int notices = 0, meets = 0, tips = 0;
            for (JSONObject n : st.table("notice").values())
                if (n.getLongValue("_owner") == me && n.getLongValue("c") > last && "0".equals(n.getString("isdo"))) {
                    if (n.getString("type").startsWith("meet_")) meets++;
                    else notices++;
                }
            for (JSONObject t : st.table("xw_tip").values()) if (t.getLongValue("c") > last) tips++;
            return ok("num_notice", notices, "num_meet", meets, "num_xw_tips", tips, "seqnum", r.p("seqnum"), "last_ms", st.stamp());
        });
        s.on("load_org_tree", r -> {
            long me = r.uid();
            List<JSONObject> roots = new ArrayList<>(), tree = new ArrayList<>();
            for (JSONObject o : st.table("org").values()) {
                String parent = o.getString("parent_id") == null ? "" : o.getString("parent_id");
                if (parent.isEmpty() && Store.ids(o.getString("users")).contains(String.valueOf(me))) roots.add(o);
                else if (!parent.isEmpty() && parent.equals(r.p("root_org_id"))) tree.add(o);
            }
            return ok("root_id", r.p("root_org_id"), "root_list", strip(roots), "tree_list", strip(tree), "seqnum", r.p("seqnum"));
        });
        s.on("send_chat_msg", r -> {
            if (!st.users.containsKey(uidOf(r.p("sender")))) throw new ApiServer.ApiError(606, "发送者不存在");
            JSONObject m = new JSONObject();
            Schedules.copy(r, m, "id");
            m.put("id", st.newId());
            m.put("c", System.currentTimeMillis());
            st.table("chat").put(m.getString("id"), m);
            notifyChat(r.p("to"));
            return ok("id", m.getString("id"), "last_ms", m.getLongValue("c"));
        });
        s.on("list_chat_msg", r -> {
            String me = String.valueOf(r.uid());
            long from = r.p("start_id").matches("\\d+") ? Long.parseLong(r.p("start_id")) : 0;
            int size = r.p("page_size").matches("\\d+") ? Integer.parseInt(r.p("page_size")) : 50;
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : st.table("chat").values())
                if (l.size() < size && m.getLongValue("id") > from && (me.equals(m.getString("sender")) || me.equals(m.getString("to")) || inGroup(st, m.getString("to"), Long.parseLong(me))))
                    l.add(m);
            return ok("list", strip(l));
        });
    }

    private static MqttClient mqtt;

    /** Tells the receiver's app over MQTT that a chat message waits (on the topic MQTTService subscribes); the app then lists it. */
    static void notifyChat(String to) {
        try {
            if (mqtt == null || !mqtt.isConnected()) {
                mqtt = new MqttClient(System.getProperty("vxia.mqtt.uri", "tcp://127.0.0.1:1883"), "apistub_" + System.nanoTime(), new MemoryPersistence());
                mqtt.connect();
            }
            mqtt.publish(String.format("melvalor/user/%012d", uidOf(to)), "{\"type\":\"chat\"}".getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /** The pinyin of a name, as the app sorts and heads its contact list: initials, or the whole spelling. */
    static String pinyin(String name, boolean all) throws Exception {
        return all ? PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE) : PinyinHelper.getShortPinyin(name);
    }

    /** A notice as the lists read it: with meet_info, the schedule it tells of (when there is one). */
    static JSONObject withMeet(Store st, JSONObject n) {
        JSONObject sch = st.table("schedule").get(n.getString("xid")), o = (JSONObject) n.clone();
        if (sch != null) o.put("meet_info", Schedules.out(st, sch).fluentPut("inviter", n.get("sender")).toJSONString());
        return o;
    }

    static long uidOf(String id) {
        String v = id == null ? "" : id.startsWith("hx_") ? id.substring(3) : id;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static boolean inGroup(Store st, String grpid, long uid) {
        JSONObject g = st.table("group").get(grpid);
        if (g == null) for (JSONObject x : st.table("group").values()) if (String.valueOf(grpid).equals(x.getString("hx_grpid"))) g = x;
        return g != null && g.getJSONArray("_members").contains(uid);
    }

    static JSONObject group(Store st, String id, long me) {
        JSONObject g = st.table("group").get(id);
        if (g == null || !g.getJSONArray("_members").contains(me)) throw new ApiServer.ApiError(602, "群组不存在或已解散");
        return g;
    }

    static void addMembers(Store st, JSONObject g, List<String> ids) {
        Set<Long> m = new LinkedHashSet<>();
        for (Object o : g.getJSONArray("_members")) m.add(((Number) o).longValue());
        for (String id : ids) if (st.users.containsKey(uidOf(id))) m.add(uidOf(id));
        g.put("_members", new JSONArray(new ArrayList<>(m)));
    }

    static JSONObject groupOut(Store st, JSONObject g) {
        JSONObject o = strip(List.of(g)).getJSONObject(0);
        o.put("num", g.getJSONArray("_members").size());
        JSONArray ids = new JSONArray();
        for (Object m : g.getJSONArray("_members")) ids.add(String.valueOf(m));
        o.put("userids", String.join(",", ids.toJavaList(String.class)));
        return o;
    }
}
