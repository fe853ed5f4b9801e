/*
 * Holds nine string fields for one comment record with plain getters and setters and no checks.
 * None has an initializer, so each getter returns null until its setter runs, and any parsing of
 * these values happens outside this class.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * It implements Serializable without a declared serialVersionUID, so the JVM derives the id from
 * the class shape; renaming or adding a field makes previously serialized instances fail to load.
 */
public class CommentBean implements Serializable{
	private String userid;
	private String avatar;
	private String name;
	private String text;
	private String comment_id;
	private String is_his;
	private String ispriv;
	private String ct;
	private String imgs_url;
	
	public String getAvatar() {
		return avatar;
	}
	public String getComment_id() {
		return comment_id;
	}
	public String getCt() {
		return ct;
	}
	public String getImgs_url() {
		return imgs_url;
	}
	public String getIs_his() {
		return is_his;
	}
	public String getIspriv() {
		return ispriv;
	}
	public String getName() {
		return name;
	}
	public String getText() {
		return text;
	}
	public String getUserid() {
		return userid;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
	public void setCt(String ct) {
		this.ct = ct;
	}
	public void setImgs_url(String imgs_url) {
		this.imgs_url = imgs_url;
	}
	public void setIs_his(String is_his) {
		this.is_his = is_his;
	}
	public void setIspriv(String ispriv) {
		this.ispriv = ispriv;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
}
