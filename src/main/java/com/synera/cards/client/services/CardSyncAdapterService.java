package com.synera.cards.client.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.PhotoCardEdit;
import com.synera.cards.client.models.ResultResponse;
import com.synera.cards.client.providers.CardProvider;

import account.AccountInfo;
import badge.Badge;
import config.Servers;

import util.ApiClient;
import util.AppHelper;
import util.PhotoUploader;

/**
 * The app's sync adapter background service.
 */
public class CardSyncAdapterService extends Service {
  private SyncAdapterImpl syncAdapter;
  public static Boolean syncInProgress = false;
  private static String syncingCardId;

  public static String getSyncingCardId() {
    return syncingCardId;
  }

  private static final class SyncAdapterImpl extends
           AbstractThreadedSyncAdapter {
      Context context;
      public SyncAdapterImpl(Context context) {
          super(context, true);
          this.context = context;
      }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
      Log.d("onPerformSync:Yo yo:", authority);
      if (!syncInProgress && AppHelper.isNetworkAvailable(context)) {
        Log.d("onPerformSync:Yo yo2:", authority);
        syncInProgress = true;

        performSync(context, account);
        syncInProgress = false;
      }
    }
  }


  public static void performSync(Context context, Account account) {
      Log.d("mymy performsync", "yoyo");
      Intent intent=new Intent();
      String token = ApiClient.loadToken(context);
      if (token != null && token.length() > 5 && AppHelper.getUserId(context) != -1) {
          ApiClient session = new ApiClient(context, Servers.MAIN);
          session.connect();
          int res; String id;
          boolean success = false;
          if (AppHelper.isLoggedInWithToken(context)) {
              final ResultResponse response = session.login(AppHelper.getToken(context));
              res = response.code;
              id = response.id;
              if (res == 200) {
                  success = true;
                  session.beginSync();
                  session.recordSync(0, 1L, 1L, id);
              }
          }else{
              ContentResolver cr=context.getContentResolver();
	              Cursor cur = cr.query(CardProvider.cardsUri,
        	            new String[] { "card_id" }, "card_type <> 0",
                	    null, null);
	              while(cur!=null && cur.moveToNext()) {
					String card_id=cur.getString(cur.getColumnIndex("card_id"));
					String editId=PhotoCardEdit.getEditingCardId();
					String viewId=CardHomeActivity.getViewingCardId();
					// Skip cards that are currently open for editing or viewing.
					if((editId!=null && editId.contentEquals(card_id)) ||
						(viewId!=null && viewId.contentEquals(card_id))){
						continue;
					}
					Log.d("mymy syncphotocard",card_id);
					syncingCardId = card_id;
					PhotoUploader uploader = new PhotoUploader(context, Servers.BACKUP, card_id);
					uploader.upload();
					syncingCardId = null;
				} 
	              if (cur != null) {
	                  cur.close();
	              }

              success = session.pushChanges();
          }
          if (success) {
              session.finishSync();
              //get uid
              String[] userInfo=AccountInfo.getUserInfo(context);
              if (userInfo == null || userInfo.length <= 0 || userInfo[0] == null) {
                  BaseBundle userData = session.fetchUserData();
                  if (userData.getBoolean("status")) {
                      AccountManager accountManager = AccountManager.get(context);
                      accountManager.setUserData(account, "uid", userData.getString("uid"));
                  }
              }
              AppHelper.saveLastSync(System.currentTimeMillis(), context);
          }
          updateBadgeCount(context);
          intent.setAction("com.synera.cards.client.category.DATA_UPDATED");
          intent.setAction("com.synera.cards.client.DATA_UPDATED");
          context.sendBroadcast(intent);
      } else {
          intent.setAction("com.synera.cards.client.category.DATA_UPDATE_FAIL");
          context.sendBroadcast(intent);
      }
  }

  public static void updateBadgeCount(Context context) {
    int unreadFeeds = 0;
    ContentResolver cr = context.getContentResolver();
    Cursor cur = cr.query(CardProvider.cardsUri, new String[] { "unread_feeds" }, null, null, null);
    if (cur != null) {
      while (cur.moveToNext()) {
        unreadFeeds += cur.getInt(0);
      }
      cur.close();
    }
    Badge.setCount(context, unreadFeeds);
  }

  @Override
  public final IBinder onBind(Intent intent) {
    if (syncAdapter == null) {
      syncAdapter = new SyncAdapterImpl(this);
    }
    return syncAdapter.getSyncAdapterBinder();
  }

}
