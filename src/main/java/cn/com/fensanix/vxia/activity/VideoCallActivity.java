/*
 * Declares VideoCallActivity as an empty class with no members or behavior.
 */
package cn.com.fensanix.vxia.activity;

public class VideoCallActivity {
}
