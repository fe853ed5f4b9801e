/*
 * Declares an empty class with no fields, constructors or methods.
 */
package cn.com.fensanix.vxia.task;

public class DownloadImageTask {
}
