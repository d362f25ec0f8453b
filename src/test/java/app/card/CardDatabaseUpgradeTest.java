/*
 * Checks that opening an older card.db through the content provider upgrades its schema. Each test
 * writes a small database stamped with a chosen version, then queries through the provider, which
 * opens the file and runs the upgrade steps. Reading columns that only the newest steps add shows
 * the upgrade ran, and the Coffee row shows existing data survived it. From 62 the account and the
 * forced-refresh flag are left alone. From 39 the upgrade also removes the account, sets the
 * forced-refresh preference and logs logOut at INFO under the LoginManager tag.
 */
package app.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.synera.cards.client.providers.CardProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** J2: an older card.db opened through the provider is brought forward to version 66. */
@RunWith(RobolectricTestRunner.class)
public class CardDatabaseUpgradeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Account account = new Account("anna@example.com", "com.synera.cards.lek.account");

    @Before
    public void setUp() throws Exception {
        // Drops and closes any cached database instance first, so the provider's next open reads
        // the file that oldDatabase writes.
        TestSupport.reset();
        // The account must exist before the upgrade runs, so each test can tell whether the
        // upgrade kept it or removed it.
        AccountManager.get(app).addAccountExplicitly(account, null, null);
    }

    /** Writes a card.db at version, holding the tables that the later steps alter. */
    private void oldDatabase(int version) {
        File file = app.getDatabasePath("card.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only these four tables are created, with no newer columns.
        db.execSQL("CREATE TABLE card(card_id TEXT NOT NULL PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE feedscoupon(feed_id TEXT NOT NULL PRIMARY KEY)");
        db.execSQL("CREATE TABLE cards_online(_id TEXT NOT NULL PRIMARY KEY)");
        db.execSQL("CREATE TABLE comment_feed(_id INTEGER NOT NULL PRIMARY KEY)");
        // This one row is what assertAtVersion66 later reads back to show that data outlives the
        // upgrade.
        db.execSQL("INSERT INTO card(card_id, name) VALUES('c1', 'Coffee')");
        // The stored version decides which upgrade steps run when the provider next opens the
        // file.
        db.setVersion(version);
        // Closing here makes the provider's open the first one after the version is stamped.
        db.close();
    }

    /** Reads the columns that only the latest steps add, through the provider. */
    private void assertAtVersion66() {
        // A missing column in a projection makes the query throw, so reaching the reads shows that
        // the upgrade added these columns.
        try (Cursor c = app.getContentResolver().query(CardProvider.cardsUri,
                new String[] { "name", "unread_app_feeds", "unread_app_helpdesk" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Coffee", c.getString(0));
            assertEquals(0, c.getInt(1));
        }
        // These queries are closed without being read, because they only need to succeed.
        app.getContentResolver().query(CardProvider.couponFeedsValidUri,
                new String[] { "received", "live_begin" }, null, null, null).close();
        app.getContentResolver().query(CardProvider.couponFeedsUri,
                new String[] { "received", "pass_code" }, null, null, null).close();
        app.getContentResolver().query(CardProvider.cardsOnlineUri,
                new String[] { "ffull" }, null, null, null).close();
    }

    private boolean forceRefresh() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AppUtil.FORCE_REFRESH, false);
    }

    @Test
    public void upgradesFrom62KeepingTheAccount() {
        oldDatabase(62);
        assertAtVersion66();
        // From 62 the preference stays at its default of false, and exactly one account remains.
        assertFalse(forceRefresh());
        assertEquals(1, AccountManager.get(app).getAccountsByType(account.type).length);
    }

    @Test
    public void upgradesFrom39RemovingTheAccountAndSigningOut() {
        oldDatabase(39);
        // Clears earlier log lines, so the logOut check only sees what the upgrade below logged.
        ShadowLog.clear();
        assertAtVersion66();
        // These post-comment columns are checked only in this test from 39.
        app.getContentResolver().query(CardProvider.postCommentUri,
                new String[] { "uid", "mdelete" }, null, null, null).close();
        assertTrue(forceRefresh());
        assertEquals(0, AccountManager.get(app).getAccountsByType(account.type).length);
        assertTrue(ShadowLog.getLogsForTag("LoginManager").stream()
                .anyMatch(l -> l.type == Log.INFO && l.msg.equals("logOut")));
    }
}
