/*
 * Carries one memo-style entry kept in sync with the server, with its titles, type, image list,
 * date, voice and version. It holds both a local key and a server id, creation and modification
 * times, and a sync flag.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * 同步日程
 */
public class TodoBean implements Serializable {
    /**
     "type":0,
     "title":"备忘录标题1",
     "imglst":"image1,image2",
     "actualYMD":"2014-07-16",
     "update_time":1398654866,
     "typename":"日记",
     "v":"1.1",
     "biaoti":"",
     "pkid":1,
     "create_time":1398654866,
     "guide":"",
     "id":"wesaser111"
     */
    private String actualYMD;
    private String biaoti;
    private long c;
    private int guide;
    /**
     * imglst is a single String. In the sample it holds several image names joined by commas, so
     * callers split it themselves.
     */
    private String imglst;
    private long m;
    private String mongo_id;
    private int pkid;
    /**
     * sync_flag reaches 0 by default, so a newly built bean counts as not yet synced until it is
     * set to 1.
     */
    private int sync_flag;// 同步状态 0：新增的数据未同步到服务端 1:数据已同步到服务端
    private String title;
    private int type; // 对应typeid 的值
    private String typename;
    private String ver;
    private String voice;

    public String getActualYMD() {
        return actualYMD;
    }

    public String getBiaoti() {
        return biaoti;
    }

    public long getC() {
        return c;
    }

    public int getGuide() {
        return guide;
    }

    public String getImglst() {
        return imglst;
    }

    public long getM() {
        return m;
    }

    public String getMongo_id() {
        return mongo_id;
    }

    public int getPkid() {
        return pkid;
    }

    public int getSync_flag() {
        return sync_flag;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTypename() {
        return typename;
    }

    public String getVer() {
        return ver;
    }

    public String getVoice() {
        return voice;
    }

    public void setActualYMD(String actualYMD) {
        this.actualYMD = actualYMD;
    }

    public void setBiaoti(String biaoti) {
        this.biaoti = biaoti;
    }

    public void setC(long c) {
        this.c = c;
    }

    public void setGuide(int guide) {
        this.guide = guide;
    }

    public void setImglst(String imglst) {
        this.imglst = imglst;
    }

    public void setM(long m) {
        this.m = m;
    }

    public void setMongo_id(String mongo_id) {
        this.mongo_id = mongo_id;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public void setSync_flag(int sync_flag) {
        this.sync_flag = sync_flag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
