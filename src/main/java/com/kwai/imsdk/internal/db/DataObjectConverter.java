/*
 * Stores a SeqRange column as the string form of its JSON, and rebuilds it by passing that text to
 * the SeqRange string constructor; the static helpers do the same conversion for callers outside
 * greenDAO.
 */
package com.kwai.imsdk.internal.db;

import com.kwai.imsdk.internal.data.SeqRange;

import org.greenrobot.greendao.converter.PropertyConverter;

public final class DataObjectConverter implements PropertyConverter<SeqRange, String> {
  public static String toDataObjectString(SeqRange dataObject) {
    return dataObject.toJson().toString();
  }

  public static SeqRange parseDataObject(String text) {
    return new SeqRange(text);
  }

  @Override
  public SeqRange convertToEntityProperty(String databaseValue) {
    return parseDataObject(databaseValue);
  }

  @Override
  public String convertToDatabaseValue(SeqRange entityProperty) {
    return toDataObjectString(entityProperty);
  }

}
