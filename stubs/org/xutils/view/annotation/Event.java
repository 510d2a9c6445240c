// Stand-in for xUtils3's @Event: binds a listener of `type` on each view id to the annotated method.
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    int[] value();

    /**
     * Lacks xUtils3's setter, method and parentId options.
     */
    Class<?> type() default View.OnClickListener.class;
}
