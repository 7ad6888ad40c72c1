/*
 * Stores every search as a new row, so a query searched twice appears twice. saveQuery writes a
 * row, getHistory reads all rows newest first, and deleteById removes one row by the id a
 * SuggestionItem carries.
 */
package com.lanrivio.torrentsearch2.suggestionsystem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The search history: every search made, with its time, the latest first.
 */
public class SearchHistoryDatabase extends SQLiteOpenHelper {

    public final String tableName = "history";

    public SearchHistoryDatabase(Context context) {
        // This is version 1 and onUpgrade does nothing, so raising the version alone leaves the
        // existing table unchanged.
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveQuery(String query) {
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        values.put("text", query);
        getWritableDatabase().insert(tableName, null, values);
    }

    public ArrayList<SuggestionItem> getHistory() {
        ArrayList<SuggestionItem> history = new ArrayList<>();
        // Ordered by id, not by timestamp: AUTOINCREMENT ids only grow, so the last insert comes
        // first even if the clock was changed.
        Cursor cursor = getReadableDatabase().query(tableName, new String[]{"id", "timestamp", "text"}, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection above: 0 is id, 1 is timestamp, 2 is text.
            history.add(new SuggestionItem(cursor.getInt(0), cursor.getLong(1), cursor.getString(2)));
        }
        cursor.close();
        return history;
    }

    public void deleteById(int id) {
        getWritableDatabase().delete(tableName, "id = ?", new String[]{String.valueOf(id)});
    }
}
