/*
 * Drives one whole sync through the binder that CardSyncAdapterService returns, against the local
 * CardServer, and checks what reached the server, the content provider, the account and the
 * broadcasts. setUp seeds three changed cards with 2, 0 and 3 unread feeds, plus photos for c1 and
 * c2. sync() binds a fresh service, starts the sync and blocks until onFinished. Each test first
 * sets the token, the logged-in flag or a stored uid, which selects the logged-in path, the plain
 * push path, or the refused and missing token paths.
 */
package com.synera.cards.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.providers.CardProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.card.TestSupport;
import badge.Badge;
import server.CardServer;
import util.AppHelper;

/** J5: the sync, started through the sync adapter's binder, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CardSyncAdapterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setUp adds this account to the AccountManager, and the tests read and write its uid user
     * data.
     */
    private final Account account = new Account("anna@example.com", "com.synera.cards.lek.account");
    private CardServer server;

    @Before
    public void setUp() throws Exception {
        // Shared test state is reset before the server starts and before any rows go in; tearDown
        // stops this server once per test.
        TestSupport.reset();
        server = TestSupport.startServer();
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AppHelper.setUserId(app, 7);
        // Unread counts 2, 0 and 3 add up to the badge count of 5 that assertUpdated expects.
        card("c1", 1, 2);
        card("c2", 1, 0);
        card("c3", 0, 3);
        // One ContentValues serves both inserts: each pass overwrites all five keys, so the second
        // insert carries only c2's values.
        ContentValues img = new ContentValues();
        for (String id : new String[] { "c1", "c2" }) {
            img.put("image_id", "i-" + id);
            img.put("fid", "f-" + id);
            img.put("img_url", "file:" + id);
            img.put("card_id", id);
            // Both cards store the same three bytes; the second test checks the text that c1's
            // photo arrives as on the server.
            img.put("img", new byte[] { 1, 2, 3 });
            app.getContentResolver().insert(CardProvider.imagesRealUri, img);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void card(String id, int type, int unread) {
        ContentValues v = new ContentValues();
        v.put("card_id", id);
        v.put("card_type", type);
        v.put("unread_feeds", unread);
        // changed = 1 marks each card as not yet pushed; the second test expects the sync to send
        // all three and clear the mark.
        v.put("changed", 1);
        app.getContentResolver().insert(CardProvider.cardsUri, v);
    }

    private void sync() throws Exception {
        // Makes the startSync call below appear to come from the system uid.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The latch lets the test wait for onFinished from whatever thread calls it; the 30 second
        // wait turns a sync that never reports back into a failure.
        CountDownLatch done = new CountDownLatch(1);
        // Each call builds and creates a new service, binds it with the sync adapter action and
        // starts a sync for the account with empty extras.
        ISyncAdapter.Stub.asInterface(Robolectric.buildService(CardSyncAdapterService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.countDown();
            }
        }, "com.synera.cards.lek", account, new Bundle());
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks from the end so the newest match wins, since broadcasts from earlier syncs in the
        // same test stay in the list; gives null when nothing matches.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private void assertUpdated() {
        // A default of -1 makes a missing badge_count extra fail as well; 5 is 2 + 0 + 3 from
        // setUp.
        assertEquals(5, lastBroadcast(Badge.ACTION).getIntExtra("badge_count", -1));
        assertTrue(lastBroadcast("com.synera.cards.client.DATA_UPDATED") != null);
    }

    @Test
    public void loggedInWithTokenLogsInAndRecordsTheSync() throws Exception {
        // A token plus the logged-in flag makes the sync log in, then begin, record and finish on
        // the server session.
        AppHelper.setToken(app, "tok-anna-2041");
        AppHelper.setLoggedIn(app, true);
        sync();
        JSONObject session = server.sessions().get(0);
        assertEquals(7, session.getInt("user"));
        assertTrue(session.getBoolean("begun"));
        assertEquals("7", session.getJSONArray("records").getJSONObject(0).getString("id"));
        assertTrue(session.getBoolean("finished"));
        // The sync stored on the account the uid that the server holds for this token.
        assertEquals("1234", AccountManager.get(app).getUserData(account, "uid"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains(AppHelper.LAST_SYNC));
        assertUpdated();
    }

    @Test
    public void otherwiseUploadsPhotosSkippingTheOpenCardAndPushesChanges() throws Exception {
        AppHelper.setToken(app, "tok-anna-2041");
        // A uid already on the account must survive the sync unchanged, as the end of this test
        // checks.
        AccountManager.get(app).setUserData(account, "uid", "999");
        // Opening CardHomeActivity on c2 is what makes the sync skip c2's photo.
        Robolectric.buildActivity(CardHomeActivity.class,
                new Intent(app, CardHomeActivity.class).putExtra(CardHomeActivity.CARD_ID, "c2")).setup();
        sync();
        assertEquals("AQID", server.photos("c1").getJSONObject(0).getString("img"));
        assertNull(server.photos("c2"));
        // All three changed cards reach this token's user on the server, and none stays marked as
        // changed locally.
        JSONObject pushed = server.user("tok-anna-2041").getJSONObject("cards");
        assertEquals(3, pushed.length());
        assertEquals(0, app.getContentResolver().query(CardProvider.cardsUri, null, "changed <> 0", null, null).getCount());
        // Not logged in, so the session is finished without ever being begun.
        assertFalse(server.sessions().get(0).getBoolean("begun"));
        assertTrue(server.sessions().get(0).getBoolean("finished"));
        assertEquals("999", AccountManager.get(app).getUserData(account, "uid"));
        assertUpdated();
    }

    @Test
    public void refusedTokenLeavesTheSyncUnfinishedAndNoTokenFails() throws Exception {
        // The server answers this token with 401: the session stays unfinished and no LAST_SYNC is
        // stored, yet the badge and data-updated broadcasts are still sent.
        AppHelper.setToken(app, "tok-unknown");
        sync();
        assertFalse(server.sessions().get(0).getBoolean("finished"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(AppHelper.LAST_SYNC));
        assertUpdated();

        // With no token the sync opens no second session and broadcasts the failure action
        // instead.
        AppHelper.setToken(app, null);
        sync();
        assertEquals(1, server.sessions().size());
        assertTrue(lastBroadcast("com.synera.cards.client.category.DATA_UPDATE_FAIL") != null);
    }
}
