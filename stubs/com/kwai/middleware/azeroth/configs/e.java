/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.configs;

/** What the app hands to Azeroth.init: its init config and its network config. */
public interface e {
    d a();

    com.kwai.middleware.azeroth.network.e c();
}
