/*
 * register asks PushRegistration for an id and sends it to the main server, succeeding only when
 * both steps do. onStartCommand raises the service to the foreground with a low-importance
 * notification, runs register on a new thread, then lowers and stops the service. The static
 * running flag is true from start until that thread finishes, and can be read from any thread.
 */
package com.synera.cards.client.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.synera.cards.lek.R;

import config.Servers;
import push.PushRegistration;
import util.ApiClient;

/**
 * Registers the device for push messages, as a foreground service (below API 31; from 31 on,
 * GcmBackWorker does the same work).
 */
public class GcmRegisterServiceForground extends Service {
    private static final String CHANNEL = "push_registration";
    private static final String SENDER_ID = "cards";
    /**
     * volatile because the main thread sets it and the worker thread clears it.
     */
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    /** Gets a registration id from the push service and hands it to the app's server. */
    static boolean register(Context context) {
        String registrationId = PushRegistration.register(context, SENDER_ID);
        // False without a registration id, and then nothing is sent; otherwise the server's
        // acceptance decides.
        return registrationId != null
                && new ApiClient(context, Servers.MAIN).sendRegistrationId(registrationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists makes no second channel, so this can run on
        // every start.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // startForeground needs a notification on an existing channel, which is why the channel is
        // created first.
        startForeground(1, new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name)).build());
        // Registration does network work, which cannot run on the main thread that calls
        // onStartCommand.
        new Thread(() -> {
            // The result is ignored here, so a failure ends the service the same way success does.
            register(getApplicationContext());
            running = false;
            stopForeground(true);
            // stopSelf(startId) stops the service only if no later start has arrived since this
            // one.
            stopSelf(startId);
        }).start();
        // If the process is killed, the system does not restart the service for this start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
