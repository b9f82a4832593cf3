/*
 * Marks a parameter as request header input, readable by reflection at runtime; the empty default
 * value() takes the parameter as a Map of headers.
 */
package com.android.kwai.foundation.network.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A header under the given name, or, without a name, a Map whose entries are all headers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface HeaderParameter {
    String value() default "";
}
