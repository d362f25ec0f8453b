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
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            sharedPreferences.getString("token",
                    null);
            ApiClient session = new ApiClient(this, Servers.MAIN);
            Integer flags = session.getFlags();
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
                Intent intentc = new Intent(this, WelcomeActivity.class);
                intentc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentc.putExtra("dialog", "ddd");
                this.startActivity(intentc);
                Intent intentb = new Intent();
                intentb.setAction("com.synera.cards.client.logout");
                intentb.addCategory(getString(R.string.account_authority));
                sendBroadcast(intentb);
            }

        }

    }
}
