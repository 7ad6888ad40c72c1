/*
 * A plain value holder filled by SearchHistoryDatabase.getHistory; its id is the one deleteById
 * takes.
 */
package com.lanrivio.torrentsearch2.suggestionsystem;

/** A search history entry: its row id, when it was searched (ms) and the query. */
public class SuggestionItem {
    public int id;
    public long timestamp;
    public String text;

    public SuggestionItem(int id, long timestamp, String text) {
        this.id = id;
        this.timestamp = timestamp;
        this.text = text;
    }
}
