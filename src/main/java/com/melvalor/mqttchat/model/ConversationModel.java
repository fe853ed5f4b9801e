/*
 * Serializable holder for one conversation entry. Each field is set and read through its own
 * accessor, with no checks or derived values.
 */
package com.melvalor.mqttchat.model;

import java.io.Serializable;

/**
 * 会话: its id, name and image, the last message's preview, the participant ids (comma separated), created (c) and modified (m) times, type (1 single chat) and unread count.
 */
public class ConversationModel implements Serializable {

    private String _id;
    private String name;
    private String img;
    private String lastContent;
    /**
     * Participant ids held in one string; nothing here splits or validates it.
     */
    private String users;
    /**
     * c and m are plain longs stored as given; nothing here orders them or fills them in.
     */
    private long c;
    private long m;
    /**
     * Other values than the documented one are passed through unchecked.
     */
    private int type;
    /**
     * Defaults to 0 and is stored as set; nothing here clamps negatives.
     */
    private int unReadCount;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public long getC() {
        return c;
    }

    public void setC(long c) {
        this.c = c;
    }

    public long getM() {
        return m;
    }

    public void setM(long m) {
        this.m = m;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

}
