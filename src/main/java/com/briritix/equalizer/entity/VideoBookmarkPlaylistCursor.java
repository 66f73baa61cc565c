/*
 * Persists VideoBookmarkPlaylist entries, which hold a video's details plus a playlistId, through
 * an ObjectBox cursor. put gathers five string fields, marking each null one with slot id 0. It
 * sends them in two native calls because one call holds at most four strings. The second call also
 * carries playlistId and the entity's id, and returns the assigned id, which is stored back on the
 * object.
 */
package com.briritix.equalizer.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class VideoBookmarkPlaylistCursor extends Cursor<VideoBookmarkPlaylist> {
    private static final VideoBookmarkPlaylistInfo.VideoBookmarkPlaylistIdGetter idGetter = VideoBookmarkPlaylistInfo.__ID_GETTER;

    /**
     * These offsets hold property ids from VideoBookmarkPlaylistInfo, used as slot keys;
     * playlistIdOffset is the only numeric one.
     */
    private static final int videoIdOffset = VideoBookmarkPlaylistInfo.videoId.id;

    private static final int playlistIdOffset = VideoBookmarkPlaylistInfo.playlistId.id;

    private static final int titleOffset = VideoBookmarkPlaylistInfo.title.id;

    private static final int channelOffset = VideoBookmarkPlaylistInfo.channel.id;

    private static final int durationOffset = VideoBookmarkPlaylistInfo.duration.id;

    private static final int thumbUrlOffset = VideoBookmarkPlaylistInfo.thumbUrl.id;

    public VideoBookmarkPlaylistCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, VideoBookmarkPlaylistInfo.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(VideoBookmarkPlaylist entity) {
        return idGetter.getId(entity);
    }

    static final class Factory implements CursorFactory<VideoBookmarkPlaylist> {
        @Override
        public Cursor<VideoBookmarkPlaylist> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new VideoBookmarkPlaylistCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public final long put(VideoBookmarkPlaylist entity) {
        int videoIdSlot;
        int titleSlot;
        int channelSlot;
        int durationSlot;
        int thumbUrlSlot;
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
        String channel = entity.getChannel();
        if (channel != null) {
            channelSlot = channelOffset;
        } else {
            channelSlot = 0;
        }
        String duration = entity.getDuration();
        if (duration != null) {
            durationSlot = durationOffset;
        } else {
            durationSlot = 0;
        }
        // Flag 1 opens the object with the first four strings; no id is passed yet.
        Cursor.collect400000(this.cursor, 0, 1, videoIdSlot, videoId, titleSlot, title, channelSlot, channel, durationSlot, duration);
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            thumbUrlSlot = thumbUrlOffset;
        } else {
            thumbUrlSlot = 0;
        }
        // Flag 2 closes the object: thumbUrl takes the first string slot and playlistId the first
        // numeric slot, written even when zero. The entity's current id goes in here, and the id
        // the store returns replaces it.
        long assignedId = Cursor.collect313311(this.cursor, entity.getId(), 2, thumbUrlSlot, thumbUrl, 0, null, 0, null, 0, null, playlistIdOffset, entity.getPlaylistId(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0d);
        entity.setId(assignedId);
        return assignedId;
    }
}
