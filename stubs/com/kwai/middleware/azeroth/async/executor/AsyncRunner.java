/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.async.executor;

import java.util.concurrent.ExecutorService;

/** Another name callers use for the SDK's background threads. */
public final class AsyncRunner {
    public static final AsyncRunner INSTANCE = new AsyncRunner();

    public final ExecutorService executor = com.kwai.middleware.azeroth.async.AsyncRunner.Holder.instance.executor;
}
