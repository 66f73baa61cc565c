/*
 * Holds the static ObjectBox metadata for DLItem: entity id 7, its eighteen properties, and the
 * cursor factory and id getter shared with DLItemCursor. The static block builds the instance
 * first, then each Property with ordinals 0 to 17 and property ids 1 to 18. It collects them in
 * ordinal order into the array that getAllProperties returns. The cursor reads its slot keys from
 * these property ids, so an id changed here changes the key each value is written under.
 */
package com.briritix.equalizer.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.ArrayList;

public final class DLItemEntityInfo implements EntityInfo<DLItem> {
    public static final Class<DLItem> __ENTITY_CLASS = DLItem.class;
    public static final Property<DLItem>[] __ALL_PROPERTIES;
    public static final CursorFactory<DLItem> __CURSOR_FACTORY = new DLItemCursor.Factory();
    static final DLItemIdGetter __ID_GETTER = new DLItemIdGetter();

    public static final DLItemEntityInfo __INSTANCE;
    /**
     * Property fields are declared alphabetically but assigned in ordinal order in the static
     * block. The array order, not the declaration order, is what getAllProperties exposes.
     */
    public static final Property<DLItem> channelName;
    public static final Property<DLItem> completedTimestamp;
    public static final Property<DLItem> downloadStatus;
    public static final Property<DLItem> downloadTaskId;
    public static final Property<DLItem> duration;
    public static final Property<DLItem> fileName;
    public static final Property<DLItem> fileSize;
    public static final Property<DLItem> id;
    public static final Property<DLItem> itemType;
    public static final Property<DLItem> largeThumbUrl;
    public static final Property<DLItem> localPath;
    public static final Property<DLItem> percent;
    public static final Property<DLItem> secondDownloadTaskId;
    public static final Property<DLItem> tempFiles;
    public static final Property<DLItem> thumbUrl;
    public static final Property<DLItem> timeStamp;
    public static final Property<DLItem> title;
    public static final Property<DLItem> videoId;

    /**
     * Returns the entity's own id field; DLItemCursor.getId goes through this getter.
     */
    static final class DLItemIdGetter implements IdGetter<DLItem> {
        @Override
        public long getId(DLItem object) {
            return object.getId();
        }
    }

    @Override
    public Property<DLItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<DLItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<DLItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getEntityName() {
        return "DLItem";
    }

    @Override
    public String getDbName() {
        return "DLItem";
    }

    @Override
    public Property<DLItem> getIdProperty() {
        return id;
    }

    @Override
    public Class<DLItem> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        // Fixed model id for this entity; BookmarkPlaylist uses 1.
        return 7;
    }

    static {
        __INSTANCE = new DLItemEntityInfo();
        // The primitive class objects for long and int are cached once and reused for every
        // numeric property.
        Class longType = Long.TYPE;
        // Ordinal 0 and property id 1, flagged as the id property with the database name id.
        id = new Property<>(__INSTANCE, 0, 1, longType, "id", true, "id");
        videoId = new Property<>(__INSTANCE, 1, 2, String.class, "videoId");
        title = new Property<>(__INSTANCE, 2, 3, String.class, "title");
        thumbUrl = new Property<>(__INSTANCE, 3, 4, String.class, "thumbUrl");
        largeThumbUrl = new Property<>(__INSTANCE, 4, 5, String.class, "largeThumbUrl");
        duration = new Property<>(__INSTANCE, 5, 6, String.class, "duration");
        timeStamp = new Property<>(__INSTANCE, 6, 7, longType, "timeStamp");
        channelName = new Property<>(__INSTANCE, 7, 8, String.class, "channelName");
        Class intType = Integer.TYPE;
        downloadStatus = new Property<>(__INSTANCE, 8, 9, intType, "downloadStatus");
        localPath = new Property<>(__INSTANCE, 9, 10, String.class, "localPath");
        percent = new Property<>(__INSTANCE, 10, 11, intType, "percent");
        downloadTaskId = new Property<>(__INSTANCE, 11, 12, intType, "downloadTaskId");
        secondDownloadTaskId = new Property<>(__INSTANCE, 12, 13, intType, "secondDownloadTaskId");
        fileName = new Property<>(__INSTANCE, 13, 14, String.class, "fileName");
        fileSize = new Property<>(__INSTANCE, 14, 15, longType, "fileSize");
        itemType = new Property<>(__INSTANCE, 15, 16, intType, "itemType");
        completedTimestamp = new Property<>(__INSTANCE, 16, 17, longType, "completedTimestamp");
        // tempFiles is stored as a String column, with StringListConverter mapping it from the
        // entity's ArrayList type. The cursor uses the same converter when writing.
        tempFiles = new Property<>(__INSTANCE, 17, 18, String.class, "tempFiles", false, "tempFiles", StringListConverter.class, ArrayList.class);
        __ALL_PROPERTIES = new Property[]{id, videoId, title, thumbUrl, largeThumbUrl, duration, timeStamp, channelName, downloadStatus, localPath, percent, downloadTaskId, secondDownloadTaskId, fileName, fileSize, itemType, completedTimestamp, tempFiles};
    }
}
