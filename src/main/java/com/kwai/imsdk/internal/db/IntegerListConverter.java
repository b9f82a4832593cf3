/*
 * Stores a list of integers as comma-separated text and parses that text back into an ArrayList.
 */
package com.kwai.imsdk.internal.db;

import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public final class IntegerListConverter implements PropertyConverter<List<Integer>, String> {
  /**
   * 将以逗号分隔的字符串解析为整数列表
   *
   * @param value 字符串
   * @return 解析得到的列表，字符串为空时返回null
   */
  public static List<Integer> parseIntegerList(String value) {
    List<Integer> integerList = null;
    if (!StringUtils2.isEmpty(value)) {
      // String.split drops trailing empty strings, so the comma that joinIntegerList leaves at the
      // end adds no element: "3,15," gives "3" and "15".
      String[] nums = value.split(",");
      if (nums != null) {
        integerList = new ArrayList<>();
        for (String num : nums) {
          // A piece that is not a plain decimal integer, such as the empty middle piece of "1,,2"
          // or one with a space, makes Integer.valueOf throw NumberFormatException.
          integerList.add(Integer.valueOf(num));
        }
      }
    }
    return integerList;
  }

  public static String joinIntegerList(List<Integer> list) {
    if (list == null) {
      return null;
    }

    StringBuilder stringBuilder = new StringBuilder();
    // Every number is followed by a comma, so [3, 15] becomes "3,15," and an empty list becomes an
    // empty string.
    for (Integer num : list) {
      stringBuilder.append(num.intValue());
      stringBuilder.append(",");
    }
    return stringBuilder.toString();
  }

  @Override
  public List<Integer> convertToEntityProperty(String databaseValue) {
    return parseIntegerList(databaseValue);
  }

  @Override
  public String convertToDatabaseValue(List<Integer> entityProperty) {
    return joinIntegerList(entityProperty);
  }
}
