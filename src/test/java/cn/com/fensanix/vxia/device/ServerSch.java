package cn.com.fensanix.vxia.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import apistub.Store;
import cn.com.fensanix.vxia.Stands;

/** Test helper: a schedule of the user's on the API stand-in, in the shape the app's save_schedule leaves. */
final class ServerSch {
    private ServerSch() {
    }

    static JSONObject add(long owner, String title, long st, long et) throws Exception {
        Store store = Stands.start().store;
        synchronized (store) {
            JSONObject x = new JSONObject();
            x.put("id", store.newId());
            x.put("_owner", owner);
            x.put("_creator", owner);
            x.put("_members", new JSONArray());
            x.put("title", title);
            x.put("st", String.valueOf(st));
            x.put("et", String.valueOf(et));
            x.put("tzid", java.util.TimeZone.getDefault().getID());
            x.put("ismeet", "0");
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
