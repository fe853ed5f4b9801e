/*
 * Mutable bean holding one group's int num and nine string fields, read and written through plain
 * getters and setters with no checks and no derived values.
 */
package cn.com.fensanix.vxia.domain;

public class Group {
    /**
     * Defaults to 0; neither constructor sets it, so it stays 0 until setNum is called.
     */
    private int num;
    private String vxgroupId;
    private String username;
    private String nick;
    private String avatar;
    private String py;
    private String pyAll;
    private String sortKey;
    private String adminId;
    private String schdesc;
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getPyAll() {
        return pyAll;
    }

    public void setPyAll(String pyAll) {
        this.pyAll = pyAll;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Leaves every string field null and num at 0.
     */
    public Group(){

    }

    /**
     * Sets only username; every other field stays null and num stays 0 until the setters fill
     * them.
     */
    public Group(String username){
        this.username=username;
    }
    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getSchdesc() {
        return schdesc;
    }

    public void setSchdesc(String schdesc) {
        this.schdesc = schdesc;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getVxgroupId() {
        return vxgroupId;
    }

    public void setVxgroupId(String vxgroupId) {
        this.vxgroupId = vxgroupId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
