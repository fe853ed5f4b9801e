/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package cn.com.fensanix.vxia.util;

public final class DialogPlaceholderStub {
}
