// Stand-in for the app's backend API: todos, folders, anniversaries, tasks, favourites, group tops, docs and shares.
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static apistub.Accounts.ok;
import static apistub.Accounts.strip;

class Items {
    static void register(ApiServer s) {
        Store st = s.store;
        for (String[] k : new String[][]{{"todo", "save_todo", "del_todo"}, {"todo2", "save_todo2", "del_todo2"},
                {"todo_type", "save_todo_type", "del_todo_type"}, {"anndays", "save_anndays", "del_anndays"},
                {"task", "save_task", "del_task"}, {"favorite", "save_favorite", "del_favorite"},
                {"grp_top", "save_grp_top", "del_grp_top"}, {"doc", null, "del_doc"}}) {
            String kind = k[0];
            if (k[1] != null) s.on(k[1], r -> {
                JSONObject x = save(st, kind, r, r.uid());
                if (kind.equals("favorite")) favorite(st, x);
                return ok("id", x.getString("id"), "last_ms", x.getLongValue("last_ms"));
            });
            s.on(k[2], r -> {
                JSONObject x = own(st, kind, r.p("id"), r.uid());
                st.table(kind).remove(x.getString("id"));
                return ok("id", x.getString("id"), "last_ms", st.stamp());
            });
        }
        for (String[] k : new String[][]{{"todo", "view_todo", "mark_todo", "list_todo"}, {"task", "view_task", "mark_task", "list_task"}}) {
            String kind = k[0];
            boolean task = kind.equals("task");
            s.on(k[1], r -> task ? taskOut(st, task(st, r.p("id"), r.uid())) : strip(List.of(own(st, kind, r.p("id"), r.uid()))).getJSONObject(0));
            s.on(k[2], r -> {
                JSONObject x = task ? task(st, r.p("id"), r.uid()) : own(st, kind, r.p("id"), r.uid());
                String m = r.p("method");
                x.put("method", m);
                x.put("isend", m.matches("(?i)1|end|done|finish|over|ok|complete") ? "1" : "0");
                Schedules.touch(st, x);
                return ok("id", x.getString("id"), "last_ms", x.getLongValue("last_ms"));
            });
            if (!task) s.on(k[3], r -> list(st, kind, r, r.uid()));
        }
        s.on("list_task", r -> { // tasks the user gave or was given (type going: open, close: done)
            long me = r.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : filter(st, "task", r, x -> seesTask(st, x, me)))
                if ("1".equals(x.getString("isend")) == r.p("type").equalsIgnoreCase("close")) l.add(taskOut(st, x));
            return page(l, r);
        });
        s.on("list_favorite", r -> list(st, "favorite", r, r.uid()));
        s.on("list_doc", r -> list(st, "doc", r, r.uid()));
        s.on("list_grp_top", r -> {
            long me = r.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : st.table("grp_top").values())
                if (r.p("grpid").equals(x.getString("to")) && Social.inGroup(st, r.p("grpid"), me)) l.add(x);
            return page(l, r);
        });
        s.on("list_odd_jobs", r -> { // the user's open todos
            long me = r.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : st.table("todo2").values())
                if (x.getLongValue("_owner") == me && !"1".equals(x.getString("isend"))) l.add(x);
            return ok("list", strip(l), "total", l.size());
        });
        s.on("list_xw_tips", r -> page(new ArrayList<>(st.table("xw_tip").values()), r));
        s.on("set_table_field_val", r -> {
            long me = r.uid();
            JSONObject data = r.p("data").isEmpty() ? new JSONObject() : JSON.parseObject(r.p("data"));
            String tbl = r.p("tbl");
            JSONObject x;
            if (tbl.startsWith("user")) {
                if (!String.valueOf(me).equals(r.p("id"))) throw new ApiServer.ApiError(602, "没有权限");
                x = st.user(me).getJSONObject("setting");
            } else if (tbl.equals("schedule")) {
                x = Schedules.visible(st, r.p("id"), me);
            } else x = own(st, tbl, r.p("id"), me);
            x.putAll(data);
            if (!tbl.startsWith("user")) Schedules.touch(st, x);
            return ok("id", r.p("id"), "last_ms", x.getLongValue("last_ms"));
        });
        s.on("wx_share_code", r -> {
            JSONObject x = new JSONObject();
            Schedules.copy(r, x);
            x.put("id", st.newToken());
            x.put("_owner", r.uid());
            x.put("c", st.stamp());
            st.table("share").put(x.getString("id"), x);
            return ok("id", x.getString("id"));
        });
    }

    /** Creates (id empty, "new" or "0"; or an unknown cli_id) or updates one of the owner's records from the request fields. */
    static JSONObject save(Store st, String kind, ApiServer.Req r, long owner) {
        Map<String, JSONObject> t = st.table(kind);
        JSONObject x = null;
        String id = r.p("id"), cli = r.p("cli_id");
        if (Schedules.isNew(id)) {
            if (!cli.isEmpty() && !cli.equals("0"))
                for (JSONObject o : t.values()) if (o.getLongValue("_owner") == owner && cli.equals(o.getString("cli_id"))) x = o;
            if (x == null) {
                x = new JSONObject();
                x.put("id", st.newId());
                x.put("_owner", owner);
                x.put("c", st.stamp());
                x.put("isend", "0");
                t.put(x.getString("id"), x);
            }
        } else x = own(st, kind, id, owner);
        Schedules.copy(r, x, "id", "vx_ver");
        Schedules.touch(st, x);
        return x;
    }

    /** A favourite lists its sender and chat partner (user or group) as {id, name, img}, and when it was saved. */
    static void favorite(Store st, JSONObject x) {
        for (String k : new String[]{"from", "to"}) {
            if (!(x.get(k) instanceof String)) continue;
            JSONObject g = st.table("group").get(x.getString(k));
            x.put(k, g == null ? st.brief(Social.uidOf(x.getString(k))) : ok("id", g.getString("id"), "name", g.getString("name"), "img", g.getString("img")));
        }
        x.put("fav_time", x.getLongValue("c"));
    }

    static JSONObject own(Store st, String kind, String id, long owner) {
        JSONObject x = st.table(kind).get(id);
        if (x == null || x.getLongValue("_owner") != owner) throw new ApiServer.ApiError(602, "数据不存在或已删除");
        return x;
    }

    /** The owner's records filtered by type, q and flt_N ("field:value"), newest first, paged by s..e (inclusive). */
    static JSONObject list(Store st, String kind, ApiServer.Req r, long owner) {
        return page(filter(st, kind, r, x -> x.getLongValue("_owner") == owner
                && (r.p("type").isEmpty() || r.p("type").equalsIgnoreCase(String.valueOf(x.getString("type"))))), r);
    }

    static List<JSONObject> filter(Store st, String kind, ApiServer.Req r, java.util.function.Predicate<JSONObject> mine) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : st.table(kind).values()) {
            if (!mine.test(x)) continue;
            if (!r.p("q").isEmpty() && !x.toJSONString().contains(r.p("q"))) continue;
            boolean keep = true;
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                if (!e.getKey().startsWith("flt_")) continue;
                int c = e.getValue().indexOf(':');
                String f = c < 0 ? "" : e.getValue().substring(0, c), v = c < 0 ? "" : e.getValue().substring(c + 1);
                if (!f.isEmpty() && !v.isEmpty() && !v.equals(x.getString(f))) keep = false;
            }
            if (keep) l.add(x);
        }
        l.sort((a, b) -> Long.compare(b.getLongValue("last_ms"), a.getLongValue("last_ms")));
        return l;
    }

    /** A task is seen by its owner and by whom it was given to: the chat partner, or the group's members. */
    static boolean seesTask(Store st, JSONObject x, long me) {
        String to = x.getString("to");
        return x.getLongValue("_owner") == me || ("GroupChat".equalsIgnoreCase(x.getString("chattype")) ? Social.inGroup(st, to, me) : Social.uidOf(to) == me);
    }

    static JSONObject task(Store st, String id, long me) {
        JSONObject x = st.table("task").get(id);
        if (x == null || !seesTask(st, x, me)) throw new ApiServer.ApiError(602, "任务不存在或已删除");
        return x;
    }

    /** A task as the lists read it: owner and to as {id, name, img}, isend YES or NO. */
    static JSONObject taskOut(Store st, JSONObject x) {
        JSONObject o = strip(List.of(x)).getJSONObject(0);
        o.put("owner", st.brief(x.getLongValue("_owner")));
        JSONObject g = st.table("group").get(x.getString("to"));
        o.put("to", g == null ? st.brief(Social.uidOf(x.getString("to"))) : ok("id", g.getString("id"), "name", g.getString("name"), "img", g.getString("img")));
        o.put("isend", "1".equals(x.getString("isend")) ? "YES" : "NO");
        return o;
    }

    static JSONObject page(List<JSONObject> l, ApiServer.Req r) {
        int total = l.size();
        if (r.p("s").matches("\\d{1,6}") && r.p("e").matches("\\d{1,6}")) {
            int a = Math.min(total, Integer.parseInt(r.p("s"))), b = Math.min(total, Integer.parseInt(r.p("e")) + 1);
            l = l.subList(a, Math.max(a, b));
        }
        return ok("list", strip(l), "total", total);
    }
}
