/*
 * Describes the VideoItem entity to ObjectBox: entity type 3, ten properties, the id property, an
 * id reader and a cursor factory. The metadata is held in static constants built when the class
 * loads, and the EntityInfo methods only return them. ObjectBoxModelBuilder registers __INSTANCE,
 * and the model's VideoItem block uses the same names and numbers.
 */
package com.briritix.equalizer.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class VideoItemInfo implements EntityInfo<VideoItem> {
  // <editor-fold desc="ObjectBox metadata">
  public static final Class<VideoItem> entityClass = VideoItem.class;

  public static final String __ENTITY_NAME = "VideoItem";

  public static final int __ENTITY_TYPE_ID = 3;

  public static final VideoItemInfo __INSTANCE = new VideoItemInfo();

  public static final Property<VideoItem> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  public static final Property<VideoItem> videoId = new Property<>(__INSTANCE, 1, 2, String.class, "videoId");

  /**
   * Ordinal and model number differ here: title is ordinal 2 but property 11. The ordinal follows
   * __ALL_PROPERTIES order, and the number matches title's prop.id in the model builder.
   */
  public static final Property<VideoItem> title = new Property<>(__INSTANCE, 2, 11, String.class, "title");

  public static final Property<VideoItem> thumbUrl = new Property<>(__INSTANCE, 3, 13, String.class, "thumbUrl");

  public static final Property<VideoItem> largeThumbUrl = new Property<>(__INSTANCE, 4, 16, String.class, "largeThumbUrl");

  public static final Property<VideoItem> duration = new Property<>(__INSTANCE, 5, 4, String.class, "duration");

  public static final Property<VideoItem> timeStamp = new Property<>(__INSTANCE, 6, 9, long.class, "timeStamp");

  public static final Property<VideoItem> channelName = new Property<>(__INSTANCE, 7, 10, String.class, "channelName");

  public static final Property<VideoItem> publishDate = new Property<>(__INSTANCE, 8, 5, String.class, "publishDate");

  /**
   * viewCount is a primitive long, in line with the NOT_NULL flag the model sets on it, as is
   * timeStamp.
   */
  public static final Property<VideoItem> viewCount = new Property<>(__INSTANCE, 9, 6, long.class, "viewCount");

  public static final Property<VideoItem>[] __ALL_PROPERTIES = new Property[]{
      id,
      videoId,
      title,
      thumbUrl,
      largeThumbUrl,
      duration,
      timeStamp,
      channelName,
      publishDate,
      viewCount
  };

  @Override
  public Property<VideoItem>[] getAllProperties() {
    // Returns the same static array on every call, not a copy, so writing into it would change it
    // for every caller.
    return __ALL_PROPERTIES;
  }
  // </editor-fold>


  public static final CursorFactory<VideoItem> __CURSOR_FACTORY = new VideoItemCursor.Factory();

  static final VideoItemInfo.VideoItemIdGetter __ID_GETTER = new VideoItemInfo.VideoItemIdGetter();

  static final class VideoItemIdGetter implements IdGetter<VideoItem> {
    @Override
    public long getId(VideoItem object) {
      return object.getId();
    }
  }
  @Override
  public int getEntityId() {
    return __ENTITY_TYPE_ID;
  }

  @Override
  public Class<VideoItem> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  @Override
  public String getDbName() {
    // The stored name is the same as the entity name, "VideoItem", which is also the name used in
    // the model.
    return __ENTITY_NAME;
  }

  @Override
  public Property<VideoItem> getIdProperty() {
    return id;
  }

  @Override
  public IdGetter<VideoItem> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<VideoItem> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

}
