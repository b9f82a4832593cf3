/*
 * An RxJava error consumer that logs each throwable's toString at error level under a fixed tag.
 * logThrowable can be overridden or called directly.
 */
package com.kwai.imsdk.internal.util;

import android.util.Log;

import io.reactivex.functions.Consumer;

public class ThrowableLogConsumer implements Consumer<Throwable> {

  @Override public void accept(Throwable throwable) {
    logThrowable(throwable);
  }

  public void logThrowable(Throwable throwable) {
    Log.e("TTT", " throwable " + throwable);
  }
}
