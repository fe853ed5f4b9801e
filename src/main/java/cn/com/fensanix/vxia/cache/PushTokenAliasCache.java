/*
 * Keeps push-service tokens and aliases in memory in two concurrent string maps, one pair per enum
 * constant, with the static strings serving as key names for four push providers. Callers store
 * entries with addToken and addAlias, read them through the live maps the getters return, and
 * empty both with ClearMap.
 */
package cn.com.fensanix.vxia.cache;

import java.util.concurrent.ConcurrentHashMap;

public enum PushTokenAliasCache {
    INSTANCE,
    TryCatchManager;

    // ******************华为推送时使用常量***********************
    // token
    public static final String push_hw_token = "push_hw_token";
    public static final String push_hw_alias = "push_hw_alias";
    // ******************华为推送时使用常量***********************

    // ******************魅族推送时使用常量***********************
    // token
    public static final String push_mz_token = "push_mz_token";
    public static final String push_mz_alias = "push_mz_alias";
    // ******************魅族推送时使用常量***********************

    // ******************小米推送时使用常量***********************
    // token
    public static final String push_xm_token = "push_xm_token";
    public static final String push_xm_alias = "push_xm_alias";
    // ******************小米推送时使用常量***********************

    // ******************极光推送时使用常量***********************
    // token
    public static final String push_jg_token = "push_jg_token";
    public static final String push_jg_alias = "push_jg_alias";
    // ******************极光推送时使用常量***********************




    private ConcurrentHashMap<String,String> PUSH_TOKEN_MAP = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String,String> PUSH_ALIAS_MAP = new ConcurrentHashMap<>();


    /**
     * Empties both maps in place, so map references already handed out by the getters also become
     * empty.
     */
    public void ClearMap(){
        if(PUSH_TOKEN_MAP != null){
            PUSH_TOKEN_MAP.clear();
        }
        if(PUSH_ALIAS_MAP != null){
            PUSH_ALIAS_MAP.clear();
        }
    }
    /**
     * Replaces any alias already stored under the same key; ConcurrentHashMap throws
     * NullPointerException for a null key or value.
     */
    public void addAlias(String key,String alias) {
        PUSH_ALIAS_MAP.put(key,alias);
    }


    public void addToken(String key,String token) {
        PUSH_TOKEN_MAP.put(key,token) ;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller go straight into the cache.
     */
    public ConcurrentHashMap<String, String> getPUSH_ALIAS_MAP() {
        return PUSH_ALIAS_MAP;
    }

    public ConcurrentHashMap<String, String> getPUSH_TOKEN_MAP() {
        return PUSH_TOKEN_MAP;
    }

}
