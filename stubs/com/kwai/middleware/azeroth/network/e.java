/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.network;

import java.util.Collections;
import java.util.List;

/**
 * Network config: the builder, whether to use https, and the hosts to use. The default hosts are
 * the app's backend (the lolita.base.url setting, else its fixed host), as the SDK's own default.
 */
public interface e {
    d d();

    default boolean b() {
        return true;
    }

    default List<String> a() {
        return Collections.singletonList(System.getProperty("lolita.base.url", "https://api.app.example/"));
    }
}
