/*
 * Holds only the logged-in user id and an online status. loginStatus reaches 0 by default, which
 * the comment beside it reads as offline.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * 仅仅登陆用的用户信息类
 */
public class UserInfoBean implements Serializable {
    private String loginId;//登陆的用户id
    private int loginStatus;//登陆的状态 1在线 0离线

    public String getLoginId() {
        return loginId;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }
}
