/*
 * Marks a method parameter as request body input; runtime retention lets reflection read it at
 * call time, and the empty default of value() selects the map form.
 */
package com.android.kwai.foundation.network.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A body field under the given name, or, without a name, a Map whose entries are all body fields.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BodyParameter {
    /**
     * An empty string, the default, means the parameter is taken as a map rather than as one named
     * field.
     */
    String value() default "";
}
