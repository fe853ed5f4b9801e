/*
 * Holds one company group, with its id, name, image, owner id, a count, and creation and
 * modification times. It has getters and setters only and is not Serializable.
 */
package cn.com.fensanix.vxia.bean;

/**
 * 公司群
 * 
 * 
 */
public class TeamBean {
    /**
     * c and m are primitive longs, so a missing time reads as 0 rather than null.
     */
    private long c;//       创建时间
    private String id;
    private String img;
    private long m;
    /**
     * num is 0 until setNum is called, and nothing here keeps it in step with any member list.
     */
    private int num;
    private String owner_id;
    private String team_name;        //公司名称

    public long getC() {
        return c;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public long getM() {
        return m;
    }

    public int getNum() {
        return num;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public String getTeam_name() {
        return team_name;
    }


    public void setC(long c) {
        this.c = c;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setM(long m) {
        this.m = m;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

}
