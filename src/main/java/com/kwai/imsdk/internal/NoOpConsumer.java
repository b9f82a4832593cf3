/*
 * RxJava Consumer that ignores every value it receives.
 */
package com.kwai.imsdk.internal;

import io.reactivex.functions.Consumer;

public final class NoOpConsumer<T> implements Consumer<T> {

    @Override
    public final void accept(T data) {
    }
}
