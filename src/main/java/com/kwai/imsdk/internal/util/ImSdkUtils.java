/*
 * Declares a final public class that has no fields or methods.
 */
package com.kwai.imsdk.internal.util;

public final class ImSdkUtils {
}
