/*
 * Wraps another MyEMConversation together with a user name; the constructor sets both, and setters
 * can replace them.
 */
package cn.com.fensanix.vxia.bean;

public class MyEMConversation {
    public MyEMConversation(MyEMConversation conversation, String userNameTa) {
        this.conversation = conversation;
        userName = userNameTa;
    }

    private MyEMConversation conversation;
    private String userName;

    public MyEMConversation getConversation() {
        return conversation;
    }

    public void setConversation(MyEMConversation conversation) {
        this.conversation = conversation;
    }


    /**
     * Always returns 0 without looking at the wrapped conversation, so any sum of unread counts
     * gets 0 from every instance.
     */
    public int getUnreadMsgCount() {
        return 0;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


}
