/*
 * Stores a KwaiReminder in greenDAO as the string form of its JSON and rebuilds it through the
 * KwaiReminder(String) constructor, so toJson and that constructor must agree on one layout.
 */
package com.kwai.imsdk.internal.db;

import com.kwai.imsdk.internal.dataobj.KwaiReminder;

import org.greenrobot.greendao.converter.PropertyConverter;

public final class ReminderConverter implements PropertyConverter<KwaiReminder, String> {

    public static String stringify(KwaiReminder reminder) {
        return reminder.toJson().toString();
    }

    public static KwaiReminder parse(String value) {
        return new KwaiReminder(value);
    }

    @Override
    public final KwaiReminder convertToEntityProperty(String databaseValue) {
        return ReminderConverter.parse(databaseValue);
    }

    @Override
    public final String convertToDatabaseValue(KwaiReminder entityProperty) {
        return ReminderConverter.stringify(entityProperty);
    }

}
