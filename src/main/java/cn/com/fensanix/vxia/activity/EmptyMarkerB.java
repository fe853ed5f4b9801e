/*
 * An empty final class with no fields, methods or behaviour.
 */
package cn.com.fensanix.vxia.activity;

public final class EmptyMarkerB {
}
