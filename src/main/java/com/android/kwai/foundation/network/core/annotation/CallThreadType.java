/*
 * Marks a callback or progress-listener parameter with the thread it is called on, kept at runtime
 * so reflection can read it.
 */
package com.android.kwai.foundation.network.core.annotation;

import com.android.kwai.foundation.network.ThreadType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The thread on which the annotated callback or progress listener is called.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface CallThreadType {
    /**
     * ThreadType.Main applies when the annotation is present but given no value.
     */
    ThreadType value() default ThreadType.Main;
}
