/*
 * Lower-cases with Locale.US; null or empty input is returned unchanged.
 */
package com.kwai.imsdk.internal.util;

import android.text.TextUtils;

import java.util.Locale;

public final class Strings {
  public static String toLower(String s) {
    return TextUtils.isEmpty(s) ? s : s.toLowerCase(Locale.US);
  }

}
