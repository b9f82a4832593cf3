/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.network;

import java.util.Map;

/** Extra parameters that the app adds to the SDK's requests. */
public interface b {
    Map<String, String> a();
}
