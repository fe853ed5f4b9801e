package cn.com.fensanix.vxia.bean;

/**
 * 本地日程成员, with the id of who invited them (inviter).
 */
public class InviterBean extends UserBean {

	private String inviter;

	public String getInviter() {
		return inviter;
	}
	public void setInviter(String inviter) {
		this.inviter = inviter;
	}
}
