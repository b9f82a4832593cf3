/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.network;

import java.util.List;

/** Network config: the builder, whether to use https, and the hosts to use. */
public interface e {
    d d();

    default boolean b() {
        return true;
    }

    default List<String> a() {
        return null;
    }
}
