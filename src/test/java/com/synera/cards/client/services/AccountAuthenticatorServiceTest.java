/*
 * Calls the account authenticator through the binder that AccountAuthenticatorService returns, the
 * way the account manager would, while a local CardServer answers the app's network calls. Each
 * result comes back through the response stub, which stores the bundle in results[0], so tests
 * null it before a call whose answer they check. One test follows addAccount to the sign-in screen
 * and tries empty, wrong and right tokens, then a second account. Another fills every provider
 * table and the session, then checks that approving removal wipes them and registers for push
 * again. The third runs the foreground push registration service.
 */
package com.synera.cards.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.synera.cards.client.LoginActivity;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.lek.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import app.card.TestSupport;
import badge.Badge;
import server.CardServer;
import util.AppHelper;

/** J3 and J4: adding and removing the app's account through the authenticator's binder. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager accounts = AccountManager.get(app);
    private final Account account = new Account("anna@example.com", "com.synera.cards.lek.account");
    /**
     * Holds the last bundle passed to onResult. A call that never answers leaves the old value in
     * place, so tests clear it first.
     */
    private final Bundle[] results = new Bundle[1];
    /**
     * onRequestContinued and onError do nothing, so a failure only shows as results[0] staying
     * null.
     */
    private final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
        @Override
        public void onResult(Bundle value) {
            results[0] = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
        }
    };
    private CardServer server;
    private IAccountAuthenticator authenticator;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Started before the authenticator is bound, so sign-in and push registration can reach
        // it. tearDown stops it.
        server = TestSupport.startServer();
        // The permission is granted before binding, so the calls below are allowed.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // onBind with the authenticator action returns the binder, and asInterface wraps it so the
        // test calls it the way a remote caller would.
        authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(
                AccountAuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in on the screen that addAccount handed back; true when it finished. */
    private boolean signIn(Intent login, String token) throws Exception {
        // A new LoginActivity is built from the same intent for every attempt, so each attempt
        // starts on a clean screen.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(account.name);
        ((EditText) activity.findViewById(R.id.login_token)).setText(token);
        TextView message = activity.findViewById(R.id.login_message);
        activity.findViewById(R.id.login_sign_in).performClick();
        // Sign-in ends either by finishing the screen or by showing a message, and only finishing
        // counts as success.
        TestSupport.idleUntil(() -> activity.isFinishing() || message.length() > 0);
        return activity.isFinishing();
    }

    @Test
    public void addAccountHandsBackTheSignInScreenThatAddsTheAccount() throws Exception {
        authenticator.addAccount(response, account.type, null, null, new Bundle());
        Intent login = results[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Empty and wrong tokens leave the screen open and add no account.
        assertFalse(signIn(login, ""));
        assertFalse(signIn(login, "tok-wrong"));
        assertEquals(0, accounts.getAccounts().length);

        results[0] = null;
        // With the token the server knows, the account is added and its name is returned through
        // the saved response. Its uid is 1234 and its user id is 7.
        assertTrue(signIn(login, "tok-anna-2041"));
        assertEquals(account.name, results[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("1234", accounts.getUserData(account, "uid"));
        assertEquals("tok-anna-2041", AppHelper.getToken(app));
        assertEquals(7, AppHelper.getUserId(app));

        results[0] = null;
        authenticator.addAccount(response, account.type, null, null, new Bundle());
        // A second addAccount while an account exists returns no result and instead posts a toast,
        // which idling the looper shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(results[0]);
        assertEquals(app.getString(R.string.MSG_ADD_OTHER_ACCOUNT_ERROR), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removalWipesTheUsersDataAndRegistersForPushAgain() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class);
        accounts.addAccountExplicitly(account, null, null);
        AppHelper.setToken(app, "tok-anna-2041");
        AppHelper.setLoggedIn(app, true);
        AppHelper.clearSession();
        new util.ApiClient(app, config.Servers.MAIN).connect();
        // tables and keys are parallel arrays: keys[i] is the column set to 1 in tables[i].
        Uri[] tables = { CardProvider.cardsUri, CardProvider.imageTmpUri, CardProvider.imagesRealUri,
                CardProvider.newsUri, CardProvider.categoriesUri, CardProvider.cardsOnlineUri,
                CardProvider.feedsUri, CardProvider.msgsUri, CardProvider.commentFeedsUri,
                CardProvider.couponFeedsUri, CardProvider.couponFeedsValidUri,
                CardProvider.couponFeedsInvalidUri, CardProvider.postCommentUri };
        String[] keys = { "card_id", "_id", "image_id", "news_id", "cat_id", "_id", "feed_id", "card_id",
                "feed_id", "feed_id", "feed_id", "feed_id", "_id" };
        for (int i = 0; i < tables.length; i++) {
            ContentValues v = new ContentValues();
            v.put(keys[i], "1");
            // The real images table also needs fid and img_url.
            if (tables[i] == CardProvider.imagesRealUri) {
                v.put("fid", "1");
                v.put("img_url", "file:1");
            }
            app.getContentResolver().insert(tables[i], v);
            // Every table holds a row before removal, so an empty count afterwards means removal
            // wiped it.
            assertEquals(1, app.getContentResolver().query(tables[i], null, null, null, null).getCount());
        }
        // A file in the offline map folder that removal must delete.
        File map = new File(app.getExternalFilesDir("offlineMap"), "tile.png");
        assertTrue(map.createNewFile());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(3, new Notification());

        // The wipe happens within this call, and the result bundle answers true.
        authenticator.getAccountRemovalAllowed(response, account);

        assertTrue(results[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        for (Uri table : tables) {
            assertEquals(table.toString(), 0, app.getContentResolver().query(table, null, null, null, null).getCount());
        }
        assertFalse(map.exists());
        assertNull(AppHelper.getToken(app));
        // Reads the private static session by reflection to check that it was cleared.
        Field session = AppHelper.class.getDeclaredField("session");
        session.setAccessible(true);
        assertNull(session.get(null));
        assertFalse(AppHelper.isLoggedInWithToken(app));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Three broadcasts must each appear: a badge count of 0, a LOGOUT limited to the app's
        // package, and a LOGOUT carrying the app's category.
        boolean badge = false, event = false, logout = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            badge |= Badge.ACTION.equals(sent.getAction()) && sent.getIntExtra("badge_count", -1) == 0;
            event |= "com.synera.cards.client.LOGOUT".equals(sent.getAction()) && app.getPackageName().equals(sent.getPackage());
            logout |= "com.synera.cards.client.LOGOUT".equals(sent.getAction()) && sent.hasCategory("com.synera.cards.lek");
        }
        assertTrue(badge && event && logout);
        // The push registration after removal reaches the server asynchronously, so the test waits
        // for the first one and then checks that there is exactly one.
        TestSupport.idleUntil(() -> !server.registrations().isEmpty());
        assertEquals(1, server.registrations().size());
    }

    @Test
    public void foregroundServiceRegistersForPushAndStops() throws Exception {
        // startCommand(0, 1) delivers flags 0 and start id 1.
        GcmRegisterServiceForground service = Robolectric.buildService(GcmRegisterServiceForground.class)
                .create().startCommand(0, 1).get();
        assertTrue(GcmRegisterServiceForground.isRunning());
        // The service must have moved to the foreground with a notification.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        // isRunning turns false only after the service has stopped itself.
        TestSupport.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(GcmRegisterServiceForground.isRunning());
        assertEquals(1, server.registrations().size());
    }
}
