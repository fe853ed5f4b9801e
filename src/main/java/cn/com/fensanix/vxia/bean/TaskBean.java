/*
 * Describes one task passed between users in a chat: its id and title, the creator and receiver
 * details as string maps, a due time, a completion flag and the chat type.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 任务
 */
public class TaskBean implements Serializable {
    /**
     * id : 0f4090c783b011e6bb38b7f52b386695
     * title : 昨天的任务2
     * etm : 1466755200000
     * isend : No
     */

    private String id;                  //任务id
    private String title;               //任务标题
    /**
     * Both maps are stored and returned by reference without copying, so a caller that edits one
     * changes this task.
     */
    private Map<String, String> owner;  //任务创建者    nick：name ...
    private Map<String, String> to;     //任务接受者
    /**
     * etm, isend and chattype are all Strings, so checks against their documented values are text
     * comparisons, and case matters unless the caller ignores it.
     */
    private String etm;                 //截止时间
    private String isend;               //任务状态：YES--已完成    NO--未完成
    private String chattype;            //聊天类型  1-单聊   2-群聊

    public String getChattype() {
        return chattype;
    }

    public void setChattype(String chattype) {
        this.chattype = chattype;
    }

    public String getEtm() {
        return etm;
    }

    public void setEtm(String etm) {
        this.etm = etm;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsend() {
        return isend;
    }

    public void setIsend(String isend) {
        this.isend = isend;
    }

    public Map<String, String> getOwner() {
        return owner;
    }

    public void setOwner(Map<String, String> owner) {
        this.owner = owner;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, String> getTo() {
        return to;
    }

    public void setTo(Map<String, String> to) {
        this.to = to;
    }


}
