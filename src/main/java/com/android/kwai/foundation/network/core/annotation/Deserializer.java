/*
 * Names, per interface method, the IDeserializer class that turns the response into a bean; it is
 * kept at runtime for reflection.
 */
package com.android.kwai.foundation.network.core.annotation;

import com.android.kwai.foundation.network.core.deserializers.IDeserializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Turns the response into the bean (default BeanDeserializer).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Deserializer {
    /**
     * No default, so every use must name a class.
     */
    Class<? extends IDeserializer> value();
}
