package co.welvito.inhouse.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Stores store_id/click_id pairs. Query, update and delete ignore the caller's selection and match
 * store_id against the last segment of the URI.
 */
public class WelviToProvider extends ContentProvider {
    public static final String AUTHORITY = "co.welvito.inhouse.tracking";
    public static final String APP_PATH = "apps";
    public static final String APP_NAME = "store_id";
    public static final String APP_СLICK = "click_id";
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "welvito_inhouse";
    private static final String INHOUSE_TABLE = APP_PATH;
    private static final String DB_CREATE =
            "create table " + INHOUSE_TABLE + "(" +
                    APP_NAME + " text, " +
                    APP_СLICK + " text" +
                    ");";
    private static final String APP_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + APP_PATH;
    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public WelviToProvider() {
    }

    @Override
    public boolean onCreate() {
        // creates database object
        dbHelper = new DBHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // select query by name
        String path = uri.getLastPathSegment();
        String selectionQuery = APP_NAME + "=?";
        String[] selectionArgsQuery = {path};
        // create db object
        db = dbHelper.getWritableDatabase();
        // create and return request result
        return db.query(INHOUSE_TABLE, projection, selectionQuery,
                selectionArgsQuery, null, null, sortOrder);
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert params
        db = dbHelper.getWritableDatabase();
        // Values go in unfiltered; insert returns -1 on failure, and that value is appended to the
        // URI as-is.
        long rowID = db.insert(INHOUSE_TABLE, null, values);
        return ContentUris.withAppendedId(uri, rowID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = uri.getLastPathSegment();
        String selectionQuery = APP_NAME + "=?";
        String[] selectionArgsQuery = {path};
        db = dbHelper.getWritableDatabase();
        return db.delete(INHOUSE_TABLE, selectionQuery, selectionArgsQuery);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String path = uri.getLastPathSegment();
        String selectionQuery = APP_NAME + "=?";
        String[] selectionArgsQuery = {path};
        db = dbHelper.getWritableDatabase();
        return db.update(INHOUSE_TABLE, values, selectionQuery, selectionArgsQuery);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    private class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
