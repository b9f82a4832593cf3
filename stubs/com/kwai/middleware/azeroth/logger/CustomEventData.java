/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.logger;

/** A custom event: key, value and who logs it. */
public interface CustomEventData {
    String getKey();

    String getValue();

    CommonParams getCommonParams();
}
