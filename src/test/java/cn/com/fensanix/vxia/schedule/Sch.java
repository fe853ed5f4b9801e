package cn.com.fensanix.vxia.schedule;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import apistub.Store;
import cn.com.fensanix.vxia.Stands;

/** Test helper: a schedule on the API stand-in with the fields the app's save_schedule sends. */
final class Sch {
    private Sch() {
    }

    static JSONObject onServer(long owner, String title, long st, long et, long... members) throws Exception {
        Store store = Stands.start().store;
        synchronized (store) {
            JSONObject x = new JSONObject();
            x.put("id", store.newId());
            x.put("_owner", owner);
            x.put("_creator", owner);
            JSONArray m = new JSONArray();
            for (long id : members) m.add(id);
            x.put("_members", m);
            x.put("title", title);
            x.put("st", String.valueOf(st));
            x.put("et", String.valueOf(et));
            x.put("tzid", java.util.TimeZone.getDefault().getID());
            x.put("ismeet", members.length > 0 ? "1" : "0");
            x.put("star", "B");
            x.put("refun", "0");
            x.put("alarm", "-1");
            x.put("alm_lst", "-1");
            x.put("desc", "");
            x.put("addr", "");
            x.put("c", store.stamp());
            x.put("last_ms", store.stamp());
            store.table("schedule").put(x.getString("id"), x);
            return x;
        }
    }
}
