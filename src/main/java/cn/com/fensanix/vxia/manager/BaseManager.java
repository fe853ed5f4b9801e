package cn.com.fensanix.vxia.manager;

/**
 * 基类manager
 *
 */
public class BaseManager {
}
