/*
 * Exercises the content provider's insert, query, update and delete, its id URIs and its batches
 * against an empty database, with TestSupport.reset closing any earlier instance first. values
 * builds ContentValues from name-value pairs, and count returns how many rows a URI and selection
 * match. The batch tests check that applyBatch keeps the order of operations and their back
 * references, notifies observers of updates, and leaves nothing behind when one operation fails.
 */
package com.synera.cards.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.synera.cards.client.providers.CardProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.card.TestSupport;

/** J1: the app's data through the provider's content URIs, on a fresh database. */
@RunWith(RobolectricTestRunner.class)
public class CardProviderTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes names and values alternately and stores every value as a string through
     * String.valueOf, so card_type 0 is stored as "0". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException when the last value is read.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return v;
    }

    /**
     * A null projection fetches all columns, of which only the row count is used, and
     * try-with-resources closes the cursor.
     */
    private int count(android.net.Uri uri, String selection) {
        try (Cursor c = cr.query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void storesAndReadsEachKindOfRow() throws Exception {
        cr.insert(CardProvider.cardsUri, values("card_id", "c1", "name", "Coffee", "card_type", 0));
        cr.insert(CardProvider.feedsUri, values("feed_id", "f1", "card_id", "c1", "detail", "Free cup"));
        cr.insert(CardProvider.newsUri, values("news_id", "n1", "card_id", "c1", "title", "Opening"));
        cr.insert(CardProvider.msgsUri, values("card_id", "c1", "msg_id", "m1", "msg", "Hi"));
        cr.insert(CardProvider.couponFeedsValidUri, values("feed_id", "v1", "card_id", "c1"));
        cr.insert(CardProvider.imageTmpUri, values("img", "x"));

        // feedsJoinUri joins feeds with card, so the table-qualified names pick detail from feed
        // f1 and name from its card c1.
        try (Cursor c = cr.query(CardProvider.feedsJoinUri, new String[] { "feeds.detail", "card.name" },
                null, null, null)) {
            c.moveToFirst();
            assertEquals("Free cup", c.getString(0));
            assertEquals("Coffee", c.getString(1));
        }
        try (Cursor c = cr.query(CardProvider.newsUri, new String[] { "title" }, null, null, null)) {
            c.moveToFirst();
            assertEquals("Opening", c.getString(0));
        }
        // the same primary key replaces the row
        cr.insert(CardProvider.cardsUri, values("card_id", "c1", "name", "Tea", "card_type", 0));
        assertEquals(1, count(CardProvider.cardsUri, "name = 'Tea'"));
        // update returns the number of rows it changed, which is the single row with card_id c1.
        assertEquals(1, cr.update(CardProvider.cardsUri, values("unread_feeds", 3), "card_id = ?", new String[] { "c1" }));
        assertEquals(1, count(CardProvider.cardsUri, "unread_feeds = 3"));
        // The row inserted through the valid URI is listed there and not under the invalid one.
        assertEquals(1, count(CardProvider.couponFeedsValidUri, null));
        assertEquals(0, count(CardProvider.couponFeedsInvalidUri, null));
        // delete likewise returns the number of rows it removed.
        assertEquals(1, cr.delete(CardProvider.msgsUri, "msg_id = ?", new String[] { "m1" }));
        assertEquals(0, count(CardProvider.msgsUri, null));
    }

    @Test
    public void applyBatchRunsAllOperationsInOneTransaction() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(CardProvider.categoriesUri)
                .withValues(values("cat_id", "1", "name", "Food")).build());
        ops.add(ContentProviderOperation.newInsert(CardProvider.cardsOnlineUri)
                .withValues(values("_id", "o1", "name", "Shop", "cat_id", "1")).build());
        ops.add(ContentProviderOperation.newInsert(CardProvider.postCommentUri)
                .withValues(values("_id", 5, "comment", "Nice", "feed_id", "f1")).build());
        // The authority must be the provider's own. applyBatch returns one result per operation,
        // three here.
        assertEquals(3, cr.applyBatch("com.synera.cards.lek", ops).length);
        assertEquals(1, count(CardProvider.categoriesUri, "name = 'Food'"));
        assertEquals(1, count(CardProvider.cardsOnlineUri, "cat_id = '1'"));
        assertEquals(1, count(CardProvider.postCommentUri, "comment = 'Nice'"));

        ops.clear();
        // A delete and an update without a selection reach every row of their tables.
        ops.add(ContentProviderOperation.newDelete(CardProvider.categoriesUri).build());
        ops.add(ContentProviderOperation.newUpdate(CardProvider.cardsOnlineUri)
                .withValues(values("name", "Market")).build());
        cr.applyBatch("com.synera.cards.lek", ops);
        assertEquals(0, count(CardProvider.categoriesUri, null));
        assertEquals(1, count(CardProvider.cardsOnlineUri, "name = 'Market'"));
    }

    @Test
    public void idUrisReachOnlyTheirOwnRowAndTable() throws Exception {
        // insert returns the new row's URI. Deleting through it removes only that row and leaves
        // c2.
        Uri first = cr.insert(CardProvider.cardsUri, values("card_id", "c1"));
        cr.insert(CardProvider.cardsUri, values("card_id", "c2"));
        assertEquals(1, cr.delete(first, null, null));
        assertEquals(1, count(CardProvider.cardsUri, null));

        // The returned URI's last segment is the row id, which is appended to newsUri to query
        // that one row.
        String news = cr.insert(CardProvider.newsUri, values("news_id", "n1", "title", "Opening")).getLastPathSegment();
        try (Cursor c = cr.query(Uri.withAppendedPath(CardProvider.newsUri, news), new String[] { "title" }, null, null, null)) {
            c.moveToFirst();
            assertEquals("Opening", c.getString(0));
        }
        String coupon = cr.insert(CardProvider.couponFeedsUri, values("feed_id", "p1", "detail", "Half off")).getLastPathSegment();
        // The id URI on another table reaches its row too, with the caller's selection still
        // applied.
        assertEquals(1, count(Uri.withAppendedPath(CardProvider.couponFeedsUri, coupon), "detail = 'Half off'"));
    }

    @Test
    public void applyBatchKeepsOrderNotifiesUpdatesAndFailsAsAWhole() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(CardProvider.cardsUri).withValues(values("card_id", "c1")).build());
        // The back reference sets card_id from operation 0's result. For an insert that is the id
        // in the returned URI, 1 here, which the count checks as '1'.
        ops.add(ContentProviderOperation.newInsert(CardProvider.newsUri).withValues(values("news_id", "n1"))
                .withValueBackReference("card_id", 0).build());
        cr.applyBatch("com.synera.cards.lek", ops);
        assertEquals(1, count(CardProvider.newsUri, "card_id = '1'"));

        // Counts the notifications so far, so the one from the update below is found at index
        // seen.
        int seen = shadowOf(cr).getNotifiedUris().size();
        ops.clear();
        ops.add(ContentProviderOperation.newUpdate(CardProvider.cardsUri).withValues(values("name", "Tea")).build());
        cr.applyBatch("com.synera.cards.lek", ops);
        // An update run inside a batch still notifies cardsUri.
        assertEquals(CardProvider.cardsUri, shadowOf(cr).getNotifiedUris().get(seen).uri);

        ops.clear();
        ops.add(ContentProviderOperation.newInsert(CardProvider.categoriesUri).withValues(values("cat_id", "1")).build());
        ops.add(ContentProviderOperation.newUpdate(CardProvider.cardsUri).withValues(values("name", "Mug"))
                .withSelection("card_id = ?", new String[] { "none" }).withExpectedCount(1).build());
        try {
            cr.applyBatch("com.synera.cards.lek", ops);
            fail("a failed operation must fail the batch");
        } catch (OperationApplicationException expected) {
            // The category inserted earlier in the same batch is absent, so the failure undid the
            // whole batch.
            assertEquals(0, count(CardProvider.categoriesUri, null));
        }
    }
}
