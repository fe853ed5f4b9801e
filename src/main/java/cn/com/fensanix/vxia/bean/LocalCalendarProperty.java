/*
 * Holds one local calendar entry's id, account name and display name, read and written through
 * plain getters and setters with no checks. A new instance holds 0 and nulls.
 */
package cn.com.fensanix.vxia.bean;

/**
 * 本地日历列表
 */
public class LocalCalendarProperty {
    /**
     * 日历ID
     */
    private int cid;
    /**
     * 日历账号
     */
    private String account_name;
    /**
     * 日历账号显示名称
     */
    private String disname;

    public String getAccount_name() {
        return account_name;
    }

    public int getCid() {
        return cid;
    }

    public String getDisname() {
        return disname;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setDisname(String disname) {
        this.disname = disname;
    }
}
