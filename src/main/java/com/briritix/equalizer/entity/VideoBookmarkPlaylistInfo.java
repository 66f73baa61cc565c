/*
 * Describes the VideoBookmarkPlaylist entity to ObjectBox: entity type 5, seven properties, the id
 * property, an id reader and a cursor factory. Every value is a static constant created at class
 * load, and each EntityInfo method returns one of them unchanged. ObjectBoxModelBuilder registers
 * __INSTANCE, and the names and numbers here match the VideoBookmarkPlaylist block of its model.
 */
package com.briritix.equalizer.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class VideoBookmarkPlaylistInfo implements EntityInfo<VideoBookmarkPlaylist> {
  // <editor-fold desc="ObjectBox metadata">
  public static final Class<VideoBookmarkPlaylist> entityClass = VideoBookmarkPlaylist.class;

  public static final String __ENTITY_NAME = "VideoBookmarkPlaylist";

  public static final int __ENTITY_TYPE_ID = 5;

  /**
   * Must stay above the Property fields: static fields initialize top to bottom, and each Property
   * is handed this instance.
   */
  public static final VideoBookmarkPlaylistInfo __INSTANCE = new VideoBookmarkPlaylistInfo();

  /**
   * Arguments are the owning Info, the ordinal (equal to the field's position in
   * __ALL_PROPERTIES), the model property number, the Java type and the name; the trailing true
   * and "id" mark the id property.
   */
  public static final Property<VideoBookmarkPlaylist> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  public static final Property<VideoBookmarkPlaylist> videoId = new Property<>(__INSTANCE, 1, 2, String.class, "videoId");

  public static final Property<VideoBookmarkPlaylist> playlistId = new Property<>(__INSTANCE, 2, 3, long.class, "playlistId");

  public static final Property<VideoBookmarkPlaylist> title = new Property<>(__INSTANCE, 3, 4, String.class, "title");

  public static final Property<VideoBookmarkPlaylist> channel = new Property<>(__INSTANCE, 4, 5, String.class, "channel");

  public static final Property<VideoBookmarkPlaylist> duration = new Property<>(__INSTANCE, 5, 6, String.class, "duration");

  /**
   * Ordinal 6 but model number 8: the ordinals run without gaps while the model's numbers for this
   * entity skip 7.
   */
  public static final Property<VideoBookmarkPlaylist> thumbUrl = new Property<>(__INSTANCE, 6, 8, String.class, "thumbUrl");

  public static final Property<VideoBookmarkPlaylist>[] __ALL_PROPERTIES = new Property[]{
      id,
      videoId,
      playlistId,
      title,
      channel,
      duration,
      thumbUrl
  };

  @Override
  public Property<VideoBookmarkPlaylist>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }
  // </editor-fold>


  public static final CursorFactory<VideoBookmarkPlaylist> __CURSOR_FACTORY = new VideoBookmarkPlaylistCursor.Factory();

  static final VideoBookmarkPlaylistInfo.VideoBookmarkPlaylistIdGetter __ID_GETTER = new VideoBookmarkPlaylistInfo.VideoBookmarkPlaylistIdGetter();

  static final class VideoBookmarkPlaylistIdGetter implements IdGetter<VideoBookmarkPlaylist> {
    @Override
    public long getId(VideoBookmarkPlaylist object) {
      // Reads the id through the entity's getId; passing a null object throws
      // NullPointerException.
      return object.getId();
    }
  }
  @Override
  public int getEntityId() {
    return __ENTITY_TYPE_ID;
  }

  @Override
  public Class<VideoBookmarkPlaylist> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  @Override
  public String getDbName() {
    return __ENTITY_NAME;
  }

  @Override
  public Property<VideoBookmarkPlaylist> getIdProperty() {
    return id;
  }

  @Override
  public IdGetter<VideoBookmarkPlaylist> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<VideoBookmarkPlaylist> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

}
