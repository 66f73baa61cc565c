/*
 * Describes the BookmarkPlaylist entity to ObjectBox: entity id 1, its class and name, its two
 * properties, and the cursor factory and id getter that the cursor class reads. All values are
 * static and built once when the class loads, so every getter returns the same shared objects.
 */
package com.briritix.equalizer.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class BookmarkPlaylistEntityInfo implements EntityInfo<BookmarkPlaylist> {
    public static final Class<BookmarkPlaylist> __ENTITY_CLASS = BookmarkPlaylist.class;
    public static final Property<BookmarkPlaylist>[] __ALL_PROPERTIES;
    public static final CursorFactory<BookmarkPlaylist> __CURSOR_FACTORY = new BookmarkPlaylistCursor.Factory();
    static final BookmarkPlaylistIdGetter __ID_GETTER = new BookmarkPlaylistIdGetter();

    public static final BookmarkPlaylistEntityInfo __INSTANCE;
    public static final Property<BookmarkPlaylist> id;
    public static final Property<BookmarkPlaylist> playlistName;

    /**
     * Reads the id straight from the entity; the cursor's getId delegates here.
     */
    static final class BookmarkPlaylistIdGetter implements IdGetter<BookmarkPlaylist> {
        @Override
        public long getId(BookmarkPlaylist playlist) {
            return playlist.getId();
        }
    }

    @Override
    public Property<BookmarkPlaylist>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<BookmarkPlaylist> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<BookmarkPlaylist> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getEntityName() {
        return "BookmarkPlaylist";
    }

    @Override
    public String getDbName() {
        return "BookmarkPlaylist";
    }

    @Override
    public Property<BookmarkPlaylist> getIdProperty() {
        return id;
    }

    @Override
    public Class<BookmarkPlaylist> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    static {
        // The instance must exist before the properties, because each Property is constructed with
        // it.
        __INSTANCE = new BookmarkPlaylistEntityInfo();
        // Arguments are ordinal, property id, type, name, an id-property flag and the database
        // name. The id property is ordinal 0 with property id 1.
        id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
        playlistName = new Property<>(__INSTANCE, 1, 2, String.class, "playlistName");
        __ALL_PROPERTIES = new Property[]{id, playlistName};
    }
}
