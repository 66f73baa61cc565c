/*
 * Describes the SearchSuggestion entity to ObjectBox: its name, entity type 6, its three
 * properties, which one is the id, how to read an object's id, and which cursor factory to use.
 * All fields are static and built once when the class loads; the interface methods just return
 * those fields, and ObjectBoxModelBuilder registers __INSTANCE with the store builder.
 */
package com.briritix.equalizer.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class SearchSuggestionInfo implements EntityInfo<SearchSuggestion> {
  // <editor-fold desc="ObjectBox metadata">
  public static final Class<SearchSuggestion> entityClass = SearchSuggestion.class;

  public static final String __ENTITY_NAME = "SearchSuggestion";

  public static final int __ENTITY_TYPE_ID = 6;

  /**
   * Declared before the Property fields because Java runs static initializers in textual order;
   * each Property takes __INSTANCE, which would still be null if this line came after them.
   */
  public static final SearchSuggestionInfo __INSTANCE = new SearchSuggestionInfo();

  public static final Property<SearchSuggestion> text = new Property<>(__INSTANCE, 0, 2, String.class, "text");

  public static final Property<SearchSuggestion> timeStamp = new Property<>(__INSTANCE, 1, 3, long.class, "timeStamp");

  /**
   * The trailing true and "id" mark this as the id property; ordinal 2 is its position in
   * __ALL_PROPERTIES, while 1 is its model number.
   */
  public static final Property<SearchSuggestion> id = new Property<>(__INSTANCE, 2, 1, long.class, "id", true, "id");

  public static final Property<SearchSuggestion>[] __ALL_PROPERTIES = new Property[]{
      text,
      timeStamp,
      id
  };

  @Override
  public Property<SearchSuggestion>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }
  // </editor-fold>


  public static final CursorFactory<SearchSuggestion> __CURSOR_FACTORY = new SearchSuggestionCursor.Factory();

  static final SearchSuggestionInfo.SearchSuggestionIdGetter __ID_GETTER = new SearchSuggestionInfo.SearchSuggestionIdGetter();

  static final class SearchSuggestionIdGetter implements IdGetter<SearchSuggestion> {
    @Override
    public long getId(SearchSuggestion object) {
      return object.getId();
    }
  }
  @Override
  public int getEntityId() {
    return __ENTITY_TYPE_ID;
  }

  @Override
  public Class<SearchSuggestion> getEntityClass() {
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
  public Property<SearchSuggestion> getIdProperty() {
    return id;
  }

  @Override
  public IdGetter<SearchSuggestion> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<SearchSuggestion> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

}
