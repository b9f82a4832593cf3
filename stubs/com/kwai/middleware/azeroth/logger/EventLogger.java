/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.logger;

/** Where Azeroth's events go (Kanas registers one). */
public interface EventLogger {
    void addTaskEvent(TaskEventData taskEvent);

    void addCustomEvent(CustomEventData customEvent);
}
