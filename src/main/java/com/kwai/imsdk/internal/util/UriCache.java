/*
 * A process-wide singleton exposing a public HashMap from string keys to Uri, with no
 * synchronization of its own. Callers fill and read the map directly.
 */
package com.kwai.imsdk.internal.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class UriCache {

  private static final UriCache INSTANCE = new UriCache();

  public static UriCache getInstance() {
    return INSTANCE;
  }

  public final Map<String, Uri> uris = new HashMap<>();

  private UriCache() {
  }
}
