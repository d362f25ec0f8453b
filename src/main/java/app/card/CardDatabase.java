/*
 * Defines the app's local SQLite schema and migrates older databases to it step by step. On a
 * fresh install SQLiteOpenHelper runs only onCreate, which builds every table at the current
 * VERSION in one pass. On an existing install it runs only onUpgrade, which replays every
 * migration block newer than the stored version. Callers go through getInstance, which keeps one
 * helper bound to the application context; onUpgrade also uses that context to reach
 * AccountManager and to set a force-refresh flag through AppUtil. A new column therefore has to go
 * into the onCreate statement and into a new onUpgrade block, with VERSION raised.
 */
package app.card;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.facebook.login.LoginManager;
import com.synera.cards.lek.R;

public final class CardDatabase extends SQLiteOpenHelper {

    /**
     * Used only by onUpgrade, for resources, AccountManager and AppUtil. When the helper is built
     * through getInstance this is the application context, so no Activity is held by the static
     * instance.
     */
    private Context context;

    /**
     * Builds the shared helper on the first call and returns that same object afterwards, so the
     * context passed on later calls is ignored. Using getApplicationContext keeps a short-lived
     * caller such as an Activity from being retained by the static field.
     */
    public static CardDatabase getInstance(Context context) {
        if (instance == null)
            instance = new CardDatabase(context.getApplicationContext());
        return instance;
    }

    /**
     * File name SQLiteOpenHelper opens or creates in the app's database directory.
     */
    private final static String DATABASE_NAME = "card.db";
    /**
     * Schema version recorded inside the database file. When the stored value is lower, onUpgrade
     * receives it as oldVersion and this value as newVersion, so raising this number is what
     * triggers any newly added migration block.
     */
    private final static int VERSION = 66;

    /**
     * Public, so a separate helper over the same file can still be built directly; getInstance is
     * the path that shares one.
     */
    public CardDatabase(Context c) {
        super(c, DATABASE_NAME, null, VERSION);
        context = c;
    }

    /**
     * Runs only when card.db does not exist yet and builds the complete current schema directly,
     * with no onUpgrade block executed afterwards. Every table here must therefore already contain
     * every column that the migrations add.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Main card table keyed by the text card_id. The has_ flags and counters default to 0, and
        // has_comment to 1, so inserts that omit them still read back a defined value.
        db.execSQL("CREATE TABLE card(card_id TEXT NOT NULL PRIMARY KEY,card_type INTEGER,cat_id INTEGER,category TEXT,changed INTEGER,created INTEGER,expire_date INTEGER" +
                ",flag INTEGER" +
                ",images_id TEXT" +
                ",name TEXT" +
                ",status TEXT" +
                ",tel TEXT" +
                ",thumb_id TEXT" +
                ",unique_id INTEGER" +
                ",unread_feeds INTEGER DEFAULT 0" +
                ",url TEXT" +
                ",card_description TEXT" +
                ",pin INTEGER DEFAULT 0" +
                ",has_helpdesk BOOLEAN DEFAULT 0" +
                ",has_shop BOOLEAN DEFAULT 0" +
                ",has_shop_buy BOOLEAN DEFAULT 0" +
                ",has_coupon BOOLEAN DEFAULT 0" +
                ",has_self_redeem BOOLEAN DEFAULT 0" +
                ",has_comment BOOLEAN DEFAULT 1" +
                ",has_point BOOLEAN DEFAULT 0" +
                ",has_offlinepoint BOOLEAN DEFAULT 0" +
                ",has_commentpost BOOLEAN DEFAULT 0" +
                ",has_referer BOOLEAN DEFAULT 0" +
                ",has_plastic BOOLEAN DEFAULT 0" +
                ",has_credits BOOLEAN DEFAULT 0" +
                ",ooi_id TEXT" +
                ",tags TEXT" +
                ",nears INTEGER DEFAULT 0" +
                ",noti INTEGER DEFAULT 0" +
                ",mnoti INTEGER DEFAULT 0" +
                ",hide INTEGER DEFAULT 0" +
                ",mhide INTEGER DEFAULT 0" +
                ",img_update TEXT" +
                ",level_id TEXT" +
                ",type_coupon INTEGER DEFAULT 0" +
                ",sscreated INTEGER" +
                ",branch TEXT" +
                ",menu_config TEXT" +
                ",unread_app_feeds INTEGER DEFAULT 0" +
                ",unread_app_helpdesk INTEGER DEFAULT 0" +
                ",type_point INTEGER DEFAULT 0" +
                ");");

        // fid is unique on its own as well as image_id being the key, so inserting a second row
        // with an existing fid fails even under a new image_id.
        db.execSQL("CREATE TABLE image(image_id TEXT NOT NULL PRIMARY KEY,"+
                "fid TEXT not null unique,"+
                " img_url TEXT NOT NULL,"+
                " img BLOB,"+
                " card_id TEXT,"+
                "local_id INTEGER,"+
                " defaultOrder INTEGER,"+
                " img_order INTEGER,"+
                "status TEXT"+
                ");");

        // Feed entries per card; like_count, comment_count, liked, commented and mliked all start
        // at 0.
        db.execSQL("CREATE TABLE feeds(feed_id TEXT NOT NULL PRIMARY KEY, card_id TEXT, detail TEXT," +
                "expired INTEGER, created INTEGER,"+
                "image TEXT,source_id TEXT ," +
                "link TEXT,pin INTEGER," +
                "image_url TEXT, status TEXT, type TEXT," +
                "readed INTEGER, liked BOOLEAN DEFAULT 0, commented BOOLEAN DEFAULT 0,like_count INTEGER DEFAULT 0, comment_count INTEGER DEFAULT 0, mliked INTEGER DEFAULT 0"+
                ");");
        // Same leading columns as feeds, without the like and comment columns.
        db.execSQL("CREATE TABLE feedscomment(feed_id TEXT NOT NULL PRIMARY KEY, card_id TEXT, detail TEXT," +
                "expired INTEGER, created INTEGER,"+
                "image TEXT,source_id TEXT, " +
                "link TEXT,pin INTEGER," +
                "image_url TEXT, status TEXT, type TEXT," +
                "readed INTEGER"+
                ");");
        // feedscoupon, feedscoupon_valid and feedscoupon_invalid share one column list, so a
        // change to one statement has to be copied to the other two, both here and in onUpgrade.
        // Defaults: -1 for use_date, live_begin and received, 127 for useflag, and 1 for total and
        // avaiable.
        db.execSQL("CREATE TABLE feedscoupon(feed_id TEXT NOT NULL PRIMARY KEY, card_id TEXT, detail TEXT," +
                "expired INTEGER, created INTEGER,updated INTEGER, image TEXT,source_id TEXT, " +
                "link TEXT,pin INTEGER," +
                "image_url TEXT, status TEXT, type TEXT," +
                "readed INTEGER,used INTEGER DEFAULT 0, limit_no  INTEGER default 0,limited BOOLEAN DEFAULT 0,useflag INTEGER default 127, begin_date INTEGER, total INTEGER default 1, avaiable default 1"
                +", pass_code Text, use_date INTEGER default -1, duration INTEGER default 0, duration_type TEXT, live_begin INTEGER default -1, received INTEGER default -1"+

                ");");
        db.execSQL("CREATE TABLE feedscoupon_valid(feed_id TEXT NOT NULL PRIMARY KEY, card_id TEXT, detail TEXT," +
                "expired INTEGER, created INTEGER,updated INTEGER, image TEXT,source_id TEXT, " +
                "link TEXT,pin INTEGER," +
                "image_url TEXT, status TEXT, type TEXT," +
                "readed INTEGER,used INTEGER DEFAULT 0, limit_no  INTEGER default 0,limited BOOLEAN DEFAULT 0,useflag INTEGER default 127, begin_date INTEGER, total INTEGER default 1, avaiable default 1"
                +", pass_code Text, use_date INTEGER default -1, duration INTEGER default 0, duration_type TEXT, live_begin INTEGER default -1, received INTEGER default -1"+

                ");");
        db.execSQL("CREATE TABLE feedscoupon_invalid(feed_id TEXT NOT NULL PRIMARY KEY, card_id TEXT, detail TEXT," +
                "expired INTEGER, created INTEGER,updated INTEGER, image TEXT,source_id TEXT, " +
                "link TEXT,pin INTEGER," +
                "image_url TEXT, status TEXT, type TEXT," +
                "readed INTEGER,used INTEGER DEFAULT 0, limit_no  INTEGER default 0,limited BOOLEAN DEFAULT 0,useflag INTEGER default 127, begin_date INTEGER, total INTEGER default 1, avaiable default 1"
                +", pass_code Text, use_date INTEGER default -1, duration INTEGER default 0, duration_type TEXT, live_begin INTEGER default -1, received INTEGER default -1"+
                ");");

        // Categories keyed by the text cat_id, with card counts in numcard and numonline.
        db.execSQL("CREATE TABLE categories(cat_id TEXT NOT NULL PRIMARY KEY,name TEXT,name_th TEXT, numcard INTEGER, numonline INTEGER)");
        // Keyed by _id; publish defaults to 'N' and the has_ flags and ffull to 0.
        db.execSQL("CREATE TABLE cards_online(_id TEXT NOT NULL PRIMARY KEY,"+
                 "name TEXT,price TEXT,merchant TEXT,image TEXT,category TEXT,benefits TEXT"
                + ",cat_id TEXT" + ",code TEXT" + ",created INTEGER" + ",description TEXT"
                + ",expired INTEGER" + ",greeting_msg TEXT,merchant_name TEXT"
                + ",merchant_tel TEXT"
                + ",merchant_url TEXT" + ",mid TEXT" + ",need_verify BOOLEAN"
                + ",period INTEGER" + ",status TEXT" + ",subscribed INTEGER"
                + ",has_shop BOOLEAN DEFAULT 0"
                + ",has_shop_buy BOOLEAN DEFAULT 0"
                + ",updated INTEGER"

                + ",has_helpdesk BOOLEAN DEFAULT 0"
                + ",verify_code TEXT"
                + ",ordering INTEGER DEFAULT 0"

                + ",referer_code TEXT"
                + ",treferer_code TEXT"
                + ",plastic_code TEXT"
                + ",tplastic_code TEXT"
                + ",plastic_card_img TEXT"
                + ",plastic_card_back_img TEXT"

                + ",level TEXT"
                + ",level_id TEXT"

                + ",branch TEXT"
                + ",ffull BOOLEAN DEFAULT 0"

                + ",self_subscribe BOOLEAN DEFAULT 0"
                + ",ooi_id TEXT"
                + ",tags TEXT"
                + ",img_updated TEXT"
                + ",publish TEXT DEFAULT 'N'"
                + ",statusonline TEXT"

                + ");");

        // With AUTOINCREMENT, SQLite never reuses an _id, even after the highest row is deleted.
        db.execSQL("CREATE TABLE tmp_image(_id INTEGER  PRIMARY KEY AUTOINCREMENT, img BLOB);");
        db.execSQL("CREATE TABLE comment_feed(_id INTEGER NOT NULL PRIMARY KEY,created INTEGER,comment TEXT,name TEXT,image TEXT, feed_id TEXT, uid TEXT,mdelete BOOLEAN default 0);");
        // The statement comes from TableSql; no onUpgrade block alters that table.
        db.execSQL(TableSql.CREATE_TABLE);

        // No primary key or unique constraint, so rows with the same msg_id are all accepted.
        db.execSQL("CREATE TABLE cards_msg" + "("
                + "card_id TEXT "+","
                + "msg_id TEXT"+", "
                + "msg TEXT" + ", "
                + "timestamp INTEGER" + ", "
                + "image TEXT"+", "
                + "usertype TEXT"+", "
                + "username TEXT"+", "
                + "status TEXT"
                + ");");
    }

    /**
     * Shared helper returned by getInstance; null until the first call.
     */
    private static CardDatabase instance;

    /**
     * Each block is tested with <= against oldVersion and none returns early, so every block from
     * the stored version upward runs, in ascending order. Example: oldVersion 62 runs the <=62,
     * <=63, <=64 and <=65 blocks, while oldVersion 65 runs only the last one. SQLiteOpenHelper
     * calls this inside a transaction, so an exception escaping here rolls back all schema changes
     * and keeps the old version. The account removal and AppUtil flags are outside the database
     * and are not undone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // ADD COLUMN gives every existing row the column's default, so cards_online rows already
        // stored read ordering as 0.
        if (oldVersion <= 23)
            db.execSQL("ALTER TABLE  cards_online"
                    + " ADD COLUMN ordering INTEGER Default 0;");

        // No default is given, so card rows already stored get NULL in ooi_id and tags.
        if (oldVersion <= 24) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN ooi_id TEXT;");
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN tags TEXT;");
        }

        if (oldVersion <= 25) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN has_point BOOLEAN DEFAULT 0;");
        }
        if (oldVersion <= 26) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN has_offlinepoint BOOLEAN DEFAULT 0;");
        }
        if (oldVersion <= 27) {
            db.execSQL("ALTER TABLE feeds "
                    + " ADD COLUMN liked BOOLEAN DEFAULT 0;");
            db.execSQL("ALTER TABLE feeds "
                    + " ADD COLUMN commented BOOLEAN DEFAULT 0;");
            db.execSQL("ALTER TABLE feeds "
                    + " ADD COLUMN like_count INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE feeds "
                    + " ADD COLUMN comment_count INTEGER DEFAULT 0;");
        }
        if (oldVersion <= 28) {
            db.execSQL("ALTER TABLE feeds "
                    + " ADD COLUMN mliked INTEGER DEFAULT 0;");
        }
        if (oldVersion <= 29) {
            // comment_feed starts with five columns here; blocks 30, 48 and 49 then add feed_id,
            // uid and mdelete, which together match the onCreate definition.
            db.execSQL("CREATE TABLE comment_feed(_id INTEGER NOT NULL PRIMARY KEY,created INTEGER,comment TEXT,name TEXT,image TEXT);");
        }
        if (oldVersion <= 30) {
            db.execSQL("ALTER TABLE comment_feed"
                    + " ADD COLUMN feed_id TEXT;");
        }
        if (oldVersion <= 31) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN has_commentpost BOOLEAN DEFAULT 0;");
            // Sets the force-refresh flag through AppUtil. Later card-table blocks do the same,
            // and because the flag lives outside this database it stays set even if a later
            // statement in the upgrade fails.
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 32) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN nears INTEGER DEFAULT 0;");
        }
        if (oldVersion <= 33) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN type_coupon INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN type_point INTEGER DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 34) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN noti INTEGER DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 35) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN mnoti INTEGER DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 36) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN hide INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN mhide INTEGER DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 37) {
            // Adds limit_no and limited to feedscoupon only; the valid and invalid coupon tables
            // get them in their CREATE statements in block 63.
            db.execSQL("ALTER TABLE  feedscoupon"
                    + " ADD COLUMN limit_no INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE  feedscoupon"
                    + " ADD COLUMN limited BOOLEAN DEFAULT 0;");
        }
        if (oldVersion <= 38) {
            db.execSQL("ALTER TABLE  feedscoupon"
                    + " ADD COLUMN useflag INTEGER DEFAULT 127;");
        }
        // Touches no tables. It removes every account of the app's account type and logs out of
        // the Facebook SDK, so users upgrading from version 39 or earlier must sign in again.
        if (oldVersion <= 39) {
            // Remove the stored accounts and sign out of Facebook
            AccountManager manager = AccountManager.get(context);
            Account[] accounts = manager.getAccountsByType(context.getResources().getString(R.string.account_type));

            for (int i = 0; i < accounts.length; i++) {
                // With a null callback and handler the removal runs asynchronously and its outcome
                // is not checked here.
                manager.removeAccount(accounts[i],null ,null  );
            }
            LoginManager.getInstance().logOut();
        }
        if (oldVersion <= 40) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN sscreated INTEGER DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 41) {
            db.execSQL("ALTER TABLE  feedscoupon"
                    + " ADD COLUMN begin_date INTEGER DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 42) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN has_self_redeem BOOLEAN DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 43) {
            db.execSQL("ALTER TABLE  cards_online"
                    + " ADD COLUMN referer_code TEXT;");
            db.execSQL("ALTER TABLE  cards_online"
                +" ADD COLUMN treferer_code TEXT;");
            db.execSQL("ALTER TABLE  cards_online"
                    +" ADD COLUMN plastic_code TEXT;");
            db.execSQL("ALTER TABLE  cards_online"
                    +" ADD COLUMN tplastic_code TEXT;");
        }
        if (oldVersion <= 44) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN has_referer BOOLEAN DEFAULT 0;");
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN has_plastic BOOLEAN DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 45) {
            db.execSQL("ALTER TABLE  cards_online"
                    + " ADD COLUMN plastic_card_img TEXT;");
        }

        if (oldVersion <= 46) {
            db.execSQL("ALTER TABLE  cards_online"
                    + " ADD COLUMN level TEXT;");
            db.execSQL("ALTER TABLE  cards_online"
                    + " ADD COLUMN level_id TEXT;");
        }
        if (oldVersion <= 47) {
            // card gets level_id and img_update in the same step, followed by a forced refresh.
            db.execSQL("ALTER TABLE  card "
                    + " ADD COLUMN level_id TEXT;");
            db.execSQL("ALTER TABLE  card "
                    + " ADD COLUMN img_update TEXT;");
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 48){
            db.execSQL("ALTER TABLE comment_feed "
                    + " ADD COLUMN uid TEXT;");
        }
        if (oldVersion <= 49){
            db.execSQL("ALTER TABLE comment_feed "
                    + " ADD COLUMN mdelete BOOLEAN DEFAULT 0;");
        }
        if (oldVersion <= 50){
            db.execSQL("ALTER TABLE cards_online "
                    + " ADD COLUMN self_subscribe BOOLEAN DEFAULT 0;");
        }
        if (oldVersion <= 51){
                    db.execSQL("ALTER TABLE  cards_online"
                            + " ADD COLUMN plastic_card_back_img TEXT;");
        }
        if (oldVersion <= 53){
            // branch is added to both cards_online and card.
            db.execSQL("ALTER TABLE  cards_online"
                    + " ADD COLUMN branch TEXT;");
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN branch TEXT;");
        }
        if (oldVersion <= 55){
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN has_credits BOOLEAN DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);
        }
        if (oldVersion <= 56) {
            // Existing coupons read total and avaiable as 1.
            db.execSQL("ALTER TABLE feedscoupon "
                    + " ADD COLUMN total INTEGER DEFAULT 1;");
            db.execSQL("ALTER TABLE feedscoupon "
                    + " ADD COLUMN avaiable INTEGER DEFAULT 1;");
        }
        if (oldVersion <= 57) {
            db.execSQL("ALTER TABLE feedscoupon "
                    + " ADD COLUMN updated INTEGER DEFAULT 1;");
        }
        if (oldVersion <= 58) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN has_shop BOOLEAN DEFAULT 0;");
            db.execSQL("ALTER TABLE  cards_online"
                    + " ADD COLUMN has_shop BOOLEAN DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);

        }
        if (oldVersion <= 59) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN has_shop_buy BOOLEAN DEFAULT 0;");
            db.execSQL("ALTER TABLE  cards_online"
                    + " ADD COLUMN has_shop_buy BOOLEAN DEFAULT 0;");
            AppUtil.setForceRefresh(context, true);

        }
        if (oldVersion <= 60) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN menu_config TEXT ;");
            AppUtil.setForceRefresh(context, true);

        }
        if (oldVersion <= 62) {
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN unread_app_feeds INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE  card"
                    + " ADD COLUMN unread_app_helpdesk INTEGER DEFAULT 0;");
        }
        // Adds five columns to feedscoupon and creates the valid and invalid coupon tables. Their
        // CREATE statements here lack received, which block 64 adds right after, so the final
        // schema matches onCreate. Block 64 depends on this one having run first.
        if (oldVersion <= 63) {

                db.execSQL("ALTER TABLE  feedscoupon"
                        + " ADD COLUMN pass_code TEXT;");
                db.execSQL("ALTER TABLE  feedscoupon"
                        + " ADD COLUMN use_date INTEGER default -1;");
                db.execSQL("ALTER TABLE  feedscoupon"
                        + " ADD COLUMN duration INTEGER default 0;");
                db.execSQL("ALTER TABLE  feedscoupon"
                        + " ADD COLUMN duration_type TEXT ;");
                db.execSQL("ALTER TABLE  feedscoupon"
                        + " ADD COLUMN live_begin INTEGER default -1;");


                // Runs only for oldVersion 63 or lower; a database at 64 or above already has
                // these tables from onCreate or an earlier upgrade.
                db.execSQL("CREATE TABLE feedscoupon_valid(feed_id TEXT NOT NULL PRIMARY KEY, card_id TEXT, detail TEXT," +
                        "expired INTEGER, created INTEGER,updated INTEGER, image TEXT,source_id TEXT, " +
                        "link TEXT,pin INTEGER," +
                        "image_url TEXT, status TEXT, type TEXT," +
                        "readed INTEGER,used INTEGER DEFAULT 0, limit_no  INTEGER default 0,limited BOOLEAN DEFAULT 0,useflag INTEGER default 127, begin_date INTEGER, total INTEGER default 1, avaiable default 1"
                        +", pass_code Text, use_date INTEGER default -1, duration INTEGER default 0, duration_type TEXT, live_begin INTEGER default -1"
                        +
                        ");");
                db.execSQL("CREATE TABLE feedscoupon_invalid(feed_id TEXT NOT NULL PRIMARY KEY, card_id TEXT, detail TEXT," +
                        "expired INTEGER, created INTEGER,updated INTEGER, image TEXT,source_id TEXT, " +
                        "link TEXT,pin INTEGER," +
                        "image_url TEXT, status TEXT, type TEXT," +
                        "readed INTEGER,used INTEGER DEFAULT 0, limit_no  INTEGER default 0,limited BOOLEAN DEFAULT 0,useflag INTEGER default 127, begin_date INTEGER, total INTEGER default 1, avaiable default 1" +
                        ", pass_code Text, use_date INTEGER default -1, duration INTEGER default 0, duration_type TEXT, live_begin INTEGER default -1" +
                        ");");

        }
        if (oldVersion <= 64) {
                // Any exception from the three ALTERs is caught and dropped. If one fails, for
                // example because the column already exists, the ALTERs after it in this block are
                // skipped, and the upgrade still goes on to block 65.
                try {
                    db.execSQL("ALTER TABLE  feedscoupon"
                            + " ADD COLUMN received INTEGER default -1;");

                    db.execSQL("ALTER TABLE  feedscoupon_valid"
                            + " ADD COLUMN received INTEGER default -1;");

                    db.execSQL("ALTER TABLE  feedscoupon_invalid"
                            + " ADD COLUMN received INTEGER default -1;");
                } catch (Exception e) {

                }

        }
        if (oldVersion <= 65){
            // cards_online in onCreate already includes ffull, so fresh installs and upgraded ones
            // end with the same columns.
            db.execSQL("ALTER TABLE  cards_online"
                    + " ADD COLUMN ffull Boolean default 0;");
        }
    }
}
