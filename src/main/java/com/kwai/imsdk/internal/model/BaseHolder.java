/*
 * Abstract base giving each subclass a public, mutable name field.
 */
package com.kwai.imsdk.internal.model;

public abstract class BaseHolder {

    @SuppressWarnings({"WeakerAccess"})
    public String name;
}
