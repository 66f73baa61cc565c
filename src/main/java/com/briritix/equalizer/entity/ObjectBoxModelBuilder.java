/*
 * Builds the ObjectBox schema for five entities and hands it, with each entity's Info metadata, to
 * a new store builder. createStoreBuilder first calls buildModel, which encodes the entities,
 * their properties, flags and (number, uid) pairs into a byte array, and then registers each Info
 * singleton's __INSTANCE. The numbers here line up with the Info classes: for example
 * SearchSuggestion is entity 6 here and SearchSuggestionInfo.__ENTITY_TYPE_ID is 6, and each
 * property number equals the id argument of the matching Property field. Inside buildModel each
 * entity is opened with modelBuilder.entity, filled with properties, and closed with entityDone
 * before the next one starts.
 */
package com.briritix.equalizer.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * Has only static methods and keeps no state, so each call to createStoreBuilder builds a fresh
 * model.
 */
public class ObjectBoxModelBuilder {
    // Store builder with the model and every entity registered.
    public static BoxStoreBuilder createStoreBuilder() {
        // buildModel has to run first because BoxStoreBuilder takes the encoded model bytes in its
        // constructor; the entity calls that follow attach each Info singleton, whose names and
        // numbers match that model.
        BoxStoreBuilder storeBuilder = new BoxStoreBuilder(buildModel());
        storeBuilder.entity(BookmarkPlaylistEntityInfo.__INSTANCE);
        storeBuilder.entity(DLItemEntityInfo.__INSTANCE);
        storeBuilder.entity(SearchSuggestionInfo.__INSTANCE);
        storeBuilder.entity(VideoBookmarkPlaylistInfo.__INSTANCE);
        storeBuilder.entity(VideoItemInfo.__INSTANCE);
        // The builder is returned unbuilt, so a caller can still set further options before
        // calling build on it.
        return storeBuilder;
    }

    /**
     * The property types line up with the Info classes' field types.
     */
    private static byte[] buildModel() {
        // A new ModelBuilder is made on every call; nothing is cached between calls, so two calls
        // produce two separate byte arrays.
        ModelBuilder modelBuilder = new ModelBuilder();
        // This pair equals DLItem's entity.id pair. 7 is also the highest entity number used below
        // (1, 3, 5, 6, 7).
        modelBuilder.lastEntityId(7, 8880377109160027466L);
        // This pair equals the one passed to playlistName's prop.indexId call, which is the only
        // property with such a call.
        modelBuilder.lastIndexId(1, 1480351389026476666L);
        modelBuilder.lastRelationId(0, 0L);
        {
            ModelBuilder.EntityBuilder entity = modelBuilder.entity("BookmarkPlaylist");
            entity.id(1, 7923014782813311925L);
            // Each entity's lastPropertyId pair repeats the id pair of its highest-numbered property. Here that
            // is playlistName (2).
            entity.lastPropertyId(2, 3066201992160139594L);
            {
                // [id]
                ModelBuilder.PropertyBuilder prop = entity.property("id", PropertyType.Long);
                // Each property gets a (number, uid) pair, and the number only has to be distinct
                // within its entity, which is why the id property of every entity here is number
                // 1.
                prop.id(1, 3282510530317842746L);
                // PropertyFlags.ID marks this Long as the entity's id; id properties carry no
                // NOT_NULL flag, unlike every other Long and Int property in the model.
                prop.flags(PropertyFlags.ID);
            }
            {
                // [playlistName]
                ModelBuilder.PropertyBuilder prop = entity.property("playlistName", PropertyType.String);
                prop.id(2, 3066201992160139594L);
                // The two flags are OR-ed into one bit mask: a hash-based index on playlistName
                // plus a unique constraint, so the store rejects a put of a second
                // BookmarkPlaylist whose playlistName is already stored.
                prop.flags(PropertyFlags.INDEX_HASH | PropertyFlags.UNIQUE);
                // The pair repeats the model-level lastIndexId pair above, so the two appear together.
                prop.indexId(1, 1480351389026476666L);
            }
            // Closes this entity; every entity block ends this way before modelBuilder.entity is
            // called for the next one.
            entity.entityDone();
        }
        {
            ModelBuilder.EntityBuilder entity = modelBuilder.entity("DLItem");
            // 7 is the highest entity number, and the model-level lastEntityId pair repeats this one.
            entity.id(7, 8880377109160027466L);
            // Repeats the id pair of tempFiles (18), the last and highest property of DLItem.
            entity.lastPropertyId(18, 5783488402648551074L);
            // DLItem, SearchSuggestion, VideoBookmarkPlaylist and VideoItem all set this flag;
            // BookmarkPlaylist is the only entity without an entity.flags call.
            entity.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
            {
                // [id]
                ModelBuilder.PropertyBuilder prop = entity.property("id", PropertyType.Long);
                prop.id(1, 2268602527072791025L);
                prop.flags(PropertyFlags.ID);
            }
            {
                // [videoId]
                ModelBuilder.PropertyBuilder prop = entity.property("videoId", PropertyType.String);
                // String properties get no flags, so nothing marks them NOT_NULL; in this entity
                // only the Long and Int properties below carry that flag.
                prop.id(2, 1295077022169237840L);
            }
            {
                // [title]
                ModelBuilder.PropertyBuilder prop = entity.property("title", PropertyType.String);
                prop.id(3, 3872456559941886314L);
            }
            {
                // [thumbUrl]
                ModelBuilder.PropertyBuilder prop = entity.property("thumbUrl", PropertyType.String);
                prop.id(4, 8551215906078053256L);
            }
            {
                // [largeThumbUrl]
                ModelBuilder.PropertyBuilder prop = entity.property("largeThumbUrl", PropertyType.String);
                prop.id(5, 2944677794146727110L);
            }
            {
                // [duration]
                ModelBuilder.PropertyBuilder prop = entity.property("duration", PropertyType.String);
                prop.id(6, 8549226688771271121L);
            }
            {
                // [timeStamp]
                ModelBuilder.PropertyBuilder prop = entity.property("timeStamp", PropertyType.Long);
                prop.id(7, 4721403423811080199L);
                // Every non-id Long or Int property in the model carries NOT_NULL; in the Info
                // classes shown, such properties are declared as primitive long, which cannot hold
                // null.
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [channelName]
                ModelBuilder.PropertyBuilder prop = entity.property("channelName", PropertyType.String);
                prop.id(8, 6266837851167926461L);
            }
            {
                // [downloadStatus]
                ModelBuilder.PropertyBuilder prop = entity.property("downloadStatus", PropertyType.Int);
                prop.id(9, 759345941864889058L);
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [localPath]
                ModelBuilder.PropertyBuilder prop = entity.property("localPath", PropertyType.String);
                prop.id(10, 3601479454039735351L);
            }
            {
                // [percent]
                ModelBuilder.PropertyBuilder prop = entity.property("percent", PropertyType.Int);
                prop.id(11, 2935070745371133194L);
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [downloadTaskId]
                ModelBuilder.PropertyBuilder prop = entity.property("downloadTaskId", PropertyType.Int);
                prop.id(12, 4106803474081579275L);
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [secondDownloadTaskId]
                ModelBuilder.PropertyBuilder prop = entity.property("secondDownloadTaskId", PropertyType.Int);
                prop.id(13, 4676094918730776953L);
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [fileName]
                ModelBuilder.PropertyBuilder prop = entity.property("fileName", PropertyType.String);
                prop.id(14, 2307170998838653139L);
            }
            {
                // [fileSize]
                ModelBuilder.PropertyBuilder prop = entity.property("fileSize", PropertyType.Long);
                prop.id(15, 9168306662004713881L);
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [itemType]
                ModelBuilder.PropertyBuilder prop = entity.property("itemType", PropertyType.Int);
                prop.id(16, 8084524874603785893L);
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [completedTimestamp]
                ModelBuilder.PropertyBuilder prop = entity.property("completedTimestamp", PropertyType.Long);
                prop.id(17, 3111282457958394860L);
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [tempFiles]
                ModelBuilder.PropertyBuilder prop = entity.property("tempFiles", PropertyType.String);
                prop.id(18, 5783488402648551074L);
            }
            entity.entityDone();
        }
        {
            // The name "SearchSuggestion" equals SearchSuggestionInfo.__ENTITY_NAME, which
            // getDbName also returns, and the number 6 equals its __ENTITY_TYPE_ID.
            ModelBuilder.EntityBuilder entity = modelBuilder.entity("SearchSuggestion");
            entity.id(6, 7817622858920249265L);
            // 3 is timeStamp's number below, the highest of this entity's three properties.
            entity.lastPropertyId(3, 1398824504538888046L);
            entity.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
            {
                // [text]
                ModelBuilder.PropertyBuilder prop = entity.property("text", PropertyType.String);
                // Properties are declared in the order text, timeStamp, id rather than by number;
                // SearchSuggestionInfo lists them in the same order with ordinals 0, 1 and 2, so
                // id has ordinal 2 although its number is 1.
                prop.id(2, 759183405077737700L);
            }
            {
                // [timeStamp]
                ModelBuilder.PropertyBuilder prop = entity.property("timeStamp", PropertyType.Long);
                prop.id(3, 1398824504538888046L);
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [id]
                ModelBuilder.PropertyBuilder prop = entity.property("id", PropertyType.Long);
                prop.id(1, 2494279212127645355L);
                prop.flags(PropertyFlags.ID);
            }
            entity.entityDone();
        }
        {
            ModelBuilder.EntityBuilder entity = modelBuilder.entity("VideoBookmarkPlaylist");
            // Entity 5, which is also VideoBookmarkPlaylistInfo.__ENTITY_TYPE_ID.
            entity.id(5, 1282332794594365318L);
            // 8 is thumbUrl's number, the highest one in this entity.
            entity.lastPropertyId(8, 4738497414433576046L);
            entity.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
            {
                // [id]
                ModelBuilder.PropertyBuilder prop = entity.property("id", PropertyType.Long);
                prop.id(1, 8035749073534124067L);
                prop.flags(PropertyFlags.ID);
            }
            {
                // [videoId]
                ModelBuilder.PropertyBuilder prop = entity.property("videoId", PropertyType.String);
                prop.id(2, 4593942644996890684L);
            }
            {
                // [playlistId]
                ModelBuilder.PropertyBuilder prop = entity.property("playlistId", PropertyType.Long);
                prop.id(3, 3982082597293159064L);
                // playlistId is stored as a plain NOT_NULL Long; the model declares no relation
                // for it.
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [title]
                ModelBuilder.PropertyBuilder prop = entity.property("title", PropertyType.String);
                prop.id(4, 6585814735335868474L);
            }
            {
                // [channel]
                ModelBuilder.PropertyBuilder prop = entity.property("channel", PropertyType.String);
                prop.id(5, 8008927444267812142L);
            }
            {
                // [duration]
                ModelBuilder.PropertyBuilder prop = entity.property("duration", PropertyType.String);
                prop.id(6, 3610250697815437156L);
            }
            {
                // [thumbUrl]
                ModelBuilder.PropertyBuilder prop = entity.property("thumbUrl", PropertyType.String);
                // The numbers in this entity run 1 to 6 and then 8; number 7 is not assigned to
                // any of its properties.
                prop.id(8, 4738497414433576046L);
            }
            entity.entityDone();
        }
        {
            ModelBuilder.EntityBuilder entity = modelBuilder.entity("VideoItem");
            // Entity 3, which is also VideoItemInfo.__ENTITY_TYPE_ID.
            entity.id(3, 7777473824945989954L);
            // 16 belongs to largeThumbUrl, the highest number here even though largeThumbUrl is
            // only the fifth property declared.
            entity.lastPropertyId(16, 3574531550344614305L);
            entity.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
            {
                // [id]
                ModelBuilder.PropertyBuilder prop = entity.property("id", PropertyType.Long);
                prop.id(1, 1283443276231747062L);
                prop.flags(PropertyFlags.ID);
            }
            {
                // [videoId]
                ModelBuilder.PropertyBuilder prop = entity.property("videoId", PropertyType.String);
                prop.id(2, 4963203435556164014L);
            }
            {
                // [title]
                ModelBuilder.PropertyBuilder prop = entity.property("title", PropertyType.String);
                // Numbers in this entity follow no order (1, 2, 11, 13, 16, 4, 9, 10, 5, 6);
                // VideoItemInfo passes the same numbers as its Property id arguments, while its
                // ordinals 0 to 9 follow this declaration order.
                prop.id(11, 6493026360833603728L);
            }
            {
                // [thumbUrl]
                ModelBuilder.PropertyBuilder prop = entity.property("thumbUrl", PropertyType.String);
                prop.id(13, 8958269910222439213L);
            }
            {
                // [largeThumbUrl]
                ModelBuilder.PropertyBuilder prop = entity.property("largeThumbUrl", PropertyType.String);
                prop.id(16, 3574531550344614305L);
            }
            {
                // [duration]
                ModelBuilder.PropertyBuilder prop = entity.property("duration", PropertyType.String);
                prop.id(4, 107773151659867457L);
            }
            {
                // [timeStamp]
                ModelBuilder.PropertyBuilder prop = entity.property("timeStamp", PropertyType.Long);
                prop.id(9, 2872695346052287641L);
                prop.flags(PropertyFlags.NOT_NULL);
            }
            {
                // [channelName]
                ModelBuilder.PropertyBuilder prop = entity.property("channelName", PropertyType.String);
                prop.id(10, 8600273438550236498L);
            }
            {
                // [publishDate]
                ModelBuilder.PropertyBuilder prop = entity.property("publishDate", PropertyType.String);
                prop.id(5, 2828937339515352470L);
            }
            {
                // [viewCount]
                ModelBuilder.PropertyBuilder prop = entity.property("viewCount", PropertyType.Long);
                prop.id(6, 4875555564142889939L);
                prop.flags(PropertyFlags.NOT_NULL);
            }
            entity.entityDone();
        }
        // build encodes everything declared above into the byte array that createStoreBuilder
        // passes to the BoxStoreBuilder constructor.
        return modelBuilder.build();
    }
}
