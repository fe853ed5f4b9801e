/*
 * Declares an empty, final class with no fields or methods.
 */
package cn.ZENTEVIA.calendar.views;

public final class EmptyMarkerB {
}
