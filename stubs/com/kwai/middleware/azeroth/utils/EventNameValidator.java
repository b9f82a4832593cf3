/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.utils;

import java.util.regex.Pattern;

/** Event names: a letter, then letters, digits or underscores, at most 40 characters. */
public final class EventNameValidator {
    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");

    private EventNameValidator() {
    }

    public static void validate(String eventName) {
        if (eventName == null || !NAME.matcher(eventName).matches()) {
            throw new IllegalArgumentException("Invalid event name: " + eventName);
        }
    }
}
