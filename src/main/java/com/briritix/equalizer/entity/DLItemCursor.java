/*
 * Persists DLItem download records through an ObjectBox cursor. put reads every field, gives each
 * null string a slot id of 0, and converts the temporary-file list to a string. It then sends the
 * values to the native cursor in four batches, because each collect call takes only a fixed number
 * of values per type. Only the last batch carries the object's id and returns the assigned one,
 * which is written back onto the entity. The nested factory creates a cursor bound to a
 * transaction.
 */
package com.briritix.equalizer.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.ArrayList;

public final class DLItemCursor extends Cursor<DLItem> {
    private static final DLItemEntityInfo.DLItemIdGetter idGetter = DLItemEntityInfo.__ID_GETTER;

    /**
     * Each offset field holds the property id from DLItemEntityInfo, used as the slot key in the
     * collect calls; for example, videoId is 2 and tempFiles is 18.
     */
    private static final int videoIdOffset = DLItemEntityInfo.videoId.id;

    private static final int titleOffset = DLItemEntityInfo.title.id;

    private static final int thumbUrlOffset = DLItemEntityInfo.thumbUrl.id;

    private static final int largeThumbUrlOffset = DLItemEntityInfo.largeThumbUrl.id;

    private static final int durationOffset = DLItemEntityInfo.duration.id;

    private static final int timeStampOffset = DLItemEntityInfo.timeStamp.id;

    private static final int channelNameOffset = DLItemEntityInfo.channelName.id;

    private static final int downloadStatusOffset = DLItemEntityInfo.downloadStatus.id;

    private static final int localPathOffset = DLItemEntityInfo.localPath.id;

    private static final int percentOffset = DLItemEntityInfo.percent.id;

    private static final int downloadTaskIdOffset = DLItemEntityInfo.downloadTaskId.id;

    private static final int secondDownloadTaskIdOffset = DLItemEntityInfo.secondDownloadTaskId.id;

    private static final int fileNameOffset = DLItemEntityInfo.fileName.id;

    private static final int fileSizeOffset = DLItemEntityInfo.fileSize.id;

    private static final int itemTypeOffset = DLItemEntityInfo.itemType.id;

    private static final int completedTimestampOffset = DLItemEntityInfo.completedTimestamp.id;

    private static final int tempFilesOffset = DLItemEntityInfo.tempFiles.id;

    /**
     * Per-cursor converter that turns the tempFiles list into the single string stored in the
     * database.
     */
    private final StringListConverter tempFilesConverter = new StringListConverter();

    @Override
    public final long getId(DLItem entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(DLItem entity) {
        String tempFilesValue;
        int titleSlot;
        int videoIdSlot;
        int thumbUrlSlot;
        int largeThumbUrlSlot;
        int durationSlot;
        int channelNameSlot;
        int localPathSlot;
        int fileNameSlot;
        int tempFilesSlot;
        String videoId = entity.getVideoId();
        if (videoId != null) {
            videoIdSlot = videoIdOffset;
        } else {
            videoIdSlot = 0;
        }
        String title = entity.getTitle();
        if (title != null) {
            titleSlot = titleOffset;
        } else {
            titleSlot = 0;
        }
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            thumbUrlSlot = thumbUrlOffset;
        } else {
            thumbUrlSlot = 0;
        }
        String largeThumbUrl = entity.getLargeThumbUrl();
        if (largeThumbUrl != null) {
            largeThumbUrlSlot = largeThumbUrlOffset;
        } else {
            largeThumbUrlSlot = 0;
        }
        // First batch, holding the first four strings: flag 1 opens the object, and the key is 0
        // because only the closing call passes the id.
        Cursor.collect400000(this.cursor, 0, 1, videoIdSlot, videoId, titleSlot, title, thumbUrlSlot, thumbUrl, largeThumbUrlSlot, largeThumbUrl);
        String duration = entity.getDuration();
        if (duration != null) {
            durationSlot = durationOffset;
        } else {
            durationSlot = 0;
        }
        String channelName = entity.getChannelName();
        if (channelName != null) {
            channelNameSlot = channelNameOffset;
        } else {
            channelNameSlot = 0;
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            localPathSlot = localPathOffset;
        } else {
            localPathSlot = 0;
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            fileNameSlot = fileNameOffset;
        } else {
            fileNameSlot = 0;
        }
        // Middle batch with flag 0, holding the next four strings.
        Cursor.collect400000(this.cursor, 0, 0, durationSlot, duration, channelNameSlot, channelName, localPathSlot, localPath, fileNameSlot, fileName);
        ArrayList<String> tempFiles = entity.getTempFiles();
        if (tempFiles != null) {
            tempFilesSlot = tempFilesOffset;
        } else {
            tempFilesSlot = 0;
        }
        // The converter runs only for a non-null list, so a null list stays unwritten instead of
        // being converted.
        if (tempFilesSlot != 0) {
            tempFilesValue = this.tempFilesConverter.convertToDatabaseValue(tempFiles);
        } else {
            tempFilesValue = null;
        }
        // Numeric fields are passed with their ids unconditionally, so a zero is stored as a value
        // rather than skipped. This call fills the three long slots (timeStamp, fileSize,
        // completedTimestamp) and the three int slots.
        Cursor.collect313311(this.cursor, 0, 0, tempFilesSlot, tempFilesValue, 0, null, 0, null, 0, null, timeStampOffset, entity.getTimeStamp(), fileSizeOffset, entity.getFileSize(), completedTimestampOffset, entity.getCompletedTimestamp(), downloadStatusOffset, entity.getDownloadStatus(), percentOffset, entity.getPercent(), downloadTaskIdOffset, entity.getDownloadTaskId(), 0, 0.0f, 0, 0.0d);
        // Closing batch with flag 2: the two remaining ints did not fit the previous call's int
        // slots. The entity's current id goes in here, and the returned id is the one now stored.
        long assignedId = Cursor.collect004000(this.cursor, entity.getId(), 2, secondDownloadTaskIdOffset, entity.getSecondDownloadTaskId(), itemTypeOffset, entity.getItemType(), 0, 0, 0, 0);
        entity.setId(assignedId);
        return assignedId;
    }

    public DLItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DLItemEntityInfo.__INSTANCE, boxStore);
    }

    static final class Factory implements CursorFactory<DLItem> {
        @Override
        public Cursor<DLItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DLItemCursor(tx, cursor, boxStore);
        }
    }
}
