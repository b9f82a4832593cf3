/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.configs;

/** Base of the app's init config. */
public abstract class b implements d {
}
