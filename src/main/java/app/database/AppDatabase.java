/*
 * Stores news items and favorite stops in a local SQLite database through SQLiteOpenHelper. The
 * helper opens the database lazily on the first getReadableDatabase or getWritableDatabase call,
 * then runs onCreate or onUpgrade against the stored version. Schema creation is split so that a
 * fresh install runs onCreate and then migrateToV2, while a version 1 database runs only
 * migrateToV2, leaving both with the same tables. Insert, delete and update methods write rows
 * keyed by stop id or short title. Query methods open a cursor and close it in a finally block
 * whether or not reading succeeds.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.analytics.LoggerProvider;

import com.telravan.soriabus.model.Favorite;
import com.telravan.soriabus.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Database of the Soria Bus app. Includes the news and favorites tables.
 *
 */
public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Logger obtained from LoggerProvider; used only to report duplicate favorites found by
     * hasFavorite.
     */
    private final LoggerProvider.Logger tracker;

    public AppDatabase(Context context) {
        // onUpgrade acts only when moving from version 1 to 2, so raising the version number here
        // needs a matching branch there.
        super(context, "SoriaBus.db",null,2);
        this.tracker = LoggerProvider.getLogger(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the version 1 news table; the read column is added afterwards by migrateToV2 so
        // that new and upgraded databases follow one path.
        String createNewsTableStatement = "CREATE TABLE news_items (_id INTEGER PRIMARY KEY," +
                "title TEXT,"+
                "title_short TEXT,"+
                "text_1 TEXT,"+
                "text_2 TEXT,"+
                "image_main_url TEXT,"+
                "image_middle_url TEXT,"+
                "external_url TEXT,"+
                "url_button_text TEXT,"+
                "sent_date TEXT" +
                " )";
        db.execSQL(createNewsTableStatement);
        // Must run after the news table exists, since it alters news_items.
        migrateToV2(db);
    }

    private void migrateToV2(SQLiteDatabase database) {
        String createFavoritesStatement = "CREATE TABLE favorites (_id INTEGER PRIMARY KEY," +
                "stop_id TEXT NOT NULL ,"+
                "official_title TEXT NOT NULL ,"+
                "user_title TEXT ,"+
                "user_sort INTEGER " +
                ")";
        database.execSQL(createFavoritesStatement);

        // Rows already present when this runs get read = 1, so news kept from a version 1 database
        // is not counted by countUnreadNews.
        String addReadColumn = "ALTER TABLE news_items ADD COLUMN read INTEGER DEFAULT 1";
        database.execSQL(addReadColumn);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates to onUpgrade, whose only branch needs oldVersion 1 and newVersion 2; on a
        // downgrade oldVersion is above newVersion, so no schema change is made.
        onUpgrade(db,oldVersion,newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion == 1 && newVersion == 2) {
            migrateToV2(db);
        }
    }

    /**
     * Advances with moveToNext from the cursor's current position, so a fresh cursor yields every
     * row and an empty one yields an empty list; columns are looked up by name, so the query must
     * project all four.
     */
    private List<Favorite> readFavorites(Cursor cursor) {
        List<Favorite> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            String stopId =  cursor.getString(cursor.getColumnIndex("stop_id"));
            String officialTitle =  cursor.getString(cursor.getColumnIndex("official_title"));
            String userTitle  =  cursor.getString(cursor.getColumnIndex("user_title"));
            int userSort =  cursor.getInt(cursor.getColumnIndex("user_sort"));
            items.add(new Favorite(stopId,officialTitle,userTitle,userSort));
        }
        return items;
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails; nothing here prevents a second
     * row with the same stop_id, a case that hasFavorite reports.
     */
    public long insertFavorite(Favorite items) {

        // Gets the data repository in write mode
        SQLiteDatabase readableDatabase = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("stop_id",items.getStopId());
        values.put("official_title",items.getStopName());
        values.put("user_sort",items.getUserOrder());
        values.put("user_title",items.getUserName());

        // Insert the new row, returning the primary key value of the new row
        return readableDatabase.insert("favorites", null,values);
    }

    /**
     * read is taken from isRead, which ContentValues stores as the integer 1 or 0 that
     * countUnreadNews and getNewsItem test.
     */
    public long insertNewsItem(NewsItem items) {

        // Gets the data repository in write mode
        SQLiteDatabase readableDatabase = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("title",items.getTitle());
        values.put("title_short",items.getTitleShort());
        values.put("text_1",items.getText1());
        values.put("text_2",items.getText2());
        values.put("image_main_url",items.getImageMain());
        values.put("image_middle_url",items.getImageMiddle());
        values.put("external_url",items.getExternalUrl());
        values.put("url_button_text",items.getUrlButtonMessage());
        values.put("sent_date",items.getDateAsString());
        values.put("read",items.isRead());

        // Insert the new row, returning the primary key value of the new row
        return readableDatabase.insert("news_items", null,values);
    }

    /**
     * Deletes every row whose stop_id matches, duplicates included, and returns how many were
     * removed, 0 when none matched.
     */
    public long deleteFavorite(String stopId) {

        // Gets the data repository in write mode
        SQLiteDatabase readableDatabase = this.getWritableDatabase();

        // Select the rows of the given stop
        String selection = "stop_id = ?";
        String[] selectionArgs = {stopId};

        // Delete the rows, returning the number of rows deleted
        return readableDatabase.delete("favorites", selection, selectionArgs);
    }

    public List<Favorite> getFavorites() {
        List<Favorite> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = this.getReadableDatabase();

            String[] projection = {"_id", "stop_id", "official_title", "user_sort", "user_title"};
            String sortOrder = null;

            // No selection or ORDER BY, so all favorites come back in whatever order SQLite yields
            // them, not sorted by user_sort.
            cursor = readableDatabase.query(
                    "favorites",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder);
            return readFavorites(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Counts rows by fetching each _id and reading the cursor size; an empty table gives 0.
     */
    public int countNewsItems() {
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = this.getReadableDatabase();

            String[] projection = {"_id"};
            String sortOrder = null;

            cursor = readableDatabase.query(
                    "news_items",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder);
            return cursor.getCount();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public NewsItem getNewsItem(int index) {

        SQLiteDatabase readableDatabase = this.getReadableDatabase();

        String[] projection = {
                "_id",
                "title",
                "title_short",
                "text_1",
                "text_2",
                "image_main_url",
                "image_middle_url",
                "external_url",
                "url_button_text",
                "sent_date",
                "read"
        };
        String sortOrder = null;

        String selection = "_id LIKE ?";
        // Maps a position to a row id as count minus index: with 5 rows, index 0 selects _id 5 and
        // index 4 selects _id 1. This relies on ids running from 1 to the count without gaps.
        String[] selectionArgs = { String.valueOf(countNewsItems() - index) };

        Cursor cursor = null;
        try {
            cursor = readableDatabase.query(
                    "news_items",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
            cursor.moveToFirst();
            String title =  cursor.getString(cursor.getColumnIndex("title"));
            String titleShort = cursor.getString(cursor.getColumnIndex("title_short"));
            String text1 = cursor.getString(cursor.getColumnIndex("text_1"));
            String text2 = cursor.getString(cursor.getColumnIndex("text_2"));
            String imageMain = cursor.getString(cursor.getColumnIndex("image_main_url"));
            String imageMiddle = cursor.getString(cursor.getColumnIndex("image_middle_url"));
            String externalUrl = cursor.getString(cursor.getColumnIndex("external_url"));
            String urlButtonMessage = cursor.getString(cursor.getColumnIndex("url_button_text"));
            String date = cursor.getString(cursor.getColumnIndex("sent_date"));
            // Any positive stored value counts as read.
            boolean read = cursor.getInt(cursor.getColumnIndex("read")) > 0;
            // The argument order differs from the column order: short title, title, main image,
            // first text, middle image, second text, date, link, button text, then the read flag.
            return new NewsItem(titleShort,title,imageMain,text1,imageMiddle,text2,date,externalUrl,urlButtonMessage, read);
        } finally {
            if (cursor != null) cursor.close();
        }

    }

    public int countUnreadNews() {
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = this.getReadableDatabase();

            String[] projection = {"_id"};
            String sortOrder = null;

            // The string argument meets the INTEGER column under SQLite affinity rules, so it
            // matches rows stored as 0 when isRead was false.
            String selection = "read = ?";
            String[] selectionArgs = { "0" };

            cursor = readableDatabase.query(
                    "news_items",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
            return cursor.getCount();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public boolean hasFavorite(String stopId) {
        List<Favorite> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = this.getReadableDatabase();

            String[] projection = {"_id"};
            String sortOrder = null;

            String selection = "stop_id = ?";
            String[] selectionArgs = {stopId};

            cursor = readableDatabase.query(
                    "favorites",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
            // A single match means the stop is a favorite; more than one is logged with the stop
            // id and still treated as present.
            if (cursor.getCount() == 1) {
                return true;
            } else if (cursor.getCount() == 0) {
                return false;
            } else {
                tracker.logMessage("Database_MoreThanOneStopWithId_"+stopId);
                return true;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Sets read to 1 on every row with this short title and returns how many rows changed, 0 when
     * no news carries that title; the column's INTEGER affinity stores the string "1" as the
     * integer 1.
     */
    public int markNewsRead(String titleShort) {

        SQLiteDatabase readableDatabase = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("read", "1");

        // Filter rows by their short title
        String selection = "title_short = ?";
        String[] selectionArgs = { titleShort };

        int count = readableDatabase.update(
                "news_items",
                values,
                selection,
                selectionArgs);
        return count;

    }
}
