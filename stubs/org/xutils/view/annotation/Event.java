// Stand-in for xUtils3 @Event: the method becomes a listener of `type` on the views with these ids.
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    /** The views' ids. */
    int[] value();

    /** The listener interface. */
    Class<?> type() default View.OnClickListener.class;

    /** The view's setter for the listener; empty means "set" + the interface's simple name. */
    String setter() default "";
}
