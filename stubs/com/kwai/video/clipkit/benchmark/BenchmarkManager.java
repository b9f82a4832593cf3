package com.kwai.video.clipkit.benchmark;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the native ClipKit SDK's benchmark manager: the app sets context and initialized;
 * applyResult keeps a result and stores it in the prefs "benchmark_config"
 * ("benchmarkResult_2"), where hasCachedResult then finds it. The test service connection only
 * marks a run as going (the native codec tests are not rebuilt).
 */
public class BenchmarkManager {
    public volatile Context context;
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean hasCachedResult = new AtomicBoolean(false);
    public volatile boolean isTesting;
    public volatile BenchmarkResult result;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isTesting = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isTesting = false;
        }
    };

    public static final class Holder {
        private static final BenchmarkManager INSTANCE = new BenchmarkManager();

        public static BenchmarkManager getInstance() {
            return INSTANCE;
        }
    }

    public static void applyResult(BenchmarkResult benchmarkResult) {
        BenchmarkManager manager = Holder.getInstance();
        manager.result = benchmarkResult;
        if (manager.context != null && benchmarkResult != null) {
            manager.context.getSharedPreferences("benchmark_config", Context.MODE_PRIVATE).edit()
                    .putString("benchmarkResult_2", new Gson().toJson(benchmarkResult)).apply();
            manager.hasCachedResult.set(true);
        }
    }
}
