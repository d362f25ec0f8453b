package com.synera.cards.client.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.synera.cards.client.WelcomeActivity;
import com.synera.cards.lek.R;

import config.Servers;

import util.ApiClient;
import util.AppHelper;

public class CheckVersionService extends IntentService {


    /**
     *
     * Used to name the worker thread, important only for debugging.
     */
    public CheckVersionService() {
        super("LoadFeedService");
    }


    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public final void onCreate() {
        super.onCreate();
    }



    @Override
    protected final void onHandleIntent(Intent intent) {
        if (AppHelper.getUserId(this) != -1) {
            ApiClient session = new ApiClient(this, Servers.MAIN);
            int flags = session.getFlags();
            if ((flags & 0x010) == 0) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        this).edit();
                editor.putBoolean("online", true);
                editor.commit();
            }
            if ((flags & 0x01) == 0) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        this).edit();
                editor.putBoolean("upgrade", false);
                editor.commit();
            } else {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        this).edit();
                editor.putBoolean("upgrade", true);
                editor.commit();
                Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
                welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                welcomeIntent.putExtra("dialog", "ddd");
                this.startActivity(welcomeIntent);
                Intent logoutIntent = new Intent();
                logoutIntent.setAction("com.synera.cards.client.logout");
                logoutIntent.addCategory(getString(R.string.account_authority));
                sendBroadcast(logoutIntent);
            }

        }

    }
}
