/*
 * Relative path segment, readable at runtime; it may sit on the interface as well as on its
 * methods, and it defaults to the empty string.
 */
package com.android.kwai.foundation.network.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Relative path; the interface's path and the method's path are joined with one slash.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Path {
    String value() default "";
}
