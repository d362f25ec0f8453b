package com.synera.cards.client.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import app.card.CardDatabase;

/**
 * The ContentProvider for the app.
 */
public class CardProvider extends ContentProvider {

  public static final Uri cardsUri =
      Uri.parse("content://com.synera.cards.lek/cards");
  public static final Uri categoriesUri =
      Uri.parse("content://com.synera.cards.lek/categories");
  public static final Uri cardsOnlineUri =
      Uri.parse("content://com.synera.cards.lek/cardsonline");
  public static final Uri feedsUri =
      Uri.parse("content://com.synera.cards.lek/feeds");
  public static final Uri feedsJoinUri =
      Uri.parse("content://com.synera.cards.lek/feedsjoin");
  public static final Uri imagesRealUri =
      Uri.parse("content://com.synera.cards.lek/images_real");
  public static final Uri imageTmpUri =
      Uri.parse("content://com.synera.cards.lek/image_tmp");
  public static final Uri newsUri =
      Uri.parse("content://com.synera.cards.lek/news");
  public static final Uri msgsUri =
      Uri.parse("content://com.synera.cards.lek/msgs");


  public static final Uri commentFeedsUri =
      Uri.parse("content://com.synera.cards.lek/commentfeeds");

  public static final Uri couponFeedsUri =
      Uri.parse("content://com.synera.cards.lek/couponfeeds");
  public static final Uri couponFeedsValidUri =
          Uri.parse("content://com.synera.cards.lek/couponfeeds_valid");
  public static final Uri couponFeedsInvalidUri =
          Uri.parse("content://com.synera.cards.lek/couponfeeds_invalid");

  public static final Uri postCommentUri =
          Uri.parse("content://com.synera.cards.lek/postcomment");


  private static final int CARDS = 1;
  private static final int CARD_ID = 2;
  private static final int CATEGORIES = 3;
  private static final int CATEGORY_ID = 4;
  private static final int CARDS_ONLINE = 5;
  private static final int CARD_ONLINE_ID = 6;
  private static final int FEEDS = 7;
  private static final int FEED_ID = 8;
  private static final int IMAGES_REAL = 9;
  private static final int IMAGE_REAL_ID = 10;
  private static final int IMAGE_TMP = 11;
  private static final int IMAGE_TMP_ID = 12;
  private static final int NEWS = 13;
  private static final int NEWS_ID = 14;
  private static final int MSGS = 15;
  private static final int MSG_ID = 16;
  private static final int COMMENT_FEEDS = 17;
  private static final int COMMENT_FEED_ID = 18;
  private static final int COUPON_FEEDS = 19;
  private static final int COUPON_FEED_ID = 20;
  private static final int POST_COMMENT = 21;
  private static final int POST_COMMENT_ID = 22;
  private static final int FEEDS_JOIN = 23;
  private static final int FEEDS_JOIN_ID = 24;

  private static final int COUPON_FEEDS_VALID = 25;
  private static final int COUPON_FEED_ID_VALID = 26;

  private static final int COUPON_FEEDS_INVALID = 27;
  private static final int COUPON_FEED_ID_INVALID = 28;

  private CardDatabase database;
  private ContentResolver resolver;
  private Context context;
  private UriMatcher uriMatcher;

  private String tableFor(Uri uri) {
    switch (uriMatcher.match(uri)) {
      case CARD_ID:
      case CARDS:
        return "card";
      case MSG_ID:
      case MSGS:
        return "cards_msg";
      case CATEGORY_ID:
      case CATEGORIES:
        return "categories";
      case IMAGE_REAL_ID:
      case IMAGES_REAL:
        return "image";
      case IMAGE_TMP_ID:
      case IMAGE_TMP:
        return "tmp_image";
      case CARD_ONLINE_ID:
      case CARDS_ONLINE:
        return "cards_online";
      case FEED_ID:
      case FEEDS:
        return "feeds";
      case NEWS_ID:
      case NEWS:
        return "news";
      case COMMENT_FEED_ID:
      case COMMENT_FEEDS:
        return "feedscomment";
      case COUPON_FEED_ID:
      case COUPON_FEEDS:
        return "feedscoupon";
      case COUPON_FEED_ID_VALID:
      case COUPON_FEEDS_VALID:
        return "feedscoupon_valid";
      case COUPON_FEED_ID_INVALID:
      case COUPON_FEEDS_INVALID:
        return "feedscoupon_invalid";
      case POST_COMMENT_ID:
      case POST_COMMENT:
        return "comment_feed";
      case FEEDS_JOIN_ID:
      case FEEDS_JOIN:
        return "feeds INNER JOIN card on feeds.card_id=card.card_id ";
    }
    return "card";
  }

  /** Whether the URI names one row, by its rowid: the *_ID codes are the even ones. */
  private boolean isItem(Uri uri) {
    return uriMatcher.match(uri) % 2 == 0;
  }

  /** The selection, narrowed to the URI's row when the URI names one. */
  private String selectionFor(Uri uri, String selection) {
    if (!isItem(uri)) {
      return selection;
    }
    return DatabaseUtils.concatenateWhere(selection, tableFor(uri).split(" ")[0] + ".rowid=?");
  }

  /** The selection's arguments, and then the URI's row id when the URI names one. */
  private String[] selectionArgsFor(Uri uri, String[] selectionArgs) {
    if (!isItem(uri)) {
      return selectionArgs;
    }
    return DatabaseUtils.appendSelectionArgs(
        selectionArgs, new String[] { String.valueOf(ContentUris.parseId(uri)) });
  }

  @Override
  public final int delete(Uri uri, String selection, String[] selectionArgs) {
    final SQLiteDatabase db = database.getWritableDatabase();
    int rowsDeleted = db.delete(tableFor(uri), selectionFor(uri, selection),
        selectionArgsFor(uri, selectionArgs));
    resolver.notifyChange(uri, null);
    return rowsDeleted;
  }


  @Override
  public final String getType(Uri uri) {
    return (isItem(uri) ? ContentResolver.CURSOR_ITEM_BASE_TYPE : ContentResolver.CURSOR_DIR_BASE_TYPE)
        + "/vnd.com.synera.cards.lek." + tableFor(uri).split(" ")[0];
  }

  @Override
  public final Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db = database.getWritableDatabase();
    long rowId = db.insertWithOnConflict(tableFor(uri), null, values,
        SQLiteDatabase.CONFLICT_REPLACE);
    if (rowId != -1) {
      resolver.notifyChange(uri, null);
    }
    return ContentUris.withAppendedId(uri, rowId);
  }

  @Override
  public final boolean onCreate() {
    context = getContext();
    resolver = context.getContentResolver();
    database = CardDatabase.getInstance(context);
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI("com.synera.cards.lek", "cards", CARDS);
    uriMatcher.addURI("com.synera.cards.lek", "cards/#", CARD_ID);

    uriMatcher.addURI("com.synera.cards.lek", "categories", CATEGORIES);
    uriMatcher.addURI("com.synera.cards.lek", "categories/#", CATEGORY_ID);

    uriMatcher.addURI("com.synera.cards.lek", "cardsonline", CARDS_ONLINE);
    uriMatcher.addURI("com.synera.cards.lek", "cardsonline/#", CARD_ONLINE_ID);

    uriMatcher.addURI("com.synera.cards.lek", "commentfeeds", COMMENT_FEEDS);
    uriMatcher.addURI("com.synera.cards.lek", "commentfeeds/#", COMMENT_FEED_ID);

    uriMatcher.addURI("com.synera.cards.lek", "couponfeeds", COUPON_FEEDS);
    uriMatcher.addURI("com.synera.cards.lek", "couponfeeds/#", COUPON_FEED_ID);

    uriMatcher.addURI("com.synera.cards.lek", "feeds", FEEDS);
    uriMatcher.addURI("com.synera.cards.lek", "feeds/#", FEED_ID);

    uriMatcher.addURI("com.synera.cards.lek", "feedsjoin", FEEDS_JOIN);
    uriMatcher.addURI("com.synera.cards.lek", "feedsjoin/#", FEEDS_JOIN_ID);

    uriMatcher.addURI("com.synera.cards.lek", "images_real", IMAGES_REAL);
    uriMatcher.addURI("com.synera.cards.lek", "images_real/#", IMAGE_REAL_ID);

    uriMatcher.addURI("com.synera.cards.lek", "image_tmp", IMAGE_TMP);
    uriMatcher.addURI("com.synera.cards.lek", "image_tmp/#", IMAGE_TMP_ID);

    uriMatcher.addURI("com.synera.cards.lek", "news", NEWS);
    uriMatcher.addURI("com.synera.cards.lek", "news/#", NEWS_ID);

    uriMatcher.addURI("com.synera.cards.lek", "msgs", MSGS);
    uriMatcher.addURI("com.synera.cards.lek", "msgs/#", MSG_ID);

    uriMatcher.addURI("com.synera.cards.lek", "postcomment", POST_COMMENT);
    uriMatcher.addURI("com.synera.cards.lek", "postcomment/#", POST_COMMENT_ID);


    uriMatcher.addURI("com.synera.cards.lek", "couponfeeds_valid", COUPON_FEEDS_VALID);
    uriMatcher.addURI("com.synera.cards.lek", "couponfeeds_valid/#", COUPON_FEED_ID_VALID);

    uriMatcher.addURI("com.synera.cards.lek", "couponfeeds_invalid", COUPON_FEEDS_INVALID);
    uriMatcher.addURI("com.synera.cards.lek", "couponfeeds_invalid/#", COUPON_FEED_ID_INVALID);

    return false;
  }

  @Override
  public final Cursor query(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    queryBuilder.setTables(tableFor(uri));
    queryBuilder.setStrict(true);
    SQLiteDatabase db = database.getWritableDatabase();
    Cursor cursor = queryBuilder.query(db, projection, selectionFor(uri, selection),
        selectionArgsFor(uri, selectionArgs), null, null, sortOrder);
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public final int update(Uri uri, ContentValues values, String selection,
                          String[] selectionArgs) {
    SQLiteDatabase db = database.getWritableDatabase();
    int rowsUpdated = db.update(tableFor(uri), values, selectionFor(uri, selection),
        selectionArgsFor(uri, selectionArgs));
    if (!db.inTransaction() && !db.isDbLockedByCurrentThread()  && rowsUpdated>0) {
      Log.d("mymy content provider update data", uri.getPath());
      resolver.notifyChange(uri, null);
    }
    return rowsUpdated;
  }

  @Override
  public final ContentProviderResult[] applyBatch(
      ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
  {
    final int len = operations.size();
    ContentProviderResult[] results = new ContentProviderResult[len];
    SQLiteDatabase db = database.getWritableDatabase();

    db.beginTransaction();
    try {
      for (int i=0; i < len; i++) {
        results[i] = operations.get(i).apply(this, results, i);
      }
      db.setTransactionSuccessful();
    }
    catch (OperationApplicationException e) {
      Log.d("error", "batch failed: " + e.getLocalizedMessage());
      throw e;
    }
    finally {
      db.endTransaction();
    }
    // update() holds its change notices back inside the transaction: send them now that it is committed.
    for (ContentProviderOperation operation : operations) {
      if (operation.isUpdate()) {
        resolver.notifyChange(operation.getUri(), null);
      }
    }
    return results;
  }
}
