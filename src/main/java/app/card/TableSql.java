/*
 * Holds the CREATE TABLE statement for news: one row per news_id, tied to a card_id.
 */
package app.card;

/**
 * SQL of the news table that CardProvider's news URI reads and writes.
 */
public final class TableSql {
    public static final String CREATE_TABLE = "CREATE TABLE news(news_id TEXT NOT NULL PRIMARY KEY,"
            + " card_id TEXT, title TEXT, detail TEXT, image TEXT, created INTEGER);";
}
