/*
 * Serializable string holder with no checks or defaults: each field stays null until its setter
 * runs, and an instance can be passed in an Intent or Bundle extra.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * 标签: shown by TagCloudView; id, text (tagName) and head.
 */
public class TagBean implements Serializable {

	private String id;
	private String tagName;
	private String head;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
}
