package com.kwai.video.clipkit.benchmark;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the native ClipKit SDK's codec benchmark service: it can be bound (the intent
 * carries the configs as JSON in "benchmarkConfigs") but runs no native codec test.
 */
public class BenchmarkTestService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
