/*
 * Shared RxJava schedulers created once when the class loads: the Android main thread, two azeroth
 * executors named networking-thread and database-thread, the azeroth shared executor used for IO,
 * and one single-thread executor that runs tasks one at a time in submission order.
 */
package com.kwai.imsdk.internal.util;

import java.util.concurrent.Executors;

public final class Schedulers {
    public static final io.reactivex.Scheduler mainThread =
            io.reactivex.android.schedulers.AndroidSchedulers.mainThread();

    public static final io.reactivex.Scheduler networkingThread =
            io.reactivex.schedulers.Schedulers.from(com.kwai.middleware.azeroth.async.AsyncRunner.newExecutor("networking-thread",
                    2));


    public static final io.reactivex.Scheduler ioThread =
            io.reactivex.schedulers.Schedulers.from(com.kwai.middleware.azeroth.async.AsyncRunner.Holder.instance.executor);


    public static final io.reactivex.Scheduler singleThread =
            io.reactivex.schedulers.Schedulers.from(Executors.newSingleThreadExecutor());

    public static final io.reactivex.Scheduler databaseThread =
            io.reactivex.schedulers.Schedulers.from(com.kwai.middleware.azeroth.async.AsyncRunner.newExecutor("database-thread",
                    4));
}
