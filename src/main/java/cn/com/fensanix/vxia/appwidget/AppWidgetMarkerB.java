/*
 * Empty final class with no fields, methods or constructors declared.
 */
package cn.com.fensanix.vxia.appwidget;

public final class AppWidgetMarkerB {
}
