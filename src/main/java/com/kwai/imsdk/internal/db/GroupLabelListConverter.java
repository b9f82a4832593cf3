/*
 * Stores a list of GroupLabel as a JSON array string written by Gson and reads it back with Gson;
 * an absent list maps to a null column and back.
 */
package com.kwai.imsdk.internal.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.imsdk.group.GroupLabel;
import com.kwai.imsdk.internal.util.CollectionUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public final class GroupLabelListConverter implements PropertyConverter<List<GroupLabel>, String> {
  public static String toGroupLabelJson(List<GroupLabel> groupLabels) {
    // When CollectionUtils.isEmpty reports the list empty, null is stored, so an empty list reads
    // back as null rather than as an empty list.
    if (CollectionUtils.isEmpty(groupLabels)) {
      return null;
    }

    Gson gson = new Gson();
    return gson.toJson(groupLabels);
  }

  public List<GroupLabel> parseGroupLabels(String text) {
    if (text == null) {
      return null;
    }

    Gson gson = new Gson();
    // The anonymous TypeToken keeps the List<GroupLabel> element type that erasure would drop, so
    // Gson builds GroupLabel objects.
    Type type = new TypeToken<List<GroupLabel>>() {
    }.getType();
    List<GroupLabel> list = gson.fromJson(text, type);
    return list;
  }

  @Override
  public List<GroupLabel> convertToEntityProperty(String databaseValue) {
    return parseGroupLabels(databaseValue);
  }

  @Override
  public String convertToDatabaseValue(List<GroupLabel> entityProperty) {
    return toGroupLabelJson(entityProperty);
  }

}
