/*
 * Parcelable bean for one user whose identity is its username: equals and hashCode look only at
 * username, and toString shows nick before username. writeToParcel and the private Parcel
 * constructor move the fields in one fixed order, so a User can pass between Android components.
 * CREATOR is what the platform calls to rebuild one. The other members are plain getters and
 * setters with no checks.
 */
package cn.com.fensanix.vxia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class User implements Parcelable {
    private String id;
    private String name;
    private int unreadMsgCount;
    private String header;
    private String avatar;
    private String py;
    private String pyall;
    private String userMd5;
    private String sch_op;
    /**
     * org_id starts as "0" and org_name as "" rather than null; a User rebuilt from a parcel gets
     * the written values instead.
     */
    private String org_id="0";
    private String username;
    private String nick;
    private String nickname;
    /**
     * Held as a boolean here but parceled as the int 1 or 0.
     */
    private boolean seleted=false;
    private String org_name="";
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getPyall() {
        return pyall;
    }

    public void setPyall(String pyall) {
        this.pyall = pyall;
    }

    public String getUserMd5() {
        return userMd5;
    }

    public void setUserMd5(String userMd5) {
        this.userMd5 = userMd5;
    }

    public String getSch_op() {
        return sch_op;
    }

    public void setSch_op(String sch_op) {
        this.sch_op = sch_op;
    }

    public boolean isSeleted() {
        return seleted;
    }

    public void setSeleted(boolean seleted) {
        this.seleted = seleted;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }



    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public User(){}

    public User(String username){
        this.username = username;
    }

    /**
     * Derived only from username so it agrees with equals: two users named "amy" both hash to
     * "amy".hashCode() * 17, whatever their other fields hold.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = getUsername().hashCode() * result;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Null and non-User arguments are unequal; between Users, two null usernames count as
        // equal, and otherwise String.equals decides.
        if(o==null){
            return false;
        }
        if(o instanceof User){
            return getUsername() == null ? ((User) o).getUsername() == null
                    : getUsername().equals(((User) o).getUsername());
        }
        return false;
    }

    @Override
    public String toString() {
        // Falls back to username when nick is null, so the result is null only when both are null.
        if(nick!=null) {
            return nick;
        }
        return username;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A parcel stores values without keys, so the order of writes here must match the reads in the
     * private constructor exactly; a new field goes at the same position in both. nickname and
     * zss_UserList are not written, so a rebuilt copy has them null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.unreadMsgCount);
        dest.writeString(this.header);
        dest.writeString(this.avatar);
        dest.writeString(this.py);
        dest.writeString(this.pyall);
        dest.writeString(this.userMd5);
        dest.writeString(this.sch_op);
        dest.writeInt(this.seleted?1:0);
        dest.writeString(this.org_id);
        dest.writeString(this.username);
        dest.writeString(this.nick);
        dest.writeString(this.org_name);

    }

    /**
     * Reads in the same order writeToParcel wrote; reordering either side shifts every later value
     * into the wrong field.
     */
    private User(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.unreadMsgCount = in.readInt();
        this.header = in.readString();
        this.avatar = in.readString();
        this.py = in.readString();
        this.pyall = in.readString();
        this.userMd5 = in.readString();
        this.sch_op = in.readString();
        // Any int other than 1 reads back as false, matching the 1/0 written above.
        this.seleted=in.readInt()==1;
        this.org_id=in.readString();
        this.username=in.readString();
        this.nick=in.readString();
        this.org_name=in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Nested list of users that plays no part in equals, hashCode or parceling.
     */
    private ArrayList<User> zss_UserList;

    public ArrayList<User> getZss_UserList() {
        return zss_UserList;
    }

    public void setZss_UserList(ArrayList<User> zss_UserList) {
        this.zss_UserList = zss_UserList;
    }
}
