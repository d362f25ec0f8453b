package com.synera.cards.client.services;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.synera.cards.client.LoginActivity;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.lek.R;

import badge.Badge;
import config.Servers;

import java.io.File;

import util.ApiClient;
import util.AppHelper;

/**
 * The app account authenticator.
 *
 * @see LoginActivity
 */
public class AccountAuthenticatorService extends Service {
  private static final Handler handler = new Handler();
  private static AuthenticatorImpl authenticator;

  public AccountAuthenticatorService() {
    Log.d("mmaccount", "service create class");
  }


  @Override
  public final IBinder onBind(Intent intent) {
    Log.d("mmaccount", "service bind");
    IBinder ret = null;
    if (intent.getAction().equals(
        AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
      Log.d("mmaccount", "service getauth");
      if (authenticator == null) {
        authenticator = new AuthenticatorImpl(this.getApplicationContext());
      }
      ret = authenticator.getIBinder();
    }
    return ret;
  }

  private static final class AuthenticatorImpl extends
      AbstractAccountAuthenticator {
    private final Context context;

    public AuthenticatorImpl(Context context) {
      super(context);
      Log.d("mmaccount", "startImpl");
      this.context = context;
    }

    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse response,
                                   String accountType, String authTokenType,
                                   String[] requiredFeatures, Bundle options) {
      Log.d("mmaccount", "add");
      AccountManager accountManager = AccountManager.get(context);
      final Account availableAccounts[]=accountManager.getAccountsByType(context.getString(R.string.account_type));
      if (availableAccounts.length > 0) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(context, context.getString(R.string.MSG_ADD_OTHER_ACCOUNT_ERROR), Toast.LENGTH_SHORT).show();
          }
        });

        return null;
      }else {
        Bundle result = new Bundle();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
      }
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                           Account account, Bundle options) {
      Log.i("mmaccount", "confirmCredentials");
      return null;
    }

    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse response,
                                       String accountType) {
      Log.i("mmaccount", "editProperties");
      return null;
    }

    @Override
    public final Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response,
                                                 Account account)
        throws NetworkErrorException
    {
      final Bundle result = super.getAccountRemovalAllowed(response, account);
      Log.d("mmaccount", "remove");
      if (result != null &&
          result.containsKey(AccountManager.KEY_BOOLEAN_RESULT) &&
          !result.containsKey(AccountManager.KEY_INTENT))
      {
        final boolean removalAllowed = result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
        Log.d("mmaccount", "remove0"+removalAllowed);
        if (removalAllowed) {
          Log.d("mmaccount", "remove1");
          ContentResolver cr = context.getContentResolver();
          cr.delete(CardProvider.cardsUri, null, null);
          cr.delete(CardProvider.imageTmpUri, null, null);
          cr.delete(CardProvider.imagesRealUri, null, null);
          cr.delete(CardProvider.newsUri, null, null);
          cr.delete(CardProvider.categoriesUri, null, null);
          cr.delete(CardProvider.cardsOnlineUri, null, null);
          cr.delete(CardProvider.couponFeedsValidUri, null, null);
          cr.delete(CardProvider.feedsUri, null, null);
          cr.delete(CardProvider.msgsUri, null, null);
          cr.delete(CardProvider.couponFeedsInvalidUri, null, null);
          cr.delete(CardProvider.commentFeedsUri, null, null);
          cr.delete(CardProvider.couponFeedsUri, null, null);
          cr.delete(CardProvider.postCommentUri, null, null);
          //clean offline mapimage
          File[] children;
          File offlineMapDir =context.getExternalFilesDir("offlineMap");

          if(offlineMapDir.exists() && offlineMapDir.isDirectory()){
            children = offlineMapDir.listFiles();
            for(File file : children)
              file.delete();
          }


          ApiClient apiClient = new ApiClient(context, Servers.MAIN);
          Log.d("mmaccount", "remove2");
          if (apiClient.hasAccount()) {
            AppHelper.setToken(context, null);
          }
          AppHelper.clearSession();
          Badge.setCount(context, 0);
          ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
          Intent logoutIntent = new Intent();
          logoutIntent.setAction("com.synera.cards.client.LOGOUT");
          AppHelper.sendEvent(context, "com.synera.cards.client.LOGOUT");
          logoutIntent.addCategory(context.getString(R.string.account_authority));
          context.sendBroadcast(logoutIntent);

          AppHelper.setLoggedIn(context, false);
          if (!GcmRegisterServiceForground.isRunning()) {
            final Intent gcmService = new Intent(context, GcmRegisterServiceForground.class);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
              context.startForegroundService(gcmService);
            }else {
              // From API 31 on, the work is queued with WorkManager instead of a foreground service.
              OneTimeWorkRequest backupWork =
                      new OneTimeWorkRequest.Builder(GcmBackWorker.class)
                              .addTag("BACKUP_WORKER_TAG")
                              .build();
              WorkManager.getInstance(context).enqueue(backupWork);
            }

          }
        }
      }
      return result;
    }

    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response,
                                     Account account, String authTokenType,
                                     Bundle loginOptions) {
      Log.i("mmaccount", "getAuthToken");
      return null;
    }

    @Override
    public final String getAuthTokenLabel(String authTokenType) {
      Log.i("mmaccount", "getAuthTokenLabel");
      return null;
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response,
                                    Account account, String[] features) {
      Log.i("mmaccount", "hasFeatures: "+features);
      return null;
    }

    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse response,
                                          Account account, String authTokenType,
                                          Bundle loginOptions) {
      Log.i("mmaccount", "updateCredentials");
      return null;
    }
  }
}
