/*
 * WorkManager worker that starts one pull of push messages each time it runs. doWork reports
 * success whatever the pull's outcome, because that outcome only arrives later through the RPC
 * callback.
 */
package com.android.kwai.foundation.push.channels.pull.worker;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.channels.pull.PullManager;

public class PushPullWorker extends Worker {
    public PushPullWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        L.d("PushPullWorker", "doWork() called");
        PullManager.pullMessages();
        return ListenableWorker.Result.success();
    }
}
