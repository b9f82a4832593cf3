/*
 * Stores a GroupLocation column as JSON text written by Gson and parses it back into a
 * GroupLocation; a null on either side stays null without calling Gson, and each call makes a new
 * Gson instance.
 */
package com.kwai.imsdk.internal.db;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

public final class GroupLocationConverter implements PropertyConverter<GroupLocation, String> {
  public static String toGroupLocationJson(GroupLocation groupLocation) {
    if (groupLocation == null) {
      return null;
    }

    Gson gson = new Gson();
    return gson.toJson(groupLocation);
  }

  public static GroupLocation parseGroupLocation(String text) {
    if (text == null) {
      return null;
    }

    Gson gson = new Gson();
    return gson.fromJson(text, GroupLocation.class);
  }

  @Override
  public GroupLocation convertToEntityProperty(String databaseValue) {
    return parseGroupLocation(databaseValue);
  }

  @Override
  public String convertToDatabaseValue(GroupLocation entityProperty) {
    return toGroupLocationJson(entityProperty);
  }
}
