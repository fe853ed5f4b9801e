package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * 提醒: the owner row (pid), its kind (type), calendar id (cid) and the alarm time (almtime, minutes before).
 */
public class AlarmNewBean implements Serializable {

	private int pid;
	private int type;
	private int cid;
	private int almtime;

	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getAlmtime() {
		return almtime;
	}
	public void setAlmtime(int almtime) {
		this.almtime = almtime;
	}
}
