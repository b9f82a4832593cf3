/*
 * Names, per method, the ILogicRecognize class that judges success from the URI, the bean and the
 * HTTP code; it is kept at runtime and has no default.
 */
package com.android.kwai.foundation.network.core.annotation;

import com.android.kwai.foundation.network.core.logicrecognize.ILogicRecognize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Decides whether a parsed response is a success (default: HTTP 2xx).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LogicRecognize {
    Class<? extends ILogicRecognize> value();
}
