/*
 * Lists, per method, OkHttp interceptor classes kept at runtime; value() is an array, so several
 * can be given, and it has no default.
 */
package com.android.kwai.foundation.network.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * OkHttp interceptors (with no-argument constructors) added for this method only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Interceptor {
    /**
     * Every listed class must extend okhttp3.Interceptor.
     */
    Class<? extends okhttp3.Interceptor>[] value();
}
