/*
 * Runs the same registration as GcmRegisterServiceForground.register, inside a WorkManager job.
 */
package com.synera.cards.client.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Registers the device for push messages through WorkManager (from API 31 on).
 */
public class GcmBackWorker extends Worker {
    public GcmBackWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A failed registration returns retry, so WorkManager runs the job again later under its
        // backoff policy; success ends it.
        return GcmRegisterServiceForground.register(getApplicationContext())
                ? Result.success() : Result.retry();
    }
}
