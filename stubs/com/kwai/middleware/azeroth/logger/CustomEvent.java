/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.logger;

/** A custom event as the SDK's users build it. */
public abstract class CustomEvent implements CustomEventData {
    public static CustomEventImpl.Builder builder() {
        return new CustomEventImpl.Builder();
    }
}
