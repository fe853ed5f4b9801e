/*
 * Pairs an int code with an optional Object payload. The one-argument constructor leaves the
 * payload null, and there is no no-argument constructor, so every instance is built with a code.
 */
package cn.com.fensanix.vxia.bean;

/**
 * EventBus Model
 *
 */
public class EventBusModel {
	
	private int code;
	private Object object;
	
	public EventBusModel(int code) {
		this.code=code;
	}
	public int getCode() {
		return code;
	}
	public Object getObject() {
		return object;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setObject(Object object) {
		this.object = object;
	}
	public EventBusModel(int code, Object object) {
		this.code = code;
		this.object = object;
	}
	
	
}
