/*
 * Links one user to one company group by pairing user_id with team_id. It also carries its own id
 * and creation and modification times, with getters and setters only.
 */
package cn.com.fensanix.vxia.bean;

/**
 * 公司群用户
 * 
 * 
 */
public class TeamUsersBean {

    private long c;                 //创建时间
    private String id;              //通讯录id
    /**
     * Like c, m is a primitive long and reads 0 until it is set.
     */
    private long m;
    private String team_id;         //公司号
    private String user_id;         //用户id

    public long getC() {
        return c;
    }

    public String getId() {
        return id;
    }

    public long getM() {
        return m;
    }

    public String getTeam_id() {
        return team_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setC(long c) {
        this.c = c;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setM(long m) {
        this.m = m;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
