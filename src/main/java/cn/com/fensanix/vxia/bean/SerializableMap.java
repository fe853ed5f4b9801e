package cn.com.fensanix.vxia.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的Map: carries a Map (usually a fastjson JSONObject) in an Intent or Bundle extra.
 */
public class SerializableMap implements Serializable {

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
