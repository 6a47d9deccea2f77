/*
 * Wraps one writable SQLite database, home.db, opened in the constructor through a helper that
 * creates three tables. The tables hold translations per language, lockdown app names and
 * whitelist app names. insert and execute compile and run one SQL string, returning 0 on success
 * or -1 on any failure. query returns every result row as an array of column strings. The
 * statement field is used only within a single insert or execute call and is set back to null in
 * their finally blocks.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalDb {

    /**
     * This field stays null when opening fails. Every later call then throws inside its try, so
     * insert and execute return -1 and query returns an empty list.
     */
    private SQLiteDatabase database;
    private SQLiteStatement statement;

    private Context context;

    public LocalDb(Context ctx) {
        context = ctx;
        openDatabase();
    }

    private static class HomeDbHelper extends SQLiteOpenHelper {

        HomeDbHelper(Context context) {
            // Raising this version makes onUpgrade drop and recreate all three tables, discarding
            // their rows.
            super(context, "home.db", null, 387);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table is dropped before it is created, so the same method serves both a first
            // install and the rebuild in onUpgrade.
            db.execSQL("DROP TABLE IF EXISTS Translations");
            db.execSQL("CREATE TABLE Translations (pk_translations_id INTEGER PRIMARY KEY,  itemname TEXT, lang1 TEXT, lang2 TEXT, lang3 TEXT, lang4 TEXT, lang5 TEXT, lang6 TEXT, lang7 TEXT)");
            db.execSQL("DROP TABLE IF EXISTS android_lockdown_appnames");
            db.execSQL("CREATE TABLE android_lockdown_appnames (id INTEGER PRIMARY KEY, app_name TEXT, isblacklist INTEGER, isapplication INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS android_whitelist_appnames");
            // Because is_url has no declared type, SQLite keeps each value with the type it was
            // inserted as.
            db.execSQL("CREATE TABLE android_whitelist_appnames (id INTEGER PRIMARY KEY, app_name TEXT, visible_name TEXT, is_url)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    private void openDatabase() {
        SQLiteOpenHelper dbHelper = new HomeDbHelper(context);

        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            Log.e("mqtt", "db fail", e);
        }
    }

    public long insert(String sql) {

        long result = -1;

        try {
            statement = database.compileStatement(sql);
            statement.executeInsert();

            // A result of 0 means success here; the row id returned by executeInsert is not passed
            // on.
            result = 0;

        } catch (Exception ex) {

        } finally {
            if (statement != null) {
                statement.close();
                statement = null;
            }
        }

        return result;
    }

    public List<String[]> query(String table, String selections, String orderBy, String where, String rawQuery) {
        List<String[]> results = new ArrayList<String[]>();
        Cursor cursor = null;
        try {
            // With no raw query, selections goes in as one column expression, so "itemname,lang1"
            // selects two columns. Empty where or orderBy strings add no clause.
            if (rawQuery == null) {
                cursor = database.query(table,
                        new String[]{selections}, where,
                        null/*selectionArgs*/, null/*groupBy*/, null/*having*/,
                        orderBy);
            } else {
                // raw
                cursor = database.rawQuery(rawQuery, null);
            }
        } catch (Exception e) {
            Log.e("mqtt", "db fail", e);
        }

        if (cursor != null) {
            try {
                int colCount = cursor.getColumnCount();
                // Each row becomes a String[] of colCount entries read with getString, so a NULL
                // column gives a null entry. A query with no rows yields an empty list.
                if (cursor.moveToFirst()) {

                    do {

                        String[] record = new String[colCount];

                        for (int i = 0; i < colCount; i++) {
                            record[i] = cursor.getString(i);
                        }

                        results.add(record);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // An error partway through keeps the rows already added, and the cursor is still
                // closed below.
                Log.e("mqtt", "db fail", e);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return results;
    }

    public long execute(String sql) {

        long result = -1;

        try {
            statement = database.compileStatement(sql);
            statement.execute();

            // As in insert, 0 means the statement ran and -1 means it threw.
            result = 0;

        } catch (Exception ex) {

        } finally {
            if (statement != null) {
                statement.close();
                statement = null;
            }
        }

        return result;
    }
}
