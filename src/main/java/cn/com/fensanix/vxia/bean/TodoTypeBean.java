/*
 * Describes one user-defined entry type, with its numeric typeid and name, a sort order, a local
 * key, a server id, timestamps and a sync flag. Every field is given an explicit starting value.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 *类型信息
 *            
 * 
 */

public class TodoTypeBean implements Serializable {
    /**
     "pkid":0,
     "typename":"类型2",
     "typeid":1,
     "create_time":1398654866,
     "update_time":1398654866
     */
    private long c = 0;
    /**
     * The sample above names its times create_time and update_time, while the fields here are c
     * and m, both starting at 0.
     */
    private long m = 0;
    private String mongo_id = null;
    private int ord_fld = 0;//修改过的需要排序，那么后端会把用户之前修改过的类型排在前边，且按order排序，默认为0
    private int pkid = 0;
    private int sync_flag = 0; // 是否同步到服务端 1:已同步 0：未同步
    private int typeid = 0;
    private String typename = null;

    public long getC() {
        return c;
    }

    public long getM() {
        return m;
    }

    public String getMongo_id() {
        return mongo_id;
    }

    public int getOrd_fld() {
        return ord_fld;
    }

    public int getPkid() {
        return pkid;
    }

    public int getSync_flag() {
        return sync_flag;
    }

    public int getTypeid() {
        return typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setC(long c) {
        this.c = c;
    }

    public void setM(long m) {
        this.m = m;
    }

    public void setMongo_id(String mongo_id) {
        this.mongo_id = mongo_id;
    }

    public void setOrd_fld(int ord_fld) {
        this.ord_fld = ord_fld;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public void setSync_flag(int sync_flag) {
        this.sync_flag = sync_flag;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

}
