/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.configs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Remote config by key. The stand-in fetches no remote config: values are absent (null). */
public final class g {
    private g() {
    }

    /** Told the new value when the config of its key changes. */
    public interface b {
        void a(String value);
    }

    public static final class a_2 {
        private static final a_2 INSTANCE = new a_2();
        private final Map<String, String> values = new ConcurrentHashMap<>();
        private final Map<String, List<b>> listeners = new ConcurrentHashMap<>();

        public static a_2 a() {
            return INSTANCE;
        }

        public String a(String key) {
            return values.get(key);
        }

        public void a(String key, b listener) {
            listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
        }
    }
}
