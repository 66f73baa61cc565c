/*
 * Persists VideoItem objects through an ObjectBox cursor. put reads seven string fields and two
 * numeric ones, giving each null string a slot id of 0 so it is left unwritten. It sends them in
 * two native calls: four strings first, then the other three strings with timeStamp and viewCount.
 * The closing call carries the entity's id and returns the stored one, which is set on the entity
 * before put returns it. The nested factory creates the cursor for a transaction.
 */
package com.briritix.equalizer.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class VideoItemCursor extends Cursor<VideoItem> {
    private static final VideoItemInfo.VideoItemIdGetter idGetter = VideoItemInfo.__ID_GETTER;

    /**
     * Property ids from VideoItemInfo, used as the slot key for each value in the collect calls.
     */
    private static final int videoIdOffset = VideoItemInfo.videoId.id;

    private static final int titleOffset = VideoItemInfo.title.id;

    private static final int thumbUrlOffset = VideoItemInfo.thumbUrl.id;

    private static final int largeThumbUrlOffset = VideoItemInfo.largeThumbUrl.id;

    private static final int durationOffset = VideoItemInfo.duration.id;

    private static final int timeStampOffset = VideoItemInfo.timeStamp.id;

    private static final int channelNameOffset = VideoItemInfo.channelName.id;

    private static final int publishDateOffset = VideoItemInfo.publishDate.id;

    private static final int viewCountOffset = VideoItemInfo.viewCount.id;

    @Override
    public final long getId(VideoItem entity) {
        return idGetter.getId(entity);
    }

    static final class Factory implements CursorFactory<VideoItem> {
        @Override
        public Cursor<VideoItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new VideoItemCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public final long put(VideoItem entity) {
        int videoIdSlot;
        int titleSlot;
        int thumbUrlSlot;
        int largeThumbUrlSlot;
        int durationSlot;
        int channelNameSlot;
        int publishDateSlot;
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
        // Flag 1 starts the object; the key is 0 because only the closing call carries the id.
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
        String publishDate = entity.getPublishDate();
        if (publishDate != null) {
            publishDateSlot = publishDateOffset;
        } else {
            publishDateSlot = 0;
        }
        // Flag 2 ends the object. The fourth string slot and the remaining numeric slots are
        // zeroed as unused, while timeStamp and viewCount are written with their ids whatever
        // their value.
        long assignedId = Cursor.collect313311(this.cursor, entity.getId(), 2, durationSlot, duration, channelNameSlot, channelName, publishDateSlot, publishDate, 0, null, timeStampOffset, entity.getTimeStamp(), viewCountOffset, entity.getViewCount(), 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0d);
        // Writing the id back means a later put of the same object passes this id instead of the
        // old one.
        entity.setId(assignedId);
        return assignedId;
    }

    public VideoItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, VideoItemInfo.__INSTANCE, boxStore);
    }
}
