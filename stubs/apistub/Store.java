// Stand-in for the app's backend API: the in-memory state behind apistub.ApiServer.
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** All state; every handler runs while holding this object's lock. */
public class Store {
    public static class FileEntry {
        public final String name, type;
        public final byte[] data;

        public FileEntry(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    /** Private half of the key whose public half the app holds as the string resource rsa_public_key. */
    static final String RSA_PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAOTLWxIgVpk5RwdcAnUauwn9E1dd3qZuFz7dxXPxFEhP8J7s9jEcspRk/M9BuJTvNqj6QasraZS4yrcmkI+n+bF7sqGnF0Nx/I+BzS0PyjoEmheyfPLu/+JeVfjUYIFn8PUhLQb0+UTz+/RpnK56IRH1y6Apx7bMeAWPk3+899NzAgMBAAECgYBoAYmE0+6J+N+xGMKFOYGNKN6B+MoeHi2zBl2cNxthQ/W+STohWUpU6xOBo/6ktZnDdwAjL7jvQpHkcEOHCnUWvXfvcLpXLQv1ZVvZxTqAJWXCGhvNriZDNFMQz3NyLXEseMV7rS2AdfWelZbSG8Lq7SkbfAmdh9+02EjV7f9vAQJBAPTF75S46KiM/Alk8I2YkBpWIIExWWV5mC2w8akhmehDUHQS9CVaD1B3SvAjtzEPL3y9nDRlQ0477qTbiFwPRp8CQQDvSczx1nMyLHYspDAgIR6BLM2sOe8+SRi9yhryA8Vk+iNadKOPv9BrO+R/Voc2MOYvMJZ5mlNyKN6dvv5U5qatAkABtehot6oYk3OndSchNjG7nWJ4xKmFRgZEO3pU3kE/GElVplRCdpCo1UyWxQkgtKR2ULTowNRplY2jZU1cp1atAkEAt6tuJDL3OQvnqVxdlEvXnk9Fj2zotmZlF0iKZjl+yoM1n7jn0u7oi2btfNBt+KqQBKjG15AdfQLh3TM9BO4GAQJAAZR+aw/EylrYuk/ujYQtlaJMH6hf8T8HdVAcyLtp/lJ9UaNFmDXq90LqkMHVGEc3DOrdB0B/h2PQygCKqzWbLg==";

    /** Turns the pwd field as the app sends it (RSACode: RSA/ECB/PKCS1, Base64) into what is kept and compared. */
    public Function<String, String> pwdDecoder = Store::decryptPassword;

    static String decryptPassword(String sent) {
        if (sent == null || sent.isEmpty()) return sent;
        try {
            java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA").generatePrivate(
                    new java.security.spec.PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(sent)), "UTF-8");
        } catch (Exception e) {
            return sent;
        }
    }

    public final Map<Long, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, Long> sessions = new HashMap<>();
    /** key phone|purpose -> {code, ms}. */
    public final Map<String, String[]> sms = new HashMap<>();
    public final Map<String, String> lastSms = new HashMap<>();
    /** Records by kind (schedule, todo, todo2, todo_type, anndays, task, favorite, grp_top, doc, comment,
     *  notice, sys_msg, team, group, friend_app, meet_log, zh_holiday, xw_tip, chat, order, ...), each by id. */
    public final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    /** uid -> friend id -> {fid, fnick, fstar, schpow, sch_op}. */
    public final Map<Long, Map<Long, JSONObject>> friends = new HashMap<>();
    public final Map<String, FileEntry> files = new LinkedHashMap<>();
    /** What check_ver answers (versionCode, versionName, apkname, apksize, apkdesc, apkinfo, url, must_update...). */
    public final JSONObject version = new JSONObject();
    public final List<JSONObject> log = new ArrayList<>();

    private long nextId = 1000, nextUid = 10000, lastMs = 0;
    private final SecureRandom rnd = new SecureRandom();

    public Map<String, JSONObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    public String newId() {
        return String.valueOf(++nextId);
    }

    public long newUid() {
        return ++nextUid;
    }

    /** A strictly rising time in ms, used as the m/last_ms stamp of every change. */
    public long stamp() {
        lastMs = Math.max(lastMs + 1, System.currentTimeMillis());
        return lastMs;
    }

    public String newCode(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(rnd.nextInt(10));
        return b.toString();
    }

    public String newToken() {
        return Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
    }

    public JSONObject user(long id) {
        return users.get(id);
    }

    public Long uidByPhone(String phone) {
        for (JSONObject u : users.values()) if (phone.equals(u.getString("phone"))) return u.getLong("id");
        return null;
    }

    /** Finds a user by id or phone. */
    public JSONObject findUser(String idOrPhone) {
        if (idOrPhone == null || idOrPhone.isEmpty()) return null;
        Long u = uidByPhone(idOrPhone);
        if (u == null) try {
            u = Long.parseLong(idOrPhone);
        } catch (NumberFormatException e) {
            return null;
        }
        return users.get(u);
    }

    /** {id, name, img} of a user, as callers read sender/owner/userlst entries. */
    public JSONObject brief(long uid) {
        JSONObject u = users.get(uid), b = new JSONObject();
        b.put("id", String.valueOf(uid));
        b.put("name", u == null ? "" : u.getString("name"));
        b.put("img", u == null ? "" : u.getString("img"));
        return b;
    }

    public Map<Long, JSONObject> friendsOf(long uid) {
        return friends.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    public boolean isFriend(long a, long b) {
        return friendsOf(a).containsKey(b);
    }

    public void makeFriends(long a, long b, String schpow) {
        if (a == b) return;
        for (long[] p : new long[][]{{a, b}, {b, a}}) {
            Map<Long, JSONObject> m = friendsOf(p[0]);
            if (!m.containsKey(p[1])) {
                JSONObject f = new JSONObject();
                f.put("fid", String.valueOf(p[1]));
                f.put("fnick", "");
                f.put("fstar", "1");
                f.put("schpow", schpow == null || schpow.isEmpty() ? "2" : schpow);
                f.put("sch_op", f.getString("schpow"));
                m.put(p[1], f);
            }
        }
    }

    /** Adds a notice or system message for a user. */
    public JSONObject notify(String kind, long to, long sender, String type, String title, String xid) {
        JSONObject n = new JSONObject();
        n.put("id", newId());
        n.put("userid", String.valueOf(to));
        n.put("_owner", to);
        n.put("sender", brief(sender));
        n.put("type", type);
        n.put("title", title);
        n.put("xid", xid);
        n.put("isdo", "0");
        n.put("isdel", "0");
        long now = stamp();
        n.put("c", now);
        n.put("m", now);
        n.put("last_ms", now);
        table(kind).put(n.getString("id"), n);
        return n;
    }

    public static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits "1,2,3", "[1,2]" or "[{"id":1}]" into ids. */
    public static List<String> ids(String s) {
        List<String> out = new ArrayList<>();
        if (s == null || s.trim().isEmpty()) return out;
        s = s.trim();
        if (s.startsWith("[")) {
            for (Object o : JSON.parseArray(s)) {
                if (o instanceof JSONObject) {
                    JSONObject j = (JSONObject) o;
                    Object v = j.containsKey("id") ? j.get("id") : j.containsKey("userid") ? j.get("userid") : j.get("phone");
                    if (v != null) out.add(String.valueOf(v));
                } else if (o != null) out.add(String.valueOf(o));
            }
        } else {
            for (String x : s.split("[,;]")) if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    public static JSONArray arr(List<JSONObject> l) {
        return new JSONArray(new ArrayList<>(l));
    }
}
