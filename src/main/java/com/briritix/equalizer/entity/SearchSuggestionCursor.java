/*
 * Persists SearchSuggestion objects, a text plus a timestamp, through an ObjectBox cursor. put
 * sends both in one native call and copies the returned id back to the object. The nested factory
 * builds a cursor for a given transaction.
 */
package com.briritix.equalizer.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class SearchSuggestionCursor extends Cursor<SearchSuggestion> {
    private static final SearchSuggestionInfo.SearchSuggestionIdGetter idGetter = SearchSuggestionInfo.__ID_GETTER;

    private static final int textOffset = SearchSuggestionInfo.text.id;

    private static final int timeStampOffset = SearchSuggestionInfo.timeStamp.id;

    public SearchSuggestionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SearchSuggestionInfo.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(SearchSuggestion entity) {
        return idGetter.getId(entity);
    }

    static final class Factory implements CursorFactory<SearchSuggestion> {
        @Override
        public Cursor<SearchSuggestion> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new SearchSuggestionCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public final long put(SearchSuggestion entity) {
        int textSlot;
        String text = entity.getText();
        if (text != null) {
            textSlot = textOffset;
        } else {
            textSlot = 0;
        }
        // Flag 3 makes this single call both the first and the last batch. The text slot is 0 when
        // the text is null, so it is left out, while timeStamp always goes into the first numeric
        // slot under its property id.
        long assignedId = Cursor.collect313311(this.cursor, entity.getId(), 3, textSlot, text, 0, null, 0, null, 0, null, timeStampOffset, entity.getTimeStamp(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0d);
        entity.setId(assignedId);
        return assignedId;
    }
}
