/*
 * Names, per method, the ISerializer class that turns the body-field map into a RequestBody, such
 * as FormSerializer or JsonSerializer; it is kept at runtime and has no default.
 */
package com.android.kwai.foundation.network.core.annotation;

import com.android.kwai.foundation.network.core.serializers.ISerializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Turns the body fields into the request body (default FormSerializer).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Serializer {
    Class<? extends ISerializer> value();
}
