/*
 * Keeps each distinct query once. addSuggestion relies on the UNIQUE text column to replace
 * repeats, and getAll reads the queries newest first by id.
 */
package com.lanrivio.torrentsearch2.suggestionsystem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries offered as suggestions in the main screen's input, each once, the latest first.
 */
public class SuggestionDatabase extends SQLiteOpenHelper {

    public final String tableName = "suggestions";

    public SuggestionDatabase(Context context) {
        super(context, "suggestions.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on text is what makes CONFLICT_REPLACE in addSuggestion replace a row instead of
        // adding a duplicate.
        db.execSQL("CREATE TABLE " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the query; one already stored moves to the front. */
    public void addSuggestion(String query) {
        ContentValues values = new ContentValues();
        values.put("text", query);
        // REPLACE deletes the old row and inserts a new one with a fresh, larger AUTOINCREMENT id.
        // Example: "a" (id 1), "b" (id 2), then "a" again gets id 3, so getAll gives "a", "b".
        getWritableDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<String> getAll() {
        List<String> all = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(tableName, new String[]{"text"}, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            all.add(cursor.getString(0));
        }
        cursor.close();
        return all;
    }
}
