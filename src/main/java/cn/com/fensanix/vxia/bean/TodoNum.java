/*
 * Pairs a type id and name with a count of unread schedule messages for that type. All values
 * start at 0 or null, and the class is not Serializable.
 */
package cn.com.fensanix.vxia.bean;

/**
 *日程消息未读
 *            
 * 
 */

public class TodoNum {
    private int typeid = 0;
    private int num;
    private String typename;

    public int getNum() {
        return num;
    }

    public int getTypeid() {
        return typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }
}
