/*
 * Mutable holder for push message fields, created through newInstance or the default constructor.
 * Its values start as a wxuid of -1 and empty strings.
 */
package cn.com.fensanix.vxia.bean;

/**
 * 推送模型
 */
public class PushMessageModel {

    /**
     * wxuid stays -1 until setWxuid runs. The strings start empty rather than null, so getters
     * return non-null values until a setter stores null.
     */
    private int wxuid = -1;
    private String title = "";
    private String description = "";
    private String alias = "";
    private String action = "";

    /**
     * Equivalent to new PushMessageModel() and adds no setup.
     */
    public static PushMessageModel newInstance() {
        return new PushMessageModel();
    }

    public String getAction() {
        return action;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getWxuid() {
        return wxuid;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWxuid(int wxuid) {
        this.wxuid = wxuid;
    }
}
