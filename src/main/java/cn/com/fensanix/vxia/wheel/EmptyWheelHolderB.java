/*
 * Declares an empty final class with no fields or methods.
 */
package cn.com.fensanix.vxia.wheel;

public final class EmptyWheelHolderB {
	
}
