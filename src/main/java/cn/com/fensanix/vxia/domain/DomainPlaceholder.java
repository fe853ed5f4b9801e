/*
 * An empty final class: it declares no fields, methods or constructors.
 */
package cn.com.fensanix.vxia.domain;

public final class DomainPlaceholder {
}
