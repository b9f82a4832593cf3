/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.utils;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable t);
}
