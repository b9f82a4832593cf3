/*
 * Marks a method as synchronous, kept at runtime; value() is the bean class handed to the
 * deserializer as its type.
 */
package com.android.kwai.foundation.network.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs the request on the calling thread and returns a SyncResult holding a bean of the given class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Sync {
    Class<?> value();
}
