package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * 法定节假日: the date (id, yyyy-MM-dd), its type (1 public holiday, 2 rest day, 3 working day) and description.
 */
public class HolidayBean implements Serializable {

	private String id;
	private int type;
	private String desc;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
