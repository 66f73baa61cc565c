/*
 * Persists BookmarkPlaylist objects through an ObjectBox cursor. The nested factory builds a
 * cursor bound to a transaction. put writes the entity's one string field in a single native call,
 * then stores the returned id on the object.
 */
package com.briritix.equalizer.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class BookmarkPlaylistCursor extends Cursor<BookmarkPlaylist> {
    private static final BookmarkPlaylistEntityInfo.BookmarkPlaylistIdGetter idGetter = BookmarkPlaylistEntityInfo.__ID_GETTER;

    /**
     * Property id of playlistName, which is 2 in the entity info's static block; it is used as the
     * slot key for the string value.
     */
    private static final int playlistNameOffset = BookmarkPlaylistEntityInfo.playlistName.id;

    @Override
    public final long getId(BookmarkPlaylist entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(BookmarkPlaylist entity) {
        String playlistName = entity.getPlaylistName();
        int playlistNameSlot = playlistName != null ? playlistNameOffset : 0;
        // Flag 3 marks this single call as both the first and the last batch for the object. A
        // null name sends slot id 0, which leaves the field unwritten.
        long assignedId = Cursor.collect313311(this.cursor, entity.getId(), 3, playlistNameSlot, playlistName, 0, null, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0d);
        entity.setId(assignedId);
        return assignedId;
    }

    public BookmarkPlaylistCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BookmarkPlaylistEntityInfo.__INSTANCE, boxStore);
    }

    static final class Factory implements CursorFactory<BookmarkPlaylist> {
        @Override
        public Cursor<BookmarkPlaylist> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BookmarkPlaylistCursor(tx, cursor, boxStore);
        }
    }
}
