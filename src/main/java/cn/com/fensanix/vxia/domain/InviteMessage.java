/*
 * Mutable record for one invitation message, filled row by row by InviteMessgeDao, which stores
 * its status as the enum ordinal. Fields have only Java's defaults: time and id start at 0, and
 * the rest start at null.
 */
package cn.com.fensanix.vxia.domain;

/**
 * 好友邀请/申请消息: who sent it (from, an HX id), their name and avatar, the reason, the time, the
 * group it concerns if any, and its status.
 */
public class InviteMessage {
    private String from;
    private long time;
    private String reason;
    private String pickName;
    private String avator;
    /**
     * Null when the stored ordinal falls outside the InviteMesageStatus range.
     */
    private InviteMesageStatus status;
    private String groupId;
    private String groupName;
    private int id;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getPickName() {
        return pickName;
    }

    public void setPickName(String pickName) {
        this.pickName = pickName;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Rows store each constant's position, so new constants may only be appended at the end.
     * Reordering the constants or inserting one would change the meaning of rows already saved.
     */
    public enum InviteMesageStatus {
        /** 被邀请 */
        BEINVITEED,
        /** 被拒绝 */
        BEREFUSED,
        /** 对方同意 */
        BEAGREED,
        /** 对方申请 */
        BEAPPLYED,
        /** 我同意了对方的请求 */
        AGREED,
        /** 我拒绝了对方的请求 */
        REFUSED,
        /** 推荐的好友 */
        RECOMMEND
    }
}
