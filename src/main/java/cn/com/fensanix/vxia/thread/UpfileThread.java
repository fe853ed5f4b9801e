/*
 * Declares an empty class UpfileThread with no fields or methods.
 */
package cn.com.fensanix.vxia.thread;

public class UpfileThread {


}
