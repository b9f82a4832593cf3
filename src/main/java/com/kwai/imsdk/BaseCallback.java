/*
 * Empty abstract base type that SendCallback extends; it declares no members.
 */
package com.kwai.imsdk;

public abstract class BaseCallback {
}
