/*
 * greenDAO converter that stores a List<String> column as one text value and splits it back into a
 * list when read.
 */
package com.kwai.imsdk.internal.db;

import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a string list as one text, each item followed by a comma (the items hold ids, which have
 * no commas).
 */
public final class StringListConverter implements PropertyConverter<List<String>, String> {
    /**
     * For example, [a, b] becomes "a,b,"; a null list stays null, and a null item is written as
     * the text null by StringBuilder.append.
     */
    public static String joinStrings(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s).append(",");
        }
        return sb.toString();
    }

    public List<String> parseStrings(String value) {
        if (StringUtils2.isEmpty(value)) {
            return null;
        }
        // String.split drops trailing empty strings, so the final comma adds no item: "a,b," gives
        // [a, b]. Wrapping in a new ArrayList makes the result modifiable.
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        return parseStrings(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        return joinStrings(entityProperty);
    }
}
